/*
 * Colour and stroke width (board units) of a line, shape or pen stroke.
 */
package com.ss.video.byteboard.model.action;

import com.ss.video.byteboard.jni.NativeFunctions;
import com.whiteboard.base.CalledByNative;

/**
 * 线条样式：颜色和宽度（画板单位）
 */
public class Style implements JavaToNativeAction {
    public int color;
    public int width;

    @CalledByNative
    public Style(int color, int width) {
        this.color = color;
        this.width = width;
    }

    @Override
    public long convertToNative() {
        return NativeFunctions.nativeCreateStyle(color, width, false, 255);
    }
}
