/*
 * Turns one touch gesture into arrow actions in board units that share the objectID, zIndex, start
 * point and Style fixed at ACTION_DOWN, so ACTION_DOWN must come first. Nothing is emitted until
 * the drag passes a distance threshold. generateAction then builds phase 0 once, throttled phase 1
 * updates while moving, and phase 2 on release or cancel.
 */
package com.ss.video.byteboard.pipeline.touch.generate;

import android.view.MotionEvent;
import android.view.View;

import com.ss.video.byteboard.internal.WhiteBoardDrawer;
import com.ss.video.byteboard.model.action.ArrowAction;
import com.ss.video.byteboard.model.action.Point;
import com.ss.video.byteboard.model.action.Style;
import com.ss.video.byteboard.model.event.ActionsNodeEvent;
import com.ss.video.byteboard.pipeline.PipeLineContext;
import com.ss.video.byteboard.util.ObjectIDUtil;
import com.ss.video.byteboard.util.SizeUtil;
import com.ss.video.byteboard.util.interval.TimeInterval;

import java.util.HashMap;

public class ArrowActionGenerator implements IActionGenerator {

    private WhiteBoardDrawer whiteBoardDrawer;

    public ArrowActionGenerator(PipeLineContext pipeLineContext) {
        this.whiteBoardDrawer = pipeLineContext.getWhiteBoardDrawer();
    }

    private Point startPoint;

    private Style style;
    private String objectID;
    private long zIndex;
    /**
     * Gates both the throttled updates and the closing phase 2 event; only the next ACTION_DOWN
     * clears it.
     */
    private boolean isStartGenerated = false;
    private final TimeInterval intervalHelper = new TimeInterval(40);

    /**
     * Keeps the current Style unless the edit config's width or color differs, so arrows drawn
     * with unchanged settings share one Style object.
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
        // Coordinates are mapped into board size units, so the threshold below is measured in
        // those units, not pixels.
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
                    // This uses the larger of the two axis offsets. From (100, 100), a move to
                    // (250, 350) gives max(150, 250) = 250 > 200 and starts the arrow; a tap never
                    // emits anything.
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
        ArrowAction action = new ArrowAction();
        action.setWhiteBoardDrawer(whiteBoardDrawer);
        // The same startPoint instance goes on every action of the gesture; only endPoint is new
        // each time.
        action.startPoint = startPoint;
        action.endPoint = new Point(x, y);
        action.style = style;
        action.objectID = objectID;
        action.zIndex = zIndex;
        action.updateTimestamp();
        action.phaseType = phaseType;
        return new ActionsNodeEvent(action);
    }
}
