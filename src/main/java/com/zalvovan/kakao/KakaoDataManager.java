/*
 * Stores one version string in a private SharedPreferences file that is opened on first use and
 * cached in a static field shared by both accessors. setVersion writes the value or removes the
 * key, and getVersion reads it back with "1.0.0" as the default; a null context makes both do
 * nothing.
 */
package com.zalvovan.kakao;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class KakaoDataManager {

    public static final String SETTING_FILENAME = "ZalvovanS.KakaoV1";
    public static final String KEY_VERSION = SETTING_FILENAME + "Version";

    static final String TAG = "KakaoDataManager";

    /**
     * Set once by createPreference and reused for the life of the process, so each accessor must
     * call createPreference before touching it.
     */
    private static SharedPreferences preferences;

    static void createPreference(Context context) {
        if (preferences == null) {
            preferences = context.getSharedPreferences(SETTING_FILENAME, Context.MODE_PRIVATE);
        }
    }

    public static void setVersion(Context context, String kakaoVersion) {
        if (context == null) {
            return;
        }

        createPreference(context);

        SharedPreferences.Editor editor = preferences.edit();
        // A null or empty version deletes the key, so a later getVersion returns "1.0.0" again.
        if (TextUtils.isEmpty(kakaoVersion)) {
            editor.remove(KEY_VERSION);
        } else {
            editor.putString(KEY_VERSION, kakaoVersion);
        }
        // commit writes synchronously, so the value is on disk when setVersion returns.
        editor.commit();
    }

    public static String getVersion(Context context) {
        if (context == null) {
            return null;
        }

        createPreference(context);
        return preferences.getString(KEY_VERSION, "1.0.0");
    }

}
