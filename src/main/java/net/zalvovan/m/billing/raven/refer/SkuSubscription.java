/*
 * Turns the pricing phases of one Google Play Billing subscription offer into a period summary
 * plus an optional intro discount, and serializes them as JSON. The last phase is taken as the
 * recurring price. When there is more than one phase, the first is read as the intro offer and
 * classed as a free trial if its price is zero. The two private helpers split ISO 8601 period
 * strings such as "P3M" into a count and a PeriodUnit. getPriceSymbol pulls a currency symbol out
 * of the formatted price.
 */
package net.zalvovan.m.billing.raven.refer;

import com.android.billingclient.api.ProductDetails;

import java.util.List;

import net.zalvovan.m.billing.raven.helper.Utility;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuSubscription {

    /**
     * value is the integer written to JSON. MINUTE is also what getPeriodUnit returns for any
     * suffix it does not recognize.
     */
    public enum PeriodUnit {
        MINUTE (0),
        HOUR (1),
        DAY (2),
        WEEK (3),
        MONTH (4),
        YEAR (5);

        final int value;

        PeriodUnit(int i) {
            value = i;
        }
    }

    /**
     * Chosen by price alone: a zero-priced intro phase is FREE_TRIAL, anything else is DISCOUNT.
     */
    public enum DiscountType {
        FREE_TRIAL (0),
        DISCOUNT (1);

        final int value;

        DiscountType(int i) {
            value = i;
        }
    }

    public String period;
    public PeriodUnit periodUnit;
    public int periodCount;
    /**
     * Stays null when there is only one pricing phase, and toJsonObject then omits DISCOUNT.
     */
    public SkuSubscriptionDiscount skuSubscriptionDiscount;

    /**
     * @brief 정기결제 상품 정보 파싱.
     */
    public SkuSubscription(List<ProductDetails.PricingPhase> pricingPhases) {
        // An empty list leaves period and periodUnit null and periodCount 0.
        if (!pricingPhases.isEmpty()) {
            // 빌링주기.
            period = pricingPhases.get(pricingPhases.size() - 1).getBillingPeriod();
            periodCount = getPeriodCount(period);
            periodUnit = getPeriodUnit(period);

            // 무료체험 및 할인 정보 확인.
            if (pricingPhases.size() > 1) {
                // Only the first phase is read, so with three phases the middle one is not
                // reflected.
                ProductDetails.PricingPhase pricingPhase = pricingPhases.get(0);

                SkuSubscriptionDiscount skuSubscriptionDiscount = new SkuSubscriptionDiscount();
                skuSubscriptionDiscount.displayAmount = pricingPhase.getFormattedPrice();
                skuSubscriptionDiscount.amount = Utility.getDigit(pricingPhase.getFormattedPrice());
                skuSubscriptionDiscount.amountMicros = pricingPhase.getPriceAmountMicros();

                skuSubscriptionDiscount.period = pricingPhase.getBillingPeriod();
                skuSubscriptionDiscount.periodCount = getPeriodCount(skuSubscriptionDiscount.period);
                skuSubscriptionDiscount.periodUnit = getPeriodUnit(skuSubscriptionDiscount.period);
                skuSubscriptionDiscount.priceCycles = pricingPhase.getBillingCycleCount();

                // Example: a phase with 0 micros is FREE_TRIAL, and one with 990000 micros is
                // DISCOUNT.
                skuSubscriptionDiscount.discountType = (pricingPhase.getPriceAmountMicros() == 0L) ? DiscountType.FREE_TRIAL : DiscountType.DISCOUNT;

                skuSubscriptionDiscount.currencyCd = pricingPhase.getPriceCurrencyCode();
                // Must run after discountType is set, because a free trial gets an empty symbol.
                skuSubscriptionDiscount.currencySymbol = getPriceSymbol(pricingPhase.getFormattedPrice(),
                        pricingPhase.getPriceCurrencyCode(), skuSubscriptionDiscount.discountType);
                this.skuSubscriptionDiscount = skuSubscriptionDiscount;
            }
        }
    }

    /**
     * @brief json 데이터 생성.
     */
    public JSONObject toJsonObject() {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("PERIOD", period);
            // The enum's int is written, not its name. For example, MONTH is written as 4.
            jsonObject.put("PERIOD_UNIT", periodUnit.value);
            jsonObject.put("PERIOD_COUNT", periodCount);
            if (skuSubscriptionDiscount != null)
                jsonObject.put("DISCOUNT", skuSubscriptionDiscount.toJsonObject());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    private int getPeriodCount(String billingPeriod) {
        int billingPeriodCount = -1;

        // "P3M" has length 3 and passes. All non-digits are stripped, so "P3M" gives 3. No digits
        // at all makes parseInt fail, and the method returns -1.
        if (billingPeriod != null && !billingPeriod.isEmpty() && billingPeriod.length() >= 3) {
            try {
                String countString = billingPeriod.replaceAll("[^0-9]","");
                billingPeriodCount = Integer.parseInt(countString);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return billingPeriodCount;
    }

    private PeriodUnit getPeriodUnit(String billingPeriod) {
        PeriodUnit billingPeriodUnit = PeriodUnit.MINUTE;
        if (billingPeriod != null && !billingPeriod.isEmpty() && billingPeriod.length() >= 3) {
            // Only the final letter picks the unit. For example, "P1W" gives WEEK, while a
            // trailing digit or an unlisted letter keeps MINUTE.
            char endChar = billingPeriod.charAt(billingPeriod.length() - 1);
            if (!Character.isAlphabetic(endChar))
                return billingPeriodUnit;

            String unitString = Character.toString(endChar);
            switch (unitString) {
                case "D": { // Day
                    billingPeriodUnit = PeriodUnit.DAY;

                    break;
                }
                case "W": { // WEEK
                    billingPeriodUnit = PeriodUnit.WEEK;

                    break;
                }
                case "M": { // Month
                    billingPeriodUnit = PeriodUnit.MONTH;

                    break;
                }
                case "Y":{ // Year
                    billingPeriodUnit = PeriodUnit.YEAR;

                    break;
                }
            }
        }

        return billingPeriodUnit;
    }

    /**
     * @brief 결제 금액 타입 설정.
     */
    private String getPriceSymbol(String formattedPrice, String priceCurrencyCode, DiscountType discountType) {
        if (discountType == DiscountType.FREE_TRIAL)
            return "";

        // The currency code is the fallback when no symbol can be cut out of the formatted price.
        String currencySymbol = priceCurrencyCode;
        if (formattedPrice != null && formattedPrice.length() > 0) {
            String onePrice = formattedPrice.trim();
            try {
                int startIndex = Utility.indexOfDigit(onePrice);
                int endIndex = Utility.indexOfLastDigit(onePrice);
                // If the first digit is at a positive index, everything before it is the symbol.
                // For example, a first digit at index 1 in "$4.99" gives "$".
                if (startIndex > 0) { // 숫자 앞에 기호 & currencyCode 오는 경우
                    currencySymbol = onePrice.substring(0, startIndex);

                } else if (startIndex == 0) { // 숫자 뒤에 기호 & currencyCode 오는 경우
                    // ++endIndex moves past the last digit. If that lands on the string end,
                    // nothing follows the number and the currency code is kept; otherwise the
                    // trailing text is the symbol.
                    if (endIndex > 0 && (++endIndex != onePrice.length()))
                        currencySymbol = onePrice.substring(endIndex);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Trims whichever value was chosen, so a suffix such as " €" loses its leading space.
        return Utility.trimAdvanced(currencySymbol);
    }

}
