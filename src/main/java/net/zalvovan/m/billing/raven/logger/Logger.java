package net.zalvovan.m.billing.raven.logger;

import android.content.Context;
import android.util.Log;

import com.zalvovan.core.ActivityManager;

import java.util.Map;

import net.zalvovan.m.billing.raven.refer.IAP;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Billing log: d() writes to logcat; e() also stores a monitoring entry through
 * com.zalvovan.logger.Logger, which uploads it later.
 */
public class Logger {
    private static final String TAG = "IAPLogger";

    public static final Logger INSTANCE = new Logger();

    private static Context marketContext;

    private Logger() {
    }

    /**
     * Keeps the application context of the session that created the billing library, for
     * entries written while no activity is current.
     */
    public static void setMarketContext() {
        Context context = ActivityManager.getInstance().getApplicationContext();
        if (context != null) {
            marketContext = context;
        }
    }

    public void d(String message) {
        Log.d(TAG, message);
    }

    public void e(String message, String errorCode, Map<String, ?> params) {
        Log.e(TAG, errorCode + " " + message + " " + params);
        Context context = ActivityManager.getInstance().getApplicationContext();
        if (context == null) {
            context = marketContext;
        }
        if (context == null) {
            return;
        }
        try {
            JSONObject entry = new JSONObject();
            entry.put("level", "ERROR");
            entry.put("tag", TAG);
            entry.put("errorCode", errorCode);
            entry.put("message", message);
            entry.put("market", IAP.getStoreType());
            entry.put("sdkVersion", IAP.getVersion());
            entry.put("params", params == null ? new JSONObject() : new JSONObject(params));
            com.zalvovan.logger.Logger.log(context, entry);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
