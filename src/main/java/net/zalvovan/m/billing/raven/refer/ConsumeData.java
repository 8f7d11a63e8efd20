package net.zalvovan.m.billing.raven.refer;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import net.zalvovan.m.billing.raven.Purchase;
import net.zalvovan.m.billing.raven.impl.PurchaseImpl;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The purchases the game asks to consume: a JSON array of purchase objects as the game received
 * them (Purchase.toJSONString), each optionally with the game server's verify "result".
 * result is 0 when the array parsed and holds at least one transaction; otherwise -9000 (no
 * text), -9999 (not a JSON array of objects), -7 (empty array) or -8 (no entry with a
 * transaction id).
 */
public class ConsumeData {

    /** The verify result the game gave for one transaction. */
    public static class Result {
        public long transactionId;
        public int result;

        Result(long transactionId, int result) {
            this.transactionId = transactionId;
            this.result = result;
        }
    }

    private final boolean isRemainTransactions;
    private int result;
    private final List<Purchase> consumeData = new ArrayList<>();
    private final List<Result> results = new ArrayList<>();

    public ConsumeData(boolean isRemainTransactions, String purchaseJsonArray) {
        this.isRemainTransactions = isRemainTransactions;
        result = parse(purchaseJsonArray);
    }

    private int parse(String purchaseJsonArray) {
        if (TextUtils.isEmpty(purchaseJsonArray)) {
            return -9000;
        }
        try {
            JSONArray array = new JSONArray(purchaseJsonArray);
            if (array.length() == 0) {
                return -7;
            }
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                PurchaseImpl purchase = new PurchaseImpl(item);
                if (purchase.getTransactionId() == 0) {
                    continue;
                }
                consumeData.add(purchase);
                results.add(new Result(purchase.getTransactionId(), item.optInt("result")));
            }
        } catch (JSONException e) {
            consumeData.clear();
            results.clear();
            return -9999;
        }
        return consumeData.isEmpty() ? -8 : 0;
    }

    /** True for purchases from the purchase flow, false for remaining transactions. */
    public boolean isPurchase() {
        return !isRemainTransactions;
    }

    public int getResult() {
        return result;
    }

    public List<Purchase> getConsumeData() {
        return consumeData;
    }

    public List<Result> getResults() {
        return results;
    }
}
