/*
 * Runs one of two jobs for PairingActivity, picked by kind. Kind 1 only clears the activity's
 * titleTapCount. Any other kind reads the saved server URL, falling back to
 * BuildConfig.SERVER_URL, and makes one request to it. When no HTTP answer arrives, it posts
 * error_server to showError on the UI thread. That request blocks, so the network kind has to run
 * off the main thread.
 */
package app.player.web;

import android.content.Context;

import java.net.HttpURLConnection;
import java.net.URL;

import uk.valdetra.player.BuildConfig;
import uk.valdetra.player.PairingActivity;
import uk.valdetra.player.R;

public final class PairingTask implements Runnable {

    public final PairingActivity activity;
    public final int kind;

    /**
     * Kind 0 checks on its own thread that the server answers; kind 1 starts the title tap count
     * again.
     */
    public PairingTask(PairingActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void run() {
        PairingActivity activity = this.activity;
        // Kind 1 touches nothing but the counter, and every value other than 1 takes the network
        // path below.
        if (kind == 1) {
            activity.titleTapCount = 0;
            return;
        }
        String server = activity.getSharedPreferences("syncscreen_settings", Context.MODE_PRIVATE)
                .getString("server_url", BuildConfig.SERVER_URL);
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(server).openConnection();
            // Connect and read each get 10 s, so an unreachable server is reported after at most
            // about 20 s.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // Any HTTP answer means the server can be reached.
            connection.getResponseCode();
            connection.disconnect();
        } catch (Exception e) {
            // The text is read on this worker thread, and only showError, which changes views, is
            // posted to the UI thread.
            String message = activity.getString(R.string.error_server);
            activity.runOnUiThread(() -> activity.showError(message));
        }
    }
}
