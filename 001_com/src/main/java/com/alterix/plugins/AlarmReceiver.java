/*
 * Turns a scheduled alarm broadcast into a status-bar notification. It reads the id, title and
 * text extras that LocalPush put on the intent and builds a notification that opens
 * UnityPlayerActivity when tapped. It posts the notification under that id, so a later alarm with
 * the same id replaces it.
 */
package com.alterix.plugins;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.alterix.bowlingking.UnityPlayerActivity;

public class AlarmReceiver extends BroadcastReceiver{
	  @Override
	  public void onReceive(Context context, Intent intent) {
		  Log.d("AlarmReceiver", "onReceive");
		  Log.i("Unity","onReceive");
		  try{
			   // Without an id extra this falls back to 0, so all such alarms share one
			   // notification slot.
			   int noticeId = intent.getIntExtra("id", 0);
	     	   String _ticker = intent.getStringExtra("title");
	     	   String _title = intent.getStringExtra("title");
	     	   String _text = intent.getStringExtra("text");
	     	   
	     	   Log.i("Unity","noticeId" + " : " + noticeId + "_ticker : " + _ticker + "_title : " + _title + "_message : " + _text);
	     	   // Looks the icon up by name in the game package; a missing drawable yields 0.
	     	   int icon = context.getResources().getIdentifier("app_icon", "drawable","com.alterix.bowlingking");
		       Log.i("AlarmReceiver",_title+":"+_text);
		       // Using noticeId as the request code keeps one tap intent per notification id.
		       PendingIntent contentIntent = PendingIntent.getActivity(context, noticeId,new Intent(context,UnityPlayerActivity.class), 0);
		       Notification notif = new Notification(icon, _ticker, System.currentTimeMillis());
		  	notif.contentIntent = contentIntent;
		  	notif.extras.putCharSequence(Notification.EXTRA_TITLE, _title);
		  	notif.extras.putCharSequence(Notification.EXTRA_TEXT, _text);
		  	notif.flags |= Notification.FLAG_AUTO_CANCEL;
		  	
		  	notif.defaults |= Notification.DEFAULT_SOUND;
		  	notif.defaults |= Notification.DEFAULT_VIBRATE;
		  	
		  	NotificationManager barmanager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		  	
		  	//Need to take the old one off
		  	barmanager.cancel(noticeId);
		  	
		  	//Post the notification
		  	barmanager.notify(noticeId, notif);
	       }catch(Exception e){
	    	   // Any failure is only logged, so that alarm shows nothing.
	    	   Log.i("AlarmReceiver", e.toString());
	       }
	  }
	
}
