/*
 * Bridges native code and the Kakao part of the com.zalvovan library. The J-prefixed unregister
 * and friend-list entry points post their Kakao calls through N2ZalvovanSCommon.runOnUiThread. The
 * static listener fields receive the results, hand them to runOnRenderingThread, serialize them
 * with Gson and pass the success flag, the JSON text and its length to the matching native method.
 * The message and story entry points forward to mN2CustomKakaoImpl, which the static initializer
 * fills with an N2CustomKakao1 instance when that class loads, or else with a plain instance of
 * this class. The friend listener also caches the last successful friend lists, which setFriends
 * can overwrite and getKakaoProfile searches.
 */
package kr.co.seltetro.utils.netmarbles;

import com.google.gson.Gson;
import com.zalvovan.Kakao;
import com.zalvovan.Kakao.KakaoProfile;
import com.zalvovan.Kakao.PostStoryListener;
import com.zalvovan.Kakao.RequestFriendsListener;
import com.zalvovan.Kakao.SendMessageListener;
import com.zalvovan.Kakao.UnregisterListener;
import com.zalvovan.Result;

import java.util.List;

public class N2ZalvovanSKakao {
    /**
     * Each native callback takes the success flag, the Gson JSON text and resultLength, which is
     * String.length(): a count of UTF-16 chars, not of encoded bytes.
     */
    public static native void nativeKakaoUnregister(boolean success, String result, int resultLength);
    public static native void nativeKakaoStory(boolean success, String result, int resultLength);
    public static native void nativeKakaoFriendList(boolean success, String result, int resultLength);
    public static native void nativeKakaoSendMessage(boolean success, String result, int resultLength);
    public static native void nativeKakaoMyInfo(boolean success, String result, int resultLength);

    /**
     * Gson writes these three public fields as the JSON keys result, appBuddyList and buddyList,
     * so renaming a field changes what native code receives.
     */
    public static class N2KakaoRequestFriends {
        public Result result;
        public List<KakaoProfile> appBuddyList;
        public List<KakaoProfile> buddyList;
    }
    /**
     * Pairs a Result with a single profile in the same JSON shape, with keys result and profile.
     */
    public static class N2KakaoRequestMyProfile {
        public Result result;
        public KakaoProfile profile;
    }

    /**
     * Replaces both cached lists exactly as given, nulls included, so later getKakaoProfile
     * lookups search the new lists.
     */
    public static void setFriends(List<KakaoProfile> appBuddyList, List<KakaoProfile> buddyList) {
        mKakaoAppBuddyList = appBuddyList;
        mKakaoBuddyList = buddyList;
    }
//msg
    public void sendKakaoMessage(String uid, String message, String url, String text) {

    }

    public void sendKakaoMessageWithBitmap(String uid, String message, String url, String text, String imagePath) {

    }

//story
    public void postKakaoStory(String title,String url,String imageTitle){

    }

    /** Unregister Kakao Story or Talk */
    public static void JkakaoUnregister() {
        // The listener field is read only when the Runnable runs, so a listener installed through
        // N2ZalvovanSManager before then receives this result.
        N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Kakao.unregister(mKakaoUnregisterListener);
            }
        });
    }

    /** Get Kakao Friend List */
    public static void JgetKakaoFriendList() {
        N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Kakao.requestFriends(mKakaoRequestFriendsListener);
            }
        });
    }



//msg
    public static void JsendKakaoMessage(String uid, String message, String url, String text) {
        // The static initializer leaves mN2CustomKakaoImpl non-null, so this reaches
        // N2CustomKakao1's override when that class was found, and this class's own method
        // otherwise.
        mN2CustomKakaoImpl.sendKakaoMessage(uid,message,url, text);
    }
//msg
    public static void JsendKakaoMessageWithBitmap(String uid, String message, String url, String text, String imagePath) {
        mN2CustomKakaoImpl.sendKakaoMessageWithBitmap(uid,message,url, text, imagePath);
    }

//story
    public static void JpostKakaoStory(String title,String url,String imageTitle){
        mN2CustomKakaoImpl.postKakaoStory(title,url,imageTitle);
    }

    /***************************************************************
     * Listeners
     ***************************************************************/

    public static List<KakaoProfile> mKakaoAppBuddyList = null;
    public static List<KakaoProfile> mKakaoBuddyList = null;

    /**
     * Public and replaceable through N2ZalvovanSManager.setUnregisterListener. A replacement must
     * call nativeKakaoUnregister itself, or native code never hears the result.
     */
    public static UnregisterListener mKakaoUnregisterListener = new UnregisterListener() {
        @Override
        public void onUnregister(final Result result) {
            N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() {
                @Override
                public void run() {
                    Gson gson = new Gson();
                    String resultJSON = gson.toJson(result);
                    nativeKakaoUnregister(result.isSuccess(), resultJSON,resultJSON.length());
                }
            });
        }
    };

    public static RequestFriendsListener mKakaoRequestFriendsListener = new RequestFriendsListener() {
        @Override
        public void onReceived(final Result result, final List<KakaoProfile> appBuddyList, final List<KakaoProfile> buddyList) {
            N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() {
                @Override
                public void run() {
                    // The caches are cleared first so that a failed request leaves them null
                    // rather than holding lists from an earlier success; the JSON for native code
                    // still carries whatever lists the library passed, whatever the result.
                    mKakaoAppBuddyList = null;
                    mKakaoBuddyList = null;

                    if (result.isSuccess()) {
                        mKakaoAppBuddyList = appBuddyList;
                        mKakaoBuddyList = buddyList;
                    }

                    N2KakaoRequestFriends friends = new N2KakaoRequestFriends();
                    friends.result = result;
                    friends.appBuddyList = appBuddyList;
                    friends.buddyList = buddyList;
                    Gson gson = new Gson();
                    String resultJSON = gson.toJson(friends);
                    nativeKakaoFriendList(result.isSuccess(), resultJSON, resultJSON.length());
                }
            });
        }
    };

    public static SendMessageListener mKakaoSendMessageListener = new SendMessageListener() {
        @Override
        public void onSend(final Result result) {
            N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() {
                @Override
                public void run() {
                    Gson gson = new Gson();
                    String resultJSON = gson.toJson(result);
                    nativeKakaoSendMessage(result.isSuccess(), resultJSON, resultJSON.length());
                }
            });
        }
    };

    public static PostStoryListener mKakaoPostStoryListener = new PostStoryListener() {
        @Override
        public void onPost(final Result result) {
            N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() {
                @Override
                public void run() {
                    Gson gson = new Gson();
                    String resultJSON = gson.toJson(result);
                    nativeKakaoStory(result.isSuccess(), resultJSON, resultJSON.length());
                }
            });
        }
    };

    /**
     * Searches the app-buddy list before the general buddy list and returns the first profile
     * whose getKakaoID equals kakaoID, so a profile in both lists comes from the app-buddy list.
     * It returns null when neither list is set or nothing matches, and kakaoID must be non-null
     * because equals is called on it.
     */
    private static KakaoProfile getKakaoProfile(String kakaoID) {
        if (mKakaoAppBuddyList != null) {
            for (KakaoProfile p : mKakaoAppBuddyList) {
                if (kakaoID.equals(p.getKakaoID())) {
                    return p;
                }
            }
        }

        if (mKakaoBuddyList != null) {
            for (KakaoProfile p : mKakaoBuddyList) {
                if (kakaoID.equals(p.getKakaoID())) {
                    return p;
                }
            }
        }

        return null;
    }

    /**
     * Public and static, so it can be reassigned after class loading; every J-prefixed message and
     * story call uses whatever it holds at the time.
     */
    public static N2ZalvovanSKakao mN2CustomKakaoImpl;
    static {
        // The lookup runs first and the plain instance is created only when it left the field
        // null.
        setN2CustomKakaoImpl();
        if (mN2CustomKakaoImpl == null) mN2CustomKakaoImpl = new N2ZalvovanSKakao();
    }

    // Uses the custom implementation if it is present, otherwise falls back to this class
    private static void setN2CustomKakaoImpl() {
        // Any exception is caught and turned into null: a missing class, a class that is not a
        // subclass (ClassCastException), or one with no accessible no-argument constructor. The
        // initializer then falls back to a plain instance.
        try {
            Class<?> cls = Class.forName("kr.co.seltetro.utils.netmarbles.N2CustomKakao1");
            mN2CustomKakaoImpl = (N2ZalvovanSKakao) cls.newInstance();
        } catch (Exception e) {
            mN2CustomKakaoImpl = null;
        }
    }
}
