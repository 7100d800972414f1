/*
 * A read-only payload on top of BaseResp's code and message.
 */
package com.renvonor.model;

/** A reply with one record. */
public class SimpResp<T> extends BaseResp {
    private T record;

    public T getRecord() {
        return record;
    }
}
