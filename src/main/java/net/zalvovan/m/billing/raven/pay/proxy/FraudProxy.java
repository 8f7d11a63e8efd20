package net.zalvovan.m.billing.raven.pay.proxy;

import android.app.Activity;

import net.zalvovan.m.billing.raven.listener.OnFraudListener;
import net.zalvovan.m.billing.raven.refer.IAPResult;
import net.zalvovan.m.billing.raven.refer.TransactionData;

/**
 * Entry to the anti-fraud check. This build has no anti-fraud service, so the check finds
 * nothing to report.
 */
public class FraudProxy {

    public static FraudProxy newInstance() {
        return new FraudProxy();
    }

    public void launchFraudView(Activity activity, TransactionData transactionData, OnFraudListener listener) {
        listener.onFraud(new IAPResult(IAPResult.IAPResponse.RESPONSE_OK));
    }
}
