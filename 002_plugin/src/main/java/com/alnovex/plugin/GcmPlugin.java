/*
 * Bridges Unity calls to cloud messaging registration. Initialize checks Play Services and stores
 * the activity. RegisterID needs that activity and returns silently without it; otherwise it
 * registers in the background and reports the results to the named Unity object through
 * UnitySendMessage. The shared instance from GetInstance keeps the activity and the messaging
 * client between calls.
 */
package com.alnovex.plugin;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.unity3d.player.UnityPlayer;

import java.io.IOException;

public class GcmPlugin
{
	private Activity            main_activity;
	private GoogleCloudMessaging gcm;
	
	// Singleton
	private static GcmPlugin s_instance;
	public static GcmPlugin GetInstance() { if(s_instance == null) {s_instance = new GcmPlugin();} return s_instance; }

	private static final String TAG     = "GcmPlugin";
	private static final int    PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

	/**
	 * Returns true only when Play Services reports success. A recoverable error also shows the
	 * resolution dialog with request code 9000, while any other error is only logged.
	 */
	private boolean checkPlayServices(Activity activity) {
		int result_code = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
		if (result_code != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(result_code)) {
				GooglePlayServicesUtil.getErrorDialog(result_code, activity, PLAY_SERVICES_RESOLUTION_REQUEST).show();
			} 
			else {
				Log.i(TAG, "This device is not supported");
			}
			
			return false;
		}
		
		return true;
	}
	
	/*
	 * API Functions
	 */

	public void Initialize(Activity activity) {
		if (checkPlayServices(activity) == false) {
			Log.i(TAG, "checkPlayServices error!!");
			return;
		}
		
		Log.i(TAG, "GcmPlugin Initialized!!");
		
		main_activity = activity;
	}

	/**
	 * The AsyncTask is created and executed on the UI thread, as that class requires, while the
	 * blocking register call runs in doInBackground.
	 */
	public void RegisterID(
		final String sender_id, final String target_name, final String func_name, final String end_func_name) {
		if (main_activity == null) {return;}
		if (gcm == null)           {gcm = GoogleCloudMessaging.getInstance(main_activity);}
		
		main_activity.runOnUiThread(new Runnable() {
			public void run() {
				new AsyncTask<Void, Void, String>() {
					@Override
					protected String doInBackground(Void... params) {
						String msg = "";

						try {
							if (gcm == null) {
								gcm = GoogleCloudMessaging.getInstance(main_activity);
							}
							
							// On success the ID goes to func_name, and end_func_name later
							// receives an empty string. On IOException only end_func_name is
							// called, with "Error:" plus the exception message.
							final String registration_id = gcm.register(new String[] { sender_id });
							Log.i(TAG, "registration_id:" + registration_id);
							UnityPlayer.UnitySendMessage(target_name, func_name, registration_id);
						} 
						catch (IOException ex) {
							msg = "Error:" + ex.getMessage();
						}

						return msg;
					}
					

					@Override
					protected void onPostExecute(String msg) {
						UnityPlayer.UnitySendMessage(target_name, end_func_name, msg);
					}
					
				}.execute(null, null, null);
			}
		});
	}
	
	public Activity MainActivity() {return main_activity;}
}
