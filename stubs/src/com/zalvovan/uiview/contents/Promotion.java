package com.zalvovan.uiview.contents;

import android.content.Context;

/** Stand-in for the UI-view SDK's promotions (settings key "uiviewPromotionUrl", by location). */
public class Promotion extends Contents {
    private final int location;

    public Promotion(int location) {
        this.location = location;
    }

    @Override
    public URLResult onLoadUrl(Context context) {
        return settingsUrl("uiviewPromotionUrl", "location=" + location);
    }

    public static class Main extends Promotion {
        public Main() {
            super(1);
        }
    }

    public static class Event extends Promotion {
        public Event() {
            super(2);
        }
    }

    public static class Etc extends Promotion {
        public Etc() {
            super(3);
        }
    }
}
