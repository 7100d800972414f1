/*
 * Read-only; price and validityDay are ints that read 0 when never set.
 */
package com.renvonor.model.entity;

public class UserVIPInfo extends BaseBean {
    private String name;
    private int price;
    private int validityDay;

    public String getName() {
        return name;
    }

    public int getPrice() {
        return price;
    }

    public int getValidityDay() {
        return validityDay;
    }
}
