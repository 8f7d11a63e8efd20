package com.zalvovan.uiview.contents;

import android.content.Context;

/** Stand-in for the UI-view SDK's coupon page (settings key "uiviewCouponUrl"). */
public class Coupon extends Contents {
    @Override
    public URLResult onLoadUrl(Context context) {
        return settingsUrl("uiviewCouponUrl", null);
    }
}
