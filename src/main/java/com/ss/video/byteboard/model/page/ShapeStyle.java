/*
 * How the frame and handles of a selected shape are drawn.
 */
package com.ss.video.byteboard.model.page;

import android.graphics.Color;

import com.whiteboard.base.CalledByNative;

/**
 * 选中图形时的控制框样式
 */
public class ShapeStyle {

    /**
     * Values for motionType; a style built with the no-argument constructor uses MOTION_CIRCLE.
     */
    public static final int MOTION_CIRCLE = 0;
    public static final int MOTION_RECT = 1;

    // 控制点形状
    private int motionType = MOTION_CIRCLE;
    // 控制点大小(px)
    private int motionSize = 24;
    /**
     * Outline width and the two colours of each handle; these defaults apply only when the
     * no-argument constructor is used.
     */
    private int motionBorderWidth = 20;
    private int motionBorderColor = Color.BLUE;
    private int motionFillColor = Color.WHITE;
    // 边框
    private int borderWidth = 20;
    private int borderColor = Color.BLUE;
    // 旋转点与边框的距离(px)
    private int rotateDistance = 60;
    // 旋转点图片资源 id，0 表示画圆点
    private int rotateImage = 0;

    /**
     * Keeps every default: circle handles of size 24, blue handle outline and frame 20 wide, white
     * handle fill, and a rotate point 60 px from the frame drawn as a dot because rotateImage is
     * 0.
     */
    public ShapeStyle() {
    }

    /**
     * The native side passes all nine values in field order; nothing is checked, so a motionType
     * other than 0 or 1, or any rotateImage, is stored as given.
     */
    @CalledByNative
    public ShapeStyle(int motionType, int motionSize, int motionBorderWidth, int motionBorderColor,
                      int motionFillColor, int borderWidth, int borderColor, int rotateDistance,
                      int rotateImage) {
        this.motionType = motionType;
        this.motionSize = motionSize;
        this.motionBorderWidth = motionBorderWidth;
        this.motionBorderColor = motionBorderColor;
        this.motionFillColor = motionFillColor;
        this.borderWidth = borderWidth;
        this.borderColor = borderColor;
        this.rotateDistance = rotateDistance;
        this.rotateImage = rotateImage;
    }

    public int getMotionType() {
        return motionType;
    }

    public int getMotionSize() {
        return motionSize;
    }

    public int getMotionBorderWidth() {
        return motionBorderWidth;
    }

    public int getMotionBorderColor() {
        return motionBorderColor;
    }

    public int getMotionFillColor() {
        return motionFillColor;
    }

    public int getBorderWidth() {
        return borderWidth;
    }

    public int getBorderColor() {
        return borderColor;
    }

    public int getRotateDistance() {
        return rotateDistance;
    }

    public int getRotateImage() {
        return rotateImage;
    }
}
