/*
 * Draws a straight line from a LineAction's start point to its end point. onDraw converts both
 * points to px and builds the path on first use only. It then recomputes the bounding box and
 * draws through the base class.
 */
package com.ss.video.byteboard.pipeline.render.graphics;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.ss.video.byteboard.model.action.LineAction;
import com.ss.video.byteboard.model.action.Point;
import com.ss.video.byteboard.util.SizeUtil;

// 线段
public class Segment extends BaseShape {
    /**
     * These are the same Point objects as the action's, not copies.
     */
    public Point startPoint;    // 始点
    public Point endPoint;      // 终点

    public Segment(LineAction action) {
        baseAction = action;
        this.startPoint = action.startPoint;
        this.endPoint = action.endPoint;
        setPaint();
        // Runs after setPaint and replaces the paint field with a round-capped stroke paint in the
        // action's color.
        initPaint(action);
    }

    /**
     * 初始化画笔
     */
    private void initPaint(LineAction action) {
        paint = new Paint();

        paint.setDither(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);

        paint.setColor(action.style.color);

        paint.setAntiAlias(true);

        paint.setStrokeWidth(getPaintWidth(action.style.width));
    }

    @Override
    @SuppressLint("DrawAllocation")
    public void onDraw(Canvas canvas) {
        // Later changes to the points reach the path only when path is null.
        if (path == null) {
            path = new Path();
            drawLines(path, startPoint, endPoint);
        }
        boundingBox = new RectF();
        path.computeBounds(boundingBox, true);
        drawTransform(canvas);
    }

    // 绘制线段
    private void drawLines(Path path, Point startPoint, Point endPoint) {
        // x uses the width conversion and y uses the height conversion, both with the action's
        // UIConfig.
        float xStart = SizeUtil.sizeToPxWidth(startPoint.x, baseAction.getUiConfig());
        float yStart = SizeUtil.sizeToPxHeight(startPoint.y, baseAction.getUiConfig());
        float xEnd = SizeUtil.sizeToPxWidth(endPoint.x, baseAction.getUiConfig());
        float yEnd = SizeUtil.sizeToPxHeight(endPoint.y, baseAction.getUiConfig());

        path.moveTo(xStart,yStart);
        path.lineTo(xEnd,yEnd);
    }

    @Override
    public void onViewSizeChanged(int viewWidth, int viewHeight, Canvas canvas) {
        super.onViewSizeChanged(viewWidth, viewHeight, canvas);
    }
}
