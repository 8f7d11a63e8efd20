package net.zalvovan.m.billing.raven.network.callback;

import org.json.JSONObject;

/**
 * Answer of a billing server request: responseCode 0 with the response body, or the HTTP status
 * (-1 when the server could not be reached) with a message and no body.
 */
public interface SubscriptionCallback {
    void onResponse(int responseCode, String message, JSONObject response);
}
