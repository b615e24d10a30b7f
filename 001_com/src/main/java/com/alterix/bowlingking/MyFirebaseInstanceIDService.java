/*
 * Keeps the FCM instance-ID listener running as a foreground service and, when the token
 * refreshes, starts the registration service. On Android O and later it creates a low-importance
 * channel and posts an empty notification before going to the foreground. Older versions use a
 * bare Notification.
 */
package com.alterix.bowlingking;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.cpp.FcmInstanceIDListenerService;
import com.google.firebase.messaging.cpp.RegistrationIntentService;

public class MyFirebaseInstanceIDService extends FcmInstanceIDListenerService {
	@Override
	public void onCreate() {
		super.onCreate();

		// From O onward, a notification must name an existing channel, so the channel is created
		// before building it; the channel ID also serves as its name.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			String CHANNEL_ID = "fcmBowling";
			NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
					CHANNEL_ID,
					NotificationManager.IMPORTANCE_LOW);
			((NotificationManager) getSystemService(
					Context.NOTIFICATION_SERVICE)).createNotificationChannel(
					channel);

			Notification notification = new NotificationCompat.Builder(this,
					CHANNEL_ID).setContentTitle("")
					.setContentText("").build();
			startForeground(1, notification);
		} else {
			startForeground(1, new Notification());
		}
	}

	@Override
	public void onTokenRefresh() {
		try {
			// On O and later the registration intent is enqueued through the job service; older
			// versions start it directly.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
				Intent intent = new Intent(this, RegistrationIntentService.class);
				MyFirebaseInstanceIDJobService.enqueueWork(this, intent);
			} else {
				Intent intent = new Intent(this, RegistrationIntentService.class);
				this.startService(intent);
			}
        }catch (Exception e){

        }
	}
}
