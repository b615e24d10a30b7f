/*
 * Tests the Firebase messaging path of the bowling game. A data message with both a title and a
 * body posts a notification on the fcmbowlingking channel that opens the player activity, and a
 * message lacking either posts nothing. receive() builds a RemoteMessage from an optional title
 * and body and hands it straight to the messaging service. The token tests check that both
 * onNewToken and the older onTokenRefresh schedule the same job, and that the job starts the
 * registration service.
 */
package com.alterix.bowlingking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.messaging.cpp.RegistrationIntentService;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FirebasePushTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    private void receive(String title, String body) {
        RemoteMessage.Builder message = new RemoteMessage.Builder("sender@gcm.googleapis.com");
        if (title != null) message.addData("title", title);
        if (body != null) message.addData("body", body);
        // The service is created but not started; onMessageReceived is called on the test thread,
        // as on delivery.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(message.build());
    }

    private static String text(Notification n, String key) {
        // String.valueOf turns a missing title into the text "null" instead of throwing, which the
        // second message in the first test checks.
        return String.valueOf(n.extras.getCharSequence(key));
    }

    @Test
    public void dataMessagePostsOneNotificationThatOpensTheGame() {
        // A title in this form is not shown as given: the posted title is Bowling.
        receive("app_name|Ann;3", "Strike!");
        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        assertEquals(1, posted.size());
        Notification n = posted.get(0);
        assertEquals("Bowling", text(n, Notification.EXTRA_TITLE));
        assertEquals("Strike!", text(n, Notification.EXTRA_TEXT));
        assertEquals("fcmbowlingking", n.getChannelId());
        Intent opens = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(UnityPlayerActivity.class.getName(), opens.getComponent().getClassName());

        // After a second message there is still one notification, so the new one replaces the
        // first. The title 0 leaves the notification with no title, and a body containing a bar is
        // shown unchanged.
        receive("0", "Spare|x");
        posted = shadowOf(notifications).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("null", text(posted.get(0), Notification.EXTRA_TITLE));
        assertEquals("Spare|x", text(posted.get(0), Notification.EXTRA_TEXT));
    }

    @Test
    public void messageWithoutTitleOrBodyPostsNothing() {
        // Each call lacks one of the two keys, and neither may post.
        receive(null, "body");
        receive("title", null);
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }

    @Test
    public void newTokenRegistersThroughTheJobService() {
        // JobIntentService keeps the scheduler of its first caller, so both token paths are tried here.
        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // onNewToken enqueues work for the job service under its JOB_ID.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onNewToken("token");
        JobInfo job = scheduler.getPendingJob(MyFirebaseInstanceIDJobService.JOB_ID);
        assertEquals(MyFirebaseInstanceIDJobService.class.getName(), job.getService().getClassName());

        // Clearing the scheduler makes the next check prove that the older refresh path schedules
        // the job on its own.
        scheduler.cancelAll();
        Robolectric.buildService(MyFirebaseInstanceIDService.class).create().get().onTokenRefresh();
        assertNotNull(scheduler.getPendingJob(MyFirebaseInstanceIDJobService.JOB_ID));

        // The job's work is run directly, and it must start RegistrationIntentService, which is
        // read back from the queue of started services.
        Robolectric.buildService(MyFirebaseInstanceIDJobService.class).create().get()
                .onHandleWork(new Intent(app, RegistrationIntentService.class));
        assertEquals(RegistrationIntentService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void instanceIdServiceRunsInTheForeground() {
        // Creating the service is enough to put it in the foreground. Its notification uses the
        // fcmBowling channel, which is created as well and differs from the fcmbowlingking channel
        // used for pushes.
        MyFirebaseInstanceIDService service = Robolectric.buildService(MyFirebaseInstanceIDService.class).create().get();
        Notification foreground = shadowOf(service).getLastForegroundNotification();
        assertEquals("fcmBowling", foreground.getChannelId());
        assertNotNull(notifications.getNotificationChannel("fcmBowling"));
    }
}
