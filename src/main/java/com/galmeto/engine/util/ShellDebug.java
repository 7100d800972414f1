/*
 * Sends each message to logcat at debug level under the fixed tag Shell.
 */
package com.galmeto.engine.util;

import android.util.Log;

/**
 * Log of the root shell's output.
 */
public final class ShellDebug {
	public static void log(String message) {
		Log.d("Shell", message);
	}
}
