/*
 * Wraps one native whiteboard handle and forwards each drawing, page, zoom, background, cursor and
 * window call to NativeFunctions. Every public operation first checks the stored pointer with
 * NativeUtil.isNativePtrValid and, when the check fails, returns a fixed value without touching
 * native code: -1 for most int results, 0 for the board ID, null for strings and page data, false
 * for booleans, 0.0 for the zoom factor, and a silent return for void methods. The only state is
 * the board pointer and the event-handler wrapper. setEventHandler creates the native handler that
 * destroy later releases, and WhiteBoardRoomImpl reads the pointer through getNativeBoardPtr when
 * it tears a board down.
 */
package com.ss.video.byteboard.internal;

import android.graphics.Rect;

import com.ss.video.byteboard.IWhiteBoardEventHandler;
import com.ss.video.byteboard.WhiteBoard;
import com.ss.video.byteboard.constant.WhiteBoardDefine;
import com.ss.video.byteboard.jni.NativeFunctions;
import com.ss.video.byteboard.jni.NativeUtil;
import com.ss.video.byteboard.model.WindowConfig;
import com.ss.video.byteboard.model.page.BackgroundInfo;
import com.ss.video.byteboard.model.page.CursorInfo;
import com.ss.video.byteboard.model.page.PageInfo;
import com.ss.video.byteboard.model.page.ShapeStyle;
import com.ss.video.byteboard.util.SizeUtil;

import java.util.HashMap;
import java.util.List;

/**
 * Concrete WhiteBoard whose behaviour lives entirely on the native side. This class only guards
 * the pointer, unpacks model objects into primitive arguments, and maps invalid-pointer cases to
 * fixed return values.
 */
public class WhiteBoardImpl extends WhiteBoard {

    /**
     * The pointer is stored as given and is not checked here. A value that fails the validity
     * check makes every later call return its fallback value.
     */
    public WhiteBoardImpl(long nativePtr) {
        nativeBoardPtr = nativePtr;
    }

    @Override
    public int getWhiteBoardID() {
        // This guard is repeated in every public method. Here the invalid case yields 0 rather
        // than -1, so a caller cannot tell an unusable board from a board whose native ID is 0.
        if (!NativeUtil.isNativePtrValid(nativeBoardPtr)) {
            return 0;
        }
        return NativeFunctions.nativeGetWhiteBoardID(nativeBoardPtr);
    }

    @Override
    public String getWhiteBoardRoomID() {
        if (!NativeUtil.isNativePtrValid(nativeBoardPtr)) {
            return null;
        }
        return NativeFunctions.nativeGetWhiteBoardRoomID(nativeBoardPtr);
    }

    @Override
    public int setEditType(WhiteBoardDefine.EditType editType) {
        if (!NativeUtil.isNativePtrValid(nativeBoardPtr)) {
            return -1;
        }
        // A null type is reported as -1 in the same way as an invalid pointer. Otherwise the enum
        // is passed to native as its intValue.
        if (editType == null){
            return -1;
        }
        NativeFunctions.nativeSetEditType(nativeBoardPtr,
                editType.intValue());
        // Success only means the native call was made; the native side reports no result to this
        // method.
        return 0;
    }

    @Override
    public int setPenWidth(float size) {
        // The pen, shape and text setters below share this pattern. They return -1 only for an
        // invalid pointer and otherwise return 0 after forwarding the value unchanged, with no
        // range check on widths, sizes or colors.
        if (!NativeUtil.isNativePtrValid(nativeBoardPtr)) return -1;
        NativeFunctions.nativeSetPenWidth(nativeBoardPtr,
                size);
        return 0;
    }

    @Override
    public int setPenColor(int color) {
        if (!NativeUtil.isNativePtrValid(nativeBoardPtr)) return -1;
        NativeFunctions.nativeSetPenColor(nativeBoardPtr,
                color);
        return 0;
    }

    @Override
    public int setShapeWidth(float width) {
        if (!NativeUtil.isNativePtrValid(nativeBoardPtr)) return -1;
        NativeFunctions.nativeSetShapeWidth(nativeBoardPtr,
                width);
        return 0;
    }

    @Override
    public int setShapeColor(int color) {
        if (!NativeUtil.isNativePtrValid(nativeBoardPtr)) return -1;
        NativeFunctions.nativeSetShapeColor(nativeBoardPtr,
                color);
        return 0;
    }

    @Override
    public int setShapeStyle(ShapeStyle shapeStyle) {
        if (!NativeUtil.isNativePtrValid(nativeBoardPtr)) return -1;
        // The ShapeStyle object is flattened into its nine getters. The rotate image is passed as
        // its String.valueOf text, so whatever the getter returns reaches native code as a string.
        NativeFunctions.nativeSetShapeStyle(nativeBoardPtr, shapeStyle.getMotionType(), shapeStyle.getMotionSize(),
                shapeStyle.getMotionBorderWidth(), shapeStyle.getMotionBorderColor(), shapeStyle.getMotionFillColor(),
                shapeStyle.getBorderWidth(), shapeStyle.getBorderColor(), shapeStyle.getRotateDistance(),
                String.valueOf(shapeStyle.getRotateImage()));
        return 0;
    }

    @Override
    public int setTextSize(float size) {
        if (!NativeUtil.isNativePtrValid(nativeBoardPtr)) return -1;
        NativeFunctions.nativeSetTextSize(nativeBoardPtr,
                size);
        return 0;
    }

    @Override
    public int setTextColor(int color) {
        if (!NativeUtil.isNativePtrValid(nativeBoardPtr)) return -1;
        NativeFunctions.nativeSetTextColor(nativeBoardPtr,
                color);
        return 0;
    }

    @Override
    public int undo() {
        if (!NativeUtil.isNativePtrValid(nativeBoardPtr)) return -1;
        // Unlike the setters, undo and redo return the native result directly.
        return NativeFunctions.nativeUndo(nativeBoardPtr);
    }

    @Override
    public int redo() {
        if (!NativeUtil.isNativePtrValid(nativeBoardPtr)) return -1;
        return NativeFunctions.nativeRedo(nativeBoardPtr);
    }

    @Override
    public boolean createPage(String insertPageId, PageInfo pageInfo, boolean gotoNewPage) {
        if (!NativeUtil.isNativePtrValid(nativeBoardPtr)) return false;
        return NativeFunctions.nativeCreatePage(nativeBoardPtr,
                insertPageId, pageInfo, gotoNewPage);
    }

    @Override
    public boolean removePage(List<String> pageIds) {
        if (!NativeUtil.isNativePtrValid(nativeBoardPtr)) return false;
        return NativeFunctions.nativeRemovePage(nativeBoardPtr, pageIds);
    }

    @Override
    public void clearPage() {
        if (!NativeUtil.isNativePtrValid(nativeBoardPtr)) return;
        NativeFunctions.nativeClearPage(nativeBoardPtr);
    }

    @Override
    public boolean flipPage(String pageId) {
        if (!NativeUtil.isNativePtrValid(nativeBoardPtr)) return false;
        return NativeFunctions.nativeFlipPage(nativeBoardPtr, pageId);
    }

    @Override
    public PageInfo getPageInfoByIndex(int index) {
        if (!NativeUtil.isNativePtrValid(nativeBoardPtr)) return null;
        return NativeFunctions.nativeGetPageInfoByIndex(nativeBoardPtr, index);
    }

    @Override
    public void setEventHandler(IWhiteBoardEventHandler whiteboardEventHandler) {
        if (!NativeUtil.isNativePtrValid(nativeBoardPtr)) return;
        // Each call builds a new wrapper and replaces the field. The external handler is attached
        // first, the wrapper is registered with native code, and the returned native handle is
        // stored on the wrapper. destroy needs that handle to release the registration.
        eventHandlerInternal = new BoardHandlerInternal(null);
        eventHandlerInternal.setEventHandlerExternal(whiteboardEventHandler);
        long handlePtr = NativeFunctions.nativeCreateAndSetWhiteBoardHandler(nativeBoardPtr, eventHandlerInternal);
        eventHandlerInternal.setNativeHandlerPtr(handlePtr);
    }

    @Override
    public void setEditMode(WhiteBoardDefine.EditMode edit) {
        if (!NativeUtil.isNativePtrValid(nativeBoardPtr)) return;
        if (edit == null)return;
        NativeFunctions.nativeSetEditMode(nativeBoardPtr, edit.intValue());
    }

    @Override
    public void hideDrawing(boolean hide) {
        if (!NativeUtil.isNativePtrValid(nativeBoardPtr)) return;
        NativeFunctions.nativeHideDrawing(nativeBoardPtr, hide);
    }

    @Override
    public int bindToWindow(WindowConfig windowConfig) {
        if (!NativeUtil.isNativePtrValid(nativeBoardPtr)) return -1;
        // Only the container, render mode and aspect ratio fields of WindowConfig are forwarded.
        // The method returns 0 once the call is made.
        NativeFunctions.nativeBindToWindow(nativeBoardPtr,
                windowConfig.whiteboardContainer,
                windowConfig.renderMode,
                windowConfig.aspectRatio);
        return 0;
    }

    @Override
    public void unBindFromWindow() {
        if (!NativeUtil.isNativePtrValid(nativeBoardPtr)) return;
        NativeFunctions.nativeUnbindFromWindow(nativeBoardPtr);
    }

    @Override
    public void setMediaSyncTimestamp(long ts) {
        if (!NativeUtil.isNativePtrValid(nativeBoardPtr)) return;
        NativeFunctions.nativeSetMediaSyncTimestamp(nativeBoardPtr, ts);
    }

    @Override
    public void exportCurrentPageSnapshot() {
        if (!NativeUtil.isNativePtrValid(nativeBoardPtr)) return;
        NativeFunctions.nativeExportCurrentPageSnapshot(nativeBoardPtr);
    }

    @Override
    public void setViewMode(WhiteBoardDefine.ViewMode viewMode) {
        if (!NativeUtil.isNativePtrValid(nativeBoardPtr)) return;
        if (viewMode == null)return;
        NativeFunctions.nativeSetViewMode(nativeBoardPtr, viewMode.intValue());
    }

    @Override
    public boolean zoomIn(double ratio) {
        if (!NativeUtil.isNativePtrValid(nativeBoardPtr)) return false;
        return NativeFunctions.nativeZoomIn(nativeBoardPtr, ratio);
    }

    @Override
    public boolean zoomOut(double ratio) {
        if (!NativeUtil.isNativePtrValid(nativeBoardPtr)) return false;
        return NativeFunctions.nativeZoomOut(nativeBoardPtr, ratio);
    }

    @Override
    public boolean zoomTo(double ratio, int centerX, int centerY) {
        if (!NativeUtil.isNativePtrValid(nativeBoardPtr)) return false;
        return NativeFunctions.nativeZoomTo(nativeBoardPtr, ratio, centerX, centerY);
    }

    @Override
    public boolean resetZoom() {
        if (!NativeUtil.isNativePtrValid(nativeBoardPtr)) return false;
        return NativeFunctions.nativeResetZoom(nativeBoardPtr);
    }

    @Override
    public double getZoomFactor() {
        if (!NativeUtil.isNativePtrValid(nativeBoardPtr)) return 0.0;
        return NativeFunctions.nativeGetZoomFactor(nativeBoardPtr);
    }

    @Override
    public boolean setMaxZoom(double ratio) {
        if (!NativeUtil.isNativePtrValid(nativeBoardPtr)) return false;
        return NativeFunctions.nativeSetMaxZoom(nativeBoardPtr, ratio);
    }

    @Override
    public boolean addImage(String imageUri, Rect aoiRect) {
        if (!NativeUtil.isNativePtrValid(nativeBoardPtr)) return false;
        // With no rectangle, all four values stay 0 and the final flag is true. With a rectangle,
        // its geometry is sent and the flag is false.
        int left = 0, top = 0, width = 0, height = 0;
        if (aoiRect != null){
            left = aoiRect.left;
            top = aoiRect.top;
            // A rectangle whose right edge lies before its left edge gives a negative width, which
            // is clamped to 0. For example, left 50 and right 20 gives width() -30, which becomes
            // 0.
            width = Math.max(aoiRect.width(), 0);
            height = Math.max(aoiRect.height(), 0);
            // Either dimension above 10000 rejects the image without any native call. For example,
            // Rect(0,0,12000,500) returns false.
            if (width > SizeUtil.WIDTH_SIZE || height > SizeUtil.HEIGHT_SIZE)
                return false;
            // Example: Rect(10,20,110,70) is sent as left 10, top 20, width 100, height 50, with
            // the flag false.
            return NativeFunctions.nativeAddImage(nativeBoardPtr, imageUri, left, top, width, height, false);
        }
        return NativeFunctions.nativeAddImage(nativeBoardPtr, imageUri, left, top, width, height, true);
    }

    @Override
    public boolean changePageBackground(String pageId, BackgroundInfo bgInfo) {
        if (!NativeUtil.isNativePtrValid(nativeBoardPtr)) return false;
        return NativeFunctions.nativeChangePageBackground(nativeBoardPtr, pageId, bgInfo);
    }

    @Override
    public boolean changeBoardBackground(BackgroundInfo bgInfo) {
        if (!NativeUtil.isNativePtrValid(nativeBoardPtr)) return false;
        return NativeFunctions.nativeChangeBoardBackground(nativeBoardPtr, bgInfo);
    }

    @Override
    public int getPageIndexByPageId(String pageId) {
        if (!NativeUtil.isNativePtrValid(nativeBoardPtr)) return -1;
        return NativeFunctions.nativeGetPageIndexByPageId(nativeBoardPtr, pageId);
    }

    @Override
    public int getAllPagesCount() {
        if (!NativeUtil.isNativePtrValid(nativeBoardPtr)) return -1;
        return NativeFunctions.nativeGetAllPagesCount(nativeBoardPtr);
    }

    @Override
    public int getCurrentPageIndex() {
        if (!NativeUtil.isNativePtrValid(nativeBoardPtr)) return -1;
        return NativeFunctions.nativeGetCurrentPageIndex(nativeBoardPtr);
    }

    @Override
    public List<PageInfo> getAllPageInfo() {
        if (!NativeUtil.isNativePtrValid(nativeBoardPtr)) return null;
        return NativeFunctions.nativeGetAllPageInfo(nativeBoardPtr);
    }

    @Override
    public PageInfo getCurrentPageInfo() {
        if (!NativeUtil.isNativePtrValid(nativeBoardPtr)) return  null;
        return NativeFunctions.nativeGetCurrentPageInfo(nativeBoardPtr);
    }

    @Override
    public void enableCursorSync(boolean enable) {
        if (!NativeUtil.isNativePtrValid(nativeBoardPtr)) return;
        NativeFunctions.nativeEnableCursorSync(nativeBoardPtr, enable);
    }

    @Override
    public void setCursorStyle(HashMap<Integer, CursorInfo> cursorStyle) {
        if (!NativeUtil.isNativePtrValid(nativeBoardPtr)) return;
        NativeFunctions.nativeSetCursorStyle(nativeBoardPtr, cursorStyle);
    }

    @Override
    public boolean createPages(String insertPageId, List<PageInfo> pageConfig, boolean gotoNewPage) {
        if (!NativeUtil.isNativePtrValid(nativeBoardPtr)) return false;
        return NativeFunctions.nativeCreatePages(nativeBoardPtr, insertPageId, pageConfig, gotoNewPage);
    }

    /**
     * Synchronized, so concurrent destroys run one at a time. The native event handler is released
     * only when a handler was set and both the board pointer and the handler's pointer pass the
     * validity check. The board pointer is cleared in every case.
     */
    public synchronized void destroy() {
        if (eventHandlerInternal != null && NativeUtil.isNativePtrValid(nativeBoardPtr)
                && NativeUtil.isNativePtrValid(eventHandlerInternal.getNativeHandlerPtr())) {
            NativeFunctions.nativeReleaseBoardEventHandler(nativeBoardPtr, eventHandlerInternal.getNativeHandlerPtr());
            // The wrapper's handle is reset to 0L after release, so it no longer holds the
            // released value.
            eventHandlerInternal.setNativeHandlerPtr(0L);
        }
        // Clearing the pointer is the only thing that stops later calls on this object from
        // reaching native code, since each method checks this field first.
        nativeBoardPtr = 0L;
    }

    /**
     * Package-private so that WhiteBoardRoomImpl can read the pointer before destroy clears it.
     */
    long getNativeBoardPtr() {
        return nativeBoardPtr;
    }

    /**
     * Handle into native code, set once by the constructor and set to 0L by destroy.
     */
    private long nativeBoardPtr;
    /**
     * Null until setEventHandler runs. It holds the native handle that destroy releases.
     */
    private BoardHandlerInternal eventHandlerInternal;
}
