/*
 * Fluent wrapper around NotificationCompat.Builder. Each setter either forwards to the builder or
 * stores the id or extra flags. show() creates the channel on Android O and later, builds the
 * notification, ORs in the flags and posts it under the stored id. Each with() makes a fresh
 * builder, so settings never carry over between notifications.
 */
package com.torsavio.social.controller.helper;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.ru.ec.tm.R;

/**
 * 通知栏消息的构建器：NotifyHelper.with(context).title(..).message(..)...show()；
 * cancel(id)取消对应id的通知。
 */
public class NotifyHelper {

    /**
     * The builder and the channel created in show() share this id, so on Android O and later every
     * notification lands in this one channel.
     */
    private static final String CHANNEL_ID = "chat_message";

    private Context context;
    private NotificationManager manager;
    private NotificationCompat.Builder builder;
    /**
     * Stays 0 unless identifier() is called, so notifications posted without an id replace one
     * another.
     */
    private int identifier;
    /**
     * ORed in after build(), so they add to whatever the builder set rather than replacing it. For
     * example, FLAG_AUTO_CANCEL here still applies after autoCancel(false).
     */
    private int flags;

    private NotifyHelper(Context context) {
        // The application context is used so the helper holds no reference to an activity.
        this.context = context.getApplicationContext();
        manager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
        builder = new NotificationCompat.Builder(this.context, CHANNEL_ID);
    }

    public static NotifyHelper with(Context context) {
        return new NotifyHelper(context);
    }

    public NotifyHelper autoCancel(boolean autoCancel) {
        builder.setAutoCancel(autoCancel);
        return this;
    }

    public NotifyHelper when(long when) {
        builder.setWhen(when);
        return this;
    }

    public NotifyHelper defaults(int defaults) {
        builder.setDefaults(defaults);
        return this;
    }

    /**
     * Takes a string resource id, resolved right away against the application context.
     */
    public NotifyHelper title(int titleRes) {
        builder.setContentTitle(context.getString(titleRes));
        return this;
    }

    public NotifyHelper message(String message) {
        builder.setContentText(message);
        return this;
    }

    /**
     * 通知的id，show()和cancel()都用它。
     */
    public NotifyHelper identifier(int identifier) {
        this.identifier = identifier;
        return this;
    }

    public NotifyHelper ticker(String ticker) {
        builder.setTicker(ticker);
        return this;
    }

    /**
     * 附加到Notification.flags上的标志，如Notification.FLAG_AUTO_CANCEL。
     */
    public NotifyHelper flags(int flags) {
        this.flags = flags;
        return this;
    }

    public NotifyHelper largeIcon(int iconRes) {
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), iconRes));
        return this;
    }

    public NotifyHelper smallIcon(int iconRes) {
        builder.setSmallIcon(iconRes);
        return this;
    }

    public NotifyHelper click(PendingIntent pendingIntent) {
        builder.setContentIntent(pendingIntent);
        return this;
    }

    public void show() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists is allowed. The system keeps the user's
            // settings for it, so calling this on every show is harmless.
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
            manager.createNotificationChannel(channel);
        }
        Notification notification = builder.build();
        notification.flags |= flags;
        // Posting again with the same identifier updates the earlier notification in place.
        manager.notify(identifier, notification);
    }

    /**
     * Uses its own argument, not the value set by identifier().
     */
    public void cancel(int identifier) {
        manager.cancel(identifier);
    }
}
