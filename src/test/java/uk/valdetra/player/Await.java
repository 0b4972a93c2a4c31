/*
 * A polling helper for tests whose results arrive through runOnUiThread from a worker thread.
 */
package uk.valdetra.player;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Runs the main looper until work that a background thread posted to it has made the condition true. */
final class Await {
    static void until(BooleanSupplier condition) throws InterruptedException {
        // The wait is capped at 10 s. Every 20 ms the main looper runs whatever was posted to it,
        // then the condition is checked again.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checks once more after the loop, so a condition still false at the deadline fails the
        // test.
        assertTrue(condition.getAsBoolean());
    }
}
