package com.zalvovan.uiview;

/** Stand-in for the UI-view SDK's listener of a shown web view. */
public interface OnWebViewEventListener {
    void onEvent(WebViewState state, WebViewResult result);
}
