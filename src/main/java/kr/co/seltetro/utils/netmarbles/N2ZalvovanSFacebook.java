package kr.co.seltetro.utils.netmarbles;

import android.content.Intent;

import com.zalvovan.Facebook;

/**
 * Facebook side of the bridge: the listener the game sets through N2ZalvovanSManager, and the
 * activity results handed on to the SDK's Facebook.
 */
public class N2ZalvovanSFacebook {
    public static Facebook.PostStatusUpdateListener mFacebookPostStatusUpdateListener = null;

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        Facebook.onActivityResult(requestCode, resultCode, data);
    }
}
