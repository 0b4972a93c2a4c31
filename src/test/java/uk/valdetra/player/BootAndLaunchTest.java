/*
 * Tests the app's entry points under Robolectric. BootReceiver should start MainActivity only for
 * the two boot actions. MainActivity should forward to pairing or to the player, depending on
 * whether a pairing code is stored. Screens should open in the saved orientation. Robolectric
 * gives each test a fresh application, so stored codes and settings don't leak between tests.
 */
package uk.valdetra.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.player.web.SecurePreferences;

@RunWith(RobolectricTestRunner.class)
public class BootAndLaunchTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void bootStartsMainActivityInNewTaskOnlyForBootActions() {
        // Both the standard and the quick-boot action must start MainActivity.
        for (String action : new String[]{"android.intent.action.BOOT_COMPLETED", "android.intent.action.QUICKBOOT_POWERON"}) {
            new BootReceiver().onReceive(app, new Intent(action));
            Intent started = shadowOf(app).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
            // A start from a receiver's context needs FLAG_ACTIVITY_NEW_TASK, since there is no
            // activity task to join.
            assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        }
        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_SCREEN_ON));
        // Any other action, here screen-on, must start nothing.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void launchOpensPairingWithoutCodeAndPlayerWithCode() {
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With no stored code, MainActivity opens pairing and finishes, so back won't return to
        // it.
        assertEquals(PairingActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
        assertTrue(first.isFinishing());

        // Stores the code through SecurePreferences, where the launch reads it.
        new SecurePreferences(app).preferences.edit().putString("pairing_code", "ABC123").commit();
        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = shadowOf(second).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), next.getComponent().getClassName());
        // The stored code is passed to the player as extra_code.
        assertEquals("ABC123", next.getStringExtra("extra_code"));
        assertTrue(second.isFinishing());
    }

    @Test
    public void screensOpenInTheSavedOrientation() {
        MainActivity landscape = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With nothing saved, screens open in landscape.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, landscape.getRequestedOrientation());
        app.getSharedPreferences("syncscreen_settings", Context.MODE_PRIVATE).edit()
                .putString("screen_orientation", "portrait").commit();
        MainActivity portrait = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Once "portrait" is saved, the next screen opens in portrait, the mapping in
        // AppUtils.applyOrientation.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, portrait.getRequestedOrientation());
    }
}
