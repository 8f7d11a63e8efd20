package com.zalvovan.uiview.contents;

import android.content.Context;

/** Stand-in for the UI-view SDK's notices (settings key "uiviewNoticeUrl", by location). */
public abstract class Notice extends Contents {
    private final String location;

    Notice(String location) {
        this.location = location;
    }

    @Override
    public URLResult onLoadUrl(Context context) {
        return settingsUrl("uiviewNoticeUrl", "location=" + location);
    }

    public static class Intro extends Notice {
        public Intro() {
            super("intro");
        }
    }

    public static class InGame extends Notice {
        public InGame() {
            super("ingame");
        }
    }
}
