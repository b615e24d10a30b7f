package com.alnovex.plugin;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesUtil;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Gives the Robolectric device, which has no Play services, the answer a test sets. */
@Implements(GooglePlayServicesUtil.class)
public class ShadowPlayServices {
    static int result;

    @Implementation
    protected static int isGooglePlayServicesAvailable(Context context) {
        return result;
    }
}
