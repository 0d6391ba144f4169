/*
 * Wires the whiteboard's processing nodes to the Android view that displays them. init chains
 * touch input into the send node and then the render node, and links the receive node, when one is
 * given, into the same render node. bindToWindow later builds the BoardViewLayout on the main
 * thread and attaches touch and render views to it. Many calls post their work to the main-thread
 * Handler, so it runs in posting order; calls that check boardViewLayout for null do nothing
 * before binding. init must run before bindToWindow, the edit setters or clearPage, which
 * dereference touchNode and renderNode.
 */
package com.ss.video.byteboard.pipeline;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.ss.video.byteboard.config.EditConfig;
import com.ss.video.byteboard.constant.WhiteBoardDefine;
import com.ss.video.byteboard.internal.WhiteBoardDrawer;
import com.ss.video.byteboard.model.WindowConfig;
import com.ss.video.byteboard.model.action.BaseAction;
import com.ss.video.byteboard.model.action.ClearAction;
import com.ss.video.byteboard.model.action.ImageAction;
import com.ss.video.byteboard.model.event.ActionsNodeEvent;
import com.ss.video.byteboard.model.page.BackgroundInfo;
import com.ss.video.byteboard.model.page.ImageInfo;
import com.ss.video.byteboard.model.page.PageInfo;
import com.ss.video.byteboard.pipeline.layout.BoardViewLayout;
import com.ss.video.byteboard.pipeline.receive.ReceiveActionsNode;
import com.ss.video.byteboard.pipeline.render.RenderDataProvider;
import com.ss.video.byteboard.pipeline.render.RenderNode;
import com.ss.video.byteboard.pipeline.send.SendActionsNode;
import com.ss.video.byteboard.pipeline.touch.TouchNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BoardPipeline {

    /**
     * Bound to the main looper so posted work runs on the UI thread whichever thread calls in.
     */
    private final Handler mainHandler;

    private WhiteBoardDrawer whiteBoardDrawer;
    private BackgroundInfo backgroundInfo;
    private ImageInfo image;
    private BoardViewLayout boardViewLayout;
    private TouchNode touchNode;
    private RenderNode renderNode;
    private SendActionsNode sendActionsNode;
    private ReceiveActionsNode receiveActionsNode;
    /**
     * Each getter reads the current field value when it is called, so TouchNode, created in init
     * before renderNode is assigned, still receives the render node later, and null before init.
     */
    private final PipeLineContext pipeLineContext = new PipeLineContext(){
        @Override
        public RenderDataProvider getRenderDataProvider() {
            return renderNode;
        }

        @Override
        public SendActionsNode getSendActionsNode() {
            return sendActionsNode;
        }

        @Override
        public WhiteBoardDrawer getWhiteBoardDrawer() {
            return whiteBoardDrawer;
        }
    };


    public BoardPipeline(WhiteBoardDrawer whiteBoardDrawer) {
        this.whiteBoardDrawer = whiteBoardDrawer;
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    public void scheduleMain(Runnable run) {
        mainHandler.post(run);
    }

    public void scheduleMainDelayed(Runnable run, long delayMs) {
        mainHandler.postDelayed(run,delayMs);
    }

    /**
     * 初始化
     */
    public void init(SendActionsNode sendActionsNode, ReceiveActionsNode receiveActionsNode) {
        touchNode = new TouchNode(pipeLineContext);
        renderNode = new RenderNode();
        this.sendActionsNode = sendActionsNode;
        this.receiveActionsNode = receiveActionsNode;
        // Data flows touch, then send, then render. Remote actions from the receive node skip
        // sending and go straight to rendering.
        touchNode.linkNext(this.sendActionsNode).linkNext(renderNode);
        if (this.receiveActionsNode != null) {
            this.receiveActionsNode.linkNext(renderNode);
        }
        // Reapplies the stored edit mode, which also posts a touch-enable update for the new touch
        // node.
        setEditMode(whiteBoardDrawer.getEditConfig().getEditMode());
    }

    public void setEditType(WhiteBoardDefine.EditType editType) {
        // Posted so touch changes happen on the main thread after any earlier queued binding.
        scheduleMain(()->{
            touchNode.setEditType(editType);
            touchNode.setTouchEnable(whiteBoardDrawer.getEditConfig().isBoardEditEnable());
        });
    }

    public void exportCurrentPageSnapshot(BoardViewLayout.SnapshotCallbackImage cb) {
        // boardViewLayout is dereferenced without a check, so this must run after the bindToWindow
        // task has executed.
        scheduleMain(()->boardViewLayout.exportCurrentPageSnapshot(cb));
    }


    public void setViewMode(int mode) {
        scheduleMain(()->{
            if (boardViewLayout != null) {
                boardViewLayout.setViewMode(WhiteBoardDefine.ViewMode.fromValue(mode));
            }
        });
    }

    public void zoomTo(double scale, int x, int y) {
        scheduleMain(()->{
            if (boardViewLayout != null) {
                boardViewLayout.setZoomTo(scale,x,y);
            }
        });
    }

    public void setMaxZoom(double scale) {
        scheduleMain(()->{
            if (boardViewLayout != null) {
                boardViewLayout.setMaxZoom(scale);
            }
        });
    }

    // 绑定window
    @SuppressLint("ClickableViewAccessibility")
    public void bindToWindow(ViewGroup container, int renderMode,float aspectRatio) {
        // The new window config is stored in the UI config and read back below; binding stops if
        // it or its container is null.
        scheduleMain(()->{
            WindowConfig windowConfig = new WindowConfig(container);
            windowConfig.renderMode = renderMode;
            windowConfig.aspectRatio = aspectRatio;
            whiteBoardDrawer.getUiConfig().setWindowConfig(windowConfig);
            if (container.getContext() != null){
                whiteBoardDrawer.getUiConfig().setContext(container.getContext().getApplicationContext());
            }
            WindowConfig config = whiteBoardDrawer.getUiConfig().getWindowConfig();
            if (config == null || config.whiteboardContainer == null) {
                return;
            }
            boardViewLayout = BoardViewLayout.create(config.whiteboardContainer, whiteBoardDrawer);
            touchNode.bindTouchView(boardViewLayout.getTouchView());
            renderNode.init(boardViewLayout.getRenderView(), boardViewLayout.getRenderViewTemporary());
            // Applies background and image recorded by earlier setBackground calls made before the
            // view existed.
            boardViewLayout.setBackgroundInfo(backgroundInfo, image);
            boardViewLayout.getRenderView().setBoardPipeline(this);
            boardViewLayout.setWhiteBoardDrawer(whiteBoardDrawer);
            // Container touch events are routed to the layout's own handler.
            config.whiteboardContainer.setOnTouchListener((v, event) -> boardViewLayout.onTouchEventBoard(v, event));
        });
    }

    /**
     * A null pageInfo clears the background info. The image is stored anyway, shown now if the
     * view is bound, otherwise applied in bindToWindow.
     */
    public void setBackgroundInfo(ImageInfo image, PageInfo pageInfo) {
        if (pageInfo == null) {
            backgroundInfo = null;
        } else {
            backgroundInfo = pageInfo.getBackgroundInfo();
        }
        this.image = image;
        if (boardViewLayout != null) {
            boardViewLayout.setBackgroundInfo(backgroundInfo, image);
        }
    }

    /**
     * Wraps the single action in an event and feeds it to the send node directly, bypassing touch
     * handling, on the calling thread.
     */
    public void addImageAction(ImageAction action) {
        List<BaseAction> actions = new ArrayList<>();
        actions.add(action);
        ActionsNodeEvent actionsNodeEvent = new ActionsNodeEvent(actions);
        sendActionsNode.onInput(actionsNodeEvent);
    }

    public void setBackgroundColor(BackgroundInfo backgroundInfo) {
        this.backgroundInfo = backgroundInfo;
        if (boardViewLayout != null) {
            boardViewLayout.setBackgroundColor(backgroundInfo);
        }
    }

    public void setBackgroundImage(ImageInfo image) {
        this.image = image;
        if (boardViewLayout != null) {
            boardViewLayout.setBackgroundImage(image);
        }
    }

    public void flipPage(String pageId){
    }


    public void createPage(PageInfo pageInfo) {
    }

    public void hideDrawing(boolean hide) {
        int visibility = hide ? View.INVISIBLE : View.VISIBLE;
        scheduleMain(() -> {
            if (boardViewLayout != null) {
                boardViewLayout.getRenderView().setVisibility(visibility);
                boardViewLayout.getRenderViewTemporary().setVisibility(visibility);
            }
        });
    }

    public void unBindFromWindow() {
        // Undoes the binding on the main thread and clears the window config; the boardViewLayout
        // field keeps its old reference.
        scheduleMain(()->{
            touchNode.bindTouchView(null);
            renderNode.release();
            if (boardViewLayout != null) {
                boardViewLayout.release();
            }
            if (whiteBoardDrawer != null && whiteBoardDrawer.getUiConfig() != null) {
                whiteBoardDrawer.getUiConfig().setWindowConfig(null);
            }
        });
    }

    public void destroy() {
        // Drops every pending posted task, including queued binds, unbinds and edit updates.
        mainHandler.removeCallbacksAndMessages(null);
    }

    public RenderNode getRenderNode() {
        return renderNode;
    }

    public void lockShapes(HashMap<String, String> extra) {
        // Runs on the calling thread, not posted to the main thread.
        touchNode.setShapes(extra);
    }


    public void clearPage(boolean isLocal) {
        // Local clears are posted and ignored in READ mode. Remote clears build a ClearAction
        // marked non-local and hand it to the render node on the calling thread.
        if (isLocal) {
            scheduleMain(()->{
                EditConfig config = whiteBoardDrawer.getEditConfig();
                if (config.getEditMode() == WhiteBoardDefine.EditMode.READ) {
                    return;
                }
                touchNode.localClearPage();
            });
        } else {
            ClearAction action = new ClearAction();
            action.setFromLocal(false);
            renderNode.clearPage(action);
        }
    }

    /**
     * Lock state and edit mode both feed isBoardEditEnable, so each change reposts the
     * touch-enable update.
     */
    public void lockBoard(boolean isLock) {
        whiteBoardDrawer.getEditConfig().setBoardLocked(isLock);
        updateBoardEditEnable();
    }

    public void setEditMode(WhiteBoardDefine.EditMode editMode) {
        whiteBoardDrawer.getEditConfig().setEditMode(editMode);
        updateBoardEditEnable();
    }

    private void updateBoardEditEnable() {
        // The enable flag is read when the task runs, not when it is posted, so several quick lock
        // or mode changes all apply the final state.
        scheduleMain(()-> touchNode.setTouchEnable(whiteBoardDrawer.getEditConfig().isBoardEditEnable()));
    }

    public void requestRefreshPage(int reason) {
        if (sendActionsNode != null) {
            // No-op when no send node was supplied to init.
            sendActionsNode.requestRefreshAllObjects(reason);
        }
    }

    public void notifyObjectCount(int objectCount) {
        renderNode.notifyObjectCount(objectCount);
    }
}
