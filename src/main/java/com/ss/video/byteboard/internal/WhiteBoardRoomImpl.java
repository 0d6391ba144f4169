/*
 * Represents one whiteboard room backed by a native room handle. It forwards join, leave,
 * playback, board creation, activation and closing to NativeFunctions, mostly behind
 * NativeUtil.isNativePtrValid checks with fixed fallback values. The room-level event handler
 * wrapper is shared with the object that builds this room. getWhiteBoard and the teardown path in
 * destroyWhiteBoard rely on that wrapper, and destroy releases its native handle before clearing
 * the room pointer.
 */
package com.ss.video.byteboard.internal;

import com.ss.video.byteboard.WhiteBoard;
import com.ss.video.byteboard.WhiteBoardRoom;
import com.ss.video.byteboard.jni.NativeFunctions;
import com.ss.video.byteboard.jni.NativeUtil;
import com.ss.video.byteboard.model.page.BackgroundInfo;
import com.ss.video.byteboard.model.page.BoardInfo;
import com.ss.video.byteboard.model.page.PageInfo;

import java.util.List;

public class WhiteBoardRoomImpl extends WhiteBoardRoom {

    /**
     * Package-private, so rooms are built inside this package together with their handler. The
     * handler must be non-null because destroyWhiteBoard, getWhiteBoard and destroy dereference it
     * without a check.
     */
    WhiteBoardRoomImpl(String roomID,
                              String userID,
                              long nativePtr,
                              BoardRoomHandlerInternal handler) {
        this.roomID = roomID;
        nativeRoomPtr = nativePtr;
        this.userID = userID;
        eventHandlerInternal = handler;
    }

    @Override
    public String getRoomID() {
        return roomID;
    }

    @Override
    public int joinRoom() {
        if (!NativeUtil.isNativePtrValid(nativeRoomPtr)) return -1;
        // As with the board setters, 0 means only that the native join call was made.
        NativeFunctions.nativeJoinRoom(nativeRoomPtr);
        return 0;
    }

    @Override
    public void leaveRoom() {
        NativeFunctions.nativeLeaveRoom(nativeRoomPtr);
    }

    @Override
    public synchronized void destroyWhiteBoard(WhiteBoard whiteBoard) {
        if (whiteBoard != null) {
            // The cast throws ClassCastException for any WhiteBoard that is not a WhiteBoardImpl.
            WhiteBoardImpl impl = (WhiteBoardImpl) whiteBoard;
            // The ID and pointer are read before impl.destroy, because destroy sets the pointer to
            // 0L and getWhiteBoardID then returns its fallback.
            int boardID = impl.getWhiteBoardID();
            long boardPtr = impl.getNativeBoardPtr();
            impl.destroy();
            // The captured pointer, not the cleared field, is handed to native destruction. The
            // event handler is released first inside impl.destroy.
            if (NativeUtil.isNativePtrValid(boardPtr))
                NativeFunctions.nativeDestroyWhiteBoard(nativeRoomPtr, boardPtr);
            // The handler is notified with the ID captured before teardown, even when the native
            // destroy call was skipped.
            eventHandlerInternal.onWhiteBoardDestroyed(boardID);
        }
    }

    @Override
    public WhiteBoard getWhiteBoard(int boardId) {
        // Board lookup goes entirely through the room event handler. This class keeps no board
        // collection of its own.
        return eventHandlerInternal.getWhiteBoard(boardId);
    }

    @Override
    public void startPlaybackWhiteBoard() {
        NativeFunctions.nativeStartPlaybackWhiteBoard(nativeRoomPtr);
    }

    @Override
    public void pausePlaybackWhiteBoard() {
        NativeFunctions.nativePausePlaybackWhiteBoard(nativeRoomPtr);
    }

    @Override
    public void stopPlaybackWhiteBoard() {
        NativeFunctions.nativeStopPlaybackWhiteBoard(nativeRoomPtr);
    }

    @Override
    public int setPlaybackWhiteBoardProgress(long progress) {
        if (!NativeUtil.isNativePtrValid(nativeRoomPtr)) return -1;
        return NativeFunctions.nativeSetPlaybackWhiteBoardProgress(nativeRoomPtr, progress);
    }

    @Override
    public void closeRoom() {
        if (!NativeUtil.isNativePtrValid(nativeRoomPtr)) return;
        NativeFunctions.nativeCloseRoom(nativeRoomPtr);
    }

    @Override
    public void closeWhiteBoard(int boardId) {
        if (!NativeUtil.isNativePtrValid(nativeRoomPtr)) return;
        NativeFunctions.nativeCloseWhiteBoard(nativeRoomPtr, boardId);
    }

    @Override
    public int getActiveWhiteBoard() {
        // Returns 0 for an invalid room pointer, in the same way the board ID getter falls back to
        // 0.
        if (!NativeUtil.isNativePtrValid(nativeRoomPtr)) return 0;
        return NativeFunctions.nativeGetActiveWhiteBoard(nativeRoomPtr);
    }

    @Override
    public boolean setActiveWhiteBoard(int boardId) {
        if (!NativeUtil.isNativePtrValid(nativeRoomPtr)) return false;
        return NativeFunctions.nativeSetActiveWhiteBoard(nativeRoomPtr, boardId);
    }

    @Override
    public List<BoardInfo> getAllWhiteBoardInfo() {
        if (!NativeUtil.isNativePtrValid(nativeRoomPtr)) return null;
        return NativeFunctions.nativeGetAllWhiteBoardInfo(nativeRoomPtr);
    }

    @Override
    public boolean createWhiteBoard(int boardId, List<PageInfo> pageConfig, BackgroundInfo bgInfo, String boardName) {
        if (!NativeUtil.isNativePtrValid(nativeRoomPtr)) return false;
        return NativeFunctions.nativeCreateWhiteBoard(nativeRoomPtr, boardId, pageConfig, bgInfo, boardName);
    }

    long getNativeRoomPtr() {
        return nativeRoomPtr;
    }

    /**
     * Package-private teardown. The native room event handler is released only when both the room
     * pointer and the handler's pointer pass the check, and the handler's pointer is then reset to
     * 0L.
     */
    void destroy() {
        if (NativeUtil.isNativePtrValid(nativeRoomPtr)
                && NativeUtil.isNativePtrValid(eventHandlerInternal.getNativeHandlerPtr())) {
            NativeFunctions.nativeReleaseBoardRoomEventHandler(nativeRoomPtr, eventHandlerInternal.getNativeHandlerPtr());
            eventHandlerInternal.setNativeHandlerPtr(0L);
        }

        // The room pointer is cleared whether or not a release happened, so guarded methods stop
        // reaching native code afterwards.
        nativeRoomPtr = 0L;
    }

    private String roomID;
    private String userID;
    private long nativeRoomPtr = 0;
    private BoardRoomHandlerInternal eventHandlerInternal;
}
