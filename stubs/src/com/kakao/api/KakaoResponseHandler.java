/*
 * Stand-in for the legacy Kakao v1 SDK's response handler: the callbacks through which the
 * stand-in Kakao answers a request (onStart, then onComplete or onError).
 */
package com.kakao.api;

import android.content.Context;

import org.json.JSONObject;

public abstract class KakaoResponseHandler {

    /** The answer is delivered on this context's main thread. */
    final Context context;

    public KakaoResponseHandler(Context context) {
        this.context = context;
    }

    public void onStart() {
    }

    public abstract void onComplete(int httpStatus, int kakaoStatus, JSONObject result);

    public abstract void onError(int httpStatus, int kakaoStatus, JSONObject result);
}
