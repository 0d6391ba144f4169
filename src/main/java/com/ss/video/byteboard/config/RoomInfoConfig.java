/*
 * Room settings shared through BoardConfig: the local user id, set when a room is created and
 * read as the creator and lock owner of actions.
 */
package com.ss.video.byteboard.config;

public class RoomInfoConfig {
    private String userId = "";

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
