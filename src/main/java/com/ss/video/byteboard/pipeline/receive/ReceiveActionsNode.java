/*
 * Entry of actions that come from the engine (other users, undo/redo, page refresh) into the
 * pipeline. They get the drawer that renders them and are never sent back.
 */
package com.ss.video.byteboard.pipeline.receive;

import com.ss.video.byteboard.internal.WhiteBoardDrawer;
import com.ss.video.byteboard.model.action.BaseAction;
import com.ss.video.byteboard.model.action.ClearAction;
import com.ss.video.byteboard.model.event.ActionsNodeEvent;
import com.ss.video.byteboard.pipeline.Node;

import java.util.ArrayList;
import java.util.List;

public class ReceiveActionsNode extends Node<ActionsNodeEvent> {

    private final WhiteBoardDrawer whiteBoardDrawer;

    public ReceiveActionsNode(WhiteBoardDrawer whiteBoardDrawer) {
        this.whiteBoardDrawer = whiteBoardDrawer;
    }

    /**
     * Incremental actions of one user; null entries are skipped.
     */
    public void receiveActions(String user, BaseAction[] actions) {
        List<BaseAction> actionList = new ArrayList<>();
        for (BaseAction action : actions) {
            if (action != null) {
                action.operator = user;
                actionList.add(action);
            }
        }
        onInput(new ActionsNodeEvent(actionList));
    }

    /**
     * The whole page: what is drawn is cleared first, then every action is drawn again.
     */
    public void refreshAllObjects(BaseAction[] actions) {
        List<BaseAction> actionList = new ArrayList<>();
        ClearAction clearAction = new ClearAction();
        clearAction.setFromLocal(false);
        actionList.add(clearAction);
        for (BaseAction action : actions) {
            if (action != null) {
                actionList.add(action);
            }
        }
        onInput(new ActionsNodeEvent(actionList));
    }

    @Override
    public void onInput(ActionsNodeEvent event) {
        for (BaseAction action : event.actionList) {
            action.setWhiteBoardDrawer(whiteBoardDrawer);
        }
        event.isNeedSend = false;
        output(event);
    }
}
