/*
 * Builds each subscription request from the session's URL setting and sends it, while request
 * performs one HTTP call. request runs one worker thread per call, adds the non-null query values
 * and writes a JSON body when one is given. It posts a code to the callback on the main thread: 0
 * with the parsed JSON for status 200, the HTTP status with the raw body text for other statuses,
 * and -1 with a message for a missing URL, a body that does not parse, or any exception.
 */
package net.zalvovan.m.billing.raven.network;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.zalvovan.Log;
import com.zalvovan.core.SessionImpl;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import net.zalvovan.m.billing.raven.Purchase;
import net.zalvovan.m.billing.raven.network.callback.SubscriptionCallback;
import net.zalvovan.m.billing.raven.network.request.SubscriptionInfoRequest;
import net.zalvovan.m.billing.raven.network.request.SubscriptionInitializeRequest;
import net.zalvovan.m.billing.raven.network.request.SubscriptionVerifyRequest;
import net.zalvovan.m.billing.raven.refer.PurchaseData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Billing server requests. Their URLs are the session's settings (SessionImpl.getUrl); each call
 * runs on its own thread and answers its callback on the main thread.
 */
public class Network {
    private static final String TAG = "IAPNetwork";
    /**
     * Ten seconds, applied separately to connecting and to reading.
     */
    private static final int TIMEOUT_MS = 10000;

    /**
     * Setting names passed to SessionImpl.getUrl, not URLs themselves.
     */
    public static final String URL_SKU_LIST = "iapSkuListUrl";
    public static final String URL_SUBSCRIPTION_INITIALIZE = "iapSubscriptionInitializeUrl";
    public static final String URL_SUBSCRIPTION_VERIFY = "iapSubscriptionVerifyUrl";
    public static final String URL_SUBSCRIPTION_INFO = "iapSubscriptionInfoUrl";

    public void sendSubscriptionInit(PurchaseData purchaseData, SubscriptionCallback callback) {
        new SubscriptionInitializeRequest(purchaseData, SessionImpl.getInstance().getUrl(URL_SUBSCRIPTION_INITIALIZE), callback).send();
    }

    public void sendSubscriptionVerify(String userCI, List<Purchase> purchases, SubscriptionCallback callback) {
        new SubscriptionVerifyRequest(userCI, purchases, SessionImpl.getInstance().getUrl(URL_SUBSCRIPTION_VERIFY), callback).send();
    }

    public void sendSubscriptionInfo(SubscriptionCallback callback) {
        new SubscriptionInfoRequest(SessionImpl.getInstance().getUrl(URL_SUBSCRIPTION_INFO), callback).send();
    }

    /**
     * Sends one request: the query holds the non-null values, a POST carries body as JSON. An
     * HTTP status other than 200 or a body that is not a JSON object comes back as a failure.
     */
    public static void request(final String name, final String method, final String url, final Map<String, String> query,
                               final JSONObject body, final SubscriptionCallback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        // A missing URL still answers through the main-thread handler, so the callback runs on the
        // main thread on every path.
        if (TextUtils.isEmpty(url)) {
            main.post(() -> callback.onResponse(-1, "No URL is set for " + name, null));
            return;
        }
        new Thread(() -> {
            int code;
            String message;
            JSONObject response = null;
            HttpURLConnection connection = null;
            try {
                Uri.Builder uri = Uri.parse(url).buildUpon();
                // A parameter with a null value is left out of the URL rather than sent empty.
                for (Map.Entry<String, String> entry : query.entrySet()) {
                    if (entry.getValue() != null) {
                        uri.appendQueryParameter(entry.getKey(), entry.getValue());
                    }
                }
                Log.d(TAG, name + " " + method + " " + uri + (body != null ? " " + body : ""));
                connection = (HttpURLConnection) new URL(uri.build().toString()).openConnection();
                connection.setRequestMethod(method);
                connection.setConnectTimeout(TIMEOUT_MS);
                connection.setReadTimeout(TIMEOUT_MS);
                // Without a body nothing is written and no Content-Type is set.
                if (body != null) {
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                    }
                }
                code = connection.getResponseCode();
                // Statuses below 400 read the normal stream and the others read the error stream,
                // which can be null; read turns null into empty text.
                InputStream in = code < HttpURLConnection.HTTP_BAD_REQUEST ? connection.getInputStream() : connection.getErrorStream();
                String text = read(in);
                Log.d(TAG, name + " response " + code + " " + text);
                // Only 200 counts as success; a 201 or 204 keeps its status as the code, with the
                // body text as the message and a null response.
                if (code == HttpURLConnection.HTTP_OK) {
                    response = new JSONObject(text);
                    code = 0;
                    message = "Success";
                } else {
                    message = text;
                }
            } catch (JSONException e) {
                code = -1;
                message = "Response is not JSON: " + e.getMessage();
            } catch (Exception e) {
                code = -1;
                message = e.toString();
            } finally {
                // Runs on success and on failure, so the connection is released either way.
                if (connection != null) {
                    connection.disconnect();
                }
            }
            // These locals are effectively final, which the posted lambda needs.
            final int finalCode = code;
            final String finalMessage = message;
            final JSONObject finalResponse = response;
            main.post(() -> callback.onResponse(finalCode, finalMessage, finalResponse));
        }, "IAP-" + name).start();
    }

    /**
     * Reads the whole stream as UTF-8 and closes it; a null stream gives an empty string.
     */
    private static String read(InputStream in) throws java.io.IOException {
        if (in == null) {
            return "";
        }
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = input.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }
}
