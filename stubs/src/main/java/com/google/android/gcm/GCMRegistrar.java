// Stand-in for the legacy GCM client library's GCMRegistrar (gcm.jar, not served). register() asks
// GcmServer, the stand-in GCM server, and delivers its answer to the app's service that handles
// ACTION_REGISTRATION (the app's GCMIntentService), which stores the id it is given.
package com.google.android.gcm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;

import com.google.android.gms.gcm.GcmServer;

import java.io.IOException;

public final class GCMRegistrar {
    public static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    public static final String ACTION_MESSAGE = "com.google.android.c2dm.intent.RECEIVE";
    static final String GSF_PACKAGE = "com.google.android.gsf";

    private GCMRegistrar() {
    }

    public static void checkDevice(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            throw new UnsupportedOperationException("Device must be at least API Level 8");
        }
        try {
            context.getPackageManager().getPackageInfo(GSF_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new UnsupportedOperationException("Device does not have package " + GSF_PACKAGE);
        }
    }

    public static void checkManifest(Context context) {
        String permission = context.getPackageName() + ".permission.C2D_MESSAGE";
        try {
            context.getPackageManager().getPermissionInfo(permission, 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("Application does not define permission " + permission);
        }
        // Requires a service that resolves ACTION_REGISTRATION, where the library instead checks
        // the manifest's broadcast receivers.
        service(context);
    }

    /**
     * Returns whatever id is stored. The library also returns "" once the app's version code
     * differs from the one saved with the id.
     */
    public static String getRegistrationId(Context context) {
        return preferences(context).getString("regId", "");
    }

    public static void register(Context context, String... senderIds) {
        Intent intent = new Intent(ACTION_REGISTRATION).setComponent(service(context));
        try {
            intent.putExtra("registration_id", GcmServer.register(context, senderIds));
        } catch (IOException e) {
            intent.putExtra("error", e.getMessage());
        }
        context.startService(intent);
    }

    static void setRegistrationId(Context context, String id) {
        preferences(context).edit().putString("regId", id).commit();
    }

    private static ComponentName service(Context context) {
        Intent intent = new Intent(ACTION_REGISTRATION).setPackage(context.getPackageName());
        ResolveInfo info = context.getPackageManager().resolveService(intent, 0);
        if (info == null) throw new IllegalStateException("No service handles " + ACTION_REGISTRATION);
        return new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("com.google.android.gcm", Context.MODE_PRIVATE);
    }
}
