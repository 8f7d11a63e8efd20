/*
 * Runs Google Play subscription flows through a lazily created singleton by chaining asynchronous
 * callbacks across the billing server (Network), the Play billing wrapper (GooglePlayIAPImpl) and
 * history logging. subscribe registers the purchase with the server and checks the subscriptions
 * the store already holds. If none shares the requested market group, it launches the Play
 * purchase and passes the single resulting purchase to verifyAndAcknowledge.
 * consumeRemainSubscriptions sends all leftover store subscriptions into that same verify step.
 * verifyAndAcknowledge has the server check the purchases, keeps the ones whose receipt status
 * appears in a session-configured list, and acknowledges each with Play, reporting after every
 * acknowledgement callback has returned.
 */
package net.zalvovan.m.billing.raven.impl;

import android.app.Activity;

import com.zalvovan.Log;
import com.zalvovan.core.SessionImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import net.zalvovan.m.billing.raven.Purchase;
import net.zalvovan.m.billing.raven.impl.google.GooglePlayIAPImpl;
import net.zalvovan.m.billing.raven.internal.LogManager;
import net.zalvovan.m.billing.raven.listener.OnConsumeRemainSubscriptionsListener;
import net.zalvovan.m.billing.raven.listener.OnGetRemainTransactionsListener;
import net.zalvovan.m.billing.raven.listener.OnGetUserSubscriptionsListener;
import net.zalvovan.m.billing.raven.listener.OnPurchaseListener;
import net.zalvovan.m.billing.raven.logger.Logger;
import net.zalvovan.m.billing.raven.network.Network;
import net.zalvovan.m.billing.raven.refer.IAPResult;
import net.zalvovan.m.billing.raven.refer.PurchaseData;
import net.zalvovan.m.billing.raven.refer.SubscriptionInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubscriptionImpl {
    /**
     * Tag used by every Log.d call in this class.
     */
    public static final String TAG = "SubscriptionImpl";

    /**
     * The JVM initialises this holder class once, on the first getInstance call, so a single
     * instance is created lazily without explicit locking.
     */
    private static class SubscriptionImplHolder {
        static final SubscriptionImpl instance = new SubscriptionImpl();
    }

    public static SubscriptionImpl getInstance() {
        return SubscriptionImplHolder.instance;
    }

    /**
     * Private so getInstance is the only way to obtain the object.
     */
    private SubscriptionImpl() {}

    /**
     * Fetches leftover Play subscriptions, verifies and acknowledges them, and reports to the
     * caller's listener. On a successful acknowledgement pass the listener receives only the
     * purchases that were acknowledged.
     */
    public void consumeRemainSubscriptions(String userCI, OnGetRemainTransactionsListener listener) {
        Log.d(TAG, "consumeRemainSubscriptions");
        GooglePlayIAPImpl.getInstance().getSubsRemainTransactions(true, new OnGetRemainTransactionsListener() {
            @Override
            public void onGetRemainTransactions(IAPResult result, List<Purchase> purchases) {
                // Both this log line and the loop call purchases.size(), so the wrapper must pass
                // a non-null list even on failure.
                Log.d(TAG, "consumeRemainSubscriptions-onGetRemainTransactions  : " + result + " / purchases size: " + purchases.size());
                LogManager.sendGetRemainLog(result, purchases);
                for(int i=0; i< purchases.size(); i++) {
                    String originalJson = purchases.get(i).getOriginalJsonOnMarket();
                    Log.d(TAG, "consumeRemainSubscriptions-remain [" + i + "]: " + originalJson);
                    Logger.INSTANCE.d("[subscribe remain[" + i + "]] originalJsonOnMarket: " + originalJson);
                }

                // When the query fails or finds nothing, the query result is passed on with an
                // empty list, so a successful query with zero purchases still reports success.
                if(result.isSuccess() && !purchases.isEmpty()) {
                    // isPurchased false selects the CONSUME_REMAIN_SUBSCRIPTIONS_* detail codes
                    // for verification failures.
                    verifyAndAcknowledge(false, userCI, purchases, new OnConsumeRemainSubscriptionsListener() {
                        @Override
                        public void onConsumeRemainSubscriptions(IAPResult result, List<Purchase> purchases) {
                            Log.d(TAG, "consumeRemainSubscriptions-onConsumeRemainSubscriptions  : " + result + " / purchases size: " + purchases.size());
                            // The verification result replaces the query result, and the list is
                            // the acknowledged subset rather than what the store returned.
                            listener.onGetRemainTransactions(result, purchases);
                        }
                    });
                } else {
                    listener.onGetRemainTransactions(result, new ArrayList<>());
                }
            }
        });
    }

    /**
     * The order is server init, then an existing-subscription check, then the Play purchase, then
     * verify and acknowledge. A failure at any step calls the listener with a null purchase and
     * stops there.
     */
    public void subscribe(Activity activity, PurchaseData purchaseData, OnPurchaseListener listener) {
        Log.d(TAG, "subscribe: " + purchaseData.toJSONString());
        Network network = new Network();
        network.sendSubscriptionInit(purchaseData, (responseCode, message, response) -> {
            Log.d(TAG, "subscribe-initResponse: " + responseCode + " / " + message + " / " + response);
            // Success needs both code 0 and a response body. Anything else becomes
            // BILL_REGIST_ERROR carrying the server's code and message.
            if (responseCode == 0 && response != null) {
                // set receipts data
                IAPResult result = purchaseData.setSubscriptionInitResponse(response);
                if (!result.isSuccess()) {
                    listener.onPurchase(result, null);
                    return;
                }

                // sending history log before purchase
                LogManager.sendPurchaseRequestLog(activity, purchaseData, "purchase");

                Logger.INSTANCE.d("[subscribe] purchaseJson: " + purchaseData.toJSONString());

                // get remain subscriptions
                GooglePlayIAPImpl.getInstance().getSubsRemainTransactions(false, new OnGetRemainTransactionsListener() {
                    @Override
                    public void onGetRemainTransactions(IAPResult result, List<Purchase> purchases) {
                        Log.d(TAG, "subscribe-onGetRemainTransactions: " + result + " / " + purchases.size());
                        if (!result.isSuccess()) {
                            // get remain receipts finish fail
                            listener.onPurchase(result, null);
                            return;
                        }

                        // check have remain product
                        boolean isMarketGroupIdContained = false;
                        // Every held purchase must have a non-null market group id. For example,
                        // if a held purchase and purchaseData are both in group "G", the result is
                        // ALREADY_OWNED and the Play purchase screen never opens.
                        for (Purchase purchase : purchases) {
                            if (purchase.getMarketGroupId().equals(purchaseData.getMarketGroupId())) {
                                Log.d(TAG, "subscribe-onGetRemainTransactions: This product already subscribing. [" + purchase.getProductId() + "]");
                                isMarketGroupIdContained = true;
                                break;
                            }
                        }

                        if (!isMarketGroupIdContained) {
                            // The transaction id assigned during server init is handed to the Play
                            // purchase.
                            GooglePlayIAPImpl.getInstance().purchase(activity, purchaseData, purchaseData.getTransactionId(), new OnPurchaseListener() {
                                @Override
                                public void onPurchase(IAPResult result, Purchase purchase) {
                                    Log.d(TAG, "subscribe-onPurchase: " + result + " / " + (purchase != null ? purchase.toJSONString() : null));
                                    // sending history log after purchase
                                    LogManager.sendPurchaseResponseLog(activity, result, purchase, purchaseData);
                                    Logger.INSTANCE.d("[subscribe response] purchaseJson: " + (purchase != null ? purchase.toJSONString() : null));
                                    // A success result with a null purchase is still treated as
                                    // failure, and the listener gets the Play result with no
                                    // purchase.
                                    if (!result.isSuccess() || purchase == null) {
                                        listener.onPurchase(result, null);
                                        return;
                                    }
                                    // Copies the init transaction id onto the purchase for
                                    // verification. verifyAndAcknowledge may later overwrite it
                                    // with the server's orderId.
                                    purchase.setTransactionId(purchaseData.getTransactionId());

                                    // consume subscriptions
                                    ArrayList<Purchase> purchases = new ArrayList<>();
                                    purchases.add(purchase);
                                    // verify and acknowledge
                                    verifyAndAcknowledge(true, purchaseData.getUserCI(), purchases, new OnConsumeRemainSubscriptionsListener() {
                                        @Override
                                        public void onConsumeRemainSubscriptions(IAPResult result, List<Purchase> purchases) {
                                            Log.d(TAG, "subscribe-onConsumeRemainSubscriptions " + result + " / " + purchases.size());
                                            // The listener gets the verification result together
                                            // with the purchase, even when acknowledgement did not
                                            // include it. The acknowledged list is only logged by
                                            // size.
                                            listener.onPurchase(result, purchase);
                                        }
                                    });
                                }
                            });
                        } else {
                            // send already owned result
                            listener.onPurchase(new IAPResult(IAPResult.DetailResponse.SUBSCRIBE_CHECK_RESPONSE_ALREADY_OWNED), null);
                        }
                    }
                });
            } else {
                // network error ( init failed )
                listener.onPurchase(new IAPResult(IAPResult.IAPResponse.BILL_REGIST_ERROR.getResponse(), responseCode, message), null);
            }
        });
    }

    /**
     * Fetches the user's subscription state from the server and parses it into SubscriptionInfo.
     */
    public void getUserSubscriptions(OnGetUserSubscriptionsListener listener) {
        Log.d(TAG, "getUserSubscriptions");
        Network network = new Network();
        network.sendSubscriptionInfo((responseCode, message, response) -> {
            Log.d(TAG, "getUserSubscriptions-response: " + responseCode + " / " + message + " / " + response);
            // Unlike subscribe, a code of 0 is accepted without checking the response for null,
            // and parsing is left to the SubscriptionInfo constructor.
            if (responseCode == 0) {
                try {
                    SubscriptionInfo subscriptionInfo = new SubscriptionInfo(response);
                    listener.OnGetUserSubscriptions(new IAPResult(IAPResult.IAPResponse.RESPONSE_OK), subscriptionInfo);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A parse failure is reported with its own detail code and a null info object.
                    listener.OnGetUserSubscriptions(new IAPResult(IAPResult.DetailResponse.GET_USER_SUBSCRIPTIONS_JSON_PARSING_FAIL), null);
                }
            } else {
                // Any non-zero server code becomes BILL_SERVER_ERROR with the server's code and
                // message.
                listener.OnGetUserSubscriptions(new IAPResult(IAPResult.IAPResponse.BILL_SERVER_ERROR.getResponse(), responseCode, message), null);
            }
        });
    }

    /**
     * Sends purchases to the server for verification, matches the returned receipts to them by
     * purchase token, and acknowledges those with an accepted status. isPurchased only chooses
     * between the SUBSCRIBE_* and CONSUME_REMAIN_SUBSCRIPTIONS_* failure codes.
     */
    private void verifyAndAcknowledge(boolean isPurchased, String userCI, List<Purchase> purchases, OnConsumeRemainSubscriptionsListener listener) {
        Network network = new Network();
        network.sendSubscriptionVerify(userCI, purchases, (responseCode, message, response) -> {
            Log.d(TAG, "verifyAndAcknowledge-verifyResponse: " + responseCode + " / " + message + " / " + response);
            // A server-side failure ends here with BILL_VERIFY_ERROR and an empty list, before any
            // parsing.
            if (responseCode != 0) {
                listener.onConsumeRemainSubscriptions(new IAPResult(IAPResult.IAPResponse.BILL_VERIFY_ERROR.getResponse(), responseCode, message), new ArrayList<>());
                return;
            }

            // check receipt status
            try {
                // check response data validation
                if (response == null || response.length() == 0) {
                    // A null or empty body is turned into a JSONException so it takes the same
                    // parsing-fail path as malformed JSON.
                    throw new JSONException("responseJsonObj is null or empty.");
                }

                // check receipts
                JSONArray receiptsArray = response.optJSONArray("receipts");
                // A missing or empty receipts array yields the WRONG_RECEIPTS code for the flow in
                // use.
                if (receiptsArray == null || receiptsArray.length() == 0) {
                    if (isPurchased) {
                        listener.onConsumeRemainSubscriptions(new IAPResult(IAPResult.DetailResponse.SUBSCRIBE_VERIFY_RESPONSE_WRONG_RECEIPTS), new ArrayList<>());
                    } else {
                        listener.onConsumeRemainSubscriptions(new IAPResult(IAPResult.DetailResponse.CONSUME_REMAIN_SUBSCRIPTIONS_VERIFY_RESPONSE_WRONG_RECEIPTS), new ArrayList<>());
                    }
                    return;
                }

                // get verifyStatusCode from GMC2
                String verifyStatusCodeFromGMC2 = SessionImpl.getInstance().getUrl("iapVerifyStatusCode").replaceAll(" ", "");
                String[] verifyStatusCodes = verifyStatusCodeFromGMC2.split(",");
                ArrayList<String> verifyStatusCodeList = new ArrayList<>(Arrays.asList(verifyStatusCodes));

                Log.d(TAG, "verifyAndAcknowledge-verifyStatusCodeFromGMC2: " + verifyStatusCodeList);

                ArrayList<Purchase> productsToBeAcknowledged = new ArrayList<>();

                // make hash map
                HashMap<String, Purchase> purchaseHashMap = new HashMap<>();
                for (Purchase purchase : purchases) {
                    // Keyed by purchase token, so duplicate tokens keep only the last purchase in
                    // the list.
                    purchaseHashMap.put(purchase.getToken(), purchase);
                }

                // add products to be acknowledged
                for (int i = 0; i < receiptsArray.length(); i++) {
                    JSONObject receiptJson = receiptsArray.optJSONObject(i);
                    if (receiptJson == null) {
                        // Entries that are not JSON objects are skipped without logging.
                        continue;
                    }
                    // find purchase
                    Purchase purchase = null;
                    JSONObject purchaseJsonObj = receiptJson.optJSONObject("purchase");
                    if (purchaseJsonObj != null) {
                        String purchaseToken = purchaseJsonObj.optString("purchaseToken");
                        // A receipt whose token matches no sent purchase is still logged with a
                        // null purchase, but it can never be acknowledged.
                        purchase = purchaseHashMap.get(purchaseToken);
                        if(purchase != null) {
                            // optLong gives 0 when orderId is absent, and that value still
                            // overwrites the purchase's transaction id.
                            long orderId = purchaseJsonObj.optLong("orderId");
                            purchase.setTransactionId(orderId);
                        }
                    }

                    // sending history
                    LogManager.sendSubVerifyLog(responseCode, receiptJson, purchase);
                    Logger.INSTANCE.d("[subscribe verify] receipt: " + receiptJson);

                    // check receipt status
                    String verifyStatusCode = receiptJson.optString("status").replaceAll(" ", "");
                    Log.d(TAG, "verifyAndAcknowledge-verifyStatusCode: " + verifyStatusCode);
                    // Receipts with an unaccepted status are logged above but not acknowledged.
                    if(!verifyStatusCodeList.contains(verifyStatusCode)) {
                        continue;
                    }

                    // add purchase
                    if(purchase != null) {
                        productsToBeAcknowledged.add(purchase);
                    }
                }

                Log.d(TAG, "verifyAndAcknowledge-productSizeToBeAcknowledged: " + productsToBeAcknowledged.size());

                // check size
                ArrayList<Purchase> productsAcknowledged = new ArrayList<>();
                // If no receipt qualified, the WRONG_RECEIPT_STATUS code is returned with an empty
                // list and no acknowledgement is attempted.
                if (productsToBeAcknowledged.size() == 0) {
                    if (isPurchased) {
                        listener.onConsumeRemainSubscriptions(new IAPResult(IAPResult.DetailResponse.SUBSCRIBE_VERIFY_RESPONSE_WRONG_RECEIPT_STATUS), productsAcknowledged);
                    } else {
                        listener.onConsumeRemainSubscriptions(new IAPResult(IAPResult.DetailResponse.CONSUME_REMAIN_SUBSCRIPTIONS_VERIFY_RESPONSE_WRONG_RECEIPT_STATUS), productsAcknowledged);
                    }
                    return;
                }

                // counter for check complete
                AtomicInteger counter = new AtomicInteger();

                // acknowledge
                for(Purchase purchase : productsToBeAcknowledged) {
                    // The transaction id passed here may be the orderId written during receipt
                    // matching.
                    GooglePlayIAPImpl.getInstance().acknowledgeItem(purchase.getToken(), purchase.getTransactionId(), result -> {
                        Log.d(TAG, "verifyAndAcknowledge-onAcknowledgeItem: " + result);
                        // sending history
                        LogManager.sendSubAcknowledgeLog(purchase, result.getResponse(), result.getDetailCode());
                        Logger.INSTANCE.d("[subscribe acknowledge] result: " + result);
                        // check result
                        if(result.isSuccess()) {
                            // Only successful acknowledgements go into the list given to the
                            // listener.
                            productsAcknowledged.add(purchase);
                        }
                        if(counter.incrementAndGet() == productsToBeAcknowledged.size()) {
                            listener.onConsumeRemainSubscriptions(new IAPResult(IAPResult.IAPResponse.RESPONSE_OK), productsAcknowledged);
                        }
                    });
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // json parsing fail
                if (isPurchased) {
                    // Parse failures, including the empty-body case above, map to the
                    // JSON_PARSING_FAIL code for the current flow.
                    listener.onConsumeRemainSubscriptions(new IAPResult(IAPResult.DetailResponse.SUBSCRIBE_VERIFY_RESPONSE_JSON_PARSING_FAIL), new ArrayList<>());
                } else {
                    listener.onConsumeRemainSubscriptions(new IAPResult(IAPResult.DetailResponse.CONSUME_REMAIN_SUBSCRIPTIONS_VERIFY_RESPONSE_JSON_PARSING_FAIL), new ArrayList<>());
                }
                return;
            } catch(Exception e) {
                e.printStackTrace();
                // Any other exception, such as a null session value, is reported as
                // EXCEPTION_OCCURE with an empty list.
                listener.onConsumeRemainSubscriptions(new IAPResult(IAPResult.IAPResponse.EXCEPTION_OCCURE), new ArrayList<>());
            }
        });
    }
}
