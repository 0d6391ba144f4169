/*
 * Hit-testing and geometry for dragging, rotating and resizing a selected board shape.
 * containsPoint is a coarse hit test that compares bounding boxes only. getTranslate, getRotate
 * and getScale each take the shape's current Transform plus a touch and return a new Transform.
 * getRotate and getScale rebuild the shape's screen matrix the same way: absolute scale, then
 * rotation about the origin, then the translate converted from board units to pixels. They then
 * read the new translate back as the mapped image of a box-local point and convert it to board
 * units through SizeUtil.
 */
package com.ss.video.byteboard.util;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import com.ss.video.byteboard.config.UIConfig;
import com.ss.video.byteboard.model.action.FloatPoint;
import com.ss.video.byteboard.model.action.Offset;
import com.ss.video.byteboard.model.action.Transform;

public class CollisionTool {

    /**
     * Handle being dragged. Each corner name pairs with the diagonally opposite corner as its
     * fixed point. c1 and c3 are the top and bottom edge midpoints and scale only vertically; c2
     * and c4 are the right and left edge midpoints and scale only horizontally. Any other value
     * behaves like the bottom-right corner in getScale.
     */
    public enum SELECTMOTIONTYPE {
        LT, c1, LB, c2, RT, c3, RB, c4, NO, TYPETRANSLATE, TYPEROTATE
    }

    /**
     * Half the side of the square touch area used by containsPoint, in the same units as the path
     * and touch coordinates.
     */
    private static int RADIUS = 20;

    /**
     * The path's bounds, grown by width on every side, must overlap a 40-unit square centred on
     * the touch. Example: bounds (100,100,200,200) with width 5 become (95,95,205,205); a touch at
     * (220,150) gives (200,130,240,170), which overlaps because 200 < 205.
     */
    public static boolean containsPoint(Path path, float width, float x, float y) {
        if (path == null) {
            return false;
        }

        RectF pathBounds = new RectF();
        path.computeBounds(pathBounds, true);
        pathBounds.inset(-width, -width);
        RectF touchBounds = new RectF(x - RADIUS, y - RADIUS, x + RADIUS, y + RADIUS);
        return RectF.intersects(pathBounds, touchBounds);
    }

    /**
     * Adds the drag delta (end minus start) to a copy of the old translate; without an old
     * translate, the delta alone becomes the translate of a fresh Transform. Example: old (30,40)
     * dragged from (10,10) to (15,5) gives (35,35). The input is not modified and the result is
     * always marked selected.
     */
    public static Transform getTranslate(int startX, int startY, int endX, int endY,
                                         Transform mOldTransform) {
        Transform retSnapshot;
        if (mOldTransform != null && mOldTransform.getTranslate() != null) {
            retSnapshot = mOldTransform.copy();
            retSnapshot.setTranslate(
                    new Offset(mOldTransform.getTranslate().x + endX - startX,
                            mOldTransform.getTranslate().y + endY - startY));
        } else {
            retSnapshot = new Transform();
            retSnapshot.setTranslate(new Offset(endX - startX, endY - startY));
        }

        retSnapshot.setSelect(true);

        return retSnapshot;
    }

    /**
     * Sets the rotation to the touch's bearing around the shape's centre and moves the translate
     * so the turn happens about that centre rather than the top-left. The angle comes from
     * getRotationBetweenLines, so 0 is straight up and it grows clockwise; the angle and the pixel
     * translate are truncated to int.
     */
    public static Transform getRotate(RectF boundingBox, PointF mTouchPoint, Transform transform,
                                      UIConfig uiConfig) {

        float kScaleX = (float) transform.getScale().x;
        float kScaleY = (float) transform.getScale().y;
        int kAngle = (int) transform.getRotate();
        int kTranslateX = (int) SizeUtil.sizeToPxWidth(transform.getTranslate().x, uiConfig);
        int kTranslateY = (int) SizeUtil.sizeToPxHeight(transform.getTranslate().y, uiConfig);

        int angle = 0;

        float[] leftTop = new float[]{0, 0};

        // The touch is made relative to the bounding box's top-left, the same origin the box-local
        // points use.
        float[] touchPoint = new float[]{mTouchPoint.x, mTouchPoint.y};
        touchPoint[0] -= boundingBox.left;
        touchPoint[1] -= boundingBox.top;

        //Matrix
        Matrix matrixWithoutFlip = new Matrix();
        matrixWithoutFlip.postScale(StrictMath.abs(kScaleX), StrictMath.abs(kScaleY));
        matrixWithoutFlip.postRotate(kAngle);
        matrixWithoutFlip.postTranslate(kTranslateX, kTranslateY);
        // Box centre in box-local coordinates, mapped through the current matrix to its screen
        // position.
        float[] shapeCenter = new float[]{boundingBox.centerX() - boundingBox.left,
                boundingBox.centerY() - boundingBox.top};
        matrixWithoutFlip.mapPoints(shapeCenter);
        angle = getRotationBetweenLines(shapeCenter[0], shapeCenter[1], touchPoint[0],
                touchPoint[1]);
        // Turning the matrix by the new angle minus the old one about the mapped centre keeps the
        // centre in place. Mapping the local origin through it gives the pixel position the new
        // translate must hold. Example: kAngle 0 and angle 90 swing the origin a quarter turn
        // clockwise around the centre.
        matrixWithoutFlip.postRotate(angle - kAngle, shapeCenter[0], shapeCenter[1]);
        matrixWithoutFlip.mapPoints(leftTop);

        Transform newTransform = transform.copy();
        newTransform.setRotate(angle);
        newTransform.setTranslate(new Offset(SizeUtil.pxToSizeWidth(leftTop[0], uiConfig),
                SizeUtil.pxToSizeHeight(leftTop[1], uiConfig)));
        newTransform.setSelect(true);

        return newTransform;
    }

    /**
     * Resizes the shape by dragging the selectMotionType handle while the opposite point stays
     * fixed on screen. minValue is a floor on the scaled width and height in board units, and 200
     * is used when it is zero or negative. Rotation is kept; the result is a fresh Transform, so
     * only scale, rotation, translate and selection are set.
     */
    public static Transform getScale(SELECTMOTIONTYPE selectMotionType, RectF boundingBox,
                                     PointF mTouchPoint, Transform transform, int minValue,
                                     UIConfig uiConfig) {

        float kScaleX = (float) transform.getScale().x;
        float kScaleY = (float) transform.getScale().y;
        // Unscaled box size in board units, truncated to int, used by the minimum-size clamp.
        int h = SizeUtil.pxToSizeHeight(boundingBox.height(), uiConfig);
        int w = SizeUtil.pxToSizeWidth(boundingBox.width(), uiConfig);
        int kAngle = (int) transform.getRotate();
        int kTranslateX = (int) SizeUtil.sizeToPxWidth(transform.getTranslate().x, uiConfig);
        int kTranslateY = (int) SizeUtil.sizeToPxHeight(transform.getTranslate().y, uiConfig);

        if (minValue <= 0) {
            minValue = 200;
        }

        // Fixed point and dragged handle are both relative to the box's top-left.
        PointF pointF = getOppositePoint(boundingBox, selectMotionType);

        float[] oppositePoint = new float[]{pointF.x, pointF.y};
        float[] touchPoint = new float[]{mTouchPoint.x, mTouchPoint.y};
        touchPoint[0] -= boundingBox.left;
        touchPoint[1] -= boundingBox.top;

        //Matrix
        Matrix matrixWithoutFlip = new Matrix();
        matrixWithoutFlip.postScale(StrictMath.abs(kScaleX), StrictMath.abs(kScaleY));
        matrixWithoutFlip.postRotate(kAngle);
        matrixWithoutFlip.postTranslate(kTranslateX, kTranslateY);
        Matrix invertMatrix = new Matrix();
        matrixWithoutFlip.invert(invertMatrix);
        // The inverse matrix puts the touch in the same unscaled, unrotated frame as the handle
        // points, so the ratios below are scale factors. If the matrix cannot be inverted,
        // invertMatrix stays the identity.
        invertMatrix.mapPoints(touchPoint);

        PointF p2 = getSelectMotionPoint(boundingBox, selectMotionType);
        float[] motionPoint = new float[]{p2.x, p2.y};

        float touchOffsetX = touchPoint[0] - oppositePoint[0];
        float touchOffsetY = touchPoint[1] - oppositePoint[1];
        float motionOffsetX = motionPoint[0] - oppositePoint[0];
        float motionOffsetY = motionPoint[1] - oppositePoint[1];

        boolean ratio = false;
        float scaleX = 1;
        float scaleY = 1;
        // Each factor is the touch's offset from the fixed point divided by the handle's offset
        // from it. Edge handles change one axis; corners and the fallback scale both axes by the
        // larger factor. Example: RB on a 100x50 box with the touch mapped to (150,60) gives 1.5
        // and 1.2, so both become 1.5.
        if ((SELECTMOTIONTYPE.c1 == selectMotionType) || (SELECTMOTIONTYPE.c3 == selectMotionType)) {
            scaleY = touchOffsetY / motionOffsetY;
        } else if ((SELECTMOTIONTYPE.c2 == selectMotionType) || (
                SELECTMOTIONTYPE.c4 == selectMotionType)) {
            scaleX = touchOffsetX / motionOffsetX;
        } else {
            ratio = true;
            scaleY = touchOffsetY / motionOffsetY;
            scaleX = touchOffsetX / motionOffsetX;
            scaleX = Math.max(scaleX, scaleY);
            scaleY = scaleX;

        }

        float finalX1 = scaleX * kScaleX;
        float finalY1 = scaleY * kScaleY;
        float finalW = finalX1 * w;
        float finalH = finalY1 * h;
        // If the resulting width in board units falls below minValue, the factor is recomputed to
        // give exactly minValue. Example: w 1000, kScaleX 1, minValue 200 and scaleX 0.1 give
        // finalW 100, so scaleX becomes 0.2. With positive kScale and box size, a negative factor
        // from dragging past the fixed point also lands here, so the shape is clamped rather than
        // mirrored.
        if (finalW < minValue) {
            finalW = minValue;
            scaleX = finalW / w / kScaleX;
        }
        if (finalH < minValue) {
            finalH = minValue;
            scaleY = finalH / h / kScaleY;
        }

        // Uniform scaling is applied again after the clamps, so lifting one axis to the floor
        // lifts the other too.
        if (ratio) {
            scaleX = Math.max(scaleX, scaleY);
            scaleY = scaleX;
        }

        float finalX = scaleX * kScaleX;
        float finalY = scaleY * kScaleY;


        // preScale about the fixed point applies the new factors in local space before the
        // existing rotation and translate, so that point keeps its screen position.
        matrixWithoutFlip.preScale(scaleX, scaleY, oppositePoint[0], oppositePoint[1]);

        // The local corner that ends up at top-left after scaling, mapped to pixels, becomes the
        // new translate.
        float[] leftTop = getLeftTopPoint(boundingBox, scaleX, scaleY);

        matrixWithoutFlip.mapPoints(leftTop);

        Transform newTransform = new Transform();
        newTransform.setScale(new FloatPoint(finalX, finalY));
        newTransform.setRotate(kAngle);
        newTransform.setTranslate(new Offset(SizeUtil.pxToSizeWidth(leftTop[0], uiConfig),
                SizeUtil.pxToSizeHeight(leftTop[1], uiConfig)));
        newTransform.setSelect(true);

        return newTransform;
    }

    /**
     * Returns true when no minimum is set. Otherwise it checks whether finalX times the box width
     * and finalY times the box height both exceed minValue in pixels; both axes are compared with
     * the width-based conversion of minValue.
     */
    public static boolean checkResult(RectF boundingBox, float finalX, float finalY, int minValue,
                                      UIConfig uiConfig) {
        if (minValue <= 0) {
            return true;
        }
        float w = SizeUtil.sizeToPxWidth(minValue, uiConfig);
        return !(finalX * boundingBox.width() <= w || finalY * boundingBox.height() <= w);
    }

    /**
     * Fixed point for each handle, relative to the box's top-left: the diagonally opposite corner
     * for a corner handle, the opposite edge midpoint for an edge handle, and (0,0) for any other
     * value.
     */
    private static PointF getOppositePoint(RectF boundingBox, SELECTMOTIONTYPE selectMotionType) {
        if (SELECTMOTIONTYPE.LT == selectMotionType) {
            return new PointF(boundingBox.right - boundingBox.left,
                    boundingBox.bottom - boundingBox.top);
        } else if (SELECTMOTIONTYPE.LB == selectMotionType) {
            return new PointF(boundingBox.right - boundingBox.left, 0);
        } else if (SELECTMOTIONTYPE.RT == selectMotionType) {
            return new PointF(0, boundingBox.bottom - boundingBox.top);
        } else if (SELECTMOTIONTYPE.RB == selectMotionType) {
            return new PointF(0, 0);
        } else if (SELECTMOTIONTYPE.c1 == selectMotionType) {
            return new PointF((boundingBox.right - boundingBox.left) / 2,
                    boundingBox.bottom - boundingBox.top);
        } else if (SELECTMOTIONTYPE.c2 == selectMotionType) {
            return new PointF(0, (boundingBox.bottom - boundingBox.top) / 2);
        } else if (SELECTMOTIONTYPE.c3 == selectMotionType) {
            return new PointF((boundingBox.right - boundingBox.left) / 2, 0);
        } else if (SELECTMOTIONTYPE.c4 == selectMotionType) {
            return new PointF(boundingBox.right - boundingBox.left,
                    (boundingBox.bottom - boundingBox.top) / 2);
        }
        return new PointF(0, 0);
    }

    /**
     * Position of the dragged handle in the same frame; any other value falls back to (width,
     * height), which pairs with the (0,0) fallback above.
     */
    private static PointF getSelectMotionPoint(RectF boundingBox,
                                               SELECTMOTIONTYPE selectMotionType) {
        if (SELECTMOTIONTYPE.LT == selectMotionType) {
            return new PointF(0, 0);
        } else if (SELECTMOTIONTYPE.LB == selectMotionType) {
            return new PointF(0, boundingBox.bottom - boundingBox.top);
        } else if (SELECTMOTIONTYPE.RT == selectMotionType) {
            return new PointF(boundingBox.right - boundingBox.left, 0);
        } else if (SELECTMOTIONTYPE.c1 == selectMotionType) {
            return new PointF((boundingBox.right - boundingBox.left) / 2, 0);
        } else if (SELECTMOTIONTYPE.c2 == selectMotionType) {
            return new PointF(boundingBox.right - boundingBox.left,
                    (boundingBox.bottom - boundingBox.top) / 2);
        } else if (SELECTMOTIONTYPE.c3 == selectMotionType) {
            return new PointF((boundingBox.right - boundingBox.left) / 2,
                    boundingBox.bottom - boundingBox.top);
        } else if (SELECTMOTIONTYPE.c4 == selectMotionType) {
            return new PointF(0, (boundingBox.bottom - boundingBox.top) / 2);
        }
        return new PointF(boundingBox.right - boundingBox.left,
                boundingBox.bottom - boundingBox.top);
    }

    /**
     * For each axis, picks the box edge that becomes the visual left or top after scaling: the
     * near edge for a positive factor, otherwise the far edge. The result is relative to the box's
     * top-left. Example: left 10, right 110 and scaleX -1 give x 100.
     */
    private static float[] getLeftTopPoint(RectF boundingBox, float scaleX, float scaleY) {
        float left;
        float top;
        if (scaleX > 0) {
            left = boundingBox.left;
        } else {
            left = boundingBox.right;
        }
        if (scaleY > 0) {
            top = boundingBox.top;
        } else {
            top = boundingBox.bottom;
        }

        return new float[]{left - boundingBox.left, top - boundingBox.top};

    }

    /**
     * Whole-degree clockwise angle from straight up to the line from the centre to the point, with
     * y growing downward, in 0..359. k1 works out to 0, so tmpDegree is the line's angle from the
     * horizontal.
     */
    public static int getRotationBetweenLines(float centerX, float centerY, float xInView,
                                              float yInView) {
        double rotation = 0;

        double k1 = (double) (centerY - centerY) / (centerX * 2 - centerX);
        double k2 = (double) (yInView - centerY) / (xInView - centerX);
        double tmpDegree =
                Math.atan(Math.abs(k1 - k2) / (1 + k1 * k2)) / Math.PI * 180;

        // Each quadrant turns that horizontal angle into a clockwise bearing. Example: 10 right
        // and 10 above the centre gives k2 -1, tmpDegree 45 and rotation 45; 10 right and 10 below
        // gives 135. A point level with the centre matches no branch and yields 0.
        if (xInView > centerX && yInView < centerY) {  //右上
            rotation = 90 - tmpDegree;
        } else if (xInView > centerX && yInView > centerY) { //右下
            rotation = 90 + tmpDegree;
        } else if (xInView < centerX && yInView > centerY) { //左下
            rotation = 270 - tmpDegree;
        } else if (xInView < centerX && yInView < centerY) { //左上
            rotation = 270 + tmpDegree;
        } else if (xInView == centerX && yInView < centerY) {
            rotation = 0;
        } else if (xInView == centerX && yInView > centerY) {
            rotation = 180;
        }

        return (int) rotation;
    }
}
