/*
 * Runs as a foreground service with an ongoing, low-importance notification that opens
 * MainActivity when tapped. Binding is not supported, since onBind returns null. START_STICKY asks
 * the system to recreate the service if it is killed.
 */
package uk.valdetra.player;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import runtime.Checks;

public final class PlayerService extends Service {
    private static final String CHANNEL_ID = "player_service";

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        // Notification channels exist only from API 26; creating one that already exists is
        // harmless, so repeat onCreate calls are fine.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel channel =
                    new NotificationChannel(CHANNEL_ID, "Signage Player", NotificationManager.IMPORTANCE_LOW);
            channel.setDescription("Keeps the display running");
            channel.setShowBadge(false);
            getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
        // Tapping the notification opens MainActivity.
        PendingIntent contentIntent =
                PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class), PendingIntent.FLAG_IMMUTABLE);
        // Below API 26 the builder takes no channel id.
        Notification.Builder builder = Build.VERSION.SDK_INT >= 26
                ? new Notification.Builder(this, CHANNEL_ID) : new Notification.Builder(this);
        Notification notification = builder.setContentTitle("Signage Player")
                .setContentText("Display is running")
                .setSmallIcon(android.R.drawable.ic_media_play)
                .setContentIntent(contentIntent)
                .setOngoing(true)
                .build();
        Checks.checkNotNullExpressionValue(notification, "build(...)");
        // Notification id 1 identifies the foreground notification; startForeground is called in
        // onCreate so it runs once per service instance.
        startForeground(1, notification);
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // After a kill, the system may restart the service with a null intent; onStartCommand
        // never reads the intent, so that case needs no handling.
        return Service.START_STICKY;
    }
}
