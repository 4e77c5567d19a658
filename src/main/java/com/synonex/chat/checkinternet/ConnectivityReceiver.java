/*
 * Answers each connectivity broadcast by reading the current network state and passing it to a
 * single static listener, if one is set.
 */
package com.synonex.chat.checkinternet;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.synonex.chat.FacebookFirbase.CustomApplication;

/**
 * Tells the screen registered through CustomApplication.setConnectivityListener when the network
 * comes or goes.
 */
public class ConnectivityReceiver extends BroadcastReceiver {

    /**
     * Holds one listener at a time: setting another replaces it, and while it is null broadcasts
     * are read but nobody is told.
     */
    public static ConnectivityReceiverListener connectivityReceiverListener;

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean isConnected = isConnected();
        if (connectivityReceiverListener != null) {
            connectivityReceiverListener.onNetworkConnectionChanged(isConnected);
        }
    }

    /**
     * Uses the application context, so it can be called without a broadcast; no active network
     * counts as offline, and a network still connecting counts as connected.
     */
    public static boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) CustomApplication.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }

    public interface ConnectivityReceiverListener {
        void onNetworkConnectionChanged(boolean isConnected);
    }
}
