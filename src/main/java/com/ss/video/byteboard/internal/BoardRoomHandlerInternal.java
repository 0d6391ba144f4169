/*
 * Receives room-level events from native code and relays them to an optional external
 * IWhiteBoardRoomEventHandler, skipping most of them when that handler is null. Besides relaying,
 * it keeps a registry of WhiteBoard wrappers keyed by board ID. Entries are added when boards are
 * created or closed, removed through onWhiteBoardDestroyed, and read back through getWhiteBoard.
 * The registry is a ConcurrentHashMap, so native callbacks and Java callers can use it at the same
 * time.
 */
package com.ss.video.byteboard.internal;

import com.ss.video.byteboard.IWhiteBoardRoomEventHandler;
import com.ss.video.byteboard.WhiteBoard;
import com.ss.video.byteboard.model.page.BoardInfo;
import com.whiteboard.base.CalledByNative;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BoardRoomHandlerInternal extends IWhiteBoardRoomEventHandler {
    private IWhiteBoardRoomEventHandler eventHandlerExternal;
    private long nativeHandlerPtr = 0;
    /**
     * Maps each board ID to the WhiteBoardImpl that wraps its native pointer. An entry with the
     * same ID is overwritten by a later put.
     */
    private Map<Integer, WhiteBoard> boardMap = new ConcurrentHashMap<>();

    public BoardRoomHandlerInternal(IWhiteBoardRoomEventHandler eventHandlerExternal) {
        this.eventHandlerExternal = eventHandlerExternal;
    }

    @CalledByNative
    @Override
    public void onJoinRoomResult(String roomID, String userID, int errCode, boolean isRejoin) {
        if (null != eventHandlerExternal) {
            eventHandlerExternal.onJoinRoomResult(roomID, userID, errCode, isRejoin);
        }
    }

    @CalledByNative
    @Override
    public void onLeaveRoomResult(String roomID, int reason) {
        if (null != eventHandlerExternal) {
            eventHandlerExternal.onLeaveRoomResult(roomID, reason);
        }
    }

    @CalledByNative
    @Override
    public void onPlaybackWhiteBoardStateChanged(int state, int reason) {
        if (null != eventHandlerExternal) {
            eventHandlerExternal.onPlaybackWhiteBoardStateChanged(state, reason);
        }
    }

    @CalledByNative
    @Override
    public void onPlaybackWhiteBoardProgressUpdate(long time, long duration) {
        if (null != eventHandlerExternal) {
            eventHandlerExternal.onPlaybackWhiteBoardProgressUpdate(time, duration);
        }
    }

    @CalledByNative
    @Override
    public void onError(int errCode) {
        if (null != eventHandlerExternal) {
            eventHandlerExternal.onError(errCode);
        }
    }

    @CalledByNative
    @Override
    public void onWarning(int warningCode) {
        if (null != eventHandlerExternal) {
            eventHandlerExternal.onWarning(warningCode);
        }
    }

    /**
     * Registers the new wrapper before notifying the external handler, so a getWhiteBoard call
     * made inside that callback already finds the board.
     */
    @CalledByNative
    public void onCreateWhiteBoard(long nativeBoardPtr, int elapsed) {
        WhiteBoard whiteBoard = new WhiteBoardImpl(nativeBoardPtr);
        boardMap.put(whiteBoard.getWhiteBoardID(), whiteBoard);
        if (null != eventHandlerExternal) {
            eventHandlerExternal.onCreateWhiteBoard(whiteBoard, elapsed);
        }
    }

    @CalledByNative
    @Override
    public void onUserCountChanged(int userCount) {
        if (null != eventHandlerExternal) {
            eventHandlerExternal.onUserCountChanged(userCount);
        }
    }

    @CalledByNative
    @Override
    public void onGetAllBoardInfo(List<BoardInfo> boardInfoList, int activeBoardId, boolean isRoomActive) {
        if (null != eventHandlerExternal) {
            eventHandlerExternal.onGetAllBoardInfo(boardInfoList, activeBoardId, isRoomActive);
        }
    }

    /**
     * The wrapper is created and registered only when an external handler is present. Its map key
     * comes from getWhiteBoardID(), while boardId is passed to the handler separately.
     */
    @CalledByNative
    public void onCloseWhiteBoard(long nativeBoardPtr, int boardId) {
        if (null != eventHandlerExternal) {
            WhiteBoard whiteBoard = new WhiteBoardImpl(nativeBoardPtr);
            boardMap.put(whiteBoard.getWhiteBoardID(), whiteBoard);
            eventHandlerExternal.onCloseWhiteBoard(whiteBoard, boardId);
        }
    }

    @CalledByNative
    @Override
    public void onActiveWhiteBoardChanged(int boardId) {
        if (null != eventHandlerExternal) {
            eventHandlerExternal.onActiveWhiteBoardChanged(boardId);
        }
    }

    @CalledByNative
    @Override
    public void onLoadPlaybackData(long startTimeMS, long endTimeMS) {
        if (null != eventHandlerExternal) {
            eventHandlerExternal.onLoadPlaybackData(startTimeMS, endTimeMS);
        }
    }

    /**
     * Removing an ID that is not present has no effect.
     */
    public void onWhiteBoardDestroyed(int boardID) {
        boardMap.remove(boardID);
    }

    /**
     * Returns null for an ID that was never registered or has already been removed through
     * onWhiteBoardDestroyed.
     */
    public WhiteBoard getWhiteBoard(int boardID){
        return boardMap.get(boardID);
    }

    /**
     * This class only stores the value and returns it through getNativeHandlerPtr; it stays 0
     * until set.
     */
    public void setNativeHandlerPtr(long nativeHandlerPtr) {
        this.nativeHandlerPtr = nativeHandlerPtr;
    }

    public long getNativeHandlerPtr() {
        return this.nativeHandlerPtr;
    }
}
