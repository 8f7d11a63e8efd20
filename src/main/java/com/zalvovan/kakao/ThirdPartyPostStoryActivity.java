/*
 * Shows the story-posting screen from the base class, filled in from state held by the
 * KakaoImplVer1 singleton, and reports the outcome back to that singleton. onCreate takes the
 * client, execute URL and message, then builds a non-cancelable progress dialog. postStory sends
 * the typed text, the media path with the bitmap's size, the permission checkbox and per-OS
 * execute parameters. Its handler shows the dialog on start, and on error or completion it
 * dismisses the dialog, adds the status codes to the result JSON and passes it to onPostStory.
 * Pressing back while the dialog is not up reports a fixed response code and closes the screen.
 */
package com.zalvovan.kakao;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.kakao.api.KakaoResponseHandler;
import com.kakao.api.story.BasePostStoryActivity;
import com.zalvovan.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ThirdPartyPostStoryActivity extends BasePostStoryActivity {

    public static final String TAG = "ThirdPartyPostStoryActivity";

    private String executeURLString;
    private String message;
    private AlertDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Assigned before super.onCreate, so these fields are already set while the base class's
        // onCreate runs.
        kakao = KakaoImplVer1.getInstance().getKakao();
        executeURLString = KakaoImplVer1.getInstance().getPostStoryExecuteString();
        message = KakaoImplVer1.getInstance().getPostStoryMessage();

        super.onCreate(savedInstanceState);

        ProgressBar progressBar = new ProgressBar(getApplicationContext());
        progressBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        progressBar.setPadding(10, 10, 10, 10);

        // The dialog holds only a spinner, and setCancelable(false) stops the back key from
        // dismissing it while a request runs.
        dialog = new AlertDialog.Builder(this).create();
        dialog.setView(progressBar);
        dialog.setCancelable(false);

        // Fills in the text only when a non-empty message was stored.
        if (message != null && message.length() != 0) {
            etContent.setText(message);
        }
    }

    public void postStory() {
        // Adds the bitmap's pixel size as query parameters; a 640x480 bitmap gives mediaPath +
        // "?width=640&height=480".
        String mediaPath = this.mediaPath + "?width=" + bitmap.getWidth() + "&height=" + bitmap.getHeight();
        // Exactly two entries, tagged android and ios, each with the same execute URL.
        ArrayList<Map<String, String>> execParams = new ArrayList<Map<String, String>>();
        Map<String, String> execMap = new HashMap<String, String>();
        execMap.put("os", "android");
        execMap.put("executeurl", executeURLString);
        execParams.add(execMap);
        execMap = new HashMap<String, String>();
        execMap.put("os", "ios");
        execMap.put("executeurl", executeURLString);
        execParams.add(execMap);

        String content = etContent.getText().toString();
        boolean permission = cbPermission.isChecked();
        kakao.postStory(new KakaoResponseHandler(getApplicationContext()) {
            @Override
            public void onStart() {
                super.onStart();
                if (!dialog.isShowing() || dialog.getWindow().isActive()) {
                    dialog.show();
                }
            }

            @Override
            public void onError(int httpStatus, int kakaoStatus, JSONObject result) {
                Log.v(TAG, "onError. httpStatus : " + httpStatus + ", kakaoStatus : " + kakaoStatus + ", result : " + result);
                if (dialog.isShowing() || dialog.getWindow().isActive()) {
                    dialog.dismiss();
                }
                try {
                    result.put("httpStatus", httpStatus);
                    result.put("kakaoStatus", kakaoStatus);
                    // Here "response" carries the HTTP status, while onComplete sets it to 0. The
                    // activity stays open after an error.
                    result.put("response", httpStatus);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                KakaoImplVer1.getInstance().onPostStory(result);
            }

            @Override
            public void onComplete(int httpStatus, int kakaoStatus, JSONObject result) {
                Log.v(TAG, "onComplete. httpStatus : " + httpStatus + ", kakaoStatus : " + kakaoStatus + ", result : " + result);
                if (dialog.isShowing() || dialog.getWindow().isActive()) {
                    dialog.dismiss();
                }

                try {
                    result.put("httpStatus", httpStatus);
                    result.put("kakaoStatus", kakaoStatus);
                    // After reporting success, the activity finishes.
                    result.put("response", 0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                KakaoImplVer1.getInstance().onPostStory(result);
                finish();
            }
        }, content, mediaPath, permission, execParams);
    }

    @Override
    public void onBackPressed() {
        Log.v(TAG, "onBackPressed");
        // A press while the progress dialog is up does nothing, so a running request cannot be
        // abandoned this way.
        if (!dialog.isShowing() && !dialog.getWindow().isActive()) {
            JSONObject result = new JSONObject();
            try {
                result.put("response", 131073);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            KakaoImplVer1.getInstance().onPostStory(result);
            finish();
        }
    }
}
