/*
 * Draws the outline of an ellipse for a CircleAction with a round-joined, anti-aliased stroke in
 * the action's colour. Corners and stroke width are converted from board size to px at
 * construction and again on each view resize. Each draw rebuilds the oval path and its bounds
 * before BaseShape's drawTransform paints it.
 */
package com.ss.video.byteboard.pipeline.render.graphics;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import androidx.annotation.NonNull;

import com.ss.video.byteboard.model.action.CircleAction;
import com.ss.video.byteboard.util.SizeUtil;

public class Ellipse extends BaseShape {
    private float left, right, top, bottom;

    public Ellipse(@NonNull CircleAction circleAction) {
        baseAction = circleAction;
        setPaint();
        initPaint(circleAction);
        initPointsPx(circleAction);
    }

    /**
     * For an invalid action the corners keep their previous values, which are zero right after
     * construction.
     */
    private void initPointsPx(CircleAction circleAction) {
        if (circleAction.isValid()) {
            left = SizeUtil.sizeToPxWidth(circleAction.leftTop.x, baseAction.getUiConfig());
            right = SizeUtil.sizeToPxWidth(circleAction.rightBottom.x, baseAction.getUiConfig());
            top = SizeUtil.sizeToPxHeight(circleAction.leftTop.y, baseAction.getUiConfig());
            bottom = SizeUtil.sizeToPxHeight(circleAction.rightBottom.y, baseAction.getUiConfig());
        }
    }


    private void initPaint(CircleAction circleAction) {
        paint = new Paint();
        //防抖动
        paint.setDither(true);
        paint.setStyle(Paint.Style.STROKE);//画笔的样式
        //当画笔样式为STROKE或FILL_OR_STROKE时，设置笔刷的图形样式，如：ROUND
        //圆形样式
        paint.setStrokeJoin(Paint.Join.ROUND);
        //设置画笔笔刷类型,影响画笔结束处的绘制方式
        paint.setStrokeCap(Paint.Cap.ROUND);
        //画笔颜色
        paint.setColor(circleAction.style.color);
        //是否将抗锯齿功能应用在该画笔上；
        paint.setAntiAlias(true);
        //画笔宽度
        paint.setStrokeWidth(getPaintWidth(circleAction.style.width));
    }


    @Override
    public void onDraw(Canvas canvas) {
        if (canvas != null && isVisible()) {
            drawLines(canvas);
        }
    }

    /**
     * The px corners and stroke width depend on the view size, so both are recomputed here.
     */
    @Override
    public void onViewSizeChanged(int w, int h, Canvas canvas) {
        super.onViewSizeChanged(w, h, canvas);
        CircleAction circleAction = (CircleAction) baseAction;
        paint.setStrokeWidth(getPaintWidth(circleAction.style.width));
        initPointsPx(circleAction);
    }


    private void drawLines(Canvas canvas) {
        RectF oval = new RectF();
        oval.set(left, top, right, bottom);

        // path and boundingBox are rebuilt on every draw, so they always match the current
        // corners.
        path = new Path();
        path.addOval(
                oval,
                Path.Direction.CW);

        boundingBox = new RectF();
        path.computeBounds(boundingBox, true);
        drawTransform(canvas);
    }


}
