/*
 * Tests LocalPush, which schedules local notifications through AlarmManager; AlarmReceiver posts
 * them when the alarm's intent arrives. Each test first launches the player activity and then
 * inspects the shadow list of scheduled alarms. The tests cover delays given in seconds,
 * replacement of an alarm that reuses an id, cancellation that walks consecutive request codes,
 * and the app-op check behind IsNotificationEnabled.
 */
package com.alterix.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AppOpsManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.alterix.bowlingking.UnityPlayerActivity;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class LocalPushTest {
    private Activity activity;
    private AlarmManager alarms;

    @Before
    public void launch() {
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
    }

    private List<ScheduledAlarm> scheduled() {
        return shadowOf(alarms).getScheduledAlarms();
    }

    @Test
    public void alarmPostsTheNotificationThatOpensTheGame() {
        long now = System.currentTimeMillis();
        // The delay is in seconds: 3600 becomes an RTC_WAKEUP alarm at now + 3,600,000 ms, checked
        // with one second of slack. 7 is the notification id.
        LocalPush.GetInstance().LocalNotification(activity, 3600, "Bowl again", "Lanes are open", 7);
        // Scheduling also records the activity as the main activity.
        assertSame(activity, LocalPush.GetInstance().GetMainActivity());
        assertEquals(1, scheduled().size());
        ScheduledAlarm alarm = scheduled().get(0);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertEquals(now + 3600 * 1000L, alarm.triggerAtTime, 1000);

        // Id 7 is used again and the list still holds one alarm, so the earlier alarm is replaced
        // and the later title and text are the ones that fire.
        LocalPush.GetInstance().LocalNotification(activity, 60, "Bowl now", "Your turn", 7);
        assertEquals(1, scheduled().size());
        // The alarm's saved intent is handed to the receiver by hand, which posts notification 7.
        Intent fired = shadowOf(scheduled().get(0).operation).getSavedIntent();
        new AlarmReceiver().onReceive(activity, fired);

        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(7);
        assertEquals("Bowl now", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Your turn", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(UnityPlayerActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void cancelStopsAtTheFirstMissingRequestCode() {
        LocalPush push = new LocalPush();
        push.LocalNotification(activity, 10, "a", "a", 0);
        push.LocalNotification(activity, 10, "b", "b", 1);
        push.LocalNotification(activity, 10, "d", "d", 3);
        // Request codes 0, 1 and 3 are scheduled. Cancelling walks the codes up from 0 and stops
        // at 2, which has no alarm, so the alarm for 3 is left.
        push.CancelNotification(activity);
        assertEquals(1, scheduled().size());
        assertEquals(3, shadowOf(scheduled().get(0).operation).getRequestCode());
    }

    @Test
    public void notificationsAreEnabledUnlessTheAppOpForbidsThem() {
        LocalPush push = new LocalPush();
        // With no app-op mode set, notifications count as enabled.
        assertTrue(push.IsNotificationEnabled(activity));
        AppOpsManager appOps = (AppOpsManager) activity.getSystemService(Context.APP_OPS_SERVICE);
        // Setting MODE_IGNORED for the post-notification op under this app's uid and package is
        // enough to make them report as disabled.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_POST_NOTIFICATION, activity.getApplicationInfo().uid,
                activity.getPackageName(), AppOpsManager.MODE_IGNORED);
        assertFalse(push.IsNotificationEnabled(activity));
    }
}
