/*
 * Dispatches the settings screen's buttons by action number: 0 and 1 set landscape or portrait
 * orientation, 2 unpairs the device, 3 wipes web data, and any other value saves the server URL
 * and returns to the player. Every path works on the SettingsActivity passed in, using its prefs
 * and codeStorage stores.
 */
package app.player.web;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.widget.Toast;

import uk.valdetra.player.PairingActivity;
import uk.valdetra.player.PlayerActivity;
import uk.valdetra.player.R;
import uk.valdetra.player.SettingsActivity;
import util.AppUtils;

public final class SettingsClickListener implements View.OnClickListener {

    public final int action;
    public final SettingsActivity activity;

    public SettingsClickListener(SettingsActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        int action = this.action;
        SettingsActivity activity = this.activity;
        switch (action) {
            case 0: {
                AppUtils.requireParameter(activity, "this$0");
                SharedPreferences preferences = activity.prefs;
                if (preferences == null) {
                    AppUtils.throwUninitialized("prefs");
                    throw null;
                }
                // apply() updates the in-memory preferences at once and writes to disk in the
                // background, so any read of screen_orientation by the two calls that follow
                // already sees the new value.
                preferences.edit().putString("screen_orientation", "landscape").apply();
                activity.refreshOrientationButtons();
                AppUtils.applyOrientation(activity);
                return;
            }
            case 1: {
                AppUtils.requireParameter(activity, "this$0");
                SharedPreferences preferences = activity.prefs;
                if (preferences == null) {
                    AppUtils.throwUninitialized("prefs");
                    throw null;
                }
                preferences.edit().putString("screen_orientation", "portrait").apply();
                activity.refreshOrientationButtons();
                AppUtils.applyOrientation(activity);
                return;
            }
            case 2: {
                AppUtils.requireParameter(activity, "this$0");
                SecurePreferences securePreferences = activity.codeStorage;
                if (securePreferences == null) {
                    AppUtils.throwUninitialized("codeStorage");
                    throw null;
                }
                // Unpairing removes only pairing_code from the secure store; its other keys are
                // kept.
                securePreferences.preferences.edit().remove("pairing_code").apply();
                activity.saveServerUrl();
                Intent intent = new Intent(activity, PairingActivity.class);
                // NEW_TASK with CLEAR_TASK starts PairingActivity in a fresh task with all earlier
                // activities cleared, and finishAffinity closes this task, so Back cannot reach
                // the player or the settings screen.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                activity.startActivity(intent);
                activity.finishAffinity();
                return;
            }
            case 3: {
                AppUtils.requireParameter(activity, "this$0");
                WebStorage.getInstance().deleteAllData();
                CookieManager.getInstance().removeAllCookies(null);
                CookieManager.getInstance().flush();
                try {
                    // clearCache is an instance method, but it clears the cache shared by every
                    // WebView in the app, so a temporary WebView is created and destroyed just for
                    // this call. Any failure is ignored so the confirmation toast still shows.
                    WebView webView = new WebView(activity);
                    webView.clearCache(true);
                    webView.destroy();
                } catch (Exception e) {
                }
                Toast.makeText(activity, R.string.settings_cache_cleared, Toast.LENGTH_SHORT).show();
                return;
            }
            default: {
                AppUtils.requireParameter(activity, "this$0");
                activity.saveServerUrl();
                Intent intent = new Intent(activity, PlayerActivity.class);
                // CLEAR_TOP reuses a PlayerActivity already in the back stack and closes the
                // activities above it, instead of stacking a new player on top.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent);
                activity.finish();
                return;
            }
        }
    }
}
