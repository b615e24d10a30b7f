/*
 * Runs three start-up scenarios and prints what they show instead of asserting anything. The first
 * is the bowling player activity and its static GameActivity helpers. The second is the sports
 * screen and its legacy GCM registration. The third is the newsfeed board, driven as the engine
 * would drive it. show() prints the application, the activity and its content view, and unityLog()
 * prints the log lines whose tag starts with Unity.
 */
package com.alterix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.alterix.bowlingking.UnityPlayerActivity;
import com.alterix.sports.GCMIntentService;
import com.simple.customactivity.CustomActivity;
import com.simple.customactivity.CustomActivityTest;
import com.velsavio.framework.Velsavio;
import com.velsavio.mcservices.R;
import com.velsavio.newsfeed.NewsfeedTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * The README's start: runs an activity of this project under Robolectric, its Android host, and
 * prints what it shows and what the game (Unity) would receive. Run one method with -Dtest=AppStart#name.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    static void show(Activity activity) {
        View content = shadowOf(activity).getContentView();
        System.out.println("application: " + RuntimeEnvironment.getApplication().getClass().getName());
        System.out.println("activity:    " + activity.getClass().getName() + " \"" + activity.getTitle() + "\"");
        // hasFocus tells whether the shown view took input focus once the activity was set up.
        System.out.println("shows:       " + content.getClass().getName() + ", focused " + content.hasFocus());
    }

    static void unityLog() {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // startsWith matches both the Unity and UnityPlayer tags, so messages meant for the
            // game and the player's own lifecycle lines are printed together.
            if (item.tag.startsWith("Unity")) System.out.println("  [" + item.tag + "] " + item.msg);
        }
    }

    @Test
    public void bowling() throws Exception {
        ActivityController<UnityPlayerActivity> controller = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        // setup does not give the window focus, so it is sent here; without this call
        // unityHasFocus() would print false.
        controller.windowFocusChanged(true);
        show(controller.get());
        System.out.println("unityHasFocus()    = " + GameActivity.unityHasFocus());
        System.out.println("getVersionName()   = " + GameActivity.getVersionName());
        System.out.println("getVersionCode()   = " + GameActivity.getVersionCode());
        System.out.println("getLocaleLanguage() = " + GameActivity.getLocaleLanguage());
        GameActivity.SetImmersiveModeFlag();
        GameActivity.SetSystemVisibilityChangeListener();
        // The flags are printed in hexadecimal after both the immersive flag and the listener have
        // been applied.
        System.out.println("system UI flags    = 0x" + Integer.toHexString(controller.get().getWindow().getDecorView().getSystemUiVisibility()));
        System.out.println("GetRealtimeSinceApplicationLaunch() = " + GameActivity.GetRealtimeSinceApplicationLaunch());
        // The player logs pause, resume and quit under its UnityPlayer tag, and unityLog prints
        // those lines at the end.
        GameActivity.unityPause();
        GameActivity.unityResume();
        GameActivity.unityQuit();
        unityLog();
    }

    @Test
    public void sports() throws Exception {
        CustomActivity activity = CustomActivityTest.start(); // on a device with the framework legacy GCM needs
        show(activity);
        System.out.println("GetKakaoInstalled() = " + activity.GetKakaoInstalled());
        System.out.println("GetKakaoHasTokens() = " + activity.GetKakaoHasTokens());
        // Starting the screen queues the GCM registration service; its intent is taken from the
        // queue of started services and run as a service command.
        Intent registration = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(GCMIntentService.class, registration).create().startCommand(0, 1);
        // The service works on its own thread, so the log is polled for up to about five seconds
        // (500 tries of 10 ms) until a GCMManager. message appears.
        for (int i = 0; i < 500 && !ShadowLog.getLogsForTag("Unity").toString().contains("GCMManager."); i++) Thread.sleep(10);
        unityLog();
    }

    @Test
    public void newsfeed() throws Exception {
        // The board is started in landscape.
        RuntimeEnvironment.setQualifiers("+land");
        NewsfeedTest board = new NewsfeedTest();
        board.start(); // the framework's activity, and this machine serving the board's images
        System.out.println("activity: " + Velsavio.getActivity().getClass().getName());
        // preload(1, 2) runs before the engine queries, so hasReadyMessages and
        // loadedMessagesCount report on loaded messages.
        board.preload(1, 2);
        System.out.println("hasReadyMessages = " + NewsfeedTest.engine("hasReadyMessages")
                + ", loadedMessagesCount = " + NewsfeedTest.engine("loadedMessagesCount"));
        NewsfeedTest.engine("showBoard", new int[] {1, 2});
        NewsfeedTest.told();
        View popup = board.view(R.id.newsfeed_imageview_content).getRootView();
        System.out.println("shows: newsfeed board " + popup.getWidth() + "x" + popup.getHeight()
                + ", isShowingNews = " + NewsfeedTest.engine("isShowingNews"));
        // Next is pressed twice, then get-it-now and close, walking the board as a player would;
        // what the board tells the engine is printed below as [Engine] lines.
        board.view(R.id.newsfeed_button_next).performClick();
        board.view(R.id.newsfeed_button_next).performClick();
        board.view(R.id.newsfeed_button_get_it_now).performClick();
        board.view(R.id.newsfeed_button_close).performClick();
        for (String call : NewsfeedTest.told()) System.out.println("  [Engine] " + call);
        // This ends what start() began, the framework's activity and the image server.
        board.stop();
    }
}
