/*
 * Draws an ImageAction's bitmap inside its board rectangle, applying the action's transform. The
 * px rectangle is computed once at construction. onDraw lazily builds the rectangle path and its
 * bounds, then drawTransform builds one matrix for the outline path, whose result goes into
 * newPath, and a second one for the bitmap itself. When the transform is selected it also draws
 * the selection handles.
 */
package com.ss.video.byteboard.pipeline.render.graphics;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.ss.video.byteboard.model.action.ImageAction;
import com.ss.video.byteboard.util.SizeUtil;

public class Image extends BaseShape {
    private float left, right, top, bottom;

    public Image(ImageAction imageAction) {
        baseAction = imageAction;
        setPaint();
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        //防抖动
        paint.setDither(true);
        //画笔的样式
        paint.setStyle(Paint.Style.FILL);
        //是否将抗锯齿功能应用在该画笔上；
        paint.setAntiAlias(true);
        //是否使用位图滤波
        paint.setFilterBitmap(true);
        // The px corners are fixed here and are not recomputed anywhere in this class.
        left = SizeUtil.sizeToPxWidth(getAction().rect.left, baseAction.getUiConfig());
        right = SizeUtil.sizeToPxWidth(getAction().rect.right, baseAction.getUiConfig());
        top = SizeUtil.sizeToPxHeight(getAction().rect.top, baseAction.getUiConfig());
        bottom = SizeUtil.sizeToPxHeight(getAction().rect.bottom, baseAction.getUiConfig());
    }

    @Override
    public ImageAction getAction() {
        return (ImageAction) baseAction;
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (getAction() == null || getAction().bitmap == null || getAction().rect == null) {
            return;
        }


        // Built only on the first draw, so the path and bounds keep the rectangle seen at that
        // time.
        if (path == null) {
            path = new Path();
            path.addRect(left, top, right, bottom, Path.Direction.CW);
        }

        if (boundingBox == null) {
            boundingBox = new RectF();
            path.computeBounds(boundingBox, true);
        }
        drawTransform(canvas);
    }


    @Override
    protected void drawTransform(Canvas canvas) {
        ImageAction imageAction = getAction();
        if (baseAction == null) {
            baseAction = imageAction;
        }
        float sX = imageAction.getScaleX();
        float sY = imageAction.getScaleY();
        Matrix pathMatrix = new Matrix();
        Matrix bitmapMatrix = new Matrix();
        if (!baseAction.transform.isBase()) {
            // Moving the box's top-left corner to the origin makes the scale and rotation below
            // act about that corner; the final translate moves it back.
            pathMatrix.postTranslate(-boundingBox.left, -boundingBox.top);
            if (baseAction.transform.getScale() != null) {
                // The first scale mirrors about the box centre by the sign of each factor, and the
                // second applies the factor's size about the origin. The bitmap is still in its own
                // pixels, so it mirrors about its own centre.
                pathMatrix.postScale(baseAction.transform.getScale().x > 0 ? 1 : -1, baseAction.transform.getScale().y > 0 ? 1 : -1, boundingBox.width() / 2, boundingBox.height() / 2);
                pathMatrix.postScale((float) Math.abs(baseAction.transform.getScale().x), (float) Math.abs(baseAction.transform.getScale().y));

                bitmapMatrix.postScale(baseAction.transform.getScale().x > 0 ? 1 : -1, baseAction.transform.getScale().y > 0 ? 1 : -1, boundingBox.width() / 2 / sX, boundingBox.height() / 2 / sY);
                bitmapMatrix.postScale((float) Math.abs(baseAction.transform.getScale().x), (float) Math.abs(baseAction.transform.getScale().y));

                // Only bitmapMatrix gets the image's own factors, after the transform scale; e.g. a
                // 400 by 300 bitmap with 0.5 and 0.5 covers 200 by 150 px before rotation.
                if (sX != 1 || sY != 1) {
                    bitmapMatrix.postScale(sX, sY);
                }
            }
            if (baseAction.transform.getRotate() != 0) {
                pathMatrix.postRotate((float) baseAction.transform.getRotate());
                bitmapMatrix.postRotate((float) baseAction.transform.getRotate());
            }
            if (baseAction.transform.getTranslate() != null) {

                // The translation is stored in board size and converted to px before use.
                float x = SizeUtil.sizeToPxWidth(baseAction.transform.getTranslate().x, baseAction.getUiConfig());
                float y = SizeUtil.sizeToPxHeight(baseAction.transform.getTranslate().y, baseAction.getUiConfig());


                pathMatrix.postTranslate(x, y);
                bitmapMatrix.postTranslate(x, y);
            }
            pathMatrix.postTranslate(boundingBox.left, boundingBox.top);
            path.reset();
            path.addRect(left, top, right, bottom, Path.Direction.CW);

            //bitmapMatrix 针对bitmap操作，只做scale ,rotate,translae
            bitmapMatrix.postTranslate(SizeUtil.sizeToPxWidth(getAction().rect.left, baseAction.getUiConfig()), SizeUtil.sizeToPxHeight(getAction().rect.top, baseAction.getUiConfig()));

            // 自由路径 path 集合变换
            newPath = new Path();
            // newPath is a copy of path carried through pathMatrix, so path itself is not moved by
            // the matrix.
            newPath.addPath(path);
            newPath.transform(pathMatrix);
            canvas.drawBitmap(getAction().bitmap, bitmapMatrix, paint);
        } else {
            // With a base transform the path is used as is and the bitmap is placed at the rect's
            // top-left in px, scaled only when the image's own factors are not 1.
            newPath = path;
            if (sX == 1 && sY == 1) {
                canvas.drawBitmap(getAction().bitmap, SizeUtil.sizeToPxWidth(getAction().rect.left, baseAction.getUiConfig()), SizeUtil.sizeToPxHeight(getAction().rect.top, baseAction.getUiConfig()), paint);
            } else {
                bitmapMatrix.postScale(sX, sY);
                bitmapMatrix.postTranslate(SizeUtil.sizeToPxWidth(getAction().rect.left, baseAction.getUiConfig()), SizeUtil.sizeToPxHeight(getAction().rect.top, baseAction.getUiConfig()));
                canvas.drawBitmap(getAction().bitmap, bitmapMatrix, paint);
            }
        }
        // While selected, the transform scale is copied into the fields BaseShape uses and the
        // handles are drawn with pathMatrix, which stays the identity for a base transform.
        if (baseAction.transform.isSelect()) {


            if (baseAction.transform.getScale() != null) {
                scaleY = (float) baseAction.transform.getScale().y;
                scaleX = (float) baseAction.transform.getScale().x;
            }
            drawMortisePoint(boundingBox, canvas, pathMatrix, (float) baseAction.transform.getRotate());
        }
    }
}
