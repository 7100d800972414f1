/*
 * Sends all app logging to logcat under one fixed tag at verbose, debug and error levels; clear is
 * empty because nothing is kept outside logcat.
 */
package com.renvonor.util;

import android.util.Log;

/**
 * The app's log: every line goes to logcat under one tag.
 */
public class Logger {

    private static final String TAG = "synolia";

    public static void v(String msg) {
        Log.v(TAG, msg);
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(String msg, Throwable tr) {
        Log.e(TAG, msg, tr);
    }

    /**
     * Called by MainActivity at start. Lines go only to logcat, so no earlier log is kept to clear.
     */
    public static void clear() {
    }
}
