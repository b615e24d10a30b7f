/*
 * Checks that the Flurry plugin can start and end an analytics session while the Unity player
 * activity is running.
 */
package com.alnovex.flurryplugin;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alterix.bowlingking.UnityPlayerActivity;
import com.flurry.android.FlurryAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FlurryPluginTest {
    @Test
    public void sessionsRunOnTheCurrentUnityActivity() {
        // The player activity is launched first because the plugin runs its session on the current
        // Unity activity.
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        FlurryPlugin.GetInstance().Initialize("API-KEY", true);
        FlurryPlugin.GetInstance().StartSession();
        assertTrue(FlurryAgent.isSessionActive());
        FlurryPlugin.GetInstance().EndSession();
        assertFalse(FlurryAgent.isSessionActive());
    }
}
