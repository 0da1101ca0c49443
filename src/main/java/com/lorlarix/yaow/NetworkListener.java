/*
 * Logs which network the device is on whenever this receiver gets a broadcast. Nothing is stored
 * or returned.
 */
package com.lorlarix.yaow;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class NetworkListener extends BroadcastReceiver {
    private static final String  TAG="org.cocos2dx.cpp";


    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo gprs = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // Wi-Fi is checked first, so when both Wi-Fi and mobile are connected only "wifi
        // connected" is logged.
        if (wifi != null && wifi.isConnected()) {
            Log.i(TAG, "wifi connected");
        } else if (gprs != null && gprs.isConnected()) {
            Log.i(TAG, "mobile connected");
        } else {
            Log.i(TAG, "unconnect");
        }
    }
}
