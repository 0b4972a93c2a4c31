/*
 * Opens the preference store used for the pairing code. It first tries an encrypted
 * SharedPreferences backed by a master key from the Android Keystore. If that setup throws, it
 * opens an ordinary private preferences file instead. Callers reach either store through the same
 * preferences field.
 */
package app.player.web;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKeys;

import util.AppUtils;

public final class SecurePreferences {
    public final SharedPreferences preferences;

    public SecurePreferences(Context context) {
        SharedPreferences sharedPreferences;
        AppUtils.requireParameter(context, "context");
        try {
            String keyAlias = MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC);
            AppUtils.requireResult(keyAlias, "getOrCreate(...)");
            sharedPreferences = EncryptedSharedPreferences.create(
                "syncscreen_secure_prefs",
                keyAlias,
                context,
                EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
            );
            AppUtils.requireNonNull(sharedPreferences);
        } catch (Exception e) {
            // Encrypted storage unavailable: use plain preferences instead
            sharedPreferences = context.getSharedPreferences("syncscreen_prefs_fallback", Context.MODE_PRIVATE);
            AppUtils.requireNonNull(sharedPreferences);
        }
        this.preferences = sharedPreferences;
    }
}
