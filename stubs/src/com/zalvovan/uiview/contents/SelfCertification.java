package com.zalvovan.uiview.contents;

import android.content.Context;

/** Stand-in for the UI-view SDK's self-certification page (settings key "uiviewSelfCertificationUrl"). */
public class SelfCertification extends Contents {
    @Override
    public URLResult onLoadUrl(Context context) {
        return settingsUrl("uiviewSelfCertificationUrl", null);
    }
}
