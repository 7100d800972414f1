/*
 * Read-only. status is a plain int, so a record where it was never set reads 0, the same value as
 * waiting; phoneNumber and identify are strings with no format checks.
 */
package com.renvonor.model.entity;

/**
 * A user's request to become a talent (talent/querytalent); status 0 waits, 1 approved, 2 refused.
 */
public class TalentInfo extends BaseBean {
    private String name;
    private String phoneNumber;
    private String identify;
    private String introduce;
    private int status;

    public String getName() {
        return name;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getIdentify() {
        return identify;
    }

    public String getIntroduce() {
        return introduce;
    }

    public int getStatus() {
        return status;
    }
}
