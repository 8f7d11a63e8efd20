package com.zalvovan.uiview;

import android.app.Activity;

import com.zalvovan.core.ActivityManager;
import com.zalvovan.uiview.contents.Contents;
import com.zalvovan.uiview.internal.WebViewController;

/**
 * Stand-in for the UI-view SDK's web view builder: shows a content as a plain dialog with an
 * android.webkit.WebView over the current activity. The listener hears OPENED when it shows,
 * CLOSED when it closes, and FAILED when there is no activity or the content has no URL.
 */
public class WebView {
    private final Contents contents;
    private OnWebViewEventListener listener;

    private WebView(Contents contents) {
        this.contents = contents;
    }

    public static WebView contents(Contents contents) {
        return new WebView(contents);
    }

    public WebView listener(OnWebViewEventListener listener) {
        this.listener = listener;
        return this;
    }

    public void show() {
        Activity activity = ActivityManager.getInstance().getActivity();
        if (activity == null || activity.isFinishing()) {
            fail("no activity");
            return;
        }
        Contents.URLResult url = contents.onLoadUrl(activity);
        if (url == null || url.getUrl() == null) {
            fail("no url");
            return;
        }
        new WebViewController(activity, contents, listener).open(url);
    }

    private void fail(String message) {
        if (listener != null) listener.onEvent(WebViewState.FAILED, new WebViewResult(-1, message));
    }
}
