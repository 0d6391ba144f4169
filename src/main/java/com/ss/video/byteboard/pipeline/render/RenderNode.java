/*
 * Last stage of the pipeline: keeps the holders of the current page and draws them. Shapes still
 * being drawn (phase 0 and 1) live on the TemporaryRenderView; finished ones (phase 2 and up) are
 * drawn in zIndex order into the RenderView's back canvas, which is then shown. Clear, erase and
 * transform actions change the finished set; laser pointers go to the RenderView's ongoing
 * shapes. Events marked not to render are ignored.
 */
package com.ss.video.byteboard.pipeline.render;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;

import com.ss.video.byteboard.model.action.BaseAction;
import com.ss.video.byteboard.model.action.EraseAction;
import com.ss.video.byteboard.model.action.ImageAction;
import com.ss.video.byteboard.model.action.LaserPenAction;
import com.ss.video.byteboard.model.action.PenAction;
import com.ss.video.byteboard.model.action.Transform;
import com.ss.video.byteboard.model.action.TransformAction;
import com.ss.video.byteboard.model.action.ClearAction;
import com.ss.video.byteboard.model.event.ActionsNodeEvent;
import com.ss.video.byteboard.pipeline.Node;
import com.ss.video.byteboard.pipeline.render.holder.BaseHolder;
import com.ss.video.byteboard.pipeline.render.holder.LaserPenHolder;
import com.ss.video.byteboard.pipeline.render.holder.PenHolder;
import com.ss.video.byteboard.pipeline.render.view.RenderView;
import com.ss.video.byteboard.pipeline.render.view.TemporaryRenderView;
import com.ss.video.byteboard.util.interval.BitmapUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Every public entry point is synchronized on this node, as is the view-size callback, so the
 * holder maps are never seen half updated; the private helpers rely on a caller holding that lock.
 */
public class RenderNode extends Node<ActionsNodeEvent> implements RenderDataProvider {

    private RenderView renderView;
    private TemporaryRenderView temporaryView;

    /**
     * Both maps are keyed by object id, and after apply handles a drawable action its id sits in
     * at most one of them. Drawing order comes from sortByZIndex, and insertion order only breaks
     * ties.
     */
    private final Map<String, BaseHolder> finishedHolders = new LinkedHashMap<>();
    private final Map<String, BaseHolder> ongoingHolders = new LinkedHashMap<>();
    /**
     * One holder for every user's laser pointer. It is kept out of both maps, so erase and clear
     * never remove it, and it is reached by LaserPenAction.OBJECT_ID.
     */
    private LaserPenHolder laserPenHolder;

    /**
     * Actions that arrived before any view was attached are already in the maps, so the redraw
     * here shows them at once.
     */
    public synchronized void init(RenderView renderView, TemporaryRenderView temporaryView) {
        this.renderView = renderView;
        this.temporaryView = temporaryView;
        renderView.setListener((width, height) -> onViewSizeChanged(width, height));
        redrawFinished();
        updateTemporary();
    }

    /**
     * The maps survive release, so a later init draws the same page again; only the view links and
     * the pointer shapes on the view are dropped.
     */
    public synchronized void release() {
        if (renderView != null) {
            renderView.setListener(null);
            renderView.clearOngoingShapes();
        }
        renderView = null;
        temporaryView = null;
    }

    @Override
    public synchronized List<BaseHolder> copyDrawShapeHoldersFinished() {
        return new ArrayList<>(finishedHolders.values());
    }

    @Override
    public synchronized void onInput(ActionsNodeEvent event) {
        if (!event.isNeedRender()) {
            return;
        }
        // The results are combined with a non-short-circuit OR, so every action is applied and a
        // batch redraws at most once. For example, a refresh batch of one clear plus 50 objects
        // gives a single redraw.
        boolean finishedChanged = false;
        for (BaseAction action : event.actionList) {
            finishedChanged |= apply(action);
        }
        if (finishedChanged) {
            redrawFinished();
        }
        updateTemporary();
    }

    /**
     * Returns whether the finished shapes changed.
     */
    private boolean apply(BaseAction action) {
        // Laser pointer (7), erase (100), transform (101) and clear (102) are handled here and
        // never reach the shouldPaint check.
        switch (action.getActionType()) {
            case 7:
                showCursor((LaserPenAction) action);
                return false;
            case 100:
                // Ids found in neither map are skipped, but true is still returned, so an erase
                // always redraws the page.
                for (String id : ((EraseAction) action).deleteObjectIDList) {
                    finishedHolders.remove(id);
                    ongoingHolders.remove(id);
                }
                return true;
            case 101:
                // Only finished holders get the new transform; an id that is still ongoing keeps
                // its old transform.
                for (Map.Entry<String, Transform> entry : ((TransformAction) action).transforms.entrySet()) {
                    BaseHolder holder = finishedHolders.get(entry.getKey());
                    if (holder != null) {
                        holder.setTransform(entry.getValue());
                    }
                }
                return true;
            case 102:
                finishedHolders.clear();
                ongoingHolders.clear();
                return true;
            default:
                break;
        }
        if (!action.shouldPaint()) {
            return false;
        }
        String id = action.getObjectId();
        BaseHolder holder;
        // A pen action extends the ongoing stroke with the same id. If there is none, for example
        // because phase 2 already moved that stroke to the finished set, a new PenHolder starts
        // from this action's points alone.
        if (action instanceof PenAction) {
            holder = ongoingHolders.get(id);
            if (holder instanceof PenHolder) {
                ((PenHolder) holder).addAction((PenAction) action);
            } else {
                holder = new PenHolder((PenAction) action);
            }
        } else {
            holder = new BaseHolder(action);
        }
        // For phase 0 or 1, the holder becomes ongoing and true is returned only if the id had
        // been finished. For phase 2 and above, it moves to the finished set and the page is
        // redrawn.
        if (action.phaseType < 2) {
            ongoingHolders.put(id, holder);
            // A finished object edited again is drawn only as edited, until phase 2 brings it back.
            return finishedHolders.remove(id) != null;
        }
        ongoingHolders.remove(id);
        finishedHolders.put(id, holder);
        return true;
    }

    /**
     * Calls apply directly, so the isNeedRender check in onInput is skipped, and both layers are
     * redrawn whatever apply returns.
     */
    public synchronized void clearPage(ClearAction action) {
        apply(action);
        redrawFinished();
        updateTemporary();
    }

    /**
     * Pointers of other users, and the restyled pointer after a cursor state change.
     */
    public synchronized void moveCursor(ActionsNodeEvent event) {
        for (BaseAction action : event.actionList) {
            if (action instanceof LaserPenAction) {
                showCursor((LaserPenAction) action);
            }
        }
    }

    /**
     * The first pointer creates the holder and later ones are added to it. Without a view the
     * holder still builds up, but nothing is shown.
     */
    private void showCursor(LaserPenAction action) {
        if (laserPenHolder == null) {
            laserPenHolder = new LaserPenHolder(action);
        } else {
            laserPenHolder.addAction(action);
        }
        if (renderView != null) {
            renderView.setOngoingShapeHolder(LaserPenAction.OBJECT_ID, laserPenHolder);
            renderView.viewUpdate();
        }
    }

    /**
     * The finished map is checked before the ongoing one; with the one-map rule above, the order
     * only matters if an id were in both.
     */
    public synchronized BaseHolder findInShapeHolders(String objectID) {
        if (LaserPenAction.OBJECT_ID.equals(objectID)) {
            return laserPenHolder;
        }
        BaseHolder holder = finishedHolders.get(objectID);
        return holder != null ? holder : ongoingHolders.get(objectID);
    }

    /**
     * An image fetched for an image action: it is loaded from path and the page redrawn.
     */
    public synchronized void updateImageActions(String objectID, String path) {
        BaseHolder holder = findInShapeHolders(objectID);
        // Unknown ids and holders whose action is not an ImageAction are ignored.
        if (holder == null || !(holder.getAction() instanceof ImageAction)) {
            return;
        }
        ImageAction imageAction = (ImageAction) holder.getAction();
        imageAction.filePath = path;
        imageAction.bitmap = BitmapUtils.decodeSampledBitmapFromFd(path);
        // Rebuilds the shape so it reads the new bitmap; BaseHolder ignores the size arguments.
        holder.onViewSizeChanged(0, 0, null);
        redrawFinished();
    }

    /**
     * The engine's object count for the page; when it differs from what is drawn, the whole page
     * is asked for again.
     */
    public synchronized void notifyObjectCount(int count) {
        // Only finished holders are counted. If the engine reports 12 while 11 are drawn,
        // requestRefreshPage(1) is called; equal counts do nothing.
        if (count != finishedHolders.size() && renderView != null && renderView.getBoardPipeline() != null) {
            renderView.getBoardPipeline().requestRefreshPage(1);
        }
    }

    /**
     * Reached through the listener set in init. Shapes read their pixel positions when they are
     * made, so each one is rebuilt before both layers are redrawn.
     */
    private synchronized void onViewSizeChanged(int width, int height) {
        for (BaseHolder holder : finishedHolders.values()) {
            holder.onViewSizeChanged(width, height, null);
        }
        for (BaseHolder holder : ongoingHolders.values()) {
            holder.onViewSizeChanged(width, height, null);
        }
        redrawFinished();
        updateTemporary();
    }

    private void redrawFinished() {
        if (renderView == null) {
            return;
        }
        Canvas canvas = renderView.getBackCanvas();
        if (canvas == null) {
            return;
        }
        // The back canvas is wiped first so that erased or moved shapes leave no trace.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        for (BaseHolder holder : sortByZIndex(finishedHolders)) {
            holder.draw(canvas);
        }
        renderView.switchCurrentCanvas();
    }

    private void updateTemporary() {
        if (temporaryView != null) {
            temporaryView.setHolders(sortByZIndex(ongoingHolders));
        }
    }

    private static List<BaseHolder> sortByZIndex(Map<String, BaseHolder> holders) {
        List<BaseHolder> list = new ArrayList<>(holders.values());
        // Long.compare avoids the overflow a subtraction could cause. The sort is stable, so
        // holders with equal zIndex keep their map order.
        Collections.sort(list, (a, b) -> Long.compare(a.getAction().getZIndex(), b.getAction().getZIndex()));
        return list;
    }
}
