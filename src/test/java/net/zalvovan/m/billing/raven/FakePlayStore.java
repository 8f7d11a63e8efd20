/*
 * Stands in for the Play Store's in-app billing service as a Binder, whose onTransact answers the
 * AIDL calls made by the billing client. install registers the service with the shadow package
 * manager so that a bind returns this store. It then builds a new BillingManager, writes it into
 * GooglePlayIAPImpl's mBillingManager by reflection, and waits for its client to be ready.
 * uninstall ends the connection and restores the replaced manager. Tests end a running purchase
 * with pay or fail, which call the manager's onPurchasesUpdated directly, and steer purchase
 * queries through owned, which onTransact reads and a consume empties.
 */
package net.zalvovan.m.billing.raven;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Bundle;
import android.os.Parcel;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import host.Play;
import net.zalvovan.m.billing.raven.impl.google.GooglePlayIAPImpl;
import net.zalvovan.m.billing.raven.impl.google.googleplay.BillingManager;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/**
 * Test code only: a Play Store that answers paid. It is the store's billing service (the AIDL
 * calls the real billing client makes), bound in place of the absent Play Store, and a fresh
 * BillingManager connected to it replaces the library's one until {@link #uninstall()}.
 */
public final class FakePlayStore extends Binder {
    /**
     * The interface token every incoming parcel must carry; enforceInterface checks it before any
     * argument is read.
     */
    private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

    /**
     * Maps each product id to its product-details JSON, in install order. getSkuDetails answers
     * only the ids found here.
     */
    private final Map<String, String> products = new LinkedHashMap<>();
    /** Purchases the store holds (not consumed): token, JSON. */
    public final Map<String, String> owned = Collections.synchronizedMap(new LinkedHashMap<>());
    /**
     * Holds tokens in the order consume calls arrive; a token is added even when owned did not
     * hold it.
     */
    public final List<String> consumedTokens = Collections.synchronizedList(new ArrayList<>());
    /**
     * Counts buy-intent requests. It is volatile because the billing client calls in on its own
     * threads while tests poll the count.
     */
    public volatile int billingFlows;

    private BillingManager manager;
    private BillingClient client;
    /**
     * The manager held by GooglePlayIAPImpl before install, which uninstall writes back.
     */
    private BillingManager replaced;

    /** Installs the store with one-time products (id and price in micros). */
    public static FakePlayStore install(Object... idsAndMicros) throws Exception {
        FakePlayStore store = new FakePlayStore();
        // Arguments come in pairs, an id and then a Long price in micros. An odd count throws
        // ArrayIndexOutOfBoundsException, and an int price throws ClassCastException. For 990000L
        // the formatted price is 0.99 € (990000 / 1e6), using the default locale's decimal sign.
        for (int i = 0; i < idsAndMicros.length; i += 2) {
            long micros = (Long) idsAndMicros[i + 1];
            store.products.put((String) idsAndMicros[i], new JSONObject()
                    .put("productId", idsAndMicros[i]).put("type", "inapp").put("title", idsAndMicros[i])
                    .put("name", idsAndMicros[i]).put("description", "").put("oneTimePurchaseOfferDetails", new JSONObject()
                            .put("priceAmountMicros", micros).put("priceCurrencyCode", "EUR")
                            .put("formattedPrice", String.format("%.2f €", micros / 1e6))).toString());
        }
        Application app = RuntimeEnvironment.getApplication();
        ComponentName service = new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService");
        // Lets an intent with the BIND action resolve to this service, and makes binding to it
        // hand back this store as the Binder.
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(service);
        shadowOf(app.getPackageManager()).addIntentFilterForService(service,
                new IntentFilter("com.android.vending.billing.InAppBillingService.BIND"));
        shadowOf(app).setComponentNameAndServiceForBindService(service, store);
        store.manager = new BillingManager(app);
        store.replaced = store.swap(store.manager);
        // Reads the client from the private mBillingClient field, so install can wait for its
        // connection before returning.
        Field field = BillingManager.class.getDeclaredField("mBillingClient");
        field.setAccessible(true);
        store.client = (BillingClient) field.get(store.manager);
        // await throws AssertionError if the client is not ready within its 500 rounds.
        await(() -> store.client.isReady());
        return store;
    }

    /** Ends the connection and puts the library's own BillingManager back. */
    public void uninstall() throws Exception {
        // Ends the client's connection before the old manager is written back.
        client.endConnection();
        swap(replaced);
    }

    /** The store's answer to the running purchase: a Play purchase of the product. */
    public Purchase pay(String productId, String orderId, String token, boolean pending) throws JSONException {
        Purchase purchase = purchase(productId, orderId, token, pending, false);
        // The purchase is also kept in owned, so later getPurchases answers report it until a
        // consume removes it.
        owned.put(token, purchase.getOriginalJson());
        manager.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
                Collections.singletonList(purchase));
        return purchase;
    }

    /** The store's answer to the running purchase: an error code. */
    public void fail(int responseCode) {
        // A null purchase list goes with the error code, straight to the manager without passing
        // through the binder.
        manager.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(responseCode).build(), null);
    }

    public Purchase purchase(String productId, String orderId, String token, boolean pending, boolean acknowledged) throws JSONException {
        // Pending purchases get purchaseState 4 and others 0. The signature is "sig-" plus the
        // token, and purchaseTime is the current wall-clock time.
        return new Purchase(new JSONObject().put("orderId", orderId)
                .put("packageName", RuntimeEnvironment.getApplication().getPackageName())
                .put("productId", productId).put("purchaseTime", System.currentTimeMillis())
                .put("purchaseState", pending ? 4 : 0).put("purchaseToken", token)
                .put("acknowledged", acknowledged).put("quantity", 1).toString(), "sig-" + token);
    }

    /** Runs the UI and render threads until the condition holds (the client works on its own threads). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // Runs up to 500 rounds with a 10 ms sleep each, so a wait gives up after roughly five
        // seconds plus the time the idle calls take.
        for (int i = 0; i < 500; i++) {
            Play.idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
        // Each call starts with the token, an int and a string. They are read and dropped here so
        // the remaining arguments line up for the cases below.
        data.enforceInterface(DESCRIPTOR);
        data.readInt();
        data.readString();
        // Every reply starts with no-exception. Cases that break go on to write flag 1 and the
        // Bundle, whose RESPONSE_CODE starts at 0.
        reply.writeNoException();
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", 0);
        switch (code) {
            // These calls take a bare int result of 0, so they return before any Bundle is
            // written.
            case 1: case 5: case 10: // isBillingSupported, consume (old), isBillingSupportedExtraParams
                reply.writeInt(0);
                return true;
            case 901: { // getSkuDetailsExtraParams
                // Skips a string, then reads the request Bundle only when the presence flag is
                // non-zero. Ids not in products are left out of DETAILS_LIST without failing the
                // call.
                data.readString();
                Bundle request = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : new Bundle();
                ArrayList<String> details = new ArrayList<>();
                for (String id : request.getStringArrayList("ITEM_ID_LIST")) {
                    if (products.containsKey(id)) details.add(products.get(id));
                }
                answer.putStringArrayList("DETAILS_LIST", details);
                break;
            }
            case 8: // getBuyIntentExtraParams
                // Raised before the buy intent is returned; BillingManagerTest.startPurchase waits
                // for this count to grow.
                billingFlows++;
                answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0,
                        new Intent("com.android.vending.billing.PURCHASE"), PendingIntent.FLAG_IMMUTABLE));
                break;
            case 11: // getPurchasesExtraParams
                // Answers with every owned purchase. Each product id is pulled out of the JSON
                // text by a regex, so {"productId":"baduk_stones_100",...} gives baduk_stones_100,
                // and every signature is just "sig".
                ArrayList<String> json = new ArrayList<>(owned.values());
                ArrayList<String> ids = new ArrayList<>();
                ArrayList<String> signatures = new ArrayList<>();
                for (String purchase : json) {
                    ids.add(purchase.replaceAll(".*\"productId\":\"([^\"]*)\".*", "$1"));
                    signatures.add("sig");
                }
                answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", ids);
                answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", json);
                answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
                break;
            case 12: // consumePurchaseExtraParams
                // The token is the next string in the parcel. It is recorded and removed from
                // owned, so the purchase drops out of later getPurchases answers.
                String token = data.readString();
                consumedTokens.add(token);
                owned.remove(token);
                break;
            case 902: // acknowledgePurchaseExtraParams
                break;
            default:
                // Any other call is printed and answered with FEATURE_NOT_SUPPORTED instead of
                // failing the transaction.
                System.out.println("FakePlayStore: unanswered call " + code);
                answer.putInt("RESPONSE_CODE", BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED);
        }
        // Flag 1 tells the reader that a Bundle follows.
        reply.writeInt(1);
        answer.writeToParcel(reply, 0);
        return true;
    }

    /**
     * Reads the manager that GooglePlayIAPImpl's instance holds, through the private
     * mBillingManager field.
     */
    private static BillingManager current() throws Exception {
        Field field = GooglePlayIAPImpl.class.getDeclaredField("mBillingManager");
        field.setAccessible(true);
        return (BillingManager) field.get(GooglePlayIAPImpl.getInstance());
    }

    /**
     * Writes next into that field and returns what was there, which install keeps for uninstall.
     */
    private BillingManager swap(BillingManager next) throws Exception {
        BillingManager previous = current();
        Field field = GooglePlayIAPImpl.class.getDeclaredField("mBillingManager");
        field.setAccessible(true);
        field.set(GooglePlayIAPImpl.getInstance(), next);
        return previous;
    }
}
