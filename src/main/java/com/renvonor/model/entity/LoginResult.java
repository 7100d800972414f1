/*
 * Wraps a UserInfo, which is returned as is and may be null.
 */
package com.renvonor.model.entity;

public class LoginResult extends BaseBean {
    private UserInfo userInfo;

    public UserInfo getUserInfo() {
        return userInfo;
    }
}
