// Stand-in for the Facebook SDK's LoginManager (sign-in service, not served).
package com.facebook.login;

public class LoginManager {

    private static LoginManager instance;

    private boolean loggedIn;

    public static synchronized LoginManager getInstance() {
        if (instance == null) instance = new LoginManager();
        return instance;
    }

    public void logOut() {
        loggedIn = false;
    }
}
