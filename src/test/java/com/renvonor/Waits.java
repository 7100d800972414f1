/*
 * Polls the condition for up to 20 s, idling the main looper before each check and sleeping 10 ms
 * between checks. A timeout or an interrupt throws AssertionError, so a test fails instead of
 * hanging.
 */
package com.renvonor;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Bounded waits that keep the main looper running, so answers posted to it arrive. */
public class Waits {

    public static void until(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
