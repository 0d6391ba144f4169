/*
 * Erases finished shapes touched by the pointer. ACTION_DOWN takes the finished holder list from
 * RenderDataProvider, and each allowed down or move point is tested against it by
 * handleEraseActionMove. Holders that are hit are removed from the list, so each object ID is
 * reported at most once per gesture. Other actions, including release, produce nothing.
 */
package com.ss.video.byteboard.pipeline.touch.generate;

import android.view.MotionEvent;
import android.view.View;

import com.ss.video.byteboard.internal.WhiteBoardDrawer;
import com.ss.video.byteboard.model.action.EraseAction;
import com.ss.video.byteboard.model.event.ActionsNodeEvent;
import com.ss.video.byteboard.pipeline.PipeLineContext;
import com.ss.video.byteboard.pipeline.render.RenderDataProvider;
import com.ss.video.byteboard.pipeline.render.holder.BaseHolder;
import com.ss.video.byteboard.util.ObjectIDUtil;
import com.ss.video.byteboard.util.interval.TimeInterval;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class EraseActionGenerator implements IActionGenerator {

    private RenderDataProvider renderDataProvider;
    private WhiteBoardDrawer whiteBoardDrawer;

    public EraseActionGenerator(PipeLineContext pipeLineContext) {
        this.renderDataProvider = pipeLineContext.getRenderDataProvider();
        this.whiteBoardDrawer = pipeLineContext.getWhiteBoardDrawer();
    }

    /**
     * Throttles hit tests. The down point is tested only if updateIfValid passes right after
     * update() resets the helper.
     */
    private TimeInterval intervalHelper = new TimeInterval(20);
    /**
     * Snapshot taken at each ACTION_DOWN and shrunk as shapes are erased; when it is null, all hit
     * tests are skipped.
     */
    List<BaseHolder> drawHolders;

    @Override
    public ActionsNodeEvent generate(View view, MotionEvent event, HashMap<String, String> shapes) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                intervalHelper.update();
                drawHolders = renderDataProvider.copyDrawShapeHoldersFinished();
                if (!intervalHelper.updateIfValid()) {
                    break;
                }
                // Raw view pixels from the event are passed here, unlike the shape generators,
                // which convert through SizeUtil.
                if (drawHolders != null)
                    return handleEraseActionMove(event.getX(), event.getY());

            }
            break;
            case MotionEvent.ACTION_MOVE:
                if (!intervalHelper.updateIfValid()) {
                    break;
                }
                if (drawHolders != null)
                    return handleEraseActionMove(event.getX(), event.getY());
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

    private ActionsNodeEvent handleEraseActionMove(float x, float y) {
        ActionsNodeEvent event = new ActionsNodeEvent();
        Iterator<BaseHolder> iterator = drawHolders.iterator();
        EraseAction eraseAction = new EraseAction();
        eraseAction.setWhiteBoardDrawer(whiteBoardDrawer);
        BaseHolder drawHolder;
        while (iterator.hasNext()) {
            drawHolder = iterator.next();
            // Several holders can match one point; all of their IDs go into a single EraseAction.
            if (drawHolder.doCollisionWith(x, y)) {
                eraseAction.deleteObjectIDList.add(drawHolder.getAction().objectID);
                //remove
                iterator.remove();
            }
        }
        // A point that hits nothing returns null rather than an empty erase event.
        if (eraseAction.deleteObjectIDList.size() > 0) {
            eraseAction.objectID = ObjectIDUtil.generateObjectID();
            eraseAction.updateTimestamp();
            event.actionList.add(eraseAction);
            return event;
        }
        return null;
    }
}
