/*
 * A read-only car item; price and validityDay are ints, so they read 0, not null, when never set.
 */
package com.renvonor.model.entity;

public class CarInfo extends BaseBean {
    private int id;
    private String name;
    private String img;
    private int price;
    private int validityDay;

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

    public int getValidityDay() {
        return validityDay;
    }
}
