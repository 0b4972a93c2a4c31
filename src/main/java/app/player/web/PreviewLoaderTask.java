/*
 * Asks the saved server whether the code in text is paired. It sends one request with the pair
 * header to the schedule URL and keeps only the HTTP status. It always posts a
 * PairingResultRunnable with that status, the code and the activity to the UI thread. The request
 * blocks, so this runs on a worker thread.
 */
package app.player.web;

import android.content.Context;

import java.net.HttpURLConnection;
import java.net.URL;

import uk.valdetra.player.BuildConfig;
import uk.valdetra.player.PairingActivity;

public final class PreviewLoaderTask implements Runnable {

    public final String text;
    public final PairingActivity activity;

    /**
     * Asks the server about the pairing code in text.
     */
    public PreviewLoaderTask(String text, PairingActivity activity) {
        this.text = text;
        this.activity = activity;
    }

    @Override
    public final void run() {
        PairingActivity activity = this.activity;
        String server = activity.getSharedPreferences("syncscreen_settings", Context.MODE_PRIVATE)
                .getString("server_url", BuildConfig.SERVER_URL);
        // -1 is no HTTP status, which PairingResultRunnable shows as a server error.
        int status = -1;
        try {
            HttpURLConnection connection = (HttpURLConnection)
                    new URL(server + "/preview/schedule?code=" + text).openConnection();
            // A known code answers with a redirect to its playlist, which is the answer itself.
            connection.setInstanceFollowRedirects(false);
            connection.setRequestProperty("X-SyncScreen-Pair", "true");
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // A failed connect or read jumps to the catch before this assignment, so status stays
            // -1.
            status = connection.getResponseCode();
            connection.disconnect();
        } catch (Exception e) {
        }
        // This sits outside the try, so the screen gets an answer after a failure too.
        activity.runOnUiThread(new PairingResultRunnable(status, text, activity));
    }
}
