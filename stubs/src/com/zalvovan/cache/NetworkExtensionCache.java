package com.zalvovan.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the platform SDK's cache of values added to its network requests (such as the
 * game's character id). Nothing here fills it, so every lookup finds nothing.
 */
public class NetworkExtensionCache {
    private static final NetworkExtensionCache instance = new NetworkExtensionCache();

    private final Map<String, String> values = new ConcurrentHashMap<>();

    public static NetworkExtensionCache getInstance() {
        return instance;
    }

    public String get(String key) {
        return values.get(key);
    }
}
