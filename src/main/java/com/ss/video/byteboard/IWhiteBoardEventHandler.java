/*
 * Receives notifications from one whiteboard: integer warning and error codes, the page list and
 * current page after initialisation, lock and undo/redo availability, attaching to and detaching
 * from a window, page creation, removal, clearing and switching, background, view mode and zoom
 * changes, and exported snapshots. An instance is registered on a board through
 * WhiteBoard.setEventHandler. Several callbacks take the same parameters as a WhiteBoard
 * operation, for example onZoomInfoChanged and zoomTo, or onCreatePages and createPages, so a
 * listener can follow board state without reading it back.
 */
package com.ss.video.byteboard;

import com.ss.video.byteboard.model.page.BackgroundInfo;
import com.ss.video.byteboard.model.page.PageInfo;

import java.util.List;

/**
 * No callback is abstract; each has an empty body, so a subclass compiles while overriding only
 * the events it needs, and any event it does not override is dropped. Pages are identified by
 * String id, except in onPageIndexChanged, which passes a numeric index with the PageInfo, and
 * onPagesCountChanged, which passes only a count. A listener that tracks pages by id therefore
 * follows the ids passed to onCreatePages and onRemovePages.
 */
public abstract class IWhiteBoardEventHandler {
    /**
     * Warning event callback.
     * @param warn       warning status code
     */
    public void onWarning(int warn) {

    }

    /**
     * Error event callback.
     * @param err      error status code
     */
    public void onError(int err){

    }

    /**
     * Callback for whiteboard initialisation.
     * @param pageInfos          page information in the whiteboard
     * @param currentPageID      the current page id
     * @param status             the initialisation status
     */
    public void onInitBoard(List<PageInfo> pageInfos, String currentPageID, int status) {

    }

    /**
     * Callback for whiteboard lock changing.
     * @param locked       true: lock the whiteboard, false: unlock the whiteboard
     * @param reason       the reason that changes the whiteboard lock state
     */
    public void onLockBoard(boolean locked, int reason) {
    }

    /**
     * Callback for can undo state changed.
     * @param canUndo       true: can undo, false: cannot undo
     */
    public void onCanUndoStateChanged(boolean canUndo){

    }

    /**
     * Callback for can redo state changed.
     * @param canRedo       true: can redo, false: cannot redo
     */
    public void onCanRedoStateChanged(boolean canRedo){

    }

    /**
     * Callback for whiteboard initialisation complete.
     */
    public void onWhiteBoardPrepared() {
    }

    /**
     *  Whiteboard window has already attached to window.
     */
    public void onWhiteBoardAttachedToWindow() {

    }

    /**
     *  Whiteboard window has already detached to window.
     */
    public void onWhiteBoardDetachedToWindow() {
    }

    /**
     *  Callback for clear page.
     */
    public void onClearPage() {
    }

    /**
     *  Callback for create pages.
     * @param insertAfterPageID   the page id (which represents the page that is inserted)
     * @param pageInfos           the new page information that are created
     */
    public void onCreatePages(String insertAfterPageID, List<PageInfo> pageInfos){

    }

    /**
     *  Callback for remove pages.
     * @param removePageIDs        the page ids which need to be removed
     */
    public void onRemovePages(List<String> removePageIDs){
    }

    /**
     *  Callback for change background of the specified page.
     * @param pageID         the specified page id which need change background
     * @param bgInfo         the new background information
     */
    public void onChangePageBackground(String pageID, BackgroundInfo bgInfo){
    }

    /**
     *  Callback for change background of the board.
     * @param bgInfo         the new background information
     */
    public void onChangeBoardBackground(BackgroundInfo bgInfo){
    }

    /**
     *  Callback for current page index changed.
     * @param page_index         the new page index
     * @param pageInfo           the new page information
     */
    public void onPageIndexChanged(int page_index, PageInfo pageInfo){
    }

    /**
     *  Callback for current page count changes.
     * @param count         the new page count
     */
    public void onPagesCountChanged(int count){
    }

    /**
     *  Callback for view mode changes.
     * @param mode          the new view mode
     */
    public void onViewModeChanged(int mode){
    }

    /**
     *  Callback for whiteboard zoom information changes.
     * @param factor        the zoom factor
     * @param x             the offset x
     * @param y             the offset y
     */
    public void onZoomInfoChanged(double factor, int x, int y){

    }

    /**
     *  Callback for current whiteboard export snapshot.
     * @param pageID          the current page id
     * @param filePath        the snapshot file path
     */
    public void onExportSnapshot(String pageID, String filePath){

    }
}
