package com.zalvovan.uiview.internal.template;

import android.app.Activity;

/** Stand-in for the UI-view SDK's controller template: the activity a web view is shown over. */
public abstract class BaseWebViewController {
    private final Activity activity;

    protected BaseWebViewController(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }
}
