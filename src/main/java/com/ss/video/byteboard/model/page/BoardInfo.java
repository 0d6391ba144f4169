/*
 * Carries one board's ID, name, status and creation time. Instances come from native code through
 * createBoardInfo, since the constructor is package-private and there are no setters. The integer
 * status is converted once into a BoardStatus through fromValue, and the getters return the stored
 * values.
 */
package com.ss.video.byteboard.model.page;

import com.ss.video.byteboard.constant.WhiteBoardDefine;
import com.whiteboard.base.CalledByNative;

/**
 * board信息
 */
public class BoardInfo {

    /**
     * 画板ID
     */
    private int boardId;

    /**
     * 画板名字
     */
    private String boardName;

    /**
     * 当前画板的状态
     */
    private WhiteBoardDefine.BoardStatus boardStatus;

    private long createTimestamp = 0;

    BoardInfo(int boardId, String boardName, int boardStatus, long createTimestamp) {
        this.boardId = boardId;
        this.boardName = boardName;
        this.createTimestamp = createTimestamp;
        this.boardStatus = WhiteBoardDefine.BoardStatus.fromValue(boardStatus);
    }

    public long getCreateTimestamp() {
        return createTimestamp;
    }

    @CalledByNative
    public static BoardInfo createBoardInfo(int boardId, String boardName, int boardStatus,long createTimestamp) {
        return new BoardInfo(boardId,boardName,boardStatus,createTimestamp);
    }

    public int getBoardId() {
        return boardId;
    }

    public String getBoardName() {
        return boardName;
    }

    public WhiteBoardDefine.BoardStatus getBoardStatus() {
        return boardStatus;
    }
}
