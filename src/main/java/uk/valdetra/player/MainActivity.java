package uk.valdetra.player;

import android.content.Intent;
import android.os.Bundle;

import base.BaseActivity;

import app.player.web.SecurePreferences;

import runtime.Checks;

/**
 * Entry point activity.
 * <p>
 * Reads the stored pairing code from {@link SecurePreferences}.
 * <ul>
 *     <li>If a pairing code is stored, it launches the {@link PlayerActivity} with that code.</li>
 *     <li>If no pairing code is stored, it opens the {@link PairingActivity}.</li>
 * </ul>
 */
public final class MainActivity extends BaseActivity {
  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Checks.enableEdgeToEdge(this);
    SecurePreferences prefs = new SecurePreferences(this);
    // A null value means no code is stored, and the pairing screen is opened instead.
    String code = prefs.preferences.getString("pairing_code", null);
    Class<?> target = (code != null) ? PlayerActivity.class : PairingActivity.class;
    Intent intent = new Intent(this, target);
    if (code != null) {
      intent.putExtra("extra_code", code);
    }
    startActivity(intent);
    // Finished at once, so Back from the next screen does not return to this routing screen.
    finish();
  }
}
