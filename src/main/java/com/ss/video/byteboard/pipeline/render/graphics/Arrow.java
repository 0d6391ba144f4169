/*
 * Builds and draws an arrow: a shaft from the action's start point to its end point, plus two head
 * strokes at 45 degrees that meet at the end point. The constructor runs setPaint, initPaint and
 * initPoint in that order. initPaint must come before initPoint because it sets Arrow_Length,
 * which sizes the head. onDraw builds the path once, recomputes its bounds on every call and hands
 * off to the inherited drawTransform, which applies the action's transform and draws the selection
 * handles.
 */
package com.ss.video.byteboard.pipeline.render.graphics;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.ss.video.byteboard.model.action.ArrowAction;
import com.ss.video.byteboard.util.SizeUtil;

public class Arrow extends BaseShape {
    //箭头轴与箭头两边的夹角
    private final static double Arrow_Angle = Math.PI / 4;
    //箭头两边的长度
    private int Arrow_Length = 300;
    private final static int SCALE_LENGTH = 4;

    private PointPx startPoint;
    private PointPx endPoint;
    private PointPx arrowPoint1;
    private PointPx arrowPoint2;

    public Arrow(ArrowAction arrowAction) {
        baseAction = arrowAction;
        setPaint();
        initPaint(arrowAction);
        initPoint(arrowAction);
    }

    private void initPaint(ArrowAction arrowAction) {
        paint = new Paint();
        paint.setDither(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(arrowAction.style.color);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(getPaintWidth(arrowAction.style.width));
        // Head length in model units is four times the stroke width, so width 5 gives 20.
        // initPoint converts it to pixels.
        Arrow_Length = arrowAction.style.width * SCALE_LENGTH;
    }

    private void initPoint(ArrowAction arrowAction) {
        startPoint = PointPx.fromPoint(arrowAction.startPoint, arrowAction.getUiConfig());
        endPoint = PointPx.fromPoint(arrowAction.endPoint, arrowAction.getUiConfig());

        float arrowLength = SizeUtil.sizeToPxWidth(Arrow_Length, arrowAction.getUiConfig());
        //计算箭头两个坐标点
        if (arrowAction.endPoint.x > arrowAction.startPoint.x) {
            // alpha is the shaft's slope angle, and each wing is the backward shaft direction
            // turned by plus or minus Arrow_Angle. For a horizontal shaft (alpha 0) with
            // arrowLength 100, point1 is the end minus (70.7, 70.7) and point2 is the end minus
            // (70.7, -70.7).
            double angleAlpha = Math.atan((endPoint.y - startPoint.y) / (endPoint.x - startPoint.x));
            double angleDelta1 = Arrow_Angle - angleAlpha;
            double angleDelta2 = angleAlpha - Arrow_Angle;
            arrowPoint1 = new PointPx((float) (endPoint.x - Math.sin(angleDelta1) * arrowLength), (float) (endPoint.y - Math.cos(angleDelta1) * arrowLength));
            arrowPoint2 = new PointPx((float) (endPoint.x - Math.cos(angleDelta2) * arrowLength), (float) (endPoint.y - Math.sin(angleDelta2) * arrowLength));
        } else if (arrowAction.endPoint.x < arrowAction.startPoint.x) {
            // The shaft points left, so the slope is taken over the reversed x span and the x
            // offsets are added, mirroring the branch above.
            double angleAlpha = Math.atan((endPoint.y - startPoint.y) / (startPoint.x - endPoint.x));
            double angleDelta1 = Arrow_Angle - angleAlpha;
            double angleDelta2 = angleAlpha - Arrow_Angle;
            arrowPoint1 = new PointPx((float) (endPoint.x + Math.sin(angleDelta1) * arrowLength), (float) (endPoint.y - Math.cos(angleDelta1) * arrowLength));
            arrowPoint2 = new PointPx((float) (endPoint.x + Math.cos(angleDelta2) * arrowLength), (float) (endPoint.y - Math.sin(angleDelta2) * arrowLength));
        } else {
            // Equal x would make the atan argument divide by zero, so a vertical shaft uses fixed
            // 45-degree offsets. deltaY is negated when start.y is greater than end.y, so the
            // wings stay on the start side.
            float deltaX = (float) (Math.sin(Arrow_Angle) * arrowLength);
            float deltaY = (float) (Math.cos(Arrow_Angle) * arrowLength);
            if (startPoint.y > endPoint.y) {
                deltaY = -deltaY;
            }
            arrowPoint1 = new PointPx(endPoint.x - deltaX, endPoint.y - deltaY);
            arrowPoint2 = new PointPx(endPoint.x + deltaX, endPoint.y - deltaY);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Built once and cached, because the points are fixed at construction.
        if (path == null) {
            path = new Path();
            drawLines(path, startPoint, endPoint);
            drawLines(path, arrowPoint1, endPoint);
            drawLines(path, arrowPoint2, endPoint);
        }
        // Bounds come from the untransformed path on every draw, because drawTransform uses them
        // as the pivot and as the handle frame.
        boundingBox = new RectF();
        path.computeBounds(boundingBox, true);
        drawTransform(canvas);
    }

    private void drawLines(Path path, PointPx startPoint, PointPx endPoint) {
        // Each segment is its own subpath, so the three strokes are not joined to each other.
        path.moveTo(startPoint.x, startPoint.y);
        path.lineTo(endPoint.x, endPoint.y);
    }

}
