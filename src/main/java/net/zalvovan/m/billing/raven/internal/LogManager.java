/*
 * Turns in-app purchase events into key-value maps and passes each one to LogImpl.sendPlatformLog,
 * together with a log id and a detail id. The events are the SDK version, purchase request,
 * purchase response, remaining purchases, consume, subscription verify and subscription
 * acknowledge. The version log runs at most once per kit name in a process. It is also skipped
 * when the stored preference already holds the same version. The remain, consume and subscription
 * logs build and send their maps on a new thread, with one log per purchase. When a remain or
 * consume result is not successful, no IAP log is sent. The failure goes to the crash reporter
 * through reflection instead.
 */
package net.zalvovan.m.billing.raven.internal;

import android.content.Context;
import android.os.Process;

import com.zalvovan.Log;
import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.core.LogImpl;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.zalvovan.m.billing.raven.Purchase;
import net.zalvovan.m.billing.raven.impl.PurchaseImpl;
import net.zalvovan.m.billing.raven.refer.ConsumeData;
import net.zalvovan.m.billing.raven.refer.IAPResult;
import net.zalvovan.m.billing.raven.refer.PurchaseData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LogManager {
    private static final String TAG = "LogManager";

    /**
     * Log id 500 groups every IAP event below. The version log alone uses log id 6 with detail id
     * 1.
     */
    private static final int NMS_LOG_IAP_ID = 500;
    private static final int NMS_DETAIL_ID__VERSION = 1;
    private static final int NMS_LOG_VERSION_ID = 6;

    /**
     * Detail ids tell the IAP events apart within log id 500.
     */
    private static final int NMS_DETAIL_ID__PURCHASE_REQUEST = 30;
    private static final int NMS_DETAIL_ID__PURCHASE_RESPONSE = 31;
    private static final int NMS_DETAIL_ID__REMAIN = 40;
    private static final int NMS_DETAIL_ID__CONSUME = 50;
    private static final int NMS_DETAIL_ID__SUBS_ACKNOWLEDGE = 51;

    @Deprecated
    private static final int NMS_DETAIL_ID__REPLACE_REQUEST = 33;

    /**
     * Preference store that keeps the last reported version for each kit name. Its key is the kit
     * name and its value is the version string.
     */
    private static final String VERSION_STORE_NAME = "iapversions";

    /**
     * Kit names already handled in this process, whether their log was sent or found unchanged. A
     * later call for the same kit returns at once, before any preference read.
     */
    private static Map<String, Boolean> isSent = new HashMap<>();

    public static void sendVersionLog(Context context, String kitName, String versionName, String gameCode) {
        if(isSent.containsKey(kitName)){
            return;
        }

        if (context == null) return;

        try {
            // The comparison ignores case, so a stored "1.2.0A" matches "1.2.0a" and nothing is
            // sent. If reading the preference throws, the exception is printed and the code falls
            // through to sending the log.
            String storedVersion = PreferencesManager.read(context, VERSION_STORE_NAME, kitName);
            if (storedVersion != null && storedVersion.equalsIgnoreCase(versionName)) {
                Log.d(TAG, "sdk version not changed : " + kitName + " > " + versionName);
                isSent.put(kitName, true);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Map<String, Object> data = new HashMap<>();
        data.put("kitName", kitName);
        data.put("version", versionName);
        data.put("gameCode", gameCode);

       // The log is sent before the version is stored and marked. If sending throws, the store is
       // left unchanged and a later call tries again.
       LogImpl.getInstance().sendPlatformLog(NMS_LOG_VERSION_ID, NMS_DETAIL_ID__VERSION, data);
        Log.d(TAG, "version stored : " + kitName + " > " + versionName);
        PreferencesManager.update(context, VERSION_STORE_NAME, kitName, versionName);
        isSent.put(kitName, true);
    }

    public static void sendPurchaseRequestLog(final Context context, final PurchaseData purchaseData, final String type) {
        if (context == null) return;

        Map<String, Object> data = new HashMap<>();
    	
    	// purchaseData is dereferenced without a check, so callers must pass a non-null value.
    	Log.d(TAG, purchaseData.toJSONString());
    	
    	try {
    		if(purchaseData.toJSONString() != null) {
				// JSONObject.get throws JSONException when a key is missing. The map is still sent
				// at the end with only the entries put before the throw. For example, if
				// "currencyUnit" is absent, only payOrderNo and marketProductCode are sent.
				JSONObject jObj = new JSONObject(purchaseData.toJSONString());
            	
				data.put("payOrderNo", Long.toString(purchaseData.getTransactionId()));
				data.put("marketProductCode", purchaseData.getProductId());
				data.put("payCurrency", jObj.get("currencyUnit"));
				data.put("payAmount", jObj.get("amount"));
				data.put("productType", jObj.get("productTypeCd"));
				data.put("productCode", jObj.get("itemId"));
				data.put("GameCode", ConfigurationImpl.getInstance().getGameCode());
                data.put("purchaseType", type);
                data.put("marketGroupId", purchaseData.getMarketGroupId());

    		}
    	} catch (JSONException e) {
    		e.printStackTrace();
		}

        LogImpl.getInstance().sendPlatformLog(NMS_LOG_IAP_ID, NMS_DETAIL_ID__PURCHASE_REQUEST, data);
    }

    /**
     * iapResult is dereferenced right away and must be non-null.
     */
    public static void sendPurchaseResponseLog(Context context, IAPResult iapResult, Purchase purchase, PurchaseData purchaseData){
        if (context == null) return;

    	Map<String, Object> data = new HashMap<>();
    	data.put("resultCode", iapResult.getResponse());
        data.put("resultMessage", iapResult.getMessage());
        data.put("resultDetailCode", iapResult.getDetailCode());
    	data.put("GameCode", ConfigurationImpl.getInstance().getGameCode());

        // A null purchase is swapped for an empty PurchaseImpl so that the getters below can still
        // be called on it.
        if(purchase == null) {
            Log.i(TAG, "purchase is null");
            purchase = new PurchaseImpl();
        } else {
        	Log.i(TAG, purchase.toJSONString());
        }

    	// With request data, the order number, product code and group id come from purchaseData,
    	// and the market fields come from purchase. Without it, every field comes from purchase,
    	// and productCode and marketGroupId are sent as "".
    	if(purchaseData != null) {
    		data.put("payOrderNo", Long.toString(purchaseData.getTransactionId()));
    		data.put("marketOrderNo", purchase.getTransactionIdOnMarket());
    		data.put("marketProductCode", purchaseData.getProductId());
    		data.put("marketName", purchase.getStoreType());
    		data.put("marketAmountMicros", purchase.getAmountMicrosOnMarket());
    		data.put("marketCurrency", purchase.getCurrencyCodeOnMarket());
    		data.put("marketGroupId", purchaseData.getMarketGroupId());
    		try {
    			// A parse failure here drops only productCode. Every other entry has already been
    			// put.
    			JSONObject jObj = new JSONObject(purchaseData.toJSONString());
    			data.put("productCode", jObj.get("itemId"));
    		} catch (JSONException e) {
    			e.printStackTrace();
    		}
    	} else {
    		data.put("payOrderNo", Long.toString(purchase.getTransactionId()));
    		data.put("marketOrderNo", purchase.getTransactionIdOnMarket());
    		data.put("marketProductCode", purchase.getProductId());
    		data.put("marketName", purchase.getStoreType());
    		data.put("marketAmountMicros", purchase.getAmountMicrosOnMarket());
    		data.put("marketCurrency", purchase.getCurrencyCodeOnMarket());
    		data.put("productCode", "");
			data.put("marketGroupId", "");
    	}
        LogImpl.getInstance().sendPlatformLog(NMS_LOG_IAP_ID, NMS_DETAIL_ID__PURCHASE_RESPONSE, data);
    }

    /**
     * A successful result with a null or empty list sends nothing. The list is iterated on the new
     * thread after this method has returned, and each purchase gets its own log with detail id 40.
     */
    public static void sendGetRemainLog(final IAPResult iapResult, final List<Purchase> purchases){
        if(iapResult.isSuccess()){
        	if(purchases != null && purchases.size() > 0) {
	        	Thread thread = new Thread(new Runnable() {

					@Override
					public void run() {
			        	for(Purchase purchase : purchases) {
			        		Map<String, Object> data = new HashMap<>();
			        		data.put("GameCode", ConfigurationImpl.getInstance().getGameCode());
			        		
			        		if(purchase == null) {
			        			Log.i(TAG, "purchase is null");
			                    // Reassigning the loop variable affects only this iteration. The
			                    // list itself is not changed.
			                    purchase = new PurchaseImpl();
			                } else {
			                	Log.i(TAG, purchase.toJSONString());
			                }
			        		
			        		data.put("payOrderNo", Long.toString(purchase.getTransactionId()));
				        	data.put("marketOrderNo", purchase.getTransactionIdOnMarket());
				        	data.put("marketProductCode", purchase.getProductId());
				        	data.put("marketName", purchase.getStoreType());
				        	data.put("marketAmountMicros", purchase.getAmountMicrosOnMarket());
				        	data.put("marketCurrency", purchase.getCurrencyCodeOnMarket());
							data.put("marketPurchaseState", purchase.getPurchaseState());
							data.put("marketGroupId", purchase.getMarketGroupId());
			
				            LogImpl.getInstance().sendPlatformLog(NMS_LOG_IAP_ID, NMS_DETAIL_ID__REMAIN, data);
			        	}
					}
	        	});

                thread.start();
        	}

        } else {
            // The API name lets the crash reporter tell remain failures apart from consume
            // failures.
            sendCrashReportPlatformLog("getRemainTransactions", iapResult.getResponse(), iapResult.getMessage());
        }
    }

    public static void sendConsumeLog(final IAPResult iapResult, final List<Purchase> purchases, final ConsumeData consumeData){
        if(iapResult.isSuccess()){
        	if(purchases != null && purchases.size() > 0) {
                Thread thread = new Thread(new Runnable() {

                    @Override
                    public void run() {
                        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

                        // Per-transaction results are indexed by transactionId so each purchase
                        // can look up its own detail code. When two results share an id, the later
                        // one overwrites the earlier.
                        List<ConsumeData.Result> results = new ArrayList<>();
                        if (consumeData != null) {
                            results = consumeData.getResults();
                        }

                        Map<Object, Object> resultMap = new HashMap<>();
                        for (ConsumeData.Result result : results) {
                            resultMap.put(result.transactionId, result.result);
                        }

                        for (Purchase purchase : purchases) {
                            Map<String, Object> data = new HashMap<>();
                            data.put("GameCode", ConfigurationImpl.getInstance().getGameCode());

                            if (purchase == null) {
                                Log.i(TAG, "purchase is null");
                                purchase = new PurchaseImpl();
                            } else {
                                Log.i(TAG, purchase.toJSONString());
                            }

                            data.put("payOrderNo", Long.toString(purchase.getTransactionId()));
                            data.put("marketOrderNo", purchase.getTransactionIdOnMarket());
                            data.put("marketProductCode", purchase.getProductId());
                            data.put("marketName", purchase.getStoreType());
                            data.put("marketAmountMicros", purchase.getAmountMicrosOnMarket());
                            data.put("marketCurrency", purchase.getCurrencyCodeOnMarket());

                            if (consumeData != null) {
                                // verifyResultCode is the overall consume result, so it is the
                                // same for every purchase. verifyDetailCode is added only when
                                // this purchase's id has an entry.
                                data.put("verifyResultCode", consumeData.getResult());
                                // The transaction id is boxed for the lookup. A key is found only
                                // when it is equal under equals(), which means the same boxed type
                                // and value.
                                if (resultMap.containsKey(purchase.getTransactionId())) {
                                    data.put("verifyDetailCode", resultMap.get(purchase.getTransactionId()));
                                }
                            }

                            LogImpl.getInstance().sendPlatformLog(NMS_LOG_IAP_ID, NMS_DETAIL_ID__CONSUME, data);
                        }
                    }
                });

                thread.start();
        	}
        } else {
            sendCrashReportPlatformLog("consumeItems", iapResult.getResponse(), iapResult.getMessage());
        }
    }

    /**
     * Returns before starting a thread when receiptJson is null. Missing JSON keys yield "" from
     * optString and 0 from optInt.
     */
    public static void sendSubVerifyLog(final int verifyResult, final JSONObject receiptJson, final Purchase requestedPurchase) {
        if (receiptJson == null) {
            Log.d(TAG, "Subscription verify log was not sent, because purchase is null.");
            return;
        }

        Thread thread = new Thread(() -> {
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            Map<String, Object> data = new HashMap<>();
            data.put("GameCode", ConfigurationImpl.getInstance().getGameCode());
            data.put("verifyResultCode", verifyResult);
            data.put("verifyDetailCode", receiptJson.optInt("status"));
            JSONObject purchaseJson = receiptJson.optJSONObject("purchase");
            if (purchaseJson != null) {
                data.put("payOrderNo", purchaseJson.optString("orderId"));
                data.put("marketOrderNo", purchaseJson.optString("transactionId"));
                data.put("marketName", purchaseJson.optString("marketCode"));
                // The requested purchase wins over the receipt. Product fields come from the
                // receipt only when there is no requested purchase, and then only from the first
                // entry of "products".
                if (requestedPurchase != null) {
                    data.put("marketProductCode", requestedPurchase.getProductId());
                    data.put("marketAmountMicros", requestedPurchase.getAmountMicrosOnMarket());
                    data.put("marketCurrency", requestedPurchase.getCurrencyCodeOnMarket());
                    data.put("marketGroupId", requestedPurchase.getMarketGroupId());
                } else {
                    JSONArray productsJson = purchaseJson.optJSONArray("products");
                    if (productsJson != null && productsJson.length() > 0) {
                        JSONObject productJson = productsJson.optJSONObject(0);
                        if (productJson != null) {
                            data.put("marketProductCode", productJson.optString("marketProductCode"));
                            // In this branch, the receipt's "amount" is sent as a string under
                            // marketAmountMicros.
                            data.put("marketAmountMicros", productJson.optString("amount"));
                            data.put("marketCurrency", productJson.optString("currencyCode"));
                            data.put("marketGroupId", productJson.optString("marketGroupId"));
                        }
                    }
                }
            }

            // Verify logs share detail id 50 with consume logs. They differ only in the keys they
            // carry.
            LogImpl.getInstance().sendPlatformLog(NMS_LOG_IAP_ID, NMS_DETAIL_ID__CONSUME, data);
        });

        thread.start();
    }

    /**
     * Returns before starting a thread when purchase is null. acknowledgeResultCode and
     * acknowledgeDetailCode are sent under the consume* keys.
     */
    public static void sendSubAcknowledgeLog(final Purchase purchase, final int acknowledgeResultCode, final int acknowledgeDetailCode) {
        if (purchase == null) {
            Log.d(TAG, "Subscription acknowledge log was not sent, because purchase is null.");
            return;
        }

        Thread thread = new Thread(() -> {
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            Map<String, Object> data = new HashMap<>();
            data.put("GameCode", ConfigurationImpl.getInstance().getGameCode());
            data.put("payOrderNo", Long.toString(purchase.getTransactionId()));
            data.put("marketOrderNo", purchase.getTransactionIdOnMarket());
            data.put("marketProductCode", purchase.getProductId());
            data.put("marketName", purchase.getStoreType());
            data.put("consumeResultCode", acknowledgeResultCode);
            data.put("consumeDetailCode", acknowledgeDetailCode);

            LogImpl.getInstance().sendPlatformLog(NMS_LOG_IAP_ID, NMS_DETAIL_ID__SUBS_ACKNOWLEDGE, data);
        });

        thread.start();
    }
    
    // Reports through the crash reporter via reflection, if it is present.
    private static void sendCrashReportPlatformLog(String apiName, int code, String message){
        try {
            // The crash reporter class is looked up by name at run time. Any failure, such as a
            // missing class or method or a throwing invocation, is swallowed, so reporting never
            // throws to the caller.
            Class<?> cls = Class.forName("net.zalvovan.crash.CrashReporter");
            Method method = cls.getDeclaredMethod("reportPlatformLog", String.class, String.class, int.class, String.class);
            // A null target needs reportPlatformLog to be static. The arguments are passed in the
            // order api name, the fixed domain "IAP_DOMAIN", code and message.
            method.invoke(null, apiName, "IAP_DOMAIN", code, message);
        } catch (Exception e) {}
    }
    
}
