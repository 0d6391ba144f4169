/*
 * Draws an outlined rectangle from a RectAction. The constructor builds the stroke paint and
 * converts the action's corners to px. onDraw builds the path from those corners once, recomputes
 * the bounding box on each draw and draws through the base class. onViewSizeChanged refreshes the
 * stroke width and the corner values.
 */
package com.ss.video.byteboard.pipeline.render.graphics;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import androidx.annotation.NonNull;

import com.ss.video.byteboard.model.action.RectAction;
import com.ss.video.byteboard.util.SizeUtil;

// 矩形
public class Rectangle extends BaseShape {
    private float left;
    private float right;
    private float top;
    private float bottom;

    public Rectangle(@NonNull RectAction action) {
        baseAction = action;
        initPaint(action);
        initPointsPx(action);
        setPaint();
    }

    private void initPointsPx(RectAction action) {
        // An invalid action leaves all four sides at 0, but onDraw returns early for such an
        // action anyway.
        if (action.isValid()) {
            left = SizeUtil.sizeToPxWidth(action.leftTop.x, action.getUiConfig());
            right = SizeUtil.sizeToPxWidth(action.rightBottom.x, action.getUiConfig());
            top = SizeUtil.sizeToPxHeight(action.leftTop.y, action.getUiConfig());
            bottom = SizeUtil.sizeToPxHeight(action.rightBottom.y, action.getUiConfig());
        }
    }

    /**
     * 初始化画笔
     */
    private void initPaint(RectAction action) {
        paint = new Paint();

        paint.setDither(true);
        paint.setStyle(Paint.Style.STROKE);
        // Miter joins give the rectangle sharp corners.
        paint.setStrokeJoin(Paint.Join.MITER);
        paint.setStrokeCap(Paint.Cap.SQUARE);

        paint.setColor(action.style.color);

        paint.setAntiAlias(true);

        paint.setStrokeWidth(getPaintWidth(action.style.width));
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (canvas == null) return;
        if (!isVisible()) return;
        if (!baseAction.isValid()) return;
        drawRect(canvas);
    }

    private void drawRect(Canvas canvas) {
        // The path is cached, so corner values changed later reach it only when path is null
        // again.
        if (path == null) {
            path = new Path();
            path.addRect(left, top, right, bottom, Path.Direction.CW);
        }
        boundingBox = new RectF();
        path.computeBounds(boundingBox, true);
        drawTransform(canvas);
    }

    @Override
    public void onViewSizeChanged(int viewWidth, int viewHeight, Canvas canvas) {
        super.onViewSizeChanged(viewWidth, viewHeight, canvas);
        RectAction action = (RectAction) baseAction;
        //动态调整线条宽度
        paint.setStrokeWidth(getPaintWidth(action.style.width));
        //动态调整点位置
        initPointsPx(action);
    }
}
