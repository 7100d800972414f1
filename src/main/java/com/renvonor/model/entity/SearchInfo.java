/*
 * Only the constructor assigns id and searchKey; with no setters, a changed row needs a new
 * object.
 */
package com.renvonor.model.entity;

/** A search-history row (local DB). */
public class SearchInfo extends BaseBean {
    private int id;
    private String searchKey;

    public SearchInfo(int id, String searchKey) {
        this.id = id;
        this.searchKey = searchKey;
    }

    public int getId() {
        return id;
    }

    public String getSearchKey() {
        return searchKey;
    }
}
