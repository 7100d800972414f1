package com.renvonor.model.entity;

/** A user's purchase of T (um/querypersonal). */
public class UserOrderedInfo<T> extends BaseBean {
}
