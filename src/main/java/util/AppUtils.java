/*
 * Static pass-throughs to Kotlin's Intrinsics checks, plus the orientation rule that BaseActivity
 * applies to every screen.
 */
package util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;

import kotlin.jvm.internal.Intrinsics;

/**
 * The Kotlin runtime's null and lateinit checks, as the web and settings helpers call them, and
 * the saved screen orientation.
 */
public final class AppUtils {
    private AppUtils() {
    }

    public static void requireParameter(Object value, String name) {
        Intrinsics.checkNotNullParameter(value, name);
    }

    public static void requireResult(Object value, String expression) {
        Intrinsics.checkNotNullExpressionValue(value, expression);
    }

    public static void requireNonNull(Object value) {
        // Throws when value is null, with no name in the message.
        Intrinsics.checkNotNull(value);
    }

    public static void throwUninitialized(String name) {
        // Always throws, naming the property.
        Intrinsics.throwUninitializedPropertyAccessException(name);
    }

    /**
     * "portrait" in screen_orientation turns the screen to portrait; anything else, or nothing
     * saved, to landscape, as SettingsActivity.refreshOrientationButtons reads it.
     */
    public static void applyOrientation(Activity activity) {
        // Reads the same syncscreen_settings file that holds server_url; "landscape" is the
        // default when nothing is saved.
        String orientation = activity.getSharedPreferences("syncscreen_settings", Context.MODE_PRIVATE)
                .getString("screen_orientation", "landscape");
        // The match is exact and case-sensitive, so a saved "Portrait" still gives landscape.
        activity.setRequestedOrientation("portrait".equals(orientation)
                ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }
}
