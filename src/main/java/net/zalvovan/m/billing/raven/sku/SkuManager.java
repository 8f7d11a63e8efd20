package net.zalvovan.m.billing.raven.sku;

import android.content.Context;

import com.android.billingclient.api.ProductDetails;
import com.zalvovan.Log;
import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.core.SessionImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import net.zalvovan.m.billing.raven.helper.Utility;
import net.zalvovan.m.billing.raven.impl.google.GooglePlayIAPImpl;
import net.zalvovan.m.billing.raven.internal.CacheManager;
import net.zalvovan.m.billing.raven.listener.OnSkuListener;
import net.zalvovan.m.billing.raven.network.Network;
import net.zalvovan.m.billing.raven.refer.IAPConsts;
import net.zalvovan.m.billing.raven.refer.IAPResult;
import net.zalvovan.m.billing.raven.refer.IAPSku;
import net.zalvovan.m.billing.raven.refer.SkuData;
import net.zalvovan.m.billing.raven.refer.SkuSubscription;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Product list of the store: the billing server's products for the SkuData, priced by the market
 * where it knows them, kept with CacheManager.
 */
public class SkuManager {
    private static final String TAG = "SkuManager";

    private final Context context;

    public SkuManager(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * The server answers {"products":[...]} with each product in IAPSku's JSON form. The listener
     * gets BILL_SERVER_ERROR and no list when the server fails.
     */
    public void querySkuList(final SkuData skuData, final OnSkuListener listener) {
        JSONObject body = null;
        try {
            String json = skuData.toJSONString();
            body = json == null ? null : new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (body == null) {
            listener.onSkuList(new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE), null);
            return;
        }
        Network.request("SKU_LIST", "POST", SessionImpl.getInstance().getUrl(Network.URL_SKU_LIST),
                Collections.singletonMap(IAPConsts.PARAM_REQ_GAME_CD, skuData.getGameCode()), body,
                (responseCode, message, response) -> {
                    if (responseCode != 0) {
                        listener.onSkuList(new IAPResult(IAPResult.IAPResponse.BILL_SERVER_ERROR.getResponse(), responseCode, message), null);
                        return;
                    }
                    List<IAPSku> skuList = new ArrayList<>();
                    JSONArray products = response.optJSONArray("products");
                    for (int i = 0; products != null && i < products.length(); i++) {
                        JSONObject product = products.optJSONObject(i);
                        if (product != null) {
                            skuList.add(new IAPSku(product));
                        }
                    }
                    priceFromMarket(skuList, IAPConsts.ITEM_TYPE_INAPP, () ->
                            priceFromMarket(skuList, IAPConsts.ITEM_TYPE_SUBS, () -> {
                                CacheManager.saveSkuList(context, ConfigurationImpl.getInstance().getZone(),
                                        skuData.getStoreType(), skuData.getKindType(), skuList);
                                listener.onSkuList(new IAPResult(IAPResult.IAPResponse.RESPONSE_OK), skuList);
                            }));
                });
    }

    /**
     * Asks the market for the products of one item type and takes its prices for those it
     * returns. Without an answer the server's prices stay. Only the first answer counts: a client
     * that cannot connect answers once when its setup fails and again when it disconnects.
     */
    private void priceFromMarket(final List<IAPSku> skuList, final String itemType, final Runnable done) {
        List<String> productIds = new ArrayList<>();
        for (IAPSku sku : skuList) {
            if (itemType.equals(sku.getItemType()) || (itemType.equals(IAPConsts.ITEM_TYPE_INAPP) && sku.getItemType().isEmpty())) {
                productIds.add(sku.getProductId());
            }
        }
        if (productIds.isEmpty()) {
            done.run();
            return;
        }
        final AtomicBoolean answered = new AtomicBoolean();
        GooglePlayIAPImpl.getInstance().skuList(productIds, itemType, (result, details) -> {
            Log.d(TAG, "market " + itemType + " prices: " + result);
            if (answered.getAndSet(true)) {
                return;
            }
            if (result.isSuccess() && details != null) {
                for (IAPSku sku : skuList) {
                    ProductDetails detail = details.get(sku.getProductId());
                    if (detail != null) {
                        applyPrice(sku, detail);
                    }
                }
            }
            done.run();
        });
    }

    private static void applyPrice(IAPSku sku, ProductDetails detail) {
        String formattedPrice;
        long micros;
        String currency;
        ProductDetails.OneTimePurchaseOfferDetails oneTime = detail.getOneTimePurchaseOfferDetails();
        List<ProductDetails.SubscriptionOfferDetails> offers = detail.getSubscriptionOfferDetails();
        if (oneTime != null) {
            formattedPrice = oneTime.getFormattedPrice();
            micros = oneTime.getPriceAmountMicros();
            currency = oneTime.getPriceCurrencyCode();
        } else if (offers != null && !offers.isEmpty()) {
            List<ProductDetails.PricingPhase> phases = offers.get(0).getPricingPhases().getPricingPhaseList();
            if (phases.isEmpty()) {
                return;
            }
            sku.setSkuSubscription(new SkuSubscription(phases));
            ProductDetails.PricingPhase phase = phases.get(phases.size() - 1);
            formattedPrice = phase.getFormattedPrice();
            micros = phase.getPriceAmountMicros();
            currency = phase.getPriceCurrencyCode();
        } else {
            return;
        }
        String amount = Utility.getDigit(formattedPrice);
        String symbol = formattedPrice.replace(amount, "");
        sku.setDispAmount(formattedPrice);
        sku.setAmount(amount);
        sku.setAmountMicros(micros);
        sku.setCurrencyCd(currency);
        sku.setCurrencySymbol(Utility.trimAdvanced(symbol));
    }
}
