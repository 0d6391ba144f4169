/*
 * A rectangle (type 3) from leftTop to rightBottom in board units, with its style. create builds
 * one, or a CircleAction for type 4, from the engine's values.
 */
package com.ss.video.byteboard.model.action;

import com.ss.video.byteboard.jni.NativeFunctions;
import com.whiteboard.base.CalledByNative;

/**
 * 矩形Action
 */
public class RectAction extends BaseAction {

    /**
     * Corners in board units, stored as given with no normalisation.
     */
    public Point leftTop;

    public Point rightBottom;

    public Style style;

    public RectAction() {
        super(3);
    }

    protected RectAction(int actionType) {
        super(actionType);
    }

    /**
     * Only actionType 4 yields a CircleAction. Any other value yields a RectAction of type 3.
     */
    @CalledByNative
    public static RectAction create(int actionType, int left, int top, int right, int bottom,
                                    Style style, Transform transform) {
        RectAction action = actionType == 4 ? new CircleAction() : new RectAction();
        action.leftTop = new Point(left, top);
        action.rightBottom = new Point(right, bottom);
        action.style = style;
        action.transform = transform;
        return action;
    }

    @Override
    public boolean isValid() {
        // convertToNative, and CircleAction's override, read all three fields.
        return leftTop != null && rightBottom != null && style != null;
    }

    @Override
    public long convertToNative() {
        long nativeAction = NativeFunctions.nativeCreateRectAction(leftTop.x, leftTop.y,
                rightBottom.x, rightBottom.y, style.convertToNative(), 0);
        setNativeBaseParams(nativeAction);
        return nativeAction;
    }

    @Override
    public RectAction copy() {
        // Checks actionType so that copying an ellipse stays a CircleAction. Corners and style are
        // shared references, not duplicates.
        RectAction action = actionType == 4 ? new CircleAction() : new RectAction();
        action.leftTop = this.leftTop;
        action.rightBottom = this.rightBottom;
        action.style = this.style;
        action.copyActionBaseParams(this);
        return action;
    }
}
