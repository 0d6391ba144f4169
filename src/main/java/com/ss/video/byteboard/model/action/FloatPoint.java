/*
 * A pair of doubles, used as a transform's x and y scale.
 */
package com.ss.video.byteboard.model.action;

/**
 * 缩放比例，x、y 为负时表示翻转
 */
public class FloatPoint {
    public double x;
    public double y;

    public FloatPoint(double x, double y) {
        this.x = x;
        this.y = y;
    }
}
