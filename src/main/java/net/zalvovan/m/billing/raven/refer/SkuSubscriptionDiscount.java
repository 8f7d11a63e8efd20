package net.zalvovan.m.billing.raven.refer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Free trial or discounted first phase of a subscription, filled by SkuSubscription.
 */
public class SkuSubscriptionDiscount {
    public String displayAmount;
    public String amount;
    public long amountMicros;
    public String period;
    public int periodCount;
    public SkuSubscription.PeriodUnit periodUnit;
    public int priceCycles;
    public SkuSubscription.DiscountType discountType;
    public String currencyCd;
    public String currencySymbol;

    public JSONObject toJsonObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("DISCOUNT_TYPE", discountType.value);
            jsonObject.put("DISP_AMOUNT", displayAmount);
            jsonObject.put("AMOUNT", amount);
            jsonObject.put("AMOUNT_MICROS", amountMicros);
            jsonObject.put("CURRENCY_CD", currencyCd);
            jsonObject.put("CURRENCY_SYMBOL", currencySymbol);
            jsonObject.put("PERIOD", period);
            jsonObject.put("PERIOD_UNIT", periodUnit.value);
            jsonObject.put("PERIOD_COUNT", periodCount);
            jsonObject.put("PRICE_CYCLES", priceCycles);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
