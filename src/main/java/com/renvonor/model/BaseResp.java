package com.renvonor.model;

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
        return "000000".equals(returnCode);
    }

    public boolean isSessionExpired() {
        return "900000".equals(returnCode);
    }
}
