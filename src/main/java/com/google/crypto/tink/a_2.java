package com.google.crypto.tink;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

/**
 * PlayerService's notification channel, API 26 and later.
 */
public final class a_2 {
    private a_2() {
    }

    public static String g() {
        return "player_service";
    }

    public static NotificationChannel c() {
        return new NotificationChannel(g(), "Signage Player", NotificationManager.IMPORTANCE_LOW);
    }

    public static void h(NotificationChannel channel) {
        channel.setDescription("Keeps the display running");
    }

    public static void m(NotificationChannel channel) {
        channel.setShowBadge(false);
    }

    public static Notification.Builder b(Context context) {
        return new Notification.Builder(context, g());
    }
}
