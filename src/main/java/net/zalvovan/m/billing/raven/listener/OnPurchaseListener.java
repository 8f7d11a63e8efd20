package net.zalvovan.m.billing.raven.listener;

import net.zalvovan.m.billing.raven.Purchase;
import net.zalvovan.m.billing.raven.refer.IAPResult;

/**
 * Receives the result of a purchase and the purchase, which may be null.
 */
public interface OnPurchaseListener {
    void onPurchase(final IAPResult iapResult, final Purchase purchase);
}
