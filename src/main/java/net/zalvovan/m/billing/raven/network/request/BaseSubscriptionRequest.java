package net.zalvovan.m.billing.raven.network.request;

import java.util.HashMap;
import java.util.Map;

import net.zalvovan.m.billing.raven.network.Network;
import net.zalvovan.m.billing.raven.network.callback.SubscriptionCallback;

import org.json.JSONObject;

/**
 * A request to the billing server. send() builds it and calls execute, which sends it to the
 * request's URL and answers the callback on the main thread.
 */
public abstract class BaseSubscriptionRequest {
    protected static final String TAG = "SubscriptionRequest";

    protected String subTag = "";
    private final String url;
    private final SubscriptionCallback callback;

    public BaseSubscriptionRequest(String url, SubscriptionCallback callback) {
        this.url = url;
        this.callback = callback;
    }

    public abstract void send();

    /**
     * GET sends params and the body map as the query; POST sends params as the query and
     * jsonBody as the body.
     */
    protected void execute(String method, Map<String, String> params, Map<String, String> body, JSONObject jsonBody) {
        Map<String, String> query = new HashMap<>(params);
        if (body != null) {
            query.putAll(body);
        }
        Network.request(subTag, method, url, query, jsonBody, callback);
    }
}
