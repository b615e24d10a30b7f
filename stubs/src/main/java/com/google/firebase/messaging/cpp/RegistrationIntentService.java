// Stand-in for the Firebase C++ SDK's RegistrationIntentService (not served), which hands a new
// token to the game's native side. Here the native side is absent: each request is logged.
package com.google.firebase.messaging.cpp;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

public class RegistrationIntentService extends IntentService {
    public RegistrationIntentService() {
        super("RegistrationIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.i("RegistrationIntentService", "token registration requested");
    }
}
