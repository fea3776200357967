/*
 * Stand-in for the absent com.ibm.eo core library (see README): written only from what the
 * com.tl.uic library calls.
 */
package com.ibm.eo.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Keeps the connection type and reachability, refreshed on each connectivity broadcast.
 */
public class ConnectionReceiver extends BroadcastReceiver {
    public String connectionType = "UNKNOWN";
    public String networkReachability = "Unknown";

    public String getConnectionType() {
        return connectionType;
    }

    public String getNetworkReachability() {
        return networkReachability;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        update(context);
    }

    public void update(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                connectionType = "NONE";
                networkReachability = "NotReachable";
            } else {
                connectionType = info.getTypeName();
                networkReachability = info.getType() == ConnectivityManager.TYPE_WIFI ? "ReachableViaWIFI" : "ReachableViaWWAN";
            }
        } catch (SecurityException e) {
            // ACCESS_NETWORK_STATE not granted: the values stay unknown
            connectionType = "UNKNOWN";
            networkReachability = "Unknown";
        }
    }
}
