/*
 * Tests IAPManager's entry points against the host billing server, with the market either absent
 * or replaced by FakePlayStore. Each test signs in first and clears the recorded native calls.
 * buy() installs the store once, starts a purchase, waits for a new billing flow, pays it and
 * returns the resulting nativePurchase call. Results arrive asynchronously, so awaitCall waits for
 * a named native call before the test reads it. The store is uninstalled after each test.
 */
package com.zalvovan.n2baduk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.zalvovan.core.LogImpl;

import java.util.List;
import java.util.Map;

import host.BillingServer;
import host.Play;
import kr.co.seltetro.utils.netmarbles.N2ZalvovanSSession;
import nativegame.Game;
import net.zalvovan.m.billing.raven.FakePlayStore;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** C1-C4: the game's billing entry points, with the store absent (unpaid) or paid by test code. */
@RunWith(RobolectricTestRunner.class)
public class IAPManagerTest {
    /**
     * Installed only by tests that need a market; null means no store is present.
     */
    private FakePlayStore store;

    @Before
    public void signIn() {
        BillingServer.start();
        Play.start();
        N2ZalvovanSSession.JcreateSession();
        Play.idle();
        N2ZalvovanSSession.JSignIn();
        Play.idle();
        // Drops the native calls made during sign-in, so each test sees only its own.
        Game.take();
    }

    @After
    public void closeStore() throws Exception {
        if (store != null) store.uninstall();
    }

    /**
     * The purchase JSON the game sends; the transaction id later comes back as payOrderNo and as
     * the third argument of nativePurchase.
     */
    static String purchaseInfo(String productId, long transactionId, String kindType) throws Exception {
        return new JSONObject().put("resCode", 0).put("transactionId", transactionId)
                .put("applicationId", "com.zalvovan.n2baduk").put("productId", productId)
                .put("itemId", "1001").put("kindType", kindType).toString();
    }

    static Game.Call awaitCall(String name) throws InterruptedException {
        // Waits until at least one call with that name is recorded, then returns the first.
        FakePlayStore.await(() -> !Game.calls(name).isEmpty());
        return Game.calls(name).get(0);
    }

    /** A paid purchase of the product; returns the game's nativePurchase call. */
    private Game.Call buy(String productId, long transactionId, String orderId) throws Exception {
        // Prices are in micros: 990000 is 0.99.
        if (store == null) store = FakePlayStore.install("baduk_stones_100", 990000L);
        IAPManager.Jpurchase("app-user", "game", purchaseInfo(productId, transactionId, "D"));
        // Counting flows before the purchase lets the wait see the new flow and not an earlier
        // one.
        int flows = store.billingFlows;
        FakePlayStore.await(() -> store.billingFlows > flows);
        store.pay(productId, orderId, "token-" + orderId, false);
        Game.Call call = awaitCall("nativePurchase");
        // Cleared so a later awaitCall sees only fresh calls.
        Game.take();
        return call;
    }

    /** C1: the billing server's products, with its prices where the market does not answer. */
    @Test
    public void skuListGivesTheServersProducts() throws Exception {
        IAPManager.JskuList("game", "user");
        JSONArray skus = new JSONObject((String) awaitCall("nativeSkuList").arg(0)).getJSONArray("skuList");
        // Idling after the first result shows that no second nativeSkuList follows.
        Play.idle();
        assertEquals(1, Game.calls("nativeSkuList").size());
        // Without a market, both products keep the server's prices.
        assertEquals(2, skus.length());
        JSONObject first = skus.getJSONObject(0);
        assertEquals("1001", first.getString("itemId"));
        assertEquals("$0.99", first.getString("dispAmount"));
        assertEquals("0.99", first.getString("amount"));
        assertEquals("USD", first.getString("currencyCd"));
        assertEquals("1002", skus.getJSONObject(1).getString("itemId"));
    }

    /** C1 with a market: its price replaces the server's for the product it knows. */
    @Test
    public void skuListTakesTheMarketsPrice() throws Exception {
        store = FakePlayStore.install("baduk_stones_100", 1190000L);
        IAPManager.JskuList("game", "user");
        JSONArray skus = new JSONObject((String) awaitCall("nativeSkuList").arg(0)).getJSONArray("skuList");
        // 1190000 micros is 1.19, in the market's currency, for the one product it knows; the
        // other keeps the server's $4.99.
        assertEquals("1.19 €", skus.getJSONObject(0).getString("dispAmount"));
        assertEquals("EUR", skus.getJSONObject(0).getString("currencyCd"));
        assertEquals("$4.99", skus.getJSONObject(1).getString("dispAmount"));
    }

    /** C2 unpaid: GooglePlayIAP runs and finishes with the market error; the game hears nothing. */
    @Test
    public void purchaseWithoutStoreEndsInMarketError() throws Exception {
        IAPManager.Jpurchase("app-user", "game", purchaseInfo("baduk_stones_100", 1234, "D"));
        Play.idle();
        assertTrue(Game.calls("nativePurchase").isEmpty());
        assertTrue(Play.top() instanceof Baduk);
        List<Map<String, Object>> logs = LogImpl.getInstance().getLogs();
        // The last log entry's data holds the result, and payOrderNo is the transaction id as a
        // string.
        Map<?, ?> response = (Map<?, ?>) logs.get(logs.size() - 1).get("data");
        assertEquals(-8610101, response.get("resultCode"));
        assertEquals(3, response.get("resultDetailCode"));
        assertEquals("1234", response.get("payOrderNo"));
    }

    /** C2 paid (test store): the game gets the market order id, product, transaction id, JSON, signature. */
    @Test
    public void paidPurchaseReachesTheGame() throws Exception {
        Game.Call call = buy("baduk_stones_100", 1234, "GPA.1111");
        assertEquals("GPA.1111", call.arg(0));
        assertEquals("baduk_stones_100", call.arg(1));
        assertEquals("1234", call.arg(2));
        // The signature is "sig-" plus the purchase token.
        assertEquals("sig-token-GPA.1111", call.arg(4));
        // The market's micros price is passed to the game in the purchase JSON.
        assertEquals("990000", new JSONObject((String) call.arg(3)).getString("amountMicrosOnMarket"));
        // Paying also consumes the token on the store.
        assertEquals(List.of("token-GPA.1111"), store.consumedTokens);
        // The purchase activity has closed once the result is out.
        assertFalse(Play.top() instanceof net.zalvovan.m.billing.raven.impl.google.GooglePlayIAP);
    }

    /** C4: stored transactions reach the game; a purchases-updated broadcast asks again. */
    @Test
    public void remainTransactionsAndBroadcastGiveStoredPurchases() throws Exception {
        buy("baduk_stones_100", 1234, "GPA.2222");
        IAPManager.JremainTransactions();
        Game.Call call = awaitCall("nativeRemainTransactions");
        assertEquals("GPA.2222", call.arg(0));
        assertEquals("1234", call.arg(2));
        Game.take();

        // The broadcast alone triggers another nativeRemainTransactions with the stored purchase.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.android.vending.billing.PURCHASES_UPDATED"));
        assertEquals("GPA.2222", awaitCall("nativeRemainTransactions").arg(0));
    }

    /** C3: consuming the game's purchases removes them from the stored transactions. */
    @Test
    public void consumeItemsRemovesStoredPurchases() throws Exception {
        Game.Call bought = buy("baduk_stones_100", 1234, "GPA.3333");
        // The argument is a JSON array holding the purchase JSON from nativePurchase.
        IAPManager.JconsumeItems(false, "[" + bought.arg(3) + "]");
        Game.Call call = awaitCall("nativeConsumeItems");
        assertEquals(true, call.arg(0));
        assertEquals(0, new JSONObject((String) call.arg(1)).getInt("response"));
        // The third argument is the length of the response text.
        assertEquals(((String) call.arg(1)).length(), call.arg(2));
        Game.take();

        IAPManager.JremainTransactions();
        Play.idle();
        // No call is awaited here, so idling, a short sleep and idling again leave room for any
        // late result before checking that none came.
        Thread.sleep(50);
        Play.idle();
        assertTrue(Game.calls("nativeRemainTransactions").isEmpty());
    }
}
