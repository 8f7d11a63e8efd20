package com.zalvovan;

import com.zalvovan.core.LogImpl;

import java.util.Map;

/**
 * Stand-in for the platform SDK's log front: messages go to logcat; game logs are kept with the
 * SDK's platform logs in {@link LogImpl} (which also feeds the common log).
 */
public class Log {
    public static void d(String tag, String msg) {
        android.util.Log.d(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        android.util.Log.i(tag, String.valueOf(msg));
    }

    public static void v(String tag, String msg) {
        android.util.Log.v(tag, String.valueOf(msg));
    }

    /** An SDK API was called with the given arguments. */
    public static void APICalled(String api, String params) {
        android.util.Log.i("ZalvovanAPI", "called " + api + " " + params);
    }

    /** An SDK API answered. */
    public static void APICallback(String api, String result) {
        android.util.Log.i("ZalvovanAPI", "callback " + api + " " + result);
    }

    public static void sendGameLog(int category, int action, String pcSeqNo, Map<String, Object> params) {
        LogImpl.getInstance().sendGameLog(category, action, pcSeqNo, params);
    }
}
