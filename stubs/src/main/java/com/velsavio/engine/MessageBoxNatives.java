// Stand-in for the game engine, the native side of com.velsavio.rate.MessageBox (a host program,
// not rebuilt). Under Robolectric, with com.velsavio.rate instrumented, the natives are no-ops;
// this shadow sees each call and logs it under the tag "Engine".
package com.velsavio.engine;

import android.util.Log;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.velsavio.rate.MessageBox", isInAndroidSdk = false)
public class MessageBoxNatives {
    @Implementation
    protected void handleButtonPressNative(long reference, int msgId, int btnId) {
        Log.i("Engine", "handleButtonPressNative " + reference + " " + msgId + " " + btnId);
    }

    @Implementation
    protected void ratePopupWillAppear(long reference) {
        Log.i("Engine", "ratePopupWillAppear " + reference);
    }

    @Implementation
    protected void ratePopupDidAppear(long reference) {
        Log.i("Engine", "ratePopupDidAppear " + reference);
    }

    @Implementation
    protected void ratePopupWillDisappear(long reference) {
        Log.i("Engine", "ratePopupWillDisappear " + reference);
    }

    @Implementation
    protected void ratePopupDidDisappear(long reference) {
        Log.i("Engine", "ratePopupDidDisappear " + reference);
    }
}
