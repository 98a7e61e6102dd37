/*
 * Broadcast receiver that posts one auto-cancelling notification. Its title and text come from the
 * title and message extras of the received Intent.
 */
package com.weltanor.gcon.csarim2019.Library;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

/**
 * Posts the reminder of a presentation from the personal programme (alarm set by PresentationsActivity)
 */
public class NotificationPublisher extends BroadcastReceiver {

    private static final String CHANNEL_ID = "reminder";

    @Override
    public void onReceive(Context context, Intent intent) {
        String title = intent.getStringExtra("title");
        String message = intent.getStringExtra("message");
        // A missing id reads as 0. The id, narrowed to int, becomes the notification id, so a
        // later broadcast with the same id replaces the earlier notification.
        long id = intent.getLongExtra("id", 0);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android O a channel is required. Creating one with an id that already exists
            // only updates it, and the channel name here is the notification's title.
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, title, NotificationManager.IMPORTANCE_HIGH));
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_popup_reminder)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true);

        notificationManager.notify((int) id, builder.build());
    }
}
