/*
 * Applies the server's answer to a pairing attempt on the pairing screen. run() first ends the
 * loading state. On status 200, 302 or 403 it stores the code and moves to the player. On 404 it
 * shows the invalid-code message, and on any other status it shows the generic server error.
 */
package app.player.web;

import android.content.Intent;
import android.content.SharedPreferences;

import java.util.Locale;

import uk.valdetra.player.PairingActivity;
import uk.valdetra.player.PlayerActivity;
import uk.valdetra.player.R;
import util.AppUtils;

public final class PairingResultRunnable implements Runnable {

    public final PairingActivity activity;
    public final String code;
    public final int httpStatus;

    public PairingResultRunnable(int httpStatus, String code, PairingActivity activity) {
        this.activity = activity;
        this.httpStatus = httpStatus;
        this.code = code;
    }

    @Override
    public final void run() {
        PairingActivity activity = this.activity;
        AppUtils.requireParameter(activity, "this$0");
        String code = this.code;
        AppUtils.requireParameter(code, "$code");
        activity.setLoading(false);
        int status = this.httpStatus;
        if (status == 200 || status == 302 || status == 403) {
            SecurePreferences codeStorage = activity.codeStorage;
            if (codeStorage == null) {
                AppUtils.throwUninitialized("codeStorage");
                throw null;
            }
            // The code is saved upper-cased with Locale.ROOT so the result does not depend on the
            // device language. The extra_code extra carries the code exactly as it was given to
            // the constructor.
            SharedPreferences.Editor editor = codeStorage.preferences.edit();
            String upperCase = code.toUpperCase(Locale.ROOT);
            AppUtils.requireResult(upperCase, "toUpperCase(...)");
            editor.putString("pairing_code", upperCase).apply();
            Intent intent = new Intent(activity, PlayerActivity.class);
            intent.putExtra("extra_code", code);
            activity.startActivity(intent);
            // finish() removes the pairing screen so that Back from the player does not return to
            // it.
            activity.finish();
            return;
        }
        if (status == 404) {
            String message = activity.getString(R.string.error_invalid_code);
            AppUtils.requireResult(message, "getString(...)");
            activity.showError(message);
        } else {
            String message = activity.getString(R.string.error_server);
            AppUtils.requireResult(message, "getString(...)");
            activity.showError(message);
        }
    }
}
