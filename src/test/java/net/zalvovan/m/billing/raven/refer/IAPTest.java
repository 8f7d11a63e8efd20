/*
 * Drives the billing library's static IAP calls under Robolectric against the local BillingServer
 * and, where a test installs one, a FakePlayStore, then checks the IAPResult and payload that each
 * callback delivers. Before each test, signIn starts the server, builds the session on the app's
 * main activity, signs in and runs the pending work. After each test, closeStore puts the receipt
 * status back to unverified and uninstalls any store. Callbacks write into the two AtomicReference
 * fields, and awaitResult clears the result it takes, so one test can await several calls in turn.
 */
package net.zalvovan.m.billing.raven.refer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.zalvovan.Session;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import host.BillingServer;
import host.Play;
import net.zalvovan.m.billing.raven.FakePlayStore;
import net.zalvovan.m.billing.raven.Purchase;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** C5: the billing library's public API, its parameter checks and the billing server. */
@RunWith(RobolectricTestRunner.class)
public class IAPTest {
    /**
     * These are read once from the IAPResponse enum so that assertions compare the int codes that
     * getResponse() gives.
     */
    private static final int MARKET_ERROR = IAPResult.IAPResponse.MARKET_ERROR.getResponse();
    private static final int PARAMETER_INVALIDATE = IAPResult.IAPResponse.PARAMETER_INVALIDATE.getResponse();

    /**
     * The callbacks set these fields: result holds the IAPResult a call delivered, and answer
     * holds its payload (a purchase, subscription info or a list). AtomicReference makes a value
     * set from any thread visible to the waiting test.
     */
    private final AtomicReference<IAPResult> result = new AtomicReference<>();
    private final AtomicReference<Object> answer = new AtomicReference<>();
    /**
     * Only tests that install a store set this; it stays null otherwise, which is why closeStore
     * checks it before uninstalling.
     */
    private FakePlayStore store;

    @Before
    public void signIn() {
        // BillingServer.start returns at once when its server already runs, so calling it before
        // every test only starts it the first time.
        BillingServer.start();
        Session.createSession(Play.start());
        // The sign-in callback is left empty. Play.idle then runs the queued UI and render-thread
        // work, so the sign-in's pending steps run before the test body starts.
        Session.getInstance().signIn(r -> { });
        Play.idle();
    }

    @After
    public void closeStore() throws Exception {
        // receiptStatus is a static field, so it is reset here; otherwise a test that made
        // receipts verify would make later tests' receipts verify too.
        receiptStatus("UNVERIFIED");
        if (store != null) store.uninstall();
    }

    /** Test code only: the billing server's receipt status ("0" is a verified one in the settings). */
    private static void receiptStatus(String status) throws Exception {
        // The field is package-private in package host, so reflection with setAccessible is the
        // way in from this package. A static field takes null as the target.
        Field field = BillingServer.class.getDeclaredField("receiptStatus");
        field.setAccessible(true);
        field.set(null, status);
    }

    private IAPResult awaitResult() throws InterruptedException {
        // Waits until some callback has stored a result, then takes it and leaves null behind, so
        // the next awaitResult waits for a fresh result rather than returning the old one.
        FakePlayStore.await(() -> result.get() != null);
        return result.getAndSet(null);
    }

    /**
     * Every request built here has resCode 0 and the same app, product and item ids. Only kindType
     * and transactionId vary, which lets the parameter-check test reach each check in turn.
     */
    private static PurchaseData purchaseData(String kindType, long transactionId) throws Exception {
        return new PurchaseData(new JSONObject().put("resCode", 0).put("transactionId", transactionId)
                .put("applicationId", "com.zalvovan.n2baduk").put("productId", "baduk_stones_100")
                .put("itemId", "1001").put("kindType", kindType).toString());
    }

    /** subscribe: the billing server opens the order, then the absent market ends it unpaid. */
    @Test
    public void subscribeReachesTheServerAndEndsUnpaid() throws Exception {
        // BillingServer.initialize answers 404 unless itemId names a product whose KIND_TYPE is S.
        // The asserts below show that the order it opens fills transactionId, productId and
        // marketGroupId into this same object.
        PurchaseData subscription = PurchaseData.getSubsPurchaseData("2001", null, null);
        IAP.subscribe(subscription, (r, purchase) -> { answer.set(purchase); result.set(r); });
        // No store is installed, so the market step fails: the expected result is MARKET_ERROR
        // with no purchase, yet the server's order id has already been set.
        IAPResult r = awaitResult();
        assertEquals(MARKET_ERROR, r.getResponse());
        assertEquals(3, r.getDetailCode());
        assertNull(answer.get());
        assertNotEquals(0, subscription.getTransactionId());
        assertEquals("monthly", subscription.getProductId());
        assertEquals("baduk_premium_pass", subscription.getMarketGroupId());
    }

    /** getUserSubscriptions: the server's answer for the signed-in player, with nothing paid. */
    @Test
    public void userSubscriptionsComeFromTheServer() throws Exception {
        // The server's info answer echoes the playerId it was sent and always carries an empty
        // subscriptions array. The assertions therefore check that the library passed the
        // signed-in player's id through.
        IAP.getUserSubscriptions((r, info) -> { answer.set(info); result.set(r); });
        assertTrue(awaitResult().isSuccess());
        SubscriptionInfo info = (SubscriptionInfo) answer.get();
        assertEquals(Session.getInstance().getPlayerID(), info.playerId);
        assertTrue(info.subscriptions.isEmpty());
    }

    /**
     * consumeRemainSubscriptions: the store's subscription goes to the server; unverified it stays,
     * verified (set by this test) it is acknowledged and handed back.
     */
    @Test
    public void remainSubscriptionsAreAcknowledgedOnlyWhenVerified() throws Exception {
        // Registers one owned purchase under its token, so that the library finds a subscription
        // still held by the market.
        store = FakePlayStore.install();
        store.owned.put("subs-token", store.purchase("baduk_premium_pass", "GPA.7", "subs-token", false, false).getOriginalJson());
        IAP.consumeRemainSubscriptions((r, purchases) -> { answer.set(purchases); result.set(r); });
        IAPResult r = awaitResult();
        // The server stamps every receipt with the current status, here UNVERIFIED. The library
        // answers BILL_VERIFY_ERROR and hands back an empty list, and the purchase is still there
        // for the second call.
        assertEquals(IAPResult.IAPResponse.BILL_VERIFY_ERROR.getResponse(), r.getResponse());
        assertEquals(603, r.getDetailCode());
        assertTrue(((List<?>) answer.get()).isEmpty());

        receiptStatus("0");
        // This is the overload that takes a user id. With the status at "0", the same token
        // verifies, and its market transaction id comes back.
        IAP.consumeRemainSubscriptions("user-ci", (r2, purchases) -> { answer.set(purchases); result.set(r2); });
        assertTrue(awaitResult().isSuccess());
        List<?> acknowledged = (List<?>) answer.get();
        assertEquals(1, acknowledged.size());
        assertEquals("GPA.7", ((Purchase) acknowledged.get(0)).getTransactionIdOnMarket());
    }

    /** The parameter checks answer at once, each with its own result, before the market is asked. */
    @Test
    public void parameterChecksRefuseBadRequests() throws Exception {
        // No callback is given here, so the refusal is read from the return value alone.
        assertEquals(PARAMETER_INVALIDATE, IAP.purchase(purchaseData("D", 1), null));

        // Each call below fails one check: a kindType of S given to purchase, a zero
        // transactionId, a JSON without resCode, and a kindType of D given to subscribe. The
        // result is read without waiting, so each callback has run before its call returned.
        IAP.purchase(purchaseData("S", 1), (r, p) -> result.set(r));
        assertEquals(101, result.getAndSet(null).getDetailCode());
        IAP.purchase(purchaseData("D", 0), (r, p) -> result.set(r));
        assertTrue(result.getAndSet(null).getMessage().endsWith("transactionId is empty(0)."));
        IAP.purchase(new PurchaseData("{\"transactionId\":5}"), (r, p) -> result.set(r));
        assertTrue(result.getAndSet(null).getMessage().endsWith("resCode is null."));
        IAP.subscribe(purchaseData("D", 1), (r, p) -> result.set(r));
        assertEquals(201, result.getAndSet(null).getDetailCode());

        // With the flag false, both an empty array and unparsable JSON are refused. With it true,
        // the same empty array returns 0 and reports success.
        assertEquals(PARAMETER_INVALIDATE, IAP.consumeItems(new ConsumeData(false, "[]"), r -> result.set(r)));
        assertTrue(result.getAndSet(null).getMessage().endsWith("Nothing to consume"));
        assertEquals(PARAMETER_INVALIDATE, IAP.consumeItems(new ConsumeData(false, "{"), r -> result.set(r)));
        assertTrue(result.getAndSet(null).getMessage().contains("JSON Exception"));
        assertEquals(0, IAP.consumeItems(new ConsumeData(true, "[]"), r -> result.set(r)));
        assertTrue(result.getAndSet(null).isSuccess());

        assertEquals(PARAMETER_INVALIDATE, IAP.openSubscriptionManagement("").getResponse());
    }

    /**
     * Without a store the market's calls end in its error (the client answers each again when the
     * next one connects, so each keeps its own answer); the others answer as written.
     */
    @Test
    public void otherCallsWithoutStore() throws Exception {
        // No store is installed, so each market call ends in MARKET_ERROR. getMarketSubscriptions
        // still hands over an empty list, while getRemainTransactions hands over null, which is
        // why remain starts as a non-null list.
        IAP.getMarketSubscriptions((r, items) -> { answer.set(items); result.set(r); });
        assertEquals(MARKET_ERROR, awaitResult().getResponse());
        assertTrue(((List<?>) answer.get()).isEmpty());

        AtomicReference<List<Purchase>> remain = new AtomicReference<>(List.of());
        IAP.getRemainTransactions((r, purchases) -> { remain.set(purchases); result.set(r); });
        assertEquals(MARKET_ERROR, awaitResult().getResponse());
        assertNull(remain.get());

        IAP.showInAppMessage((r, code, token) -> result.set(r));
        assertEquals(MARKET_ERROR, awaitResult().getResponse());

        // antiFraud is expected to succeed even though no store is installed.
        IAP.antiFraud(r -> result.set(r));
        assertTrue(awaitResult().isSuccess());

        // The started intent does not resolve to one of the app's own activities, so Play keeps it
        // rather than launching it. idle runs the pending work, and takeStartedIntents then
        // returns it with the sku and package in its query.
        assertTrue(IAP.openSubscriptionManagement("monthly").isSuccess());
        Play.idle();
        Intent view = Play.takeStartedIntents().get(0);
        assertEquals("http://127.0.0.1:18480/subscriptions?sku=monthly&package=com.zalvovan.n2baduk", view.getDataString());
    }
}
