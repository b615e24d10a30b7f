/*
 * Checks the Unity GCM plugin's Play services check and registration flow. ShadowPlayServices
 * returns whatever code playServices() sets, deciding whether Initialize keeps the activity;
 * RegisterID then reports to Unity from a background thread, read back as "Unity" log lines. The
 * final test runs without the shadow, so the library's own availability check and dialog take
 * part.
 */
package com.alnovex.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GcmPluginTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    static void playServices(int code) {
        // A static field, so each test sets it before calling Initialize.
        ShadowPlayServices.result = code;
    }

    /** What Unity received, waiting for the background registration to report its end. */
    static List<String> unityMessages() throws InterruptedException {
        // Rebuilt from the whole log on every pass, polling up to 500 times 10 ms until the last
        // message is the end call of the "Receiver" object every test uses; after about five
        // seconds whatever arrived is returned.
        List<String> messages = new ArrayList<String>();
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            messages.clear();
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) messages.add(item.msg);
            if (!messages.isEmpty() && messages.get(messages.size() - 1).startsWith("Receiver.OnEnd")) break;
            Thread.sleep(10);
        }
        return messages;
    }

    @Test
    @Config(shadows = ShadowPlayServices.class)
    public void registersAfterInitializeAndSendsTheIdToUnity() throws Exception {
        playServices(ConnectionResult.SUCCESS);
        GcmPlugin plugin = new GcmPlugin();
        plugin.Initialize(activity);
        assertSame(activity, plugin.MainActivity());

        // The last three arguments name the Unity object and its success and end methods; on
        // success the object gets the id (APA91 then word characters), then the end method with an
        // empty string.
        plugin.RegisterID("1234", "Receiver", "OnRegistered", "OnEnd");
        List<String> messages = unityMessages();
        assertEquals(2, messages.size());
        assertTrue(messages.get(0).matches("Receiver\\.OnRegistered: APA91\\w+"));
        assertEquals("Receiver.OnEnd: ", messages.get(1));
    }

    @Test
    @Config(shadows = ShadowPlayServices.class)
    public void failedRegistrationSendsTheErrorToTheEndFunction() throws Exception {
        playServices(ConnectionResult.SUCCESS);
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network: registration fails, the success method is never called and the end
        // method gets "Error:" followed by the error code.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        GcmPlugin plugin = new GcmPlugin();
        plugin.Initialize(activity);
        plugin.RegisterID("1234", "Receiver", "OnRegistered", "OnEnd");
        List<String> messages = unityMessages();
        assertEquals(1, messages.size());
        assertEquals("Receiver.OnEnd: Error:SERVICE_NOT_AVAILABLE", messages.get(0));
    }

    @Test
    @Config(shadows = ShadowPlayServices.class)
    public void unsupportedDeviceIsNotKeptAndRegistersNothing() throws Exception {
        // A code other than SUCCESS: the activity is not kept, no dialog is shown, and RegisterID
        // afterwards sends nothing to Unity.
        playServices(ConnectionResult.DEVELOPER_ERROR);
        GcmPlugin plugin = new GcmPlugin();
        plugin.Initialize(activity);
        assertNull(plugin.MainActivity());
        assertNull(ShadowDialog.getLatestDialog());
        plugin.RegisterID("1234", "Receiver", "OnRegistered", "OnEnd");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowLog.getLogsForTag("Unity").isEmpty());
    }

    @Test
    public void withoutPlayServicesTheLibraryDialogShows() {
        GcmPlugin plugin = new GcmPlugin();
        plugin.Initialize(activity);
        assertNull(plugin.MainActivity());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
    }
}
