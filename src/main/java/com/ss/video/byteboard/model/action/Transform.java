/*
 * Scale, rotation (degrees) and translation (board units) applied to a drawn shape, plus whether
 * the shape is selected. The native transform holds one scale factor, so the x scale is what is
 * sent.
 */
package com.ss.video.byteboard.model.action;

import com.ss.video.byteboard.jni.NativeFunctions;
import com.whiteboard.base.CalledByNative;

public class Transform implements JavaToNativeAction {

    private FloatPoint scale = new FloatPoint(1, 1);
    private double rotate = 0;
    private Offset translate = new Offset(0, 0);
    private boolean select = false;

    public Transform() {
    }

    @CalledByNative
    public Transform(FloatPoint scale, double rotate, Offset translate) {
        this.scale = scale;
        this.rotate = rotate;
        this.translate = translate;
    }

    public FloatPoint getScale() {
        return scale;
    }

    public void setScale(FloatPoint scale) {
        this.scale = scale;
    }

    public double getRotate() {
        return rotate;
    }

    public void setRotate(double rotate) {
        this.rotate = rotate;
    }

    public Offset getTranslate() {
        return translate;
    }

    public void setTranslate(Offset translate) {
        this.translate = translate;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    /**
     * True while the transform leaves the shape as drawn: scale 1, no rotation, no translation.
     */
    public boolean isBase() {
        return (scale == null || (scale.x == 1 && scale.y == 1)) && rotate == 0
                && (translate == null || (translate.x == 0 && translate.y == 0));
    }

    public Transform copy() {
        Transform transform = new Transform(
                scale == null ? null : new FloatPoint(scale.x, scale.y), rotate,
                translate == null ? null : new Offset(translate.x, translate.y));
        transform.select = select;
        return transform;
    }

    @Override
    public long convertToNative() {
        return NativeFunctions.nativeCreateTransform(scale == null ? 1 : scale.x,
                translate == null ? 0 : translate.x, translate == null ? 0 : translate.y, rotate, 1.0);
    }
}
