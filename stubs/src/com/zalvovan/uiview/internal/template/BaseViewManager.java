package com.zalvovan.uiview.internal.template;

import android.view.View;

/** Stand-in for the UI-view SDK's view manager template: builds the views of a shown web view. */
public abstract class BaseViewManager {
    /** Builds the dialog's content, with the web view set up in it. */
    public abstract View createView();

    public abstract android.webkit.WebView getWebView();
}
