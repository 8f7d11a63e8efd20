/*
 * Stores each product list as one JSON-array string in the private preferences file iapSkuCache,
 * under a key joining zone, store type and kind type with bars. Saving replaces the value for that
 * key; loading walks all stored keys and merges every match into one list.
 */
package net.zalvovan.m.billing.raven.internal;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.zalvovan.m.billing.raven.refer.IAPSku;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Keeps the product lists SkuManager received, one per zone, store and kind type. Kind "ALL"
 * reads every kind stored for the zone and store.
 */
public class CacheManager {
    private static final String CACHE_NAME = "iapSkuCache";
    public static final String KIND_ALL = "ALL";

    /**
     * Zone KR, store GOOGLE and kind INAPP give "KR|GOOGLE|INAPP"; an empty kind gives the prefix
     * "KR|GOOGLE|", which KIND_ALL matches.
     */
    private static String key(String zone, String storeType, String kindType) {
        return zone + "|" + storeType + "|" + kindType;
    }

    public static void saveSkuList(Context context, String zone, String storeType, String kindType, List<IAPSku> skuList) {
        // With no context or list the stored value stays as it was; an empty list stores "[]",
        // which loads as an empty, non-null list.
        if (context == null || skuList == null) {
            return;
        }
        JSONArray array = new JSONArray();
        for (IAPSku sku : skuList) {
            try {
                array.put(IAPSku.getJSONObject(sku));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        PreferencesManager.update(context, CACHE_NAME, key(zone, storeType, kindType), array.toString());
    }

    /** Returns null when nothing is stored for that key. */
    public static List<IAPSku> loadSkuList(Context context, String zone, String storeType, String kindType) {
        if (context == null) {
            return null;
        }
        SharedPreferences preferences = PreferencesManager.create(context, CACHE_NAME);
        List<IAPSku> skuList = null;
        for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
            // The merged order follows the preferences map, which has no set order.
            boolean wanted = KIND_ALL.equals(kindType)
                    ? entry.getKey().startsWith(key(zone, storeType, ""))
                    : entry.getKey().equals(key(zone, storeType, kindType));
            if (!wanted) {
                continue;
            }
            try {
                JSONArray array = new JSONArray(String.valueOf(entry.getValue()));
                // The list is created only once a matching entry parses, so null tells the caller
                // that nothing usable is stored.
                if (skuList == null) {
                    skuList = new ArrayList<>();
                }
                for (int i = 0; i < array.length(); i++) {
                    skuList.add(new IAPSku(array.getJSONObject(i)));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return skuList;
    }
}
