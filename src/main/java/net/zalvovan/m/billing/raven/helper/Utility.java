package net.zalvovan.m.billing.raven.helper;

import android.app.Activity;
import android.content.Context;

import java.util.concurrent.ThreadLocalRandom;

/**
 * Small helpers of the billing library: price text, locally made transaction ids and the device
 * ids sent with subscription verification.
 */
public class Utility {
    private static final String FEATURE_GOOGLE_PLAY_GAMES = "com.google.android.play.feature.HPE_EXPERIENCE";

    private static String adid = "";
    private static String appSetId = "";

    /**
     * No advertising-id provider is part of this build, so the id stays empty.
     */
    public static void initADID(Activity activity) {
        adid = "";
    }

    /**
     * No app-set-id provider is part of this build, so the id stays empty.
     */
    public static void initAppSetId(Activity activity) {
        appSetId = "";
    }

    public static String getADID() {
        return adid;
    }

    public static String getAppSetId() {
        return appSetId;
    }

    /** True when running on Google Play Games for PC. */
    public static boolean isGooglePlayGames(Context context) {
        return context.getPackageManager().hasSystemFeature(FEATURE_GOOGLE_PLAY_GAMES);
    }

    /** Index of the first digit, or -1. */
    public static int indexOfDigit(String text) {
        for (int i = 0; i < text.length(); i++) {
            if (Character.isDigit(text.charAt(i))) {
                return i;
            }
        }
        return -1;
    }

    /** Index of the last digit, or -1. */
    public static int indexOfLastDigit(String text) {
        for (int i = text.length() - 1; i >= 0; i--) {
            if (Character.isDigit(text.charAt(i))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The number in a formatted price, from its first to its last digit: "$4.99" gives "4.99",
     * "4,99 €" gives "4,99". Text without digits gives "".
     */
    public static String getDigit(String formattedPrice) {
        if (formattedPrice == null) {
            return "";
        }
        int start = indexOfDigit(formattedPrice);
        if (start < 0) {
            return "";
        }
        return formattedPrice.substring(start, indexOfLastDigit(formattedPrice) + 1);
    }

    /** Trims white space including no-break spaces, which String.trim keeps. */
    public static String trimAdvanced(String text) {
        if (text == null) {
            return null;
        }
        return text.replaceAll("^[\\s\\u00A0\\u202F]+|[\\s\\u00A0\\u202F]+$", "");
    }

    /**
     * A transaction id made on the device: the prefix digit, then 15 digits from the clock and a
     * random number. Ids made this way start with the prefix (9 in BillingManager), which tells
     * them from the billing server's ids.
     */
    public static long generateTransactionId(int prefix) {
        long time = System.currentTimeMillis() % 1_000_000_000_000L;
        return prefix * 1_000_000_000_000_000L + time * 1000 + ThreadLocalRandom.current().nextInt(1000);
    }
}
