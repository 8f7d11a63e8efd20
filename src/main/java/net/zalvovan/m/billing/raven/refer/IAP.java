/*
 * Exposes the billing SDK's public calls as static methods and provides a lazily created singleton
 * that receives session and activity lifecycle events through IRequest. Most request methods
 * follow one path: record the call, reject a null listener with an error code and no callback,
 * check the current activity or context, the request data and the signed-in session, and report
 * the first failure both to the listener and as the return value. When the checks pass, the work
 * goes to the Google Play backend, the subscription backend, the SKU manager or the fraud proxy.
 * Their result is logged and forwarded to the caller's listener, in several methods on the UI
 * thread of whichever activity is current when the result arrives. An int return of RESPONSE_OK
 * only means the request was dispatched; the real outcome comes through the listener.
 */
package net.zalvovan.m.billing.raven.refer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.plugin.IRequest;

import java.util.ArrayList;
import java.util.List;

import net.zalvovan.m.billing.raven.Purchase;
import net.zalvovan.m.billing.raven.helper.Utility;
import net.zalvovan.m.billing.raven.impl.SubscriptionImpl;
import net.zalvovan.m.billing.raven.impl.google.GooglePlayIAPImpl;
import net.zalvovan.m.billing.raven.internal.LogManager;
import net.zalvovan.m.billing.raven.listener.OnConsumeItemsListener;
import net.zalvovan.m.billing.raven.listener.OnFraudListener;
import net.zalvovan.m.billing.raven.listener.OnGetMarketSubscriptionsListener;
import net.zalvovan.m.billing.raven.listener.OnGetRemainTransactionsListener;
import net.zalvovan.m.billing.raven.listener.OnGetUserSubscriptionsListener;
import net.zalvovan.m.billing.raven.listener.OnPurchaseListener;
import net.zalvovan.m.billing.raven.listener.OnShowInAppMessageListener;
import net.zalvovan.m.billing.raven.listener.OnSkuListener;
import net.zalvovan.m.billing.raven.logger.Logger;
import net.zalvovan.m.billing.raven.pay.proxy.FraudProxy;
import net.zalvovan.m.billing.raven.sku.SkuManager;

/**
 * In App Billing SDK API
 */
public class IAP implements IRequest {
    /**
     * Reported by getVersion, so it appears both in the constructor's log line and in the version
     * log that onCreatedSession sends.
     */
    private static final String VERSION = "4.9.1.0.5";
    public static final String TAG = "IAP";

    /**
     * Private so that the holder class below creates the only instance; construction logs the
     * plug-in version and sets Logger's market context once.
     */
    private IAP() {
        Log.i(TAG, "[Plug-in Version] " + TAG + " : " + getVersion());

        Logger.setMarketContext();
    }

    /**
     * Holder idiom: the JVM initializes this nested class once, on the first getInstance call, so
     * the instance is built lazily and concurrent first callers still get the same object without
     * explicit locking.
     */
    private static class IAPImpl {
        static final IAP instance = new IAP();
    }

    /**
     * IAP class instance.
     *
     * @return The IAP instance.
     */
    public static IAP getInstance() {
        return IAPImpl.instance;
    }

    /**
     * The session and activity hooks required by IRequest are empty here; of all of them only
     * onCreatedSession does any work.
     */
    @Override
    public void onSignedSession() {

    }

    @Override
    public void onInitializedSession() {

    }

    @Override
    public void onUpdatedSession(int type) {
        // empty
    }

    /**
     * Creates the Google Play backend first, so the backend exists even when no activity is
     * available. With an activity it also initializes the advertising ID and the app set ID, then
     * sends two version logs tagged with the game code: one for this plug-in and one for the
     * backend's own billing SDK version.
     */
    @Override
    public void onCreatedSession() {
        GooglePlayIAPImpl.getInstance().createIAP();
        Activity activity = ActivityManager.getInstance().getActivity();
        if (activity != null) {
            Utility.initADID(activity);
            Utility.initAppSetId(activity);
            LogManager.sendVersionLog(activity, TAG, getVersion(),
                    ConfigurationImpl.getInstance().getGameCode());
            LogManager.sendVersionLog(activity, "IAP_googleplay",
                    GooglePlayIAPImpl.getInstance().getIapSdkVersion(),
                    ConfigurationImpl.getInstance().getGameCode());
        }
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void onStop() {

    }

    /**
     * Returns only a dispatch code; the remaining purchases arrive later through the listener. A
     * null listener returns PARAMETER_INVALIDATE with no callback, because there is nothing to
     * call. A missing application context calls the listener immediately with a null purchase list
     * and returns the same error code.
     */
    public static int getRemainTransactions(final OnGetRemainTransactionsListener listener) {
        com.zalvovan.Log.APICalled("int getRemainTransactions(OnGetRemainTransactionsListener listener)",
                "Parameters\nlistener : " + listener);
        IAPResult result = null;
        if (listener == null) {
            result = new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE.getResponse(), IAPResult.IAPResponse.PARAMETER_INVALIDATE.getMessage() + " - Listener is null.");
            com.zalvovan.Log.e(TAG, "int getRemainTransactions(OnGetRemainTransactionsListener listener) not called");
            com.zalvovan.Log.d(TAG, "getRemainTransactions_callback " + result);
            com.zalvovan.Log.APICallback("int getRemainTransactions(OnGetRemainTransactionsListener listener)", result.toString());
            return IAPResult.IAPResponse.PARAMETER_INVALIDATE.getResponse();
        }
        Context context = ActivityManager.getInstance().getApplicationContext();
        if (context == null) {
            result = new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE.getResponse(), IAPResult.IAPResponse.PARAMETER_INVALIDATE.getMessage() + " - Context is null.");
            com.zalvovan.Log.e(TAG, "int getRemainTransactions(OnGetRemainTransactionsListener listener) not called");
            com.zalvovan.Log.d(TAG, "getRemainTransactions_callback " + result);
            com.zalvovan.Log.APICallback("int getRemainTransactions(OnGetRemainTransactionsListener listener)", result.toString());
            listener.onGetRemainTransactions(result, null);
            return IAPResult.IAPResponse.PARAMETER_INVALIDATE.getResponse();
        }

        // The backend result is posted to the UI thread of the activity current at callback time,
        // which can differ from the one present at call time. The purchase count is logged as the
        // text "null" when the list is null, the remain log is sent, and the result is forwarded.
        // If no activity exists when the result comes back, the listener is not called.
        GooglePlayIAPImpl.getInstance().getRemainTransactions(context, new OnGetRemainTransactionsListener() {

            @Override
            public void onGetRemainTransactions(final IAPResult result, final List<Purchase> purchases) {
                Activity activity = ActivityManager.getInstance().getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            com.zalvovan.Log.d(TAG, "getRemainTransactions_callback " + result.toString());
                            com.zalvovan.Log.d(TAG, "purchases: " + (purchases == null ? "null" : purchases.size()));
                            com.zalvovan.Log.APICallback("int getRemainTransactions(OnGetRemainTransactionsListener listener)", result.toString());
                            LogManager.sendGetRemainLog(result, purchases);
                            listener.onGetRemainTransactions(result, purchases);
                        }
                    });
                }
            }
        });
        return IAPResult.IAPResponse.RESPONSE_OK.getResponse();
    }

    /**
     * Checks run in a fixed order, and the first failure decides the error: activity,
     * purchaseData, kind type, parse result, transaction ID. For example, data with kind type "S"
     * and transaction ID 0 yields PURCHASE_WRONG_KIND_TYPE, because the kind check comes first.
     * Only kind type "D" is accepted here; subscriptions go through subscribe instead.
     */
    public static int purchase(final PurchaseData purchaseData, final OnPurchaseListener listener) {
        com.zalvovan.Log.APICalled("int purchase(PurchaseData purchaseData, OnPurchaseListener listener)",
                "Parameters\nlistener : " + listener);
        IAPResult result = null;
        if (listener == null) {
            result = new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE.getResponse(), IAPResult.IAPResponse.PARAMETER_INVALIDATE.getMessage() + " - Listener is null.");
            com.zalvovan.Log.e(TAG, "int purchase(PurchaseData purchaseData, OnPurchaseListener listener) not called");
            com.zalvovan.Log.d(TAG, "purchase_callback " + result);
            com.zalvovan.Log.APICallback("int purchase(PurchaseData purchaseData, OnPurchaseListener listener)", result.toString());
            return IAPResult.IAPResponse.PARAMETER_INVALIDATE.getResponse();
        }
        final Activity activity = ActivityManager.getInstance().getActivity();
        if (activity == null) {
            result = new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE.getResponse(), IAPResult.IAPResponse.PARAMETER_INVALIDATE.getMessage() + " - Activity is null.");
        } else if (purchaseData == null) {
            result = new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE.getResponse(), IAPResult.IAPResponse.PARAMETER_INVALIDATE.getMessage() + " - PurchaseData is null.");
        } else if (!purchaseData.getKindType().equals("D")) {
            result = new IAPResult(IAPResult.DetailResponse.PURCHASE_WRONG_KIND_TYPE);
        } else if (purchaseData.getResult() != 0) {
            switch (purchaseData.getResult()) {
                case -9000:
                    result = new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE.getResponse(), IAPResult.IAPResponse.PARAMETER_INVALIDATE.getMessage() + " - PurchaseData.serverResponse is null.");
                    break;
                case -9001:
                    result = new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE.getResponse(), IAPResult.IAPResponse.PARAMETER_INVALIDATE.getMessage() + " - resCode is null.");
                    break;
                case -9005:
                    result = new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE.getResponse(), IAPResult.IAPResponse.PARAMETER_INVALIDATE.getMessage() + " - productId is invalid.");
                    break;
                case -9006:
                    result = new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE.getResponse(), IAPResult.IAPResponse.PARAMETER_INVALIDATE.getMessage() + " - group info is empty.");
                    break;
                case -9003:
                    result = new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE.getResponse(), IAPResult.IAPResponse.PARAMETER_INVALIDATE.getMessage() + " - applicationId is invalid.");
                    break;
                case -9999:
                    result = new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE.getResponse(), IAPResult.IAPResponse.PARAMETER_INVALIDATE.getMessage() + " - JSON Exception has occured (PurchaseData.serverResponse).");
                    break;
                default:
                    result = new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE);
            }
        } else if (purchaseData.getTransactionId() == 0) {
            result = new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE.getResponse(), IAPResult.IAPResponse.PARAMETER_INVALIDATE.getMessage() + " - transactionId is empty(0).");
        }

        // Single error exit for every check after the listener check: the listener gets the
        // failure with a null Purchase synchronously, before the method returns, and the return
        // value is the same response code, so the caller sees the failure both ways.
        if (result != null) {
            com.zalvovan.Log.e(TAG, "int purchase(PurchaseData purchaseData, OnPurchaseListener listener) not called");
            com.zalvovan.Log.d(TAG, "purchase_callback " + result);
            com.zalvovan.Log.APICallback("int purchase(PurchaseData purchaseData, OnPurchaseListener listener)", result.toString());
            listener.onPurchase(result, null);
            return result.getResponse();
        }
        // The request is logged before dispatch. The transaction ID is passed to the backend as
        // its own argument, alongside the purchase data that also carries it.
        LogManager.sendPurchaseRequestLog(activity, purchaseData, "purchase");
        com.zalvovan.Log.d(TAG, "purchase : " + purchaseData.toJSONString());

        Logger.INSTANCE.d("[purchase] purchaseJson: " + purchaseData.toJSONString());
        // The activity is looked up again inside the callback rather than reusing the one that
        // started the purchase, so the UI-thread hop uses whichever activity is current. If there
        // is none, the result is dropped silently.
        GooglePlayIAPImpl.getInstance().purchase(activity, purchaseData, purchaseData.getTransactionId(), new OnPurchaseListener() {
            @Override
            public void onPurchase(final IAPResult result, final Purchase purchase) {
                final Activity activity = ActivityManager.getInstance().getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            com.zalvovan.Log.d(TAG, "purchase_callback " + result.toString());
                            com.zalvovan.Log.APICallback("int purchase(PurchaseData purchaseData, OnPurchaseListener listener)", result.toString());
                            Logger.INSTANCE.d("[purchase] result: " + result);
                            // The purchase response log needs a Purchase object, so it is sent
                            // only when the backend returned one. Results with a null purchase are
                            // still forwarded to the listener, just without that log.
                            if (purchase != null) {
                                com.zalvovan.Log.i(TAG, Long.toString(purchase.getTransactionId()));
                                LogManager.sendPurchaseResponseLog(activity, result, purchase, purchaseData);
                            }
                            listener.onPurchase(result, purchase);
                        }
                    });
                }
            }
        });

        return IAPResult.IAPResponse.RESPONSE_OK.getResponse();
    }

    /**
     * The context, consumeData and result checks follow the same first-failure-wins order as
     * purchase. The result code is checked only when consumeData reports isPurchase(); for other
     * consume data any nonzero result is ignored and the request is dispatched.
     */
    public static int consumeItems(final ConsumeData consumeData, final OnConsumeItemsListener listener) {
        com.zalvovan.Log.APICalled("int consumeItems(ConsumeData consumeData, OnConsumeItemsListener listener)",
                "Parameters\nlistener : " + listener);
        IAPResult result = null;
        if (listener == null) {
            result = new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE.getResponse(), IAPResult.IAPResponse.PARAMETER_INVALIDATE.getMessage() + " - Listener is null.");
            com.zalvovan.Log.e(TAG, "int consumeItems(ConsumeData consumeData, OnConsumeItemsListener listener) not called");
            com.zalvovan.Log.d(TAG, "consumeItems_callback " + result);
            com.zalvovan.Log.APICallback("int consumeItems(ConsumeData consumeData, OnConsumeItemsListener listener)", result.toString());
            return IAPResult.IAPResponse.PARAMETER_INVALIDATE.getResponse();
        }
        Context context = ActivityManager.getInstance().getApplicationContext();
        if (context == null) {
            result = new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE.getResponse(), IAPResult.IAPResponse.PARAMETER_INVALIDATE.getMessage() + " - Context is null.");
        } else if (consumeData == null) {
            result = new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE.getResponse(), IAPResult.IAPResponse.PARAMETER_INVALIDATE.getMessage() + " - ConsumeData is null.");
        } else if (consumeData.isPurchase()) {
            if (consumeData.getResult() != 0) {
                switch (consumeData.getResult()) {
                    case -9000:
                        result = new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE.getResponse(), IAPResult.IAPResponse.PARAMETER_INVALIDATE.getMessage() + " - ConsumeData.serverResponse is null.");
                        break;
                    case -9999:
                        result = new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE.getResponse(), IAPResult.IAPResponse.PARAMETER_INVALIDATE.getMessage() + " - JSON Exception has occured (ConsumeData.serverResponse).");
                        break;
                    // Both -8 and -7 map to the same "Nothing to consume" message.
                    case -8:
                    case -7:
                        result = new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE.getResponse(), IAPResult.IAPResponse.PARAMETER_INVALIDATE.getMessage() + " - Nothing to consume");
                        break;
                    default:
                        result = new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE);
                }
            }
        }

        if (result != null) {
            com.zalvovan.Log.e(TAG, "int consumeItems(ConsumeData consumeData, OnConsumeItemsListener listener) not called");
            com.zalvovan.Log.d(TAG, "consumeItems_callback " + result);
            com.zalvovan.Log.APICallback("int consumeItems(ConsumeData consumeData, OnConsumeItemsListener listener)", result.toString());
            listener.onConsumeItems(result);
            return result.getResponse();
        }
        com.zalvovan.Log.d(TAG, "consumeItems");
        // Uses the backend's own listener type, which also supplies the affected purchases. That
        // list feeds only the consume log; the caller's listener receives the result alone. This
        // callback is not posted to the UI thread, so it runs on whatever thread the backend
        // invokes it from.
        GooglePlayIAPImpl.getInstance().consumeItems(context, consumeData, new GooglePlayIAPImpl.OnConsumeItemsListener() {
            @Override
            public void onConsumeItems(IAPResult result, List<Purchase> purchases) {
                com.zalvovan.Log.d(TAG, "consumeItems_callback " + result.toString());
                com.zalvovan.Log.APICallback("int consumeItems(ConsumeData consumeData, OnConsumeItemsListener listener)", result.toString());
                LogManager.sendConsumeLog(result, purchases, consumeData);
                listener.onConsumeItems(result);
            }
        });

        return IAPResult.IAPResponse.RESPONSE_OK.getResponse();
    }

    @SuppressWarnings("unused")
    public static int skuList(final OnSkuListener listener) {
        com.zalvovan.Log.APICalled("int skuList(OnSkuListener listener)",
                "Parameters\nlistener : " + listener);
        IAPResult result = null;
        if (listener == null) {
            result = new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE.getResponse(), IAPResult.IAPResponse.PARAMETER_INVALIDATE.getMessage() + " - Listener is null.");
            com.zalvovan.Log.e(TAG, "int skuList(OnSkuListener listener) not called");
            com.zalvovan.Log.d(TAG, "skuList_callback " + result);
            com.zalvovan.Log.APICallback("int skuList(OnSkuListener listener)", result.toString());
            return IAPResult.IAPResponse.PARAMETER_INVALIDATE.getResponse();
        }

        Context context = ActivityManager.getInstance().getApplicationContext();
        if (context == null) {
            result = new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE.getResponse(), IAPResult.IAPResponse.PARAMETER_INVALIDATE.getMessage() + " - Context is null.");
            com.zalvovan.Log.e(TAG, "int skuList(OnSkuListener listener) not called");
            com.zalvovan.Log.d(TAG, "skuList_callback " + result);
            com.zalvovan.Log.APICallback("int skuList(OnSkuListener listener)", result.toString());
            listener.onSkuList(result, null);
            return result.getResponse();
        }

        SkuData skuData = new SkuData();
        Logger.INSTANCE.d("[skuList] querySkuList: " + skuData.toJSONString());

        SkuManager skuManager = new SkuManager(context);
        skuManager.querySkuList(skuData, new OnSkuListener() {
            @Override
            public void onSkuList(final IAPResult result, final List<IAPSku> skuList) {
                final Activity activity = ActivityManager.getInstance().getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            com.zalvovan.Log.d(TAG, "skuList_callback " + result.toString());
                            com.zalvovan.Log.APICallback("int skuList(OnSkuListener listener)", result.toString());
                            Logger.INSTANCE.d("[skuList] result: " + result);
                            listener.onSkuList(result, skuList);
                        }
                    });
                }
            }
        });

        return IAPResult.IAPResponse.RESPONSE_OK.getResponse();
    }

    /**
     * Each call builds a fresh, default TransactionData and opens the fraud view on the current
     * activity. The proxy's result is forwarded directly, without a UI-thread hop. An absent
     * activity is reported to the listener immediately, and the same code is returned.
     */
    @SuppressWarnings("unused")
    public static int antiFraud(final OnFraudListener listener) {
        com.zalvovan.Log.APICalled("int antiFraud(TransactionData transactionData, OnFraudListener listener)",
                "Parameters\nlistener : " + listener);
        IAPResult result = null;
        if (listener == null) {
            result = new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE.getResponse(), IAPResult.IAPResponse.PARAMETER_INVALIDATE.getMessage() + " - Listener is null.");
            com.zalvovan.Log.e(TAG, "int antiFraud(TransactionData transactionData, OnFraudListener listener) not called");
            com.zalvovan.Log.d(TAG, "antiFraud_callback " + result);
            com.zalvovan.Log.APICallback("int antiFraud(TransactionData transactionData, OnFraudListener listener)", result.toString());
            return IAPResult.IAPResponse.PARAMETER_INVALIDATE.getResponse();
        }

        Activity activity = ActivityManager.getInstance().getActivity();
        if (activity == null) {
            result = new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE.getResponse(), IAPResult.IAPResponse.PARAMETER_INVALIDATE.getMessage() + " - Activity is null.");
            com.zalvovan.Log.e(TAG, "int antiFraud(TransactionData transactionData, OnFraudListener listener) not called");
            com.zalvovan.Log.d(TAG, "antiFraud_callback " + result);
            com.zalvovan.Log.APICallback("int antiFraud(TransactionData transactionData, OnFraudListener listener)", result.toString());
            listener.onFraud(result);
            return result.getResponse();
        }

        TransactionData transactionData = new TransactionData();

        FraudProxy.newInstance().launchFraudView(activity, transactionData, new OnFraudListener() {

            @Override
            public void onFraud(IAPResult result) {
                com.zalvovan.Log.d(TAG, "antiFraud_callback " + result.toString());
                com.zalvovan.Log.APICallback("int antiFraud(TransactionData transactionData, OnFraudListener listener)", result.toString());
                listener.onFraud(result);
            }
        });

        return IAPResult.IAPResponse.RESPONSE_OK.getResponse();
    }

    /**
     * Returns nothing, so errors reach the caller only through the listener; with a null listener
     * the call just logs and returns. The session must hold a game token and then a player ID,
     * both checked in that order, so this works only after sign-in. When either is missing, the
     * listener gets the error with null subscription info.
     */
    public static void getUserSubscriptions(OnGetUserSubscriptionsListener listener) {
        com.zalvovan.Log.APICalled("void getSubscriptionInfo(OnGetUserSubscriptionsListener listener)",
                "Parameters\nlistener : " + listener);

        IAPResult errorResult = null;
        if (listener == null) {
            errorResult = new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE.getResponse(), IAPResult.IAPResponse.PARAMETER_INVALIDATE.getMessage() + " - Listener is null.");
            com.zalvovan.Log.e(TAG, "void getSubscriptionInfo(OnGetUserSubscriptionsListener listener) not called");
            com.zalvovan.Log.d(TAG, "getUserSubscriptions_callback " + errorResult);
            com.zalvovan.Log.APICallback("void getSubscriptionInfo(OnGetUserSubscriptionsListener listener)", errorResult.toString());
            return;
        }

        if (TextUtils.isEmpty(SessionImpl.getInstance().getGameToken())) {
            errorResult = new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE.getResponse(),
                    "Invalid parameter, Check your parameter. - gameToken is null or empty. try again after signIn.");
        } else if (TextUtils.isEmpty(SessionImpl.getInstance().getPlayerID())) {
            errorResult = new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE.getResponse(),
                    "Invalid parameter, Check your parameter. - playerId is null or empty. try again after signIn");
        }

        if (errorResult != null) {
            com.zalvovan.Log.e(TAG, "void getSubscriptionInfo(OnGetUserSubscriptionsListener listener) not called");
            com.zalvovan.Log.d(TAG, "getSubscriptionInfo_callback " + errorResult);
            com.zalvovan.Log.APICallback("void getSubscriptionInfo(OnGetUserSubscriptionsListener listener)",
                    errorResult.toString());
            listener.OnGetUserSubscriptions(errorResult, null);
            return;
        }

        // The subscription backend's result is logged together with the info object and forwarded
        // on the calling thread, without a UI-thread hop.
        SubscriptionImpl.getInstance().getUserSubscriptions(new OnGetUserSubscriptionsListener() {
            @Override
            public void OnGetUserSubscriptions(IAPResult result, SubscriptionInfo info) {
                com.zalvovan.Log.APICallback("void getSubscriptionInfo(OnGetUserSubscriptionsListener listener)", result.toString());

                com.zalvovan.Log.d(TAG, "getSubscriptionInfo_callback " + result + " / " + info);
                listener.OnGetUserSubscriptions(result, info);
            }
        });
    }

    /**
     * Validates only the listener. Everything else, including session checks and the thread the
     * result arrives on, is left to the Google Play backend, which receives the caller's listener
     * directly.
     */
    public static void getMarketSubscriptions(OnGetMarketSubscriptionsListener listener) {
        com.zalvovan.Log.APICalled("void getMarketSubscriptions(String userCI, OnGetMarketSubscriptionsListener listener)",
                "Parameters\nlistener : " + listener);

        IAPResult errorResult = null;
        if (listener == null) {
            errorResult = new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE.getResponse(), IAPResult.IAPResponse.PARAMETER_INVALIDATE.getMessage() + " - Listener is null.");
            com.zalvovan.Log.e(TAG, "void getMarketSubscriptions(String userCI, OnGetMarketSubscriptionsListener listener) not called");
            com.zalvovan.Log.d(TAG, "consumeRemainSubscriptions_callback " + errorResult);
            com.zalvovan.Log.APICallback("void getMarketSubscriptions(String userCI, OnGetMarketSubscriptionsListener listener)",
                    errorResult.toString());
            return;
        }

        GooglePlayIAPImpl.getInstance().getMarketSubscriptions(listener);

    }

    /**
     * Returns nothing, so every failure after the null-listener check reaches the caller only
     * through onPurchase with a null Purchase. Checks run in order: activity, purchaseData, kind
     * type "S", platform ID, item ID, session game token, joined country code. The first failure
     * wins, so a wrong kind type hides an empty item ID.
     */
    public static void subscribe(final PurchaseData purchaseData, final OnPurchaseListener listener) {
        com.zalvovan.Log.APICalled("void subscribe(PurchaseData purchaseData, OnPurchaseListener listener)",
                "Parameters\npurchaseData : " + purchaseData + "\nlistener : " + listener);

        IAPResult result = null;
        if (listener == null) {
            result = new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE.getResponse(), IAPResult.IAPResponse.PARAMETER_INVALIDATE.getMessage() + " - Listener is null.");
            com.zalvovan.Log.e(TAG, "void subscribe(PurchaseData purchaseData, OnPurchaseListener listener) not called");
            com.zalvovan.Log.d(TAG, "subscribe_callback " + result);
            com.zalvovan.Log.APICallback("void subscribe(PurchaseData purchaseData, OnPurchaseListener listener)", result.toString());
            return;
        }
        Activity activity = ActivityManager.getInstance().getActivity();

        if (activity == null) {
            result = new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE.getResponse(), IAPResult.IAPResponse.PARAMETER_INVALIDATE.getMessage() + " - Activity is null.");
        } else if (purchaseData == null) {
            result = new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE.getResponse(), IAPResult.IAPResponse.PARAMETER_INVALIDATE.getMessage() + " - PurchaseData is null.");
        } else if (!purchaseData.getKindType().equals("S")) {
            result = new IAPResult(IAPResult.DetailResponse.SUBSCRIBE_WRONG_KIND_TYPE);
        } else if (TextUtils.isEmpty(purchaseData.getPlatformId())) {
            result = new IAPResult(IAPResult.DetailResponse.SUBSCRIBE_INVALID_PLAYER_ID);
        } else if (TextUtils.isEmpty(purchaseData.getItemId())) {
            result = new IAPResult(IAPResult.DetailResponse.SUBSCRIBE_INVALID_ITEM_ID);
        } else if (TextUtils.isEmpty(SessionImpl.getInstance().getGameToken())) {
            result = new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE.getResponse(),
                    "Invalid parameter, Check your parameter. - gameToken is null or empty. try again after signIn.");
        } else if (TextUtils.isEmpty(SessionImpl.getInstance().getJoinedCountryCode())) {
            result = new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE.getResponse(),
                    "Invalid parameter, Check your parameter. - joinedCountryCode is null or empty. try again after signIn");
        }

        if (result != null) {
            com.zalvovan.Log.e(TAG, "void subscribe(PurchaseData purchaseData, OnPurchaseListener listener) not called");
            com.zalvovan.Log.d(TAG, "subscribe_callback " + result);
            com.zalvovan.Log.APICallback("void subscribe(PurchaseData purchaseData, OnPurchaseListener listener)", result.toString());
            listener.onPurchase(result, null);
            return;
        }

        // The result is forwarded on the current activity's UI thread. Unlike purchase, no
        // purchase response log is sent here, even when a Purchase comes back.
        SubscriptionImpl.getInstance().subscribe(activity, purchaseData, new OnPurchaseListener() {
            @Override
            public void onPurchase(final IAPResult result, final Purchase purchase) {
                Activity activity = ActivityManager.getInstance().getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            com.zalvovan.Log.d(TAG, "subscribe_callback " + result.toString());
                            com.zalvovan.Log.APICallback("void subscribe(PurchaseData purchaseData, OnPurchaseListener listener)", result.toString());
                            Logger.INSTANCE.d("[subscribe] result: " + result);
                            listener.onPurchase(result, purchase);
                        }
                    });
                }
            }
        });
    }

    /**
     * Convenience overload that passes a null userCI to the full version.
     */
    public static void consumeRemainSubscriptions(final OnGetRemainTransactionsListener listener) {
        consumeRemainSubscriptions(null, listener);
    }

    /**
     * Needs a signed-in session: the game token is checked first, then the joined country code. On
     * failure the listener gets an empty list rather than null, so callers can iterate without a
     * null check. On success the caller's listener is handed to the subscription backend
     * unwrapped, so no logging or thread hop happens here.
     */
    public static void consumeRemainSubscriptions(String userCI, final OnGetRemainTransactionsListener listener) {
        com.zalvovan.Log.APICalled("void consumeRemainSubscriptions(String userCI, OnGetRemainTransactionsListener listener)",
                "Parameters\nuserCI : " + userCI + "\nlistener : " + listener);

        IAPResult errorResult = null;
        if (listener == null) {
            errorResult = new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE.getResponse(), IAPResult.IAPResponse.PARAMETER_INVALIDATE.getMessage() + " - Listener is null.");
            com.zalvovan.Log.e(TAG, "void consumeRemainSubscriptions(String userCI, OnGetRemainTransactionsListener listener) not called");
            com.zalvovan.Log.d(TAG, "consumeRemainSubscriptions_callback " + errorResult);
            com.zalvovan.Log.APICallback("void consumeRemainSubscriptions(String userCI, OnGetRemainTransactionsListener listener)",
                    errorResult.toString());
            return;
        }

        if (TextUtils.isEmpty(SessionImpl.getInstance().getGameToken())) {
            errorResult = new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE.getResponse(),
                    "Invalid parameter, Check your parameter. - gameToken is null or empty. try again after signIn.");
        } else if (TextUtils.isEmpty(SessionImpl.getInstance().getJoinedCountryCode())) {
            errorResult = new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE.getResponse(),
                    "Invalid parameter, Check your parameter. - joinedCountryCode is null or empty. try again after signIn");
        }

        if (errorResult != null) {
            com.zalvovan.Log.e(TAG, "void consumeRemainSubscriptions(String userCI, OnGetRemainTransactionsListener listener) not called");
            com.zalvovan.Log.d(TAG, "consumeRemainSubscriptions_callback " + errorResult);
            com.zalvovan.Log.APICallback("void consumeRemainSubscriptions(String userCI, OnGetRemainTransactionsListener listener)",
                    errorResult.toString());
            listener.onGetRemainTransactions(errorResult, new ArrayList<Purchase>());
            return;
        }

        SubscriptionImpl.getInstance().consumeRemainSubscriptions(userCI, listener);
    }

    /**
     * Logs the call and hands the listener, even a null one, straight to the Google Play backend;
     * this method does no validation of its own.
     */
    public static void showInAppMessage(OnShowInAppMessageListener listener) {
        com.zalvovan.Log.APICalled("IAPResult showInAppMessage(OnShowInAppMessageListener listener)",
                "Parameters\nlistener : " + listener);
        GooglePlayIAPImpl.getInstance().showInAppMessage(listener);
    }

    /**
     * Runs synchronously and returns its result instead of using a listener. It needs a current
     * activity and a non-empty product ID, and reports the first missing one as
     * PARAMETER_INVALIDATE. RESPONSE_OK only means the view intent was started, not that the user
     * changed anything.
     */
    public static IAPResult openSubscriptionManagement(String subsProductId) {
        com.zalvovan.Log.APICalled("IAPResult openSubscriptionManagement(String subSku)",
                "Parameters\nsubsProductId : " + subsProductId);

        IAPResult errorResult = null;
        Activity activity = ActivityManager.getInstance().getActivity();
        if (activity == null) {
            errorResult = new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE.getResponse(), IAPResult.IAPResponse.PARAMETER_INVALIDATE.getMessage() + " - Activity is null.");
        } else if (TextUtils.isEmpty(subsProductId)) {
            errorResult = new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE.getResponse(),
                    "Invalid parameter, Check your parameter. - subSku is null or empty.");
        }

        if (errorResult != null) {
            com.zalvovan.Log.e(TAG, "IAPResult openSubscriptionManagement(String subSku) not called");
            com.zalvovan.Log.d(TAG, "openSubscriptionManagement_callback " + errorResult);
            com.zalvovan.Log.APICallback("IAPResult openSubscriptionManagement(String subSku)", errorResult.toString());
            return errorResult;
        }

        try {
            // The URL template comes from the session's URL table under this key. When it is
            // absent or empty, the built-in store subscription page template is used instead.
            String url = SessionImpl.getInstance().getUrl("iapSubscriptionManageAndroidUrl");
            if (TextUtils.isEmpty(url)) {
                url = "https://play.google.com/store/account/subscriptions?sku={sku}&package={packageName}";
            }

            // The placeholders are replaced as literal text, with no URL encoding. For example,
            // product "gold_month" in package "pkg.app" turns "sku={sku}&package={packageName}"
            // into "sku=gold_month&package=pkg.app".
            url = url.replace("{sku}", subsProductId).replace("{packageName}", activity.getPackageName());
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            activity.startActivity(intent);

        } catch (Exception e) {
            e.printStackTrace();
            return new IAPResult(IAPResult.IAPResponse.EXCEPTION_OCCURE);
        }

        return new IAPResult(IAPResult.IAPResponse.RESPONSE_OK);
    }

    /**
     * Get the store Type.
     *
     * @return the IAP name
     */
    public static String getStoreType() {
        // Fixed store name for this build of the plug-in; it does not depend on the session or the
        // device.
        return "googleplay";
    }

    /**
     * Get the IAP SDK version.
     *
     * @return the IAP SDK version
     */
    public static String getVersion() {
        return VERSION;
    }
}
