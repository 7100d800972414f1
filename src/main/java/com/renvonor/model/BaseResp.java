/*
 * Callers test the reply code through isSucc and isSessionExpired instead of comparing strings.
 */
package com.renvonor.model;

import com.renvonor.common.http.HttpApi;

/** The server's reply envelope; the codes are HttpApi.SUCCESS and HttpApi.SESSION_EXPIRED. */
public class BaseResp {
    private String returnCode;
    private String returnMsg;

    public void setReturnCode(String returnCode) {
        this.returnCode = returnCode;
    }

    public String getReturnMsg() {
        return returnMsg;
    }

    public boolean isSucc() {
        // equals is called on the constant, so a missing returnCode is only passed as an argument
        // and never dereferenced.
        return HttpApi.SUCCESS.equals(returnCode);
    }

    public boolean isSessionExpired() {
        return HttpApi.SESSION_EXPIRED.equals(returnCode);
    }
}
