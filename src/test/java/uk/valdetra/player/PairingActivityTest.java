/*
 * Drives PairingActivity against a local signage server that accepts ABC123. It covers the code
 * field's input filter, checking the code before sending, the pairing round trip, the error paths,
 * the reachability check when the screen opens, and the hidden ways into settings. Pairing and the
 * reachability check answer from worker threads, so results are awaited by running the main
 * looper.
 */
package uk.valdetra.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.player.web.SecurePreferences;
import stubs.SignageServer;

@RunWith(RobolectricTestRunner.class)
public class PairingActivityTest {
    private SignageServer server;

    @Before
    public void startServer() throws Exception {
        // Every test starts with a server that accepts ABC123, and its address is saved before any
        // screen opens.
        server = new SignageServer(null, "ABC123");
        pointAt(server.url());
    }

    @After
    public void stopServer() {
        // Stops the server after each test, so the next test's server starts afresh.
        server.stop();
    }

    private static void pointAt(String url) {
        // commit rather than apply, so a worker thread started right after reads the new address.
        RuntimeEnvironment.getApplication().getSharedPreferences("syncscreen_settings", Context.MODE_PRIVATE)
                .edit().putString("server_url", url).commit();
    }

    private static PairingActivity open() {
        // setup runs create, start and resume, so the reachability check starts at once.
        return Robolectric.buildActivity(PairingActivity.class).setup().get();
    }

    private static String stoppedServerUrl() throws Exception {
        // A server started and then stopped leaves an address where nothing listens, so connecting
        // fails there.
        SignageServer stopped = new SignageServer(null);
        stopped.stop();
        return stopped.url();
    }

    @Test
    public void codeFieldKeepsSixUpperCaseLettersAndDigits() {
        PairingActivity activity = open();
        activity.codeInput.setText("ab-c 1d9x");
        // Input is upper-cased, characters other than letters and digits are dropped, and the
        // result is cut to 6: "ab-c 1d9x" becomes ABC1D9X, then ABC1D9.
        assertEquals("ABC1D9", activity.codeInput.getText().toString());
    }

    @Test
    public void shortCodeShowsInvalidCodeWithoutAsking() {
        PairingActivity activity = open();
        activity.codeInput.setText("AB12");
        activity.connectButton.performClick();
        // A 4-character code is rejected on the spot, with no request sent.
        assertEquals(activity.getString(R.string.error_invalid_code), activity.errorText.getText().toString());
        assertEquals(View.VISIBLE, activity.errorText.getVisibility());
        // The button stays enabled, so the user can correct the code and try again.
        assertTrue(activity.connectButton.isEnabled());
    }

    @Test
    public void acceptedCodeIsStoredAndOpensThePlayer() throws Exception {
        PairingActivity activity = open();
        activity.codeInput.setText("abc123");
        activity.connectButton.performClick();
        // The screen locks at once, before any answer: button disabled, its text set to
        // connecting, loader shown.
        assertFalse(activity.connectButton.isEnabled());
        assertEquals(activity.getString(R.string.pairing_connecting), activity.connectButton.getText().toString());
        assertEquals(View.VISIBLE, activity.loadingIndicator.getVisibility());
        // Finishing shows the answer arrived and was accepted.
        Await.until(activity::isFinishing);
        // The accepted code is stored upper-cased, which a later launch uses to go straight to the
        // player.
        assertEquals("ABC123", new SecurePreferences(activity).preferences.getString("pairing_code", null));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), next.getComponent().getClassName());
        // The player is opened with the same code as its extra.
        assertEquals("ABC123", next.getStringExtra("extra_code"));
    }

    @Test
    public void keyboardDoneSubmitsTheCode() throws Exception {
        PairingActivity activity = open();
        activity.codeInput.setText("ABC123");
        // The keyboard's done action takes the same path as the button.
        activity.codeInput.onEditorAction(EditorInfo.IME_ACTION_DONE);
        Await.until(activity::isFinishing);
    }

    @Test
    public void unknownCodeOrNoServerShowsTheErrorAndEnablesTheScreen() throws Exception {
        PairingActivity activity = open();
        activity.codeInput.setText("ZZZ999");
        activity.connectButton.performClick();
        String invalid = activity.getString(R.string.error_invalid_code);
        // A code the server doesn't know gives the invalid-code error, not a server error.
        Await.until(() -> invalid.contentEquals(activity.errorText.getText()));
        assertTrue(activity.codeInput.isEnabled() && activity.connectButton.isEnabled());
        // After an answer, the field and button are enabled again and the button's text is
        // restored.
        assertEquals(activity.getString(R.string.pairing_connect), activity.connectButton.getText().toString());

        pointAt(stoppedServerUrl());
        activity.connectButton.performClick();
        String serverError = activity.getString(R.string.error_server);
        // With no server listening, no status arrives, so the server error is shown instead.
        Await.until(() -> serverError.contentEquals(activity.errorText.getText()));
        assertTrue(activity.codeInput.isEnabled() && activity.connectButton.isEnabled());
        // After a failure the screen stays open.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void openingChecksThatTheServerAnswers() throws Exception {
        PairingActivity reachable = open();
        // Gives the check on opening time to get its answer back before the looper runs.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        // A server that answers leaves the error text hidden.
        assertEquals(View.GONE, reachable.errorText.getVisibility());

        pointAt(stoppedServerUrl());
        PairingActivity unreachable = open();
        String serverError = unreachable.getString(R.string.error_server);
        // On opening, an address with no server must bring up the server error without any button
        // press.
        Await.until(() -> serverError.contentEquals(unreachable.errorText.getText()));
    }

    @Test
    public void quickTitleTapsShowTheHintThenOpenSettings() {
        PairingActivity activity = open();
        // Two taps followed by a 3 s pause must not count: if they did, the next three taps would
        // reach five and open settings.
        activity.titleText.performClick();
        activity.titleText.performClick();
        // A 3 s pause starts the count again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        for (int tap = 1; tap <= 3; tap++) {
            activity.titleText.performClick();
        }
        // The third tap in a row shows the hint but opens nothing yet.
        assertEquals(activity.getString(R.string.settings_tap_hint), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        activity.titleText.performClick();
        activity.titleText.performClick();
        // The fifth tap in a row opens settings.
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // The menu key opens settings directly, with no taps needed.
        activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
