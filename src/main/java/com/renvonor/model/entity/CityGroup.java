package com.renvonor.model.entity;

import java.util.List;

public class CityGroup extends BaseBean {
    private List<CityInfo> child;

    public List<CityInfo> getChild() {
        return child;
    }
}
