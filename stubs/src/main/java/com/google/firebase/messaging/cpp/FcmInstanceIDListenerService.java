// Stand-in for the Firebase C++ SDK's FcmInstanceIDListenerService (not served): the service that
// hears of a new instance-ID token. The app overrides onTokenRefresh().
package com.google.firebase.messaging.cpp;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FcmInstanceIDListenerService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onTokenRefresh() {
    }
}
