/*
 * A named group of GiftInfo; gift may be null or empty.
 */
package com.renvonor.model.entity;

import java.util.List;

public class GiftLabelInfo extends BaseBean {
    private String name;
    private List<GiftInfo> gift;

    public String getName() {
        return name;
    }

    public List<GiftInfo> getGift() {
        return gift;
    }
}
