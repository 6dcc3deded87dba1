/*
 * Posts the refresh notification through one shared helper tied to the application context, always
 * under the same id, so each call replaces what is shown instead of stacking. getInstance creates
 * the helper lazily and rebuilds it when the context it gets is a different object. The
 * constructor registers a low-importance channel on Android 8 and later, which the builder needs
 * there. sendNotification then builds, posts and returns the notification, and cancelNotification
 * removes whichever id it is given.
 */
package com.pelvarex.card.app.blutooth.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.widget.RemoteViews;

import com.pelvarex.card.app.R;
import com.pelvarex.card.app.TApps;

/**
 * The progress and result notification of the refresh and update services (id 1).
 */
public class NotificationUtils {
    public static final int NOTIFICATION_ID = 1;
    private static final String CHANNEL_ID = "card_refresh";
    private static NotificationUtils instance;

    private final Context context;
    private final NotificationManager manager;

    private NotificationUtils(Context context) {
        this.context = context;
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
            manager.createNotificationChannel(channel);
        }
    }

    public static synchronized NotificationUtils getInstance() {
        Context app = TApps.getApplication();
        // Compared by reference, so a new helper is built only when the returned context is a
        // different object.
        if (instance == null || instance.context != app) {
            instance = new NotificationUtils(app);
        }
        return instance;
    }

    /**
     * Builds the notification, shows it under id 1 and returns it (for startForeground). While
     * in progress it cannot be swiped away; the finished one can.
     */
    public Notification sendNotification(String title, String content, boolean finished, RemoteViews view) {
        // Channel ids exist only from Android 8 (O); older versions take the plain builder.
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(context, CHANNEL_ID)
                : new Notification.Builder(context);
        // setOnlyAlertOnce keeps repeated progress updates under the same id from alerting again.
        builder.setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(content)
                .setOngoing(!finished)
                .setAutoCancel(finished)
                .setOnlyAlertOnce(true);
        if (view != null) builder.setCustomContentView(view);
        Notification notification = builder.build();
        manager.notify(NOTIFICATION_ID, notification);
        return notification;
    }

    public void cancelNotification(int id) {
        manager.cancel(id);
    }
}
