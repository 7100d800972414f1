/*
 * A read-only gift; id and price are ints, so they read 0 when never set, and img is a plain
 * string.
 */
package com.renvonor.model.entity;

public class GiftInfo extends BaseBean {
    private int id;
    private String name;
    private String img;
    private int price;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImg() {
        return img;
    }

    public int getPrice() {
        return price;
    }
}
