/*
 * Normalizes text typed or pasted into the pairing code field. Only letters and digits are kept,
 * each upper-cased, so inserting "ab-3 x" yields "AB3X".
 */
package app.player.web;

import android.text.InputFilter;
import android.text.Spanned;

public final class PairingCodeFilter implements InputFilter {

    @Override
    public final CharSequence filter(
        CharSequence source,
        int start,
        int end,
        Spanned dest,
        int dstart,
        int dend
    ) {
        StringBuilder builder = new StringBuilder();
        for (int i = start; i < end; i++) {
            char charAt = source.charAt(i);
            // Character.isLetterOrDigit also accepts non-ASCII letters and digits.
            if (Character.isLetterOrDigit(charAt)) {
                builder.append(Character.toUpperCase(charAt));
            }
        }
        return builder.toString();
    }
}
