/*
 * Carries out the player screen's reactions, chosen by eventType: 0 reloads the page as a retry, 1
 * handles a lost network, and any other value handles a restored network. It reads and writes the
 * activity's webView, offlineIcon, retryCount, maxRetries and handler. Because it changes views
 * and the WebView, it must run on the main thread.
 */
package app.player.web;

import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import uk.valdetra.player.PlayerActivity;
import util.AppUtils;

public final class PlayerStatusRunnable implements Runnable {

    public final int eventType;
    public final PlayerActivity activity;

    public PlayerStatusRunnable(PlayerActivity activity, int eventType) {
        this.eventType = eventType;
        this.activity = activity;
    }

    @Override
    public final void run() {
        int eventType = this.eventType;
        boolean retriesExhausted = true;
        PlayerActivity activity = this.activity;
        switch (eventType) {
            case 0: {
                AppUtils.requireParameter(activity, "this$0");
                // The retry branch only logs the counters; retryCount is not changed here.
                Log.d("PlayerActivity", "Retry attempt " + activity.retryCount + "/" + activity.maxRetries);
                WebView webView = activity.webView;
                if (webView != null) {
                    webView.reload();
                    return;
                } else {
                    AppUtils.throwUninitialized("webView");
                    throw null;
                }
            }
            case 1: {
                AppUtils.requireParameter(activity, "this$0");
                Log.w("PlayerActivity", "Network lost");
                ImageView imageView = activity.offlineIcon;
                if (imageView == null) {
                    AppUtils.throwUninitialized("offlineIcon");
                    throw null;
                }
                imageView.setVisibility(View.VISIBLE);
                WebView webView = activity.webView;
                if (webView != null) {
                    // With LOAD_CACHE_ONLY the WebView serves resources from its cache and does
                    // not go to the network, so pages already cached can still load while offline.
                    webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ONLY);
                    return;
                } else {
                    AppUtils.throwUninitialized("webView");
                    throw null;
                }
            }
            default: {
                AppUtils.requireParameter(activity, "this$0");
                Log.d("PlayerActivity", "Network available");
                ImageView imageView = activity.offlineIcon;
                if (imageView == null) {
                    AppUtils.throwUninitialized("offlineIcon");
                    throw null;
                }
                imageView.setVisibility(View.GONE);
                WebView webView = activity.webView;
                if (webView == null) {
                    AppUtils.throwUninitialized("webView");
                    throw null;
                }
                webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
                // retriesExhausted stays true when retryCount has reached maxRetries. With
                // maxRetries 3, a count of 3 causes an immediate reload. A count of 1 only resets
                // the counter, and no reload is made here.
                if (activity.retryCount < activity.maxRetries) {
                    retriesExhausted = false;
                }
                activity.retryCount = 0;
                // Drops all delayed work queued on the activity handler, so nothing posted to it
                // earlier runs after the counter has been reset to 0.
                activity.handler.removeCallbacksAndMessages(null);
                // Automatic retries had given up, so reload once the network is back
                if (retriesExhausted) {
                    Log.d("PlayerActivity", "Network restored after retry exhaustion, reloading");
                    WebView webViewToReload = activity.webView;
                    if (webViewToReload != null) {
                        webViewToReload.reload();
                        return;
                    } else {
                        AppUtils.throwUninitialized("webView");
                        throw null;
                    }
                }
                return;
            }
        }
    }
}
