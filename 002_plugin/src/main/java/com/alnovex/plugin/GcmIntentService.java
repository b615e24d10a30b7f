/*
 * Turns incoming cloud messages into one system notification. The title, message and ticker extras
 * are each read under a primary key, with an alternative key as fallback, and then posted through
 * sendNotification. Tapping the notification opens the Unity player activity. onHandleIntent runs
 * on the IntentService worker thread and ends each intent by releasing the wake lock the starting
 * receiver took.
 */
package com.alnovex.plugin;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.alterix.bowlingking.UnityPlayerActivity;

public class GcmIntentService extends IntentService {
	public static final int NOTIFICATION_ID = 0;
	private static final String TAG = "GcmIntentService";
	
	public GcmIntentService() {
		super("GcmIntentService");
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Bundle extras = intent.getExtras();
		String messageType;
		
		if (!extras.isEmpty()) {
			GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
			messageType = gcm.getMessageType(intent);
			
			if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
				String title = intent.getStringExtra(GcmConstants.NTitle);
				if(title == null) {
					title = intent.getStringExtra(GcmConstants.NTitle2);
				}
					
				String msg = intent.getStringExtra(GcmConstants.NMsg);
				if(msg == null) {
					msg  = intent.getStringExtra(GcmConstants.NMsg2);
				}
					
				String ticker = intent.getStringExtra(GcmConstants.NTicker);
				if(ticker == null) {
					ticker = intent.getStringExtra(GcmConstants.NTicker2);
				}
			}
		}	
		
		// The base class queues the intent, so onHandleIntent receives it on the worker thread.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		String messageType;
	
		if (!extras.isEmpty()) {
			GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
			messageType = gcm.getMessageType(intent);
			
			// Only plain messages become notifications; other message types go straight on to the
			// wake lock release.
			if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
				String title = intent.getStringExtra(GcmConstants.NTitle);
				// If the primary key is missing, the alternative key is tried. When both are
				// absent the value stays null and is passed on as null.
				if(title == null) {
					title = intent.getStringExtra(GcmConstants.NTitle2);
				}
					
				String msg = intent.getStringExtra(GcmConstants.NMsg);
				if(msg == null) {
					msg  = intent.getStringExtra(GcmConstants.NMsg2);
				}
					
				String ticker = intent.getStringExtra(GcmConstants.NTicker);
				if(ticker == null) {
					ticker = intent.getStringExtra(GcmConstants.NTicker2);
				}
					
				Log.i(TAG, "onHandleIntent >> " + extras.toString());
				Log.i(TAG, "onHandleIntent title : " + title + ", msg : " + msg + ",ticker : " + ticker);
					
				sendNotification(title, ticker, msg);
			}
		}
	
		// Runs for every intent, whether or not it was displayed, so the wake lock held since the
		// receiver started this service is released.
		WakefulBroadcastReceiver.completeWakefulIntent(intent);
	}
	
	private void sendNotification(String title, String ticker, String msg) {
		final String packageName    = GcmConstants.PNAME;
		final Intent notiIntent     = new Intent(this, UnityPlayerActivity.class);
		
		notiIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |     /** Reuse the running activity instead of stacking a new one on top.*/ 
                            Intent.FLAG_ACTIVITY_SINGLE_TOP);
		
		// Looks up the app_icon drawable by name in the fixed package; if no such resource exists,
		// the lookup yields 0.
		int icon                    = this.getResources().getIdentifier(packageName + ":drawable/app_icon", null, null);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notiIntent, 0);
		// BigTextStyle shows the full message when the notification is expanded, and auto-cancel
		// removes the notification once it is tapped.
		Notification noti           = new NotificationCompat.Builder(this)
			.setSmallIcon(icon)
			.setContentTitle(title)
			.setContentText(msg)
			.setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
			.setTicker(ticker)
			.setAutoCancel(true)
			.setContentIntent(contentIntent)
			.build();

		// Adds sound and vibration to the defaults of the already built notification.
		noti.defaults |= Notification.DEFAULT_SOUND;
		noti.defaults |= Notification.DEFAULT_VIBRATE;
		
		
		NotificationManager nm = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		// The id is fixed, so each new message replaces the previous notification instead of
		// adding another.
		nm.notify(NOTIFICATION_ID, noti);
	}
}
