/*
 * When the attached view on the pairing screen is clicked, opens the URL given at construction in
 * whatever app handles ACTION_VIEW for it. The string is passed to Uri.parse without checks.
 */
package app.player.web;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import uk.valdetra.player.PairingActivity;
import util.AppUtils;

public final class UrlOpenClickListener implements View.OnClickListener {

    public final String url;
    public final PairingActivity activity;

    public UrlOpenClickListener(String url, PairingActivity activity) {
        this.url = url;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        PairingActivity activity = this.activity;
        AppUtils.requireParameter(activity, "this$0");
        activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(this.url)));
    }
}
