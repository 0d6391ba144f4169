/*
 * Window settings handed to WhiteBoard.bindToWindow: the container the board is laid into, the
 * render mode (0 fills the container, 2 covers it, other values fit inside it) and the board's
 * aspect ratio, both read by UIConfig.getBoardLayoutParams.
 */
package com.ss.video.byteboard.model;

import android.view.ViewGroup;

public class WindowConfig {
    public ViewGroup whiteboardContainer;
    public int renderMode = 0;
    public float aspectRatio = 0;

    public WindowConfig(ViewGroup whiteboardContainer) {
        this.whiteboardContainer = whiteboardContainer;
    }
}
