package com.zalvovan.uiview.internal;

import android.app.Activity;
import android.app.Dialog;

import com.zalvovan.uiview.OnWebViewEventListener;
import com.zalvovan.uiview.WebViewConfig;
import com.zalvovan.uiview.WebViewResult;
import com.zalvovan.uiview.WebViewState;
import com.zalvovan.uiview.contents.Contents;
import com.zalvovan.uiview.internal.template.BaseViewManager;
import com.zalvovan.uiview.internal.template.BaseWebViewController;
import com.zalvovan.uiview.internal.webkit.NMWebViewClient;

import java.util.Collections;

/**
 * Stand-in for the UI-view SDK's web view controller: one shown content. It opens the content's
 * views in a dialog and loads its URL; back or the close button closes it with result code 0
 * (Activity.RESULT_CANCELED), the content with its own result.
 */
public class WebViewController extends BaseWebViewController {
    private final Contents contents;
    private final OnWebViewEventListener listener;
    private NMWebViewClient client;
    private Dialog dialog;
    private boolean closed;

    public WebViewController(Activity activity, Contents contents, OnWebViewEventListener listener) {
        super(activity);
        this.contents = contents;
        this.listener = listener;
    }

    public NMWebViewClient getWebViewClient() {
        return client;
    }

    public void open(Contents.URLResult url) {
        contents.setController(this);
        client = contents.getWebViewClient(this);
        if (client == null) client = new NMWebViewClient(this);
        WebViewConfig config = contents.getDefaultConfig();
        BaseViewManager views = contents.getViewManager(this, (config != null ? config : new WebViewConfig()).getValue());
        dialog = new Dialog(getActivity(), android.R.style.Theme_DeviceDefault_NoActionBar_Fullscreen);
        dialog.setContentView(views.createView());
        dialog.setOnCancelListener(d -> close(new WebViewResult(Activity.RESULT_CANCELED, "closed")));
        dialog.getWindow().setSoftInputMode(contents.getSoftInputMode());
        dialog.show();
        views.getWebView().loadUrl(url.getUrl(), url.getHeaders() != null ? url.getHeaders() : Collections.emptyMap());
        if (listener != null) listener.onEvent(WebViewState.OPENED, new WebViewResult(0, "opened"));
    }

    /** Closes the view once; the listener hears CLOSED with what the content's onClosed makes of result. */
    public void close(WebViewResult result) {
        if (dialog == null || closed) return;
        closed = true;
        dialog.dismiss();
        WebViewResult passed = contents.onClosed(getActivity(), this, result);
        if (listener != null) listener.onEvent(WebViewState.CLOSED, passed != null ? passed : result);
    }
}
