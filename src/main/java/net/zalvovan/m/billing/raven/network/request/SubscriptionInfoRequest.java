/*
 * Builds and sends a GET for the current player's subscription info. The game token, game code and
 * player ID come from shared session and configuration singletons, read when send runs rather than
 * when the request is constructed.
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

public class SubscriptionInfoRequest extends BaseSubscriptionRequest {
    public SubscriptionInfoRequest(String url, SubscriptionCallback callback) {
        super(url, callback);
        subTag = "SUBSCRIPTION_USER_INFO";
    }
    
    @Override
    public void send() {
        Map<String, String> params = new HashMap<>();
        {
            params.put("gameToken", SessionImpl.getInstance().getGameToken());
            params.put(IAPConsts.PARAM_REQ_GAME_CD, ConfigurationImpl.getInstance().getGameCode());
        }

        Map<String, String> body = new HashMap<>();
        {
            body.put("playerId", SessionImpl.getInstance().getPlayerID());

            String characterID = NetworkExtensionCache.getInstance().get("NMCharacterID");
            // The character ID comes from a shared cache. A null or empty value drops the key
            // instead of sending a blank one.
            if (!TextUtils.isEmpty(characterID)) {
                body.put("characterId", characterID);
            }
        }
        // The body map goes in the third argument, the slot where the POST requests here pass null
        // and put their JSON in the fourth instead.
        execute("GET", params, body, null);
    }
}
