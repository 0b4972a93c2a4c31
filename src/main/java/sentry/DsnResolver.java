/*
 * Fetches the Sentry DSN text from the saved server's /api/sentry-dsn and returns it trimmed. It
 * returns null when the answer isn't 200, when the request fails, or when it takes longer than 3
 * s. The request runs on a thread of its own while resolve waits for it.
 */
package sentry;

import android.content.Context;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import kotlin.io.ByteStreamsKt;

import uk.valdetra.player.BuildConfig;

public final class DsnResolver {

    public final Context context;

    public DsnResolver(Context context) {
        this.context = context;
    }

    /**
     * The DSN that the server gives, or null. The request runs on its own thread and is waited
     * for 3 seconds at most, so the caller never touches the network.
     */
    public final String resolve() {
        String server = context.getSharedPreferences("syncscreen_settings", Context.MODE_PRIVATE)
                .getString("server_url", BuildConfig.SERVER_URL);
        FutureTask<String> task = new FutureTask<>(() -> {
            HttpURLConnection connection = (HttpURLConnection) new URL(server + "/api/sentry-dsn").openConnection();
            connection.setConnectTimeout(3000);
            connection.setReadTimeout(3000);
            try {
                // Any status other than 200 means there is no DSN: 404 gives null.
                if (connection.getResponseCode() != 200) {
                    return null;
                }
                try (InputStream in = connection.getInputStream()) {
                    // Reads the whole body and trims it, so "dsn\n" becomes "dsn".
                    return new String(ByteStreamsKt.readBytes(in), StandardCharsets.UTF_8).trim();
                }
            } finally {
                // The finally also disconnects on the early null return and when reading fails.
                connection.disconnect();
            }
        });
        // Each call starts a new plain thread, which ends when the task does.
        new Thread(task).start();
        try {
            // The wait is capped at 3 s in all, even though connect and read together could take 6
            // s. An error inside the task arrives here as ExecutionException, and a slow answer as
            // TimeoutException.
            return task.get(3, TimeUnit.SECONDS);
        } catch (Exception e) {
            // Interrupts the worker, so a late answer is never read by anyone.
            task.cancel(true);
            return null;
        }
    }
}
