/*
 * Turns each received broadcast into a status-bar notification. The "message" extra becomes the
 * notification text and also travels on the intent that a tap opens, as "msg" with page "noti". On
 * Android O and later the channel is created before posting, because a notification on an unknown
 * channel is not shown there. Creating it again on later messages reuses the channel that already
 * exists.
 */
package com.sellalia.nerrowinfotech.other;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.sellalia.nerrowinfotech.R;
import com.sellalia.nerrowinfotech.activity.NotiActivity;

/**
 * Receives a pushed message (its "message" field) and posts a notification whose tap opens
 * NotiActivity with page "noti", which stores and lists it.
 */
public class PushReceiver extends BroadcastReceiver {
    static final String CHANNEL = "messages";

    @Override
    public void onReceive(Context context, Intent intent) {
        String message = intent.getStringExtra("message");
        Intent open = new Intent(context, NotiActivity.class);
        open.putExtra("page", "noti");
        open.putExtra("msg", message);
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The request code is the clock in milliseconds, so each notification gets its own
        // PendingIntent carrying its own msg. With one shared code, FLAG_UPDATE_CURRENT would
        // rewrite an earlier notification's extras.
        PendingIntent pending = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), open, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL)
                .setSmallIcon(R.drawable.logo)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(message)
                .setAutoCancel(true)
                .setContentIntent(pending);
        // The clock value is also the id, so a new message adds a notification instead of
        // replacing the last one.
        manager.notify((int) System.currentTimeMillis(), builder.build());
    }
}
