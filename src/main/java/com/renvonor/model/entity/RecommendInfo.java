/*
 * Wraps one RoomInfo under the name roomCoverInfo, which may be null.
 */
package com.renvonor.model.entity;

public class RecommendInfo extends BaseBean {
    private RoomInfo roomCoverInfo;

    public RoomInfo getRoomCoverInfo() {
        return roomCoverInfo;
    }
}
