/*
 * Handles GCM callbacks. A registration id is handed to GCMManager, and each incoming message
 * becomes a status-bar notification that opens CustomActivity. onMessage copies the message and
 * title from the intent into static fields. generateNotification then reads those fields, peels an
 * optional one-digit push type off the title, and picks a plain, big-text or big-picture layout by
 * that type and the platform version. The static fields are the only link between the two methods,
 * so generateNotification must run after onMessage has filled them.
 */
package com.alterix.sports;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.kakao.api.Logger;
import com.velsavio.mcservices.R;
import com.simple.customactivity.CustomActivity;
import com.simple.customactivity.GCMManager;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Set;

public class GCMIntentService extends GCMBaseIntentService {
    /**
     * Message, title and push type are static and shared by onMessage and generateNotification;
     * each push overwrites them.
     */
    private static String strmessage;
    private static String strtitle = "명랑 스포츠";
    private static int ipushType = -1;
    
    public GCMIntentService()  
    {
        super("YOUR_GCM_SENDER_ID"); 
        
    }
    
    public void onReceive(Context context, Intent intent) {

        Log.d("Unity", "onReceive onRegistered : " );

    }
    
    @Override
    protected void onRegistered(Context context, String regId) {
        Log.d("Unity", "GCMIntentService onRegistered : " + regId);
        
        // GCM 정보를 Unity에 전달
        GCMManager.getInstance().GCMRegisteration(regId);
    }
    
    @Override
    protected void onUnregistered(Context context, String regId) {
        Log.d("Unity", "GCMIntentService onUnregistered : " + regId);
    }

    /**
     * Registration errors are dropped without logging.
     */
    @Override
    protected void onError(Context context, String errorId) {
        
    }

    @Override
    protected boolean onRecoverableError(Context context, String errorId) {
        return super.onRecoverableError(context, errorId);
    }

    @Override
    protected void onMessage(final Context context, Intent intent) {
    	//Receive message
        String message = intent.getStringExtra("message");
        String title = intent.getStringExtra("contentTitle");
        
        // Only when both message and contentTitle are present are they used; otherwise Message and
        // Title are read instead, and either of those may be null.
        if( message != null && title != null )
        {
            strmessage = message;
            strtitle = title;
        }
        else
        {
            //Receive message with the alternate keys
            strmessage = intent.getStringExtra("Message");
            strtitle = intent.getStringExtra("Title");
        }
           
        Bundle bundle = intent.getExtras();
        Set<String> key = bundle.keySet();
        
        Logger.getInstance().d("==========================================================");
        for(String k : key)
        {
            // Logs every extra; getString gives null for keys holding non-string values.
            Log.d("Unity",k + " : " + bundle.getString(k));
        }
        
        // Built on the worker thread calling onMessage, which handles one push at a time.
        generateNotification(context);
    }
    /**
    * Issues a notification to inform the user that server has sent a message.
    * @param context context used to post the notification
    */
    private static void generateNotification(Context context) {
    	NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    	
    	// A title of the form "<type>//<title>" carries the push type; a push without one has none
    	int iIndex = strtitle == null ? -1 : strtitle.indexOf("//");
    	
        // Only an index of exactly 1 counts, meaning one character before the separator. For
        // "2//Battle" the index is 1, the type becomes 2 and the title becomes "Battle". For
        // "Battle" or "12//Battle" the type is -1 and the title is kept whole.
        if( iIndex > 0 && iIndex <= 1 )
        {
        	// Integer.parseInt accepts only a digit here; a letter before the separator throws
        	// NumberFormatException.
        	ipushType = Integer.parseInt(strtitle.substring(iIndex-1,iIndex));

        	strtitle = strtitle.substring(iIndex+2);
    		
        }
        else
        {
        	Log.d("Unity","iindex null");
    		ipushType = -1;
        }
    		
    		
        // Before Jelly Bean the legacy constructor is used and every type shares one layout; only
        // type 2 changes it, by adding a remote sound.
        if(Build.VERSION.SDK_INT< android.os.Build.VERSION_CODES.JELLY_BEAN)
        {
    		long when = System.currentTimeMillis();
    		Notification notification = new Notification(R.drawable.app_icon,strmessage, when);
    		// Request code 0 and flags 0 give every push the same tap intent.
    		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, new Intent(context,CustomActivity.class), 0);
    		notification.contentIntent = contentIntent;
    		notification.extras.putCharSequence(Notification.EXTRA_TITLE, strtitle);
    		notification.extras.putCharSequence(Notification.EXTRA_TEXT, strmessage);
    		
    		notification.flags |= Notification.FLAG_AUTO_CANCEL;
    		
            if( ipushType == 2 )
            {
            	notification.sound = Uri.parse("http://cdn.example/CDN/Push/SportsNoti_1.wav");		
            }
            
            // Id 0 means each push replaces the previous notification.
            manager.notify(0, notification);
        }
    	else
    	{
    		// Always true in this branch.
    		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN )
    		{
        		// Permitting all lets the type 2 branch download its picture on this thread.
        		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        		StrictMode.setThreadPolicy(policy);

        		// Every push on this path also uses id 0, so the newest push replaces the one
        		// shown.
        		int notificationID = 0;
        		//Default string
        		if( ipushType == 1 || ipushType == -1 )
        		{
					try {
						
						
						// The app icon doubles as the large icon.
						Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.app_icon);
						PendingIntent contentIntent = PendingIntent.getActivity(context, 0, new Intent(context,CustomActivity.class), 0);
						
						Notification notification = new Notification.BigTextStyle(new Notification.Builder(context.getApplicationContext())
						.setContentTitle(strtitle)
						.setContentText(strmessage)
						.setSmallIcon(R.drawable.app_icon)
						.setLargeIcon(bitmap)
						.setAutoCancel(true)
						.setContentIntent(contentIntent)
						.setTicker(strtitle))
						.bigText(strmessage)
						.build();

						notification.flags |= Notification.FLAG_AUTO_CANCEL;
						manager.notify(notificationID, notification);
					} catch (Exception e) {
						// A failure while building or posting is logged and no notification
						// appears.
						Log.d("Unity","Notification Error " + e);
					}
				
				
        		}
        		//Big picture
        		else if( ipushType == 2 )
        		{
		       	  // get large image from url
		       	  URL url;
					try {
						// Type 2 fetches a fixed image from the network for the expanded view and
						// also sets a remote sound.
						url = new URL("http://cdn.example/CDN/Push/ImageBattle.png");

		       	       URLConnection conn = url.openConnection();
		       	       conn.connect();
		       	    
		       	       BufferedInputStream bis = new BufferedInputStream(conn.getInputStream()); 
		       	       // decodeStream returns null if the downloaded data cannot be decoded.
		       	       Bitmap bm = BitmapFactory.decodeStream(bis); 
		       	       bis.close();
		       	    
		       	       Bitmap smallbm = BitmapFactory.decodeResource(context.getResources(), R.drawable.app_icon);
		       	       
		       	       PendingIntent contentIntent = PendingIntent.getActivity(context, 0, new Intent(context,CustomActivity.class), 0);
		       	       Notification notification = new Notification.BigPictureStyle(new Notification.Builder(context.getApplicationContext())
		       	      .setContentTitle(strtitle)
		       	      .setContentText(strmessage)
		       	      .setSmallIcon(R.drawable.app_icon)
		       	      .setLargeIcon(smallbm)
		       	      .setAutoCancel(true)
		       	      .setContentIntent(contentIntent)
		       	      .setTicker(strtitle))
		       	      .bigPicture(bm)
		       	      .build();

				        notification.flags |= Notification.FLAG_AUTO_CANCEL;
				        notification.sound = Uri.parse("http://cdn.example/CDN/Push/SportsNoti_1.wav");
				        
				        manager.notify(notificationID, notification);
				        
		       	        
					} catch (IOException e) {
						// A connection or read failure is only logged, so type 2 then posts
						// nothing; other exceptions are not caught here.
						Log.d("Unity","URL Error");
						
					}
        		}
        	}
    	}
    	
 }
  
}
