package com.zalvovan.uiview;

/**
 * Stand-in for the UI-view SDK's web view states: what a shown view's listener hears. The value
 * is the SDK's own number for the state.
 */
public enum WebViewState {
    OPENED(0),
    CLOSED(1),
    FAILED(2),
    REWARDED(3);

    private final int value;

    WebViewState(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
