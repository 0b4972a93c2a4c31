/*
 * Checks what SyncScreenApplication does on start. It fills the static deviceInfo, starts Sentry
 * with the DSN built into the app and tags the scope with the device and app version. When the
 * server at server_url hands out a DSN, that DSN takes the place of the built-in one.
 * restartWithServer stores a URL and runs onCreate again, so that second start sees it.
 * Sentry.close() after each test keeps one test's Sentry from carrying into the next.
 */
package uk.valdetra.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Build;

import io.sentry.Sentry;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import stubs.SignageServer;

@RunWith(RobolectricTestRunner.class)
public class SyncScreenApplicationTest {
    private static final String EMBEDDED = "https://PUBLIC_KEY@o0.ingest.sentry.example/0";
    private final SyncScreenApplication app = (SyncScreenApplication) RuntimeEnvironment.getApplication();

    @After
    public void closeSentry() {
        Sentry.close();
    }

    /**
     * The server stops as soon as onCreate returns, so these tests pass only if onCreate gets the
     * DSN before returning.
     */
    private void restartWithServer(SignageServer server) {
        app.getSharedPreferences("syncscreen_settings", Context.MODE_PRIVATE).edit()
                .putString("server_url", server.url()).commit();
        app.onCreate();
        server.stop();
    }

    @Test
    public void startCollectsDeviceInfoAndStartsSentryWithTheEmbeddedDsn() {
        assertEquals("1.4.0", SyncScreenApplication.deviceInfo.versionName);
        assertEquals(5, SyncScreenApplication.deviceInfo.versionCode);
        assertEquals(Build.VERSION.SDK_INT, SyncScreenApplication.deviceInfo.apiLevel);
        assertTrue(Sentry.isEnabled());
        assertEquals(EMBEDDED, Sentry.getCurrentScopes().getOptions().getDsn());
        // The one-element array lets the lambda hand the tags out, since it cannot assign a local
        // variable.
        Map<String, String>[] tags = new Map[1];
        Sentry.configureScope(scope -> tags[0] = scope.getTags());
        assertEquals(Build.MANUFACTURER + " " + Build.MODEL, tags[0].get("device"));
        assertEquals("1.4.0 (5)", tags[0].get("app_version"));
    }

    @Test
    public void serverDsnReplacesTheEmbeddedOneWhereTheServerGivesOne() throws Exception {
        // A server with no DSN answers 404, so the built-in DSN stays.
        restartWithServer(new SignageServer(null));
        assertEquals(EMBEDDED, Sentry.getCurrentScopes().getOptions().getDsn());

        String remote = "http://key@127.0.0.1:9/2";
        restartWithServer(new SignageServer(remote));
        assertEquals(remote, Sentry.getCurrentScopes().getOptions().getDsn());
    }
}
