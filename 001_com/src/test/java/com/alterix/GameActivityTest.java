/*
 * Checks GameActivity through its bowling subclass. Launching makes it the current Unity activity,
 * showing a focused UnityPlayer that the static helpers reach. The player reports pause, resume,
 * quit and configuration changes as UnityPlayer log lines. logged() counts exact matches so a test
 * can compare counts taken before and after a call. Further tests cover the version and locale
 * values, the immersive system UI flags and the clock behind GetRealtimeSinceApplicationLaunch.
 */
package com.alterix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Configuration;
import android.os.Looper;
import android.view.View;

import com.alterix.bowlingking.MyUnityApplication;
import com.alterix.bowlingking.UnityPlayerActivity;
import com.unity3d.player.UnityPlayer;

import java.time.Duration;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

    private ActivityController<UnityPlayerActivity> launch() {
        return Robolectric.buildActivity(UnityPlayerActivity.class).setup();
    }

    /**
     * It counts lines instead of testing for their presence, so lines already logged during launch
     * don't hide whether a helper call added one.
     */
    private int logged(String message) {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnityPlayer")) {
            if (item.msg.equals(message)) n++;
        }
        return n;
    }

    @Test
    public void launchShowsThePlayerAsTheCurrentActivity() {
        // The application under test is MyUnityApplication.
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyUnityApplication);
        ActivityController<UnityPlayerActivity> controller = launch();
        UnityPlayerActivity activity = controller.get();
        assertSame(activity, UnityPlayer.currentActivity);
        View content = shadowOf(activity).getContentView();
        assertTrue(content instanceof UnityPlayer);
        assertTrue(content.hasFocus());

        // A rotation keeps the activity and its player, which is handed the new configuration.
        RuntimeEnvironment.setQualifiers("+land");
        // Getting the same instance back shows the activity handles the rotation itself and is not
        // recreated. Exactly one log line carries the new landscape orientation.
        assertSame(activity, controller.configurationChange().get());
        assertEquals(1, logged("configurationChanged " + Configuration.ORIENTATION_LANDSCAPE));
    }

    @Test
    public void helpersReachThePlayer() {
        ActivityController<UnityPlayerActivity> controller = launch();
        // Focus reads false after setup alone and turns true only once the window gains focus.
        assertFalse(GameActivity.unityHasFocus());
        controller.windowFocusChanged(true);
        assertTrue(GameActivity.unityHasFocus());

        // Counts are taken first because the launch may already have logged these words.
        int pauses = logged("pause"), resumes = logged("resume"), quits = logged("quit");
        GameActivity.unityPause();
        GameActivity.unityResume();
        GameActivity.unityQuit();
        assertEquals(pauses + 1, logged("pause"));
        assertEquals(resumes + 1, logged("resume"));
        assertEquals(quits + 1, logged("quit"));
    }

    @Test
    public void versionAndLocaleComeFromTheManifestAndDevice() throws Exception {
        launch();
        // 1.0 and 1 are the version name and version code of the build under test.
        assertEquals("1.0", GameActivity.getVersionName());
        assertEquals(1, GameActivity.getVersionCode());
        Locale.setDefault(Locale.KOREA);
        // The locale is read at call time, so changing the default after launch still yields
        // ko_KR, the language and country joined by an underscore.
        assertEquals("ko_KR", GameActivity.getLocaleLanguage());
    }

    @Test
    public void immersiveFlagsAreReappliedOnAVisibilityChange() {
        UnityPlayerActivity activity = launch().get();
        View decor = activity.getWindow().getDecorView();
        // Together these six flags are the sticky immersive state: content laid out under hidden
        // navigation and status bars.
        int immersive = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        GameActivity.SetImmersiveModeFlag();
        assertEquals(immersive, decor.getSystemUiVisibility());

        GameActivity.SetSystemVisibilityChangeListener();
        // Making the bars visible clears the flags, and the listener must restore the full
        // immersive set when the visibility callback fires.
        decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        decor.dispatchSystemUiVisibilityChanged(View.SYSTEM_UI_FLAG_VISIBLE);
        assertEquals(immersive, decor.getSystemUiVisibility());
    }

    @Test
    public void realtimeCountsFromOnCreate() {
        // Only create runs, so the clock starts at onCreate. 90500 ms of idled looper time then
        // reads as 90.5 seconds, which shows the helper turns elapsed milliseconds into seconds.
        Robolectric.buildActivity(UnityPlayerActivity.class).create();
        assertEquals(0f, GameActivity.GetRealtimeSinceApplicationLaunch(), 0.001f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(90500));
        assertEquals(90.5f, GameActivity.GetRealtimeSinceApplicationLaunch(), 0.001f);
    }
}
