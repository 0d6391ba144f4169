/*
 * A translation in board units, as a transform holds it.
 */
package com.ss.video.byteboard.model.action;

/**
 * 平移量（画板单位）
 */
public class Offset {
    public int x;
    public int y;

    public Offset(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
