package com.alnovex.plugin;

import android.app.Activity;

import com.google.android.gms.common.ConnectionResult;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The README's start for the GCM plug-in: does Unity's part (its activity loads the plug-in, then
 * calls it) on a Robolectric device given Play services, and prints what Unity receives.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPlayServices.class)
public class PluginStart {
    @Test
    public void run() throws Exception {
        ShadowPlayServices.result = ConnectionResult.SUCCESS;
        Activity unity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        GcmPlugin.GetInstance().Initialize(unity);
        System.out.println("Initialize: activity kept = " + (GcmPlugin.GetInstance().MainActivity() == unity));
        GcmPlugin.GetInstance().RegisterID("1234", "Receiver", "OnRegistered", "OnEnd");
        for (String message : GcmPluginTest.unityMessages()) System.out.println("Unity received " + message);
    }
}
