// Stand-in for Google Play services' GoogleAuthUtil: the token of an account is "google_" + the
// account name.
package com.google.android.gms.auth;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;

public class GoogleAuthUtil {

    public static final String KEY_REQUEST_VISIBLE_ACTIVITIES = "request_visible_actions";

    /**
     * Ignores scope and extras, which the real getToken uses.
     */
    public static String getToken(Context context, String accountName, String scope, Bundle extras) throws GoogleAuthException, IOException {
        if (accountName == null) {
            throw new GoogleAuthException();
        }
        return "google_" + accountName;
    }
}
