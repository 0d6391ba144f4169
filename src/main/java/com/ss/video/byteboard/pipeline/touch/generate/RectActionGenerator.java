/*
 * Builds rectangle actions from a drag. The ACTION_DOWN point becomes leftTop for the whole
 * gesture and the current touch point becomes rightBottom. All actions of one gesture share the
 * objectID, zIndex and Style set at ACTION_DOWN. Emission starts only after the drag exceeds the
 * threshold, with phase 0 first, then throttled phase 1 updates, then phase 2 at release or
 * cancel.
 */
package com.ss.video.byteboard.pipeline.touch.generate;

import android.view.MotionEvent;
import android.view.View;

import com.ss.video.byteboard.internal.WhiteBoardDrawer;
import com.ss.video.byteboard.model.action.Point;
import com.ss.video.byteboard.model.action.RectAction;
import com.ss.video.byteboard.model.action.Style;
import com.ss.video.byteboard.model.event.ActionsNodeEvent;
import com.ss.video.byteboard.pipeline.PipeLineContext;
import com.ss.video.byteboard.util.ObjectIDUtil;
import com.ss.video.byteboard.util.SizeUtil;
import com.ss.video.byteboard.util.interval.TimeInterval;

import java.util.HashMap;

public class RectActionGenerator implements IActionGenerator {

    private WhiteBoardDrawer whiteBoardDrawer;

    public RectActionGenerator(PipeLineContext pipeLineContext) {
        this.whiteBoardDrawer = pipeLineContext.getWhiteBoardDrawer();
    }

    /**
     * Corner captured at ACTION_DOWN and kept for every action of the gesture.
     */
    private Point startPoint;

    private Style style;
    private String objectID;
    private long zIndex;
    private boolean isStartGenerated = false;
    private final TimeInterval intervalHelper = new TimeInterval(40);

    /**
     * Replaces the Style only when the configured shape width or color differs from the current
     * one.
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
        // Coordinates are in board size units, which both the threshold and the stored corners
        // use.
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
                    // A rectangle starts once either side would exceed 200: from (50, 50), a move
                    // to (60, 300) gives max(10, 250) = 250.
                    if (Math.max(Math.abs(x - startPoint.x), Math.abs(y - startPoint.y)) > moveDistanceThreshold) {
                        isStartGenerated = true;
                        intervalHelper.update();
                        return generateAction(x, y, 0);
                    }
                } else if (intervalHelper.updateIfValid()) {
                    return generateAction(x, y, 1);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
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
        RectAction action = new RectAction();
        action.setWhiteBoardDrawer(whiteBoardDrawer);
        action.leftTop = startPoint;
        // The drag point is taken as given, so rightBottom may lie above or to the left of leftTop
        // when dragging up or left.
        action.rightBottom = new Point(x, y);
        action.style = style;
        action.objectID = objectID;
        action.updateTimestamp();
        action.phaseType = phaseType;
        action.zIndex = zIndex;
        return new ActionsNodeEvent(action);
    }

}
