package net.zalvovan.m.billing.raven.refer;

/**
 * One subscription the market holds for the user, named by its market group id.
 */
public class MarketSubscriptionInfoItem {
    private final String marketGroupId;

    public MarketSubscriptionInfoItem(String marketGroupId) {
        this.marketGroupId = marketGroupId;
    }

    public String getMarketGroupId() {
        return marketGroupId;
    }
}
