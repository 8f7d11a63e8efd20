package com.zalvovan.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Stand-in for the platform SDK's utilities: the device's id, which the SDK also uses as its
 * device key.
 */
public class Utils {
    /**
     * The system's ANDROID_ID; where the system has none (or no context is given), a stable id made
     * from the device's build.
     */
    public static String getAndroidID(Context context) {
        String id = null;
        if (context != null) {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        if (TextUtils.isEmpty(id)) {
            String build = Build.MANUFACTURER + "/" + Build.MODEL + "/" + Build.FINGERPRINT;
            id = UUID.nameUUIDFromBytes(build.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "").substring(0, 16);
        }
        return id;
    }
}
