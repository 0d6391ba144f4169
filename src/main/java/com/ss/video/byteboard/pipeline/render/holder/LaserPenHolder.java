/*
 * Keeps the laser pointers of all users in one LaserPen shape, stored under
 * LaserPenAction.OBJECT_ID; each new point moves its user's pointer.
 */
package com.ss.video.byteboard.pipeline.render.holder;

import com.ss.video.byteboard.model.action.BaseAction;
import com.ss.video.byteboard.model.action.LaserPenAction;
import com.ss.video.byteboard.pipeline.render.graphics.LaserPen;

public class LaserPenHolder extends BaseHolder {

    private final LaserPen laserPen;

    public LaserPenHolder(LaserPenAction action) {
        this(action, new LaserPen(action));
    }

    private LaserPenHolder(LaserPenAction action, LaserPen laserPen) {
        super(action, laserPen);
        this.laserPen = laserPen;
    }

    @Override
    public BaseAction getAction() {
        return laserPen.getAction();
    }

    public void addAction(LaserPenAction action) {
        this.action = action;
        laserPen.addAction(action);
    }

    public void updateCursorStyles() {
        laserPen.updateCursorStyles();
    }
}
