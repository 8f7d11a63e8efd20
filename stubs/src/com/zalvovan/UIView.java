package com.zalvovan;

import com.zalvovan.uiview.WebView;
import com.zalvovan.uiview.contents.Promotion;

/**
 * Stand-in for the platform SDK's UI view by location: shows the promotion of that location as a
 * UI-view web view and tells the listener what happens to it.
 */
public class UIView {

    public interface UIViewListener {
        void onOpened();

        void onClosed();

        void onFailed();

        void onRewarded();
    }

    public static void show(int location, final UIViewListener listener) {
        WebView.contents(new Promotion(location)).listener((state, result) -> {
            switch (state) {
                case OPENED: listener.onOpened(); break;
                case CLOSED: listener.onClosed(); break;
                case FAILED: listener.onFailed(); break;
                case REWARDED: listener.onRewarded(); break;
            }
        }).show();
    }
}
