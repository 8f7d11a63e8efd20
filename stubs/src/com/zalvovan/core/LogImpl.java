package com.zalvovan.core;

import com.zalvovan.log.CommonLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the platform SDK's log sender. There is no log server here: each platform or game
 * log is written to logcat and kept among the most recent entries, which the common log shows.
 */
public class LogImpl {
    private static final int KEEP = 100;
    private static final LogImpl instance = new LogImpl();

    private final List<Map<String, Object>> logs = new ArrayList<>();

    public static LogImpl getInstance() {
        return instance;
    }

    public void sendPlatformLog(int category, int action, Map<String, Object> data) {
        keep("platform", category, action, null, data);
    }

    public void sendGameLog(int category, int action, String pcSeqNo, Map<String, Object> data) {
        keep("game", category, action, pcSeqNo, data);
    }

    /** The kept entries, oldest first. */
    public List<Map<String, Object>> getLogs() {
        synchronized (logs) {
            return new ArrayList<>(logs);
        }
    }

    private void keep(String type, int category, int action, String pcSeqNo, Map<String, Object> data) {
        Map<String, Object> entry = new LinkedHashMap<>();
        entry.put("type", type);
        entry.put("time", System.currentTimeMillis());
        entry.put("category", category);
        entry.put("action", action);
        if (pcSeqNo != null) entry.put("pcSeqNo", pcSeqNo);
        entry.put("data", data == null ? new HashMap<String, Object>() : new HashMap<>(data));
        synchronized (logs) {
            logs.add(entry);
            if (logs.size() > KEEP) logs.remove(0);
        }
        android.util.Log.i("Zalvovan.LogImpl", entry.toString());
        CommonLog.updated();
    }
}
