package com.zalvovan.uiview;

/**
 * Stand-in for the UI-view SDK's result of a web view event: a code, a message and optional data
 * (e.g. the JSON a content closes with).
 */
public class WebViewResult {
    private final int resultCode;
    private final String message;
    private final String data;

    public WebViewResult(int resultCode, String message) {
        this(resultCode, message, null);
    }

    public WebViewResult(int resultCode, String message, String data) {
        this.resultCode = resultCode;
        this.message = message;
        this.data = data;
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getMessage() {
        return message;
    }

    public String getData() {
        return data;
    }
}
