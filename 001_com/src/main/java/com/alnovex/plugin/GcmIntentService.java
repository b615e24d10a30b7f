/*
 * Turns incoming cloud messages into a status-bar notification that reopens the game activity.
 * Each start passes through onStartCommand, whose base call queues the intent for onHandleIntent
 * on a worker thread. There, only ordinary data messages are read: title, message and ticker each
 * come from either of two key sets, and sendNotification posts them. The wake lock is released at
 * the end of every handled intent.
 */
package com.alnovex.plugin;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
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
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		Bundle extras = intent.getExtras();

		if (!extras.isEmpty()) {  // has effect of unparcelling Bundle
			GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);

			String messageType = gcm.getMessageType(intent);

			if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {				
				String t = intent.getStringExtra(GcmConstants.NTitle);
				if(t==null) t = intent.getStringExtra(GcmConstants.NTitle2);
				String m = intent.getStringExtra(GcmConstants.NMsg);
				if(m==null) m = intent.getStringExtra(GcmConstants.NMsg2);
				String tk = intent.getStringExtra(GcmConstants.NTicker);
				if(tk==null) tk = intent.getStringExtra(GcmConstants.NTicker2);
				
			} 
		}

		// The base call queues the intent so onHandleIntent later runs on the worker thread.
		return super.onStartCommand(intent, flags, startId);
	}
	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();

		if (!extras.isEmpty()) {  // has effect of unparcelling Bundle
			GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);

			String messageType = gcm.getMessageType(intent);

			// Other message types, such as send errors or deleted-message notices, skip the
			// notification but still release the wake lock below.
			if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {

				// The capitalised key wins, and the lower-case one is read only when the first is
				// absent, so a payload holding both "Title" and "contentTitle" shows "Title".
				String t = intent.getStringExtra(GcmConstants.NTitle);
				if(t==null) t = intent.getStringExtra(GcmConstants.NTitle2);
				String m = intent.getStringExtra(GcmConstants.NMsg);
				if(m==null) m = intent.getStringExtra(GcmConstants.NMsg2);
				String tk = intent.getStringExtra(GcmConstants.NTicker);
				if(tk==null) tk = intent.getStringExtra(GcmConstants.NTicker2);
				Log.i(TAG, "onHandleIntent >> " + extras.toString());
				Log.i(TAG, "onHandleIntent title : " + t + ", msg : " + m + ",ticker : " + tk);
				// A field stays null when neither of its keys is present, and it is passed on as
				// is.
				sendNotification(t, tk, m);
			}
		}

		// Releases the wake lock held by the WakefulBroadcastReceiver that started this service,
		// whatever the message type was.
		WakefulBroadcastReceiver.completeWakefulIntent(intent);
	}

	private void sendNotification(String title, String ticker, String msg) 
	{
		Intent notiIntent = new Intent(this, UnityPlayerActivity.class);
		// Together these flags bring an existing activity instance to the front instead of
		// stacking a new one.
		notiIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// The icon is looked up by name at runtime; getIdentifier returns 0 when no such drawable
		// exists.
		int id = getResources().getIdentifier(GcmConstants.PNAME + ":drawable/app_icon", null, null);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notiIntent, 0);
		
		Notification noti =
				new NotificationCompat.Builder(this)		
		.setSmallIcon(id).setContentTitle(title)
		.setContentText(msg)
		.setStyle(new NotificationCompat.BigTextStyle()
		.bigText(msg))
		.setTicker(ticker)
		.setAutoCancel(true)		
		.setContentIntent(contentIntent)
		.build();
		// The sound and vibration defaults are OR-ed into the built notification, keeping any
		// defaults already set.
		noti.defaults |= Notification.DEFAULT_SOUND;
		noti.defaults |= Notification.DEFAULT_VIBRATE;
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Every post uses the same id 0, so a new message replaces the one already shown.
		nm.notify(NOTIFICATION_ID, noti);
	}
}
