/*
 * Pairs a response receiver with its creation time, so a pending command can be expired by
 * comparing elapsed time against a limit.
 */
package net.priralix.socket;

import android.os.SystemClock;

/** The receiver of a command sent, kept until its answer comes or it times out. */
public class Callback {
	final RespReceiver<?> receiver;
	/**
	 * The uptime clock ignores wall-clock changes and does not advance in deep sleep.
	 */
	private final long created = SystemClock.uptimeMillis();

	public Callback(RespReceiver<?> receiver) {
		this.receiver = receiver;
	}

	public boolean isTimeout(long ms) {
		// Strictly greater: at exactly ms elapsed the callback has not yet timed out.
		return SystemClock.uptimeMillis() - created > ms;
	}
}
