/*
 * Receives Firebase Cloud Messaging messages and turns data payloads carrying both a title and a
 * body into one system notification that opens the app's activity. Each text field may name a
 * string resource followed by format arguments. handleNow resolves that name through
 * GetStringValue, formats the result, and falls back to the raw text when no resource matches.
 * onNewToken hands token refresh to RegistrationIntentService, going through
 * MyFirebaseInstanceIDJobService on Android O and later. Every entry point catches and drops its
 * exceptions.
 */
package com.alterix.bowlingking;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.messaging.cpp.RegistrationIntentService;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "MyFirebaseMsgService";

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        try {
            Log.d(TAG, "From: " + remoteMessage.getFrom());
            // Only data messages reach handleNow, and only when both the title and body keys
            // exist; a missing key returns early and also skips the notification log below.
            if (remoteMessage.getData().size() > 0) {
                Log.d(TAG, "Message data payload: " + remoteMessage.getData());
                Log.d(TAG, "GetBody: " + remoteMessage.getData().get("body"));
                Log.d(TAG, "GetTitle: " + remoteMessage.getData().get("title"));
                if (remoteMessage.getData().get("body") == null) return;
                if (remoteMessage.getData().get("title") == null) return;
                handleNow(remoteMessage);
            }
            if (remoteMessage.getNotification() != null) {
                Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
            }
        } catch (Exception e) {
        }
    }

    private void handleNow(RemoteMessage remoteMessage) {
        Log.d(TAG, "Short lived task is done.");
        try {
            Intent notificationIntent = new Intent(this, UnityPlayerActivity.class);
            // Clear-top plus single-top brings an existing instance of the activity forward
            // instead of stacking a new one.
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            // Payload format: "<string resource name>|<arg1;arg2;...>"
            String[] content = remoteMessage.getData().get("body").split("\\|");
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // A body with no pipe stays whole in content[0] and is looked up as a resource name as
            // it is; if nothing matches, the raw body is shown below.
            String body = GetStringValue(this, content[0]);
            if (body != "" && content.length > 1) {
                String[] arg = content[1].split("\\;");
                // Up to three semicolon-separated arguments each fill one format slot; for
                // example, greeting|Ann;3 formats the greeting resource with Ann and 3. Four or
                // more are passed as a single argument made of the whole text after the pipe.
                if (arg.length == 1)
                    body = String.format(body, arg[0]);
                else if (arg.length == 2)
                    body = String.format(body, arg[0], arg[1]);
                else if (arg.length == 3)
                    body = String.format(body, arg[0], arg[1], arg[2]);
                else
                    body = String.format(body, content[1]);
            }
            // GetStringValue returns its empty literal when no resource matched, so the raw
            // payload text is used instead.
            if (body == "")
                body = remoteMessage.getData().get("body");

            // The title goes through the same resource-and-arguments steps as the body.
            String[] t = remoteMessage.getData().get("title").split("\\|");
            String title = GetStringValue(this, t[0]);
            if (title != "" && t.length > 1) {
                String[] arg = t[1].split("\\;");
                if (arg.length == 1)
                    title = String.format(title, arg[0]);
                else if (arg.length == 2)
                    title = String.format(title, arg[0], arg[1]);
                else if (arg.length == 3)
                    title = String.format(title, arg[0], arg[1], arg[2]);
                else
                    title = String.format(title, t[1]);
            }
            if (title == "")
                title = remoteMessage.getData().get("title");

            // A resolved value of exactly 0 hides that field, because the builders below then get
            // null for it.
            boolean hasTitle = !title.equals("0");
            boolean hasBody = !body.equals("0");

            // The icon's resource id doubles as the PendingIntent request code and the
            // notification id, so every message reuses one id.
            int idIcon = getResources().getIdentifier("com.alterix.bowlingking:drawable/app_icon", null, null);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                Notification.Builder builder = null;
                PendingIntent contentIntent = PendingIntent.getActivity(this, idIcon, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    builder = new Notification.Builder(this, "fcmbowlingking");
                    // On O and later a channel must exist before posting; it is created once with
                    // default importance and vibration, then reused for later messages.
                    NotificationChannel notificationChannel = notificationManager.getNotificationChannel("fcmbowlingking");
                    if (notificationChannel == null) {
                        int importance = NotificationManager.IMPORTANCE_DEFAULT;
                        notificationChannel = new NotificationChannel("fcmbowlingking", "fcmbowlingking", importance);
                        notificationChannel.enableVibration(true);
                        notificationManager.createNotificationChannel(notificationChannel);
                    }
                    builder.setSmallIcon(idIcon)
                            .setTicker(title)
                            .setWhen(System.currentTimeMillis())
                            .setContentTitle(hasTitle ? title : null)
                            .setContentText(hasBody ? body : null)
                            .setContentIntent(contentIntent)
                            .setChannelId("fcmbowlingking")
                            .setStyle(new Notification.BigTextStyle().bigText(hasBody ? body : null))
                            .setAutoCancel(true);
                    // Clearing all notifications first leaves only the newest message shown.
                    notificationManager.cancelAll();
                    notificationManager.notify(idIcon, builder.build());
                } else {
                    // Before O there are no channels, so sound and vibration are requested through
                    // setDefaults instead.
                    builder = new Notification.Builder(this);
                    builder.setSmallIcon(idIcon)
                            .setTicker(title)
                            .setWhen(System.currentTimeMillis())
                            .setContentTitle(hasTitle ? title : null)
                            .setContentText(hasBody ? body : null)
                            .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                            .setContentIntent(contentIntent)
                            .setAutoCancel(true);
                    notificationManager.cancelAll();
                    notificationManager.notify(idIcon, builder.build());
                }
            } else {
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                PendingIntent contentIntent = PendingIntent.getActivity(this, idIcon, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
                builder.setSmallIcon(idIcon)
                        .setTicker(title)
                        .setWhen(System.currentTimeMillis())
                        .setContentTitle(hasTitle ? title : null)
                        .setContentText(hasBody ? body : null)
                        .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                        .setContentIntent(contentIntent)
                        .setAutoCancel(true);
                notificationManager.cancelAll();
                notificationManager.notify(idIcon, builder.build());
            }
        } catch (Exception e) {
        }
    }


    /**
     * Looks up a string resource by name in this package. Returns the empty literal when the name
     * is unknown (id 0) or the lookup throws.
     */
    private String GetStringValue(Context context, String input) {
        String value = "";
        try {
            int stringId = context.getResources().getIdentifier(input, "string", context.getPackageName());
            if (stringId > 0) value = context.getResources().getString(stringId);
        } catch (Exception e) {
        }
        return value;
    }


    @Override
    public void onNewToken(String s) {
        try {
            // Background service starts are restricted from O on, so there the registration intent
            // is queued as a job; earlier versions start the service directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                MyFirebaseInstanceIDJobService.enqueueWork(this, new Intent(this, RegistrationIntentService.class));
            } else {
                startService(new Intent(this, RegistrationIntentService.class));
            }
        } catch (Exception ex) {
        }
    }
}
