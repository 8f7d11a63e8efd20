/*
 * Callback interface whose single method delivers an IAPResult together with a list of Purchase
 * objects.
 */
package net.zalvovan.m.billing.raven.listener;

import java.util.List;

import net.zalvovan.m.billing.raven.Purchase;
import net.zalvovan.m.billing.raven.refer.IAPResult;

public interface OnConsumeRemainSubscriptionsListener {
    void onConsumeRemainSubscriptions(final IAPResult iapResult, final List<Purchase> purchases);
}
