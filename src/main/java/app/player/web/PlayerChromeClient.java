/*
 * Sends the player page's JavaScript console output to Logcat under the PlayerConsole tag, with
 * its source and line, for example "boom (app.js:12)".
 */
package app.player.web;

import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

public final class PlayerChromeClient extends WebChromeClient {

    @Override
    public final boolean onConsoleMessage(ConsoleMessage message) {
        Log.d("PlayerConsole", message.message() + " (" + message.sourceId() + ":" + message.lineNumber() + ")");
        // Returning true marks the message as handled by this client.
        return true;
    }
}
