/*
 * Adds the payload and its total to BaseResp; recordSum arrives as a String, so it must be parsed
 * before any arithmetic.
 */
package com.renvonor.model;

/** A reply with a record (mostly a list) and the total count. */
public class QueryResp<T> extends BaseResp {
    private T record;
    private String recordSum;

    public T getRecord() {
        return record;
    }

    public void setRecord(T record) {
        this.record = record;
    }

    public String getRecordSum() {
        return recordSum;
    }
}
