/*
 * T is the row type the caller chooses; labelId is an Integer, so check it for null before
 * unboxing.
 */
package com.renvonor.model.entity;

import java.util.List;

/** A ranking tab: its label and rows. */
public class RankLabelInfo<T> extends BaseBean {
    private Integer labelId;
    private String name;
    private List<T> rank;

    public Integer getLabelId() {
        return labelId;
    }

    public String getName() {
        return name;
    }

    public List<T> getRank() {
        return rank;
    }
}
