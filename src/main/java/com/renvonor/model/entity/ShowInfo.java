/*
 * A read-only show entry; roomid is an Integer that may be null, while status, startdate and
 * starttime are primitives that read 0 when never set.
 */
package com.renvonor.model.entity;

public class ShowInfo extends BaseBean {
    private Integer roomid;
    private String name;
    private String img;
    private int status;
    private long startdate;
    private long starttime;

    public Integer getRoomid() {
        return roomid;
    }

    public String getName() {
        return name;
    }

    public String getImg() {
        return img;
    }

    public int getStatus() {
        return status;
    }

    public long getStartdate() {
        return startdate;
    }

    public long getStarttime() {
        return starttime;
    }
}
