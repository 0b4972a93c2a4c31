package app.player.web;

import android.view.KeyEvent;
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
        if (actionId == 6 || (keyEvent != null && keyEvent.getKeyCode() == 66 && keyEvent.getAction() == 0)) {
            activity.submitCode();
            return true;
        }
        return false;
    }
}
