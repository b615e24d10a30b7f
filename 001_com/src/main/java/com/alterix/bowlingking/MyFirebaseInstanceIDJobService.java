/*
 * On newer Android, runs work through JobIntentService. enqueueWork schedules an intent under a
 * fixed job id, and onHandleWork starts the service that intent names; failures in either step are
 * ignored.
 */
package com.alterix.bowlingking;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

public class MyFirebaseInstanceIDJobService extends JobIntentService {

    public static final int JOB_ID = 1;

    public static void enqueueWork(Context context, Intent work) {
        try {
            enqueueWork(context, MyFirebaseInstanceIDJobService.class, JOB_ID, work);
        } catch (Exception ex) {
        }
    }

    @Override
    protected void onHandleWork(Intent intent) {
        try {
            startService(intent);
        } catch (Exception ex) {
        }
    }
}
