package net.zalvovan.m.billing.raven.impl.google;

import android.app.Activity;
import android.os.Bundle;

/**
 * The activity a purchase runs in. It hands its "itemInfo" (the PurchaseData JSON) to
 * GooglePlayIAPImpl.purchaseInternal, which finishes it when the purchase ends.
 */
public class GooglePlayIAP extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GooglePlayIAPImpl.getInstance().purchaseInternal(this, getIntent().getStringExtra("itemInfo"));
    }
}
