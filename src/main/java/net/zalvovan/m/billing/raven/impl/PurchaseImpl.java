/*
 * Maps between three forms of a purchase: the Play Billing object, this set of fields, and a
 * JSONObject keyed by IAPConsts names. The Play constructor fills the market fields, while the
 * transaction id, item type, price, currency and market group arrive later through setters.
 * getJSONObject writes every field and the JSONObject constructor reads the same keys back.
 */
package net.zalvovan.m.billing.raven.impl;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import net.zalvovan.m.billing.raven.Purchase;
import net.zalvovan.m.billing.raven.refer.IAP;
import net.zalvovan.m.billing.raven.refer.IAPConsts;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase built from a Play Billing purchase, or a placeholder holding only the requested
 * transaction id and product id. It round-trips through JSON (getJSONObject and the JSONObject
 * constructor), which is how DataManager stores it.
 */
public class PurchaseImpl implements Purchase {
    /**
     * Written and read only here, unlike the other keys, which come from IAPConsts.
     */
    private static final String KEY_DEVELOPER_PAYLOAD = "developerPayload";

    /**
     * Text fields start empty rather than null, so a placeholder or a partly filled purchase still
     * writes every text key into its JSON.
     */
    private long transactionId = 0;
    private String transactionIdOnMarket = "";
    private String productId = "";
    private String token = "";
    private String signature = "";
    private String purchaseData = "";
    private String originalJsonOnMarket = "";
    private String developerPayload = "";
    private int purchaseState = 0;
    private String itemType = "";
    /**
     * Null means the market gave no price; getJSONObject then leaves the key out, because
     * JSONObject.put with a null value removes the key.
     */
    private String amountMicrosOnMarket = null;
    private String currencyCodeOnMarket = "";
    private String marketGroupId = "";
    /**
     * Read from IAP when the object is made; the JSON constructor keeps it as the default when the
     * stored JSON has no store type.
     */
    private String storeType = IAP.getStoreType();

    public PurchaseImpl() {
    }

    /**
     * Only the transaction id and product id are set; every other field keeps its default.
     */
    public PurchaseImpl(long transactionId, String productId) {
        this.transactionId = transactionId;
        this.productId = productId;
    }

    /**
     * The transaction id stays 0: the market purchase does not carry it.
     */
    public PurchaseImpl(com.android.billingclient.api.Purchase purchase) {
        // A null order id is stored as an empty string, keeping the field non-null.
        transactionIdOnMarket = purchase.getOrderId() == null ? "" : purchase.getOrderId();
        // Only the first product of the purchase is kept; a purchase listing none keeps the empty
        // product id.
        if (!purchase.getProducts().isEmpty()) {
            productId = purchase.getProducts().get(0);
        }
        token = purchase.getPurchaseToken();
        signature = purchase.getSignature();
        originalJsonOnMarket = purchase.getOriginalJson();
        // Base64 of the original JSON's UTF-8 bytes on one line (NO_WRAP), so here the two fields
        // carry the same JSON in two forms.
        purchaseData = Base64.encodeToString(originalJsonOnMarket.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        developerPayload = purchase.getDeveloperPayload();
        purchaseState = purchase.getPurchaseState();
    }

    /**
     * Missing keys fall back to the opt defaults: 0 for numbers and empty text, except the price,
     * which stays null, and the store type, which stays the current one from IAP. For example,
     * JSON holding only the transaction id 5 gives id 5, empty strings elsewhere and a null price.
     */
    public PurchaseImpl(JSONObject json) {
        transactionId = json.optLong(IAPConsts.KEY_TRANSACTIONID);
        transactionIdOnMarket = json.optString(IAPConsts.KEY_TRANSACTIONID_ONMARKET);
        productId = json.optString(IAPConsts.KEY_PRODUCTID);
        token = json.optString(IAPConsts.KEY_TOKEN);
        signature = json.optString(IAPConsts.KEY_SIGNATURE);
        purchaseData = json.optString(IAPConsts.KEY_PURCHASEDATA);
        originalJsonOnMarket = json.optString(IAPConsts.KEY_ORIGINAL_JSON_ONMARKET);
        developerPayload = json.optString(KEY_DEVELOPER_PAYLOAD);
        purchaseState = json.optInt(IAPConsts.KEY_PURCHASE_STATE);
        itemType = json.optString(IAPConsts.KEY_ITEM_TYPE);
        amountMicrosOnMarket = json.optString(IAPConsts.KEY_AMOUNT_MICROS_ONMARKET, null);
        currencyCodeOnMarket = json.optString(IAPConsts.KEY_CURRENCY_CODE_ONMARKET);
        marketGroupId = json.optString(IAPConsts.KEY_MARKET_GROUP_ID);
        storeType = json.optString(IAPConsts.KEY_STORE_TYPE, storeType);
    }

    /**
     * Expects a PurchaseImpl because it reads private fields through a cast; any other Purchase
     * implementation throws ClassCastException.
     */
    public static JSONObject getJSONObject(Purchase purchase) throws JSONException {
        PurchaseImpl p = (PurchaseImpl) purchase;
        JSONObject json = new JSONObject();
        json.put(IAPConsts.KEY_TRANSACTIONID, p.transactionId);
        json.put(IAPConsts.KEY_TRANSACTIONID_ONMARKET, p.transactionIdOnMarket);
        json.put(IAPConsts.KEY_PRODUCTID, p.productId);
        json.put(IAPConsts.KEY_TOKEN, p.token);
        json.put(IAPConsts.KEY_SIGNATURE, p.signature);
        json.put(IAPConsts.KEY_PURCHASEDATA, p.purchaseData);
        json.put(IAPConsts.KEY_ORIGINAL_JSON_ONMARKET, p.originalJsonOnMarket);
        json.put(KEY_DEVELOPER_PAYLOAD, p.developerPayload);
        json.put(IAPConsts.KEY_PURCHASE_STATE, p.purchaseState);
        json.put(IAPConsts.KEY_ITEM_TYPE, p.itemType);
        // With a null price the key is removed rather than written, and the JSON constructor turns
        // the missing key back into null through optString with a null default.
        json.put(IAPConsts.KEY_AMOUNT_MICROS_ONMARKET, p.amountMicrosOnMarket);
        json.put(IAPConsts.KEY_CURRENCY_CODE_ONMARKET, p.currencyCodeOnMarket);
        json.put(IAPConsts.KEY_MARKET_GROUP_ID, p.marketGroupId);
        json.put(IAPConsts.KEY_STORE_TYPE, p.storeType);
        return json;
    }

    @Override
    public String toJSONString() {
        // Returns null instead of throwing when building the JSON fails.
        try {
            return getJSONObject(this).toString();
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    public long getTransactionId() {
        return transactionId;
    }

    @Override
    public void setTransactionId(long transactionId) {
        this.transactionId = transactionId;
    }

    @Override
    public String getTransactionIdOnMarket() {
        return transactionIdOnMarket;
    }

    @Override
    public String getProductId() {
        return productId;
    }

    /**
     * Not part of Purchase: only code holding a PurchaseImpl can change the product id, item type,
     * price, currency or market group.
     */
    public void setProductId(String productId) {
        this.productId = productId;
    }

    @Override
    public String getToken() {
        return token;
    }

    @Override
    public String getSignature() {
        return signature;
    }

    @Override
    public String getPurchaseData() {
        return purchaseData;
    }

    @Override
    public String getOriginalJsonOnMarket() {
        return originalJsonOnMarket;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    @Override
    public int getPurchaseState() {
        return purchaseState;
    }

    public void setItemType(String itemType) {
        this.itemType = itemType;
    }

    @Override
    public String getAmountMicrosOnMarket() {
        return amountMicrosOnMarket;
    }

    /**
     * Stores the price as decimal text; for example, 4990000 micros becomes "4990000", which
     * getAmountMicrosOnMarket returns unchanged.
     */
    public void setAmountMicrosOnMarket(long amountMicros) {
        amountMicrosOnMarket = Long.toString(amountMicros);
    }

    @Override
    public String getCurrencyCodeOnMarket() {
        return currencyCodeOnMarket;
    }

    public void setCurrencyCodeOnMarket(String currencyCode) {
        currencyCodeOnMarket = currencyCode;
    }

    @Override
    public String getMarketGroupId() {
        return marketGroupId;
    }

    public void setMarketGroupId(String marketGroupId) {
        this.marketGroupId = marketGroupId;
    }

    @Override
    public String getStoreType() {
        return storeType;
    }
}
