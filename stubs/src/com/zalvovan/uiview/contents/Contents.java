package com.zalvovan.uiview.contents;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;

import com.zalvovan.core.SessionImpl;
import com.zalvovan.uiview.WebViewConfig;
import com.zalvovan.uiview.WebViewResult;
import com.zalvovan.uiview.internal.WebViewController;
import com.zalvovan.uiview.internal.manager.ViewManager;
import com.zalvovan.uiview.internal.template.BaseViewManager;
import com.zalvovan.uiview.internal.template.BaseWebViewController;
import com.zalvovan.uiview.internal.util.WebViewPreference;
import com.zalvovan.uiview.internal.webkit.NMWebViewClient;

import java.util.Map;

/**
 * Stand-in for the UI-view SDK's web view content: what a shown web view loads and how it
 * behaves. The view asks onLoadUrl for its page, sends page loads through getWebViewClient's
 * NMWebViewClient.onPageLoading, and on closeThisWebView (or back) passes the result through
 * onClosed to the listener.
 */
public abstract class Contents {
    private WebViewController controller;

    public abstract URLResult onLoadUrl(Context context);

    public Global getGlobal() {
        return null;
    }

    public int getSoftInputMode() {
        return WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
    }

    public WebViewConfig getDefaultConfig() {
        return null;
    }

    /** Null keeps the plain NMWebViewClient. */
    public NMWebViewClient getWebViewClient(BaseWebViewController controller) {
        return null;
    }

    public BaseViewManager getViewManager(WebViewController controller, WebViewConfig.Value config) {
        return new ViewManager(controller, config);
    }

    /** What the listener hears on close; eventResult by default. */
    public WebViewResult onClosed(Activity activity, BaseWebViewController controller, WebViewResult eventResult) {
        return eventResult;
    }

    /** Called by the view that shows this content. */
    public void setController(WebViewController controller) {
        this.controller = controller;
    }

    protected void closeThisWebView(WebViewResult result) {
        if (controller != null) controller.close(result);
    }

    /** The URL of a settings key, with a query appended; a null URL when the key is missing. */
    static URLResult settingsUrl(String key, String query) {
        String url = SessionImpl.getInstance().getUrl(key);
        return new URLResult(url == null || query == null ? url : url + "?" + query, null);
    }

    /** The page to load and extra HTTP headers for it (may be null). */
    public static class URLResult {
        private final String url;
        private final Map<String, String> headers;

        public URLResult(String url, Map<String, String> headers) {
            this.url = url;
            this.headers = headers;
        }

        public String getUrl() {
            return url;
        }

        public Map<String, String> getHeaders() {
            return headers;
        }
    }

    /** What a kind of content is called and where its preferences live. */
    public abstract static class Global {
        public abstract String getContentsName();

        public abstract int getContentsCode();

        public abstract WebViewPreference.Config getPreferenceConfig();
    }
}
