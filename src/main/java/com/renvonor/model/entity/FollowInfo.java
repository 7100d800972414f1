/*
 * users takes whatever type T the caller names; followed holds boxed ids, so calling remove with
 * an int would remove by index, not by id.
 */
package com.renvonor.model.entity;

import java.util.List;

/** um/queryconcern record: the listed users, and the ids of the talents followed. */
public class FollowInfo<T> extends BaseBean {
    private T users;
    private List<Integer> followed;

    public T getUsers() {
        return users;
    }

    public void setUsers(T users) {
        this.users = users;
    }

    public List<Integer> getFollowed() {
        return followed;
    }
}
