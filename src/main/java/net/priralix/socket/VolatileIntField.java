/*
 * Sums added values within a time window on the uptime clock; the first add after the window has
 * passed resets the sum to the initial value and starts a new window. Fields are volatile, so
 * unsynchronized reads see the latest write. Resets happen only inside addValue, so getValue can
 * return an earlier window's total.
 */
package net.priralix.socket;

import android.os.SystemClock;

/** A counter that starts again from its initial value once a window of ms has passed since its start. */
public class VolatileIntField {
	private final int initial;
	private final int window;
	private volatile int value;
	private volatile long start = SystemClock.uptimeMillis();

	public VolatileIntField(int initial, int window) {
		this.initial = initial;
		this.window = window;
		this.value = initial;
	}

	public synchronized void addValue(int n) {
		long now = SystemClock.uptimeMillis();
		// E.g. initial 0 and window 1000: adding 1 at time 0 and at 500 gives 2; adding 1 at 1200
		// resets first and gives 1.
		if (now - start > window) {
			start = now;
			value = initial;
		}
		value += n;
	}

	public int getValue() {
		return value;
	}
}
