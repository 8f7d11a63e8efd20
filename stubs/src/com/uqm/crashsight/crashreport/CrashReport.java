package com.uqm.crashsight.crashreport;

import android.content.Context;

/**
 * Stand-in for the crash-report SDK's CrashReport: it keeps the server URL, app id and user id
 * it is given (readable through the getters) and sends nothing.
 */
public class CrashReport {

    private static String serverUrl;
    private static String appId;
    private static String userId;

    private CrashReport() {
    }

    public static void setServerUrl(String url) {
        serverUrl = url;
    }

    public static void initCrashReport(Context context, String crashReportAppId, boolean isDebug) {
        appId = crashReportAppId;
    }

    public static void setUserId(String id) {
        userId = id;
    }

    public static String getServerUrl() {
        return serverUrl;
    }

    public static String getAppId() {
        return appId;
    }

    public static String getUserId() {
        return userId;
    }
}
