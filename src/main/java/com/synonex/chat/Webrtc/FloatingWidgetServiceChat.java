/*
 * Keeps an ongoing notification up for as long as the service runs, and removes it when the
 * service is destroyed; tapping it brings the call screen back. Each start posts the notification
 * again under the same fixed id, so repeated starts replace it rather than add more.
 */
package com.synonex.chat.Webrtc;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.synonex.chat.Delegate.MessageDelegateChat;
import com.synonex.chat.R;

/**
 * Runs while a call's highlight list is open. Its ongoing notification leads back to the call.
 */
public class FloatingWidgetServiceChat extends Service {

    private static final int NOTIFICATION_ID = 102;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // From Android O a notification needs a channel; creating a channel whose id already
        // exists changes nothing, so doing it on every start does no harm.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(MessageDelegateChat.CHANNEL_ID,
                    MessageDelegateChat.CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT));
        }
        // The intent carries no callType, and CallActivityChat closes itself at once when opened
        // without one; the reorder flag brings an already running call screen forward instead.
        Intent callIntent = new Intent(this, CallActivityChat.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, MessageDelegateChat.CHANNEL_ID)
                .setSmallIcon(R.mipmap.logo36)
                .setContentTitle("Call in progress")
                .setContentText("Tap to return to the call")
                .setOngoing(true)
                .setContentIntent(PendingIntent.getActivity(this, 0, callIntent, PendingIntent.FLAG_IMMUTABLE));
        notificationManager.notify(NOTIFICATION_ID, builder.build());
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
