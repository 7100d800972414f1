/*
 * One region for ChooseCityAdapter: name labels the group row, and child holds the cities under
 * it.
 */
package com.renvonor.model.entity;

import java.util.List;

public class CityGroup extends BaseBean {
    private String name;
    private List<CityInfo> child;

    public String getName() {
        return name;
    }

    public List<CityInfo> getChild() {
        return child;
    }
}
