package com.synonex.chat.Fcm.service;

import android.app.NotificationManager;
import android.content.Context;

import com.google.firebase.messaging.FirebaseMessagingService;

/**
 * Push message service. Its notification manager is kept so StartUpLogoChat can cancel the
 * notification that opened the app.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    public static NotificationManager notificationManager;

    @Override
    public void onCreate() {
        super.onCreate();
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
