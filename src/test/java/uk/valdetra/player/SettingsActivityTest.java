/*
 * Drives SettingsActivity under Robolectric against a local SignageServer whose address goes into
 * the "syncscreen_settings" preferences before each test. The tests then check what the screen
 * shows, the server check, the orientation buttons, the repair, clear-cache and reload actions,
 * and how the URL is saved on back. Each case builds a fresh activity through open(), so the
 * activity reads the preferences as they stand at that moment. Changing them between open() calls
 * is how one test covers several cases. Pairing codes go through SecurePreferences rather than
 * these plain settings.
 */
package uk.valdetra.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.view.KeyEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.player.web.SecurePreferences;
import stubs.SignageServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * This is the same file the activity reads its server URL and orientation from; the assertions
     * on its values prove that.
     */
    private final SharedPreferences settings = app.getSharedPreferences("syncscreen_settings", Context.MODE_PRIVATE);
    private SignageServer server;

    @Before
    public void startServer() throws Exception {
        // A null DSN and no codes mean /api/sentry-dsn answers 404 and any /preview/schedule code
        // is refused.
        server = new SignageServer(null);
        // commit() returns only after the write, so the open() that follows always sees this URL.
        settings.edit().putString("server_url", server.url()).commit();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static SettingsActivity open() {
        // setup() takes the activity through create, start and resume, so its views are filled and
        // the server check has begun before the test reads them.
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    @Test
    public void showsVersionServerCodeAndDiagnostics() {
        SettingsActivity activity = open();
        assertEquals("v1.4.0 (5)", activity.versionText.getText().toString());
        assertEquals(server.url(), activity.serverUrlInput.getText().toString());
        assertEquals(activity.getString(R.string.settings_not_paired), activity.currentCodeText.getText().toString());
        // This line holds only when Robolectric runs the test at API 35.
        assertTrue(activity.deviceInfoText.getText().toString().contains("Android:        15 (API 35)"));

        // With no server_url stored, the activity falls back to the default URL checked below.
        settings.edit().remove("server_url").commit();
        // The pairing code lives in SecurePreferences under "pairing_code", and the screen shows
        // it in place of the not-paired text.
        new SecurePreferences(app).preferences.edit().putString("pairing_code", "ABC123").commit();
        SettingsActivity paired = open();
        assertEquals("https://app.signage.example", paired.serverUrlInput.getText().toString());
        assertEquals("ABC123", paired.currentCodeText.getText().toString());
    }

    @Test
    public void checksTheServer() throws Exception {
        SettingsActivity connected = open();
        // The status is set only after the check completes, so the test waits on the text rather
        // than reading it straight after open().
        Await.until(() -> connected.connectionStatusText.getText().toString().matches("Connected \\(\\d+ms\\)"));
        assertEquals(-11751600, connected.connectionStatusText.getCurrentTextColor());

        // Adding this path makes the check hit /api/sentry-dsn, which answers 404 with no DSN, so
        // the status shows that code.
        settings.edit().putString("server_url", server.url() + "/api/sentry-dsn").commit();
        SettingsActivity failing = open();
        Await.until(() -> "Server error: 404".contentEquals(failing.connectionStatusText.getText()));

        // The server is stopped before the same URL is saved, so nothing listens on that port and
        // the check fails to connect.
        server.stop();
        settings.edit().putString("server_url", server.url()).commit();
        SettingsActivity unreachable = open();
        Await.until(() -> "Cannot reach server".contentEquals(unreachable.connectionStatusText.getText()));
        assertEquals(-1096636, unreachable.connectionStatusText.getCurrentTextColor());
    }

    @Test
    public void orientationButtonsSaveTintAndTurnTheScreen() {
        SettingsActivity activity = open();
        int accent = activity.getColor(R.color.accent);
        // A click stores the choice, tints that button with the accent colour and requests the
        // matching orientation at once.
        activity.portraitButton.performClick();
        assertEquals("portrait", settings.getString("screen_orientation", null));
        assertEquals(accent, activity.portraitButton.getBackgroundTintList().getDefaultColor());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());

        activity.landscapeButton.performClick();
        assertEquals("landscape", settings.getString("screen_orientation", null));
        assertEquals(accent, activity.landscapeButton.getBackgroundTintList().getDefaultColor());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
    }

    @Test
    public void actionsRepairClearReload() {
        new SecurePreferences(app).preferences.edit().putString("pairing_code", "ABC123").commit();
        SettingsActivity activity = open();
        // Repair must delete the stored pairing code, not just open pairing.
        activity.repairButton.performClick();
        assertNull(new SecurePreferences(app).preferences.getString("pairing_code", null));
        Intent pairing = shadowOf(activity).getNextStartedActivity();
        assertEquals(PairingActivity.class.getName(), pairing.getComponent().getClassName());
        // The flags are compared exactly, so the intent may carry no flag beyond NEW_TASK and
        // CLEAR_TASK.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, pairing.getFlags());

        activity.clearCacheButton.performClick();
        assertEquals(activity.getString(R.string.settings_cache_cleared), ShadowToast.getTextOfLatestToast());

        SettingsActivity reload = open();
        reload.reloadButton.performClick();
        // Reload starts PlayerActivity and also finishes the settings screen.
        assertEquals(PlayerActivity.class.getName(), shadowOf(reload).getNextStartedActivity().getComponent().getClassName());
        assertTrue(reload.isFinishing());
    }

    @Test
    public void backSavesOnlyAnHttpsServerUrlAndCloses() {
        String https = server.url().replace("http://", "https://");
        SettingsActivity activity = open();
        activity.serverUrlInput.setText(" " + https + "/ ");
        // onKeyDown is called directly with BACK, since saving happens on this key.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(https, settings.getString("server_url", null));
        assertTrue(activity.isFinishing());

        SettingsActivity refused = open();
        // A plain http URL is refused with a toast. The earlier https value stays stored, and the
        // screen closes anyway.
        refused.serverUrlInput.setText(server.url());
        refused.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("Server URL must use HTTPS", ShadowToast.getTextOfLatestToast());
        assertEquals(https, settings.getString("server_url", null));
        assertTrue(refused.isFinishing());
    }
}
