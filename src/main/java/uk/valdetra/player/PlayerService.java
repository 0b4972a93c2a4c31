package uk.valdetra.player;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.google.crypto.tink.a_2;

import runtime.Checks;

/**
 * Foreground service whose ongoing notification keeps the player process running.
 */
public final class PlayerService extends Service {
    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        // Notification channels exist only on API 26 and later. The channel must be registered
        // before startForeground posts a notification that uses it.
        if (Build.VERSION.SDK_INT >= 26) {
            a_2.g();
            NotificationChannel channel = a_2.c();
            a_2.h(channel);
            a_2.m(channel);
            getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
        // Tapping the notification opens MainActivity.
        PendingIntent service = PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class), PendingIntent.FLAG_IMMUTABLE);
        Notification.Builder builderFor = Build.VERSION.SDK_INT >= 26 ? a_2.b(this) : new Notification.Builder(this);
        Notification.Builder builder = builderFor.setContentTitle("Signage Player");
        Notification.Builder builder2 = builder.setContentText("Display is running");
        Notification.Builder builder3 = builder2.setSmallIcon(android.R.drawable.ic_media_play);
        Notification.Builder builder4 = builder3.setContentIntent(service);
        Notification.Builder builder5 = builder4.setOngoing(true);
        Notification build = builder5.build();
        Checks.checkNotNullExpressionValue(build, "build(...)");
        // The notification id passed to startForeground must not be 0.
        startForeground(1, build);
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY makes the system recreate the service after killing it. The intent may then
        // be null; it is not read here.
        return Service.START_STICKY;
    }
}
