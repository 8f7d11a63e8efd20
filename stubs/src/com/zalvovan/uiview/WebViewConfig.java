package com.zalvovan.uiview;

import android.graphics.Color;

import com.zalvovan.core.SessionImpl;

/**
 * Stand-in for the UI-view SDK's web view configuration: what a content asks of its view. Value
 * is what the view is built with.
 */
public class WebViewConfig {
    private final Value value = new Value();

    /** Appended to the web view's user agent. */
    public WebViewConfig addUserAgent(String userAgent) {
        value.userAgent = userAgent;
        return this;
    }

    /** Draws the view's border in the colour the server settings give ("gmc2StrokeColor"). */
    public WebViewConfig byGMC2StrokeColor() {
        String color = SessionImpl.getInstance().getUrl("gmc2StrokeColor");
        if (color != null) value.strokeColor = Color.parseColor(color);
        return this;
    }

    public Value getValue() {
        return value;
    }

    /** The settled values; a stroke colour of 0 draws no border. */
    public static class Value {
        public String userAgent;
        public int strokeColor;
    }
}
