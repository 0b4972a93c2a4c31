/*
 * Hooks the player's WebView. A failed main-frame load goes to PlayerActivity's retry scheduling.
 * Every finished page except the schedule URL is remembered per pairing code as the last playlist
 * URL. The finished page's full HTML is read back through JavaScript and stored with
 * saveOfflineHtml, so the activity can replay it when offline.
 */
package app.player.web;

import android.content.Context;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONArray;

import uk.valdetra.player.PlayerActivity;

public final class PlayerWebViewClient extends WebViewClient {

    public final PlayerActivity activity;

    public PlayerWebViewClient(PlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // Only a failed page load is retried, not a failed image or script inside it.
        if (request.isForMainFrame()) {
            PlayerActivity.Companion.scheduleRetry(activity);
        }
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        PlayerActivity activity = this.activity;
        // The code is read once and captured by the callback, so the HTML is saved under the same
        // code as the URL.
        String code = activity.pairingCode;
        // The schedule URL redirects to the playlist, which is what plays when offline.
        if (url != null && !url.contains("/preview/schedule")) {
            // For code ABC123 the key is last_playlist_url_ABC123 in syncscreen_player, and each
            // later finished page overwrites it; apply writes in the background.
            activity.getSharedPreferences("syncscreen_player", Context.MODE_PRIVATE).edit()
                    .putString("last_playlist_url_" + code, url).apply();
        }
        // Runs for every finished page, the schedule URL included, so the saved HTML is always
        // that of the latest page.
        view.evaluateJavascript("document.documentElement.outerHTML", value -> {
            try {
                // The page's HTML comes back as a JSON string literal.
                String html = new JSONArray("[" + value + "]").optString(0, null);
                if (html != null) {
                    PlayerActivity.Companion.saveOfflineHtml(activity, code, html);
                }
            } catch (Exception e) {
            }
        });
    }
}
