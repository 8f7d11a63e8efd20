/*
 * Reads device values from the SDK and sends game logs for native callers. The two getters read
 * their value on the UI thread and then hand it to the rendering thread, where the matching native
 * callback receives the string and its length. The log methods post Log.sendGameLog to the UI
 * thread.
 */
package kr.co.seltetro.utils.netmarbles;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalvovan.Log;
import com.zalvovan.Util;

import java.util.Map;

public class N2ZalvovanSUtil {
    public static void JgetTimeZone() {
        N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final String result = Util.getTimeZone();
                N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() {
                    @Override
                    public void run() {
                        // length() counts UTF-16 units, not bytes, so a value with multibyte
                        // characters reports fewer units than its UTF-8 size.
                        nativeGetTimeZone(result,result.length());
                    }
                });
            }
        });
    }
    public static void JgetNMDeviceKey() {
        N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final String result = Util.getNMDeviceKey();
                N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() {
                    @Override
                    public void run() {
                        nativeGetNMDeviceKey(result,result.length());
                    }
                });
            }
        });
    }

    /**
     * Parses logParams as a JSON object into a map with Gson before sending. Gson yields JSON
     * numbers as Double, and null or empty input gives a null map.
     */
    public static void JnetmarbleSLog(final int categoryCode, final int actionCode, final String pcSeqNo, final String logParams) {
        N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Gson gson = new Gson();
                java.util.Map<String, Object> tmpValue = gson.fromJson(logParams, new TypeToken<Map<String, Object>>(){}.getType());
                Log.sendGameLog(categoryCode, actionCode, pcSeqNo, tmpValue);
            }
        });
    }

    /**
     * Overload for callers that already hold a map, which is passed on unchanged.
     */
    public static void JnetmarbleSLog(final int categoryCode, final int actionCode, final String pcSeqNo, final Map<String, Object> logParams) {
        N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.sendGameLog(categoryCode, actionCode, pcSeqNo, logParams);
            }
        });
    }

    public static native void nativeGetTimeZone(String timeZone, int length);
    public static native void nativeGetNMDeviceKey(String nmDeviceKey, int length);
}
