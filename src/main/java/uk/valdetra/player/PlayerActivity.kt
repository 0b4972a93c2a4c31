/*
 * Runs a full-screen signage player: it configures a WebView, holds a partial wake lock, starts a
 * foreground player service and loads the schedule page for a pairing code taken from the
 * launching intent or from secure storage. When offline it loads the last saved playlist URL for
 * that code instead, and when recreated it restores the WebView state rather than loading again. A
 * network callback, the web clients and the retry scheduler work through the shared main-thread
 * handler and retry counter. onDestroy cancels pending retries and releases the wake lock,
 * callback and service that onCreate set up.
 */
package uk.valdetra.player

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.PowerManager
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.webkit.CookieManager
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ImageView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.core.view.WindowCompat
import app.player.web.NetworkStateCallback
import app.player.web.PlayerChromeClient
import app.player.web.PlayerStatusRunnable
import app.player.web.PlayerWebViewClient
import app.player.web.SecurePreferences
import base.BaseActivity
import java.io.File

class PlayerActivity : BaseActivity() {

    lateinit var webView: WebView
    lateinit var offlineIcon: ImageView
    /**
     * Acquired in onCreate and released in onDestroy only while still held.
     */
    private lateinit var wakeLock: PowerManager.WakeLock
    lateinit var pairingCode: String
    /**
     * Time of the last back press in milliseconds; starting at zero means the first press only
     * shows the exit hint.
     */
    private var lastBackPressTime = 0L
    /**
     * Stays null below API 24, where no callback is registered, so onDestroy skips unregistering.
     */
    private var networkCallback: NetworkStateCallback? = null
    /**
     * Counts retries posted by scheduleRetry; within this class it is reset only in onDestroy.
     */
    @JvmField var retryCount = 0
    @JvmField val maxRetries = 8
    /**
     * Back-off steps in milliseconds; retries after the fourth keep reusing the last, 60000 ms
     * delay.
     */
    private val retryDelays = longArrayOf(5000, 10000, 30000, 60000)
    /**
     * Main-looper handler that queues retry runnables; onDestroy clears every callback and message
     * it holds.
     */
    @JvmField val handler = Handler(Looper.getMainLooper())

    @Suppress("DEPRECATION")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        WindowCompat.setDecorFitsSystemWindows(window, false)

        // Full screen and keep the screen on
        window.addFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN or
            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        )

        setContentView(R.layout.activity_player)

        offlineIcon = findViewById(R.id.offlineIcon)
        webView = findViewById(R.id.webView)

        // WebView settings
        webView.settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            databaseEnabled = true
            mediaPlaybackRequiresUserGesture = false

            // Use cache when offline
            val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val networkInfo = connectivityManager.activeNetworkInfo
            // Cache mode is chosen once, at creation, from connectivity at that moment; later
            // network changes do not update it here.
            cacheMode = if (networkInfo?.isConnected == true) {
                WebSettings.LOAD_DEFAULT
            } else {
                WebSettings.LOAD_CACHE_ELSE_NETWORK
            }

            // Mixed content is never allowed, so an HTTPS page will not load HTTP resources.
            mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
            useWideViewPort = true
            loadWithOverviewMode = true
        }

        // Accept first-party cookies only; third-party cookies are blocked.
        val cookieManager = CookieManager.getInstance()
        cookieManager.setAcceptCookie(true)
        cookieManager.setAcceptThirdPartyCookies(webView, false)

        // Render the WebView on a hardware layer
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null)

        webView.settings.apply {
            allowFileAccess = false
            allowContentAccess = false
        }

        // Web clients
        webView.webViewClient = PlayerWebViewClient(this)
        webView.webChromeClient = PlayerChromeClient()

        // Keep the CPU running
        val powerManager = getSystemService(Context.POWER_SERVICE) as PowerManager
        wakeLock = powerManager.newWakeLock(
            PowerManager.PARTIAL_WAKE_LOCK,
            "signage:player"
        )
        // Acquired without a timeout, so the lock stays held until onDestroy releases it.
        wakeLock.acquire()

        // Start the player service
        val serviceIntent = Intent(this, PlayerService::class.java)
        // From API 26 the service is started as a foreground service; older versions use a plain
        // start.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ContextCompat.startForegroundService(this, serviceIntent)
        } else {
            startService(serviceIntent)
        }

        // Register network state callback (API 24+)
        val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val callback = NetworkStateCallback(this)
            connectivityManager.registerDefaultNetworkCallback(callback)
            networkCallback = callback
        }

        // Show/hide offline indicator
        val networkInfo = connectivityManager.activeNetworkInfo
        // Offline means no active network or one that is not connected; this value also decides
        // later whether the saved playlist URL is tried.
        val isOnline = networkInfo?.isConnected == true
        offlineIcon.visibility = if (isOnline) View.GONE else View.VISIBLE

        // Get pairing code from intent extra or fall back to the stored pairing code
        val code = intent.getStringExtra("extra_code")
            ?: SecurePreferences(this).preferences.getString("pairing_code", null)
        // Without any pairing code there is nothing to play, so the activity finishes before
        // pairingCode is assigned or any page is loaded.
        if (code == null) {
            finish()
            return
        }
        pairingCode = code

        // Remove offline HTML cache files for any code other than the one being played.
        try {
            // For code ABC, offline_player_ABC.html is kept and offline_player_XYZ.html is
            // deleted; a null result from listFiles skips the cleanup.
            filesDir.listFiles()
                ?.filter { it.name.startsWith("offline_player_") && it.name.endsWith(".html") && it.name != "offline_player_$code.html" }
                ?.forEach {
                    Log.d("PlayerActivity", "Removing stale offline cache: ${it.name}")
                    it.delete()
                }
        } catch (e: Exception) {
            Log.w("PlayerActivity", "Failed to clean stale offline cache", e)
        }

        // Restore the WebView state after the activity was recreated.
        if (savedInstanceState != null) {
            // Returning here skips loading any URL, so the restored page stays as it was.
            webView.restoreState(savedInstanceState)
            Log.d("PlayerActivity", "WebView state restored from savedInstanceState")
            return
        }

        // When offline, prefer the last saved playlist URL over the schedule URL.
        val baseUrl = getSharedPreferences("syncscreen_settings", MODE_PRIVATE)
            .getString("server_url", null) ?: "https://app.signage.example"
        // The saved playlist URL is stored per pairing code and is loaded without the pairing
        // header that the schedule request sends.
        if (!isOnline) {
            val savedPlaylistUrl = getSharedPreferences("syncscreen_player", MODE_PRIVATE)
                .getString("last_playlist_url_$code", null)
            if (savedPlaylistUrl != null) {
                Log.d("PlayerActivity", "Offline: loading saved playlist URL: $savedPlaylistUrl")
                webView.loadUrl(savedPlaylistUrl)
                return
            }
            Log.w("PlayerActivity", "Offline but no saved playlist URL, trying schedule URL")
        }
        // For base URL B and code ABC this requests B/preview/schedule?code=ABC.
        val url = "$baseUrl/preview/schedule?code=$code"
        Log.d("PlayerActivity", "Loading URL: $url")
        webView.loadUrl(
            url,
            mapOf("X-SyncScreen-Pair" to "true")
        )
    }

    override fun onDestroy() {
        // Cancel any pending retries and reset counter
        retryCount = 0
        // Removing every queued callback stops a pending retry from running against the WebView
        // destroyed below.
        handler.removeCallbacksAndMessages(null)
        // Unregister network callback
        networkCallback?.let {
            val cm = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            cm.unregisterNetworkCallback(it)
            networkCallback = null
        }
        // Stop the foreground service
        stopService(Intent(this, PlayerService::class.java))
        // Checking isHeld avoids releasing a lock that is no longer held.
        if (wakeLock.isHeld) {
            wakeLock.release()
        }
        webView.destroy()
        super.onDestroy()
    }

    @Suppress("DEPRECATION")
    override fun onResume() {
        super.onResume()
        // Re-apply immersive mode
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_FULLSCREEN
        webView.onResume()
    }

    // Hide system bars whenever the window regains focus
    @Suppress("DEPRECATION")
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            window.decorView.systemUiVisibility = (
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_FULLSCREEN
            )
        }
    }

    override fun onBackPressed() {
        // Double-back-to-exit
        val now = System.currentTimeMillis()
        // A second press within 2000 ms of the previous one exits; otherwise the press only
        // records its time and shows the hint.
        if (now - lastBackPressTime < 2000) {
            super.onBackPressed()
        } else {
            lastBackPressTime = now
            Toast.makeText(this, "Press back again to exit", Toast.LENGTH_SHORT).show()
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Menu key opens settings
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            startActivity(Intent(this, SettingsActivity::class.java))
            // Returning true consumes the menu key so it is not handled further.
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onPause() {
        super.onPause()
        // Pause the WebView
        webView.onPause()
        // Flush the in-memory cookie store to disk
        CookieManager.getInstance().flush()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Save WebView state so it can be restored after an activity recreation.
        webView.saveState(outState)
    }

    companion object {
        /**
         * Saves the page's rendered HTML to internal storage for offline use.
         */
        fun saveOfflineHtml(activity: PlayerActivity, pairingCode: String, html: String) {
            try {
                // One file per pairing code, overwritten on each save; onCreate deletes the files
                // of other codes.
                val file = File(activity.filesDir, "offline_player_${pairingCode}.html")
                file.writeText(html, Charsets.UTF_8)
                Log.d("PlayerActivity", "Saved offline HTML (${html.length} chars)")
            } catch (e: Exception) {
                Log.w("PlayerActivity", "Failed to save offline HTML", e)
            }
        }

        fun scheduleRetry(activity: PlayerActivity) {
            // After maxRetries (8) posted retries no more are scheduled, so reloading is left to
            // the network callback.
            if (activity.retryCount >= activity.maxRetries) {
                Log.w("PlayerActivity", "Max retries (${activity.maxRetries}) reached, waiting for network callback to reload")
                return
            }
            // The index is capped at the last delay: counts 0 to 3 give 5000, 10000, 30000 and
            // 60000 ms, and counts 4 to 7 all give 60000 ms.
            val delay = activity.retryDelays[minOf(activity.retryCount, activity.retryDelays.size - 1)]
            activity.retryCount++
            activity.handler.postDelayed(PlayerStatusRunnable(activity, 0), delay)
        }
    }
}
