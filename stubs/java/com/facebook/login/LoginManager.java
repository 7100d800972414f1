// Stand-in for the Facebook SDK's LoginManager (sign-in service, not served).
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;

import java.util.Collection;

public class LoginManager {

    private static LoginManager instance;

    public static synchronized LoginManager getInstance() {
        if (instance == null) instance = new LoginManager();
        return instance;
    }

    /** The login screen's result reaches callback through callbackManager.onActivityResult. */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.callback = callback;
    }

    /** Opens the login screen (FacebookActivity) for the result that CallbackManager reads. */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        // Permissions are ignored here.
        activity.startActivityForResult(new Intent(activity, FacebookActivity.class), CallbackManager.LOGIN_REQUEST);
    }

    /**
     * Empty here; the SDK's logOut clears the current token and profile.
     */
    public void logOut() {
    }
}
