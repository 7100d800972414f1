// Stand-in for the Facebook SDK's CallbackManager: hands the result of the login screen
// (FacebookActivity) to the callback that LoginManager registered.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginResult;

public class CallbackManager {

    /**
     * The request code of the login screen.
     */
    public static final int LOGIN_REQUEST = 64206;

    public FacebookCallback<LoginResult> callback;

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != LOGIN_REQUEST || callback == null) {
            return false;
        }
        // Every result but RESULT_OK counts as a cancel here; the SDK also reports failures
        // through onError.
        if (resultCode == Activity.RESULT_OK) {
            callback.onSuccess(new LoginResult(new AccessToken(data.getStringExtra(FacebookActivity.EXTRA_TOKEN))));
        } else {
            callback.onCancel();
        }
        return true;
    }
}
