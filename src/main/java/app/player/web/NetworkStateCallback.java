/*
 * Forwards connectivity changes to the player screen. ConnectivityManager calls onAvailable and
 * onLost off the main thread, so each posts a PlayerStatusRunnable through runOnUiThread: event 2
 * for a usable network and event 1 for a lost one.
 */
package app.player.web;

import android.net.ConnectivityManager;
import android.net.Network;

import uk.valdetra.player.PlayerActivity;
import util.AppUtils;

public final class NetworkStateCallback extends ConnectivityManager.NetworkCallback {
    public final PlayerActivity activity;

    public NetworkStateCallback(PlayerActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onAvailable(Network network) {
        AppUtils.requireParameter(network, "network");
        activity.runOnUiThread(new PlayerStatusRunnable(activity, 2));
    }

    @Override
    public final void onLost(Network network) {
        AppUtils.requireParameter(network, "network");
        activity.runOnUiThread(new PlayerStatusRunnable(activity, 1));
    }
}
