// Stand-in for Google Play services Analytics' ExceptionReporter (not served): hands the crash on to
// the previous handler; nothing is reported.
package com.google.android.gms.analytics;

import android.content.Context;

public class ExceptionReporter implements Thread.UncaughtExceptionHandler {

    private final Thread.UncaughtExceptionHandler previous;

    /**
     * Tracker and context are ignored here.
     */
    public ExceptionReporter(Tracker tracker, Thread.UncaughtExceptionHandler previous, Context context) {
        this.previous = previous;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        if (previous != null) previous.uncaughtException(thread, e);
    }
}
