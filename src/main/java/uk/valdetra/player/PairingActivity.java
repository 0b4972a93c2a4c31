/*
 * Lets the user enter a six-character pairing code. onCreate binds the views, limits input,
 * attaches listeners and starts a PairingTask on a background thread. submitCode normalises the
 * code and either shows an error or switches to the loading state and hands the code to a
 * PreviewLoaderTask thread. setLoading and showError are the helpers for those states. A handler
 * on the main looper is kept for work that must return to the UI thread. The menu key opens
 * SettingsActivity.
 */
package uk.valdetra.player;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import base.BaseActivity;

import java.util.Locale;

import app.player.web.PairingClickListener;
import app.player.web.PairingCodeFilter;
import app.player.web.PairingEditorActionListener;
import app.player.web.PairingTask;
import app.player.web.PreviewLoaderTask;
import app.player.web.SecurePreferences;

import runtime.Checks;

import strings.StringUtil;

public final class PairingActivity extends BaseActivity {
    public SecurePreferences codeStorage;

    /**
     * Bound to the main looper, so anything posted through it runs on the UI thread.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public EditText codeInput;
    public Button connectButton;
    public TextView errorText;
    public TextView titleText;
    public ProgressBar loadingIndicator;
    public int titleTapCount;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Checks.enableEdgeToEdge(this);
        // Keeps the display awake and hides the status bar while the pairing screen is shown.
        getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                                                     android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_pairing);

        codeStorage = new SecurePreferences(this);

        View findViewById = findViewById(R.id.titleText);
        Checks.checkNotNullExpressionValue(findViewById, "findViewById(...)");
        this.titleText = (TextView) findViewById;
        View findViewById2 = findViewById(R.id.codeInput);
        Checks.checkNotNullExpressionValue(findViewById2, "findViewById(...)");
        this.codeInput = (EditText) findViewById2;
        View findViewById3 = findViewById(R.id.connectButton);
        Checks.checkNotNullExpressionValue(findViewById3, "findViewById(...)");
        this.connectButton = (Button) findViewById3;
        View findViewById4 = findViewById(R.id.errorText);
        Checks.checkNotNullExpressionValue(findViewById4, "findViewById(...)");
        this.errorText = (TextView) findViewById4;
        View findViewById5 = findViewById(R.id.loadingIndicator);
        Checks.checkNotNullExpressionValue(findViewById5, "findViewById(...)");
        this.loadingIndicator = (ProgressBar) findViewById5;
        PairingCodeFilter filter = new PairingCodeFilter();
        // Filters run in array order, so PairingCodeFilter sees each edit before the six-character
        // cap; the cap matches the exact length submitCode requires.
        InputFilter.LengthFilter lengthFilter = new InputFilter.LengthFilter(6);
        TextView inputField = codeInput;
        // The fields were just assigned from findViewById results checked as non-null, so these
        // nested checks pass. Each else branch reports the named property as uninitialized and
        // throws.
        if (inputField != null) {
            inputField.setFilters(new InputFilter[]{filter, lengthFilter});
            View button = connectButton;
            if (button != null) {
                // The same listener class serves the button with argument 0 and the title with
                // argument 1; what each value does is decided inside PairingClickListener.
                button.setOnClickListener(new PairingClickListener(this, 0));
                TextView codeField = codeInput;
                if (codeField != null) {
                    codeField.setOnEditorActionListener(new PairingEditorActionListener(this));
                    View title = titleText;
                    if (title != null) {
                        title.setOnClickListener(new PairingClickListener(this, 1));
                        // Runs PairingTask on a new plain thread, so it must not touch views
                        // directly.
                        new Thread(new PairingTask(this, 0)).start();
                        return;
                    }
                    Checks.throwUninitializedPropertyAccessException("titleText");
                    throw null;
                }
                Checks.throwUninitializedPropertyAccessException("codeInput");
                throw null;
            }
            Checks.throwUninitializedPropertyAccessException("connectButton");
            throw null;
        }
        Checks.throwUninitializedPropertyAccessException("codeInput");
        throw null;
    }

    /**
     * Validates and submits the typed code. Example: " ab12cd " is trimmed and uppercased to
     * "AB12CD" (length 6) and sent; "ab1" has length 3, so the invalid-code error is shown and
     * nothing starts.
     */
    public final void submitCode() {
        TextView textView = this.codeInput;
        if (textView != null) {
            // Locale.ROOT keeps uppercasing independent of the device language, so a lowercase i
            // always becomes I.
            String code = StringUtil.trim(textView.getText().toString()).toString().toUpperCase(Locale.ROOT);
            Checks.checkNotNullExpressionValue(code, "toUpperCase(...)");
            if (code.length() == 6) {
                // Input and button are disabled before the thread starts, so a second submit can't
                // start while this attempt runs.
                setLoading(true);
                View view = this.errorText;
                if (view != null) {
                    // Hides the previous error for the new attempt.
                    view.setVisibility(View.GONE);
                    // PreviewLoaderTask receives the normalised code and this activity, and runs
                    // off the UI thread.
                    new Thread(new PreviewLoaderTask(code, this)).start();
                    return;
                }
                Checks.throwUninitializedPropertyAccessException("errorText");
                throw null;
            }
            String string = getString(R.string.error_invalid_code);
            Checks.checkNotNullExpressionValue(string, "getString(...)");
            showError(string);
            return;
        }
        Checks.throwUninitializedPropertyAccessException("codeInput");
        throw null;
    }

    /**
     * true disables the input and button, shows the progress indicator and sets the "connecting"
     * label; false reverses each step and restores the "connect" label. It touches views, so it
     * must run on the UI thread.
     */
    public final void setLoading(boolean loading) {
        TextView textView = this.codeInput;
        if (textView != null) {
            textView.setEnabled(!loading);
            Button button = this.connectButton;
            if (button != null) {
                button.setEnabled(!loading);
                ProgressBar progressBar = this.loadingIndicator;
                if (progressBar != null) {
                    progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
                    if (loading) {
                        Button button2 = this.connectButton;
                        if (button2 != null) {
                            button2.setText(getString(R.string.pairing_connecting));
                            return;
                        } else {
                            Checks.throwUninitializedPropertyAccessException("connectButton");
                            throw null;
                        }
                    }
                    Button button3 = this.connectButton;
                    if (button3 != null) {
                        button3.setText(getString(R.string.pairing_connect));
                        return;
                    } else {
                        Checks.throwUninitializedPropertyAccessException("connectButton");
                        throw null;
                    }
                }
                Checks.throwUninitializedPropertyAccessException("loadingIndicator");
                throw null;
            }
            Checks.throwUninitializedPropertyAccessException("connectButton");
            throw null;
        }
        Checks.throwUninitializedPropertyAccessException("codeInput");
        throw null;
    }

    /**
     * Sets the message before showing the view; submitCode hides it again on the next attempt with
     * a six-character code.
     */
    public final void showError(String message) {
        TextView textView = this.errorText;
        if (textView != null) {
            textView.setText(message);
            TextView view = this.errorText;
            if (view != null) {
                view.setVisibility(View.VISIBLE);
                return;
            } else {
                Checks.throwUninitializedPropertyAccessException("errorText");
                throw null;
            }
        }
        Checks.throwUninitializedPropertyAccessException("errorText");
        throw null;
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // The menu key opens settings and returns true to consume the event; other keys take the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            startActivity(new Intent(this, SettingsActivity.class));
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
