package net.zalvovan.m.billing.raven.listener;

import net.zalvovan.m.billing.raven.refer.IAPResult;

/**
 * Receives the result of consuming items.
 */
public interface OnConsumeItemsListener {
    void onConsumeItems(final IAPResult iapResult);
}
