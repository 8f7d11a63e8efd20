package net.zalvovan.m.billing.raven.refer;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 상품 정보 클래스.
 *
 */
public class IAPSku {
    /**
     * Product description. Every string field starts as "" instead of null. source defaults to
     * "zalvovan" and kindType to "D". skuSubscription stays null until it is set.
     */
    private String itemId = "";
    private String productId = "";          //Play Store에 등록된 상품 ID
    private String amount = "";             //표기 금액
    private long amountMicros = 0;
    private String currencyCd = "";
    private String currencySymbol = "";     //통화 부호
    private String dispAmount = "";
    private String dispName = "";
    private String dispNote = "";
    private String source = "zalvovan";
    private String itemType = "";           //상품 타입(소모성 형태 - inapp , 구독 punch형 구독 - 구독)
    private String kindType = "D";           //상품 타입(D - DepositVgems , S - Subscription)
    private String itemGroupId = "";        //상품 그룹 ID
    private String productGroupId = "";     //구글 상품 그룹 ID
    private SkuSubscription skuSubscription;        //구독 정보

    public IAPSku() {
    }

    /**
     * Copies field by field. skuSubscription is shared with the source rather than copied. A null
     * argument throws.
     */
    public IAPSku(IAPSku mIAPSku) {
        this.itemId = mIAPSku.getItemId();
        this.productId = mIAPSku.getProductId();
        this.amount = mIAPSku.getAmount();
        this.amountMicros = mIAPSku.getAmountMicros();
        this.currencyCd = mIAPSku.getCurrencyCd();
        this.currencySymbol = mIAPSku.getCurrencySymbol();
        this.dispAmount = mIAPSku.getDispAmount();
        this.dispName = mIAPSku.getDispName();
        this.dispNote = mIAPSku.getDispNote();
        this.source = mIAPSku.getSource();
        this.itemType = mIAPSku.getItemType();
        this.kindType = mIAPSku.getKindType();
        this.itemGroupId = mIAPSku.getItemGroupId();
        this.productGroupId = mIAPSku.getProductGroupId();
        skuSubscription = mIAPSku.getSkuSubscription();
    }

    /**
     * Missing keys give "" for strings and 0 for AMOUNT_MICROS. amount is read from DISP_AMOUNT,
     * not AMOUNT. SUBSCRIPTION_INFO is never read here, so skuSubscription stays null.
     */
    public IAPSku(JSONObject mJsonObject) {
        this.itemId = mJsonObject.optString("PRODUCT_NO");
        this.productId = mJsonObject.optString("STORE_PRODUCT_NO");
        this.dispName = mJsonObject.optString("PRODUCT_NAME");
        this.dispNote = mJsonObject.optString("PRODUCT_NOTE");
        this.amount = mJsonObject.optString("DISP_AMOUNT");
        this.amountMicros = mJsonObject.optLong("AMOUNT_MICROS");
        this.currencyCd = mJsonObject.optString("CURRENCY_CD");
        this.currencySymbol = mJsonObject.optString("CURRENCY_SYMBOL");
        // Display amount is the symbol followed by the amount. For example, "$" and "1.99" give
        // "$1.99".
        this.dispAmount = currencySymbol + amount;
        this.itemGroupId = mJsonObject.optString("PRODUCT_GROUP_ID");
        this.productGroupId = mJsonObject.optString("MARKET_GROUP_ID");
        // Without KIND_TYPE, kindType stays "D" and itemType stays "". Any kind other than "S"
        // maps to inapp.
        if (mJsonObject.has("KIND_TYPE")) {                          //KIND_TYPE이 있을 때만 상품 타입 지정
            this.kindType = mJsonObject.optString("KIND_TYPE", "D");
            if (kindType.equals("S")) {
                this.itemType = IAPConsts.ITEM_TYPE_SUBS;
            } else {
                this.itemType = IAPConsts.ITEM_TYPE_INAPP;
            }
        }
    }

    public String getItemId() {
        return itemId;
    }

    public String getProductId() {
        return productId;
    }

    public String getAmount() {
        return amount;
    }

    public long getAmountMicros() {
        return amountMicros;
    }

    public String getCurrencyCd() {
        return currencyCd;
    }

    public String getCurrencySymbol() {
        return currencySymbol;
    }

    public String getDispName() {
        return dispName;
    }

    public String getDispNote() {
        return dispNote;
    }

    public String getSource() {
        return source;
    }

    public String getDispAmount() {
        return dispAmount;
    }

    public String getKindType() {
        return kindType;
    }

    public String getItemType() {
        return itemType;
    }

    public String getItemGroupId() {
        return itemGroupId;
    }

    public String getProductGroupId() {
        return productGroupId;
    }

    public SkuSubscription getSkuSubscription() {
        return skuSubscription;
    }

    /**
     * Returns null when there is no subscription.
     */
    public JSONObject getSkuSubscriptionJsonObject() {
        JSONObject skuSubscriptionJSONObject = null;
        if (skuSubscription != null) {
            skuSubscriptionJSONObject = skuSubscription.toJsonObject();
        }
        return skuSubscriptionJSONObject;
    }

    /**
     * 상품의 아이템 ID 지정.
     * 넷마블 아이템 ID.
     * @param mItemId 상품의 아이템 id
     */
    public void setItemId(String mItemId) {
        this.itemId = mItemId;
    }

    /**
     * 상품의 상품 ID 지정.
     * Google Play Store에 등록된 상품 ID.
     * @param mProductId 상품의 상품 id
     */
    public void setProductId(String mProductId) {
        this.productId = mProductId;
    }

    /**
     * 상품명 지정.
     * 사용자가 확인할 수 있는 상품이름을 지정한다.
     * @param mDispName 상품명
     */
    public void setDispName(String mDispName) {
        this.dispName = mDispName;
    }

    /**
     * 상품설명 지정.
     * 사용자가 확인할 수 있는 상품설명을 지정한다.
     * @param mDispNote 상품설명
     */
    public void setDispNote(String mDispNote) {
        this.dispNote = mDispNote;
    }

    /**
     * 상품 금액 통화코드 지정(ISO 4217 형식).
     * USD : 미국달러, KRW : 한국원 ,등
     * @param mCurrencyCd 통화코드
     */
    public void setCurrencyCd(String mCurrencyCd) {
        this.currencyCd = mCurrencyCd;
    }

    /**
     * 상품 금액 기호.
     * @param mCurrencySymbol 금액 기호
     */
    public void setCurrencySymbol(String mCurrencySymbol) {
        this.currencySymbol = mCurrencySymbol;
    }

    /**
     * 상품 금액 지정.
     * 국가별 표기 금액.
     * @param mAmount 국가별 표기 금액
     */
    public void setAmount(String mAmount) {
        this.amount = mAmount;
    }

    /**
     * 마이크로 단위 금액 지정.
     * 상품 금액을 마이크로 단위(1,USD = 1,000,000 MicroUSD)로 지정하여 상품금액을 마이크로 단위로 맞춰야한다.
     * @param mAmountMicros 마이크로 단위 금액
     */
    public void setAmountMicros(long mAmountMicros) {
        this.amountMicros = mAmountMicros;
    }

    /**
     * 상품 금액 (통화형태) 지정.
     * 상품 금액 (통화형태와 숫자)
     * @param mDispAmount 상품 금액 (통화형태와 숫자)
     */
    public void setDispAmount(String mDispAmount) {
        this.dispAmount = mDispAmount;
    }

    /**
     * 상품 소스 지정.
     * zalvovan 이외의 상품인 경우 그 값을 지정하여 처리한다.
     * @param mSource zalvovan 이외의 상품값
     */
    public void setSource(String mSource) {
        this.source = mSource;
    }

    /**
     * 구독 정보
     * @param skuSubscription 구독 정보
     */
    public void setSkuSubscription(SkuSubscription skuSubscription) {
        this.skuSubscription = skuSubscription;
    }

    /**
     * This form differs from the static getJSONObject. It URL-encodes the symbol and display
     * amount, so "$1.99" becomes "%241.99". It also writes PRODUCT_TYPE_CD but no SOURCE.
     */
    public JSONObject getJSONObject() throws JSONException, UnsupportedEncodingException {
        JSONObject jsonObject = new JSONObject();

        jsonObject.put("PRODUCT_NO", itemId);
        jsonObject.put("STORE_PRODUCT_NO", productId);

        jsonObject.put("AMOUNT", amount);
        jsonObject.put("AMOUNT_MICROS", amountMicros);
        jsonObject.put("CURRENCY_CD", currencyCd);
        // The UTF-8 charset is always available, so the declared UnsupportedEncodingException does
        // not occur in practice.
        jsonObject.put("CURRENCY_SYMBOL", URLEncoder.encode(currencySymbol, "UTF-8"));
        jsonObject.put("DISP_AMOUNT", URLEncoder.encode(dispAmount, "UTF-8"));
        jsonObject.put("PRODUCT_NAME", dispName);
        jsonObject.put("PRODUCT_NOTE", dispNote);
        jsonObject.put("PRODUCT_TYPE_CD", itemType);
        jsonObject.put("KIND_TYPE", kindType);
        jsonObject.put("PRODUCT_GROUP_ID", itemGroupId);
        jsonObject.put("MARKET_GROUP_ID", productGroupId);
        // With a null subscription, org.json removes the key instead of storing null.
        // SUBSCRIPTION_INFO is then absent.
        jsonObject.put("SUBSCRIPTION_INFO", getSkuSubscriptionJsonObject());
        return jsonObject;
    }

    /**
     * Writes raw, unencoded symbol and display amount, plus SOURCE. It never writes
     * PRODUCT_TYPE_CD. A null product throws.
     */
    public static JSONObject getJSONObject(IAPSku product) throws JSONException {
        JSONObject jsonObject = new JSONObject();

        jsonObject.put("PRODUCT_NO", product.getItemId());
        jsonObject.put("STORE_PRODUCT_NO", product.getProductId());
        jsonObject.put("AMOUNT", product.getAmount());

        jsonObject.put("AMOUNT_MICROS", product.getAmountMicros());
        jsonObject.put("CURRENCY_CD", product.getCurrencyCd());
        jsonObject.put("CURRENCY_SYMBOL", product.getCurrencySymbol());
        jsonObject.put("DISP_AMOUNT", product.getDispAmount());
        jsonObject.put("PRODUCT_NAME", product.getDispName());
        jsonObject.put("PRODUCT_NOTE", product.getDispNote());
        jsonObject.put("SOURCE", product.getSource());
        jsonObject.put("KIND_TYPE", product.getKindType());
        jsonObject.put("PRODUCT_GROUP_ID", product.getItemGroupId());
        jsonObject.put("MARKET_GROUP_ID", product.getProductGroupId());
        jsonObject.put("SUBSCRIPTION_INFO", product.getSkuSubscriptionJsonObject());
        return jsonObject;
    }

    /**
     * Inner, non-static class, so it can only be created through an IAPSku instance. Its
     * getJSONObject always returns an empty object.
     */
    @Deprecated
    public class Reward {
        private String itemId;
        private String itemName;

        public Reward(String itemId, String itemName) {
            this.itemId = itemId;
            this.itemName = itemName;
        }

        @Deprecated
        public String getItemId() {
            return itemId;
        }

        @Deprecated
        public String getItemName() {
            return itemName;
        }

        @Deprecated
        public JSONObject getJSONObject() {
            return new JSONObject();
        }
    }

    /*
        Deprecated
     */
    @Deprecated
    public String getSubscriptionGroupId() {
        return "";
    }
    @Deprecated
    public String getSubscriptionGroupName() {
        return "";
    }
    @Deprecated
    public String getSubscriptionDowngradeOption() {
        return "";
    }
    @Deprecated
    public String getSubscriptionUpgradeOption() {
        return "";
    }
    @Deprecated
    public int getSubscriptionGroupLevel() {
        return 0;
    }
    @Deprecated
    public String getIntroductoryAmount() {
        return "";
    }
    @Deprecated
    public String getDispIntroductoryAmount(){
        return "";
    }
    @Deprecated
    public String getIntroductoryPricePeriod(){
        return "";
    }
    @Deprecated
    public String getIntroductoryPriceCycles() {
        return "";
    }
    @Deprecated
    public String getFreeTrialPeriod() {
        return "";
    }
    @Deprecated
    public String getDsntRate() {
        return "";
    }
    @Deprecated
    public String getImgUrl(){
        return "";
    }
    /**
     * Returns null, not an empty list, so callers must check before iterating.
     */
    @Deprecated
    public List<Reward> getRewards() {
        return null;
    }
    @Deprecated
    public String getSubscriptionPeriod(){
        return "";
    }
    /**
     * The deprecated setters below discard their argument, and the matching getters still return
     * "".
     */
    @Deprecated
    public void setSubscriptionPeriod(String period){
    }
    @Deprecated
    public void setDispIntroductoryAmount(String amount) { }
    @Deprecated
    public void setIntroductoryAmount(String amount) { }
    @Deprecated
    public void setIntroductoryPricePeriod(String period){ }
    @Deprecated
    public void setIntroductoryPriceCycles(String cycles) { }
    @Deprecated
    public void setFreeTrialPeriod(String period) { }
    @Deprecated
    public void setDsntRate(String rate) { }
    @Deprecated
    public void setImgUrl(String url){ }

}
