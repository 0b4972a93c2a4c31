/*
 * Turns a finished connection check into the status line of the settings screen. The constructor
 * captures an HTTP status code and a measured latency. run() then writes either a connected
 * message with the latency or an error message with the code, each in its own fixed text color.
 * Because it changes a TextView, run() must execute on the main thread.
 */
package app.player.web;

import android.widget.TextView;

import uk.valdetra.player.SettingsActivity;
import util.AppUtils;

public final class ConnectionStatusRunnable implements Runnable {

    public final SettingsActivity activity;
    public final long latencyMs;
    public final int statusCode;

    public ConnectionStatusRunnable(int statusCode, SettingsActivity activity, long latencyMs) {
        this.statusCode = statusCode;
        this.activity = activity;
        this.latencyMs = latencyMs;
    }

    @Override
    public final void run() {
        SettingsActivity activity = this.activity;
        AppUtils.requireParameter(activity, "this$0");
        int status = this.statusCode;
        // Any 2xx or 3xx code counts as connected, so 301 with a latency of 120 shows "Connected
        // (120ms)", while 404 or 500 falls through to "Server error: 404" or "Server error: 500".
        if (200 <= status && status < 400) {
            TextView statusView = activity.connectionStatusText;
            if (statusView == null) {
                AppUtils.throwUninitialized("connectionStatusText");
                throw null;
            }
            statusView.setText("Connected (" + this.latencyMs + "ms)");
            TextView colorView = activity.connectionStatusText;
            if (colorView == null) {
                AppUtils.throwUninitialized("connectionStatusText");
                throw null;
            }
            colorView.setTextColor(0xFF4CAF50);
            return;
        }
        TextView statusView = activity.connectionStatusText;
        if (statusView == null) {
            AppUtils.throwUninitialized("connectionStatusText");
            throw null;
        }
        statusView.setText("Server error: " + status);
        TextView colorView = activity.connectionStatusText;
        if (colorView == null) {
            AppUtils.throwUninitialized("connectionStatusText");
            throw null;
        }
        colorView.setTextColor(0xFFEF4444);
    }
}
