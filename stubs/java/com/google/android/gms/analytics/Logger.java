// Stand-in for Google Play services Analytics' logger (not served).
package com.google.android.gms.analytics;

public class Logger {

    public static class LogLevel {
        public static final int VERBOSE = 0;
    }

    private int logLevel;

    public void setLogLevel(int level) {
        logLevel = level;
    }
}
