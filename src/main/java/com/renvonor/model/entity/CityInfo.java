/*
 * One city; ChooseCityAdapter shows its name, and id is a plain int.
 */
package com.renvonor.model.entity;

public class CityInfo extends BaseBean {
    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
