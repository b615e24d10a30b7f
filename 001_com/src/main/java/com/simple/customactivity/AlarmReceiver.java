/*
 * Posts a local notification when a scheduled alarm broadcast arrives, taking its ID, title and
 * text from the head of three parallel static lists that CustomActivity.Alarm fills. The head
 * entry is removed after posting, or after a failure, so the lists act as a queue drained one
 * entry per alarm.
 */
package com.simple.customactivity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.velsavio.mcservices.R;

public class AlarmReceiver extends BroadcastReceiver {
	protected static final int MAX_ID = 3;
	private static int m_Id;
	private static String m_TextContent;
	private static String m_TextTitle;
	
    @Override
    public void onReceive(Context context, Intent intent) {
    	try{
    		// The head entry is used whichever alarm fired, so entries must be queued in firing
    		// order. An empty list makes get(0) throw, which lands in the catch.
    		int nId = CustomActivity.listId.get(0);
    		String textTitle = CustomActivity.listTitle.get(0);
    		String title = CustomActivity.listTitle.get(0);
    		String contents = CustomActivity.listContext.get(0);

    		Intent secondIntent = new Intent(context,CustomActivity.class);

    		int icon = R.drawable.app_icon;
    		Notification notification = new Notification(icon, textTitle, System.currentTimeMillis());
    		// Using the entry ID as the request code keeps one PendingIntent per ID, and a tap
    		// opens CustomActivity.
    		PendingIntent pendingIntent = PendingIntent.getActivity(context, nId, secondIntent, 0);
    		notification.contentIntent = pendingIntent;
    		notification.extras.putCharSequence(Notification.EXTRA_TITLE, title);
    		notification.extras.putCharSequence(Notification.EXTRA_TEXT, contents);
    		notification.flags |= Notification.FLAG_AUTO_CANCEL;
    		notification.defaults |= Notification.DEFAULT_SOUND;
    		notification.defaults |= Notification.DEFAULT_VIBRATE;

    		NotificationManager mgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

    		// Cancelling first clears any notification still shown with the same ID.
    		mgr.cancel(nId);
    		mgr.notify(nId, notification);
    		
    		CustomActivity.listId.remove(0);
        	CustomActivity.listTitle.remove(0);
        	CustomActivity.listContext.remove(0);

    	}catch(Exception e){
    		Log.e("AlarmReceiver", e.toString());
    		// An entry that failed is dropped too, so the next alarm posts the entry queued after it.
    		if (!CustomActivity.listId.isEmpty()) {
    			CustomActivity.listId.remove(0);
    			CustomActivity.listTitle.remove(0);
    			CustomActivity.listContext.remove(0);
    		}
    	}
    }
}
