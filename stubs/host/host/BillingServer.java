package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.zalvovan.core.SessionImpl;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import net.zalvovan.m.billing.raven.network.Network;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the billing server of the billing library (net.zalvovan.m.billing.raven): a plain
 * HTTP server on 127.0.0.1, on the port and paths of the iap*Url settings in
 * zalvovan-settings.properties. It answers the product list from billing-products.json and the
 * subscription initialize/verify/info requests from what they send. It answers unpaid: no
 * receipt verifies. Only test code may change that, by setting the package-private field
 * receiptStatus (there is no public way to do it, so the start cannot).
 */
public final class BillingServer {
    static final String UNVERIFIED = "UNVERIFIED";
    /** The status every receipt gets. */
    static volatile String receiptStatus = UNVERIFIED;
    private static final AtomicLong orderIds = new AtomicLong(System.currentTimeMillis());
    private static HttpServer server;
    private static JSONArray products;

    private BillingServer() {
    }

    /** Starts the server once per JVM; later calls do nothing. */
    public static synchronized void start() {
        if (server != null) {
            return;
        }
        try {
            SessionImpl settings = SessionImpl.getInstance();
            try (InputStream in = resource("billing-products.json")) {
                products = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
            URI skuUrl = URI.create(settings.getUrl(Network.URL_SKU_LIST));
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", skuUrl.getPort()), 0);
            http.createContext(skuUrl.getPath(), ex -> answer(ex, () -> skuList(body(ex))));
            http.createContext(path(settings, Network.URL_SUBSCRIPTION_INITIALIZE), ex -> answer(ex, () -> initialize(query(ex), body(ex))));
            http.createContext(path(settings, Network.URL_SUBSCRIPTION_VERIFY), ex -> answer(ex, () -> verify(body(ex))));
            http.createContext(path(settings, Network.URL_SUBSCRIPTION_INFO), ex -> answer(ex, () -> info(query(ex))));
            http.start();
            server = http;
        } catch (BindException e) {
            // Already listening: another copy of this class (another test sandbox) started it.
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("billing server not started", e);
        }
    }

    /** The products of the data file whose KIND_TYPE is the request's kindType (all for ALL). */
    private static JSONObject skuList(JSONObject request) throws JSONException {
        String kind = request.optString("kindType", "ALL");
        JSONArray list = new JSONArray();
        for (int i = 0; i < products.length(); i++) {
            JSONObject product = products.getJSONObject(i);
            if (kind.equals("ALL") || kind.equals(product.optString("KIND_TYPE", "D"))) {
                list.put(product);
            }
        }
        return new JSONObject().put("products", list);
    }

    /** Opens an order for the subscription item the player asks for. */
    private static JSONObject initialize(Map<String, String> query, JSONObject body) throws JSONException {
        String player = body.optString("playerId");
        if (isEmpty(query.get("gameToken")) || player.isEmpty()) {
            return error(401, "gameToken and playerId are required");
        }
        JSONObject item = find(body.optString("itemId"));
        if (item == null || !"S".equals(item.optString("KIND_TYPE"))) {
            return error(404, "no subscription item " + body.optString("itemId"));
        }
        return new JSONObject()
                .put("orderId", Long.toString(orderIds.incrementAndGet()))
                .put("marketProductCode", item.getString("STORE_PRODUCT_NO"))
                .put("type", "SUBSCRIPTION")
                .put("productGroupId", item.optString("PRODUCT_GROUP_ID"))
                .put("marketGroupId", item.optString("MARKET_GROUP_ID"))
                .put("profileId", "profile-" + player)
                .put("productCode", item.getString("PRODUCT_NO"))
                .put("amount", Double.parseDouble(item.optString("DISP_AMOUNT", "0")))
                .put("currencyCode", item.optString("CURRENCY_CD"));
    }

    /** One receipt per order; there is no store to check a token with, so none verifies. */
    private static JSONObject verify(JSONObject body) throws JSONException {
        String status = receiptStatus;
        JSONArray orders = body.optJSONArray("orders");
        JSONArray receipts = new JSONArray();
        for (int i = 0; orders != null && i < orders.length(); i++) {
            JSONObject order = orders.getJSONObject(i);
            JSONObject purchase = new JSONObject()
                    .put("purchaseToken", order.optString("token"))
                    .put("orderId", order.optString("orderId"))
                    .put("marketCode", "googleplay")
                    .put("products", order.optJSONArray("products"));
            receipts.put(new JSONObject().put("status", status).put("purchase", purchase));
        }
        return new JSONObject().put("receipts", receipts);
    }

    /** The player's subscriptions: none is paid. */
    private static JSONObject info(Map<String, String> query) throws JSONException {
        if (isEmpty(query.get("gameToken"))) {
            return error(401, "gameToken is required");
        }
        return new JSONObject().put("resultData", new JSONObject()
                .put("playerId", query.get("playerId"))
                .put("gameCode", query.get("gameCode"))
                .put("subscriptions", new JSONArray()));
    }

    private static JSONObject find(String itemId) throws JSONException {
        for (int i = 0; i < products.length(); i++) {
            if (products.getJSONObject(i).optString("PRODUCT_NO").equals(itemId)) {
                return products.getJSONObject(i);
            }
        }
        return null;
    }

    private static JSONObject error(int status, String message) throws JSONException {
        return new JSONObject().put("httpStatus", status).put("message", message);
    }

    private interface Answer {
        JSONObject get() throws JSONException, IOException;
    }

    /** Sends the answer as JSON; "httpStatus" in it sets the status (200 without). */
    private static void answer(HttpExchange ex, Answer answer) throws IOException {
        int status;
        JSONObject json;
        try {
            json = answer.get();
            status = (Integer) (json.has("httpStatus") ? json.remove("httpStatus") : 200);
        } catch (JSONException e) {
            status = 400;
            json = new JSONObject();
            try {
                json.put("message", "bad request: " + e.getMessage());
            } catch (JSONException ignored) {
            }
        }
        byte[] bytes = json.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static JSONObject body(HttpExchange ex) throws IOException, JSONException {
        String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        return text.isEmpty() ? new JSONObject() : new JSONObject(text);
    }

    private static Map<String, String> query(HttpExchange ex) {
        Map<String, String> query = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    private static String path(SessionImpl settings, String key) {
        return URI.create(settings.getUrl(key)).getPath();
    }

    private static InputStream resource(String name) throws IOException {
        InputStream in = BillingServer.class.getClassLoader().getResourceAsStream(name);
        if (in == null) {
            throw new IOException(name + " is not on the class path");
        }
        return in;
    }

    private static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }
}
