/*
 * Singleton bridge between the billing SDK's public calls and a BillingManager built from the
 * application context. Each public method checks that the manager exists, reports INITIALIZE_FAIL
 * to its listener if it does not, and otherwise forwards the call and relays the result. Purchase
 * flows and subscription queries share one operation queue, so only one of them runs at a time. An
 * operation starts through runOrPutOperation and must end with takeOrStopOperation, which either
 * starts the next queued operation or clears the busy flag. A purchase hands its listener to a
 * separate activity through the purchaseListener field, and that activity comes back through
 * purchaseInternal.
 */
package net.zalvovan.m.billing.raven.impl.google;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.android.billingclient.api.InAppMessageResult;
import com.android.billingclient.api.ProductDetails;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.SessionImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import net.zalvovan.m.billing.raven.Purchase;
import net.zalvovan.m.billing.raven.impl.PurchaseImpl;
import net.zalvovan.m.billing.raven.impl.google.googleplay.BillingManager;
import net.zalvovan.m.billing.raven.internal.DataManager;
import net.zalvovan.m.billing.raven.listener.OnGetMarketSubscriptionsListener;
import net.zalvovan.m.billing.raven.listener.OnGetRemainTransactionsListener;
import net.zalvovan.m.billing.raven.listener.OnPurchaseListener;
import net.zalvovan.m.billing.raven.listener.OnShowInAppMessageListener;
import net.zalvovan.m.billing.raven.refer.ConsumeData;
import net.zalvovan.m.billing.raven.refer.IAPResult;
import net.zalvovan.m.billing.raven.refer.MarketSubscriptionInfoItem;
import net.zalvovan.m.billing.raven.refer.PurchaseData;

import static net.zalvovan.m.billing.raven.refer.IAPResult.IAPResponse.INITIALIZE_FAIL;
import static net.zalvovan.m.billing.raven.refer.IAPResult.IAPResponse.MARKET_ERROR;
import static net.zalvovan.m.billing.raven.refer.IAPResult.IAPResponse.PARAMETER_INVALIDATE;
import static net.zalvovan.m.billing.raven.refer.IAPResult.IAPResponse.RESPONSE_OK;

public class GooglePlayIAPImpl {
    public static final String TAG = "GooglePlayIAPImpl";

    /**
     * The holder class is initialized on the first getInstance call, so the single instance is
     * created lazily, once, by JVM class initialization.
     */
    private static class GooglePlayIAPImplHolder {
        static final GooglePlayIAPImpl instance = new GooglePlayIAPImpl();
    }

    public static GooglePlayIAPImpl getInstance() {
        return GooglePlayIAPImplHolder.instance;
    }

    private GooglePlayIAPImpl() {
    }

    private BillingManager mBillingManager = null;
    /**
     * Operations that arrive while another is running wait here. The queue is unbounded, so put
     * does not block.
     */
    private BlockingQueue<Runnable> blockingQueue = new LinkedBlockingQueue<>();
    /**
     * True from the moment an operation starts until takeOrStopOperation finds the queue empty.
     */
    private AtomicBoolean isOnProcess = new AtomicBoolean();
    /**
     * Listener of the purchase in progress. It is held here so purchaseInternal, reached through
     * the launched activity, can report to it, and it is cleared in resetPurchase.
     */
    private OnPurchaseListener purchaseListener = null;

    /**
     * Builds the manager only once. If no application context is available yet, the field stays
     * null and every public call reports INITIALIZE_FAIL until createIAP is called again.
     */
    private BillingManager createBillingManager() {
        if (mBillingManager == null) {
            final Context context = ActivityManager.getInstance().getApplicationContext();
            if (context != null) {
                com.zalvovan.Log.d(TAG, "BillingManager is created");
                mBillingManager = new BillingManager(context);
            }
        }
        return mBillingManager;
    }

    public void createIAP() {
        createBillingManager();
    }

    /**
     * Reports the locally stored transactions rather than the purchases returned by the market
     * query; the query's result is used only to decide whether to report an error.
     */
    public void getRemainTransactions(final Context context, final OnGetRemainTransactionsListener listener) {
        if (mBillingManager != null) {
            // parseBoolean gives false for a null setting or for any text other than "true" in any
            // case.
            boolean isRemainPendingResult = Boolean.parseBoolean(SessionImpl.getInstance().getUrl("iapRemainPendingResult"));
            mBillingManager.getRemainTransactions(isRemainPendingResult, new BillingManager.QueryPurchasesFinishedListener() {
                @Override
                public void onQueryPurchasesFinished(IAPResult result, List<Purchase> purchases) {
                    List<Purchase> transactions = DataManager.loadTransactions(context);
                    // An error is passed on only when nothing is stored. For example, a
                    // MARKET_ERROR with two stored transactions still reports RESPONSE_OK with
                    // those two, and OK with no stored transactions can hand the listener null.
                    if ((transactions == null || transactions.size() <= 0)
                            && result.getResponse() == MARKET_ERROR.getResponse()) {
                        listener.onGetRemainTransactions(result, null);

                    } else {
                        IAPResult iapResult = new IAPResult(RESPONSE_OK);
                        listener.onGetRemainTransactions(iapResult, transactions);
                    }
                }
            });
        } else {
            listener.onGetRemainTransactions(new IAPResult(INITIALIZE_FAIL), null);
        }
    }

    public void purchase(final Activity activity, final PurchaseData purchaseData, long requestedTransactionId, final OnPurchaseListener listener) {
        com.zalvovan.Log.d(TAG, "GooglePlayIAP.purchase is called");

        // Placeholder carrying the requested transaction id and product id. It reaches the
        // listener only on the initialization failure path.
        PurchaseImpl emptyPurchase = new PurchaseImpl(requestedTransactionId, purchaseData.getProductId());
        if (mBillingManager != null) {
            startPurchaseActivity(activity, purchaseData, listener);
        } else {
            listener.onPurchase(new IAPResult(INITIALIZE_FAIL), emptyPurchase);
        }
    }

    /**
     * Queued so that only one purchase activity and listener are active at a time. The operation
     * stays open until resetPurchase runs.
     */
    private void startPurchaseActivity(final Activity activity, final PurchaseData purchaseData, final OnPurchaseListener listener) {
        runOrPutOperation(new Runnable() {
            @Override
            public void run() {
                purchaseListener = listener;
                Intent intent = new Intent(activity, GooglePlayIAP.class);
                // The product data travels to the activity as a JSON string under the "itemInfo"
                // extra.
                intent.putExtra("itemInfo", purchaseData.toJSONString());
                activity.startActivity(intent);
            }
        });
    }

    /**
     * Every exit path calls resetPurchase, which closes the launched activity, clears the listener
     * and releases the operation queue. Skipping it would leave later queued operations waiting.
     */
    public void purchaseInternal(final Activity activity, final String purchaseData) {
        if (mBillingManager == null) {
            IAPResult result = new IAPResult(INITIALIZE_FAIL);
            if (purchaseListener != null) {
                purchaseListener.onPurchase(result, null);
            }
            resetPurchase(activity);
            return;
        }

        // A null or empty data string is reported as PARAMETER_INVALIDATE without contacting the
        // market.
        if (TextUtils.isEmpty(purchaseData)) {
            IAPResult result = new IAPResult(PARAMETER_INVALIDATE);
            if (purchaseListener != null) {
                purchaseListener.onPurchase(result, null);
            }
            resetPurchase(activity);
            return;
        }

        mBillingManager.purchase(activity, purchaseData, new BillingManager.PurchaseListener() {
            @Override
            public void onPurchase(IAPResult result, Purchase purchase) {
                if (purchaseListener != null) {
                    purchaseListener.onPurchase(result, purchase);
                }
                resetPurchase(activity);
            }
        });
    }

    private void resetPurchase(Activity activity) {
        if (!activity.isFinishing() || !activity.isDestroyed()) {
            activity.finish();
        }
        if (mBillingManager != null) {
            mBillingManager.resetPurchase();
        }
        purchaseListener = null;
        // Ends the purchase operation, so the next queued purchase or subscription query starts
        // here.
        takeOrStopOperation();
    }

    public interface OnConsumeItemsListener {
        void onConsumeItems(final IAPResult result, List<Purchase> consumedItems);
    }

    /**
     * Removes the given items from local storage by transaction id and reports RESPONSE_OK with
     * the removed copies. The list can be null when nothing is stored.
     */
    public void consumeItems(final Context context, final ConsumeData consumeData, final OnConsumeItemsListener listener) {
        List<Purchase> removedTransactions = DataManager.removeTransactions(context, consumeData.getConsumeData());
        listener.onConsumeItems(new IAPResult(RESPONSE_OK), removedTransactions);
    }

    /**
     * Runs through the operation queue, so a call made during a purchase waits until that purchase
     * finishes.
     */
    public void getSubsRemainTransactions(boolean isQueryForUnacknowledged, final OnGetRemainTransactionsListener listener) {
        com.zalvovan.Log.d(TAG, "GooglePlayIAP.getSubsRemainTransactions is called");
        if (mBillingManager == null) {
            // Unlike the other failure paths, this one passes an empty list rather than null,
            // which lets getMarketSubscriptions read its size.
            listener.onGetRemainTransactions(new IAPResult(INITIALIZE_FAIL), new ArrayList<Purchase>());
            return;
        }

        runOrPutOperation(new Runnable() {
            @Override
            public void run() {
                mBillingManager.getSubsRemainTransactions(isQueryForUnacknowledged, new BillingManager.QueryPurchasesFinishedListener() {
                    @Override
                    public void onQueryPurchasesFinished(IAPResult result, List<Purchase> purchases) {
                        // Releases the queue before notifying, so a queued operation may start and
                        // run before this listener is called.
                        takeOrStopOperation();
                        listener.onGetRemainTransactions(result, purchases);
                    }
                });
            }
        });
    }

    public interface OnAcknowledgeItemListener {
        void onAcknowledgeItem(final IAPResult result);
    }

    public void acknowledgeItem(final String purchaseToken, long transactionId, final OnAcknowledgeItemListener listener) {
        com.zalvovan.Log.d(TAG, "GooglePlayIAP.acknowledgeItem is called");
        if (mBillingManager == null) {
            listener.onAcknowledgeItem(new IAPResult(INITIALIZE_FAIL));
            return;
        }

        // Wraps the caller's listener and relays only the result.
        mBillingManager.acknowledgeItem(purchaseToken, transactionId, new OnAcknowledgeItemListener() {
            @Override
            public void onAcknowledgeItem(IAPResult result) {
                listener.onAcknowledgeItem(result);
            }
        });
    }

    public void showInAppMessage(OnShowInAppMessageListener listener) {
        com.zalvovan.Log.d(TAG, "GooglePlayIAP.showInAppMessage is called");
        if (mBillingManager == null) {
            // With no manager, the in-app message response is reported as NO_ACTION_NEEDED
            // alongside INITIALIZE_FAIL.
            listener.onResult(new IAPResult(INITIALIZE_FAIL), InAppMessageResult.InAppMessageResponseCode.NO_ACTION_NEEDED, null);
            return;
        }
        mBillingManager.showInAppMessage(listener);
    }

    /**
     * Queries all subscriptions, not only unacknowledged ones, and turns each purchase into an
     * item holding just its market group id. On failure it reports an empty list.
     */
    public void getMarketSubscriptions(OnGetMarketSubscriptionsListener listener) {
        getSubsRemainTransactions(false, new OnGetRemainTransactionsListener() {
            @Override
            public void onGetRemainTransactions(IAPResult result, List<Purchase> purchases) {
                com.zalvovan.Log.d(TAG, "getMarketSubscriptions-onGetRemainTransactions: " + result + " / " + purchases.size());
                if (!result.isSuccess()) {
                    listener.OnGetMarketSubscriptions(result, new ArrayList<MarketSubscriptionInfoItem>());
                    return;
                }

                ArrayList<MarketSubscriptionInfoItem> subscriptions = new ArrayList<>();
                for (Purchase purchase : purchases) {
                    subscriptions.add(new MarketSubscriptionInfoItem(purchase.getMarketGroupId()));
                }
                listener.OnGetMarketSubscriptions(result, subscriptions);
            }
        });
    }

    public interface SkuListener {
        void onSku(final IAPResult result, final Map<String, ProductDetails> skuDetails);
    }
    /**
     * Forwards the product lookup and relays the details map keyed by string. The map is null when
     * the manager is missing.
     */
    public void skuList(final List<String> productIds, final String productType, final SkuListener listener) {
        if (mBillingManager == null) {
            listener.onSku(new IAPResult(INITIALIZE_FAIL), null);
            return;
        }
        mBillingManager.skuList(productIds, productType, new BillingManager.SkuListener() {
            @Override
            public void onSku(IAPResult result, Map<String, ProductDetails> skuDetails) {
                listener.onSku(result, skuDetails);
            }
        });
    }

    /**
     * Starts the operation at once on the calling thread when idle. Otherwise it queues the
     * operation to be started later by takeOrStopOperation.
     */
    private void runOrPutOperation(Runnable runnable) {
        if (isOnProcess.get()) {
            try {
                blockingQueue.put(runnable);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } else {
            isOnProcess.set(true);
            runnable.run();
        }
    }

    /**
     * Hands the busy state straight to the next queued operation, so the flag stays true while the
     * queue drains. It is cleared only when the queue is empty.
     */
    private void takeOrStopOperation() {
        if (blockingQueue.size() > 0) {
            try {
                Runnable runnable = blockingQueue.take();
                runnable.run();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } else {
            isOnProcess.set(false);
        }
    }

    /**
     * Returns a fixed label naming the billing library in use, not a version number.
     */
    public String getIapSdkVersion() {
        return "PlayBilling";
    }
}
