/*
 * The batch of actions that moves from node to node in the pipeline. isNeedSend is cleared for
 * actions that came from the engine, and needRender is cleared for actions that only go out
 * (laser points).
 */
package com.ss.video.byteboard.model.event;

import com.ss.video.byteboard.model.action.BaseAction;

import java.util.ArrayList;
import java.util.List;

public class ActionsNodeEvent {

    public List<BaseAction> actionList = new ArrayList<>();

    public boolean isNeedSend = true;

    public boolean isEdit = false;

    private boolean needRender = true;

    public ActionsNodeEvent() {
    }

    public ActionsNodeEvent(List<BaseAction> actionList) {
        this.actionList = actionList;
    }

    public ActionsNodeEvent(BaseAction action) {
        this.actionList.add(action);
    }

    public boolean isNeedRender() {
        return needRender;
    }

    public void setNeedRender(boolean needRender) {
        this.needRender = needRender;
    }
}
