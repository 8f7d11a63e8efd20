/*
 * Sends a POST that starts a subscription for one purchase. The constructor only stores the
 * purchase data. The JSON body is built later in send, from that data and from session values read
 * at that moment, so session changes made between construction and send are picked up. Optional
 * fields are added only when they are non-empty.
 */
package net.zalvovan.m.billing.raven.network.request;

import android.text.TextUtils;

import com.zalvovan.cache.NetworkExtensionCache;
import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.core.SessionImpl;

import java.util.HashMap;
import java.util.Map;

import net.zalvovan.m.billing.raven.network.callback.SubscriptionCallback;
import net.zalvovan.m.billing.raven.refer.IAPConsts;
import net.zalvovan.m.billing.raven.refer.PurchaseData;

import org.json.JSONObject;

public class SubscriptionInitializeRequest extends BaseSubscriptionRequest {
    private PurchaseData purchaseData;

    public SubscriptionInitializeRequest(PurchaseData purchaseData, String url, SubscriptionCallback callback) {
        super(url, callback);
        subTag = "SUBSCRIPTION_INITIALIZE";
        this.purchaseData = purchaseData;
    }

    @Override
    public void send() {
        Map<String, String> params = new HashMap<>();
        {
            params.put(IAPConsts.PARAM_REQ_GAME_CD, ConfigurationImpl.getInstance().getGameCode());
            params.put("gameToken", SessionImpl.getInstance().getGameToken());
        }

        JSONObject body = new JSONObject();
        {
            // Any exception while filling the body is printed and swallowed. Keys put before it
            // stay in the body, and the request is still sent.
            try {
                body.put("playerId", SessionImpl.getInstance().getPlayerID());
                body.put("userType", "zalvovan");
                body.put(IAPConsts.KEY_ITEMID, purchaseData.getItemId());
                body.put("joinedCountryCode", SessionImpl.getInstance().getJoinedCountryCode());
                body.put("worldId", SessionImpl.getInstance().getWorld());

                String characterID = NetworkExtensionCache.getInstance().get("NMCharacterID");
                if (!TextUtils.isEmpty(characterID)) {
                    body.put("characterId", characterID);
                }

                // userLevel and userCI are each sent only when non-empty; a null or "" value
                // leaves the key out entirely.
                if (!TextUtils.isEmpty(purchaseData.getUserLevel())) {
                    body.put("userLevel", purchaseData.getUserLevel());
                }
                String userCI = purchaseData.getUserCI();
                if (!TextUtils.isEmpty(userCI)) {
                    body.put("userCI", userCI);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // Query params go in the second argument and the JSON body in the fourth, with the map
        // slot left null.
        execute("POST", params, null, body);
    }
}
