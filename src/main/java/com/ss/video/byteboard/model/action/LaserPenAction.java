/*
 * One point of a laser pointer. It is never stored as a drawing: SendActionsNode sends only its
 * point as cursor data, and all users' points share one holder under OBJECT_ID.
 */
package com.ss.video.byteboard.model.action;

import com.ss.video.byteboard.config.BoardConfig;

public class LaserPenAction extends BaseAction {

    public static final String OBJECT_ID = "laser_pen";

    private final String userId;

    private final PenPoint penPoint;

    // 只更新样式，不移动光标
    public boolean isHide = false;

    public LaserPenAction(PenPoint penPoint) {
        this(BoardConfig.INS.roomInfo().getUserId(), penPoint);
    }

    public LaserPenAction(String userId, PenPoint penPoint) {
        super(7);
        this.userId = userId;
        this.penPoint = penPoint;
        this.objectID = OBJECT_ID;
    }

    public String getUserId() {
        return userId;
    }

    public PenPoint getPenPoint() {
        return penPoint;
    }

    /**
     * Laser points travel as cursor data, never as a native action.
     */
    @Override
    public long convertToNative() {
        return 0;
    }

    @Override
    public LaserPenAction copy() {
        LaserPenAction action = new LaserPenAction(userId, penPoint);
        action.copyActionBaseParams(this);
        action.isHide = this.isHide;
        return action;
    }
}
