/*
 * Wraps the Play Billing client for an app's store purchases. It connects the client, fetches
 * product details into the mSkuMap cache, launches purchases, and routes Play's purchase updates
 * back to the caller that started them. It also restores purchases that are still owned or
 * pending, saves them locally and consumes them. purchase() stores purchaseListener and
 * purchaseInfo before launching the billing flow, because onPurchasesUpdated and responsePurchase
 * read them to decide which update answers the request. Every public request except
 * acknowledgeItem runs through executeServiceRequest, which reconnects the client when it is not
 * ready. Those request runnables then recheck isReady() and report mConnectErrorCode when the
 * connection still failed.
 */
package net.zalvovan.m.billing.raven.impl.google.googleplay;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.NonNull;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.InAppMessageParams;
import com.android.billingclient.api.InAppMessageResponseListener;
import com.android.billingclient.api.InAppMessageResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.zalvovan.Log;
import com.zalvovan.cache.NetworkExtensionCache;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.core.SessionImpl;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import net.zalvovan.m.billing.raven.helper.ConcurrentWork;
import net.zalvovan.m.billing.raven.helper.ConcurrentWorkHelper;
import net.zalvovan.m.billing.raven.helper.Utility;
import net.zalvovan.m.billing.raven.impl.PurchaseImpl;
import net.zalvovan.m.billing.raven.impl.google.GooglePlayIAPImpl;
import net.zalvovan.m.billing.raven.internal.CacheManager;
import net.zalvovan.m.billing.raven.internal.DataManager;
import net.zalvovan.m.billing.raven.internal.LogManager;
import net.zalvovan.m.billing.raven.listener.OnShowInAppMessageListener;
import net.zalvovan.m.billing.raven.logger.Logger;
import net.zalvovan.m.billing.raven.refer.IAPResult;
import net.zalvovan.m.billing.raven.refer.IAPSku;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered in the constructor as the client's PurchasesUpdatedListener, so every purchase update
 * Play delivers arrives in onPurchasesUpdated. That includes purchases this class never requested,
 * which are split off into saveExtraPurchase. mSkuMap is written only by addSkuDetails and read by
 * every path that prices a purchase.
 */
public class BillingManager implements PurchasesUpdatedListener {
    // Class Tag
    private static final String TAG = "BillingManager";

    // Billing Client
    private BillingClient mBillingClient = null;
    // Connection Error Code
    private int mConnectErrorCode;

    // SkuDetails Map
    private Map<String, ProductDetails> mSkuMap = new HashMap<>();

    // Purchase Listener
    private PurchaseListener purchaseListener = null;
    // Purchase Information
    private String purchaseInfo = "";

    /**
     * Builds the client with pending purchases enabled and this object as the update listener. The
     * connection is started with no follow-up runnable, so its outcome is only recorded in
     * mConnectErrorCode for later requests to report.
     */
    public BillingManager(Context context) {
        if (mBillingClient == null) {
            // Create Billing Client
            mBillingClient = BillingClient.newBuilder(context).enablePendingPurchases().setListener(BillingManager.this).build();
        }

        // Starting the connection early lets the first request usually find the client ready. If
        // it is not, executeServiceRequest tries to connect again.
        if( !mBillingClient.isReady() ){
            // Start connection
            startServiceConnection(null);
        }

    }

    // Reset purchase info.
    public void resetPurchase() {
        // After this, onPurchasesUpdated no longer answers anyone. Purchases with an order ID are
        // then ignored, and failures are dropped. Only PURCHASED purchases without an order ID are
        // still stored through saveExtraPurchase.
        Log.d(TAG, "resetPurchase");
        purchaseListener = null;
        purchaseInfo = "";
    }

    // Called from Google Play billing library
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // There are three outcomes. OK with no purchases reports an error to a waiting caller. OK
        // with purchases sorts each one. Any other response code reports a market error built from
        // the stored request, because Play supplies no Purchase in that case.
        Log.d(TAG, "onPurchasesUpdated : " + billingResult.getResponseCode() + ", " + billingResult.getDebugMessage());

        if (billingResult.getResponseCode() == BillingResponseCode.OK) {
            // The listener and purchaseInfo stay set on this path, unlike the failure branch
            // below. A later update can therefore still answer the same request.
            if (purchases == null || purchases.size() == 0) {
                if (null != purchaseListener) {
                    IAPResult result = new IAPResult(-8610104, "PurchaseResult is null.");
                    purchaseListener.onPurchase(result, null);
                }
            } else {
                Log.d(TAG, "purchases.size : " + purchases.size());

                // Each purchase in the batch is handled on its own. A batch can mix the requested
                // product with other purchases, and only the matching one answers the caller.
                for (Purchase purchase : purchases) {
                    Log.d(TAG, "onPurchasesUpdated-purchase : " + purchase.toString());

                    // Google Promotion!!
                    // purchasing received from Google Promotion!!
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && TextUtils.isEmpty(purchase.getOrderId())) {
                        Log.d(TAG, "Google Promo - There is no orderId with purchased state");
                        saveExtraPurchase(purchase);
                        continue;
                    }
                    
                    // Respond only while a purchase request is in progress.
                    if (null != purchaseListener && !TextUtils.isEmpty(purchaseInfo)) {
                        // responsePurchase compares the purchase's product with purchaseInfo
                        // itself. A non-matching purchase in the same batch is therefore stored
                        // through saveExtraPurchase instead of being reported.
                        responsePurchase(purchase);
                    }
                }
            }
        } else {
            Log.d(TAG, "purchases.size : null");

            try {
                // create a dummy. because there is no purchase object.
                JSONObject itemPayloadObj = new JSONObject(purchaseInfo);
                // optLong and optString fall back to 0 and an empty value when a key is absent.
                // Once the stored JSON parses, this placeholder purchase can always be built and
                // reported.
                PurchaseImpl pi = new PurchaseImpl(itemPayloadObj.optLong("transactionId"), itemPayloadObj.optString("productId"));

                // A user cancellation is not sent to the error logger, but it still reaches the
                // caller below as a market error that carries USER_CANCELED as its detail code.
                if (billingResult.getResponseCode() != BillingResponseCode.USER_CANCELED) {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("resultCode", Integer.toString(billingResult.getResponseCode()));
                    params.put("resultMessage", billingResult.getDebugMessage());
                    params.put("transactionId", Long.toString(pi.getTransactionId()));
                    params.put("productId", pi.getProductId());
                    Logger.INSTANCE.e("[purchase] launchBillingFlow fail - " + billingResult.getResponseCode(), "IAP_PURCHASE_MARKET_ERROR", params);
                }

                // in case of Error and onPurchasesUpdated. this is called by Google Play billing library, but there is no purchases object
                if (null != purchaseListener) {
                    Log.d(TAG, "purchase product - fail");
                    // The detail code keeps Play's raw response code. The message uses Play's
                    // debug message when present and otherwise falls back to the fixed text from
                    // getErrorMessageFromGoogle.
                    IAPResult result = new IAPResult(IAPResult.IAPResponse.MARKET_ERROR.getResponse(), billingResult.getResponseCode(), getErrorMessageFromGoogle(billingResult.getResponseCode(), billingResult.getDebugMessage()));
                    purchaseListener.onPurchase(result, pi);

                    // Clearing both fields ends the request, so a later unsolicited update cannot
                    // be mistaken for its answer.
                    purchaseListener = null;
                    purchaseInfo = "";
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    // onPurchasesUpdated에서 받은 Purchases를 구매 요청된 상품 정보와 비교하여 원했던 구매 결과만 응답해 준다.
    // 구글 프로모션을 통해서 구매된 상품 등 다른 구매 결과는 다른 곳에 저장해두고 나중에 한꺼번에 사용할 수 있도록 해준다.
    private void responsePurchase(final Purchase purchase) {
        // Matches one Play purchase against the pending request. For kindType "S" the request's
        // marketGroupId is compared, and for any other kind its productId, each against the first
        // product in the purchase. A match is filled in with cached prices and the request's
        // transactionId and then reported. A one-time PURCHASED match is saved and consumed before
        // the caller hears OK. A mismatch is passed to saveExtraPurchase.
        PurchaseImpl purchaseResult = null;
        try {
            JSONObject itemPayloadObj = new JSONObject(purchaseInfo);

            String purchaseProductId = "";
            // Only the first product of a multi-product purchase takes part in matching and
            // pricing.
            if (!purchase.getProducts().isEmpty()) {
                purchaseProductId = purchase.getProducts().get(0);
            }

            // A missing kindType defaults to "D", which takes the one-time path below.
            String purchaseKindType = itemPayloadObj.optString("kindType", "D");

            // check product id
            boolean isValidPurchase;
            if (purchaseKindType.equals("S")) {
                isValidPurchase = itemPayloadObj.optString("marketGroupId").equals(purchaseProductId);
            } else {
                isValidPurchase = itemPayloadObj.optString("productId").equals(purchaseProductId);
            }

            if (isValidPurchase) {
                Log.d(TAG, "purchase product");

                // The details come only from mSkuMap. purchase() caches the matched product
                // through addSkuDetails before launching the flow, so they are normally present
                // here.
                ProductDetails productDetails = getSkuDetails(purchaseProductId);
                if (purchaseKindType.equalsIgnoreCase("S")) { // case : google subscription
                    purchaseResult = getSubsPurchaseImplWithProductDetails(purchaseProductId, purchase, productDetails);
                } else { // case : google one-time purchase
                    // One-time prices are filled only when the cached details carry a one-time
                    // offer. Otherwise the currency and amount stay as the PurchaseImpl
                    // constructor set them.
                    purchaseResult = new PurchaseImpl(purchase);
                    purchaseResult.setItemType(BillingClient.ProductType.INAPP);
                    if (productDetails != null) {
                        ProductDetails.OneTimePurchaseOfferDetails details = productDetails.getOneTimePurchaseOfferDetails();
                        if (details != null) {
                            purchaseResult.setCurrencyCodeOnMarket(details.getPriceCurrencyCode());
                            purchaseResult.setAmountMicrosOnMarket(details.getPriceAmountMicros());
                        }
                    }
                }
                // The request's transactionId is stamped on the result, tying Play's purchase to
                // the caller's request. A request without the key sets 0.
                purchaseResult.setTransactionId(itemPayloadObj.optLong("transactionId"));

                Logger.INSTANCE.d("responsePurchase: " + purchaseResult.toJSONString());

                // 구독
                if (itemPayloadObj.optString("kindType").equals("S")) {
                    // Subscriptions are reported OK whatever their purchase state. They are
                    // neither saved as transactions nor consumed, and nothing in this method
                    // acknowledges them.
                    IAPResult result = new IAPResult(IAPResult.IAPResponse.RESPONSE_OK);
                    purchaseListener.onPurchase(result, purchaseResult);
                    return;
                }

                switch (purchase.getPurchaseState()) {
                    case Purchase.PurchaseState.PURCHASED:
                        // 인앱
                        List<ConcurrentWork> workList = new ArrayList<>();

                        // saveTransaction returns false only when the application context or the
                        // purchase is null. In that case no consume is queued, but the caller is
                        // still told OK.
                        if (saveTransaction(purchaseResult)) {
                            ConcurrentWork consumeWork = getConsumeWork(purchaseResult);
                            workList.add(consumeWork);
                        }
                        final PurchaseImpl finalPurchaseResult = purchaseResult;
                        // The caller is answered only from the finish callback, after the consume
                        // work has reported back. A consumed item is therefore already in the
                        // local transaction store when OK arrives. The listener is rechecked
                        // because resetPurchase can clear it while the consume is in flight.
                        ConcurrentWorkHelper.waitForAllDone(workList, new ConcurrentWorkHelper.FinishAllListener() {
                            @Override
                            public void onFinishAll() {
                                Log.d(TAG, "purchase consumes/acknowledge done.");
                                if (purchaseListener != null) {
                                    IAPResult result = new IAPResult(IAPResult.IAPResponse.RESPONSE_OK);
                                    purchaseListener.onPurchase(result, finalPurchaseResult);
                                }
                            }
                        });
                        break;

                    case Purchase.PurchaseState.PENDING:
                        // Store the pending purchase unless its transactionId was generated locally (starts with 9).
                        long transactionId = purchaseResult.getTransactionId();
                        // Example: a pending purchase whose transactionId is 1234 is recorded with
                        // its token, so queryPurchasesInapp and retrieveTransactionId can recover
                        // 1234 later. IDs 0 or 9876 are not recorded.
                        if (transactionId != 0 && !Long.toString(transactionId).startsWith("9")) {
                            DataManager.addInappPendingPurchase(ActivityManager.getInstance().getApplicationContext(), purchaseResult);
                        }

                        IAPResult pendingResult = new IAPResult(IAPResult.IAPResponse.RESPONSE_PENDING);
                        // Neither the listener nor purchaseInfo is cleared here. A later update
                        // for the same product is then matched against the same request.
                        purchaseListener.onPurchase(pendingResult, purchaseResult);
                        break;

                    default:
                        // States other than PURCHASED and PENDING are reported as a market error,
                        // and nothing is saved or consumed.
                        IAPResult marketResult = new IAPResult(IAPResult.IAPResponse.MARKET_ERROR);
                        purchaseListener.onPurchase(marketResult, purchaseResult);
                        break;
                }
            } else {
                // A purchase that differs from the request is not reported to the caller. It is
                // kept for later use instead.
                Log.d(TAG, "Google promo - Product is different from request");
                saveExtraPurchase(purchase);
            }

        } catch (JSONException e) {
            // Malformed purchaseInfo reaches the caller as EXCEPTION_OCCURE, together with
            // whatever result had been built so far, which may be null.
            e.printStackTrace();
            purchaseListener.onPurchase(new IAPResult(IAPResult.IAPResponse.EXCEPTION_OCCURE), purchaseResult);
        }
    }

    /**
     * Handles purchases that did not answer the pending request. Products with no cached details
     * and subscriptions are dropped here. One-time items are priced and given a transactionId. A
     * pending item is then remembered, and a purchased item is saved and consumed, without
     * notifying any caller. Items of kind "Y" are never saved: they are consumed only if already
     * acknowledged, and they are logged with transactionId 0.
     */
    private void saveExtraPurchase(Purchase purchase) {
        String purchaseProductId = "";
        if (!purchase.getProducts().isEmpty()) {
            purchaseProductId = purchase.getProducts().get(0);
        }
        Log.d(TAG, purchaseProductId);

        ProductDetails productDetails = getSkuDetails(purchaseProductId);
        // Without cached details the product type is unknown, so the purchase is left unconsumed
        // in Play. queryPurchasesInapp does not need product details, so it can still settle the
        // purchase.
        if (productDetails == null) {
            return;
        }

        // subscription is filted.
        if (!TextUtils.isEmpty(productDetails.getProductType())) {
            if (productDetails.getProductType().equals(BillingClient.ProductType.SUBS)) {
                return;
            }
        }

        PurchaseImpl purchaseResult = new PurchaseImpl(purchase);
        // transactionId가 고객 구매 결과로부터 오지 않을 경우, 여기에서 transactionId를 획득 후 Purchase instance 내부에 저장한다.
        if (purchaseResult.getTransactionId() == 0) {
            // retrieveTransactionId tries the purchase's developer payload first, then the stored
            // pending record for its token, and only then generates a new ID.
            purchaseResult.setTransactionId(retrieveTransactionId(purchaseResult));
        }

        ProductDetails.OneTimePurchaseOfferDetails offerDetail = productDetails.getOneTimePurchaseOfferDetails();
        if (offerDetail != null) {
            purchaseResult.setCurrencyCodeOnMarket(offerDetail.getPriceCurrencyCode());
            purchaseResult.setAmountMicrosOnMarket(offerDetail.getPriceAmountMicros());
        }
        purchaseResult.setItemType(BillingClient.ProductType.INAPP);

        Logger.INSTANCE.d("saveExtraPurchase: " + purchaseResult.toJSONString());

        // Only PENDING and PURCHASED are handled. Any other state leaves the purchase untouched,
        // with nothing saved or consumed.
        switch (purchase.getPurchaseState()) {
            case Purchase.PurchaseState.PENDING:
                // Store the pending purchase unless its transactionId was generated locally (starts with 9).
                long transactionId = purchaseResult.getTransactionId();
                // The same rule as in responsePurchase applies: only a nonzero ID whose decimal
                // form does not begin with 9 is recorded against the token.
                if (transactionId != 0 && !Long.toString(transactionId).startsWith("9")) {
                    DataManager.addInappPendingPurchase(ActivityManager.getInstance().getApplicationContext(), purchaseResult);
                }
                break;

            case Purchase.PurchaseState.PURCHASED:
                // 인앱
                List<ConcurrentWork> workList = new ArrayList<>();

                // Youtube Reward Item is filted.
                String productType = getSkuTypeMap().get(purchaseProductId);
                // The kind comes from the locally cached SKU list through getSkuTypeMap, which is
                // rebuilt on every call. An unacknowledged "Y" item gets no consume here and stays
                // in Play.
                if (productType != null && productType.equals("Y")) {
                    Log.d(TAG, "YoutubeReward item is skipped.");

                    if (purchase.isAcknowledged()) {
                        // acknowledge된 item에 대한 consume 요청하도록 전송
                        Log.d(TAG, "YoutubeReward item market consume.");
                        ConcurrentWork consumeWork = getConsumeWork(purchaseResult);
                        workList.add(consumeWork);
                    }

                    // The ID is zeroed after it was retrieved above, so the response log for a "Y"
                    // item never carries a transactionId.
                    purchaseResult.setTransactionId(0);

                    IAPResult iapResult = new IAPResult(IAPResult.IAPResponse.RESPONSE_OK);
                    LogManager.sendPurchaseResponseLog(ActivityManager.getInstance().getApplicationContext(), iapResult, purchaseResult, null);
                } else if (saveTransaction(purchaseResult)) {
                    ConcurrentWork consumeWork = getConsumeWork(purchaseResult);
                    workList.add(consumeWork);
                }
                // No caller waits on this result. The finish callback only logs, so the consume
                // result is observable only through consume()'s own error logging.
                ConcurrentWorkHelper.waitForAllDone(workList, new ConcurrentWorkHelper.FinishAllListener() {
                    @Override
                    public void onFinishAll() {
                        Log.d(TAG, "saveExtraPurchase consume done.");
                    }
                });
                break;
        }
    }

    // Check support
    private boolean isSupported(String billingType) {
        // Any non-OK response, including a disconnected client, counts as unsupported. purchase()
        // then answers subscription requests with FEATURE_NOT_SUPPORTED.
        BillingResult result = mBillingClient.isFeatureSupported(billingType);
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            Log.i(TAG, "isSupported() got an error response: " + result);
        }
        return result.getResponseCode() == BillingClient.BillingResponseCode.OK;
    }

    // Connects the billing client; the runnable runs after setup finishes or the service disconnects.
    private void startServiceConnection(final Runnable executeOnSuccess) {
        // The runnable runs whether setup succeeds or fails, and also when the service
        // disconnects. Each runnable therefore checks isReady() itself and uses mConnectErrorCode
        // to explain a failure.
        Log.d(TAG, "[BillingManager] startServiceConnection");

        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                // The code is stored on success too, where it is OK. Runnables only read it after
                // finding the client not ready.
                mConnectErrorCode = result.getResponseCode();

                String debugMessage = "";
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    debugMessage = "Success";
                    Log.d(TAG, "onBillingSetupFinished - " + debugMessage);
                } else {
                    Log.d(TAG, "onBillingSetupFinished - " + result);
                }

                if( executeOnSuccess != null ) {
                    executeOnSuccess.run();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // SERVICE_DISCONNECTED is recorded so the next runnable reports that code when
                // isReady() is false.
                mConnectErrorCode = BillingResponseCode.SERVICE_DISCONNECTED;

                if( executeOnSuccess != null ) {
                    executeOnSuccess.run();
                }
            }
        });
    }

    // Execute request immediately if the client is ready, otherwise after a connection attempt.
    private void executeServiceRequest(Runnable runnable) {
        // A ready client runs the request on the caller's thread. Otherwise the request runs later
        // from the connection callback.
        if (mBillingClient.isReady()) {
            runnable.run();
        } else {
            startServiceConnection(runnable);
        }
    }

    /**
     * On success the map is keyed by product ID and holds only the products Play returned. Any
     * failure delivers a null map.
     */
    public interface SkuListener {
        void onSku(IAPResult result, Map<String, ProductDetails> productDetailsMapResult);
    }
    // Get Sku List from google play market
    public void skuList(final List<String> skuList, final String skuType, final SkuListener listener) {
        // Queries Play for product details, caches each result in mSkuMap and returns them keyed
        // by product ID. A skuType of "subs" queries subscriptions, and any other value queries
        // one-time products. queryPurchasesSubscription passes ProductType.SUBS, whose value is
        // "subs".
        executeServiceRequest(new Runnable() {

            @Override
            public void run() {
                if (!mBillingClient.isReady()) {
                    Log.e(TAG, "Can not connect service.");
                    // The detail code and message come from the last connection attempt, recorded
                    // by startServiceConnection.
                    IAPResult result = new IAPResult(IAPResult.IAPResponse.MARKET_ERROR.getResponse(), mConnectErrorCode, getErrorMessageFromGoogle(mConnectErrorCode));
                    listener.onSku(result, null);
                } else {
                    final String type = skuType.equals("subs") ? BillingClient.ProductType.SUBS : BillingClient.ProductType.INAPP;

                    List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
                    for(String productId : skuList) {
                        // Empty IDs are dropped rather than sent to Play.
                        if(TextUtils.isEmpty(productId)){
                            continue;
                        }
                        productList.add(
                                QueryProductDetailsParams.Product.newBuilder()
                                        .setProductId(productId)
                                        .setProductType(type)
                                        .build()
                        );
                    }

                    // If every ID was empty, Play is not queried and PARAMETER_INVALIDATE is
                    // returned instead.
                    if(productList.isEmpty()){
                        Log.e(TAG, "productList for queryProductDetailsAsync is empty. maybe productId is empty in skuList.");
                        IAPResult result = new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE.getResponse(), "productList is empty.");
                        listener.onSku(result, null);
                        return;
                    }

                    QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder().setProductList(productList).build();
                    mBillingClient.queryProductDetailsAsync(params, new ProductDetailsResponseListener() {
                        @Override
                        public void onProductDetailsResponse(@NonNull BillingResult billingResult, @NonNull List<ProductDetails> productDetailsList) {
                            IAPResult result;
                            Map<String, ProductDetails> productDetailsmap = null;
                            // An unknown product ID simply does not appear in the map, without any
                            // error. Callers must handle missing keys.
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                result = new IAPResult(IAPResult.IAPResponse.RESPONSE_OK);
                                productDetailsmap = new HashMap<>();

                                for (ProductDetails dtl: productDetailsList) {
                                    Log.d(TAG, "[skuList] " + dtl.toString());
                                    addSkuDetails(dtl);
                                    productDetailsmap.put(dtl.getProductId(), dtl);
                                }
                            } else {
                                Log.e(TAG, "onProductDetailsResponse fail");
                                result = new IAPResult(IAPResult.IAPResponse.MARKET_ERROR);

                                HashMap<String, String> params = new HashMap<>();
                                params.put("resultCode", Integer.toString(billingResult.getResponseCode()));
                                params.put("resultMessage", billingResult.getDebugMessage());
                                params.put("skuType", type);
                                params.put("skus", TextUtils.join(",", skuList));
                                Logger.INSTANCE.e("[skuList] onProductDetailsResponse fail - " + billingResult.getResponseCode(), "IAP_SKU_MARKET_ERROR", params);
                            }
                            // Reached on both the success and failure paths, so the listener is
                            // called exactly once per query.
                            listener.onSku(result, productDetailsmap);
                        }
                    });
                }
            }
        });
    }

    /**
     * Implementations receive a result and a list of purchases. Whether the list can be null
     * depends on the method that calls them: the one-time paths may pass null, while the
     * subscription paths always pass a list.
     */
    public interface QueryPurchasesFinishedListener {
        void onQueryPurchasesFinished(IAPResult result, List<net.zalvovan.m.billing.raven.Purchase> purchases);
    }
    // Get remain items.
    public void getRemainTransactions(final boolean includeInPendingPurchases, final QueryPurchasesFinishedListener queryPurchasesFinishedListener) {
        // If the client is not ready, the caller gets a null list. Once connected, this delegates
        // to queryPurchasesInapp and replaces its null list with an empty one, so a connected
        // caller always gets a non-null list.
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                if (!mBillingClient.isReady()) {
                    IAPResult iapResult = new IAPResult(IAPResult.IAPResponse.MARKET_ERROR.getResponse(), getErrorMessageFromGoogle(mConnectErrorCode));
                    iapResult.setDetailCode(mConnectErrorCode);
                    Log.e(TAG, "Can not connect service.");
                    queryPurchasesFinishedListener.onQueryPurchasesFinished(iapResult, null);
                    return;
                }

                queryPurchasesInapp(includeInPendingPurchases, new QueryPurchasesFinishedListener() {
                    @Override
                    public void onQueryPurchasesFinished(IAPResult result, List<net.zalvovan.m.billing.raven.Purchase> queryPurchases) {
                        List<net.zalvovan.m.billing.raven.Purchase> purchases = new ArrayList<>();
                        if (queryPurchases != null && !queryPurchases.isEmpty()) {
                            purchases.addAll(queryPurchases);
                        }
                        queryPurchasesFinishedListener.onQueryPurchasesFinished(result, purchases);
                    }
                });
            }
        });
    }

    /**
     * Asks Play to show transactional in-app messages over the current activity. A missing
     * activity and an unready client are both reported with NO_ACTION_NEEDED and a null token, so
     * callers see a single shape for all outcomes.
     */
    public void showInAppMessage(OnShowInAppMessageListener listener) {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "run purchaseRunnable");
                Activity currentActivity = ActivityManager.getInstance().getActivity();
                if (null == currentActivity) {
                    IAPResult iapResult = new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE);
                    listener.onResult(iapResult,  InAppMessageResult.InAppMessageResponseCode.NO_ACTION_NEEDED, null);
                    return;
                }

                if (!mBillingClient.isReady()) {
                    Log.e(TAG, "Can not connect service.");
                    IAPResult iapResult = new IAPResult(IAPResult.IAPResponse.MARKET_ERROR.getResponse(), mConnectErrorCode, getErrorMessageFromGoogle(mConnectErrorCode));
                    listener.onResult(iapResult,  InAppMessageResult.InAppMessageResponseCode.NO_ACTION_NEEDED, null);
                    return;
                }

                InAppMessageParams inAppMessageParams = InAppMessageParams.newBuilder()
                        .addInAppMessageCategoryToShow(InAppMessageParams.InAppMessageCategoryId.TRANSACTIONAL)
                        .build();
                mBillingClient.showInAppMessages(currentActivity, inAppMessageParams, new InAppMessageResponseListener() {
                    @Override
                    public void onInAppMessageResponse(@NonNull InAppMessageResult result) {
                        // Play's outcome travels in the response code and purchase token. The
                        // IAPResult is OK whenever Play answered at all.
                        IAPResult iapResult = new IAPResult(IAPResult.IAPResponse.RESPONSE_OK);
                        listener.onResult(iapResult, result.getResponseCode(), result.getPurchaseToken());
                    }
                });
            }
        });
    }

    // purchase item.
    public interface PurchaseListener {
        /**
         * Receives either an early failure from purchase() or the final outcome from
         * onPurchasesUpdated and responsePurchase. The purchase can be null when the request JSON
         * could not be read.
         */
        void onPurchase(IAPResult result, net.zalvovan.m.billing.raven.Purchase purchase);
    }
    public void purchase(final Activity activity, final String itemInfo, final PurchaseListener purchaseListener) {
        Log.d(TAG, "[BillingManager] purchase");

        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "run purchaseRunnable");
                if (!mBillingClient.isReady()) {
                    Log.e(TAG, "Can not connect service.");
                    try {
                        // Even when the client is unreachable, the caller gets a placeholder
                        // purchase built from the request's transactionId and productId, if the
                        // JSON parses.
                        JSONObject itemInfoJson = new JSONObject(itemInfo);
                        PurchaseImpl pi = new PurchaseImpl(itemInfoJson.optLong("transactionId"), itemInfoJson.optString("productId"));
                        IAPResult result = new IAPResult(IAPResult.IAPResponse.MARKET_ERROR.getResponse(), mConnectErrorCode, getErrorMessageFromGoogle(mConnectErrorCode));
                        purchaseListener.onPurchase(result, pi);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        IAPResult result = new IAPResult(IAPResult.IAPResponse.MARKET_ERROR.getResponse(), mConnectErrorCode, getErrorMessageFromGoogle(mConnectErrorCode));
                        purchaseListener.onPurchase(result, null);
                    }
                    return;
                }

                try {
                    JSONObject itemInfoJson = new JSONObject(itemInfo);
                    String itemType;
                    // getString throws when kindType is missing, unlike the optString used
                    // elsewhere. Such a request ends in the catch below with EXCEPTION_OCCURE and
                    // a null purchase.
                    if (itemInfoJson.getString("kindType").equals("S")) { // subscription
                        itemType = BillingClient.ProductType.SUBS;
                        // Support is checked before the listener is stored, so an unsupported
                        // subscription never leaves a pending request behind.
                        if (!isSupported(BillingClient.FeatureType.SUBSCRIPTIONS)) {
                            // Subscription is not supported for this account.
                            Log.e(TAG, "not supported subscriptions");
                            PurchaseImpl pi = new PurchaseImpl(itemInfoJson.optLong("transactionId"), itemInfoJson.optString("productId"));
                            IAPResult result = new IAPResult(IAPResult.IAPResponse.MARKET_ERROR.getResponse(), BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED, getErrorMessageFromGoogle(BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED));
                            purchaseListener.onPurchase(result, pi);
                            return;
                        }
                    } else {
                        itemType = BillingClient.ProductType.INAPP;
                    }

                    // 구매 결과를 받을 수 있도록 Listener를 등록한다.
                    BillingManager.this.purchaseListener = purchaseListener;
                    // 백그라운드에서 Google로부터받게 되는 결과값들과 비교하기 위해 구매 요청을 한 상품에 대한 정보를 저장해둔다.
                    BillingManager.this.purchaseInfo = itemInfo;

                    final String productId;
                    // Subscriptions are looked up by marketGroupId and other kinds by productId.
                    // responsePurchase uses the same two fields to match the update that comes
                    // back.
                    if (itemInfoJson.getString("kindType").equals("S")) {
                        productId = itemInfoJson.getString("marketGroupId");
                    } else {
                        productId = itemInfoJson.getString("productId");
                    }
                    final String productType = (itemType.equals(BillingClient.ProductType.SUBS)) ? BillingClient.ProductType.SUBS : BillingClient.ProductType.INAPP;

                    List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
                    productList.add(
                            QueryProductDetailsParams.Product.newBuilder()
                                    .setProductId(productId)
                                    .setProductType(productType)
                                    .build()
                    );

                    QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder().setProductList(productList).build();
                    mBillingClient.queryProductDetailsAsync(params, new ProductDetailsResponseListener() {
                        @Override
                        public void onProductDetailsResponse(@NonNull BillingResult billingResult, @NonNull List<ProductDetails> productDetailsList) {
                            // The placeholder carries the request's productId even for
                            // subscriptions, where the ID queried from Play was marketGroupId.
                            PurchaseImpl pi = new PurchaseImpl(itemInfoJson.optLong("transactionId"), itemInfoJson.optString("productId"));
                            IAPResult result;
                            // On this failure and the invalid-product failure below,
                            // purchaseListener and purchaseInfo stay set from the steps above.
                            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                                Log.e(TAG, "querySkuDetailsAsync fail");

                                HashMap<String, String> params = new HashMap<>();
                                params.put("resultCode", Integer.toString(billingResult.getResponseCode()));
                                params.put("resultMessage", billingResult.getDebugMessage());
                                params.put("skuType", productType);
                                params.put("skus", productId);
                                Logger.INSTANCE.e("[purchase] querySkuDetailsAsync fail - " + billingResult.getResponseCode(), "IAP_SKU_MARKET_ERROR", params);

                                result = new IAPResult(IAPResult.IAPResponse.MARKET_ERROR.getResponse(), billingResult.getResponseCode(), getErrorMessageFromGoogle(billingResult.getResponseCode()));
                                purchaseListener.onPurchase(result, pi);
                            } else {
                                ProductDetails foundProductDetails = null;
                                // Details are cached up to and including the match. Any products
                                // listed after the match are not cached.
                                if (!productDetailsList.isEmpty()) {
                                    for (ProductDetails dtl: productDetailsList) {
                                        Log.d(TAG, "[purchase] " + dtl.toString());
                                        addSkuDetails(dtl);
                                        if(dtl.getProductId().equals(productId)){
                                            foundProductDetails = dtl;
                                            break;
                                        }
                                    }
                                }

                                // An OK response that omits the requested product means the
                                // product is not available in Play for this type, so it is
                                // reported as ITEM_INVALIDATE.
                                if (foundProductDetails == null) {
                                    HashMap<String, String> params = new HashMap<>();
                                    params.put("resultCode", Integer.toString(billingResult.getResponseCode()));
                                    params.put("resultMessage", billingResult.getDebugMessage());
                                    params.put("transactionId", Long.toString(pi.getTransactionId()));
                                    params.put("productId", pi.getProductId());
                                    Logger.INSTANCE.e("[purchase] querySkuDetailsAsync fail - " + billingResult.getResponseCode(), "IAP_PURCHASE_INVALID_PRODUCT_ERROR", params);

                                    result = new IAPResult(IAPResult.IAPResponse.ITEM_INVALIDATE.getResponse(), "The item is invalid.");
                                    purchaseListener.onPurchase(result, pi);
                                    return;
                                }

                                BillingFlowParams.Builder builder = BillingFlowParams.newBuilder();
                                BillingFlowParams.ProductDetailsParams.Builder productDetailsParamsBuilder = BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(foundProductDetails);

                                // IAPProtect ( obfuscatedAccountId = encrypted player id )
                                String playerId = SessionImpl.getInstance().getPlayerID();
                                // encrypt returns null when the player ID, the key or the IV is
                                // missing, or when encryption fails. The flow then launches
                                // without an account ID.
                                String obfuscatedAccountId = encrypt(playerId);

                                // AES with PKCS5 padding rounds up to the next 16-byte block, and
                                // Base64 turns 3 bytes into 4 characters. A player ID of up to 47
                                // bytes becomes 48 bytes and 64 characters, which is kept. A
                                // 48-byte ID becomes 64 bytes and 88 characters, which the length
                                // check drops.
                                if (!TextUtils.isEmpty(obfuscatedAccountId)) {
                                    // Use value 64 characters or less.
                                    if (obfuscatedAccountId.length() < 65) {
                                        builder.setObfuscatedAccountId(obfuscatedAccountId);
                                        Log.d(TAG, "[purchase-obfuscatedAccountId] " + obfuscatedAccountId);
                                    }
                                }

                                if (foundProductDetails.getProductType().equalsIgnoreCase(BillingClient.ProductType.SUBS)) {   // subscription
                                    if (foundProductDetails.getSubscriptionOfferDetails() != null) {
                                        // Only the first offer's token is used.
                                        // getSubsPurchaseImplWithProductDetails also reads index 0
                                        // of the offer list when it builds the result.
                                        String offerToken = foundProductDetails.getSubscriptionOfferDetails().get(0).getOfferToken();
                                        productDetailsParamsBuilder.setOfferToken(offerToken);
                                    }

                                    // IAPProtect ( obfuscatedProfileId = subsProfileId from the item info )
                                    String obfuscatedProfileId = itemInfoJson.optString("subsProfileId");
                                    // Use value 64 characters or less.
                                    if (obfuscatedProfileId.length() < 65) {
                                        // Unlike the one-time branch, this value is passed as
                                        // given rather than hashed, so it is set only if it is
                                        // already 64 characters or fewer.
                                        builder.setObfuscatedProfileId(obfuscatedProfileId);
                                        Log.d(TAG, "[purchase-obfuscatedProfileId] " + obfuscatedProfileId);
                                    }

                                } else {    // one-time purchase
                                    // IAPProtect ( obfuscatedProfileId = SHA-256 of the character id )
                                    String userId = NetworkExtensionCache.getInstance().get("NMCharacterID");
                                    if (!TextUtils.isEmpty(userId)) {
                                        // The character ID is read from NetworkExtensionCache. Its
                                        // SHA-256 hex digest is always 64 characters, so the
                                        // length check passes whenever hashing succeeds.
                                        String hashedId = digestSha256(userId);

                                        if (!TextUtils.isEmpty(hashedId)) {
                                            // Use value 64 characters or less.
                                            if (hashedId.length() < 65) {
                                                builder.setObfuscatedProfileId(hashedId);
                                                Log.d(TAG, "[purchase-obfuscatedProfileId] " + hashedId);
                                            }
                                        }
                                    }
                                }

                                List<BillingFlowParams.ProductDetailsParams> list = new ArrayList<>();
                                list.add(productDetailsParamsBuilder.build());

                                // The builder is captured by the UI-thread runnable, so build()
                                // happens only when the launch actually runs. The outcome then
                                // comes back through onPurchasesUpdated.
                                final BillingFlowParams.Builder finalBuilder = builder.setProductDetailsParamsList(list);

                                // Launch the billing flow on the UI thread.
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // 구매 요청
                                        mBillingClient.launchBillingFlow(activity, finalBuilder.build());
                                    }
                                });
                            }
                        }
                    });

                } catch (JSONException e) {
                    // A request missing kindType, marketGroupId or productId ends here, with no
                    // stored request left behind if kindType was the missing one.
                    e.printStackTrace();
                    IAPResult result = new IAPResult(IAPResult.IAPResponse.EXCEPTION_OCCURE);
                    purchaseListener.onPurchase(result, null);
                }
            }
        });
    }

    /**
     * Acknowledges a purchase token without going through executeServiceRequest, so no reconnect
     * is attempted. OK and SERVICE_UNAVAILABLE both map to RESPONSE_OK. Any other response code
     * becomes the IAPResult code itself, with Play's debug message, and is logged together with
     * the transactionId and token.
     */
    public void acknowledgeItem(final String purchaseToken, final long transactionId, final GooglePlayIAPImpl.OnAcknowledgeItemListener listener){
        Log.d(TAG, "market acknowledge - " + purchaseToken);

        AcknowledgePurchaseParams acknowledgePurchaseParams =
                AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchaseToken)
                        .build();

        mBillingClient.acknowledgePurchase(acknowledgePurchaseParams,
                new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
                        IAPResult iapResult = null;
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            Log.d(TAG, "market acknowledge success");
                            iapResult = new IAPResult(IAPResult.IAPResponse.RESPONSE_OK);
                        } else if (billingResult.getResponseCode() == BillingResponseCode.SERVICE_UNAVAILABLE) {
                            Log.d(TAG, "market acknowledge already success");
                            iapResult = new IAPResult(IAPResult.IAPResponse.RESPONSE_OK);
                        } else {
                            Log.d(TAG, "market acknowledge fail - " + billingResult.getResponseCode());
                            iapResult = new IAPResult(billingResult.getResponseCode(), billingResult.getDebugMessage());

                            HashMap<String, Object> params = new HashMap<>();
                            params.put("resultCode", Integer.toString(billingResult.getResponseCode()));
                            params.put("resultMessage", billingResult.getDebugMessage());
                            params.put("transactionId", transactionId);
                            params.put("purchaseToken", purchaseToken);
                            Logger.INSTANCE.e("market acknowledge fail - " + billingResult.getResponseCode(), "IAP_ACKNOWLEDGE_MARKET_ERROR", params);
                        }

                        listener.onAcknowledgeItem(iapResult);
                    }
                });

    }

    // get "subs" remained items
    public void getSubsRemainTransactions(final boolean isQueryForUnacknowledged, final QueryPurchasesFinishedListener queryPurchasesFinishedListener) {
        // Mirrors getRemainTransactions for subscriptions, but the not-ready case passes an empty
        // list instead of null.
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                if (!mBillingClient.isReady()) {
                    IAPResult iapResult = new IAPResult(IAPResult.IAPResponse.MARKET_ERROR.getResponse(), getErrorMessageFromGoogle(mConnectErrorCode));
                    iapResult.setDetailCode(mConnectErrorCode);
                    Log.e(TAG, "Can not connect service.");
                    queryPurchasesFinishedListener.onQueryPurchasesFinished(iapResult, new ArrayList<>());
                    return;
                }

                queryPurchasesSubscription(isQueryForUnacknowledged, new QueryPurchasesFinishedListener() {
                    @Override
                    public void onQueryPurchasesFinished(IAPResult result, List<net.zalvovan.m.billing.raven.Purchase> subsPurchases) {
                        List<net.zalvovan.m.billing.raven.Purchase> purchases = new ArrayList<>();
                        if (subsPurchases != null && !subsPurchases.isEmpty()) {
                            purchases.addAll(subsPurchases);
                        }
                        queryPurchasesFinishedListener.onQueryPurchasesFinished(result, purchases);
                    }
                });
            }
        });
    }

    /**
     * Lists the subscription purchases Play reports, optionally only the unacknowledged ones, and
     * converts each with getSubsPurchaseImplWithProductDetails. Details come from mSkuMap; if any
     * target product is missing there, all target IDs are fetched through skuList first.
     * Subscriptions are never saved as transactions or consumed here.
     */
    private void queryPurchasesSubscription(final boolean isQueryForUnacknowledged, final QueryPurchasesFinishedListener queryPurchasesFinishedListener) {
        final long startTime = System.currentTimeMillis();

        QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.SUBS)
                .build();
        mBillingClient.queryPurchasesAsync(queryPurchasesParams, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> purchaseList) {
                Log.i(TAG, "Querying purchases (type:SUBS) elapsed time: " + (System.currentTimeMillis() - startTime) + "ms");
                Log.i(TAG, "queryPurchasesSubscription size: " + purchaseList.size());

                if (billingResult.getResponseCode() != BillingResponseCode.OK) {
                    Log.e(TAG, "queryPurchasesAsync(type:SUBS) fail");

                    HashMap<String, Object> params = new HashMap<>();
                    params.put("resultCode", billingResult.getResponseCode());
                    params.put("resultMessage", billingResult.getDebugMessage());
                    params.put("skuType", BillingClient.ProductType.SUBS);
                    Logger.INSTANCE.e("market queryPurchasesAsync(type:SUBS) fail - " + billingResult.getResponseCode(), "IAP_REMAIN_MARKET_ERROR", params);

                    IAPResult iapResult = new IAPResult(IAPResult.IAPResponse.MARKET_ERROR.getResponse(), billingResult.getResponseCode(), billingResult.getDebugMessage());
                    queryPurchasesFinishedListener.onQueryPurchasesFinished(iapResult, new ArrayList<net.zalvovan.m.billing.raven.Purchase>());
                    return;
                }

                // An empty list from Play is a success with an empty result, not a failure.
                if (purchaseList.isEmpty()) {
                    IAPResult iapResult = new IAPResult(IAPResult.IAPResponse.RESPONSE_OK);
                    queryPurchasesFinishedListener.onQueryPurchasesFinished(iapResult, new ArrayList<net.zalvovan.m.billing.raven.Purchase>());
                    return;
                }

                final ArrayList<Purchase> targetQueryPurchasesSubscription = new ArrayList<>();
                ArrayList<String> targetSkuIdList = new ArrayList<>();
                boolean needToQuerySkuFromMarket = false;
                for (Purchase purchase : purchaseList) {
                    Log.i(TAG, "queryPurchasesSubscription: " + purchase.toString());
                    // When only unacknowledged purchases are queried, acknowledged ones are skipped.
                    if (!isQueryForUnacknowledged || !purchase.isAcknowledged()) {
                        // Example: with isQueryForUnacknowledged true, one acknowledged and one
                        // unacknowledged purchase give a single-entry target list. With false,
                        // both are kept.
                        targetQueryPurchasesSubscription.add(purchase);
                        
                        String productId = "";
                        if (!purchase.getProducts().isEmpty()) {
                            productId = purchase.getProducts().get(0);
                        }
                        targetSkuIdList.add(productId);
                        
                        ProductDetails productDetails = getSkuDetails(productId);
                        if (productDetails == null) {
                            // One missing entry is enough to refetch every target ID, so the
                            // market query is all-or-nothing.
                            needToQuerySkuFromMarket = true;
                        }
                    }
                }
                Log.i(TAG, "isQueryForUnacknowledged = " + isQueryForUnacknowledged + " / targetQueryPurchasesSubscription size: " + targetQueryPurchasesSubscription.size());
                if (targetQueryPurchasesSubscription.isEmpty()) {
                    IAPResult iapResult = new IAPResult(IAPResult.IAPResponse.RESPONSE_OK);
                    queryPurchasesFinishedListener.onQueryPurchasesFinished(iapResult, new ArrayList<net.zalvovan.m.billing.raven.Purchase>());
                    return;
                }

                if (needToQuerySkuFromMarket) {
                    Log.i(TAG, "needToQuerySkuFromMarket = true : Request productDetails from market");
                    // skuList runs through executeServiceRequest again and also caches what it
                    // returns. Its result code is passed on to the caller unchanged.
                    skuList(targetSkuIdList, BillingClient.ProductType.SUBS, new SkuListener() {
                        @Override
                        public void onSku(IAPResult iapResult, Map<String, ProductDetails> skuDetailsMap) {
                            ArrayList<net.zalvovan.m.billing.raven.Purchase> purchases = new ArrayList<>();
                            // If skuList fails, no purchases are returned, even though Play listed
                            // them. The caller receives skuList's error with an empty list.
                            if (iapResult.isSuccess()) {
                                for (Purchase p : targetQueryPurchasesSubscription) {
                                    String productId = "";
                                    if (!p.getProducts().isEmpty()) {
                                        productId = p.getProducts().get(0);
                                    }
                                    ProductDetails productDetails = skuDetailsMap.get(productId);
                                    if (productDetails != null) {
                                        addSkuDetails(productDetails);
                                    }
                                    // A product still missing after the query gets no details, so
                                    // only its item type is set.
                                    PurchaseImpl purchaseObj = getSubsPurchaseImplWithProductDetails(productId, p, productDetails);
                                    purchases.add(purchaseObj);
                                }
                            }

                            if(queryPurchasesFinishedListener != null){
                                queryPurchasesFinishedListener.onQueryPurchasesFinished(iapResult, purchases);
                            }
                        }
                    });
                } else {
                    // Every target product is already cached on this path, so no network call is
                    // made before answering.
                    Log.i(TAG, "needToQuerySkuFromMarket = false : Use cached productDetails");
                    ArrayList<net.zalvovan.m.billing.raven.Purchase> purchases = new ArrayList<>();
                    for (Purchase p : targetQueryPurchasesSubscription) {
                        String productId = "";
                        if (!p.getProducts().isEmpty()) {
                            productId = p.getProducts().get(0);
                        }
                        PurchaseImpl purchaseObj = getSubsPurchaseImplWithProductDetails(productId, p, getSkuDetails(productId));
                        purchases.add(purchaseObj);
                    }

                    if(queryPurchasesFinishedListener != null){
                        IAPResult iapResult = new IAPResult(IAPResult.IAPResponse.RESPONSE_OK);
                        queryPurchasesFinishedListener.onQueryPurchasesFinished(iapResult, purchases);
                    }
                }


            }
        });
    }

    /**
     * Without details, only the item type is set, and productId and the prices stay as the
     * PurchaseImpl constructor set them. With details, marketGroupId takes the Play product ID and
     * productId takes the first offer's base plan ID, priced from its first pricing phase.
     * Example: product "gold" whose first offer has base plan "monthly" and a first phase of
     * 1990000 micros gives marketGroupId "gold", productId "monthly" and amount 1990000.
     */
    private PurchaseImpl getSubsPurchaseImplWithProductDetails(String productId, Purchase purchase, ProductDetails productDetails) {
        Log.i(TAG, "getSubsPurchaseImplWithProductDetails : " + productDetails);
        PurchaseImpl purchaseObj = new PurchaseImpl(purchase);
        purchaseObj.setItemType(BillingClient.ProductType.SUBS);
        if (productDetails != null) {
            purchaseObj.setMarketGroupId(productId);

            List<ProductDetails.SubscriptionOfferDetails> offerDetailsList = productDetails.getSubscriptionOfferDetails();
            if(offerDetailsList != null && !offerDetailsList.isEmpty()){
                ProductDetails.SubscriptionOfferDetails details = offerDetailsList.get(0);
                if(details != null){
                    String basePlanId = details.getBasePlanId();
                    purchaseObj.setProductId(basePlanId);

                    List<ProductDetails.PricingPhase> phases = details.getPricingPhases().getPricingPhaseList();
                    if(!phases.isEmpty()){
                        ProductDetails.PricingPhase phase = phases.get(0);
                        purchaseObj.setCurrencyCodeOnMarket(phase.getPriceCurrencyCode());
                        purchaseObj.setAmountMicrosOnMarket(phase.getPriceAmountMicros());
                    }
                }
            }
        }
        return purchaseObj;
    }

    /**
     * Lists the one-time purchases Play still reports and settles them. Non-PURCHASED ones are
     * skipped with a remain log unless includeInPendingPurchases is set. Kind "Y" items are
     * consumed if acknowledged and only logged. All the rest get a transactionId, are saved
     * locally, returned and queued for consume. Pending purchases included this way are saved and
     * returned, but consume() skips them.
     */
    private void queryPurchasesInapp(final boolean includeInPendingPurchases, final QueryPurchasesFinishedListener queryPurchasesFinishedListener) {
        final long startTime = System.currentTimeMillis();

        QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP)
                .build();
        mBillingClient.queryPurchasesAsync(queryPurchasesParams, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> purchaseList) {
                Log.i(TAG, "Querying purchases (type:INAPP) elapsed time: " + (System.currentTimeMillis() - startTime) + "ms");

                if (billingResult.getResponseCode() != BillingResponseCode.OK) {
                    Log.e(TAG, "queryPurchasesAsync(type:INAPP) fail");

                    HashMap<String, Object> params = new HashMap<>();
                    params.put("resultCode", billingResult.getResponseCode());
                    params.put("resultMessage", billingResult.getDebugMessage());
                    params.put("skuType", BillingClient.ProductType.INAPP);
                    Logger.INSTANCE.e("market queryPurchasesAsync(type:INAPP) fail - " + billingResult.getResponseCode(), "IAP_REMAIN_MARKET_ERROR", params);

                    IAPResult iapResult = new IAPResult(IAPResult.IAPResponse.MARKET_ERROR.getResponse(), billingResult.getResponseCode(), billingResult.getDebugMessage());
                    // A failure or an empty list is passed on as null, which getRemainTransactions
                    // turns into an empty list.
                    queryPurchasesFinishedListener.onQueryPurchasesFinished(iapResult, null);
                    return;
                }

                if (purchaseList.isEmpty()) {
                    Log.d(TAG, "purchaseList is null or empty.");
                    IAPResult iapResult = new IAPResult(IAPResult.IAPResponse.RESPONSE_OK);
                    queryPurchasesFinishedListener.onQueryPurchasesFinished(iapResult, null);
                    return;
                }

                Log.d(TAG, "purchaseList size : " + purchaseList.size());

                Context context = ActivityManager.getInstance().getApplicationContext();

                List<net.zalvovan.m.billing.raven.Purchase> purchases = new ArrayList<>();
                List<ConcurrentWork> workList = new ArrayList<>();
                Map<String, Long> pendingPurchaseMap = new HashMap<>();

                PurchaseImpl queriedPurchase;
                for (Purchase purchase : purchaseList) {
                    Log.d(TAG, purchase.getOriginalJson());

                    queriedPurchase = new PurchaseImpl(purchase);
                    queriedPurchase.setItemType(BillingClient.ProductType.INAPP);

                    String productId = "";
                    if (!purchase.getProducts().isEmpty()) {
                        productId = purchase.getProducts().get(0);
                    }
                    ProductDetails productDetails = getSkuDetails(productId);
                    if (productDetails != null) {
                        ProductDetails.OneTimePurchaseOfferDetails details = productDetails.getOneTimePurchaseOfferDetails();
                        if(details != null){
                            queriedPurchase.setCurrencyCodeOnMarket(details.getPriceCurrencyCode());
                            queriedPurchase.setAmountMicrosOnMarket(details.getPriceAmountMicros());
                        }
                    }

                    // Only consume if the purchase has been verified.
                    if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                        // Keep the stored transactionId of a pending purchase, if there is one.
                        Log.d(TAG, "purchaseState is not PURCHASED. state: " + purchase.getPurchaseState());
                        // Only tokens that already have a stored ID enter pendingPurchaseMap. A
                        // pending purchase first seen here adds nothing to it.
                        long transactionId = DataManager.findInappPendingPurchase(context, queriedPurchase.getToken());
                        if (transactionId != 0) {
                            pendingPurchaseMap.put(queriedPurchase.getToken(), transactionId);
                        }

                        // A skipped pending purchase is reported only through the remain log and
                        // is never saved or returned.
                        if (!includeInPendingPurchases) {
                            Log.d(TAG, "Pending transaction is skipped.");
                            IAPResult iapResult = new IAPResult(IAPResult.IAPResponse.RESPONSE_OK);
                            List<net.zalvovan.m.billing.raven.Purchase> remainPurchases = new ArrayList<>();
                            remainPurchases.add(queriedPurchase);
                            // sendGetRemainLog
                            LogManager.sendGetRemainLog(iapResult, remainPurchases);
                            continue;
                        }
                    }

                    // Youtube Reward Item is filted.
                    String productType = getSkuTypeMap().get(productId);
                    // As in saveExtraPurchase, "Y" items are never saved or returned, and an
                    // unacknowledged one is left in Play.
                    if (productType != null && productType.equals("Y")) {
                        Log.d(TAG, "YoutubeReward item is skipped.");

                        if (purchase.isAcknowledged()) {
                            // acknowledge된 item에 대한 consume 요청하도록 전송
                            Log.d(TAG, "YoutubeReward item market consume.");
                            ConcurrentWork consumeWork = getConsumeWork(queriedPurchase);
                            workList.add(consumeWork);
                        }

                        IAPResult iapResult = new IAPResult(IAPResult.IAPResponse.RESPONSE_OK);
                        List<net.zalvovan.m.billing.raven.Purchase> remainPurchases = new ArrayList<>();
                        remainPurchases.add(queriedPurchase);
                        // sendGetRemainLog
                        LogManager.sendGetRemainLog(iapResult, remainPurchases);
                        continue;
                    }

                    // transactionId가 고객 구매 결과로부터 오지 않을 경우, 여기에서 transactionId를 획득 후 Purchase instance 내부에 저장한다.
                    if (queriedPurchase.getTransactionId() == 0) {
                        // For a pending purchase found in the stored records, the ID recorded when
                        // it first went pending is reused here, unless the developer payload
                        // already supplies one.
                        queriedPurchase.setTransactionId(retrieveTransactionId(queriedPurchase));
                    }

                    Logger.INSTANCE.d("queryPurchasesInapp: " + queriedPurchase.toJSONString());

                    // purchases receives only the items saveTransaction accepted. Each of them
                    // also gets a consume work.
                    if (saveTransaction(queriedPurchase)) {
                        purchases.add(queriedPurchase);

                        ConcurrentWork work = getConsumeWork(queriedPurchase);
                        workList.add(work);
                    }
                }

                // Save the pending purchase transactionIds before consuming.
                DataManager.saveInappPendingPurchases(context, pendingPurchaseMap);

                // The caller is answered from the finish callback, after the consume works have
                // reported back, so every returned one-time purchase has already had its consume
                // attempted.
                ConcurrentWorkHelper.waitForAllDone(workList, new ConcurrentWorkHelper.FinishAllListener() {
                    @Override
                    public void onFinishAll() {
                        Log.d(TAG, "queryPurchases:inapp consumes done.");
                        if(queryPurchasesFinishedListener != null){
                            IAPResult iapResult = new IAPResult(IAPResult.IAPResponse.RESPONSE_OK);
                            queryPurchasesFinishedListener.onQueryPurchasesFinished(iapResult, purchases);
                        }
                    }
                });
            }
        });
    }

    /**
     * The work's finish() is called from the consume callback whether Play reports success or
     * failure, so a failed consume still counts as done for waitForAllDone.
     */
    private ConcurrentWork getConsumeWork(final PurchaseImpl purchase) {
        return new ConcurrentWork() {
            @Override
            public void run() {
                consume(purchase, new ConsumeListener() {
                    @Override
                    public void onConsumed() {
                        finish();
                    }
                });
            }
        };
    }

    private interface ConsumeListener {
        void onConsumed();
    }

    /**
     * A non-PURCHASED purchase completes at once without calling Play. A pending item placed in a
     * work list therefore never holds up the others.
     */
    private void consume(final PurchaseImpl purchase, final ConsumeListener listener) {
        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
            Log.d(TAG, "pending transaction. skip market consume.");
            listener.onConsumed();
            return;
        }

        Log.d(TAG, "market consume - " + purchase.getToken());
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getToken())
                        .build();

        mBillingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(@NonNull BillingResult billingResult, @NonNull String purchaseToken) {
                // A failed consume is only logged with its transactionId and token. The purchase
                // stays in Play and can come back on the next queryPurchasesInapp.
                if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                    Log.d(TAG, "market consume success");
                } else {
                    Log.d(TAG, "market consume fail - " + billingResult);

                    HashMap<String, String> params = new HashMap<>();
                    params.put("resultCode", Integer.toString(billingResult.getResponseCode()));
                    params.put("resultMessage", billingResult.getDebugMessage());
                    params.put("transactionId", Long.toString(purchase.getTransactionId()));
                    params.put("purchaseToken", purchase.getToken());
                    Logger.INSTANCE.e("market consume fail - " + billingResult.getResponseCode(), "IAP_CONSUME_MARKET_ERROR", params);
                }

                listener.onConsumed();
            }
        });
    }

    // check & save transaction locally.
    private boolean saveTransaction(net.zalvovan.m.billing.raven.Purchase purchase) {
        // Before saving, removes stored transactions that have the same purchase token and reuses
        // their transactionId when it is nonzero and does not begin with 9. Example: a stored
        // record with 1234 and a new purchase carrying 9555 for the same token leave a single
        // record, saved with 1234. A stored entry without a token has it read from its Base64
        // purchase data JSON; data that fails to decode counts as having no token.
        Context appContext = ActivityManager.getInstance().getApplicationContext();

        if (appContext == null || purchase == null) {
            Log.d(TAG, "fail to save transaction");
            return false;
        }

        List<net.zalvovan.m.billing.raven.Purchase> purchases = DataManager.loadTransactions(appContext);
        if (null != purchases) {
            if (purchases.size() > 0) {
                List<net.zalvovan.m.billing.raven.Purchase> duplicatePurchases = new ArrayList<>();

                for (net.zalvovan.m.billing.raven.Purchase p: purchases) {
                    String purchaseToken = p.getToken();
                    if (TextUtils.isEmpty(purchaseToken)) {
                        try {
                            String originalJson = new String(Base64.decode(p.getPurchaseData(), Base64.NO_WRAP));
                            JSONObject purchaseJson = new JSONObject(originalJson);
                            purchaseToken = purchaseJson.optString("purchaseToken");
                        } catch (IllegalArgumentException | JSONException e) {
                            purchaseToken = "";
                        }
                    }

                    // A stored entry whose token could not be recovered never matches a real
                    // purchase token, so it is kept.
                    if (purchaseToken.equals(purchase.getToken())) {
                        Log.d(TAG, "already saved token: " + purchaseToken);

                        // 중복된 토큰을 발견한 경우, 별도 배열에 보관해두고, 이번에 새롭게 저장될 트랜잭션에 대해 이전 것의 transactionId를 재활용 하도록 해준다.
                        long transactionId = p.getTransactionId();
                        if ( transactionId != 0 && !Long.toString(transactionId).startsWith("9") ) {
                            Log.d(TAG, "update transactionId from saved purchase transactionId: " + transactionId);
                            purchase.setTransactionId(transactionId);
                        }

                        // Every match is collected, so several older copies of one token are all
                        // removed by the single call below.
                        duplicatePurchases.add(p);
                    }
                }

                // 중복 항목이 있었다면 삭제해주고 넘어가도록 함
                if (duplicatePurchases.size() > 0) {
                    DataManager.removeTransactions(appContext, duplicatePurchases);
                }
            }
        }

        // A NullPointerException from the store is only printed, and true is still returned.
        try {
            DataManager.saveTransaction(appContext, purchase);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        Log.d(TAG, "save transaction");
        // Callers treat true as permission to queue the consume, so this return decides whether
        // the purchase leaves Play.
        return true;
    }

    /**
     * Returns null for a product not yet fetched by skuList or purchase(). Callers treat that as
     * missing prices or type.
     */
    public ProductDetails getSkuDetails(String sku) {
        return mSkuMap.get(sku);
    }

    /**
     * A product fetched again replaces its earlier entry, so the cache holds the latest details
     * per product ID.
     */
    void addSkuDetails(ProductDetails productDetails) {
        mSkuMap.put(productDetails.getProductId(), productDetails);
    }

    /**
     * Play's debug message wins when present. Otherwise the fixed text for the code is used.
     */
    public String getErrorMessageFromGoogle(int responseCode, String debugMessage) {
        if(!TextUtils.isEmpty(debugMessage)) {
            return debugMessage;
        }
        return getErrorMessageFromGoogle(responseCode);
    }

    /**
     * Codes not listed in the switch get the generic "Market error occurred" text.
     */
    public String getErrorMessageFromGoogle(int responseCode) {
        String errorMessage = "Market error occurred";

        switch (responseCode) {
            case BillingResponseCode.SERVICE_DISCONNECTED:
                errorMessage = "Play Store service is not connected now - potentially transient state.";
                break;
            case BillingResponseCode.OK:
                errorMessage = "Success";
                break;
            case BillingResponseCode.USER_CANCELED:
                errorMessage = "User cancelled";
                break;
            case BillingResponseCode.SERVICE_UNAVAILABLE:
                errorMessage = "Service unavailable";
                break;
            case BillingResponseCode.BILLING_UNAVAILABLE:
                errorMessage = "Billing API version is not supported for the type requested";
                break;
            case BillingResponseCode.ITEM_UNAVAILABLE:
                errorMessage = "Requested product is not available for purchase";
                break;
            case BillingResponseCode.DEVELOPER_ERROR:
                errorMessage = "Invalid arguments provided to the API.";
                break;
            case BillingResponseCode.ERROR:
                errorMessage = "Fatal error during the API action";
                break;
            case BillingResponseCode.ITEM_ALREADY_OWNED:
                errorMessage = "Failure to purchase since item is already owned";
                break;
            case BillingResponseCode.ITEM_NOT_OWNED:
                errorMessage = "Failure to consume since item is not owned";
                break;
            case BillingResponseCode.FEATURE_NOT_SUPPORTED:
                errorMessage = "Requested feature is not supported by Play Store on the current device.";
                break;
        }

        return errorMessage;
    }

    /**
     * The key and IV are Base64 strings read from the session under "iapKey" and "iapIv". Any
     * exception is caught and yields null, including bad Base64 and a key or IV length AES
     * rejects. purchase() then omits the account ID.
     */
    private String encrypt(String plainText) {
        if (TextUtils.isEmpty(plainText)) {
            Log.d(TAG, "plainText is Empty.");
            return null;
        }
        String secretKey = SessionImpl.getInstance().getUrl("iapKey");
        String iv = SessionImpl.getInstance().getUrl("iapIv");
        if ((TextUtils.isEmpty(secretKey)) || TextUtils.isEmpty(iv)) {
            Log.d(TAG, "Check GMC2 ( iapKey or iapIv )");
            return null;
        }

        String encryptText = null;
        try {
            byte[] secretKeyBytes = Base64.decode(secretKey, Base64.DEFAULT);
            byte[] ivBytes = Base64.decode(iv, Base64.DEFAULT);

            SecretKeySpec key = new SecretKeySpec(secretKeyBytes, "AES");
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(ivBytes));

            // getBytes() uses the platform default charset, so the plaintext bytes follow the
            // device's default encoding.
            byte[] encrypted = c.doFinal(plainText.getBytes());
            encryptText = Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return encryptText;
    }

    /**
     * Returns the lowercase hex SHA-256 of the UTF-8 text, always 64 characters long, or null for
     * empty input or a failure.
     */
    private String digestSha256(String plainText) {
        if (TextUtils.isEmpty(plainText)) {
            Log.d(TAG, "plainText is Empty.");
            return null;
        }
        String text = null;
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            byte[] hash = md.digest(plainText.getBytes(StandardCharsets.UTF_8));

            StringBuilder sb = new StringBuilder();
            for (byte b : hash) {
                // Adding 0x100 forces three hex digits, and substring(1) keeps the last two, which
                // preserves leading zeros. Example: byte 10 gives 266, "10a", then "0a". Byte -1
                // gives 255 + 256 = 511, "1ff", then "ff".
                sb.append(Integer.toString((b & 0xff) + 0x100, 16).substring(1));
            }
            text = sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return text;
    }

    /*
    * transactionId가 고객 구매 결과로부터 오지 않거나 none일 경우, 여기에서 transactionId를 획득한다.
    * 먼저 Purchase instance 내부의 developerPayload를 확인한다.
    * 그 다음으로 Local에 저장된 pending 구매 정보를 참조해 온다.
    * 여기까지도 원하는 값을 찾을 수 없다면 Utility.generateTransactionId 함수를 사용하여 transactionId를 만들어낸다.
    * */
    private long retrieveTransactionId(PurchaseImpl purchase) {
        if (null == purchase) {
            return 0;
        }

        String developerPayload = purchase.getDeveloperPayload();
        if (!TextUtils.isEmpty(developerPayload)) {
            try {
                // A developer payload that is not a number is printed and ignored, and the search
                // continues with the stored pending record.
                return Long.parseLong(developerPayload);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        Context context = ActivityManager.getInstance().getApplicationContext();
        long transactionId = DataManager.findInappPendingPurchase(context, purchase.getToken());
        if (transactionId == 0) {
            // A generated ID is used only when neither the payload nor the stored pending record
            // supplies one.
            transactionId = Utility.generateTransactionId(9);
        }

        return transactionId;
    }

    /**
     * Rebuilds the product-to-kind map from the cached SKU list for the current zone on every
     * call, so callers see the latest cached list. A duplicate product ID keeps the last kind in
     * the list. Nothing cached yields an empty map, so every lookup returns null and no item is
     * treated as kind "Y".
     */
    private Map<String, String> getSkuTypeMap() {
        Map<String, String> skuTypeMap = new HashMap<>();

        List<IAPSku> skuList = CacheManager.loadSkuList(ActivityManager.getInstance().getApplicationContext(), ConfigurationImpl.getInstance().getZone(), "googleplay", "ALL");
        if (null != skuList && !skuList.isEmpty()) {
            for (IAPSku sku : skuList) {
                skuTypeMap.put(sku.getProductId(), sku.getKindType());
            }
        }

        return skuTypeMap;
    }
}
