/*
 * Turns touches on a bound view into action events and outputs them downstream, using a generator
 * chosen by the current edit type. `setEditType` first outputs whatever the old generator's
 * `destroy` returns, then installs a new generator and tells the view. Text edits use one text
 * generator created in the constructor, which outputs through its listener rather than through
 * touches. Touches do nothing until `setTouchEnable(true)` and `setEditType` have both been
 * called, because the default is disabled and no generator exists before then.
 */
package com.ss.video.byteboard.pipeline.touch;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

import com.ss.video.byteboard.constant.WhiteBoardDefine;
import com.ss.video.byteboard.model.action.ClearAction;
import com.ss.video.byteboard.model.event.ActionsNodeEvent;
import com.ss.video.byteboard.pipeline.Node;
import com.ss.video.byteboard.pipeline.PipeLineContext;
import com.ss.video.byteboard.pipeline.touch.generate.ArrowActionGenerator;
import com.ss.video.byteboard.pipeline.touch.generate.CircleActionGenerator;
import com.ss.video.byteboard.pipeline.touch.generate.EraseActionGenerator;
import com.ss.video.byteboard.pipeline.touch.generate.IActionGenerator;
import com.ss.video.byteboard.pipeline.touch.generate.LaserPenActionGenerator;
import com.ss.video.byteboard.pipeline.touch.generate.LineActionGenerator;
import com.ss.video.byteboard.pipeline.touch.generate.PenActionGenerator;
import com.ss.video.byteboard.pipeline.touch.generate.RectActionGenerator;
import com.ss.video.byteboard.pipeline.touch.generate.SelectActionGenerator;
import com.ss.video.byteboard.pipeline.touch.generate.TextActionGenerator;
import com.ss.video.byteboard.pipeline.touch.view.TouchView;

import java.util.HashMap;

public class TouchNode extends Node<ActionsNodeEvent> {

    /**
     * The value is kept even with no view bound; `bindTouchView` pushes it to each newly bound
     * view.
     */
    private boolean isTouchEnable = false;

    //为true时忽略后续触摸事件，直到新的按下事件
    private boolean isRequestNewDownAction = false;
    private MotionEvent lastEvent = null;
    /**
     * Passed to every `generate` call; it stays null until `setShapes` is called.
     */
    private HashMap<String,String> shapes;



    private TouchView touchView;
    private WhiteBoardDefine.EditType editType;
    private IActionGenerator actionGenerator;
    private TextActionGenerator textActionGenerator;
    private PipeLineContext pipeLineContext;

    public TouchNode(PipeLineContext pipeLineContext) {
        this.pipeLineContext = pipeLineContext;
        textActionGenerator=new TextActionGenerator(pipeLineContext);
        // Events from the text generator skip the touch path; null results are dropped.
        textActionGenerator.setListener(actionsNodeEvent -> {
            if(actionsNodeEvent!=null){
                output(actionsNodeEvent);
            }
        });

    }
    public void setShapes( HashMap<String,String> shapes) {this.shapes = shapes;}

    @SuppressLint("ClickableViewAccessibility")
    public void bindTouchView(TouchView touchView) {
        // Detaches the previous view's listeners so a replaced view no longer feeds this node;
        // passing null only detaches.
        if (this.touchView != null) {
            this.touchView.setOnTouchListener(null);
            this.touchView.setOnTextChangedListener(null);
        }
        this.touchView = touchView;
        if (this.touchView != null) {
            this.touchView.setOnTouchListener(onTouchListener);
            this.touchView.setOnTextChangedListener(textActionGenerator);
            this.touchView.setTouchEnable(isTouchEnable);
        }
    }

    private final View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            if (isTouchEnable && v != null) {

                // While the flag is set, every event except a down is refused; a down clears the
                // flag and is processed.
                if (isRequestNewDownAction && event.getAction() != MotionEvent.ACTION_DOWN) {
                    return false;
                } else {
                    isRequestNewDownAction = false;
                }

                lastEvent = event;
                if (actionGenerator != null) {
                    ActionsNodeEvent actionEvent = actionGenerator.generate(v, event,shapes);
                    // Null or empty results are dropped. An edit result sends its first action
                    // back to the view for re-editing instead of downstream.
                    if (actionEvent != null && actionEvent.actionList != null && actionEvent.actionList.size() > 0) {
                        if (actionEvent.isEdit){
                            touchView.reEditText(actionEvent.actionList.get(0));
                        } else {
                            output(actionEvent);
                        }
                    }
                }
                // In eraser mode returning false leaves the event to the view's own touch
                // handling; other modes consume it.
                return editType != WhiteBoardDefine.EditType.ERASER;
            }
            return false;
        }
    };

    public void setEditType(WhiteBoardDefine.EditType editType) {
        this.editType = editType;

        // Destroying before replacing lets the old tool output any pending action, e.g. switching
        // from PEN to SHAPE_RECT outputs the pen's final event before the rect generator takes
        // over.
        if(actionGenerator != null){
            ActionsNodeEvent actionEvent = actionGenerator.destroy();
            if (actionEvent != null) {
                output(actionEvent);
            }
        }

        switch (editType) {
            case ERASER: {
                actionGenerator = new EraseActionGenerator(pipeLineContext);
                break;
            }
            case PEN: {
                actionGenerator = new PenActionGenerator(pipeLineContext);
                break;
            }
            case SHAPE_LINE: {
                actionGenerator = new LineActionGenerator(pipeLineContext);
                break;
            }
            case SHAPE_RECT: {
                actionGenerator = new RectActionGenerator(pipeLineContext);
                break;
            }
            case SHAPE_CIRCLE: {
                actionGenerator = new CircleActionGenerator(pipeLineContext);
                break;
            }
            case SHAPE_ARROW: {
                actionGenerator = new ArrowActionGenerator(pipeLineContext);
                break;
            }
            case SELECT: {
                actionGenerator = new SelectActionGenerator(pipeLineContext);
                break;
            }
            case LASER_PEN: {
                actionGenerator = new LaserPenActionGenerator(pipeLineContext);
                break;
            }

            // Any other edit type (TEXT, DRAG) has no generator; the destroyed one is dropped.
            default:
                actionGenerator = null;
                break;
        }

        // The view is told only after the generator is swapped, and not at all if no view is
        // bound.
        if (touchView != null) {
            touchView.setEditType(editType);
        }

    }

    public void setTouchEnable(boolean touchEnable) {
        isTouchEnable = touchEnable;
        if (touchView != null) {
            touchView.setTouchEnable(touchEnable);
        }
    }

    //本地清除
    public void localClearPage(){
        // The clear action goes straight downstream, bypassing the current generator.
        output(new ActionsNodeEvent(new ClearAction()));
    }
}
