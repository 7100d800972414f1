package com.facebook;

/**
 * Stand-in for the Facebook SDK's AccessToken.
 */
public class AccessToken {

    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
