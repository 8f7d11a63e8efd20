/*
 * Callback interface whose single method delivers an IAPResult together with one SubscriptionInfo.
 */
package net.zalvovan.m.billing.raven.listener;

import net.zalvovan.m.billing.raven.refer.IAPResult;
import net.zalvovan.m.billing.raven.refer.SubscriptionInfo;

public interface OnGetUserSubscriptionsListener {
    void OnGetUserSubscriptions(final IAPResult iapResult, final SubscriptionInfo subscriptionInfo);
}
