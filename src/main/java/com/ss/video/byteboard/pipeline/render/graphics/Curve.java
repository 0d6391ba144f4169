/*
 * Turns a PenAction's board-size points into a filled pixel stroke. drawCurve converts the points
 * to pixels and runs interpolation over each run of three points to sample a quadratic Bezier
 * between midpoints. It hands those samples to strokeWithLinearGradient, which offsets them by
 * half the pen width into two edge lines and fills the quads between them, on a Canvas and in a
 * Path kept by the caller. The last edge points are kept so a later chunk can join on, and the
 * samples and their bounds are kept for isCollisionWith. setPaint must be called before drawCurve
 * draws anything, and setFirstInPath decides whether the start is repeated and capped.
 */
package com.ss.video.byteboard.pipeline.render.graphics;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.ss.video.byteboard.model.action.PenAction;
import com.ss.video.byteboard.model.action.PenPoint;
import com.ss.video.byteboard.util.CollisionUtil;
import com.ss.video.byteboard.util.LogUtil;
import com.ss.video.byteboard.util.RectUtil;
import com.ss.video.byteboard.util.SizeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 1.all the draw code are use px;
 * 2.get width ,height ,top, left, leftTop, rightBottom ,rect from action is all use byteBoard size ;
 */
public class Curve {
    /**
     * One-byte array used only as the lock object while drawCurve builds a stroke.
     */
    private final byte[] SYNC = new byte[1];

    /**
     * Pixels of rough curve length per Bezier sample; a larger value gives fewer samples per
     * segment.
     */
    private final int Step_Divisor = 10;
    /**
     * Pixel bounds grown by every sampled point in interpolation and used by isCollisionWith as a
     * quick reject; it starts as an empty RectF at the origin, so it also spans (0,0).
     */
    private RectF outline = new RectF();

    private Paint paint;
    private PenAction penAction;
    /**
     * Sampled centre points of the last stroke built with width, in px, kept for hit testing
     * against erase rectangles.
     */
    private List<PenPointPx> eraseLinePoints;
    /**
     * Divisor applied to the style width; a value of 2 halves the drawn width.
     */
    private float penScale = 1f;

    /**
     * When true, drawCurve repeats the first point and adds a round cap at the start.
     */
    private boolean isFirstInPath;
    /**
     * Last upper and lower edge points written by strokeWithLinearGradient, exposed through the
     * getters so the next chunk can start its first quad on them.
     */
    PenPointPx lastUPoint = null;
    PenPointPx lastDPoint = null;
    void setFirstInPath(boolean firstInPath) {
        isFirstInPath = firstInPath;
    }

    public Curve(PenAction action) {
        this.penAction = action;
    }

    public PenAction getPenAction() {
        return penAction;
    }

    public void setPaint(Paint paint) {
        this.paint = paint;
    }


    public PenPointPx getLastUPoint() {
        return lastUPoint;
    }

    public PenPointPx getLastDPoint() {
        return lastDPoint;
    }

    /**
     * Pen width in board size converted to pixels through the action's UI config.
     */
    public float getWidthPx() {
        return SizeUtil.sizeToPxWidth(getPenWidth(), penAction.getUiConfig());
    }


    /**
     * Style width divided by penScale, or 70 with no action; e.g. width 12 with penScale 2 gives
     * 6.
     */
    public float getPenWidth() {
        if (getPenAction() != null) {
            return getPenAction().style.width / penScale;
        }
        return 70f;
    }

    public float getPenScale() {
        return penScale;
    }

    public void setPenScale(float penScale) {
        this.penScale = penScale;
    }

    /**
     * phaseType 2 marks the final chunk of a stroke, which must end on its real last point and
     * gets an end cap.
     */
    private boolean isLastInPath() {
        return penAction.phaseType == 2;
    }

    /**
     * Rebuilds the stroke geometry into path without painting it or joining to earlier edge
     * points; tempPath serves only as scratch.
     */
    public void reDrawCurve(Canvas canvas, Path tempPath, Path path) {
        drawCurve(canvas, tempPath, false, false, path, null, null);
    }

    /**
     * isDraw decides whether anything is painted on canvas, while savePath receives the same
     * geometry either way; lastUPoint and lastDPoint, when both are non-null, become the first
     * edge points so this chunk joins the previous one.
     */
    public void drawCurve(Canvas canvas, Path tempPath, boolean isDraw, boolean isFullDraw, Path savePath, PenPointPx lastUPoint, PenPointPx lastDPoint) {
        List<PenPoint> penPoints = getPenPoints();
        if (paint == null || penPoints == null || penPoints.isEmpty()) {
            LogUtil.E("draw line error: no points");
            return;
        }

        synchronized (SYNC) {
            // A single point becomes a filled circle whose diameter is the pen width in px.
            if (penPoints.size() == 1) {
                PenPoint penPoint = penPoints.get(0);

                final float x = SizeUtil.sizeToPxWidth(penPoint.x, penAction.getUiConfig());
                final float y = SizeUtil.sizeToPxHeight(penPoint.y, penAction.getUiConfig());
                float w = getWidthPx();
                if (isDraw) {
                    tempPath.reset();
                    tempPath.addCircle(x, y, w / 2, Path.Direction.CCW);
                    canvas.drawPath(tempPath, paint);
                }
                savePath.addCircle(x, y, w / 2, Path.Direction.CCW);
                return;
            }

            // Each Bezier segment starts at the midpoint of its first two points, so repeating the
            // first point makes the stroke start exactly on it; the insert goes into a copy, so the
            // action's own point list is left as it is.
            if (isFirstInPath) {
                penPoints = new ArrayList<>(penPoints);
                penPoints.add(0, penPoints.get(0));
            }

            boolean hasWidth = false;
            List<PenPointPx> perLinePoints = new ArrayList<>();
            // Walks each window of three consecutive points; hasWidth keeps only the result of the
            // last window.
            int i = 2;
            int j = penPoints.size();
            // For a final chunk the loop stops one window early, and that last window is handled
            // below with a shadow point.
            if (isLastInPath()) {
                j = penPoints.size() - 1;
            }
            for (; i < j; i++) {
                hasWidth = interpolation(penPoints.get(i - 2), penPoints.get(i - 1), penPoints.get(i), perLinePoints);
            }

            // The shadow point mirrors p2 through p3, so the midpoint of p3 and the shadow is p3
            // itself and the curve ends on the last point; e.g. p2 (10,10) and p3 (20,10) give a
            // shadow at (30,10).
            if (isLastInPath() && penPoints.size() > 2) {
                PenPoint p1 = penPoints.get(penPoints.size() - 3);
                PenPoint p2 = penPoints.get(penPoints.size() - 2);
                PenPoint p3 = penPoints.get(penPoints.size() - 1);

                // create shadow point
                PenPoint penPoint = new PenPoint(2 * p3.x - p2.x, 2 * p3.y - p2.y, p3.timestamp + 1, p3.pressure);
                hasWidth = interpolation(p1, p2, penPoint, perLinePoints);
            }

            // Only a stroke with positive width is stored for collision, stroked and capped;
            // otherwise this chunk draws nothing.
            if (hasWidth) {
                eraseLinePoints = perLinePoints; // for collision
                strokeWithLinearGradient(canvas, tempPath, perLinePoints, isDraw, isFullDraw, savePath, lastUPoint, lastDPoint);


                List<PenPoint> circleXYList = new ArrayList<>();
                if (isFirstInPath) {
                    circleXYList.add(penPoints.get(0));
                }
                if (isLastInPath()) {
                    circleXYList.add(penPoints.get(penPoints.size() - 1));
                }
                for (PenPoint penPoint : circleXYList) {
                    final float x = SizeUtil.sizeToPxWidth(penPoint.x, penAction.getUiConfig());
                    final float y = SizeUtil.sizeToPxHeight(penPoint.y, penAction.getUiConfig());
                    // Both caps take the width of the last sampled point, which the constant width
                    // from interpolation makes equal to the pen width in px.
                    float w = perLinePoints.get(perLinePoints.size() - 1).width;
                    if (isDraw) {
                        tempPath.reset();
                        tempPath.addCircle(x, y, w / 2, Path.Direction.CCW);
                        canvas.drawPath(tempPath, paint);
                    }
                    savePath.addCircle(x, y, w / 2, Path.Direction.CCW);
                }
            }
        }
    }

    /**
     * Samples the quadratic Bezier from the midpoint of pp1 and pp2 to the midpoint of pp2 and
     * pp3, with pp2 as control. It appends each sample with the pen width and pp3's timestamp to
     * points and widens outline, returning whether the pen width in px is positive.
     */
    private boolean interpolation(PenPoint pp1, PenPoint pp2, PenPoint pp3, List<PenPointPx> points) {
        // Both ends use the same width, so wwp is zero and every sample gets ww1.
        final float ww1 = getScaledSize(getWidthPx());
        final float ww2 = getScaledSize(getWidthPx());

        final float x1 = SizeUtil.sizeToPxWidth(convertToRelCoord(pp1.x, 0), penAction.getUiConfig());
        final float y1 = SizeUtil.sizeToPxHeight(convertToRelCoord(pp1.y, 0), penAction.getUiConfig());
        final float x2 = SizeUtil.sizeToPxWidth(convertToRelCoord(pp2.x, 0), penAction.getUiConfig());
        final float y2 = SizeUtil.sizeToPxHeight(convertToRelCoord(pp2.y, 0), penAction.getUiConfig());
        final float x3 = SizeUtil.sizeToPxWidth(convertToRelCoord(pp3.x, 0), penAction.getUiConfig());
        final float y3 = SizeUtil.sizeToPxHeight(convertToRelCoord(pp3.y, 0), penAction.getUiConfig());

        boolean hasWidth = false;
        if (ww1 > 0) {
            hasWidth = true;
        }

        // Calculate the bezier coefficients...
        float bx0 = (x1 + x2) / 2;
        // At t=0 these give the midpoint of the first two points and at t=1 the midpoint of the
        // last two; e.g. x values 0, 10 and 30 give 5 at t=0 and 20 at t=1.
        float bx1 = x2 - x1;
        float bx2 = (x1 - 2 * x2 + x3) / 2;

        float by0 = (y1 + y2) / 2;
        float by1 = y2 - y1;
        float by2 = (y1 - 2 * y2 + y3) / 2;

        // Use the (square root of the summed square of the differences between
        // the points) as an (extremely) rough measure of the curve's length, and
        // use it as a sort of stepper value when moving along the Bezier curve...
        double length = Math.hypot(x1 - x2, y1 - y2) + Math.hypot(x3 - x2, y3 - y2);
        // Step count is the rough length divided by Step_Divisor and floored, with a minimum of 2;
        // e.g. lengths 25 and 30 give 5 steps, so 6 samples at t 0, 0.2 … 1, while a total of 15
        // gives 1, which is raised to 2 for 3 samples.
        length = Math.floor(length / Step_Divisor);
        if (length <= 1.1) {
            length = 2;
        }

        int val = 0;
        boolean start = true;
        float wwp = (ww2 - ww1);
        // val counts steps and t is val/length, so both t=0 and t=1 are sampled and neighbouring
        // segments share their joint point.
        for (double t = 0; val <= length; t = (++val) / length) {
            final float tf = (float) t;
            float x = bx0 + bx1 * tf + bx2 * tf * tf;
            float y = by0 + by1 * tf + by2 * tf * tf;
            float w = ww1;
            if (start) {
                start = false;
            } else {
                w += tf * wwp;
            }
            if (x < outline.left) {
                outline.left = x;
            }
            if (x > outline.right) {
                outline.right = x;
            }
            if (y < outline.top) {
                outline.top = y;
            }
            if (y > outline.bottom) {
                outline.bottom = y;
            }

            points.add(new PenPointPx(x, y, pp3.timestamp, w));
        }

        return hasWidth;
    }

    /**
     * Offsets every sampled point by half its width to each side of the local direction, giving
     * upper and lower edge lines, then fills the quad between each pair of consecutive edge
     * points; fewer than two points draw nothing.
     */
    private void strokeWithLinearGradient(Canvas canvas, Path path, List<PenPointPx> points, boolean isDraw, boolean isFullDraw, Path savePath, PenPointPx lastUPoint, PenPointPx lastDPoint) {
        if (paint == null || points == null || points.size() < 2) {
            return;
        }

        List<PenPointPx> uPoints = new ArrayList<>();
        List<PenPointPx> dPoints = new ArrayList<>();
        if (lastUPoint != null && lastDPoint != null) {
            uPoints.add(lastUPoint);
            dPoints.add(lastDPoint);
        }

        for (int i = 0; i < points.size(); i++) {
            // The direction at each point comes from its neighbours; at either end the point
            // itself stands in for the missing neighbour.
            int beforeIndex = i <= 0 ? 0 : i - 1;
            int afterIndex = i >= points.size() - 1 ? points.size() - 1 : i + 1;
            PenPointPx beforePoint = points.get(beforeIndex);
            PenPointPx afterPoint = points.get(afterIndex);
            PenPointPx currPoint = points.get(i);
            float xDiff = afterPoint.x - beforePoint.x;
            float yDiff = afterPoint.y - beforePoint.y;
            double l1 = Math.hypot(xDiff, yDiff);
            double l2 = currPoint.width / 2;
            double dx = 0.0;
            double dy = 0.0;
            // l1 is zero only when xDiff and yDiff are both zero, so this branch gives a zero
            // offset and both edge points sit on the centre point.
            if (l1 == 0) {
                dx = l2 * Math.signum(xDiff) * 0.7;
                dy = l2 * Math.signum(xDiff) * 0.7;
            } else {
                // Scaled normal of the direction; e.g. direction (10,0) with width 8 gives dx 0
                // and dy 4, so the upper edge point lands at y+4 and the lower one at y-4.
                dx = l2 * yDiff / l1;
                dy = l2 * xDiff / l1;
            }

            float dux = (float) (-dx), duy = (float) (dy);
            float ddx = (float) (dx), ddy = (float) (-dy);
            if (uPoints.size() > 0) {
                float lastUxDiff = uPoints.get(uPoints.size() - 1).x - currPoint.x;
                float lastUyDiff = uPoints.get(uPoints.size() - 1).y - currPoint.y;
                float lastDxDiff = dPoints.get(dPoints.size() - 1).x - currPoint.x;
                float lastDyDiff = dPoints.get(dPoints.size() - 1).y - currPoint.y;
                // If the previous edge point still lies ahead of the current point along the
                // direction, the new edge point reuses it, so on tight turns that edge does not
                // run backwards and fold over itself.
                if (lastUxDiff * xDiff + lastUyDiff * yDiff > 0) {
                    dux = lastUxDiff;
                    duy = lastUyDiff;
                }
                if (lastDxDiff * xDiff + lastDyDiff * yDiff > 0) {
                    ddx = lastDxDiff;
                    ddy = lastDyDiff;
                }
            }

            uPoints.add(new PenPointPx(currPoint.x + dux, currPoint.y + duy, currPoint.timestamp, currPoint.width));
            dPoints.add(new PenPointPx(currPoint.x + ddx, currPoint.y + ddy, currPoint.timestamp, currPoint.width));
        }


        path.reset();
        // Each quad is its own four-sided subpath; path holds only this chunk, while savePath is
        // never reset here and keeps growing across calls.
        for (int i = 0; i < uPoints.size() - 1; i++) {
            path.moveTo(uPoints.get(i).x, uPoints.get(i).y);
            path.lineTo(uPoints.get(i + 1).x, uPoints.get(i + 1).y);
            path.lineTo(dPoints.get(i + 1).x, dPoints.get(i + 1).y);
            path.lineTo(dPoints.get(i).x, dPoints.get(i).y);
            path.lineTo(uPoints.get(i).x, uPoints.get(i).y);

            savePath.moveTo(uPoints.get(i).x, uPoints.get(i).y);
            savePath.lineTo(uPoints.get(i + 1).x, uPoints.get(i + 1).y);
            savePath.lineTo(dPoints.get(i + 1).x, dPoints.get(i + 1).y);
            savePath.lineTo(dPoints.get(i).x, dPoints.get(i).y);
            savePath.lineTo(uPoints.get(i).x, uPoints.get(i).y);
        }

        // Kept for the next chunk, which passes them back as lastUPoint and lastDPoint so its
        // first quad starts on these edges.
        if (!uPoints.isEmpty()) {
            this.lastUPoint = uPoints.get(uPoints.size() - 1);
            this.lastDPoint = dPoints.get(dPoints.size() - 1);
        }


        if (isDraw) {
            canvas.drawPath(path, paint);
        }
    }

    /**
     * Adds offset to start; every call in this class passes 0.
     */
    protected int convertToRelCoord(int start, int offset) {
        return start + offset;
    }


    /**
     * scale is fixed at 1, so the size comes back unchanged.
     */
    private float getScaledSize(float size) {
        final float scale = 1.0f;
        return size * scale;
    }

    private List<PenPoint> getPenPoints() {
        return penAction.penPoints;
    }

    /**
     * Takes the rectangle in board size; with more than two points it relies on outline and
     * eraseLinePoints from an earlier drawCurve that produced width.
     */
    public boolean isCollisionWith(int rect_x1, int rect_y1, int rect_x2, int rect_y2) {
        if (penAction.penPoints.size() < 2) {
            return false;
        }

        float x1Px = SizeUtil.sizeToPxWidth(rect_x1, penAction.getUiConfig());
        float y1Px = SizeUtil.sizeToPxHeight(rect_y1, penAction.getUiConfig());
        float x2Px = SizeUtil.sizeToPxWidth(rect_x2, penAction.getUiConfig());
        float y2Px = SizeUtil.sizeToPxHeight(rect_y2, penAction.getUiConfig());
        RectF rf2 = RectUtil.createRectF(x1Px, y1Px, x2Px, y2Px);

        // With exactly two points the stroke is tested as one straight line between them.
        if (penAction.penPoints.size() == 2) {
            float x1 = SizeUtil.sizeToPxWidth(getPenPoints().get(0).x, penAction.getUiConfig());
            float y1 = SizeUtil.sizeToPxHeight(getPenPoints().get(0).y, penAction.getUiConfig());
            float x2 = SizeUtil.sizeToPxWidth(getPenPoints().get(1).x, penAction.getUiConfig());
            float y2 = SizeUtil.sizeToPxHeight(getPenPoints().get(1).y, penAction.getUiConfig());
            return CollisionUtil.isLineCollisionWithRectF(rf2, x1, y1, x2, y2);
        }


        if (!CollisionUtil.isCollisionRectF(outline, rf2)) {
            return false;
        }
        if (eraseLinePoints.isEmpty()) {
            return false;
        }


        float x1 = eraseLinePoints.get(0).x;
        float y1 = eraseLinePoints.get(0).y;
        int j = eraseLinePoints.size();
        RectF rf1 = null;
        // Tests the bounding box of each segment between consecutive sampled points and returns on
        // the first overlap.
        for (int i = 1; i < j; i++) {
            float x2 = eraseLinePoints.get(i).x;
            float y2 = eraseLinePoints.get(i).y;
            rf1 = getRectF(rf1, x1, y1, x2, y2);
            if (CollisionUtil.isCollisionRectF(rf1, rf2)) {
                return true;
            }
            x1 = x2;
            y1 = y2;
        }
        return false;
    }

    /**
     * Reuses rf1 after the first call, so the collision loop allocates only one RectF.
     */
    private RectF getRectF(RectF rf1, float x1Px, float y1Px, float x2Px, float y2Px) {
        if (rf1 == null) {
            return RectUtil.createRectF(x1Px, y1Px, x2Px, y2Px);
        } else {
            rf1.left = Math.min(x1Px, x2Px);
            rf1.right = Math.max(x1Px, x2Px);
            rf1.top = Math.min(y1Px, y2Px);
            rf1.bottom = Math.max(y1Px, y2Px);
            return rf1;
        }
    }
}
