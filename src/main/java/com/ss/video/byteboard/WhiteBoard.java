/*
 * Declares the operations on one whiteboard: choosing the edit tool and its pen, shape and text
 * styling, showing or hiding drawings, view mode and zoom, cursor sync, images, undo and redo,
 * page and background management, binding to an Android window, media timestamp sync and snapshot
 * export. Boards come from a WhiteBoardRoom, either through getWhiteBoard or through
 * IWhiteBoardRoomEventHandler.onCreateWhiteBoard. They report back through the
 * IWhiteBoardEventHandler given to setEventHandler. Pages are addressed by String id for editing
 * and switching; getPageIndexByPageId and getPageInfoByIndex convert between ids and positions.
 */
package com.ss.video.byteboard;

import android.graphics.Rect;

import com.ss.video.byteboard.constant.WhiteBoardDefine;
import com.ss.video.byteboard.model.WindowConfig;
import com.ss.video.byteboard.model.page.BackgroundInfo;
import com.ss.video.byteboard.model.page.CursorInfo;
import com.ss.video.byteboard.model.page.PageInfo;
import com.ss.video.byteboard.model.page.ShapeStyle;

import java.util.HashMap;
import java.util.List;

/**
 * Every method is abstract and the class holds no state, so all behaviour, including what a call
 * does before bindToWindow or after unBindFromWindow, belongs to the subclass. Results come in
 * different forms: the style setters, setEditType, undo and redo return int codes; bindToWindow
 * returns an int where 0 means bound; and the page, zoom and image calls return boolean. Zoom
 * takes a double factor, and zoomTo adds int x and y offsets, the same shape onZoomInfoChanged
 * reports.
 */
public abstract  class WhiteBoard {
    /**
     *  Get the current whiteboard ID
     * @return Whiteboard ID.
     * */
    public abstract int getWhiteBoardID();

    /**
     *  Get the current whiteboard room ID
     * @return Whiteboard room ID.
     * */
    public abstract String getWhiteBoardRoomID();

    /**
     * Set the IWhiteBoardEventHandler to the white board object.
     * @param eventHandler The instantiated event listening class.
     * */
    public abstract void setEventHandler(IWhiteBoardEventHandler eventHandler);

    /**
     *  Set edit mode to enable or disable whiteboard touch event listening.
     * @param mode @EditMode
     * */
    public abstract void setEditMode(WhiteBoardDefine.EditMode mode);

    /**
     *  Set the draw visual attribute to hide or show drawings on the whiteboard.
     * @param isHide    true: hide the drawings, false: show the drawings
     * */
    public abstract void hideDrawing(boolean isHide);

    /**
     * Edit type is the type of interactive operation after setting whiteboard Edit mode can be true.
     * @param type @EditType
     * @return whether successfully set the type.
     */
    public abstract int setEditType(WhiteBoardDefine.EditType type);

    /**
     * Set the pen width if the selected pen edit type.
     * @param penWidth Pen width
     * @return whether successfully set the pen width.
     *
     */
    public abstract int setPenWidth(float penWidth);

    /**
     * Set the pen color if the selected pen edit type.
     * @param penColor Pen color
     * @return whether successfully set the pen color.
     *
     */
    public abstract int setPenColor(int penColor);

    /**
     * Set the line width of new shapes when the shape edit type is selected.
     * Does not change the stroke width for all shapes which have been already drawn.
     * @param lineWidth Stroke width
     * @return whether successfully set the line width.
     *
     */
    public abstract int setShapeWidth(float lineWidth);

    /**
     * Set the edge color of new shapes when the shape edit type is selected.
     * Does not change the edge color for all shapes which have been already drawn.
     * @param lineColor Line color
     * @return whether successfully set the edge color.
     */
    public abstract int setShapeColor(int lineColor);

    /**
     * Set the text size of new texts when the text edit type is selected.
     * Does not change the size for all texts which have been already drawn.
     * @param textSize Text size.
     * @return whether successfully set the text size.
     *
     */
    public abstract int setTextSize(float textSize);

    /**
     * Set the text color of new texts when the text edit type is selected.
     * Does not change the color for all texts which have been already drawn.
     * @param textColor Text color
     * @return  whether successfully set the text color.
     */
    public abstract int setTextColor(int textColor);

    /**
     * Set the shape style of shapes when the shape edit type is selected.
     * @param style @ShapeStyle.
     * @return whether successfully set the shape style.
     *
     */
    public abstract int setShapeStyle(ShapeStyle style);

    /**
     *  Set white board view mode.
     * @param mode WhiteBoardDefine.ViewMode
     * */
    public abstract void setViewMode(WhiteBoardDefine.ViewMode mode);

    /**
     *  Zoom in according to the current viewmode.
     * @param factor the zoom factor
     * */
    public abstract boolean zoomIn(double factor);


    /**
     *  Zoom out according to the current viewmode.
     * @param factor the zoom factor
     * */
    public abstract boolean zoomOut(double factor);

    /**
     * Pinch using gesture in touching mode.
     * @param factor the zoom factor
     * @param x      the offset x
     * @param y      the offset y
     * */
    public abstract boolean zoomTo(double factor, int x, int y);

    /**
     *  Reset whiteboard zoom factor.
     * */
    public abstract boolean resetZoom();

    /**
     *  Get the current zoom factor.
     * */
    public abstract double getZoomFactor();

    /**
     * Set the max factor for zooming.
     * @param max the max zoom factor
     * @return whether successfully set the max factor of zooming.
     * */
    public abstract boolean setMaxZoom(double max);

    /**
     * Enable or disable track board cursor.
     * @param isSync the enable of cursor.
     * */
    public abstract void enableCursorSync(boolean isSync);

    /**
     * Set the cursor style.
     * @param cursors customize cursor styles
     * */
    public abstract void setCursorStyle(HashMap<Integer, CursorInfo> cursors);

    /**
     *  Add image to current board.
     *  @param path  the path of image.
     *  @param rect       the rectangle of image
     *  @return whether successfully add image.
     * */
    public abstract boolean addImage(String path, Rect rect);

    /**
     *  Undo drawing.
     * @return whether successfully undo drawing.
     * */
    public abstract int undo();

    /**
     *  Redo drawing.
     * @return whether successfully redo drawing.
     * */
    public abstract int redo();

    /**
     *  Clear the shapes on the page.
     * */
    public abstract void clearPage();

    /**
     *  Create a new blank page.
     *  @param pageId           the id of the specified page.
     *  @param pageInfo         the new page information.
     *  @param isCreateAfter    true: insert the new page after the page, false: insert the new page before the page.
     *  @return true: create a new page, false: does not create a new page
     * */
    public abstract boolean createPage(String pageId, PageInfo pageInfo, boolean isCreateAfter);

    /**
     *  Batch create new blank pages.
     *  @param pageId           the id of the specified page.
     *  @param pageInfos        the new page information.
     *  @param isCreateAfter    true: insert the new page after the page, false: insert the new page before the page.
     *  @return true: create pages, false: does not create pages
     * */
    public abstract boolean createPages(String pageId, List<PageInfo> pageInfos, boolean isCreateAfter);

    /**
     * Obtains the current page information.
     * @return the current page information.
     * */
    public abstract PageInfo getCurrentPageInfo();

    /**
     * Obtains all page information.
     * @return all page information.
     * */
    public abstract List<PageInfo>  getAllPageInfo();

    /**
     * Get the index number of the current page.
     * @return  The index number of the current page
     * */
    public abstract int getCurrentPageIndex();

    /**
     * Get the total page count.
     * @return  The total page count.
     * */
    public abstract int getAllPagesCount();

    /**
     * Get the index number of the specified page
     * @param pageId  The specified page id.
     * @return The index number of the specified page.
     * */
    public abstract int getPageIndexByPageId(String pageId);

    /**
     * Get information of the specified page by index
     * @param index  The specified page index.
     * @return The page information.
     * */
    public abstract PageInfo getPageInfoByIndex(int index);

    /**
     *  Remove pages from the board.
     * @param pageIds  The list of page id.
     * @return true: remove pages, false: remove no page.
     * */
    public abstract boolean removePage(List<String> pageIds);

    /**
     *  Change background for the specified page
     * @param pageId       Specified page id.
     * @param background   the new background information.
     *
     * @return true: change page background successfully, false: change page background unsuccessfully.
     * */
    public abstract boolean changePageBackground(String pageId, BackgroundInfo background);

    /**
     *  Change background for the board
     * @param background    the new background information.
     *
     * @return true: change board background successfully, false: change board background unsuccessfully.
     * */
    public abstract boolean changeBoardBackground(BackgroundInfo background);

    /**
     *  Switch to the specified page
     * @param pageId            The specified page id.
     *
     * @return  true: flip to target page, false: flip nothing.
     * */
    public abstract boolean flipPage(String pageId);

    /**
     *  Bind whiteboard to the window and set properties about window and configure global properties.
     * @param windowConfig    the window configuration.
     *
     * @return 0 means bind successfully.
     * */
    public abstract int bindToWindow(WindowConfig windowConfig);

    /**
     *  Un-Bind whiteboard to the window.
     *
     * */
    public abstract void unBindFromWindow();

    /**
     *  Sync whiteboard media timestamp.
     *  @param timestamp   the new timestamp.
     * */
    public abstract void setMediaSyncTimestamp(long timestamp);

    /**
     *  Export current whiteboard to a local file.
     * */
    public abstract void exportCurrentPageSnapshot();
}
