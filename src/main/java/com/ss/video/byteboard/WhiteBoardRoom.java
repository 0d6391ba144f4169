/*
 * Declares a whiteboard room: joining and leaving it, creating, closing, activating and listing
 * its boards, looking up or destroying WhiteBoard objects, closing the room, and controlling
 * playback. Rooms come from WhiteBoardRoomManager.createWhiteBoardRoom, which also takes an
 * IWhiteBoardRoomEventHandler. That handler declares matching callbacks, such as onJoinRoomResult,
 * onCreateWhiteBoard, onActiveWhiteBoardChanged and the playback ones.
 */
package com.ss.video.byteboard;

import com.ss.video.byteboard.model.page.BackgroundInfo;
import com.ss.video.byteboard.model.page.BoardInfo;
import com.ss.video.byteboard.model.page.PageInfo;

import java.util.List;

/**
 * All methods are abstract and no state is kept here. Boards are keyed by the int id the caller
 * passes to createWhiteBoard and later to closeWhiteBoard, setActiveWhiteBoard and getWhiteBoard.
 * destroyWhiteBoard takes the object itself, so closing a board by id and destroying its object
 * are separate calls. joinRoom and setPlaybackWhiteBoardProgress return int codes, with 0 meaning
 * a successful join. The other playback controls return nothing and leave state reporting to the
 * room handler.
 */
public abstract class WhiteBoardRoom {

    /**
     *  Get whiteboard room ID
     *
     * @return Whiteboard room ID.
     * */
    public abstract String getRoomID();

    /**
     *  Join white board room.
     *
     * @return  0--success or error code.
     * */
    public abstract int joinRoom();

    /**
     *  Leave white board room.
     *
     * */
    public abstract void leaveRoom();

    /**
     *  Create a new white board and be activated white board.
     *  @param boardID                 whiteboard ID.
     *  @param pageInfos                all page information to create whiteboard.
     *  @param boardBgInfo              whiteboard background information.
     *  @param name                     whiteboard name
     * @return true: successfully create a new white board,  and have a corresponding WhiteBoard object,
     *         false: fail to create a new white board, and do not have a corresponding WhiteBoard object,
     * */
    public abstract boolean createWhiteBoard(int boardID, List<PageInfo> pageInfos, BackgroundInfo boardBgInfo, String name);

    /**
     *  Close a white board.
     * @param boardID  whiteboard ID.
     * */
    public abstract void closeWhiteBoard(int boardID);

    /**
     *  Get active whiteboard ID
     *
     * @return active whiteboard ID.
     * */
    public abstract int getActiveWhiteBoard();

    /**
     *  Set the currently activated white board.
     * @param boardID  whiteboard ID.
     *
     * @return  true: successfully set a white board as an active white board, false: fail to set a white board as an active white board
     * */
    public abstract boolean setActiveWhiteBoard(int boardID);

    /**
     *  Get all white board information in the room.
     * @return all white board information.
     * */
    public abstract List<BoardInfo> getAllWhiteBoardInfo();

    /**
     *  Exit current whiteboard room
     * */
    public abstract void closeRoom();

    /**
     *  Destroy a whiteboard object.
     *
     * */
    public abstract void destroyWhiteBoard(WhiteBoard whiteBoard);

    /**
     *  Get a whiteboard object.
     *  @param boardID  whiteboard ID
     *
     * @return whiteboard object.
     * */
    public abstract WhiteBoard getWhiteBoard(int boardID);


    /**
     * Start playback.
     * After the playback feature has been enabled <IWhiteBoardRoomManager>, using functions below to control the progress of playback.
     * <IWhiteBoardRoomEventHandler> onPlaybackWhiteBoardStateChanged will be called back when playback state changed.
     * */
    public abstract void startPlaybackWhiteBoard();


    /**
     * Pause playback.
     * After the playback feature has been enabled <IWhiteBoardRoomManager>, using functions below to control the progress of playback.
     * <IWhiteBoardRoomEventHandler> onPlaybackWhiteBoardStateChanged will be called back when playback state changed.
     * */
    public abstract void pausePlaybackWhiteBoard();


    /**
     * Stop playback and load the initialized data.
     * After the playback feature has been enabled <IWhiteBoardRoomManager>, using functions below to control the progress of playback.
     * <IWhiteBoardRoomEventHandler> onPlaybackWhiteBoardStateChanged will be called back when playback state changed.
     * */
    public abstract void stopPlaybackWhiteBoard();


    /**
     * Set playback progress.
     * After the playback feature has been enabled <IWhiteBoardRoomManager>, using functions below to control the progress of playback.
     * <IWhiteBoardRoomEventHandler> onPlaybackWhiteBoardProgressUpdate will be continuously called back during the playback.
     * @param progress  Set the progress.
     * */
    public abstract int setPlaybackWhiteBoardProgress(long progress);
}
