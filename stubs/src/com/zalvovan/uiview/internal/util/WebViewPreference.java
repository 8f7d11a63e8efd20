package com.zalvovan.uiview.internal.util;

/** Stand-in for the UI-view SDK's content preferences. */
public class WebViewPreference {
    /** The preferences file a kind of content keeps its settings in. */
    public static class Config {
        public final String name;

        public Config(String name) {
            this.name = name;
        }
    }
}
