/*
 * Android settings screen that shows the player's version, server address, pairing code and device
 * diagnostics, and lets the user edit the server URL. onCreate must run first: it assigns every
 * lateinit field, including the "syncscreen_settings" preferences that refreshOrientationButtons
 * reads and saveServerUrl writes. It then fills the views, attaches button listeners and starts a
 * reachability check on a background thread. The Back key is the only path that saves the edited
 * URL, after which the screen closes.
 */
package uk.valdetra.player

import android.content.SharedPreferences
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import app.player.web.SecurePreferences
import app.player.web.SettingsClickListener
import base.BaseActivity
import app.settings.ServerReachabilityTask
import runtime.Checks

/**
 * Settings screen.
 * Shows: server status, pairing code, orientation controls, repair, clear cache and reload buttons.
 */
class SettingsActivity : BaseActivity() {

    lateinit var codeStorage: SecurePreferences
    lateinit var prefs: SharedPreferences
    lateinit var versionText: TextView
    lateinit var serverUrlInput: EditText
    lateinit var currentCodeText: TextView
    lateinit var connectionStatusText: TextView
    lateinit var landscapeButton: Button
    lateinit var portraitButton: Button
    lateinit var repairButton: Button
    lateinit var clearCacheButton: Button
    lateinit var reloadButton: Button
    lateinit var deviceInfoText: TextView

    fun saveServerUrl() {
        val url = serverUrlInput.text.toString().trim().trimEnd('/')
        if (url.isNotEmpty()) {
            if (!url.startsWith("https://")) {
                Toast.makeText(this, "Server URL must use HTTPS", Toast.LENGTH_SHORT).show()
                return
            }
            prefs.edit().putString("server_url", url).apply()
        }
    }

    /**
     * Highlights the button that matches the stored orientation. A missing value defaults to
     * "landscape", and any value other than "portrait" also highlights the landscape button.
     */
    fun refreshOrientationButtons() {
        val current = prefs.getString("screen_orientation", "landscape")
        val accentColor = getColor(R.color.accent)
        val inactiveColor = 0xFF555555.toInt()
        if (current == "portrait") {
            portraitButton.backgroundTintList = android.content.res.ColorStateList.valueOf(accentColor)
            landscapeButton.backgroundTintList = android.content.res.ColorStateList.valueOf(inactiveColor)
        } else {
            landscapeButton.backgroundTintList = android.content.res.ColorStateList.valueOf(accentColor)
            portraitButton.backgroundTintList = android.content.res.ColorStateList.valueOf(inactiveColor)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Checks.enableEdgeToEdge(this)
        // Keep screen on, fullscreen
        window.addFlags(
            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON or
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.activity_settings)

        codeStorage = SecurePreferences(this)
        // Must be assigned before refreshOrientationButtons or saveServerUrl runs, or the lateinit
        // access throws.
        prefs = getSharedPreferences("syncscreen_settings", MODE_PRIVATE)

        // Bind views
        versionText = findViewById(R.id.versionText)
        serverUrlInput = findViewById(R.id.serverUrlInput)
        currentCodeText = findViewById(R.id.currentCodeText)
        connectionStatusText = findViewById(R.id.connectionStatusText)
        landscapeButton = findViewById(R.id.landscapeButton)
        portraitButton = findViewById(R.id.portraitButton)
        repairButton = findViewById(R.id.repairButton)
        clearCacheButton = findViewById(R.id.clearCacheButton)
        reloadButton = findViewById(R.id.reloadButton)
        deviceInfoText = findViewById(R.id.deviceInfoText)

        // Version with versionCode
        try {
            val pInfo = packageManager.getPackageInfo(packageName, 0)
            versionText.text = "v${pInfo.versionName} (${pInfo.versionCode})"
        } catch (e: Exception) {
            versionText.text = "Unknown version"
        }

        // Server URL — load saved or default
        val savedUrl = prefs.getString("server_url", null)
        // The default is only shown in the field; it is stored only once the user presses Back.
        serverUrlInput.setText(savedUrl ?: "https://app.signage.example")

        // Current pairing code
        val code = codeStorage.preferences.getString("pairing_code", null)
        currentCodeText.text = code ?: getString(R.string.settings_not_paired)

        // Device, network, memory and storage diagnostics
        val deviceInfo = buildString {
            try {
                val pInfo = packageManager.getPackageInfo(packageName, 0)
                appendLine("App version:    ${pInfo.versionName} (${pInfo.versionCode})")
            } catch (_: Exception) {}
            appendLine("Android:        ${Build.VERSION.RELEASE} (API ${Build.VERSION.SDK_INT})")
            appendLine("Device:         ${Build.MANUFACTURER} ${Build.MODEL}")
            appendLine("Product:        ${Build.PRODUCT}")

            try {
                val wm = applicationContext.getSystemService(WIFI_SERVICE) as WifiManager
                val ip = wm.connectionInfo.ipAddress
                val addr = "${ip and 0xff}.${ip shr 8 and 0xff}.${ip shr 16 and 0xff}.${ip shr 24 and 0xff}"
                appendLine("IP address:     $addr")
            } catch (e: Exception) { appendLine("IP address:     Unknown") }

            try {
                val am = getSystemService(ACTIVITY_SERVICE) as android.app.ActivityManager
                val amInfo = android.app.ActivityManager.MemoryInfo()
                am.getMemoryInfo(amInfo)
                // Divides bytes by 1048576 with integer division, so values are whole MB rounded
                // down. For example, 1,500,000,000 bytes shows as 1430MB.
                val availMb = amInfo.availMem / 1048576L
                val totalMb = amInfo.totalMem / 1048576L
                appendLine("Memory:         ${availMb}MB free / ${totalMb}MB total")
            } catch (_: Exception) {}

            try {
                val free = filesDir.freeSpace / 1048576L
                val total = filesDir.totalSpace / 1048576L
                appendLine("Storage:        ${free}MB free / ${total}MB total")
            } catch (_: Exception) {}
        }.trimEnd()
        deviceInfoText.text = deviceInfo

        // Orientation buttons
        refreshOrientationButtons()

        // Click listeners
        landscapeButton.setOnClickListener(SettingsClickListener(this, 0))
        // Each listener gets this activity and a distinct index from 0 to 4, one per button.
        portraitButton.setOnClickListener(SettingsClickListener(this, 1))
        repairButton.setOnClickListener(SettingsClickListener(this, 2))
        clearCacheButton.setOnClickListener(SettingsClickListener(this, 3))
        reloadButton.setOnClickListener(SettingsClickListener(this, 4))

        // Check connection on open
        connectionStatusText.text = getString(R.string.settings_checking)
        // Reads the field as displayed, trimmed of whitespace but, unlike saveServerUrl, keeping
        // any trailing slash.
        val url = serverUrlInput.text.toString().trim()
        // Runs on a separate thread so the network check does not block the UI thread, while the
        // status shows the checking text.
        Thread(ServerReachabilityTask(url, this)).start()
    }

    /**
     * Back saves and then finishes even when the URL was rejected, so an invalid entry is lost
     * after its toast. Returning true consumes the event, and all other keys get the default
     * handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            saveServerUrl()
            finish()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }
}
