/*
 * Tests the GCM push path under Robolectric. A broadcast reaches the wakeful receiver, which
 * starts the intent service, and the service posts at most one notification under its fixed
 * NOTIFICATION_ID. handle() drives that whole path and returns the posted notification, or null if
 * none was posted. The tests cover which extras supply the title, text and ticker, and show that
 * only data messages post anything.
 */
package com.alnovex.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.alterix.bowlingking.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class GcmIntentServiceTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Delivers the push as the GCM service does (an ordered broadcast; Robolectric leaves out the
     * receiver's sender permission), then runs the service that the receiver started.
     */
    private Notification handle(Intent message) {
        // The category carries the package name, as GCM deliveries do, so the receiver registered
        // for this package picks the broadcast up.
        app.sendOrderedBroadcast(message.addCategory(app.getPackageName()), null);
        // Broadcasts are dispatched on the main looper, so it must be idled before the receiver
        // has run and started the service.
        shadowOf(Looper.getMainLooper()).idle();
        // The receiver only starts the service, so the intent it passed is read back here and
        // handed to onHandleIntent directly, on the test thread.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(GcmIntentService.class).create().get().onHandleIntent(started);
        // startWakefulService took a wake lock, and the service must have released it once it has
        // handled the intent.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // This is null when nothing was posted under NOTIFICATION_ID, which
        // otherMessageTypesPostNothing relies on.
        return shadowOf(nm).getNotification(GcmIntentService.NOTIFICATION_ID);
    }

    private static String text(Notification n, String key) {
        return n.extras.getCharSequence(key).toString();
    }

    @Test
    public void dataMessagePostsANotificationThatOpensTheGame() {
        // Both key sets are present here: the capitalised Title and Message win over contentTitle
        // and message.
        Notification n = handle(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("Title", "Bowling").putExtra("Message", "New lane").putExtra("Ticker", "News")
                .putExtra("contentTitle", "other").putExtra("message", "other"));
        assertEquals("Bowling", text(n, Notification.EXTRA_TITLE));
        assertEquals("New lane", text(n, Notification.EXTRA_TEXT));
        assertEquals("News", n.tickerText.toString());
        assertEquals(UnityPlayerActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void alternateKeysAreReadWhenTheFirstAreMissing() {
        Notification n = handle(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("contentTitle", "Tournament").putExtra("message", "Starts now").putExtra("tickerText", "Go"));
        assertEquals("Tournament", text(n, Notification.EXTRA_TITLE));
        assertEquals("Starts now", text(n, Notification.EXTRA_TEXT));
        assertEquals("Go", n.tickerText.toString());
    }

    @Test
    public void otherMessageTypesPostNothing() {
        // A message_type of deleted_messages makes the service post nothing, even though a Title
        // is present.
        Notification n = handle(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("message_type", "deleted_messages").putExtra("Title", "x"));
        assertTrue(n == null);
    }
}
