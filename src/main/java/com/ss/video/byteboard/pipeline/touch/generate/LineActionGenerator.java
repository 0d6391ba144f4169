/*
 * Converts a drag into straight-line actions in board units. objectID, zIndex, start point and
 * Style are fixed at ACTION_DOWN and shared by every action of the gesture, which is why
 * ACTION_DOWN must precede moves. Short drags produce nothing. Once past the threshold,
 * generateAction emits phase 0, then phase 1 updates spaced by the time helper, then phase 2 on
 * ACTION_UP or ACTION_CANCEL.
 */
package com.ss.video.byteboard.pipeline.touch.generate;

import android.view.MotionEvent;
import android.view.View;

import com.ss.video.byteboard.internal.WhiteBoardDrawer;
import com.ss.video.byteboard.model.action.LineAction;
import com.ss.video.byteboard.model.action.Point;
import com.ss.video.byteboard.model.action.Style;
import com.ss.video.byteboard.model.event.ActionsNodeEvent;
import com.ss.video.byteboard.pipeline.PipeLineContext;
import com.ss.video.byteboard.util.ObjectIDUtil;
import com.ss.video.byteboard.util.SizeUtil;
import com.ss.video.byteboard.util.interval.TimeInterval;

import java.util.HashMap;

public class LineActionGenerator implements IActionGenerator {

    private WhiteBoardDrawer whiteBoardDrawer;

    public LineActionGenerator(PipeLineContext pipeLineContext) {
        this.whiteBoardDrawer = pipeLineContext.getWhiteBoardDrawer();
    }

    /**
     * Fixed end of the line for the whole gesture, captured in board units at ACTION_DOWN.
     */
    private Point startPoint;

    private Style style;
    private String objectID;
    private long zIndex;
    private boolean isStartGenerated = false;
    private final TimeInterval intervalHelper = new TimeInterval(40);

    /**
     * Style is only replaced when width or color has changed, so lines drawn with the same
     * settings reuse one instance.
     */
    private void updateConfig() {
        //config 改变了 才会重新拷贝一次
        int width = (int) whiteBoardDrawer.getEditConfig().getShapeWidth();
        int color = whiteBoardDrawer.getEditConfig().getShapeColor();
        if (style == null || width != style.width || color != style.color) {
            style = new Style(color, width);
        }
    }

    @Override
    public ActionsNodeEvent generate(View view, MotionEvent event, HashMap<String, String> shapes) {
        int x = SizeUtil.pxToSizeWidth(event.getX(), whiteBoardDrawer.getUiConfig());
        int y = SizeUtil.pxToSizeHeight(event.getY(), whiteBoardDrawer.getUiConfig());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                updateConfig();
                objectID = ObjectIDUtil.generateObjectID();
                zIndex = ObjectIDUtil.generateZindex();
                startPoint = new Point(x, y);
                isStartGenerated = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!isStartGenerated) {
                    int moveDistanceThreshold = 200;
                    // The larger axis offset must exceed 200. From (0, 0), a move to (150, 180)
                    // stays silent, while (210, 30) gives 210 and emits phase 0.
                    if (Math.max(Math.abs(x - startPoint.x), Math.abs(y - startPoint.y)) > moveDistanceThreshold) {
                        isStartGenerated = true;
                        // Resets the time helper at phase 0, so the first phase 1 update is
                        // measured from this event.
                        intervalHelper.update();
                        return generateAction(x, y, 0);
                    }
                } else if (intervalHelper.updateIfValid()) {
                    return generateAction(x, y, 1);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Without a phase 0 there is nothing to close, so a release before the threshold
                // returns null.
                if (isStartGenerated) {
                    return generateAction(x, y, 2);
                }
                break;
            default:
                break;
        }
        return null;
    }

    @Override
    public ActionsNodeEvent destroy() {
        return null;
    }

    private ActionsNodeEvent generateAction(int x, int y, int phaseType) {
        LineAction action = new LineAction();
        action.setWhiteBoardDrawer(whiteBoardDrawer);
        action.startPoint = startPoint;
        action.endPoint = new Point(x, y);
        // Style, objectID and zIndex are read from fields, so each action carries the values set
        // at ACTION_DOWN.
        action.style = style;
        action.objectID = objectID;
        action.zIndex = zIndex;
        action.updateTimestamp();
        action.phaseType = phaseType;
        return new ActionsNodeEvent(action);
    }
}
