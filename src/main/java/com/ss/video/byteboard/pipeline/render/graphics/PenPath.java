/*
 * Holds one pen stroke as an ordered list of Curve pieces drawn into a shared path. addCurve
 * appends a curve and hands it the previous curve's last points so the pieces join; it draws the
 * curve right away when a canvas is given. onDraw redraws curves whose scale no longer matches the
 * action's transform, recomputes the bounds and draws through the base class. onViewSizeChanged
 * clears both paths and rebuilds them from every curve. addCurve and onViewSizeChanged lock SYNC
 * around the curve list, but onDraw does not.
 */
package com.ss.video.byteboard.pipeline.render.graphics;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.ss.video.byteboard.model.action.PenAction;
import com.ss.video.byteboard.util.SizeUtil;

import java.util.LinkedList;

public class PenPath extends BaseShape {
    private byte[] SYNC = new byte[1];
    private LinkedList<Curve> curveList = new LinkedList<>();

    /***
     * 临时路径，曲线绘制时与 path 一起使用
     */
    private Path mTempPath = new Path();

    public PenPath() {
        this.path = new Path();
        pathType = PathType.PEN_PATH;
    }

    /*** 初始化画笔 */
    private void initPaint(Curve curve) {
        paint = new Paint();
        paint.setDither(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(curve.getPenAction().style.color);
        paint.setFilterBitmap(true);
        paint.setAntiAlias(true);
    }

    /** 将贝塞尔曲线加入一条笔划 */
    public void addCurve(Curve curve, Canvas canvas, boolean isDraw, boolean isFullDraw) {
        synchronized (SYNC) {
            // A null curve, or one with no points, is ignored, so it never enters the list or sets
            // up the paint.
            if (curve == null || curve.getPenAction().penPoints.isEmpty()) { return; }
            PenPointPx lastUPoint = null;
            PenPointPx lastDPoint = null;
            // Only the first curve builds the paint from its pen color, and every later curve
            // reuses that same Paint object.
            if (curveList.isEmpty()) {
                initPaint(curve);
                curve.setFirstInPath(true);
            }

            curve.setPaint(paint);

            if (!curveList.isEmpty()) {
                lastUPoint = curveList.get(curveList.size() - 1).getLastUPoint();
                lastDPoint = curveList.get(curveList.size() - 1).getLastDPoint();
            }
            curveList.add(curve);
            // The stroke's action is always the PenAction of the last curve added.
            baseAction = getAction();
            if (baseAction != null) {
                setPaint();
            }
            //设置缩放倍数
            if (baseAction != null && baseAction.transform != null && baseAction.transform.getScale() != null) {
                curve.setPenScale((float) baseAction.transform.getScale().x);
            }

            if (canvas != null) {
                curve.drawCurve(canvas, mTempPath, isDraw, isFullDraw, path, lastUPoint, lastDPoint);
            }

        }

    }

    public int getPenScaleWidth() {
        PenAction pen = getAction();
        if (pen != null && pen.style != null) {
            // Integer math runs left to right, so a width of 5 gives 15 / 2 = 7.
            return pen.style.width * 3/2;
        } else {
            return 0;
        }
    }

    @Override
    public PenAction getAction() {
        return curveList.isEmpty() ? null : curveList.get(curveList.size() - 1).getPenAction();
    }

    @Override
    public boolean checkCanScale() {
        if (boundingBox == null) {
            return false;
        } else {
            int w = getPenScaleWidth();
            // Returns true only when both the box width and the box height exceed that width
            // converted to px. Both sides use the width conversion.
            return !(boundingBox.width() <= SizeUtil.sizeToPxWidth(w, getAction().getUiConfig()))
                    && !(boundingBox.height() <= SizeUtil.sizeToPxWidth(w, getAction().getUiConfig()));
        }
    }

    @Override
    @SuppressLint("DrawAllocation")
    public void onDraw(Canvas canvas) {
        if (!isVisible()) return;
        if (baseAction == null) {
            baseAction = getAction();
            setPaint();
        }
        // 缩放
        if (baseAction != null && baseAction.transform != null && baseAction.transform.getScale() != null) {
            if (curveList.size() > 0) {
                Path tempPath = null;
                // Walks from the first curve and stops at the first one already at the current
                // scale. Each curve with a different scale gets the new scale and is redrawn into
                // a fresh path.
                for (int i = 0; i < curveList.size(); i++) {
                    Curve cur = curveList.get(i);
                    float curScale = (float) baseAction.transform.getScale().x;
                    if (cur.getPenScale() != curScale) {
                        if (tempPath == null) {
                            tempPath = new Path();
                        }
                        cur.setPenScale(curScale);
                        cur.reDrawCurve(canvas, mTempPath, tempPath);

                    } else {
                        break;
                    }
                }
                //缩放了才替换
                if (tempPath != null) {
                    // The old path is kept unless at least one curve was redrawn.
                    path = tempPath;
                }
            }
        }

        boundingBox = new RectF();
        path.computeBounds(boundingBox, true);
        drawTransform(canvas);
    }

    // 屏幕发生变化重新绘制笔迹
    @Override
    public void onViewSizeChanged(int viewWidth, int viewHeight, Canvas canvas) {
        mTempPath.reset();
        path.reset();
        synchronized (SYNC) {
            for (int i = 0; i < curveList.size(); i++) {
                PenPointPx lastUPoint = null;
                PenPointPx lastDPoint = null;
                // Each curve after the first starts from the previous curve's last points,
                // matching what addCurve passes.
                if (i > 0) {
                    lastUPoint = curveList.get(i - 1).lastUPoint;
                    lastDPoint = curveList.get(i - 1).lastDPoint;
                }
                Curve curve = curveList.get(i);
                curve.drawCurve(canvas, mTempPath, false, true, path, lastUPoint, lastDPoint);
            }
        }
    }
}
