// Stand-in for the Kakao SDK's response handler (the SDK is not served): each Kakao call answers
// through onStart, then onComplete or onError.
package com.kakao.api;

import android.content.Context;

import org.json.JSONObject;

public abstract class KakaoResponseHandler {
    public KakaoResponseHandler(Context context) {
    }

    public void onStart() {
    }

    public abstract void onComplete(int requestCode, int resultCode, JSONObject data);

    public abstract void onError(int requestCode, int resultCode, JSONObject data);
}
