/*
 * A straight line (type 1) from startPoint to endPoint in board units, with its style. create
 * builds one, or an ArrowAction for type 2, from the engine's values.
 */
package com.ss.video.byteboard.model.action;

import com.ss.video.byteboard.jni.NativeFunctions;
import com.whiteboard.base.CalledByNative;

/**
 * 直线Action
 */
public class LineAction extends BaseAction {

    /**
     * The two ends in board units, stored as given with no ordering between start and end.
     */
    public Point startPoint;

    public Point endPoint;

    public Style style;

    public LineAction() {
        super(1);
    }

    protected LineAction(int actionType) {
        super(actionType);
    }

    /**
     * Only actionType 2 yields an ArrowAction. Any other value, for example 7, yields a plain
     * LineAction of type 1, so the passed type is otherwise ignored.
     */
    @CalledByNative
    public static LineAction create(int actionType, int startX, int startY, int endX, int endY,
                                    Style style, Transform transform) {
        LineAction action = actionType == 2 ? new ArrowAction() : new LineAction();
        action.startPoint = new Point(startX, startY);
        action.endPoint = new Point(endX, endY);
        action.style = style;
        action.transform = transform;
        return action;
    }

    @Override
    public boolean isValid() {
        // convertToNative dereferences all three fields.
        return startPoint != null && endPoint != null && style != null;
    }

    @Override
    public long convertToNative() {
        // The style is turned into a fresh native handle on every call.
        long nativeAction = NativeFunctions.nativeCreateLineAction(startPoint.x, startPoint.y,
                endPoint.x, endPoint.y, style.convertToNative());
        setNativeBaseParams(nativeAction);
        return nativeAction;
    }

    @Override
    public LineAction copy() {
        // Checks actionType so that copying an arrow stays an ArrowAction. Points and style are
        // shared references, so changing a Point's x shows in both actions.
        LineAction action = actionType == 2 ? new ArrowAction() : new LineAction();
        action.startPoint = this.startPoint;
        action.endPoint = this.endPoint;
        action.style = this.style;
        action.copyActionBaseParams(this);
        return action;
    }
}
