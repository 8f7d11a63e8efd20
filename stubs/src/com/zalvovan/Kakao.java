/*
 * Stand-in for the platform SDK's Kakao front (social service, not rebuilt). It answers from the
 * signed-in player's connected Kakao channel (Session.getChannelID("Kakao")): friends are derived
 * from that channel ID, unregister disconnects the channel. Messages and stories go on to the Kakao
 * plug-in com.zalvovan.kakao.KakaoImplVer1, found by class name as the SDK finds its plug-ins.
 */
package com.zalvovan;

import android.text.TextUtils;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class Kakao {

    static final String PLUGIN = "com.zalvovan.kakao.KakaoImplVer1";
    static final int SERVICE_ERROR = 0x10001;
    /** Friends 1..APP_BUDDIES use the app; the others up to BUDDIES do not. */
    static final int APP_BUDDIES = 2;
    static final int BUDDIES = 4;

    /** A Kakao friend; Gson turns its fields into the JSON native code reads. */
    public static class KakaoProfile {
        private String kakaoID;
        private String nickName;

        KakaoProfile(String kakaoID, String nickName) {
            this.kakaoID = kakaoID;
            this.nickName = nickName;
        }

        public String getKakaoID() {
            return kakaoID;
        }
    }

    public interface UnregisterListener {
        void onUnregister(Result result);
    }

    public interface RequestFriendsListener {
        void onReceived(Result result, List<KakaoProfile> appBuddyList, List<KakaoProfile> buddyList);
    }

    public interface SendMessageListener {
        void onSend(Result result);
    }

    public interface PostStoryListener {
        void onPost(Result result);
    }

    public static void unregister(final UnregisterListener listener) {
        String error = unusable();
        if (error != null) {
            listener.onUnregister(new Result(SERVICE_ERROR, error));
            return;
        }
        Session.getInstance().disconnectFromChannel("Kakao", new Session.DisconnectFromChannelListener() {
            @Override
            public void onDisconnect(Result result) {
                listener.onUnregister(result);
            }
        });
    }

    public static void requestFriends(RequestFriendsListener listener) {
        String error = unusable();
        if (error != null) {
            listener.onReceived(new Result(SERVICE_ERROR, error), null, null);
            return;
        }
        listener.onReceived(new Result(0, "success"), friends(1, APP_BUDDIES), friends(APP_BUDDIES + 1, BUDDIES));
    }

    /** Sends to one of the player's friends; imagePath may be null, else the file must exist. */
    public static void sendMessage(String kakaoID, String message, String executeURL, String text, String imagePath,
                                   SendMessageListener listener) {
        String error = unusable();
        if (error == null && !isFriend(kakaoID)) {
            error = "not a Kakao friend: " + kakaoID;
        } else if (error == null && imagePath != null && !new File(imagePath).isFile()) {
            error = "no image file: " + imagePath;
        }
        if (error != null) {
            listener.onSend(new Result(SERVICE_ERROR, error));
            return;
        }
        call("sendMessage", kakaoID, message, executeURL, text, imagePath, listener);
    }

    public static void postStory(String message, String executeURL, String imagePath, PostStoryListener listener) {
        String error = unusable();
        if (error != null) {
            listener.onPost(new Result(SERVICE_ERROR, error));
            return;
        }
        call("postStory", message, executeURL, imagePath, listener);
    }

    /** Why Kakao cannot be used now, or null. */
    private static String unusable() {
        if (plugin() == null) return "Kakao plug-in not found";
        if (TextUtils.isEmpty(channelID())) return "Kakao channel not connected";
        return null;
    }

    private static String channelID() {
        return Session.getInstance() == null ? null : Session.getInstance().getChannelID("Kakao");
    }

    private static List<KakaoProfile> friends(int from, int to) {
        List<KakaoProfile> list = new ArrayList<KakaoProfile>();
        for (int i = from; i <= to; i++) {
            list.add(new KakaoProfile(channelID() + "-" + i, "friend " + i));
        }
        return list;
    }

    private static boolean isFriend(String kakaoID) {
        for (KakaoProfile p : friends(1, BUDDIES)) {
            if (p.kakaoID.equals(kakaoID)) return true;
        }
        return false;
    }

    private static Object plugin() {
        try {
            return Class.forName(PLUGIN).getMethod("getInstance").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }

    private static void call(String name, Object... args) {
        Object plugin = plugin();
        try {
            for (Method m : plugin.getClass().getMethods()) {
                if (m.getName().equals(name)) {
                    m.invoke(plugin, args);
                    return;
                }
            }
            throw new IllegalStateException(PLUGIN + " has no " + name);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e.getCause());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
