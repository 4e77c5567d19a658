/*
 * Reports whether either of two app services is running by scanning the system's list of running
 * services for a matching class name, and cancels all notifications the app has posted. Both
 * public checks pass a different class to the same private scan, and none of the methods keeps
 * state between calls.
 */
package com.synonex.chat.Fcm.util;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;

import com.synonex.chat.Delegate.MessageDelegateChat;
import com.synonex.chat.Webrtc.FloatingWidgetServiceChat;

/**
 * Checks for the app's running services and clears its notifications.
 */
public class NotificationUtils {

    /* true while MessageDelegateChat runs */
    public static boolean isMyServiceRunning(Context context) {
        return isServiceRunning(context, MessageDelegateChat.class);
    }

    /* true while FloatingWidgetServiceChat runs */
    public static boolean isMyServiceRunningForCall(Context context) {
        return isServiceRunning(context, FloatingWidgetServiceChat.class);
    }

    private static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for the whole list, so no cap can hide a match; an empty list
        // falls through to false.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            // The match is on the fully qualified class name.
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public static void clearNotifications(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }
}
