// Stand-in GCM server (Google's service can't be had here): it hands out one registration id per
// app and sender ids, and refuses, as the service does, without a network or with a blank sender.
package com.google.android.gms.gcm;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class GcmServer {
    private static final Map<String, String> registrations = new HashMap<String, String>();

    private GcmServer() {
    }

    public static synchronized String register(Context context, String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0) throw new IOException("INVALID_SENDER");
        for (String sender : senderIds) {
            if (sender == null || sender.trim().isEmpty()) throw new IOException("INVALID_SENDER");
        }
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        if (network == null || !network.isConnected()) throw new IOException("SERVICE_NOT_AVAILABLE");

        String key = context.getPackageName() + ":" + String.join(",", senderIds);
        String id = registrations.get(key);
        if (id == null) {
            id = "APA91" + UUID.randomUUID().toString().replace("-", "");
            registrations.put(key, id);
        }
        return id;
    }
}
