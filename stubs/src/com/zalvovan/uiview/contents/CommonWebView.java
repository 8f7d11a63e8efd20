package com.zalvovan.uiview.contents;

import android.content.Context;

/** Stand-in for the UI-view SDK's plain web view of a given URL. */
public class CommonWebView extends Contents {
    private final String url;

    public CommonWebView(String url) {
        this.url = url;
    }

    @Override
    public URLResult onLoadUrl(Context context) {
        return new URLResult(url, null);
    }
}
