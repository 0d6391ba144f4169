/*
 * Receives room-level notifications: join and leave results, permission and user count changes,
 * the creation, closing and activation of boards, the list of all boards, and playback state,
 * progress and the loaded time range. It is passed to WhiteBoardRoomManager.createWhiteBoardRoom.
 * Events of each WhiteBoard it receives go to the IWhiteBoardEventHandler set on that board, not
 * to this handler.
 */
package com.ss.video.byteboard;

import com.ss.video.byteboard.model.page.BoardInfo;

import java.util.List;

/**
 * Every callback has an empty default body, so a subclass overrides only what it needs. Rooms are
 * identified by String ids, but boards by int ids. onCloseWhiteBoard passes both the board object
 * and its id. onActiveWhiteBoardChanged passes only the id, which WhiteBoardRoom.getWhiteBoard
 * maps back to an object. Playback progress arrives as long position and duration values, separate
 * from the start and end timestamps passed to onLoadPlaybackData.
 */
public abstract class IWhiteBoardRoomEventHandler {
    /**
     * Warning event callback.
     * @param warn       warning status code
     */
    public void onWarning(int warn) {

    }

    /**
     * Error event callback.
     * @param err      error status code
     */
    public void onError(int err) {

    }

    /**
     * Callback that the current user joins the room.
     * @param roomID      target room id
     * @param userID      current user id
     * @param errCode     joins the room error code.
     * @param isReConnect           whether the room has been rejoined
     */
    public void onJoinRoomResult(String roomID, String userID, int errCode, boolean isReConnect) {

    }

    /**
     * Callback that the current user leave the room.
     * @param roomID      target room id
     * @param reason      reason for leaving the room.
     */
    public void onLeaveRoomResult(String roomID, int reason) {

    }

    /**
     * Callback when user permissions change.
     * @param current       current user permission
     * @param previous      previous user permission
     */
    public void onUserPermissionChanged(int current, int previous) {

    }

    /**
     * Callback when the playback status of whiteboard changes.
     * @param state       current playback status
     * @param reason      reasons to change playback status
     */
    public void onPlaybackWhiteBoardStateChanged(int state, int reason) {

    }

    /**
     * Callback for playback progress.
     * @param position        current playback progress
     * @param duration        total length
     */
    public void onPlaybackWhiteBoardProgressUpdate(long position, long duration) {

    }

    /**
     * Callback when a whiteboard is created.
     * @param board        whiteboard object
     * @param elapsed      time elapsed to create the whiteboard
     */
    public void onCreateWhiteBoard(WhiteBoard board, int elapsed) {

    }

    /**
     * Callback for the number of users changes.
     * @param userCount       new user count
     */
    public void onUserCountChanged(int userCount) {

    }

    /**
     * Callback for get all white boards information.
     * @param boardInfos      The list records all whiteboard information.
     * @param id              active whiteboard id
     * @param hasActiveBoard  whether the room is active
     */
    public void onGetAllBoardInfo(List<BoardInfo> boardInfos, int id, boolean hasActiveBoard) {

    }

    /**
     * Callback when the white board object is closed.
     * @param board            whiteboard object
     * @param id               whiteboard id
     */
    public void onCloseWhiteBoard(WhiteBoard board, int id) {

    }

    /**
     * Callback when the active whiteboard changes.
     * @param id            whiteboard id
     */
    public void onActiveWhiteBoardChanged(int id) {

    }

    /**
     * Callback for loading playback data.
     * @param startTimestamp          start timestamp of the playback data.
     * @param endTimestamp            end timestamp of the playback data.
     */
    public void onLoadPlaybackData(long startTimestamp, long endTimestamp) {

    }

}
