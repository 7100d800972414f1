// Stand-in for Google Play services Analytics' ExceptionReporter (not served): records the crash as an
// exception hit on the tracker, then hands it on to the previous handler.
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class ExceptionReporter implements Thread.UncaughtExceptionHandler {

    private final Tracker tracker;
    private final Thread.UncaughtExceptionHandler previous;

    public ExceptionReporter(Tracker tracker, Thread.UncaughtExceptionHandler previous, Context context) {
        this.tracker = tracker;
        this.previous = previous;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        Map<String, String> hit = new HashMap<>();
        hit.put("type", "exception");
        hit.put("description", String.valueOf(e));
        tracker.send(hit);
        if (previous != null) previous.uncaughtException(thread, e);
    }
}
