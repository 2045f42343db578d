package com.brimenia.setregistry.helpers;

import android.app.Notification;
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
     * Tapping opens ItemActivityPSA with "itemId". Because every call uses request code 0 with
     * FLAG_UPDATE_CURRENT, they share one PendingIntent, and the newest itemId replaces the extras
     * of earlier notifications still shown.
     */
    public static void showNotification(Context context, String title, String message, int id, int itemId)
    {
        final Intent intent = new Intent(context, ItemActivityPSA.class);

        intent.putExtra("itemId", itemId);

        PendingIntent pendingIntent;

        // From API 31 a PendingIntent must declare its mutability; this one is declared mutable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        Notification notification = new Notification.Builder(context)
                .setSmallIcon(R.drawable.favicon)
                .setDefaults(Notification.DEFAULT_ALL)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setPriority(Notification.PRIORITY_HIGH)
                .setContentIntent(pendingIntent)
                .build();

        notification.defaults |= Notification.DEFAULT_SOUND;

        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Posting again with the same id replaces the notification already shown under it.
        notificationManager.notify(id, notification);
    }

    /**
     * Has no content intent, so tapping it opens no screen.
     */
    public static void showNotification(Context context, String title, String message, int id)
    {
        Notification notification = new Notification.Builder(context)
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
