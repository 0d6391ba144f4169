/*
 * A point in board units.
 */
package com.ss.video.byteboard.model.action;

/**
 * 画板坐标点（画板单位）
 */
public class Point {
    public int x;
    public int y;

    public Point(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
