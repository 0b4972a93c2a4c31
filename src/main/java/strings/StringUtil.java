/*
 * Gives Java code Kotlin's trim, which drops leading and trailing characters that
 * Char.isWhitespace accepts.
 */
package strings;

import kotlin.text.StringsKt;

public final class StringUtil {
    private StringUtil() {
    }

    public static CharSequence trim(CharSequence text) {
        return StringsKt.trim(text);
    }
}
