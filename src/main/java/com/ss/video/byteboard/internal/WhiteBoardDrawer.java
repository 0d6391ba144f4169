/*
 * Connects a native whiteboard drawer to a Java rendering pipeline. Native code calls the
 * @CalledByNative methods to push edit settings, page changes, remote actions and cursor state.
 * Most of these either forward to the BoardPipeline or store values in EditConfig. Image actions
 * and page backgrounds that have no local file also trigger native image requests. The remaining
 * public methods run the other way, passing pipeline output back through NativeFunctions with the
 * stored native handle. pageId holds the page set by flipPage, and background or image replies
 * naming any other page are dropped.
 */
package com.ss.video.byteboard.internal;

import android.graphics.Rect;
import android.view.ViewGroup;

import com.ss.video.byteboard.config.EditConfig;
import com.ss.video.byteboard.config.UIConfig;
import com.ss.video.byteboard.constant.WhiteBoardDefine;
import com.ss.video.byteboard.jni.NativeFunctions;
import com.ss.video.byteboard.jni.NativeUtil;
import com.ss.video.byteboard.model.action.BaseAction;
import com.ss.video.byteboard.model.action.ImageAction;
import com.ss.video.byteboard.model.action.LaserPenAction;
import com.ss.video.byteboard.model.action.PenPoint;
import com.ss.video.byteboard.model.event.ActionsNodeEvent;
import com.ss.video.byteboard.model.page.BackgroundInfo;
import com.ss.video.byteboard.model.page.CursorInfo;
import com.ss.video.byteboard.model.page.ImageInfo;
import com.ss.video.byteboard.model.page.PageInfo;
import com.ss.video.byteboard.model.page.ShapeStyle;
import com.ss.video.byteboard.model.page.UserCursorInfo;
import com.ss.video.byteboard.pipeline.BoardPipeline;
import com.ss.video.byteboard.pipeline.receive.ReceiveActionsNode;
import com.ss.video.byteboard.pipeline.render.holder.LaserPenHolder;
import com.ss.video.byteboard.pipeline.send.SendActionsNode;
import com.ss.video.byteboard.util.ObjectIDUtil;
import com.ss.video.byteboard.util.SizeUtil;
import com.ss.video.byteboard.util.interval.BitmapUtils;
import com.whiteboard.base.CalledByNative;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WhiteBoardDrawer {


    private static final String TAG = "WhiteBoardDrawer";
    /**
     * Built once in the constructor; almost every command from native code ends up here.
     */
    private final BoardPipeline pipeline;


    /**
     * Kept as a field so that remote actions and full refreshes from native code can be fed
     * straight into the receive side of the pipeline.
     */
    private ReceiveActionsNode remoteReceiveNode;

    private UIConfig uiConfig = new UIConfig();
    private EditConfig editConfig = new EditConfig();

    /**
     * Page last shown by flipPage; setBackgroundInfo, setActionImage and changePageBackground
     * compare incoming page ids against it so that replies for other pages are ignored.
     */
    private String pageId = "";
    /**
     * Records whether the pipeline is attached to a view, so unBindFromWindow runs at most once
     * per binding and rebinding first detaches.
     */
    private boolean isBindView;
    /**
     * Native handle passed to every NativeFunctions call; most outbound methods check it with
     * NativeUtil.isNativePtrValid and return quietly when it is not valid.
     */
    private long nativeDrawerHandlerPtr;


    /**
     * The pipeline is created before the send and receive nodes, and all three take this drawer;
     * init then wires the send node and the remote receive node into the pipeline.
     */
    public WhiteBoardDrawer(long nativeDrawer) {
        this.nativeDrawerHandlerPtr = nativeDrawer;
        pipeline = new BoardPipeline(this);
        remoteReceiveNode = new ReceiveActionsNode(this);
        pipeline.init(new SendActionsNode(this), remoteReceiveNode);
    }


    public UIConfig getUiConfig() {
        return uiConfig;
    }

    public EditConfig getEditConfig() {
        return editConfig;
    }


    @CalledByNative
    public void setEditMode(int editMode) {
        WhiteBoardDefine.EditMode mode = WhiteBoardDefine.EditMode.fromValue(editMode);
        pipeline.setEditMode(mode);
    }

    @CalledByNative
    public void hideDrawing(boolean hide) {
        pipeline.hideDrawing(hide);
    }

    @CalledByNative
    public void setEditType(int editType) {
        WhiteBoardDefine.EditType typeEnum = WhiteBoardDefine.EditType.fromValue(editType);
        // The edit type is stored in both places: editConfig keeps it for readers of
        // getEditConfig, and the pipeline gets it to change its own behaviour.
        editConfig.setEditType(typeEnum);
        pipeline.setEditType(typeEnum);
    }


    @CalledByNative
    public void exportCurrentPageSnapshot() {
        // The export is asynchronous, so the handle is checked inside the callback when the path
        // arrives. The page id is taken now, so a flip in between does not change it.
        String snapshotPageId = pageId;
        pipeline.exportCurrentPageSnapshot(path -> {
            if (!NativeUtil.isNativePtrValid(nativeDrawerHandlerPtr)) {
                return;
            }
            NativeFunctions.nativeOnExportSnapshot(nativeDrawerHandlerPtr, snapshotPageId, path);
        });
    }


    /**
     * These pen, shape and text setters only update editConfig and make no pipeline call, so the
     * new values are picked up only where the config is read later.
     */
    @CalledByNative
    public void setPenWidth(float width) {
        editConfig.setPenWidth(width);
    }

    @CalledByNative
    public void setPenColor(int color) {
        editConfig.setPenColor(color);
    }


    @CalledByNative
    public void setShapeWidth(float width) {
        editConfig.setShapeWidth(width);
    }

    @CalledByNative
    public void setShapeColor(int color) {
        editConfig.setShapeColor(color);
    }

    @CalledByNative
    public void setTextSize(float textSize) {
        editConfig.setTextSize(textSize);
    }

    @CalledByNative
    public void setTextColor(int textColor) {
        editConfig.setTextColor(textColor);
    }

    @CalledByNative
    public void SetShapeStyle(ShapeStyle shapeStyle) {
        editConfig.setShapeStyle(shapeStyle);
    }

    @CalledByNative
    public void setViewMode(int mode) {
        pipeline.setViewMode(mode);
    }

    @CalledByNative
    public void zoomTo(double scale, int x, int y) {
        pipeline.zoomTo(scale, x, y);
    }

    /**
     * Outbound zoom report to native code; it does nothing once the handle is invalid.
     */
    public void onZoomToFromDrawer(double scale, int x, int y) {
        if (!NativeUtil.isNativePtrValid(nativeDrawerHandlerPtr)) {
            return;
        }
        NativeFunctions.nativeOnZoomToFromDrawer(nativeDrawerHandlerPtr, scale, x, y);
    }

    @CalledByNative
    public void setMaxZoom(double maxZoom) {
        pipeline.setMaxZoom(maxZoom);
    }


    @CalledByNative
    public void bindToWindow(ViewGroup contentView, int renderMode, float aspectRatio) {
        // Any existing binding is released first, so binding again to a new view never leaves the
        // old one attached. A null contentView therefore acts as a plain unbind.
        if (isBindView) {
            pipeline.unBindFromWindow();
            isBindView = false;
        }
        if (contentView == null) {
            return;
        }
        pipeline.bindToWindow(contentView, renderMode, aspectRatio);
        isBindView = true;
    }


    @CalledByNative
    public void onRefreshAllObjects(BaseAction[] actions) {
        // Before handing the actions on, each image action whose filePath is null or empty but
        // whose url is non-empty triggers a native image request keyed by pageId and objectID.
        // Null entries and non-image actions are skipped.
        for (BaseAction action : actions) {
            // 6 is the image action type
            if (action == null || action.getActionType() != 6) {
                continue;
            }
            String filePath = ((ImageAction) action).filePath;
            String url = ((ImageAction) action).url;
            if ((filePath == null || filePath.isEmpty())
                    && (url != null && !url.isEmpty())) {
                NativeFunctions.nativeRequestActionImage(nativeDrawerHandlerPtr, pageId, action.objectID, url);
            }
        }
        // The full array is passed on, including images whose files are still being requested;
        // setActionImage later fills in their paths.
        remoteReceiveNode.refreshAllObjects(actions);
    }

    public void requestRefreshAllObjects(int type) {
        if (!NativeUtil.isNativePtrValid(nativeDrawerHandlerPtr)) {
            return;
        }
        NativeFunctions.nativeRequestRefreshAllObjects(nativeDrawerHandlerPtr, type);
    }


    @CalledByNative
    public void unBindFromWindow() {
        if (isBindView) {
            pipeline.unBindFromWindow();
            isBindView = false;
        }
    }


    @CalledByNative
    public void moveCursor(String name, PenPoint[] points) {
        // Only the last point is used. For three points, the laser action is placed at points[2],
        // and an empty array is ignored.
        if (points.length < 1) {
            return;
        }
        List<BaseAction> actionList = new ArrayList<>();
        LaserPenAction laserPenAction = new LaserPenAction(name, points[points.length - 1]);
        laserPenAction.setWhiteBoardDrawer(this);
        // Each cursor move gets a fresh zIndex from ObjectIDUtil before going to the render node.
        laserPenAction.zIndex = ObjectIDUtil.generateZindex();
        actionList.add(laserPenAction);
        ActionsNodeEvent outEvent = new ActionsNodeEvent(actionList);
        pipeline.getRenderNode().moveCursor(outEvent);
    }

    @CalledByNative
    public void addImage(String url, String filepath, int x, int y, int width, int height, boolean center) {
        ImageAction imageAction = new ImageAction();
        imageAction.url = url;
        imageAction.filePath = filepath;
        imageAction.setWhiteBoardDrawer(this);
        // The bitmap is decoded from filePath here, and the result decides the layout below; when
        // decoding yields null, only the given x, y, width and height are used.
        imageAction.bitmap = BitmapUtils.decodeSampledBitmapFromFd(imageAction.filePath);
        if (center && imageAction.bitmap != null) {
            // Centering ignores x and y and uses the bitmap's pixel size, converted through
            // SizeUtil into board units. For example, a board view 1000 wide and a bitmap 400 wide
            // give leftPx = 300 and a right edge at 700 before conversion.
            float leftPx = (this.uiConfig.getBoardViewWidth() - imageAction.bitmap.getWidth()) / 2.0f;
            float topPx = (this.uiConfig.getBoardViewHeight() - imageAction.bitmap.getHeight()) / 2.0f;
            imageAction.rect = new Rect(SizeUtil.pxToSizeWidth(leftPx, getUiConfig()), SizeUtil.pxToSizeHeight(topPx, getUiConfig()), SizeUtil.pxToSizeWidth(leftPx + imageAction.bitmap.getWidth(), getUiConfig()),
                    SizeUtil.pxToSizeHeight(topPx + imageAction.bitmap.getHeight(), getUiConfig()));
        } else {
            imageAction.rect = new Rect(x, y, x + width, y + height);
        }
        // Missing dimensions are filled from the bitmap size while the other dimension is kept.
        // For example, width 0 with height 100 sets only the right edge to left plus the converted
        // bitmap width.
        if (imageAction.rect.width() <= 0
                && imageAction.rect.height() <= 0 && imageAction.bitmap != null) {
            imageAction.rect.right = imageAction.rect.left
                    + SizeUtil.pxToSizeWidth(imageAction.bitmap.getWidth(), getUiConfig());
            imageAction.rect.bottom = imageAction.rect.top
                    + SizeUtil.pxToSizeHeight(imageAction.bitmap.getHeight(), getUiConfig());
        } else if (imageAction.rect.width() <= 0
                && imageAction.rect.height() > 0 && imageAction.bitmap != null) {
            imageAction.rect.right = imageAction.rect.left
                    + SizeUtil.pxToSizeWidth(imageAction.bitmap.getWidth(), getUiConfig());
        } else if (imageAction.rect.width() > 0
                && imageAction.rect.height() <= 0 && imageAction.bitmap != null) {
            imageAction.rect.bottom = imageAction.rect.top
                    + SizeUtil.pxToSizeHeight(imageAction.bitmap.getHeight(), getUiConfig());
        }
        // Timestamp, phase and a new zIndex are all set before the action enters the pipeline,
        // which receives it complete.
        imageAction.updateTimestamp();
        imageAction.phaseType = 3;
        imageAction.zIndex = ObjectIDUtil.generateZindex();
        pipeline.addImageAction(imageAction);
    }


    @CalledByNative
    public void lockBoard(boolean lock) {
        pipeline.lockBoard(lock);
    }

    @CalledByNative
    public void onLockShape(HashMap<String, String> idToStatus) {
        pipeline.lockShapes(idToStatus);
    }

    @CalledByNative
    public void clearPage() {
        pipeline.clearPage(true);
    }


    @CalledByNative
    public void onClearPage() {
        pipeline.clearPage(false);
    }

    @CalledByNative
    public void notifyObjectCount(int count) {
        pipeline.notifyObjectCount(count);
    }

    @CalledByNative
    public void flipPage(PageInfo page, ImageInfo bkInfo) {
        // pageId is updated first, so background and image replies for the new page pass the page
        // checks.
        pageId = page.getPageId();
        pipeline.flipPage(page.getPageId());
        pipeline.setBackgroundInfo(bkInfo, page);
        // When the background info has no local path but the page names a background image, the
        // image is requested from native code. The request is skipped if the handle is invalid.
        if ((bkInfo.getPath() == null || bkInfo.getPath().isEmpty())
                && page.getBackgroundInfo() != null
                && page.getBackgroundInfo().getBkImage() != null
                && !page.getBackgroundInfo().getBkImage().isEmpty()) {
            if (!NativeUtil.isNativePtrValid(nativeDrawerHandlerPtr)) {
                return;
            }
            NativeFunctions.nativeRequestBKImage(nativeDrawerHandlerPtr, pageId, page.getBackgroundInfo().getBkImage());
        }
    }

    @CalledByNative
    public void setBackgroundInfo(ImageInfo imgInfo) {
        // Replies for a page that is no longer shown are dropped.
        if (!pageId.equals(imgInfo.getPage_id())) {
            return;
        }
        pipeline.setBackgroundImage(imgInfo);
    }

    @CalledByNative
    public void createPage(PageInfo pageInfo) {
        pipeline.createPage(pageInfo);
    }

    /**
     * Static factory that native code uses to create the Java drawer around its handle.
     */
    @CalledByNative
    public static WhiteBoardDrawer createWhiteBoardDrawer(long nativeWhiteBoardDrawerEventHandler) {
        return new WhiteBoardDrawer(nativeWhiteBoardDrawerEventHandler);
    }


    @CalledByNative
    public void onDrawAction(String user, BaseAction[] actions) {
        // Same image pre-fetch as onRefreshAllObjects, but for incremental actions from one user,
        // which go to receiveActions.
        for (BaseAction action : actions) {
            // 6 is the image action type
            if (action == null || action.getActionType() != 6) {
                continue;
            }
            String filePath = ((ImageAction) action).filePath;
            String url = ((ImageAction) action).url;
            if ((filePath == null || filePath.isEmpty())
                    && (url != null && !url.isEmpty())) {
                NativeFunctions.nativeRequestActionImage(nativeDrawerHandlerPtr, pageId, action.objectID, url);
            }
        }
        remoteReceiveNode.receiveActions(user, actions);
    }


    @CalledByNative
    public void setActionImage(ImageInfo imgInfo) {
        // A reply must match the current page and carry a non-empty object id. The path is then
        // applied to the image action with that object id through the render node.
        if (!pageId.equals(imgInfo.getPage_id())) {
            return;
        }
        if (imgInfo.getObject_id() == null || imgInfo.getObject_id().isEmpty()) {
            return;
        }
        pipeline.getRenderNode().updateImageActions(imgInfo.getObject_id(), imgInfo.getPath());
    }


    @CalledByNative
    public void changePageBackground(String pageId, BackgroundInfo backgroundInfo) {
        if (!this.pageId.equals(pageId)) {
            return;
        }
        // An empty image name clears the background at once; otherwise a fetch is requested. The
        // background colour is applied in both cases.
        if (backgroundInfo.getBkImage() == null || backgroundInfo.getBkImage().isEmpty()) {
            pipeline.setBackgroundImage(null);
        } else {
            NativeFunctions.nativeRequestBKImage(nativeDrawerHandlerPtr, pageId, backgroundInfo.getBkImage());
        }
        pipeline.setBackgroundColor(backgroundInfo);
    }


    @CalledByNative
    public void setCursorStyle(HashMap<Integer, CursorInfo> cursorStyles) {
        editConfig.setCursorStyles(cursorStyles);
    }

    @CalledByNative
    public void changeCursorState(HashMap<String, UserCursorInfo> cursorStyle) {
        // After storing the per-user styles, an existing laser pen holder is restyled. Its own
        // action is changed in place, given a new zIndex and marked hidden, then pushed through
        // moveCursor again.
        editConfig.setCursorStylesForUser(cursorStyle);
        LaserPenHolder drawHolder = (LaserPenHolder) pipeline.getRenderNode().findInShapeHolders(LaserPenAction.OBJECT_ID);
        if (drawHolder != null && drawHolder.getAction() != null) {
            drawHolder.updateCursorStyles();
            List<BaseAction> actionList = new ArrayList<>();
            drawHolder.getAction().zIndex = ObjectIDUtil.generateZindex();
            LaserPenAction laserPenAction = (LaserPenAction) drawHolder.getAction();
            laserPenAction.isHide = true;
            actionList.add(laserPenAction);
            ActionsNodeEvent outEvent = new ActionsNodeEvent(actionList);
            pipeline.getRenderNode().moveCursor(outEvent);
        }
    }

    @CalledByNative
    public void enableCursorSync(boolean sync) {
        editConfig.setEnableCursorSync(sync);
    }


    /**
     * Null or empty arrays are dropped before the handle is checked or native code is reached.
     */
    public void sendActions(long[] actions) {
        if (actions == null || actions.length == 0) {
            return;
        }
        if (!NativeUtil.isNativePtrValid(nativeDrawerHandlerPtr)) {
            return;
        }
        NativeFunctions.nativeSendNewAction(nativeDrawerHandlerPtr, actions);
    }

    /**
     * Outbound overload that sends cursor data to native code; the String and PenPoint[] version
     * is the inbound path from native.
     */
    public void moveCursor(long[] actions) {
        if (actions == null || actions.length == 0) {
            return;
        }
        if (!NativeUtil.isNativePtrValid(nativeDrawerHandlerPtr)) {
            return;
        }
        NativeFunctions.nativeMoveCursor(nativeDrawerHandlerPtr, actions);

    }


    /**
     * Passes both ints to native code unchanged, but only while the handle is valid.
     */
    public void sendChangeCursorState(int visibleType, int cursorType) {
        if (!NativeUtil.isNativePtrValid(nativeDrawerHandlerPtr)) {
            return;
        }
        NativeFunctions.nativeChangeCursorState(nativeDrawerHandlerPtr, visibleType, cursorType);
    }

}
