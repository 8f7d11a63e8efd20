package com.zalvovan.log;

import com.google.gson.Gson;
import com.zalvovan.core.LogImpl;

/**
 * Stand-in for the platform SDK's common log: the recent log entries kept by {@link LogImpl}, as a
 * JSON array, and a listener told about each new entry.
 */
public class CommonLog {
    public interface CommonLogEventListener {
        void onUpdated();
    }

    public interface ElementListener {
        void onGetElements(String log);
    }

    private static CommonLogEventListener eventListener;

    public static void setCommonLogEventListener(CommonLogEventListener listener) {
        eventListener = listener;
    }

    public static void getElements(ElementListener listener) {
        listener.onGetElements(new Gson().toJson(LogImpl.getInstance().getLogs()));
    }

    /** Called by the log sender after it kept a new entry. */
    public static void updated() {
        CommonLogEventListener listener = eventListener;
        if (listener != null) listener.onUpdated();
    }
}
