// Stand-in for the Facebook SDK (sign-in service, not served): sdkInitialize has nothing to set up.
package com.facebook;

import android.content.Context;

public class FacebookSdk {

    /**
     * Empty here; the SDK initializes itself.
     */
    public static void sdkInitialize(Context context) {
    }
}
