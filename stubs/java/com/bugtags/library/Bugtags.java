// Stand-in for the Bugtags crash and feedback service (not served): start() does nothing; no report
// is collected or sent.
package com.bugtags.library;

import android.app.Application;

public class Bugtags {

    public static final int BTGInvocationEventNone = 0;

    /**
     * Empty here; the real Bugtags starts its reporting.
     */
    public static void start(String appKey, Application application, int invocationEvent, BugtagsOptions opts) {
    }
}
