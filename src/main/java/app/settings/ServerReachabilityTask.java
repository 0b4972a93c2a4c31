/*
 * Checks a server address for SettingsActivity. It fetches the given URL on a worker thread and
 * hands the status and the elapsed milliseconds to ConnectionStatusRunnable on the UI thread. When
 * no HTTP answer arrives, it writes the failure text into connectionStatusText itself.
 */
package app.settings;

import android.widget.TextView;

import java.net.HttpURLConnection;
import java.net.URL;

import app.player.web.ConnectionStatusRunnable;
import uk.valdetra.player.SettingsActivity;

public final class ServerReachabilityTask implements Runnable {

    public final String url;
    public final SettingsActivity activity;

    /**
     * Runs on its own thread: it times a GET of the URL and shows the answer on the UI thread.
     */
    public ServerReachabilityTask(String url, SettingsActivity activity) {
        this.url = url;
        this.activity = activity;
    }

    @Override
    public final void run() {
        SettingsActivity activity = this.activity;
        // The start is taken before the connection opens, so the time includes connecting and the
        // wait for the status line: start 1000, end 1240 gives 240 ms.
        long start = System.currentTimeMillis();
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // Any status counts as an answer, 404 and 500 included; judging it is left to
            // ConnectionStatusRunnable.
            int status = connection.getResponseCode();
            connection.disconnect();
            activity.runOnUiThread(new ConnectionStatusRunnable(status, activity, System.currentTimeMillis() - start));
        } catch (Exception e) {
            // Views may only change on the UI thread, hence the post from this worker.
            activity.runOnUiThread(() -> {
                TextView statusView = activity.connectionStatusText;
                statusView.setText("Cannot reach server");
                // The error colour of ConnectionStatusRunnable.
                statusView.setTextColor(0xFFEF4444);
            });
        }
    }
}
