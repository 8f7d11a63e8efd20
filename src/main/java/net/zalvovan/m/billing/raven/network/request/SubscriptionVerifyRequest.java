/*
 * Sends a POST asking the server to verify a set of store purchases for the current player. The
 * constructor turns the purchase list into an orders JSON array once, so later changes to the
 * Purchase objects are not seen. send then wraps that array in a body with session, device and SDK
 * details read at send time. Missing device or session values are replaced with empty strings or
 * false rather than dropped. characterId and userCI are left out when empty.
 */
package net.zalvovan.m.billing.raven.network.request;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.zalvovan.cache.NetworkExtensionCache;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.util.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.zalvovan.m.billing.raven.Purchase;
import net.zalvovan.m.billing.raven.helper.Utility;
import net.zalvovan.m.billing.raven.network.callback.SubscriptionCallback;
import net.zalvovan.m.billing.raven.refer.IAP;
import net.zalvovan.m.billing.raven.refer.IAPConsts;

import org.json.JSONArray;
import org.json.JSONObject;

public class SubscriptionVerifyRequest extends BaseSubscriptionRequest {
    /**
     * Built once in the constructor and reused by every send call. Holds one entry per purchase
     * that serialized without an exception.
     */
    private final JSONArray ordersJsonArray;
    private String userCI;

    public SubscriptionVerifyRequest(String userCI, List<Purchase> purchaseList, String url, SubscriptionCallback callback) {
        super(url, callback);
        subTag = "SUBSCRIPTION_VERIFY";
        ordersJsonArray = new JSONArray();

        // A null list yields an empty orders array rather than a missing key.
        if (purchaseList != null) {
            for (Purchase purchase : purchaseList) {
                JSONObject ordersObject = new JSONObject();

                // -1 marks a price that could not be parsed. For example, "990000" parses to
                // 990000 and is sent. A null or non-numeric string throws NumberFormatException
                // and leaves -1, so the amount key is omitted while currencyCode is still sent.
                long amount = -1;
                try {
                    amount = Long.parseLong(purchase.getAmountMicrosOnMarket());
                } catch (NumberFormatException e) {
                    Log.w(TAG, "Unexpected AmountMicrosOnMarket : " + purchase.getAmountMicrosOnMarket());
                }

                try {
                    JSONObject priceObject = new JSONObject();
                    {
                        if (amount != -1) {
                            priceObject.put("amount", amount);
                        }
                        priceObject.put("currencyCode", purchase.getCurrencyCodeOnMarket());
                    }

                    // The single price object is wrapped in a one-element products array.
                    JSONArray productArray = new JSONArray();
                    {
                        productArray.put(priceObject);
                    }

                    // A transaction ID of 0 is sent as an empty string; any other value, e.g.
                    // 12345, becomes "12345".
                    ordersObject.put("orderId", purchase.getTransactionId() == 0 ? "" : String.valueOf(purchase.getTransactionId()));
                    ordersObject.put("token", purchase.getToken());
                    ordersObject.put("products", productArray);

                    // The order is appended only after all its fields are set. A purchase that
                    // throws is skipped entirely, and the remaining purchases are still processed.
                    ordersJsonArray.put(ordersObject);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        this.userCI = userCI;
    }

    @Override
    public void send() {
        Map<String, String> params = new HashMap<>();
        {
            params.put("gameToken", SessionImpl.getInstance().getGameToken());
            params.put(IAPConsts.PARAM_REQ_GAME_CD, ConfigurationImpl.getInstance().getGameCode());
        }

        JSONObject body = new JSONObject();
        {
            // An exception here is printed and swallowed. Keys put before it stay in the body, and
            // the request is still sent.
            try {
                body.put("playerId", SessionImpl.getInstance().getPlayerID());
                body.put("userType", "zalvovan");
                body.put("zalvovanId", "");
                body.put("localeCode", Locale.getDefault().getLanguage().toLowerCase());
                body.put("joinedCountryCode", SessionImpl.getInstance().getJoinedCountryCode());
                body.put("os", "1");
                body.put("ip", SessionImpl.getInstance().getClientIP());
                body.put("sdkVersion", IAP.getVersion());
                body.put(IAPConsts.KEY_ADID, Utility.getADID());
                body.put("orders", ordersJsonArray);
                body.put(IAPConsts.KEY_APPSET_ID, Utility.getAppSetId());
                // userCI is sent only when non-empty.
                if(!TextUtils.isEmpty(userCI)){
                    body.put("userCI", userCI);
                }

                String worldId = SessionImpl.getInstance().getWorld();

                // These defaults are sent when no application context is available: empty strings
                // and false.
                String androidId = "";
                String packageName = "";
                boolean isGooglePlayGames = false;

                Context applicationContext = ActivityManager.getInstance().getApplicationContext();
                if (applicationContext != null) {
                    androidId = Utils.getAndroidID(applicationContext);
                    packageName = applicationContext.getPackageName();
                    isGooglePlayGames = Utility.isGooglePlayGames(applicationContext);
                }

                String characterID = NetworkExtensionCache.getInstance().get("NMCharacterID");
                if (!TextUtils.isEmpty(characterID)) {
                    body.put("characterId", characterID);
                }

                // Null world and Android IDs are sent as empty strings, so these keys are present
                // even when there is no value.
                body.put("worldId", worldId != null ? worldId : "");
                body.put(IAPConsts.KEY_NMDEVICE_KEY, androidId != null ? androidId : "");
                body.put("packageName", packageName);
                body.put("isGooglePlayGames", isGooglePlayGames);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // The JSON body goes in the fourth argument, with the map slot left null.
        execute("POST", params, null, body);
    }
}
