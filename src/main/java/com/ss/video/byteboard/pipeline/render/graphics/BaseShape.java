/*
 * Shared base for board shapes: it holds the action a shape renders, the shape's stroke paint and
 * its untransformed path, and draws that path through the action's transform. A subclass builds
 * path and boundingBox in onDraw and then calls drawTransform. drawTransform maps the path into
 * newPath and draws it. When the action is selected, it also draws a frame and control handles,
 * whose hit shapes go into plist. The hit tests read newPath and plist, so they reflect the most
 * recent draw. setPaint reads the edit style and needs baseAction assigned first.
 */
package com.ss.video.byteboard.pipeline.render.graphics;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;

import com.ss.video.byteboard.model.action.BaseAction;
import com.ss.video.byteboard.model.page.ShapeStyle;
import com.ss.video.byteboard.util.CollisionTool;
import com.ss.video.byteboard.util.SizeUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseShape {

    /**
     * Chooses the handle layout and hit testing. TEXT gets four corner handles and no rotate
     * handle. PEN_PATH gets the corners plus a rotate handle. OTHERS gets the corners, four edge
     * midpoints and a rotate handle.
     */
    enum PathType {
        TEXT,
        PEN_PATH,
        OTHERS;
    }

    /**
     * Bounds of the untransformed path. The subclass sets them before drawTransform, which uses
     * them as the pivot and the handle frame.
     */
    protected RectF boundingBox;
    protected boolean showEdit = false;
    protected Paint paint;
    protected Paint paintPoint;
    protected Paint paintLine;
    protected Paint paintInsetPoint;
    protected BaseAction baseAction;
    protected Path path;
    /**
     * The path after the transform of the last draw, used both for drawing and for hit tests.
     */
    protected Path newPath;
    /**
     * Handle hit shapes from the last selected draw, in canvas coordinates. The corners LT, RT,
     * LB, RB come first, then any edge midpoints, and the rotate circle, when present, comes last.
     */
    List<Path> plist;
    protected ShapeStyle shapeStyle;
    protected PathType pathType = PathType.OTHERS;
    /**
     * The last scale read in drawTransform. drawMortisePoint divides the rotate-handle offset by
     * scaleY.
     */
    protected float scaleY = 1.0f;
    protected float scaleX = 1.0f;

    protected static int MINBOX = 100;


    ////////////////////////////////////
    //             Paint
    ///////////////////////////////////

    public void setPaint() {
        // Falls back to a default ShapeStyle when the edit config gives none.
        shapeStyle = baseAction.getEditConfig().getShapeStyle();
        if (shapeStyle == null) {
            shapeStyle = new ShapeStyle();
        }
        // Three paints: the handle fill, the handle border, and the frame line that joins the
        // corners.
        paintInsetPoint = new Paint();
        paintInsetPoint.setStyle(Paint.Style.FILL);
        paintInsetPoint.setColor(shapeStyle.getMotionFillColor());
        paintInsetPoint.setAntiAlias(true);
        paintPoint = new Paint();
        paintPoint.setStyle(Paint.Style.STROKE);
        paintPoint.setStrokeWidth(getPaintWidth(shapeStyle.getMotionBorderWidth()));
        paintPoint.setColor(shapeStyle.getMotionBorderColor());
        paintPoint.setAntiAlias(true);
        paintLine = new Paint();
        paintLine.setStyle(Paint.Style.STROKE);
        paintLine.setStrokeWidth(getPaintWidth(shapeStyle.getBorderWidth()));
        paintLine.setColor(shapeStyle.getBorderColor());
        paintLine.setAntiAlias(true);
    }

    protected float getPaintWidth(int size) {
        // Converts a model size to pixels and clamps the result to at least 1, so a size that maps
        // to 0.4 px draws at 1 px.
        float paintWidth = SizeUtil.sizeToPxWidth(size, baseAction.getUiConfig());
        if (paintWidth < 1) {
            paintWidth = 1;
        }
        return paintWidth;
    }

    public BaseAction getAction() {
        return baseAction;
    }

    ///////////////////////////////////////
    //            Draw & update
    ///////////////////////////////////////

    public void draw(Canvas canvas) {
        // save/restore keeps any canvas state that onDraw changes from carrying over to the next
        // shape.
        canvas.save();
        onDraw(canvas);
        canvas.restore();
    }

    abstract public void onDraw(Canvas canvas);

    public boolean isVisible() {
        return true;
    }

    public void onViewSizeChanged(int w, int h, Canvas canvas) {
    }

    public boolean showEdit(boolean show) {
        showEdit = show;
        return true;
    }

    public RectF getBoundingBox() {
        return boundingBox;
    }

    //////////////////////////////////////
    //               Event
    //////////////////////////////////////

    public CollisionTool.SELECTMOTIONTYPE collisionWithPath(float x, float y) {
        return getTypePoint(x, y);
    }

    public boolean doCollisionWith(float x, float y) {
        // The tolerance is half the stroke width. newPath is only set once drawTransform has run.
        return CollisionTool.containsPoint(newPath, paint.getStrokeWidth() / 2, x, y);
    }

    public void doScale() {
    }

    public boolean checkCanScale() {
        return true;
    }

    ///////////////////////////////////////
    //              Transform
    ///////////////////////////////////////

    protected void drawTransform(Canvas canvas) {
        baseAction = getAction();
        Matrix matrix = new Matrix();
        // A base transform leaves the matrix as identity. Otherwise the box's top-left is moved to
        // the origin, the path is mirrored, scaled, rotated and translated there, and then moved
        // back. So scale and rotate pivot on the box's top-left corner.
        if (!baseAction.transform.isBase()) {
            matrix.postTranslate(-boundingBox.left, -boundingBox.top);
            if (baseAction.transform.getScale() != null) {
                scaleY = (float) baseAction.transform.getScale().y;
                scaleX = (float) baseAction.transform.getScale().x;
                matrix.postScale(scaleX > 0 ? 1 : -1, scaleY > 0 ? 1 : -1, boundingBox.width() / 2, boundingBox.height() / 2); //先让图片对称
                matrix.postScale(Math.abs(scaleX), Math.abs(scaleY)); //再做缩放
            }
            if (baseAction.transform.getRotate() != 0) {
                matrix.postRotate((float) baseAction.transform.getRotate());
            }
            if (baseAction.transform.getTranslate() != null) {
                // Translation is stored in model units and is converted to pixels separately per
                // axis.
                float x = SizeUtil.sizeToPxWidth(baseAction.transform.getTranslate().x, baseAction.getUiConfig());
                float y = SizeUtil.sizeToPxHeight(baseAction.transform.getTranslate().y, baseAction.getUiConfig());
                matrix.postTranslate(x, y);
            }
            matrix.postTranslate(boundingBox.left, boundingBox.top);
        }
        // Drawing a transformed copy leaves path untouched, so the next draw starts again from the
        // original geometry.
        newPath = new Path();
        newPath.addPath(path);
        newPath.transform(matrix);
        canvas.drawPath(newPath, paint);
        //画控制点
        if (baseAction.transform.isSelect()) {
            drawMortisePoint(boundingBox, canvas, matrix, (float) baseAction.transform.getRotate());
        }
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    public void drawMortisePoint(RectF boundingBox, Canvas canvas, Matrix matrix, float kAngle) {
        Path motionAll = new Path();

        // Half the motion size: the half-width of a square handle or the radius of a round one.
        int MORTISEW = shapeStyle.getMotionSize() >> 1;
        RectF boundingBoxFrame = new RectF();
        boundingBoxFrame.set(boundingBox.left, boundingBox.top, boundingBox.right, boundingBox.bottom);

        Bitmap mBitmap = null;
        int mBitmapW = 0;
        // Text shapes have no rotate handle, so no image is loaded for them. Otherwise the image
        // width, or MORTISEW when there is no image, sets the rotate circle's radius.
        if (pathType != PathType.TEXT) {
            if (shapeStyle.getRotateImage() != 0) {
                mBitmap = ((BitmapDrawable) baseAction.getUiConfig().getContext().getResources().getDrawable(shapeStyle.getRotateImage())).getBitmap();
            }
            if (mBitmap != null) {
                mBitmapW = mBitmap.getWidth();
            }
        }
        if (mBitmapW == 0) {
            mBitmapW = MORTISEW;
        }
        // Ten coordinate pairs: the four corners (LT, RT, LB, RB), the four edge midpoints
        // clockwise from the top, the rotate-handle centre above the top edge, and that centre
        // shifted up and left by half of mBitmapW as the image's top-left. The rotate offset is
        // divided by scaleY.
        float[] motionsFrame = {
                //LT
                boundingBoxFrame.left, boundingBoxFrame.top,

                //RT
                boundingBoxFrame.right, boundingBoxFrame.top,

                //LB
                boundingBoxFrame.left, boundingBoxFrame.bottom,

                //RB
                boundingBoxFrame.right, boundingBoxFrame.bottom,


                //c1
                boundingBoxFrame.left + boundingBoxFrame.width() / 2, boundingBoxFrame.top,

                //c2
                boundingBoxFrame.right, boundingBoxFrame.top + boundingBoxFrame.height() / 2,

                //c3
                boundingBoxFrame.left + boundingBoxFrame.width() / 2, boundingBoxFrame.bottom,

                //c4
                boundingBoxFrame.left, boundingBoxFrame.top + boundingBoxFrame.height() / 2,

                //Rotate
                boundingBoxFrame.left + boundingBoxFrame.width() / 2, boundingBoxFrame.top - shapeStyle.getRotateDistance() / scaleY,
                boundingBoxFrame.left + boundingBoxFrame.width() / 2 - (mBitmapW >> 1), boundingBoxFrame.top - shapeStyle.getRotateDistance() / scaleY - (mBitmapW >> 1)
        };
        plist = new ArrayList<Path>(9);
        //把点的位置依据同样的矩阵操作放到到正确的位置
        matrix.mapPoints(motionsFrame);

        // The frame runs LT, RT, RB, LB and back to LT through the mapped corners, so it follows
        // the rotation.
        Path pathLine = new Path();
        //绘制Line
        drawLines(pathLine, motionsFrame[0], motionsFrame[1], motionsFrame[2], motionsFrame[3]);
        drawLines(pathLine, motionsFrame[2], motionsFrame[3], motionsFrame[6], motionsFrame[7]);
        drawLines(pathLine, motionsFrame[6], motionsFrame[7], motionsFrame[4], motionsFrame[5]);
        drawLines(pathLine, motionsFrame[4], motionsFrame[5], motionsFrame[0], motionsFrame[1]);
        canvas.drawPath(pathLine, paintLine);

        //按照控制点绘制图像
        int end = 5;
        if (pathType == PathType.TEXT || pathType == PathType.PEN_PATH) {
            end = 12;
        }
        for (int i = 0; i < motionsFrame.length - end; i += 2) {
            Path motion = new Path();
            if (shapeStyle.getMotionType() == ShapeStyle.MOTION_RECT) {
                float l1 = motionsFrame[i] - MORTISEW;
                float t1 = motionsFrame[i + 1] - MORTISEW;
                float r1 = motionsFrame[i] + MORTISEW;
                float b1 = motionsFrame[i + 1] + MORTISEW;
                motion.addRect(l1, t1, r1, b1, Path.Direction.CW);
            } else {
                motion.addCircle(motionsFrame[i], motionsFrame[i + 1], MORTISEW, Path.Direction.CCW);
            }
            Matrix motionMatrix = new Matrix();
            // Each handle is turned about its own centre by kAngle, so square handles line up with
            // the rotated frame.
            motionMatrix.postRotate(kAngle, motionsFrame[i], motionsFrame[i + 1]);
            motion.transform(motionMatrix);
            plist.add(motion);
            motionAll.addPath(motion);
        }
        if (pathType != PathType.TEXT) {
            //绘制旋转控制点
            Path pathRotate = new Path();
            // The rotate hit circle has radius mBitmapW and is always appended last, which the
            // rotate checks in getTypePoint rely on.
            pathRotate.addCircle(motionsFrame[16], motionsFrame[17], mBitmapW, Path.Direction.CCW);
            plist.add(pathRotate);
            // Without an image, the rotate circle is drawn like the other handles. With one, the
            // image is rotated by kAngle about its top-left and placed at the mapped point 18/19.
            if (mBitmap == null) {
                motionAll.addPath(pathRotate);
            } else {
                Matrix matrixBitmap = new Matrix();

                matrixBitmap.postRotate(kAngle);
                matrixBitmap.postTranslate(motionsFrame[18], motionsFrame[19]);

                canvas.drawBitmap(mBitmap, matrixBitmap, paintPoint);
            }

        }
        // The border is drawn first, then the fill over it.
        canvas.drawPath(motionAll, paintPoint);
        canvas.drawPath(motionAll, paintInsetPoint);
    }

    private void drawLines(Path path, float x0, float y0, float x1, float y1) {
        path.moveTo(x0, y0);
        path.lineTo(x1, y1);
    }

    /**
     * Checks run in a fixed order and the first hit wins, so where handles overlap on a small
     * shape the earlier check decides. Handles use half the handle border width as tolerance, and
     * the body uses half the main stroke width.
     */
    private CollisionTool.SELECTMOTIONTYPE getTypePoint(float x, float y) {
        if (pathType == PathType.PEN_PATH) {
            // When the pen path cannot scale, only the body and the rotate handle (the last plist
            // entry) respond.
            if (!checkCanScale()) {
                if (newPath != null && CollisionTool.containsPoint(newPath, paint.getStrokeWidth() / 2, x, y)) {
                    return CollisionTool.SELECTMOTIONTYPE.TYPETRANSLATE;
                }
                if (plist != null && plist.size() > 0 && CollisionTool.containsPoint(plist.get(plist.size() - 1), paintPoint.getStrokeWidth() / 2, x, y)) {
                    return CollisionTool.SELECTMOTIONTYPE.TYPEROTATE;
                }
                return CollisionTool.SELECTMOTIONTYPE.NO;
            }
            if (plist != null && CollisionTool.containsPoint(plist.get(0), paintPoint.getStrokeWidth() / 2, x, y)) {
                return CollisionTool.SELECTMOTIONTYPE.LT;
            }
            if (plist != null && CollisionTool.containsPoint(plist.get(1), paintPoint.getStrokeWidth() / 2, x, y)) {
                return CollisionTool.SELECTMOTIONTYPE.RT;
            }
            // plist index 3 is RB and index 2 is LB, following the corner order in
            // drawMortisePoint.
            if (plist != null && CollisionTool.containsPoint(plist.get(3), paintPoint.getStrokeWidth() / 2, x, y)) {
                return CollisionTool.SELECTMOTIONTYPE.RB;
            }
            if (plist != null && CollisionTool.containsPoint(plist.get(2), paintPoint.getStrokeWidth() / 2, x, y)) {
                return CollisionTool.SELECTMOTIONTYPE.LB;
            }
            if (newPath != null && CollisionTool.containsPoint(newPath, paint.getStrokeWidth() / 2, x, y)) {
                return CollisionTool.SELECTMOTIONTYPE.TYPETRANSLATE;
            }
            if (plist != null && plist.size() > 0 && CollisionTool.containsPoint(plist.get(plist.size() - 1), paintPoint.getStrokeWidth() / 2, x, y)) {
                return CollisionTool.SELECTMOTIONTYPE.TYPEROTATE;
            }
            return CollisionTool.SELECTMOTIONTYPE.NO;
        } else if (pathType == PathType.TEXT) {
            // Text has only corner handles and the body to test.
            if (plist != null && CollisionTool.containsPoint(plist.get(0), paintPoint.getStrokeWidth() / 2, x, y)) {
                return CollisionTool.SELECTMOTIONTYPE.LT;
            }
            if (plist != null && CollisionTool.containsPoint(plist.get(1), paintPoint.getStrokeWidth() / 2, x, y)) {
                return CollisionTool.SELECTMOTIONTYPE.RT;
            }
            if (plist != null && CollisionTool.containsPoint(plist.get(3), paintPoint.getStrokeWidth() / 2, x, y)) {
                return CollisionTool.SELECTMOTIONTYPE.RB;
            }
            if (plist != null && CollisionTool.containsPoint(plist.get(2), paintPoint.getStrokeWidth() / 2, x, y)) {
                return CollisionTool.SELECTMOTIONTYPE.LB;
            }
            if (newPath != null && CollisionTool.containsPoint(newPath, paint.getStrokeWidth() / 2, x, y)) {
                return CollisionTool.SELECTMOTIONTYPE.TYPETRANSLATE;
            }
            return CollisionTool.SELECTMOTIONTYPE.NO;
        } else {
            // Corners and midpoints are tested clockwise from LT, and index 8 is the rotate
            // circle.
            if (plist != null && CollisionTool.containsPoint(plist.get(0), paintPoint.getStrokeWidth() / 2, x, y)) {
                return CollisionTool.SELECTMOTIONTYPE.LT;
            }
            if (plist != null && CollisionTool.containsPoint(plist.get(4), paintPoint.getStrokeWidth() / 2, x, y)) {
                return CollisionTool.SELECTMOTIONTYPE.c1;
            }
            if (plist != null && CollisionTool.containsPoint(plist.get(1), paintPoint.getStrokeWidth() / 2, x, y)) {
                return CollisionTool.SELECTMOTIONTYPE.RT;
            }
            if (plist != null && CollisionTool.containsPoint(plist.get(5), paintPoint.getStrokeWidth() / 2, x, y)) {
                return CollisionTool.SELECTMOTIONTYPE.c2;
            }
            if (plist != null && CollisionTool.containsPoint(plist.get(3), paintPoint.getStrokeWidth() / 2, x, y)) {
                return CollisionTool.SELECTMOTIONTYPE.RB;
            }
            if (plist != null && CollisionTool.containsPoint(plist.get(6), paintPoint.getStrokeWidth() / 2, x, y)) {
                return CollisionTool.SELECTMOTIONTYPE.c3;
            }
            if (plist != null && CollisionTool.containsPoint(plist.get(2), paintPoint.getStrokeWidth() / 2, x, y)) {
                return CollisionTool.SELECTMOTIONTYPE.LB;
            }
            if (plist != null && CollisionTool.containsPoint(plist.get(7), paintPoint.getStrokeWidth() / 2, x, y)) {
                return CollisionTool.SELECTMOTIONTYPE.c4;
            }
            if (plist != null && plist.size() > 8 && CollisionTool.containsPoint(plist.get(8), paintPoint.getStrokeWidth() / 2, x, y)) {
                return CollisionTool.SELECTMOTIONTYPE.TYPEROTATE;
            }
            if (newPath != null && CollisionTool.containsPoint(newPath, paint.getStrokeWidth() / 2, x, y)) {
                return CollisionTool.SELECTMOTIONTYPE.TYPETRANSLATE;
            }
            return CollisionTool.SELECTMOTIONTYPE.NO;
        }
    }
}
