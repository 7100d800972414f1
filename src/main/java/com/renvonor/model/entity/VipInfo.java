/*
 * Read-only; id, level and price are plain ints that read 0 when never set.
 */
package com.renvonor.model.entity;

public class VipInfo extends BaseBean {
    private int id;
    private int level;
    private int price;

    public int getId() {
        return id;
    }

    public int getLevel() {
        return level;
    }

    public int getPrice() {
        return price;
    }
}
