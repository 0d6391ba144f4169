/*
 * A user's cursor state: which cursor type, and whether it shows.
 */
package com.ss.video.byteboard.model.page;

import com.whiteboard.base.CalledByNative;

/**
 * 用户光标状态
 */
public class UserCursorInfo {

    /**
     * 光标类型，对应 CursorInfo 表的 key
     */
    private int cursorType;

    /**
     * 显示状态 0 不显示 1 显示
     */
    private int showState;

    @CalledByNative
    public UserCursorInfo(int cursorType, int showState) {
        this.cursorType = cursorType;
        this.showState = showState;
    }

    public int getCursorType() {
        return cursorType;
    }

    public int getShowState() {
        return showState;
    }
}
