package net.zalvovan.m.billing.raven.listener;

import java.util.List;

import net.zalvovan.m.billing.raven.Purchase;
import net.zalvovan.m.billing.raven.refer.IAPResult;

/**
 * Receives the result and the remaining (not yet consumed) transactions.
 */
public interface OnGetRemainTransactionsListener {
    void onGetRemainTransactions(final IAPResult iapResult, final List<Purchase> purchases);
}
