/*
 * Keeps one pen stroke. The stroke's action gathers every point, while the path is fed one Curve
 * chunk per point: the first point alone, then [p0, p0, p1], then the last three points, so each
 * chunk continues where the one before ended. Only the chunk of a stroke's final point keeps
 * phase 2, which makes the curve end on that point.
 */
package com.ss.video.byteboard.pipeline.render.holder;

import android.graphics.Canvas;

import com.ss.video.byteboard.model.action.PenAction;
import com.ss.video.byteboard.model.action.PenPoint;
import com.ss.video.byteboard.model.action.Transform;
import com.ss.video.byteboard.pipeline.render.graphics.Curve;
import com.ss.video.byteboard.pipeline.render.graphics.PenPath;

import java.util.List;

public class PenHolder extends BaseHolder {

    /**
     * Curves build their geometry into the path only; nothing is painted on this canvas.
     */
    private final Canvas scratchCanvas = new Canvas();

    private final PenPath penPath;

    public PenHolder(PenAction action) {
        this(new PenAction(), new PenPath());
        this.action.copyActionBaseParams(action);
        getAction().style = action.style;
        addAction(action);
    }

    private PenHolder(PenAction stroke, PenPath penPath) {
        super(stroke, penPath);
        this.penPath = penPath;
    }

    @Override
    public PenAction getAction() {
        return (PenAction) action;
    }

    public void addAction(PenAction penAction) {
        PenAction stroke = getAction();
        List<PenPoint> points = stroke.penPoints;
        for (int i = 0; i < penAction.penPoints.size(); i++) {
            points.add(penAction.penPoints.get(i));
            int n = points.size();
            PenAction chunk = new PenAction();
            chunk.copyActionBaseParams(stroke);
            chunk.style = stroke.style;
            chunk.phaseType = (penAction.phaseType >= 2 && i == penAction.penPoints.size() - 1) ? 2 : 1;
            if (n == 2) {
                chunk.penPoints.add(points.get(0));
            }
            chunk.penPoints.addAll(points.subList(Math.max(0, n - 3), n));
            penPath.addCurve(new Curve(chunk), scratchCanvas, false, false);
        }
        stroke.phaseType = penAction.phaseType;
        stroke.timestamp = penAction.timestamp;
    }

    @Override
    public void setTransform(Transform transform) {
        action.transform = transform;
        if (penPath.getAction() != null) {
            penPath.getAction().transform = transform;
        }
    }

    public boolean checkCanScale() {
        return penPath.checkCanScale();
    }

    public int getPenScaleWidth() {
        return penPath.getPenScaleWidth();
    }

    @Override
    public void onViewSizeChanged(int width, int height, Canvas canvas) {
        penPath.onViewSizeChanged(width, height, scratchCanvas);
    }
}
