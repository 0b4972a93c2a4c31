/*
 * Starts MainActivity after a normal boot or a quick-boot power-on broadcast; any other action is
 * ignored.
 */
package uk.valdetra.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import runtime.Checks;

public final class BootReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        Checks.requireParameter(context, "context");
        Checks.requireParameter(intent, "intent");
        if (
                Checks.areEqual(intent.getAction(), "android.intent.action.BOOT_COMPLETED")
                        || Checks.areEqual(intent.getAction(), "android.intent.action.QUICKBOOT_POWERON")
        ) {
            Intent launch = new Intent(context, MainActivity.class);
            // A receiver's context is not an activity, and starting an activity from such a
            // context needs FLAG_ACTIVITY_NEW_TASK.
            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(launch);
        }
    }
}
