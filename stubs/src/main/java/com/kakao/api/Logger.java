// Stand-in for the Kakao SDK's Logger (the SDK is not served): writes to the Android log.
package com.kakao.api;

import android.util.Log;

public final class Logger {
    private static final Logger instance = new Logger();

    public static Logger getInstance() {
        return instance;
    }

    public void d(String message) {
        Log.d("Kakao", message);
    }

    public void e(String tag, String message) {
        Log.e(tag, message);
    }
}
