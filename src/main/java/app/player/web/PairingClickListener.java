/*
 * Handles two kinds of click on the pairing screen, chosen by the action number: 0 submits the
 * entered code, and any other value counts taps on the title. The tap counter lives on the
 * activity. Every counted tap clears the activity's main handler and queues a PairingTask with
 * argument 1 three seconds later.
 */
package app.player.web;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import uk.valdetra.player.PairingActivity;
import uk.valdetra.player.R;
import uk.valdetra.player.SettingsActivity;
import util.AppUtils;

public final class PairingClickListener implements View.OnClickListener {

    public final int action;
    public final PairingActivity activity;

    public PairingClickListener(PairingActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        Intent intent;
        int action = this.action;
        PairingActivity activity = this.activity;
        switch (action) {
            case 0: {
                AppUtils.requireParameter(activity, "this$0");
                activity.submitCode();
                return;
            }
            default: {
                AppUtils.requireParameter(activity, "this$0");
                activity.titleTapCount++;
                final Handler handler = activity.mainHandler;
                // Clears every pending callback and message on mainHandler, not only an earlier
                // PairingTask, so only the latest tap's delayed task stays queued.
                handler.removeCallbacksAndMessages(null);
                handler.postDelayed(new PairingTask(activity, 1), 3000L);
                int tapCount = activity.titleTapCount;
                // The third tap shows a hint, the fifth opens the settings
                if (tapCount != 3) {
                    if (tapCount != 5) {
                        return;
                    }
                    // On tap five the counter is reset and the handler is cleared again, so the
                    // PairingTask just queued does not run after SettingsActivity opens. Taps one,
                    // two and four only update the counter and the timer.
                    activity.titleTapCount = 0;
                    handler.removeCallbacksAndMessages(null);
                    intent = new Intent(activity, SettingsActivity.class);
                    activity.startActivity(intent);
                } else {
                    Toast.makeText(activity, activity.getString(R.string.settings_tap_hint), Toast.LENGTH_SHORT).show();
                    return;
                }
                break;
            }
        }
    }
}
