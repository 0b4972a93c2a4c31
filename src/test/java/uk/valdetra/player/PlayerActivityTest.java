/*
 * Tests PlayerActivity, its WebView client and PlayerService under Robolectric. They cover the
 * first load, offline start from saved files, restoring saved state, saving finished pages, retry
 * backoff and network callbacks, the back and menu keys, cleanup on destroy, and the foreground
 * service. ShadowWebView records URLs, headers, reloads and JavaScript callbacks, so the tests can
 * check what the player asked for.
 */
package uk.valdetra.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {
    /**
     * Only compared with the URLs the WebView records.
     */
    private static final String SERVER = "http://127.0.0.1:8089";
    private final Application app = RuntimeEnvironment.getApplication();

    private ActivityController<PlayerActivity> player(Bundle savedState) {
        // The address is saved before the activity is built, so the player builds its URLs from
        // it.
        app.getSharedPreferences("syncscreen_settings", Context.MODE_PRIVATE).edit().putString("server_url", SERVER).commit();
        Intent intent = new Intent(app, PlayerActivity.class).putExtra("extra_code", "ABC123");
        ActivityController<PlayerActivity> controller = Robolectric.buildActivity(PlayerActivity.class, intent);
        // A non-null bundle reaches onCreate as saved state, which takes the restore path.
        return savedState == null ? controller.setup() : controller.setup(savedState);
    }

    private ConnectivityManager connectivity() {
        return (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    private static WebResourceRequest request(boolean mainFrame) {
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> mainFrame);
    }

    @Test
    public void loadsTheScheduleWithThePairHeaderOrFinishesWithoutCode() {
        PlayerActivity activity = player(null).get();
        ShadowWebView web = shadowOf(activity.webView);
        // The first load is the code's schedule URL, sent with the pair header.
        assertEquals(SERVER + "/preview/schedule?code=ABC123", web.getLastLoadedUrl());
        assertEquals(Map.of("X-SyncScreen-Pair", "true"), web.getLastAdditionalHttpHeaders());
        // While playing, the player holds a wake lock and has started PlayerService.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertEquals(PlayerService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // Without extra_code the player finishes at once.
        assertTrue(Robolectric.buildActivity(PlayerActivity.class).setup().get().isFinishing());
    }

    @Test
    public void offlineStartLoadsTheSavedPlaylistAndDropsOtherCodesFiles() throws Exception {
        // One saved page belongs to another code and one to ABC123.
        File stale = new File(app.getFilesDir(), "offline_player_OLD999.html");
        File current = new File(app.getFilesDir(), "offline_player_ABC123.html");
        Files.writeString(stale.toPath(), "old");
        Files.writeString(current.toPath(), "current");
        app.getSharedPreferences("syncscreen_player", Context.MODE_PRIVATE).edit()
                .putString("last_playlist_url_ABC123", SERVER + "/playlist/ABC123").commit();
        // A null active network makes the player start in offline mode.
        shadowOf(connectivity()).setActiveNetworkInfo(null);

        PlayerActivity activity = player(null).get();
        // Offline, the player loads the saved playlist URL instead of the schedule.
        assertEquals(SERVER + "/playlist/ABC123", shadowOf(activity.webView).getLastLoadedUrl());
        assertEquals(View.VISIBLE, activity.offlineIcon.getVisibility());
        // Pages saved for other codes are deleted, and the current code's page is kept.
        assertFalse(stale.exists());
        assertTrue(current.exists());
    }

    @Test
    public void savedStateIsRestoredInsteadOfLoading() {
        // With saved state, the player loads no URL at all.
        assertNull(shadowOf(player(new Bundle()).get().webView).getLastLoadedUrl());
    }

    @Test
    public void finishedPlaylistPageIsSavedForOffline() throws Exception {
        PlayerActivity activity = player(null).get();
        WebViewClient client = shadowOf(activity.webView).getWebViewClient();
        client.onPageFinished(activity.webView, SERVER + "/preview/schedule?code=ABC123");
        // The schedule URL is never stored as the last playlist URL.
        assertNull(app.getSharedPreferences("syncscreen_player", Context.MODE_PRIVATE).getString("last_playlist_url_ABC123", null));

        client.onPageFinished(activity.webView, SERVER + "/playlist/ABC123");
        assertEquals(SERVER + "/playlist/ABC123",
                app.getSharedPreferences("syncscreen_player", Context.MODE_PRIVATE).getString("last_playlist_url_ABC123", null));
        // The callback receives the page as a JSON string literal with escaped quotes.
        shadowOf(activity.webView).getLastEvaluatedJavascriptCallback().onReceiveValue("\"<html>\\\"Playlist\\\"</html>\"");
        // After unescaping, the file holds the plain HTML, with real quotes.
        assertEquals("<html>\"Playlist\"</html>", Files.readString(new File(app.getFilesDir(), "offline_player_ABC123.html").toPath()));
    }

    @Test
    public void loadErrorsRetryWithBackoffAndTheNetworkCallbackTakesOver() {
        PlayerActivity activity = player(null).get();
        ShadowWebView web = shadowOf(activity.webView);
        WebViewClient client = web.getWebViewClient();
        ConnectivityManager.NetworkCallback callback = shadowOf(connectivity()).getNetworkCallbacks().iterator().next();
        Network network = ShadowNetwork.newInstance(1);
        Looper main = Looper.getMainLooper();

        client.onReceivedError(activity.webView, request(false), null);
        // A failed image or script schedules no reload, even after 5 minutes.
        shadowOf(main).idleFor(Duration.ofMinutes(5));
        assertEquals(0, web.getReloadInvocations());
        callback.onAvailable(network);
        // onAvailable with no loss before it reloads nothing.
        assertEquals(0, web.getReloadInvocations());

        // Each main-frame failure waits longer: 5 s, 10 s, 30 s, then 60 s for every later retry,
        // eight retries in all.
        long[] delays = {5000, 10000, 30000, 60000, 60000, 60000, 60000, 60000};
        for (int i = 0; i < delays.length; i++) {
            client.onReceivedError(activity.webView, request(true), null);
            // 1 ms before each delay runs out nothing has reloaded, and once it passes exactly one
            // reload happens.
            shadowOf(main).idleFor(Duration.ofMillis(delays[i] - 1));
            assertEquals(i, web.getReloadInvocations());
            shadowOf(main).idleFor(Duration.ofMillis(1));
            assertEquals(i + 1, web.getReloadInvocations());
        }
        client.onReceivedError(activity.webView, request(true), null);
        shadowOf(main).idleFor(Duration.ofMinutes(5));
        // A ninth failure schedules nothing, so the count stays at 8 for 5 minutes.
        assertEquals(8, web.getReloadInvocations());

        callback.onLost(network);
        assertEquals(View.VISIBLE, activity.offlineIcon.getVisibility());
        // Losing the network shows the offline icon and makes the WebView use its cache only.
        assertEquals(WebSettings.LOAD_CACHE_ONLY, activity.webView.getSettings().getCacheMode());
        callback.onAvailable(network);
        assertEquals(View.GONE, activity.offlineIcon.getVisibility());
        assertEquals(WebSettings.LOAD_DEFAULT, activity.webView.getSettings().getCacheMode());
        assertEquals(0, activity.retryCount);
        // Getting the network back hides the icon, restores the normal cache mode, resets
        // retryCount to 0 and reloads once.
        assertEquals(9, web.getReloadInvocations());
    }

    @Test
    public void backTwiceExitsMenuOpensSettingsAndDestroyReleasesEverything() {
        ActivityController<PlayerActivity> controller = player(null);
        PlayerActivity activity = controller.get();
        activity.onBackPressed();
        // The first back press only warns.
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        // The menu key opens settings, and the press between does not cancel the pending back.
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.onBackPressed();
        // The second back press finishes the player.
        assertTrue(activity.isFinishing());

        controller.pause().stop().destroy();
        // Destroy releases the wake lock, stops PlayerService and unregisters the network
        // callback.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertEquals(PlayerService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertTrue(shadowOf(connectivity()).getNetworkCallbacks().isEmpty());
    }

    @Test
    public void serviceRunsInTheForegroundWithItsChannelAndIsSticky() {
        PlayerService service = Robolectric.buildService(PlayerService.class).create().get();
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // Creating the service sets up the player_service channel at low importance.
        assertEquals(NotificationManager.IMPORTANCE_LOW, notifications.getNotificationChannel("player_service").getImportance());
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("Signage Player", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("player_service", notification.getChannelId());
        // The foreground notification is ongoing, so the user can't swipe it away.
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        // START_STICKY asks the system to start the service again if it is killed.
        assertEquals(Service.START_STICKY, service.onStartCommand(null, 0, 1));
    }
}
