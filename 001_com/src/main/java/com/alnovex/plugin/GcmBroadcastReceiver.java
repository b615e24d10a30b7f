package com.alnovex.plugin;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Receives GCM pushes and hands each to GcmIntentService, holding a wake lock until the service
 * releases it.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		startWakefulService(context, intent.setComponent(new ComponentName(context, GcmIntentService.class)));
		setResultCode(Activity.RESULT_OK);
	}
}
