// Stand-in for Google Play services' resolution screen: the user chooses the first Google account
// of the device (AccountManager type com.google) for the app and the screen returns RESULT_OK; with
// no such account it returns RESULT_CANCELED.
package com.google.android.gms.common.api;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.os.Bundle;

public class GoogleApiActivity extends Activity {

    static final String PREFS = "gms_stand_in";
    static final String ACCOUNT = "account";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Account[] accounts = AccountManager.get(this).getAccountsByType("com.google");
        if (accounts.length > 0) {
            getSharedPreferences(PREFS, MODE_PRIVATE).edit().putString(ACCOUNT, accounts[0].name).commit();
            setResult(RESULT_OK);
        }
        finish();
    }
}
