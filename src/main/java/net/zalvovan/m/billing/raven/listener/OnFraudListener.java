package net.zalvovan.m.billing.raven.listener;

import net.zalvovan.m.billing.raven.refer.IAPResult;

/**
 * Receives the result of the anti-fraud check.
 */
public interface OnFraudListener {
    void onFraud(final IAPResult iapResult);
}
