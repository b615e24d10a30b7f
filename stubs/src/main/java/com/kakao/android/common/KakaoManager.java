// Stand-in for the Kakao SDK's KakaoManager (the SDK is not served): hands out the application's
// one Kakao client.
package com.kakao.android.common;

import android.content.Context;

import com.kakao.api.Kakao;

public final class KakaoManager {
    private static Context application;
    private static Kakao kakao;

    public static synchronized Kakao getKakao(Context context) {
        if (kakao == null || application != context.getApplicationContext()) {
            application = context.getApplicationContext();
            kakao = new Kakao();
        }
        return kakao;
    }
}
