/*
 * A user's profile and account figures. The Integer fields id, level, status and sex may be null,
 * so unboxing them into int throws NullPointerException when they are absent; money, loginType,
 * birthday, concern and fans are primitives that read 0 when never set.
 */
package com.renvonor.model.entity;

public class UserInfo extends BaseBean {
    private Integer id;
    private String nickname;
    private String headimg;
    private Integer level;
    private int money;
    private Integer status;
    private int loginType;
    private String authCode;
    private Integer sex;
    private long birthday;
    private String email;
    private String areaName;
    private String cellphone;
    private String comment;
    private int concern;
    private int fans;

    public Integer getId() {
        return id;
    }

    /**
     * Setters exist for id, nickname, headimg, level, money, loginType, sex, birthday, email and
     * areaName; status, authCode, cellphone, comment, concern and fans can only be read.
     */
    public void setId(Integer id) {
        this.id = id;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getHeadimg() {
        return headimg;
    }

    public void setHeadimg(String headimg) {
        this.headimg = headimg;
    }

    public Integer getLevel() {
        return level;
    }

    public void setLevel(Integer level) {
        this.level = level;
    }

    /**
     * RechargeActivity shows this value as the balance, reading it from the stored login info.
     */
    public int getMoney() {
        return money;
    }

    public void setMoney(int money) {
        this.money = money;
    }

    public Integer getStatus() {
        return status;
    }

    public int getLoginType() {
        return loginType;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public String getAuthCode() {
        return authCode;
    }

    public Integer getSex() {
        return sex;
    }

    public void setSex(Integer sex) {
        this.sex = sex;
    }

    /**
     * A long with no unit stated in this class, so convert it the same way wherever it is written
     * and read.
     */
    public long getBirthday() {
        return birthday;
    }

    public void setBirthday(long birthday) {
        this.birthday = birthday;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public String getCellphone() {
        return cellphone;
    }

    public String getComment() {
        return comment;
    }

    public int getConcern() {
        return concern;
    }

    public int getFans() {
        return fans;
    }
}
