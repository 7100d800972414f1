/*
 * Pairs a UserInfo with family and familyStatus, both Integers, so check them for null before
 * unboxing.
 */
package com.renvonor.model.entity;

public class AgencyMemberInfo extends BaseBean {
    private UserInfo user;
    private Integer family;
    private Integer familyStatus;

    public UserInfo getUser() {
        return user;
    }

    public Integer getFamily() {
        return family;
    }

    public Integer getFamilyStatus() {
        return familyStatus;
    }
}
