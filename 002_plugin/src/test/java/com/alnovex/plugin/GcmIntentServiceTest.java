package com.alnovex.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.alterix.bowlingking.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class GcmIntentServiceTest {
    @Test
    public void dataMessagePostsANotificationThatOpensTheGame() {
        Context app = RuntimeEnvironment.getApplication();
        WakefulBroadcastReceiver.startWakefulService(app, new Intent(app, GcmIntentService.class)
                .putExtra("contentTitle", "Bowling").putExtra("Message", "New lane").putExtra("tickerText", "News"));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(GcmIntentService.class).create().get().onHandleIntent(started);
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(GcmIntentService.NOTIFICATION_ID);
        assertEquals("Bowling", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("New lane", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("News", n.tickerText.toString());
        assertEquals(UnityPlayerActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
