/*
 * A read-only agency record. id is an Integer and may be null, so unboxing it to int throws;
 * hosts, users and createtime are primitives that read 0 when never set.
 */
package com.renvonor.model.entity;

public class AgencyInfo extends BaseBean {
    private Integer id;
    private String name;
    private String img;
    private String notice;
    private int hosts;
    private int users;
    private long createtime;

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImg() {
        return img;
    }

    public String getNotice() {
        return notice;
    }

    public int getHosts() {
        return hosts;
    }

    public int getUsers() {
        return users;
    }

    public long getCreatetime() {
        return createtime;
    }
}
