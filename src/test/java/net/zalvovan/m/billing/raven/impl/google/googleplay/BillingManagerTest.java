/*
 * Checks how purchases are kept and handed on, with FakePlayStore acting as the store. Before each
 * test, the billing server starts, a session is created and signed in, and a store with one
 * product is installed; @After uninstalls it so the library's own BillingManager returns.
 * Callbacks arrive on other threads, so their results go into AtomicReferences that the tests poll
 * with FakePlayStore.await.
 */
package net.zalvovan.m.billing.raven.impl.google.googleplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.android.billingclient.api.BillingClient;
import com.zalvovan.Session;

import java.io.File;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import host.BillingServer;
import host.Play;
import net.zalvovan.m.billing.raven.FakePlayStore;
import net.zalvovan.m.billing.raven.Purchase;
import net.zalvovan.m.billing.raven.refer.IAP;
import net.zalvovan.m.billing.raven.refer.IAPResult;
import net.zalvovan.m.billing.raven.refer.PurchaseData;
import net.zalvovan.m.billing.raven.refer.SkuData;
import net.zalvovan.m.billing.raven.sku.SkuManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules purchases rest on, with a store paid by this test. */
@RunWith(RobolectricTestRunner.class)
public class BillingManagerTest {
    /**
     * The last IAPResult from any callback. awaitResult takes it and resets it to null, so the
     * next wait sees only a new result.
     */
    private final AtomicReference<IAPResult> result = new AtomicReference<>();
    /**
     * Holds the purchase list from the latest getRemainTransactions callback; the pending and kind
     * "Y" tests expect it to be null.
     */
    private final AtomicReference<List<Purchase>> remain = new AtomicReference<>();
    private FakePlayStore store;

    @Before
    public void signInWithStore() throws Exception {
        BillingServer.start();
        Session.createSession(Play.start());
        Session.getInstance().signIn(r -> { });
        store = FakePlayStore.install("baduk_stones_100", 990000L);
    }

    @After
    public void closeStore() throws Exception {
        store.uninstall();
    }

    private IAPResult awaitResult() throws InterruptedException {
        FakePlayStore.await(() -> result.get() != null);
        return result.getAndSet(null);
    }

    /** Starts a purchase and waits until the store shows its billing flow. */
    private void startPurchase(long transactionId) throws Exception {
        // The count is read before purchasing, so the wait ends only when this purchase's buy
        // intent is requested, not an earlier one.
        int flows = store.billingFlows;
        IAP.purchase(new PurchaseData(new JSONObject().put("resCode", 0).put("transactionId", transactionId)
                .put("applicationId", "com.zalvovan.n2baduk").put("productId", "baduk_stones_100")
                .put("itemId", "1001").put("kindType", "D").toString()), (r, p) -> result.set(r));
        FakePlayStore.await(() -> store.billingFlows > flows);
    }

    private List<Purchase> remainTransactions() throws InterruptedException {
        IAP.getRemainTransactions((r, purchases) -> { remain.set(purchases); result.set(r); });
        // Fails the test unless the query answers 0.
        assertEquals(0, awaitResult().getResponse());
        return remain.get();
    }

    /** A token the store reports again is stored once, under the transaction id it was bought with. */
    @Test
    public void duplicateTokenKeepsOneTransaction() throws Exception {
        startPurchase(1234);
        store.pay("baduk_stones_100", "GPA.1", "tok-1", false);
        assertEquals(0, awaitResult().getResponse());
        // Puts the same token back into owned as a fresh, unacknowledged copy, so the next query
        // reports it again. The list must still hold it once, under 1234.
        store.owned.put("tok-1", store.purchase("baduk_stones_100", "GPA.1", "tok-1", false, false).getOriginalJson());

        List<Purchase> purchases = remainTransactions();
        assertEquals(1, purchases.size());
        assertEquals(1234, purchases.get(0).getTransactionId());
        assertEquals("tok-1", purchases.get(0).getToken());
    }

    /** A pending purchase is not handed on; once paid it comes back with its transaction id. */
    @Test
    public void pendingPurchaseKeepsItsTransactionId() throws Exception {
        startPurchase(777);
        store.pay("baduk_stones_100", "GPA.2", "tok-p", true);
        // A pending payment is expected to end the purchase with RESPONSE_PENDING and leave
        // nothing to hand on, so the query gives null.
        assertEquals(IAPResult.IAPResponse.RESPONSE_PENDING.getResponse(), awaitResult().getResponse());
        assertNull(remainTransactions());

        // Replaces the pending copy with a completed one under the same token. The next query is
        // expected to return it with transaction 777, and the store is expected to have consumed
        // tok-p.
        store.owned.put("tok-p", store.purchase("baduk_stones_100", "GPA.2", "tok-p", false, false).getOriginalJson());
        List<Purchase> purchases = remainTransactions();
        assertEquals(777, purchases.get(0).getTransactionId());
        assertEquals(List.of("tok-p"), store.consumedTokens);
    }

    /** Kind "Y" items are never stored or handed on; the store consumes them once acknowledged. */
    @Test
    public void kindYItemsAreOnlyConsumed() throws Exception {
        SkuData rewards = new SkuData();
        rewards.setKindType("Y");
        // Queries the SKU list for kind "Y" first. The two reward purchases that follow differ
        // only in acknowledged.
        new SkuManager(RuntimeEnvironment.getApplication()).querySkuList(rewards, (r, skus) -> result.set(r));
        assertEquals(0, awaitResult().getResponse());
        store.owned.put("tok-y1", store.purchase("baduk_video_reward", "", "tok-y1", false, true).getOriginalJson());
        store.owned.put("tok-y2", store.purchase("baduk_video_reward", "", "tok-y2", false, false).getOriginalJson());

        assertNull(remainTransactions());
        // Only the acknowledged tok-y1 is expected to be consumed, and neither purchase is handed
        // on.
        assertEquals(List.of("tok-y1"), store.consumedTokens);
    }

    /** A store error ends the purchase in the market error with the store's code; all but cancel are logged. */
    @Test
    public void storeErrorsEndInMarketError() throws Exception {
        // Files under _monitoringLog in the app's files dir count logged errors; the directory may
        // not exist before the first one.
        File monitoring = new File(RuntimeEnvironment.getApplication().getFilesDir(), "_monitoringLog");
        startPurchase(1);
        store.fail(BillingClient.BillingResponseCode.USER_CANCELED);
        IAPResult cancelled = awaitResult();
        assertEquals(IAPResult.IAPResponse.MARKET_ERROR.getResponse(), cancelled.getResponse());
        // The detail code is the store's code, 1 for USER_CANCELED, and a cancel is expected to
        // write no monitoring file.
        assertEquals(1, cancelled.getDetailCode());
        assertEquals("User cancelled", cancelled.getMessage());
        assertEquals(0, monitoring.exists() ? monitoring.list().length : 0);

        startPurchase(2);
        store.fail(BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED);
        // ITEM_ALREADY_OWNED gives detail code 7 and is expected to add exactly one monitoring
        // file.
        assertEquals(7, awaitResult().getDetailCode());
        assertEquals(1, monitoring.list().length);
    }
}
