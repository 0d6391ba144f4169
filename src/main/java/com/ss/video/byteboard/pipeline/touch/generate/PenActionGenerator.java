/*
 * Builds freehand strokes. ACTION_DOWN fixes Style, objectID and zIndex and emits phase 0 at once.
 * Accepted moves add phase 1 points, and release, cancel or pointer up emit phase 2. Each event
 * holds one PenAction with a single PenPoint, and all of a stroke's actions share its objectID.
 * Moves are spaced by the distance helper and capped by MAX_COUNT.
 */
package com.ss.video.byteboard.pipeline.touch.generate;

import android.view.MotionEvent;
import android.view.View;

import com.ss.video.byteboard.internal.WhiteBoardDrawer;
import com.ss.video.byteboard.model.action.PenAction;
import com.ss.video.byteboard.model.action.PenPoint;
import com.ss.video.byteboard.model.action.Style;
import com.ss.video.byteboard.model.event.ActionsNodeEvent;
import com.ss.video.byteboard.pipeline.PipeLineContext;
import com.ss.video.byteboard.util.ObjectIDUtil;
import com.ss.video.byteboard.util.SizeUtil;
import com.ss.video.byteboard.util.interval.DistanceInterval;

import java.util.HashMap;

public class PenActionGenerator implements IActionGenerator {

    private WhiteBoardDrawer whiteBoardDrawer;

    public PenActionGenerator(PipeLineContext pipeLineContext) {
        this.whiteBoardDrawer = pipeLineContext.getWhiteBoardDrawer();
    }

    /**
     * Count is set to 1 at down and moves are allowed while count < 2500, so a stroke has at most
     * 2499 move points, or 2501 points with its start and end.
     */
    private static final int MAX_COUNT = 2500;

    private DistanceInterval intervalHelper = new DistanceInterval(100);
    private Style style;
    private String objectID;
    private long zIndex;
    /**
     * Set at ACTION_DOWN and cleared at the first release, so moves and releases outside a stroke
     * produce nothing.
     */
    private boolean isStarted = false;

    private int count = 0;


    @Override
    public ActionsNodeEvent generate(View view, MotionEvent event, HashMap<String, String> shapes) {
        int x = SizeUtil.pxToSizeWidth(event.getX(), whiteBoardDrawer.getUiConfig());
        int y = SizeUtil.pxToSizeHeight(event.getY(), whiteBoardDrawer.getUiConfig());
        ActionsNodeEvent actionNode = null;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (whiteBoardDrawer != null) {
                    whiteBoardDrawer.sendChangeCursorState(2, 2);
                }
                // Must run before generateEvent, which passes the current style into the action.
                updateConfig();
                objectID = ObjectIDUtil.generateObjectID();
                zIndex = ObjectIDUtil.generateZindex();
                // Seeds the distance helper with the down point before any move is compared.
                intervalHelper.update(x, y);
                count = 1;
                isStarted = true;
                actionNode = generateEvent(x, y, 0);
                break;
            case MotionEvent.ACTION_MOVE: {
                if (isStarted && intervalHelper.updateIfValid(x, y) && count < MAX_COUNT) {
                    count++;
                    actionNode = generateEvent(x, y, 1);
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_POINTER_UP:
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

    /**
     * Reads the pen width and color, not the shape settings, and swaps Style only when either one
     * changed.
     */
    private void updateConfig() {
        //config 改变了 才会重新拷贝一次
        int width = (int) whiteBoardDrawer.getEditConfig().getPenWidth();
        int color = whiteBoardDrawer.getEditConfig().getPenColor();
        if (style == null || width != style.width || color != style.color) {
            style = new Style(color, width);
        }
    }

    private ActionsNodeEvent generateEvent(int x, int y, int phaseType) {
        // One sequence value serves as both the point's timestamp and the action's timestamp.
        long timestamp = ObjectIDUtil.generateSequence();
        PenPoint penPoint = new PenPoint(x, y, timestamp, 0);
        PenAction action = new PenAction(penPoint, style);
        action.setWhiteBoardDrawer(whiteBoardDrawer);
        action.setObjectId(objectID);
        action.timestamp = timestamp;
        action.zIndex = zIndex;
        action.phaseType = phaseType;
        return new ActionsNodeEvent(action);
    }

}
