package nativegame;

import com.zalvovan.n2baduk.IAPManager;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Stand-in for the native side of IAPManager: each native method lands in {@link Game}. */
@Implements(IAPManager.class)
public class ShadowIAPManager {
    @Implementation
    protected static void nativePurchase(String trId, String productId, String transactionId, String purchaseJson, String signature) {
        Game.record("nativePurchase", trId, productId, transactionId, purchaseJson, signature);
    }

    @Implementation
    protected static void nativeConsumeItems(boolean result, String msg, int size_of_msg) {
        Game.record("nativeConsumeItems", result, msg, size_of_msg);
    }

    @Implementation
    protected static void nativeConsumePurchases(boolean result, String msg, int size_of_msg) {
        Game.record("nativeConsumePurchases", result, msg, size_of_msg);
    }

    @Implementation
    protected static void nativeConsumeRemainTransactions(boolean result, String msg, int size_of_msg) {
        Game.record("nativeConsumeRemainTransactions", result, msg, size_of_msg);
    }

    @Implementation
    protected static void nativeRemainTransactions(String trId, String productId, String transactionId, String purchaseJson, String signature) {
        Game.record("nativeRemainTransactions", trId, productId, transactionId, purchaseJson, signature);
    }

    @Implementation
    protected static void nativeSkuList(String json) {
        Game.record("nativeSkuList", json);
    }
}
