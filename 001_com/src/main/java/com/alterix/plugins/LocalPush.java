/*
 * Schedules and cancels one-shot local notifications and checks whether the app may post them.
 * LocalNotification arms an AlarmManager alarm that broadcasts the id, title and text to
 * AlarmReceiver, and CancelNotification finds those broadcasts by request code and disarms them.
 * Both record the calling activity for GetMainActivity, which returns null before either has run.
 * GetInstance lazily creates one shared instance.
 */
package com.alterix.plugins;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AppOpsManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Calendar;

public class LocalPush {
	private String CHECK_OP_NO_THROW = "checkOpNoThrow";
	private String OP_POST_NOTIFICATION = "OP_POST_NOTIFICATION";

	private static LocalPush s_instance = null;
	private Activity m_mainActivity = null;

	public static LocalPush GetInstance() {
		if( s_instance == null )
		{
			s_instance = new LocalPush();
		}

		return s_instance;
	}
	public LocalPush() {
	}
	
	// 알람 등록
	public void LocalNotification(Activity activity, int delaySeconds, String _ticker, String _text, int noticeId)	 {
		Log.i("Unity", "AlarmStart" + " : " + _ticker + "," + delaySeconds + "," + noticeId);
		
	    Intent _intent = new Intent(activity, AlarmReceiver.class);
	    _intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    _intent.putExtra("id", noticeId);
	    _intent.putExtra("title", _ticker);
	    _intent.putExtra("text", _text);
	    // The notice id is the request code, and FLAG_CANCEL_CURRENT drops any earlier broadcast
	    // with that code, so scheduling an id again replaces its pending alarm instead of adding a
	    // second one.
	    PendingIntent sender = PendingIntent.getBroadcast(activity, noticeId, _intent, PendingIntent.FLAG_CANCEL_CURRENT);
	    
	    Calendar calendar = Calendar.getInstance();
	    AlarmManager am = (AlarmManager) activity.getSystemService(Activity.ALARM_SERVICE);
	    long cur = calendar.getTimeInMillis();
	    // For example, a delay of 3600 seconds gives 3,600,000 ms, one hour from
	    // now. The 1000L keeps the product in long.
	    long next = delaySeconds * 1000L ;
	    Log.i("Unity", "am.set : " + (cur + next));
	    am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis() + next, sender );
	    
	    this.m_mainActivity = activity;
	  }
	
	public void CancelNotification(Activity activity){
		Log.i("Unity", "CancelNotification" + " : " + activity.getTitle());

		Intent intent = new Intent(activity,AlarmReceiver.class);  
		// Scans request codes 0 to 99 and stops at the first code with no pending broadcast, so
		// with ids 0, 1 and 3 scheduled only 0 and 1 are cancelled.
		for(int i=0; i < 100; i++){
			
			// Extras are ignored when intents are matched, so this plain intent finds the ones
			// LocalNotification built with extras; FLAG_NO_CREATE yields null rather than creating
			// one.
			PendingIntent sender = PendingIntent.getBroadcast(activity,  i, intent, PendingIntent.FLAG_NO_CREATE);
			if(sender == null)
				break;
			
            AlarmManager am = (AlarmManager) activity.getSystemService(Activity.ALARM_SERVICE);
            PendingIntent sender2 =PendingIntent.getBroadcast(activity,  i, new Intent(activity, AlarmReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);   
            if (sender2 != null) 
            { 
                am.cancel(sender2); 
                // Cancelling the PendingIntent itself, not only the alarm, makes later
                // FLAG_NO_CREATE lookups for this code return null.
                sender.cancel(); 
                Log.i("Unity", "sender.cancel()");
                
            }
		}
		this.m_mainActivity = activity;
	}
	public boolean IsNotificationEnabled(Context context) 
	{
        Class appOpsClass = null;
        try {
            int value;
            AppOpsManager mAppOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            ApplicationInfo appInfo = context.getApplicationInfo();
            String pkg = context.getApplicationContext().getPackageName();
            int uid = appInfo.uid;
            appOpsClass = Class.forName(AppOpsManager.class.getName());
            // Reaches checkOpNoThrow and the OP_POST_NOTIFICATION field through reflection; the
            // field is static, so the argument passed to getInt is ignored.
            Method checkOpNoThrowMethod = appOpsClass.getMethod(CHECK_OP_NO_THROW, Integer.TYPE, Integer.TYPE, String.class);
            Field opPostNotificationValue = appOpsClass.getDeclaredField(OP_POST_NOTIFICATION);
            int intValue = opPostNotificationValue.getInt(Integer.class);
            value = (Integer)checkOpNoThrowMethod.invoke(mAppOps, intValue, uid, pkg);
            // Only MODE_ALLOWED counts as enabled; if the reflective lookup or call throws, the
            // catch below reports notifications as enabled.
            return (value == AppOpsManager.MODE_ALLOWED);

        } catch(Exception e) {
            return true;
        }
	}
	
	public Activity GetMainActivity(){
		
		return this.m_mainActivity;
	}
	
	
}
