/*
 * Room card data. id, roomlevel and screen are Integers that may be null, so unboxing them needs a
 * check; fans, time, count and labelid are primitives that read 0 when never set.
 */
package com.renvonor.model.entity;

public class RoomInfo extends BaseBean {
    private Integer id;
    private String nickname;
    private String headimg;
    private String roomimg;
    private Integer roomlevel;
    private int fans;
    private Integer screen;
    private long time;
    private int count;
    private int labelid;
    private String labelName;

    public Integer getId() {
        return id;
    }

    /**
     * id, labelid and labelName are the only fields with setters, so they alone can change after
     * construction.
     */
    public void setId(Integer id) {
        this.id = id;
    }

    public String getNickname() {
        return nickname;
    }

    public String getHeadimg() {
        return headimg;
    }

    public String getRoomimg() {
        return roomimg;
    }

    public Integer getRoomlevel() {
        return roomlevel;
    }

    public int getFans() {
        return fans;
    }

    public Integer getScreen() {
        return screen;
    }

    public long getTime() {
        return time;
    }

    public int getCount() {
        return count;
    }

    public int getLabelid() {
        return labelid;
    }

    public void setLabelid(int labelid) {
        this.labelid = labelid;
    }

    public String getLabelName() {
        return labelName;
    }

    public void setLabelName(String labelName) {
        this.labelName = labelName;
    }
}
