// Stand-in for Google Play services Analytics (not served): its settings are ignored and its
// trackers send nothing anywhere.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private final Logger logger = new Logger();

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) instance = new GoogleAnalytics();
        return instance;
    }

    public Logger getLogger() {
        return logger;
    }

    public void setLocalDispatchPeriod(int seconds) {
    }

    public void setDryRun(boolean dryRun) {
    }

    /**
     * Ignores the tracking id, which real trackers send with every hit.
     */
    public Tracker newTracker(String trackingId) {
        return new Tracker();
    }
}
