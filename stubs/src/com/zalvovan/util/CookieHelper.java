package com.zalvovan.util;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

/**
 * Stand-in for the platform SDK's cookie helper: readies the web view cookie store
 * (android.webkit.CookieManager, and the CookieSyncManager that callers sync) before cookies are set.
 */
public class CookieHelper {
    public static void start(Context context) {
        CookieSyncManager.createInstance(context);
        CookieManager.getInstance().setAcceptCookie(true);
    }
}
