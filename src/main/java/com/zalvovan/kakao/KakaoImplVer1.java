package com.zalvovan.kakao;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.kakao.api.Kakao;
import com.kakao.api.story.BasePostStoryActivity;
import com.zalvovan.Kakao.PostStoryListener;
import com.zalvovan.Kakao.SendMessageListener;
import com.zalvovan.Result;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.ConfigurationImpl;

import org.json.JSONObject;

import java.io.File;

/**
 * The Kakao plug-in behind the SDK's Kakao front, which finds it by class name and hands it the
 * messages and stories it has checked. It holds the Kakao v1 client, posts stories through
 * ThirdPartyPostStoryActivity, keeps the Kakao version and sends the Kakao logs.
 */
public class KakaoImplVer1 {

    public static final String TAG = "KakaoImplVer1";
    public static final String KIT_NAME = "Kakao";
    /** Stored with KakaoDataManager; a version other than the stored one is logged once. */
    public static final String VERSION = "1.1.0";

    private static KakaoImplVer1 instance;

    private final Kakao kakao = new Kakao();
    private String postStoryMessage;
    private String postStoryExecuteString;
    private PostStoryListener postStoryListener;

    public static synchronized KakaoImplVer1 getInstance() {
        if (instance == null) {
            instance = new KakaoImplVer1();
        }
        return instance;
    }

    public Kakao getKakao() {
        return kakao;
    }

    public String getPostStoryMessage() {
        return postStoryMessage;
    }

    public String getPostStoryExecuteString() {
        return postStoryExecuteString;
    }

    /** Logs the message to the receiver and answers success (the front has checked the receiver). */
    public void sendMessage(String receiverID, String message, String executeURL, String text, String imagePath,
                            SendMessageListener listener) {
        checkVersion();
        KakaoLog.sendMessage(KIT_NAME, receiverID, executeURL);
        listener.onSend(new Result(Result.SUCCESS, "sent to " + receiverID));
    }

    /**
     * Opens the story screen with the message and image; the listener waits for onPostStory. A
     * story needs the current activity and an existing image file.
     */
    public void postStory(String message, String executeURL, String imagePath, PostStoryListener listener) {
        checkVersion();
        Activity activity = ActivityManager.getInstance().getActivity();
        if (activity == null || imagePath == null || !new File(imagePath).isFile()) {
            listener.onPost(new Result(0x10001, "no activity or no image file: " + imagePath));
            return;
        }
        postStoryMessage = message;
        postStoryExecuteString = executeURL;
        postStoryListener = listener;
        Intent intent = new Intent(activity, ThirdPartyPostStoryActivity.class);
        intent.putExtra(BasePostStoryActivity.EXTRA_MEDIA_PATH, imagePath);
        activity.startActivity(intent);
    }

    /** The story screen's answer: "response" is the result code (0 posted, 131073 cancelled). */
    public void onPostStory(JSONObject result) {
        PostStoryListener listener = postStoryListener;
        postStoryListener = null;
        if (listener != null) {
            listener.onPost(new Result(result.optInt("response", 0x10001), result.toString()));
        }
    }

    private void checkVersion() {
        Context context = ActivityManager.getInstance().getApplicationContext();
        if (context != null && !VERSION.equals(KakaoDataManager.getVersion(context))) {
            KakaoDataManager.setVersion(context, VERSION);
            KakaoLog.sendNewVersion(KIT_NAME, VERSION, ConfigurationImpl.getInstance().getGameCode());
        }
    }
}
