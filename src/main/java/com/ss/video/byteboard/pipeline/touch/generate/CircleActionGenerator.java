/*
 * Builds circle actions from a drag as a bounding box: the ACTION_DOWN point is leftTop, and the
 * current touch point, pushed away where needed, is rightBottom. objectID, zIndex and Style are
 * fixed at ACTION_DOWN and shared by the whole gesture. Nothing is emitted before the drag passes
 * the threshold. After that come phase 0, throttled phase 1 updates and phase 2 at release or
 * cancel, each with a new Transform.
 */
package com.ss.video.byteboard.pipeline.touch.generate;

import android.view.MotionEvent;
import android.view.View;

import com.ss.video.byteboard.internal.WhiteBoardDrawer;
import com.ss.video.byteboard.model.action.CircleAction;
import com.ss.video.byteboard.model.action.Point;
import com.ss.video.byteboard.model.action.Style;
import com.ss.video.byteboard.model.action.Transform;
import com.ss.video.byteboard.model.event.ActionsNodeEvent;
import com.ss.video.byteboard.pipeline.PipeLineContext;
import com.ss.video.byteboard.util.ObjectIDUtil;
import com.ss.video.byteboard.util.SizeUtil;
import com.ss.video.byteboard.util.interval.TimeInterval;

import java.util.HashMap;

public class CircleActionGenerator implements IActionGenerator {

    private WhiteBoardDrawer whiteBoardDrawer;

    public CircleActionGenerator(PipeLineContext pipeLineContext) {
        this.whiteBoardDrawer = pipeLineContext.getWhiteBoardDrawer();
    }

    private Point startPoint;

    private Style style;
    private String objectID;
    private long zIndex;
    /**
     * Set once the threshold is passed; phase 1 and phase 2 events depend on it, and only
     * ACTION_DOWN resets it.
     */
    private boolean isStartGenerated = false;
    private final TimeInterval intervalHelper = new TimeInterval(40);

    /**
     * Style is replaced only when the configured width or color changed. generateAction reads
     * style.width, so this must run at ACTION_DOWN before any action is built.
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
                    // With start (100, 100), a move to (320, 120) gives max(220, 20) = 220 > 200,
                    // so phase 0 is emitted.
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
        CircleAction action = new CircleAction();
        action.setWhiteBoardDrawer(whiteBoardDrawer);
        action.leftTop = startPoint;
        //keep each side of the bounding box wider than twice the stroke width
        int offsetX = startPoint.x - x;
        int offsetY = startPoint.y - y;
        int doubleStyleWidth = 2 * style.width;
        // Example: style width 5 gives doubleStyleWidth 10. With start x 100, x 105 (offset -5)
        // becomes 111 and x 95 (offset 5) becomes 89. An offset of 0 counts as dragging right.
        if (Math.abs(offsetX) <= doubleStyleWidth) {
            if (offsetX <= 0) {
                x = startPoint.x + 1 + doubleStyleWidth;
            } else {
                x = startPoint.x - 1 - doubleStyleWidth;
            }
        }
        // Same rule on the vertical axis; larger offsets, such as 100 to 150, leave y untouched.
        if (Math.abs(offsetY) <= doubleStyleWidth) {
            if (offsetY <= 0) {
                y = startPoint.y + 1 + doubleStyleWidth;
            } else {
                y = startPoint.y - 1 - doubleStyleWidth;
            }
        }
        action.rightBottom = new Point(x, y);
        action.style = style;
        action.objectID = objectID;
        action.updateTimestamp();
        action.phaseType = phaseType;
        action.zIndex = zIndex;
        // A fresh default Transform goes on every action.
        action.transform = new Transform();
        return new ActionsNodeEvent(action);
    }
}
