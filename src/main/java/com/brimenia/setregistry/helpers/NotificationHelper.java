/*
 * Posts high-priority notifications that cancel themselves when tapped, under an id the caller
 * chooses, so posting again with the same id replaces the earlier notification. builder supplies a
 * Notification.Builder that is bound to the "notifications" channel on API 26 and above. The
 * overload taking itemId adds a tap action that opens ItemActivityPSA, and the other overload sets
 * no tap action.
 */
package com.brimenia.setregistry.helpers;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.brimenia.setregistry.ItemActivityPSA;
import com.brimenia.setregistry.R;

public class NotificationHelper
{
    /**
     * Both overloads share this single channel, which is named after the app and created with
     * IMPORTANCE_HIGH.
     */
    private static final String CHANNEL_ID = "notifications";

    /**
     * From API 26 a notification is shown only on a channel; creating the channel again when it
     * exists changes nothing.
     */
    private static Notification.Builder builder(Context context)
    {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return new Notification.Builder(context);
        }
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(
                new NotificationChannel(CHANNEL_ID, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH));
        return new Notification.Builder(context, CHANNEL_ID);
    }

    /**
     * Tapping opens ItemActivityPSA with "itemId". The notification id is the request code, so
     * each notification shown keeps its own PendingIntent; posting again under an id updates its
     * extras with FLAG_UPDATE_CURRENT.
     */
    public static void showNotification(Context context, String title, String message, int id, int itemId)
    {
        final Intent intent = new Intent(context, ItemActivityPSA.class);

        intent.putExtra("itemId", itemId);

        PendingIntent pendingIntent;

        // From API 31 every PendingIntent must state its mutability, so FLAG_MUTABLE is added
        // there; older versions reject that flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            pendingIntent = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        Notification notification = builder(context)
                .setSmallIcon(R.drawable.favicon)
                .setDefaults(Notification.DEFAULT_ALL)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setPriority(Notification.PRIORITY_HIGH)
                .setContentIntent(pendingIntent)
                .build();

        // DEFAULT_ALL already includes sound, so this keeps the sound bit set. On API 26 and above
        // the channel's settings control sound and importance, so the defaults and the priority
        // set on the builder matter only on older versions.
        notification.defaults |= Notification.DEFAULT_SOUND;

        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(id, notification);
    }

    /**
     * Builds the same notification without setContentIntent, so a tap has no activity to open.
     */
    public static void showNotification(Context context, String title, String message, int id)
    {
        Notification notification = builder(context)
                .setSmallIcon(R.drawable.favicon)
                .setDefaults(Notification.DEFAULT_ALL)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setPriority(Notification.PRIORITY_HIGH)
                .build();

        notification.defaults |= Notification.DEFAULT_SOUND;

        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(id, notification);
    }
}
