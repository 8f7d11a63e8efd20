/*
 * Keeps purchase records in a preference file so they survive restarts. Transactions are stored as
 * one JSON array string, which every change rewrites in full. Pending in-app purchases are stored
 * as one JSON object that maps a purchase token to its transaction id. All members are static, and
 * each method fetches the preference handle again before use.
 */
package net.zalvovan.m.billing.raven.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.zalvovan.m.billing.raven.Purchase;
import net.zalvovan.m.billing.raven.impl.PurchaseImpl;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataManager {
    private static final String TAG = "DataManager";
    private static SharedPreferences preference = null;
    private static final String SETTING_FILENAME = "Preference";
    /**
     * Preference key for the serialized JSON array of transactions.
     */
    private static final String TRANSACTIONS = "transactions";
    /**
     * Preference key for the JSON object that maps token to transaction id.
     */
    private static final String PENDING_PURCHASE = "pendingPurchases";

    public DataManager() {
    }

    private static void createPreference(Context context) {
        preference = PreferencesManager.create(context, SETTING_FILENAME);
    }

    /**
     * Appends the item to the stored list without checking for duplicate transaction ids, then
     * rewrites the whole array.
     */
    public static void saveTransaction(Context context, Purchase item) {
        if (context == null) {
            return;
        }

        createPreference(context);

        List<Purchase> transactions = loadTransactions(context);
        if (transactions == null) {
            transactions = new ArrayList<>();
        }

        transactions.add(item);

        saveTransactions(context, transactions);
    }

    /**
     * Each requested item removes at most one stored entry, the first with the same transaction
     * id. For example, stored ids [5,7,9] and requested [7,7] leave [5,9] and return one copy.
     * Returns null when the context is null or nothing is stored.
     */
    public static List<Purchase> removeTransactions(Context context, List<Purchase> itemList) {
        Purchase clone = null;
        if (context == null) {
            return null;
        }

        createPreference(context);

        List<Purchase> remainList = loadTransactions(context);
        if (remainList == null || remainList.size() == 0) {
            return null;
        }
        List<Purchase> removeList = new ArrayList<>();

        for (Purchase item : itemList) {
            long transactionId = item.getTransactionId();
            for (Purchase storedItem : remainList) {
                if (storedItem.getTransactionId() == transactionId) {
                    try {
                        // The returned item is a copy rebuilt from the stored entry's JSON.
                        clone = new PurchaseImpl(PurchaseImpl.getJSONObject(storedItem));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    remainList.remove(storedItem);
                    removeList.add(clone);
                    // Stopping after the removal keeps the for-each loop from advancing over a
                    // list it has just modified, which would throw
                    // ConcurrentModificationException.
                    break;
                }
            }
        }

        saveTransactions(context, remainList);

        return removeList;
    }

    /**
     * Overwrites the stored array with this list. Items that fail to serialize are skipped, and a
     * null list leaves storage unchanged.
     */
    public static void saveTransactions(Context context, List<Purchase> list) {
        if (context == null) {
            return;
        }

        if (list == null) {
            return;
        }

        JSONArray jsonArray = new JSONArray();
        for (Purchase item : list) {
            try {
                jsonArray.put(PurchaseImpl.getJSONObject(item));
            } catch (JSONException e) {
                continue;
            }
        }
        String serializedData = jsonArray.toString();

        // Reads and writes of the transactions key lock on the class.
        synchronized (DataManager.class) {
            createPreference(context);
            preference.edit().putString(TRANSACTIONS, serializedData).apply();
        }
    }

    public static List<Purchase> loadTransactions(Context context) {
        String txData = "";
        synchronized (DataManager.class) {
            createPreference(context);
            txData = preference.getString(TRANSACTIONS, "");
        }

        // Returns null when nothing is stored or the JSON fails to parse, and an empty list only
        // for a stored "[]".
        if (txData.length() == 0) {
            return null;
        }
        List<Purchase> purchaseList;
        try {
            JSONObject jsonObject = null;
            purchaseList = new ArrayList<>();
            JSONArray purchaseArray = new JSONArray(txData);
            for (int i = 0; i < purchaseArray.length(); i++) {
                jsonObject = purchaseArray.getJSONObject(i);
                purchaseList.add(new PurchaseImpl(jsonObject));
            }
            return purchaseList;
        } catch (JSONException e) {
            return null;
        }
    }

    //> INAPP PENDING PURCHASE
    public static void addInappPendingPurchase(Context context, Purchase purchase) {
        if (context == null)
            return;

        if (purchase == null)
            return;

        createPreference(context);

        JSONObject pendingPurchases = loadInappPendingPurchase(context);
        if(pendingPurchases != null) {
            try {
                // Adding the same token again replaces its transaction id.
                pendingPurchases.put(purchase.getToken(), purchase.getTransactionId());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // If the stored JSON cannot be parsed, the load returns null and nothing is written.
            preference.edit().putString(PENDING_PURCHASE, pendingPurchases.toString()).apply();
        }
    }

    /**
     * Replaces the whole pending map instead of merging into it.
     */
    public static void saveInappPendingPurchases(Context context, Map<String, Long> purchaseMap) {
        if (context == null)
            return;

        if (purchaseMap == null)
            return;

        createPreference(context);

        JSONObject pendingPurchases = new JSONObject();
        for (Map.Entry<String, Long> entry : purchaseMap.entrySet()) {
            try {
                pendingPurchases.put(entry.getKey(), entry.getValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        preference.edit().putString(PENDING_PURCHASE, pendingPurchases.toString()).apply();
    }

    /**
     * Returns 0 when the token is unknown, empty or unreadable, so callers cannot tell a missing
     * entry from a stored id of 0.
     */
    public static long findInappPendingPurchase(Context context, String token){
        if (context == null) {
            return 0;
        }

        if (TextUtils.isEmpty(token)) {
            return 0;
        }

        createPreference(context);

        JSONObject pendingPurchases = loadInappPendingPurchase(context);
        if(pendingPurchases == null) {
            return 0;
        }
        return pendingPurchases.optLong(token, 0);
    }

    private static JSONObject loadInappPendingPurchase(Context context) {
        if(context == null){
            return null;
        }

        createPreference(context);
        // The "{}" default makes a missing key load as an empty object. Null means only that
        // parsing failed or that the context was null.
        String purchases = preference.getString(PENDING_PURCHASE, "{}");
        try {
            return new JSONObject(purchases);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
    //< INAPP PENDING PURCHASE
}
