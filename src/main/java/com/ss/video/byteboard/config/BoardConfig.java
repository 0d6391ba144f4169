/*
 * Enum singleton INS owning one RoomInfoConfig, which roomInfo() returns.
 */
package com.ss.video.byteboard.config;

public enum BoardConfig {
    INS;

    public RoomInfoConfig roomInfo(){
        return this.roomInfoConfig;
    }

    private RoomInfoConfig roomInfoConfig = new RoomInfoConfig();

}
