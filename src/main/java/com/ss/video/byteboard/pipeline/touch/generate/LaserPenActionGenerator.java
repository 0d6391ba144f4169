/*
 * Streams laser pointer points. Each accepted touch point becomes a LaserPenAction in an
 * ActionsNodeEvent marked not to render: phase 0 at ACTION_DOWN, phase 1 on moves, and phase 2 on
 * release, cancel or pointer up. Moves are accepted only when the distance helper allows them and
 * while the per-gesture count stays below MAX_COUNT. Nothing is produced when cursor sync is off
 * in the edit config.
 */
package com.ss.video.byteboard.pipeline.touch.generate;

import android.view.MotionEvent;
import android.view.View;

import com.ss.video.byteboard.internal.WhiteBoardDrawer;
import com.ss.video.byteboard.model.action.BaseAction;
import com.ss.video.byteboard.model.action.LaserPenAction;
import com.ss.video.byteboard.model.action.PenPoint;
import com.ss.video.byteboard.model.event.ActionsNodeEvent;
import com.ss.video.byteboard.pipeline.PipeLineContext;
import com.ss.video.byteboard.util.ObjectIDUtil;
import com.ss.video.byteboard.util.SizeUtil;
import com.ss.video.byteboard.util.interval.DistanceInterval;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LaserPenActionGenerator implements IActionGenerator {

    /**
     * Caps points per gesture. Down sets count to 1 and moves emit only while count is below 2500,
     * so a gesture yields at most 2499 move points plus its start and end.
     */
    private static final int MAX_COUNT = 2500;
    private WhiteBoardDrawer whiteBoardDrawer;

    public LaserPenActionGenerator(PipeLineContext pipeLineContext) {
        this.whiteBoardDrawer = pipeLineContext.getWhiteBoardDrawer();
    }

    private DistanceInterval intervalHelper = new DistanceInterval(100);
    private boolean isStarted = false;

    private int count = 0;


    @Override
    public ActionsNodeEvent generate(View view, MotionEvent event, HashMap<String, String> shapes) {
        // This check runs before the switch, so when sync is off, isStarted and count are not
        // updated either.
        if (!whiteBoardDrawer.getEditConfig().isEnableCursorSync()) {
            return null;
        }
        int x = SizeUtil.pxToSizeWidth(event.getX(), whiteBoardDrawer.getUiConfig());
        int y = SizeUtil.pxToSizeHeight(event.getY(), whiteBoardDrawer.getUiConfig());
        ActionsNodeEvent actionNode = null;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                intervalHelper.update(x, y);
                count = 1;
                isStarted = true;
                if (whiteBoardDrawer != null) {
                    whiteBoardDrawer.sendChangeCursorState(1, 6);
                }
                actionNode = generateEvent(x, y, 0);
                break;
            case MotionEvent.ACTION_MOVE: {
                // isStarted blocks moves that arrive without a prior ACTION_DOWN or after release.
                if (isStarted && intervalHelper.updateIfValid(x, y) && count < MAX_COUNT) {
                    count++;
                    actionNode = generateEvent(x, y, 1);
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_POINTER_UP:
                // Clearing isStarted here makes a second release event in the same gesture produce
                // nothing.
                if (isStarted) {
                    isStarted = false;
                    count = 0;
                    actionNode = generateEvent(x, y, 2);
                }
            default:
                break;
        }
        return actionNode;
    }

    @Override
    public ActionsNodeEvent destroy() {
        return null;
    }

    private ActionsNodeEvent generateEvent(int x, int y, int phaseType) {
        long timestamp = ObjectIDUtil.generateSequence();
        // The sequence value from ObjectIDUtil fills the point's timestamp slot; no objectID or
        // style is set on the laser action.
        PenPoint penPoint = new PenPoint(x, y, timestamp, 0);

        List<BaseAction> actionList = new ArrayList<>();
        LaserPenAction laserPenAction = new LaserPenAction(penPoint);
        laserPenAction.phaseType = phaseType;
        laserPenAction.setWhiteBoardDrawer(whiteBoardDrawer);
        actionList.add(laserPenAction);

        ActionsNodeEvent actionsNodeEvent = new ActionsNodeEvent(actionList);
        actionsNodeEvent.setNeedRender(false);
        return actionsNodeEvent;
    }
}
