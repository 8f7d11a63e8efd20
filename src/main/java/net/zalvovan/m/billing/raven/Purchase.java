package net.zalvovan.m.billing.raven;

/**
 * One purchase as the billing library hands it on: the market's data plus this SDK's
 * transaction id. PurchaseImpl is the implementation.
 */
public interface Purchase {
    long getTransactionId();

    void setTransactionId(long transactionId);

    /** The market's order id. */
    String getTransactionIdOnMarket();

    String getProductId();

    String getToken();

    String getSignature();

    /** The market's purchase JSON, Base64-encoded. */
    String getPurchaseData();

    String getOriginalJsonOnMarket();

    int getPurchaseState();

    /** Price in micros as a decimal string, or null when the market gave none. */
    String getAmountMicrosOnMarket();

    String getCurrencyCodeOnMarket();

    String getMarketGroupId();

    String getStoreType();

    String toJSONString();
}
