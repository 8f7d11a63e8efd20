package com.zalvovan;

import java.util.Locale;

/**
 * Stand-in for the platform SDK's configuration: it keeps what the game sets. The language
 * defaults to the device's (English where the SDK does not know it).
 */
public class Configuration {
    /** The languages the SDK knows, each with its value ("ll-cc"). */
    public enum Language {
        KOREAN("ko-kr"), JAPANESE("ja-jp"), ENGLISH("en-us"), THAI("th-th"), CHINESE_SIMPLIFIED("zh-cn"),
        CHINESE_TRADITIONAL("zh-tw"), TURKISH("tr-tr"), ARABIC("ar-eg"), FRENCH("fr-fr"), ITALIAN("it-it"),
        GERMAN("de-de"), SPANISH("es-es"), PORTUGUESE("pt-pt"), INDONESIAN("id-id"), RUSSIAN("ru-ru");

        private final String value;

        Language(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        /**
         * The language for "ll-cc", "ll_CC" or a bare "ll" (the first language with that language
         * part, e.g. "en" → en-us), or null when the SDK does not know it.
         */
        public static Language getLanguage(String code) {
            if (code == null) return null;
            String value = code.trim().replace('_', '-').toLowerCase(Locale.ROOT);
            for (Language language : values()) {
                if (language.value.equals(value)) return language;
            }
            for (Language language : values()) {
                if (language.value.startsWith(value + "-")) return language;
            }
            return null;
        }
    }

    private static final String SDK_VERSION = "1.0.0";

    private static String gameCode;
    private static String gmc2Url;
    private static int httpTimeOutSec = 30;
    private static String market;
    private static boolean useLog;
    private static String zone;
    private static Language language;
    private static String customLanguage;

    public static String getSDKVersion() {
        return SDK_VERSION;
    }

    public static void setGameCode(String code) {
        gameCode = code;
    }

    public static String getGameCode() {
        return gameCode;
    }

    public static void setGMC2Url(String url) {
        gmc2Url = url;
    }

    public static String getGMC2Url() {
        return gmc2Url;
    }

    public static void setHttpTimeOutSec(int sec) {
        httpTimeOutSec = sec;
    }

    public static int getHttpTimeOutSec() {
        return httpTimeOutSec;
    }

    public static void setMarket(String name) {
        market = name;
    }

    public static String getMarket() {
        return market;
    }

    public static void setUseLog(boolean use) {
        useLog = use;
    }

    public static boolean getUseLog() {
        return useLog;
    }

    public static void setZone(String name) {
        zone = name;
    }

    public static String getZone() {
        return zone;
    }

    /** A null language goes back to the default. */
    public static void setLanguage(Language value) {
        language = value;
    }

    public static Language getLanguage() {
        if (language != null) return language;
        Language device = Language.getLanguage(Locale.getDefault().toString());
        if (device == null) device = Language.getLanguage(Locale.getDefault().getLanguage());
        return device == null ? Language.ENGLISH : device;
    }

    public static void setCustomLanguage(String value) {
        customLanguage = value;
    }

    public static String getCustomLanguage() {
        return customLanguage;
    }
}
