/*
 * Callback interface whose single method, OnGetMarketSubscriptions, delivers an IAPResult and a
 * list of MarketSubscriptionInfoItem entries.
 */
package net.zalvovan.m.billing.raven.listener;

import java.util.List;

import net.zalvovan.m.billing.raven.refer.IAPResult;
import net.zalvovan.m.billing.raven.refer.MarketSubscriptionInfoItem;

public interface OnGetMarketSubscriptionsListener {
    void OnGetMarketSubscriptions(final IAPResult iapResult, final List<MarketSubscriptionInfoItem> subscriptionInfoItemList);
}
