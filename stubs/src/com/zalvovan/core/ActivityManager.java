package com.zalvovan.core;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for the platform SDK's activity holder: the activity given to
 * {@code Session.createSession}/{@code setActivity}.
 */
public class ActivityManager {
    private static final ActivityManager instance = new ActivityManager();

    private Activity activity;

    public static ActivityManager getInstance() {
        return instance;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    /** Null until an activity is set. */
    public Context getApplicationContext() {
        return activity == null ? null : activity.getApplicationContext();
    }
}
