/*
 * Forwards every action event downstream for local rendering first, then, if the event is marked
 * for sending, passes it to the drawer. A type-7 action only moves the cursor and ends the
 * handling of that event. Otherwise each action's native handle is gathered into one batch send,
 * followed by a cursor-state call for each type-0 action with phase 2.
 */
package com.ss.video.byteboard.pipeline.send;

import com.ss.video.byteboard.internal.WhiteBoardDrawer;
import com.ss.video.byteboard.jni.NativeUtil;
import com.ss.video.byteboard.model.action.BaseAction;
import com.ss.video.byteboard.model.action.LaserPenAction;
import com.ss.video.byteboard.model.action.PenPoint;
import com.ss.video.byteboard.model.event.ActionsNodeEvent;
import com.ss.video.byteboard.pipeline.Node;

import java.util.ArrayList;

public class SendActionsNode extends Node<ActionsNodeEvent> {
    private WhiteBoardDrawer whiteBoardDrawer;

    public SendActionsNode(WhiteBoardDrawer whiteBoardDrawer){
        this.whiteBoardDrawer = whiteBoardDrawer;
    }

    public void requestRefreshAllObjects(int type){
        whiteBoardDrawer.requestRefreshAllObjects(type);
    }

    public WhiteBoardDrawer getWhiteBoardDrawer(){
        return whiteBoardDrawer;
    }

    @Override
    public void onInput(ActionsNodeEvent actionEvent) {
        //本地绘制的部分，需要直接本地渲染出来
        output(actionEvent);

        // An empty list or `isNeedSend` false means the event is only rendered locally.
        if(!actionEvent.actionList.isEmpty() && actionEvent.isNeedSend) {
            //激光笔只移动光标，不发送action
            for(BaseAction baseAction : actionEvent.actionList) {
                // The first type-7 action ends the whole call, so any other actions in the same
                // event are neither batched nor checked for cursor state.
                if(baseAction.getActionType() == 7){
                    LaserPenAction laserPenAction = (LaserPenAction)baseAction;
                    PenPoint cur = laserPenAction.getPenPoint();

                    long[] ptrArray = new long[1];
                    ptrArray[0] = cur.convertToNative();

                    whiteBoardDrawer.moveCursor(ptrArray);

                    if(baseAction.phaseType == 2){
                        whiteBoardDrawer.sendChangeCursorState(0, 6);
                    }
                    return;
                }
            }

            //拿到所有nativeHandle，批量send
            ArrayList<Long> actionPtrs = new ArrayList<>(actionEvent.actionList.size());
            // Handles that fail the validity check are dropped, so the array can be shorter than
            // the list; with no valid handle, `sendActions` is not called.
            for(int i = 0; i < actionEvent.actionList.size(); i++){
                long nativeActionPtr = actionEvent.actionList.get(i).convertToNative();
                if (NativeUtil.isNativePtrValid(nativeActionPtr)) {
                    actionPtrs.add(nativeActionPtr);
                }
            }

            if(actionPtrs.size() > 0){
                long[] ptrArray = new long[actionPtrs.size()];
                for(int i = 0; i < actionPtrs.size(); i++){
                    ptrArray[i] = actionPtrs.get(i);
                }

                whiteBoardDrawer.sendActions(ptrArray);
            }

            // Runs after the batch send so the cursor change follows the actions; each matching
            // action makes its own call.
            for(BaseAction baseAction : actionEvent.actionList) {
                if(baseAction.getActionType() == 0 && baseAction.phaseType == 2){
                    whiteBoardDrawer.sendChangeCursorState(0, 2);
                }
            }
        }
    }


}
