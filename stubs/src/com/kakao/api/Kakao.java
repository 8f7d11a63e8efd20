/*
 * Stand-in for the legacy Kakao v1 SDK client (social service, not rebuilt): posting a story
 * answers through the handler from what it is given. No server is asked.
 */
package com.kakao.api;

import android.os.Handler;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

public class Kakao {

    /**
     * onStart at once; later, on the handler's main thread, onComplete with the story's id, or
     * onError (HTTP 400) for empty content or a media file that does not exist.
     */
    public void postStory(final KakaoResponseHandler handler, String content, String mediaPath, boolean permission,
                          ArrayList<Map<String, String>> execParams) {
        handler.onStart();
        String file = mediaPath == null ? "" : mediaPath.split("\\?")[0];
        final boolean ok = content != null && content.length() != 0 && new File(file).isFile();
        final JSONObject result = new JSONObject();
        try {
            if (ok) {
                result.put("id", Integer.toHexString((content + mediaPath + permission + execParams).hashCode()));
            } else {
                result.put("message", "story needs content and an existing media file: " + file);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        new Handler(handler.context.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (ok) {
                    handler.onComplete(200, 0, result);
                } else {
                    handler.onError(400, -400, result);
                }
            }
        });
    }
}
