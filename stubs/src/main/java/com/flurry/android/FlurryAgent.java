// Stand-in for Flurry Analytics' FlurryAgent: no served version has init(Context, String). It
// keeps the API key and whether a session is open, and logs under "FlurryAgent" when enabled.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public final class FlurryAgent {
    private static boolean logEnabled;
    private static String apiKey;
    private static boolean sessionActive;

    private FlurryAgent() {
    }

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static void init(Context context, String key) {
        apiKey = key;
        log("init " + key);
    }

    public static void onStartSession(Context context) {
        if (apiKey == null) {
            log("onStartSession before init");
            return;
        }
        sessionActive = true;
        log("session started for " + apiKey);
    }

    public static void onEndSession(Context context) {
        sessionActive = false;
        log("session ended");
    }

    public static boolean isSessionActive() {
        return sessionActive;
    }

    private static void log(String message) {
        if (logEnabled) Log.i("FlurryAgent", message);
    }
}
