/*
 * An ellipse (type 4) inside the rectangle from leftTop to rightBottom; it differs from a
 * rectangle only in the native action it builds.
 */
package com.ss.video.byteboard.model.action;

import com.ss.video.byteboard.jni.NativeFunctions;

/**
 * 椭圆Action：leftTop、rightBottom 为外接矩形
 */
public class CircleAction extends RectAction {

    public CircleAction() {
        super(4);
    }

    @Override
    public long convertToNative() {
        long nativeAction = NativeFunctions.nativeCreateCircleAction(leftTop.x, leftTop.y,
                rightBottom.x, rightBottom.y, style.convertToNative(), 255);
        setNativeBaseParams(nativeAction);
        return nativeAction;
    }
}
