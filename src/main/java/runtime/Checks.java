/*
 * Static pass-throughs to kotlin.jvm.internal.Intrinsics, plus one window helper. Java screens
 * calling them fail the same way Kotlin code would.
 */
package runtime;

import android.app.Activity;

import androidx.core.view.WindowCompat;

import kotlin.jvm.internal.Intrinsics;

/**
 * The Kotlin runtime's null and lateinit checks, as the Java screens call them.
 */
public final class Checks {
    private Checks() {
    }

    public static void requireParameter(Object value, String name) {
        // Throws when value is null, with name in the message.
        Intrinsics.checkNotNullParameter(value, name);
    }

    public static boolean areEqual(Object first, Object second) {
        return Intrinsics.areEqual(first, second);
    }

    /**
     * The same null check for a call result, naming the expression that produced it.
     */
    public static void checkNotNullExpressionValue(Object value, String expression) {
        Intrinsics.checkNotNullExpressionValue(value, expression);
    }

    public static void throwUninitializedPropertyAccessException(String name) {
        // Always throws; it returns normally only in type, never in fact.
        Intrinsics.throwUninitializedPropertyAccessException(name);
    }

    /**
     * Lets the window draw behind the system bars.
     */
    public static void enableEdgeToEdge(Activity activity) {
        // Passing false means the content views have to handle the system-bar insets themselves.
        WindowCompat.setDecorFitsSystemWindows(activity.getWindow(), false);
    }
}
