package net.zalvovan.m.billing.raven.listener;

import java.util.List;

import net.zalvovan.m.billing.raven.refer.IAPResult;
import net.zalvovan.m.billing.raven.refer.IAPSku;

/**
 * Receives the result and the store's product list.
 */
public interface OnSkuListener {
    void onSkuList(final IAPResult iapResult, final List<IAPSku> skuList);
}
