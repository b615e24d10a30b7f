// Stand-in for the game engine, the native side of com.velsavio.newsfeed.Newsfeed (a host program,
// not rebuilt). Under Robolectric, with com.velsavio.newsfeed instrumented, the natives are no-ops;
// this shadow sees each call and logs it under the tag "Engine".
package com.velsavio.engine;

import android.util.Log;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.velsavio.newsfeed.Newsfeed", isInAndroidSdk = false)
public class NewsfeedNatives {
    @Implementation
    protected void newsfeedMessageLoaded(int messageID) {
        Log.i("Engine", "newsfeedMessageLoaded " + messageID);
    }

    @Implementation
    protected void newsfeedBoardWillAppear() {
        Log.i("Engine", "newsfeedBoardWillAppear");
    }

    @Implementation
    protected void newsfeedBoardDidAppear() {
        Log.i("Engine", "newsfeedBoardDidAppear");
    }

    @Implementation
    protected void newsfeedBoardWillDisappear() {
        Log.i("Engine", "newsfeedBoardWillDisappear");
    }

    @Implementation
    protected void newsfeedBoardDidDisappear() {
        Log.i("Engine", "newsfeedBoardDidDisappear");
    }

    @Implementation
    protected void newsfeedMessageGetItPressed(int messageID) {
        Log.i("Engine", "newsfeedMessageGetItPressed " + messageID);
    }

    @Implementation
    protected void newsfeedMessageDisplayed(int messageID) {
        Log.i("Engine", "newsfeedMessageDisplayed " + messageID);
    }
}
