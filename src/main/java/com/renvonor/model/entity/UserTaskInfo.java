/*
 * id is a boxed Long that may be null; receive is the only field with a setter, and its getter is
 * named getReceive, not isReceive.
 */
package com.renvonor.model.entity;

public class UserTaskInfo extends BaseBean {
    private Long id;
    private String name;
    private String reward;
    private int status;
    private boolean receive;

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getReward() {
        return reward;
    }

    public int getStatus() {
        return status;
    }

    public boolean getReceive() {
        return receive;
    }

    public void setReceive(boolean receive) {
        this.receive = receive;
    }
}
