/*
 * Lets the keyboard submit the pairing code by calling PairingActivity.submitCode, either through
 * the IME Done action or through a hardware Enter key.
 */
package app.player.web;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import uk.valdetra.player.PairingActivity;
import util.AppUtils;

public final class PairingEditorActionListener implements TextView.OnEditorActionListener {

    public final PairingActivity activity;

    public PairingEditorActionListener(PairingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        PairingActivity activity = this.activity;
        AppUtils.requireParameter(activity, "this$0");
        // keyEvent is null for plain IME actions. Matching Enter only on ACTION_DOWN keeps the
        // key-up that follows from submitting a second time. Returning true consumes the event.
        if (actionId == EditorInfo.IME_ACTION_DONE || (keyEvent != null
                && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_DOWN)) {
            activity.submitCode();
            return true;
        }
        return false;
    }
}
