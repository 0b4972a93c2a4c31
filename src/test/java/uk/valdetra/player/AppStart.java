/*
 * Starts the app as a device would and prints the first screen it shows. The server's address is
 * saved to settings before MainActivity runs. The activity MainActivity starts is then built from
 * the very intent it sent. Background work gets time to post to the main looper before the visible
 * view tree is walked and printed.
 */
package uk.valdetra.player;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.SignageServer;

/**
 * The start: Robolectric stands in for the Android system. It creates SyncScreenApplication,
 * launches MainActivity as the launcher would, follows the screen that it opens and prints it,
 * with the stand-in signage server on loopback (pairing code ABC123). Not part of the test run;
 * `mvn -q test -Dtest=AppStart` runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        // The server is built with ABC123 as the pairing code it accepts.
        SignageServer server = new SignageServer(null, "ABC123");
        RuntimeEnvironment.getApplication().getSharedPreferences("syncscreen_settings", Context.MODE_PRIVATE)
                .edit().putString("server_url", server.url()).commit();
        System.out.println("Signage server stand-in at " + server.url() + ", pairing code ABC123");
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = shadowOf(main).getNextStartedActivity();
        // The started class is looked up by name and built with the same intent, so its extras
        // reach onCreate.
        Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                .setup().get();
        // Waits for worker threads, such as a reachability check, to finish, then runs what they
        // posted to the main looper.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Opened " + screen.getClass().getSimpleName() + ":");
        print(screen.getWindow().getDecorView());
        server.stop();
    }

    private static void print(View view) {
        // Hidden views are skipped along with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only text views with an id are printed, named by their resource entry name; layouts are
        // walked into.
        if (view instanceof TextView && view.getId() != View.NO_ID) {
            TextView text = (TextView) view;
            // An empty EditText shows its hint instead, for example "hint: Enter code".
            String shown = text instanceof EditText && text.length() == 0 ? "hint: " + text.getHint() : text.getText().toString();
            System.out.println("  " + view.getResources().getResourceEntryName(view.getId()) + " (" + view.getClass().getSimpleName() + "): " + shown);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
