/*
 * Turns touch events in select mode into selection and transform actions for shapes already drawn
 * on the board. generate dispatches by event action. A quick tap picks the hit shape, preferring
 * the current selection, and emits a selected TransformAction. A drag whose first non-tap move
 * lands on the selected shape emits one TransformAction whose phaseType goes 0, 1, 2 across the
 * first move, later moves and release. The selection (holder, target ID, bounding box) lasts
 * across gestures until a tap hits nothing, while clear resets only per-drag state; objects locked
 * by another user in selectLockMap are neither selected nor dragged.
 */
package com.ss.video.byteboard.pipeline.touch.generate;

import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.ss.video.byteboard.config.BoardConfig;
import com.ss.video.byteboard.internal.WhiteBoardDrawer;
import com.ss.video.byteboard.model.action.BaseAction;
import com.ss.video.byteboard.model.action.Transform;
import com.ss.video.byteboard.model.action.TransformAction;
import com.ss.video.byteboard.model.event.ActionsNodeEvent;
import com.ss.video.byteboard.pipeline.PipeLineContext;
import com.ss.video.byteboard.pipeline.render.RenderDataProvider;
import com.ss.video.byteboard.pipeline.render.holder.BaseHolder;
import com.ss.video.byteboard.pipeline.render.holder.PenHolder;
import com.ss.video.byteboard.util.CollisionTool;
import com.ss.video.byteboard.util.ObjectIDUtil;
import com.ss.video.byteboard.util.SizeUtil;

import java.util.HashMap;
import java.util.List;

public class SelectActionGenerator implements IActionGenerator {
    /**
     * Own copy (via MotionEvent.obtain) of the last DOWN, UP or CANCEL event; isClick measures
     * distance and elapsed time from it.
     */
    private MotionEvent motionEvent;


    private WhiteBoardDrawer whiteBoardDrawer;
    /**
     * Holder of the currently selected shape; while it is null every move and release is ignored.
     */
    private BaseHolder currentDrawHolder;
    /**
     * Last TransformAction built by a tap or drag; a drag mutates this one instance through its
     * phases, and neither clear nor an empty tap resets it, so destroy can still return it.
     */
    private TransformAction transformAction;
    /**
     * ID of the TransformAction itself, regenerated on each new selection; transformObjectID holds
     * the ID of the shape being transformed.
     */
    private String transformActionObjectID;
    /**
     * Which part of the selected shape the drag grabbed (translate, rotate or a scale handle), set
     * by initStartData; it picks the Transform calculation on move and release.
     */
    private CollisionTool.SELECTMOTIONTYPE currentType = CollisionTool.SELECTMOTIONTYPE.NO;
    private RenderDataProvider renderDataProvider;
    /**
     * Bounding box of the selected shape captured at tap time; rotation and scaling combine it
     * with raw pixel points.
     */
    private RectF boundingBox;
    /**
     * Set once the first move of a drag passes initStartData; a release emits the final phase only
     * when it is set.
     */
    private boolean isStartGenerated = false;
    /**
     * Drag start in logical units, taken from the first move event of the drag rather than from
     * the DOWN event.
     */
    private int startX, startY;
    /**
     * Transform of the shape when the drag began (the action's own Transform instance, or a new
     * one); every move is computed from it, so moves don't accumulate.
     */
    private Transform mOldTransform;
    private String transformObjectID;
    /**
     * Longest gap in milliseconds between a DOWN and a later event for it to count as a tap.
     */
    private static int INTERVAL = 100;

    /**
     * 0 after a drag's first move, 1 during moves, 2 after release; it stays 2 after a drag ends,
     * so a later slow release with no moves emits nothing.
     */
    private int currentPhaseType;

    /**
     * Tap tolerance in raw pixels, checked on each axis separately.
     */
    private float MAX_DISTANCE_FOR_CLICK = 10;


    public SelectActionGenerator(PipeLineContext pipeLineContext) {
        this.renderDataProvider = pipeLineContext.getRenderDataProvider();
        this.whiteBoardDrawer = pipeLineContext.getWhiteBoardDrawer();


    }

    /**
     * Returns the event to forward, or null when the touch yields nothing. Trace: DOWN at
     * (100,200) with t=0 and UP at (105,206) with t=80 is a tap (5 and 6 are below 10 px, 80 is
     * below 100 ms) and goes to selection; the same UP at t=150 finishes a drag instead.
     */
    public ActionsNodeEvent generate(View view, MotionEvent event, HashMap<String, String> selectLockMap) {
        switch (event.getAction()) {  //meta进来的是像素点，内部全部需要转换，并且存储的全部是逻辑值
            case MotionEvent.ACTION_DOWN:


                // Only the press is stored; nothing is emitted until a move or release.
                motionEvent = MotionEvent.obtain(event);

                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:

                //是否被点击
                if (isClick(event)) {
                    // The stored copy is now an UP, so isClick stays false until the next DOWN.
                    motionEvent = MotionEvent.obtain(event);
                    return handleSelectActionClick(event, selectLockMap);
                }

                // Phase 2 means the drag's end was already sent; otherwise the drag, if one
                // started, is finished at the release point and the drag state reset while the
                // selection stays.
                if (this.currentPhaseType != 2) {
                    ActionsNodeEvent onActionsGeneratedEvent = handleSelectActionUp(event);

                    this.clear();
                    motionEvent = MotionEvent.obtain(event);
                    return onActionsGeneratedEvent;
                } else {
                    motionEvent = MotionEvent.obtain(event);


                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves still within tap distance and time are swallowed so a tap does not turn
                // into a drag.
                if (isClick(event)) {
                } else {
                    return handleSelectActionMove(event, selectLockMap);
                }

                break;
            default:
                break;
        }
        return null;

    }

    @Override
    public ActionsNodeEvent destroy() {
        if(currentDrawHolder!=null&&currentDrawHolder.getAction()!=null&&currentDrawHolder.getAction().transform!=null){
            currentDrawHolder.getAction().transform.setSelect(false);
        }
        if (transformAction != null) {
            ActionsNodeEvent event = new ActionsNodeEvent();
            event.actionList.add(transformAction);
            event.isNeedSend = false;
            event.isEdit = false;
            return event;
        }
        return null;
    }

    /**
     * True only when the stored event is a DOWN and the new event is under 10 px away on each axis
     * and under 100 ms later.
     */
    private boolean isClick(MotionEvent event) {
        if (this.motionEvent == null) {
            return false;
        }
        boolean isClickX = Math.abs(this.motionEvent.getX() - event.getX()) < MAX_DISTANCE_FOR_CLICK;
        boolean isClickY = Math.abs(this.motionEvent.getY() - event.getY()) < MAX_DISTANCE_FOR_CLICK;
        return this.motionEvent != null && isClickX && isClickY && this.motionEvent.getAction() == MotionEvent.ACTION_DOWN && event.getEventTime() - this.motionEvent.getEventTime() < INTERVAL;
    }

    /**
     * Hit-tests every finished holder at the raw tap point and either selects a shape, returns
     * null for a locked one, or drops the selection.
     */
    private ActionsNodeEvent handleSelectActionClick(MotionEvent event, HashMap<String, String> selectLockMap) {
        List<BaseHolder> drawHolders = renderDataProvider.copyDrawShapeHoldersFinished();

        BaseAction selectAction = null;
        BaseHolder selectDrawHolder = null;

        ActionsNodeEvent onActionsGeneratedEvent = new ActionsNodeEvent();
        onActionsGeneratedEvent.isNeedSend = false;
        long zIndex = 0;
        boolean isSelect = false;
        // A hit on the current selection wins and stops further comparison; otherwise the hit with
        // the highest zIndex above 0 wins, the first one on ties. Example: hits with zIndex 3 and
        // 7 pick 7, unless the 3 is already selected. Every action's transform is deselected along
        // the way.
        for (BaseHolder drawHolder : drawHolders) {
            BaseAction action = drawHolder.getAction();

            if (action != null) {
                CollisionTool.SELECTMOTIONTYPE newSelectMotionType = drawHolder.collisionWithPath(event.getX(), event.getY());

                // 已经选中了当前对象时不再比较其他对象
                if (newSelectMotionType != CollisionTool.SELECTMOTIONTYPE.NO && !isSelect) {
                    // 重复点击
                    if (currentDrawHolder != null && currentDrawHolder.getAction() != null && action.objectID != null &&
                            action.objectID.equals(currentDrawHolder.getAction().objectID)) {
                        selectAction = action;
                        selectDrawHolder = drawHolder;
                        isSelect = true;
                        zIndex = action.zIndex;
                    } else {
                        if (action.zIndex > zIndex) {
                            selectAction = action;
                            selectDrawHolder = drawHolder;
                            zIndex = action.zIndex;
                        }
                    }
                }

                if (action.transform != null)
                    action.transform.setSelect(false);
            }
        }

        // Tap on empty space: the selection is dropped and the last TransformAction comes back
        // through destroy.
        if (selectAction == null) {
            this.clear();
            currentDrawHolder = null;
            transformActionObjectID = null;
            transformObjectID = null;
            boundingBox = null;
            mOldTransform = null;
            return destroy();
        }

        // Shape locked by another user: nothing is emitted and currentDrawHolder keeps its
        // previous value.
        if (checkLock(selectDrawHolder.getAction().objectID, selectLockMap)) {
            return null;
        }

        // Tapping the selected shape again when its action type is 5 hands back the action itself
        // with isEdit set, instead of a transform.
        if (isSelect && selectAction.getActionType() == 5) {
            onActionsGeneratedEvent.isEdit = true;
            if (selectAction.transform != null)
                selectAction.transform.setSelect(true);
            onActionsGeneratedEvent.actionList.add(selectDrawHolder.getAction());
            currentDrawHolder = selectDrawHolder;
            return onActionsGeneratedEvent;
        }

        Transform selectTransform;
        // selectTransform is the action's own Transform object, so setSelect below marks the stored
        // shape as selected too.
        if (selectDrawHolder.getAction().transform != null) {
            selectTransform = selectDrawHolder.getAction().transform;
        } else {
            selectTransform = new Transform();

        }

        currentDrawHolder = selectDrawHolder;
        // Each new selection gets a fresh TransformAction ID; target ID and bounding box are kept
        // for later drags.
        transformActionObjectID = ObjectIDUtil.generateObjectID();
        transformObjectID = selectDrawHolder.getAction().getObjectId();
        boundingBox = selectDrawHolder.getBoundingBox();

        selectTransform.setSelect(true);
        onActionsGeneratedEvent.actionList.add(this.generateAction(selectTransform));
        return onActionsGeneratedEvent;
    }

    /**
     * Replaces the transformAction field with a new timestamped action mapping the target shape's
     * ID to the given transform.
     */
    private TransformAction generateAction(Transform transform) {
        transformAction = new TransformAction();
        transformAction.updateTimestamp();

        transformAction.objectID = this.transformActionObjectID;
        transformAction.put(transformObjectID, transform);
        return transformAction;
    }

    /**
     * True only when the map names an owner for the ID and that owner differs from the local user;
     * a null or empty map, or an unowned ID, means unlocked.
     */
    private boolean checkLock(String selectActionObjectID, HashMap<String, String> selectLockMap) {
        if (selectActionObjectID != null && selectLockMap != null && selectLockMap.size() != 0) {
            String ownerUserId = selectLockMap.get(selectActionObjectID);
            if (ownerUserId != null && !ownerUserId.equals(BoardConfig.INS.roomInfo().getUserId())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Translate, rotate and NO always pass; scale handles fail on a null holder, defer to
     * checkCanScale for pen holders, and pass otherwise.
     */
    private boolean checkScale(CollisionTool.SELECTMOTIONTYPE currentType, BaseHolder currentHolder) {
        if (currentType == CollisionTool.SELECTMOTIONTYPE.TYPETRANSLATE || currentType == CollisionTool.SELECTMOTIONTYPE.TYPEROTATE || currentType == CollisionTool.SELECTMOTIONTYPE.NO) {
            return true;
        } else {
            if (currentHolder == null) {
                return false;
            }

            if (checkPenAction(currentHolder)) {
                PenHolder holder = (PenHolder) currentHolder;
                return holder.checkCanScale();
            }
            return true;
        }
    }


    /**
     * Extra width handed to getScale: the pen scale width for pen holders, 0 for everything else.
     */
    private int getWidth(BaseHolder currentDrawHolder) {
        if (checkPenAction(currentDrawHolder)) {
            PenHolder holder = (PenHolder) currentDrawHolder;
            return holder.getPenScaleWidth();
        }

        return 0;
    }

    private boolean checkPenAction(BaseHolder currentHolder) {
        return currentHolder instanceof PenHolder;
    }


    /**
     * 按下时获取当前缩放点的类型
     */
    private boolean initStartData(MotionEvent event, HashMap<String, String> selectLockMap) {
        // Runs at a drag's first move with raw pixel coordinates and needs currentDrawHolder
        // non-null, which the caller checks. Any hit failing checkScale aborts, hits on other
        // shapes are skipped, and a hit on the selected shape, if unlocked, sets the grab type and
        // base transform.
        List<BaseHolder> drawHolders = renderDataProvider.copyDrawShapeHoldersFinished();

        for (BaseHolder drawHolder : drawHolders) {
            BaseAction action = drawHolder.getAction();

            if (action != null) {
                CollisionTool.SELECTMOTIONTYPE newSelectMotionType = drawHolder.collisionWithPath(event.getX(), event.getY());

                if (newSelectMotionType != CollisionTool.SELECTMOTIONTYPE.NO) {
                    boolean checkScaleResult = checkScale(newSelectMotionType, drawHolder);
                    if (!checkScaleResult) {
                        return false;
                    }
                    if (currentDrawHolder.getAction() != null && action.objectID != null &&
                            action.objectID.equals(currentDrawHolder.getAction().objectID)) {
                        boolean checkLockResult = checkLock(action.objectID, selectLockMap);
                        if (checkLockResult) {
                            return false;
                        }

                        currentType = newSelectMotionType;
                        currentDrawHolder = drawHolder;
                        if (currentDrawHolder.getAction().transform != null) {
                            mOldTransform = currentDrawHolder.getAction().transform;
                        } else {
                            mOldTransform = new Transform();
                        }
                        return true;
                    }
                }


            }
        }
        return false;
    }

    /**
     * Returns null with no selection, when the drag cannot start on the selected shape, or when
     * the shape became locked mid-drag.
     */
    private ActionsNodeEvent handleSelectActionMove(MotionEvent motionEvent, HashMap<String, String> selectLockMap) {
        if (currentDrawHolder == null) {
            // 选中为空 直接返回
            return null;
        }

        ActionsNodeEvent onActionsGeneratedEvent = new ActionsNodeEvent();


        // Logical coordinates capped at 10000, so a point converting to 10350 becomes 10000; only
        // translation uses them, while rotation and scaling take raw pixels.
        int endX = SizeUtil.pxToSizeWidth(motionEvent.getX(), whiteBoardDrawer.getUiConfig());
        int endY = SizeUtil.pxToSizeHeight(motionEvent.getY(), whiteBoardDrawer.getUiConfig());
        endX = Math.min(SizeUtil.WIDTH_SIZE, endX);
        endY = Math.min(SizeUtil.HEIGHT_SIZE, endY);

        if (!isStartGenerated) {
            boolean isInitStartData = initStartData(motionEvent, selectLockMap);
            if (!isInitStartData) {

                isStartGenerated = false;
                return null;
            }
            isStartGenerated = true;

            // First move: a new phase-0 TransformAction carrying the unchanged transform, reusing
            // the selection's action ID.
            transformAction = new TransformAction();
            transformAction.objectID = this.transformActionObjectID;
            transformAction.phaseType = 0;
            currentPhaseType = 0;
            mOldTransform.setSelect(true);
            transformAction.put(transformObjectID, mOldTransform);
            // Start point is taken uncapped from this first move.
            startX = SizeUtil.pxToSizeWidth(motionEvent.getX(), whiteBoardDrawer.getUiConfig());
            startY = SizeUtil.pxToSizeHeight(motionEvent.getY(), whiteBoardDrawer.getUiConfig());


        } else {
            // Lock is re-checked on every move because ownership can change during the drag.
            if(currentDrawHolder.getAction()!=null&&checkLock(currentDrawHolder.getAction().objectID,selectLockMap)){
                //有可能会不停的move，然后变得锁定
                return null;
            }
            onActionsGeneratedEvent.isEdit = false;
            transformAction.phaseType = 1;
            currentPhaseType = 1;

            // Each move overwrites the target's entry in the same transformAction, always computed
            // from mOldTransform.
            if (currentType == CollisionTool.SELECTMOTIONTYPE.TYPEROTATE) {
                Transform transform = CollisionTool.getRotate(this.boundingBox, new PointF(motionEvent.getX(), motionEvent.getY()), mOldTransform, whiteBoardDrawer.getUiConfig());
                transformAction.put(transformObjectID, transform);
            } else if (currentType == CollisionTool.SELECTMOTIONTYPE.TYPETRANSLATE) {
                Transform transform = CollisionTool.getTranslate(startX, startY, endX, endY, mOldTransform);
                transformAction.put(transformObjectID, transform);
            } else {
                Transform transform = CollisionTool.getScale(currentType, this.boundingBox, new PointF(motionEvent.getX(), motionEvent.getY()), mOldTransform, getWidth(currentDrawHolder), whiteBoardDrawer.getUiConfig());
                transformAction.put(transformObjectID, transform);
            }
        }
        // The same instance is sent on every move with a refreshed timestamp.
        transformAction.updateTimestamp();
        onActionsGeneratedEvent.actionList.add(transformAction);
        return onActionsGeneratedEvent;
    }

    /**
     * Called on a non-tap release: emits the final phase-2 transform computed at the release
     * point, or null if no drag started; the caller runs clear afterwards.
     */
    private ActionsNodeEvent handleSelectActionUp(MotionEvent motionEvent) {
        if (currentDrawHolder == null) {
            return null;
        }

        ActionsNodeEvent onActionsGeneratedEvent = new ActionsNodeEvent();

        int endX = SizeUtil.pxToSizeWidth(motionEvent.getX(), whiteBoardDrawer.getUiConfig());
        int endY = SizeUtil.pxToSizeHeight(motionEvent.getY(), whiteBoardDrawer.getUiConfig());
        endX = Math.min(SizeUtil.WIDTH_SIZE, endX);
        endY = Math.min(SizeUtil.HEIGHT_SIZE, endY);

        if (isStartGenerated) {
            if (transformAction == null) {
                clear();
                return null;
            }
            currentPhaseType = 2;

            transformAction.phaseType = 2;
            onActionsGeneratedEvent.isEdit = false;
            if (currentType == CollisionTool.SELECTMOTIONTYPE.TYPEROTATE) {
                Transform transform = CollisionTool.getRotate(this.boundingBox, new PointF(motionEvent.getX(), motionEvent.getY()), mOldTransform, whiteBoardDrawer.getUiConfig());


                transformAction.put(transformObjectID, transform);
            } else if (currentType == CollisionTool.SELECTMOTIONTYPE.TYPETRANSLATE) {
                Transform transform = CollisionTool.getTranslate(startX, startY, endX, endY, mOldTransform);
                transformAction.put(transformObjectID, transform);

            } else {
                Transform transform = CollisionTool.getScale(currentType, this.boundingBox, new PointF(motionEvent.getX(), motionEvent.getY()), mOldTransform, getWidth(currentDrawHolder), whiteBoardDrawer.getUiConfig());
                transformAction.put(transformObjectID, transform);
            }
            if (transformAction == null) {
                clear();
                return null;
            }

            transformAction.updateTimestamp();
            onActionsGeneratedEvent.actionList.add(transformAction);

            return onActionsGeneratedEvent;
        }
        return null;

    }

    /**
     * Resets only the grab type and drag start; selection, target IDs and transformAction remain.
     */
    public void clear() {
        currentType = CollisionTool.SELECTMOTIONTYPE.NO;
        isStartGenerated = false;
        startX = 0;
        startY = 0;
    }

}
