// Stand-in for the Facebook SDK's login screen: the user approves with the Facebook account of the
// device (AccountManager type com.facebook.auth.login), and the screen returns that account's
// token, "fb_" + the account name. With no such account it returns RESULT_CANCELED.
package com.facebook;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class FacebookActivity extends Activity {

    static final String EXTRA_TOKEN = "token";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Account[] accounts = AccountManager.get(this).getAccountsByType("com.facebook.auth.login");
        if (accounts.length > 0) {
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_TOKEN, "fb_" + accounts[0].name));
        }
        finish();
    }
}
