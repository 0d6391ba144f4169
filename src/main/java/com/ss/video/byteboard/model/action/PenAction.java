/*
 * A freehand stroke (type 0): its pen points in board units and its style.
 */
package com.ss.video.byteboard.model.action;

import com.ss.video.byteboard.jni.NativeFunctions;
import com.whiteboard.base.CalledByNative;

import java.util.ArrayList;
import java.util.List;

/**
 * 笔迹Action
 */
public class PenAction extends BaseAction {

    /**
     * Stroke points in drawing order. Both the native array and copies keep this order.
     */
    public List<PenPoint> penPoints = new ArrayList<>();

    public Style style;

    public PenAction() {
        super(0);
    }

    /**
     * Starts a stroke from a single point, for more points to be appended.
     */
    public PenAction(PenPoint penPoint, Style style) {
        super(0);
        this.penPoints.add(penPoint);
        this.style = style;
    }

    @CalledByNative
    public static PenAction create(PenPoint[] points, Style style, Transform transform) {
        PenAction action = new PenAction();
        // Copies the array's elements into the list in order; an empty array gives an action with
        // no points.
        for (PenPoint point : points) {
            action.penPoints.add(point);
        }
        action.style = style;
        action.transform = transform;
        return action;
    }

    @Override
    public long convertToNative() {
        // One native point handle per PenPoint, at the same index, so an empty stroke sends a
        // zero-length array.
        long[] points = new long[penPoints.size()];
        for (int i = 0; i < points.length; i++) {
            points[i] = penPoints.get(i).convertToNative();
        }
        long nativeAction = NativeFunctions.nativeCreatePenAction(points, style.convertToNative());
        setNativeBaseParams(nativeAction);
        return nativeAction;
    }

    @Override
    public PenAction copy() {
        PenAction action = new PenAction();
        // A new list holding the same PenPoint objects and the same Style.
        action.penPoints.addAll(this.penPoints);
        action.style = this.style;
        action.copyActionBaseParams(this);
        return action;
    }
}
