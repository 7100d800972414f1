/*
 * goods is typed by the caller as T and returned as is.
 */
package com.renvonor.model.entity;

/** A user's purchase of T (um/querypersonal): goods is the bought VIP or car. */
public class UserOrderedInfo<T> extends BaseBean {
    private T goods;

    public T getGoods() {
        return goods;
    }
}
