/*
 * Keeps one drawn object of the page: the action it came from and the shape that draws it, made
 * from the action type (3 rectangle, 4 ellipse, 1 line, 2 arrow, 5 text, 6 image). The eraser and
 * select tools hit-test through it. A new view size rebuilds the shape, which reads its pixel
 * positions when made.
 */
package com.ss.video.byteboard.pipeline.render.holder;

import android.graphics.Canvas;
import android.graphics.RectF;

import com.ss.video.byteboard.model.action.ArrowAction;
import com.ss.video.byteboard.model.action.BaseAction;
import com.ss.video.byteboard.model.action.CircleAction;
import com.ss.video.byteboard.model.action.ImageAction;
import com.ss.video.byteboard.model.action.LineAction;
import com.ss.video.byteboard.model.action.RectAction;
import com.ss.video.byteboard.model.action.TextAction;
import com.ss.video.byteboard.model.action.Transform;
import com.ss.video.byteboard.pipeline.render.graphics.Arrow;
import com.ss.video.byteboard.pipeline.render.graphics.BaseShape;
import com.ss.video.byteboard.pipeline.render.graphics.Ellipse;
import com.ss.video.byteboard.pipeline.render.graphics.Image;
import com.ss.video.byteboard.pipeline.render.graphics.Rectangle;
import com.ss.video.byteboard.pipeline.render.graphics.Segment;
import com.ss.video.byteboard.pipeline.render.graphics.Text;
import com.ss.video.byteboard.util.CollisionTool;

public class BaseHolder {

    protected BaseAction action;

    protected BaseShape shape;

    protected BaseHolder(BaseAction action, BaseShape shape) {
        this.action = action;
        this.shape = shape;
    }

    public BaseHolder(BaseAction action) {
        this(action, createShape(action));
    }

    /**
     * Null for types that draw nothing by themselves.
     */
    private static BaseShape createShape(BaseAction action) {
        BaseShape shape;
        switch (action.getActionType()) {
            case 1:
                shape = new Segment((LineAction) action);
                break;
            case 2:
                shape = new Arrow((ArrowAction) action);
                break;
            case 3:
                shape = new Rectangle((RectAction) action);
                break;
            case 4:
                shape = new Ellipse((CircleAction) action);
                break;
            case 5:
                shape = new Text((TextAction) action);
                break;
            case 6:
                shape = new Image((ImageAction) action);
                break;
            default:
                return null;
        }
        return shape;
    }

    public BaseAction getAction() {
        return action;
    }

    public void draw(Canvas canvas) {
        if (shape != null) {
            shape.draw(canvas);
        }
    }

    /**
     * The shape may draw a copy of the action, so both get the new transform.
     */
    public void setTransform(Transform transform) {
        action.transform = transform;
        if (shape != null && shape.getAction() != null) {
            shape.getAction().transform = transform;
        }
    }

    public boolean doCollisionWith(float x, float y) {
        return shape != null && shape.getBoundingBox() != null && shape.doCollisionWith(x, y);
    }

    public CollisionTool.SELECTMOTIONTYPE collisionWithPath(float x, float y) {
        if (shape == null || shape.getBoundingBox() == null) {
            return CollisionTool.SELECTMOTIONTYPE.NO;
        }
        return shape.collisionWithPath(x, y);
    }

    public RectF getBoundingBox() {
        return shape == null ? null : shape.getBoundingBox();
    }

    public void onViewSizeChanged(int width, int height, Canvas canvas) {
        shape = createShape(action);
    }
}
