// Stand-in for the Facebook SDK (sign-in service, not served): sdkInitialize only marks it ready.
package com.facebook;

import android.content.Context;

public class FacebookSdk {

    private static boolean initialized;

    public static synchronized void sdkInitialize(Context context) {
        initialized = true;
    }
}
