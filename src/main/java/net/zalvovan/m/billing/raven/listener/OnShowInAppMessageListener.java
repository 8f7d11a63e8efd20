/*
 * Callback interface whose onResult receives an IAPResult plus an integer code and a message.
 */
package net.zalvovan.m.billing.raven.listener;

import net.zalvovan.m.billing.raven.refer.IAPResult;

public interface OnShowInAppMessageListener {
    void onResult(final IAPResult iapResult, final int code, final String message);
}
