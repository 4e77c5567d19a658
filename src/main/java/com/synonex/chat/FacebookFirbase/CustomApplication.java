package com.synonex.chat.FacebookFirbase;

import android.app.Application;

import com.firebase.client.Firebase;
import com.synonex.chat.Delegate.ForegroundChat;
import com.synonex.chat.checkinternet.ConnectivityReceiver;

/**
 * The Application. It sets up once what the screens need: the foreground/background callbacks
 * and the legacy Firebase client's Android context.
 */
public class CustomApplication extends Application {

    private static CustomApplication mInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        // The callbacks read appCtx, which init does not set.
        ForegroundChat.appCtx = this;
        ForegroundChat.init(this);
        Firebase.setAndroidContext(this);
    }

    public static CustomApplication getInstance() {
        return mInstance;
    }

    public void setConnectivityListener(ConnectivityReceiver.ConnectivityReceiverListener listener) {
        ConnectivityReceiver.connectivityReceiverListener = listener;
    }
}
