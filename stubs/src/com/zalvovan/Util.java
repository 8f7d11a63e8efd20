package com.zalvovan;

import com.zalvovan.core.ActivityManager;
import com.zalvovan.util.Utils;

import java.util.TimeZone;

/** Stand-in for the platform SDK's utilities: the device's time zone and device key. */
public class Util {
    /** The default time zone's id, e.g. "Asia/Seoul". */
    public static String getTimeZone() {
        return TimeZone.getDefault().getID();
    }

    public static String getNMDeviceKey() {
        return Utils.getAndroidID(ActivityManager.getInstance().getApplicationContext());
    }
}
