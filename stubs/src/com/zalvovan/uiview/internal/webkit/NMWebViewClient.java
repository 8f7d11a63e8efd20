package com.zalvovan.uiview.internal.webkit;

import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalvovan.uiview.internal.template.BaseWebViewController;

/**
 * Stand-in for the UI-view SDK's web view client: every page the shown web view is about to load
 * goes through onPageLoading, which returns true when it took the load over.
 */
public class NMWebViewClient extends WebViewClient {
    public NMWebViewClient(BaseWebViewController controller) {
    }

    /** The web view loads the page itself. */
    public boolean onPageLoading(WebView webview, String url) {
        return false;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return onPageLoading(view, url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return onPageLoading(view, request.getUrl().toString());
    }
}
