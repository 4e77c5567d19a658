package com.synonex.chat.smackconnection;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

/**
 * Builds a RoosterConnectionChat from the stored xmpp_jid/xmpp_password prefs and connects it off
 * the main thread. The connection's listener writes sConnectionState.
 */
public class RoosterConnectionServiceChat extends Service {

    private static final String TAG = "RoosterService";
    public static RoosterConnectionChat.ConnectionState sConnectionState;
    private volatile RoosterConnectionChat mConnection;
    private Thread mThread;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A start while a connect is still running is ignored.
        if (mThread == null || !mThread.isAlive()) {
            mThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        mConnection = new RoosterConnectionChat(getApplicationContext());
                        mConnection.connect();
                    } catch (Exception e) {
                        Log.e(TAG, "Could not connect to the chat server", e);
                    }
                }
            });
            mThread.start();
        }
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        final RoosterConnectionChat connection = mConnection;
        if (connection != null) {
            // disconnect() talks to the server, so it runs off the main thread too.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    connection.disconnect();
                }
            }).start();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
