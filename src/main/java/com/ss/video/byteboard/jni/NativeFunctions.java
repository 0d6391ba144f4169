/*
 * Declares the Java entry points into the native whiteboard libraries as static methods with no
 * Java body. Most take a manager, room, board or action pointer first; the rest are process-wide
 * settings and factories that return new native pointers. Native objects cross the boundary as
 * long values. The room manager in this document creates a handler first, passes its pointer into
 * the matching create call, and releases the handler after destroying the object it served. The
 * first use of the class runs its static initializer, which loads both libraries.
 */
package com.ss.video.byteboard.jni;

import android.content.Context;
import android.view.ViewGroup;

import com.ss.video.byteboard.internal.BoardHandlerInternal;
import com.ss.video.byteboard.internal.BoardRoomHandlerInternal;
import com.ss.video.byteboard.internal.BoardRoomManagerHandlerInternal;
import com.ss.video.byteboard.model.page.BackgroundInfo;
import com.ss.video.byteboard.model.page.BoardInfo;
import com.ss.video.byteboard.model.page.CursorInfo;
import com.ss.video.byteboard.model.page.PageInfo;

import java.util.HashMap;
import java.util.List;

public class NativeFunctions {


  static{
    // The two libraries are loaded in this order. An UnsatisfiedLinkError here fails class
    // initialization, and any later use of the class then gets NoClassDefFoundError.
    System.loadLibrary("volcenginerts");
    System.loadLibrary("whiteboard");
  }

  /**
   * Takes the Java handler object and returns a native pointer. The caller stores that pointer
   * back on the same object with setNativeHandlerPtr before passing it to
   * nativeCreateWhiteBoardRoom.
   */
  public native static long nativeCreateWhiteBoardRoomHandler(BoardRoomHandlerInternal eventHandler);

  /**
   * Takes the manager's handler pointer as well as the manager pointer. doDestroy calls this
   * before nativeReleaseBoardRoomManagerEventHandler and passes the same handler pointer to both.
   */
  public native static void nativeDestroyWhiteBoardRoomManager(long roomMgrPtr, long handlerPtr);

  public native static void nativeReleaseBoardRoomManagerEventHandler(long handlerPtr);

  /**
   * handlerPtr is a pointer from nativeCreateWhiteBoardRoomManagerHandler, not a Java object.
   * The returned manager pointer is checked with NativeUtil.isNativePtrValid before room creation
   * and media sync.
   */
  public native static long nativeCreateWhiteBoardRoomManager(Context context, String appID,
                                                              long handlerPtr);

  /**
   * The result is checked with NativeUtil.isNativePtrValid, and only a value that passes is
   * wrapped in a WhiteBoardRoomImpl.
   */
  public native static long nativeCreateWhiteBoardRoom(long roomMgrPtr, String roomID, String userID,
                                        String token, long handlerPtr);

  public native static void nativeDestroyWhiteBoardRoom(long roomMgrPtr, long roomPtr);

  public native static void nativeEnableMediaTimeSync(long roomMgrPtr, boolean enable);

  public native static long nativeCreateWhiteBoardRoomManagerHandler(BoardRoomManagerHandlerInternal boardRoomManagerHandlerInternal);

  public native static void nativeReleaseBoardRoomEventHandler(long roomPtr,long handlerPtr);

  /**
   * Room-level calls take the room pointer returned by nativeCreateWhiteBoardRoom.
   */
  public native static void nativeJoinRoom(long roomPtr);

  public native static void nativeLeaveRoom(long roomPtr);

  public native static void nativeSerUserPermission(long roomPtr, int permission);

  public native static int nativeGetUserPermission(long roomPtr);

  /**
   * Boards are addressed by an int ID at room level, while the board-level calls further down take
   * a long board pointer.
   */
  public native static boolean nativeCreateWhiteBoard(long roomPtr, int boardId, List<PageInfo> pageInfos,
                                    BackgroundInfo defaultBackgroundInfo, String boardName);

  public native static void nativeCloseWhiteBoard(long roomPtr, int boardId);

  public native static boolean nativeSetActiveWhiteBoard(long roomPtr,int boardId);

  public native static int nativeGetActiveWhiteBoard(long roomPtr);

  public native static List<BoardInfo> nativeGetAllWhiteBoardInfo(long roomPtr);

  /**
   * Takes both the room pointer and the board pointer.
   */
  public native static void nativeDestroyWhiteBoard(long roomPtr, long boardPtr);

  /**
   * Playback controls act on a single board pointer rather than on the room.
   */
  public native static void nativeStartPlaybackWhiteBoard(long roomPtr);

  public native static void nativeCloseRoom(long roomPtr);

  public native static void nativePausePlaybackWhiteBoard(long roomPtr);

  public native static void nativeStopPlaybackWhiteBoard(long roomPtr);

  public native static int nativeSetPlaybackWhiteBoardProgress(long roomPtr,long progress);

  /**
   * Unlike the room and manager handlers, the board handler is created and attached in one call
   * that is given the board pointer. The returned handler pointer is what
   * nativeReleaseBoardEventHandler later takes alongside the board pointer.
   */
  public native static long nativeCreateAndSetWhiteBoardHandler(long boardPtr, BoardHandlerInternal boardHandlerInternal);

  public native static void nativeReleaseBoardEventHandler(long boardPtr, long boardEventHandlerPtr);

  public native static int nativeGetWhiteBoardID(long boardPtr);

  public native static String nativeGetWhiteBoardRoomID(long boardPtr);

  public native static void nativeSetEditType(long boardPtr,int editType);

  public native static void nativeSetPenWidth(long boardPtr, float width);

  public native static void nativeSetPenColor(long boardPtr, int color);

  public native static void nativeSetShapeWidth(long boardPtr,float width);

  /**
   * Shape style is passed as separate int properties plus a path string rather than as a single
   * style object.
   */
  public native static void nativeSetShapeStyle(long boardPtr,int motionType,int motionSize,int motionBorderWidth, int motionBorderColor, int motionFillColor, int borderWidth, int borderColor, int rotateDistance, String rotateImage);

  public native static void nativeSetShapeColor(long boardPtr,int color);

  public native static void nativeSetTextSize(long boardPtr,float size);

  public native static void nativeSetTextColor(long boardPtr,int color);

  public native static void nativeClearPage(long boardPtr);

  public native static boolean nativeCreatePage(long boardPtr, String insertPageId, PageInfo pageInfo, boolean flipTo);

  public native static boolean nativeRemovePage(long boardPtr, List<String> ids);

  public native static boolean nativeFlipPage(long boardPtr, String pageId);

  public native static PageInfo nativeGetPageInfoByIndex(long boardPtr, int index);

  public native static void nativeRequestBKImage(long boardPtr, String pageId, String path);

  public native static void nativeRequestActionImage(long boardPtr, String pageId, String actionId, String path);

  public native static void nativeSetEditMode(long boardPtr,int mode);

  public native static void nativeHideDrawing(long boardPtr, boolean hide);

  public native static void nativeBindToWindow(long boardPtr,ViewGroup container,int renderMode,float aspectRatio);

  public native static void nativeUnbindFromWindow(long boardPtr);

  public native static int nativeUndo(long boardPtr);

  public native static int nativeRedo(long boardPtr);

  public native static void nativeSetMediaSyncTimestamp(long boardPtr,long timestamp);

  public native static void nativeExportCurrentPageSnapshot(long boardPtr);

  public native static void nativeSetViewMode(long boardPtr,int mode);

  public native static boolean nativeZoomIn(long boardPtr,double factor);

  public native static boolean nativeZoomOut(long boardPtr,double factor);

  /**
   * Zoom factors are doubles, and nativeZoomTo also takes an int x and y point.
   */
  public native static boolean nativeZoomTo(long boardPtr,double factor, int x, int y);

  public native static boolean nativeResetZoom(long boardPtr);

  public native static double nativeGetZoomFactor(long boardPtr);

  public native static boolean nativeSetMaxZoom(long boardPtr,double factor);

  public native static void nativeOnExportSnapshot(long boardPtr, String snapshotPath, String snapshotName);

  public native static void nativeOnZoomToFromDrawer(long boardPtr, double factor, int x, int y);

  public native static boolean nativeAddImage(long boardPtr, String path, int x, int y, int width, int height, boolean keepRatio);

  public native static void nativeSendNewAction(long boardPtr, long[] actions);

  public native static void nativeChangeCursorState(long boardPtr,int stateType,int actionType);

  public native static void nativeMoveCursor(long boardPtr,long[] cursorData);

  public native static void nativeRequestRefreshAllObjects(long boardPtr, int type);

  public native static PageInfo nativeRequestPageInfo(long boardPtr, String groupId);

  public native static long nativeRequestNtpTime();

  public native static void nativeCanUndoStateChanged(long boardPtr, boolean canUndo);
  public native static void nativeCanRedoStateChanged(long roomPtr, boolean canRedo);

  /**
   * The action builders below return long pointers. This takes one such pointer as actionPtr
   * together with the common action parameters.
   */
  public native static void nativeSetBaseActionParams(long actionPtr,int actionType,int phaseType,int actionFlag,String objectID,String creatorUserId,int actionID,long zIndex,long timestamp);

  /**
   * Factories build native values bottom-up: points and styles come back as longs.
   * nativeCreatePenAction then takes the points as a long array and the style as a single long.
   */
  public native static long nativeCreatePenPoint(int x, int y,long timestamp, int pressure);

  public native static long nativeCreateStyle(int color,int width,boolean dashed,int alpha);

  public native static long nativeCreatePenAction(long[] points,long style);

  public native static long nativeCreateEraseAction(List<String> ids);

  public native static long nativeCreateTransform(double sx,int dx,int dy,double degree,double opacity);

  /**
   * Transforms from nativeCreateTransform are passed here as a long array together with the id
   * list.
   */
  public native static long nativeCreateTransformAction(List<String> ids,long[] transforms);

  public native static long nativeCreateCircleAction(int left, int top, int right, int bottom, long style,long alpha);

  public native static long nativeCreateRectAction(int left, int top, int right, int bottom, long style,long rotate);

  public native static long nativeCreateImageAction(String url, int left, int top, int right, int bottom,long rotate);

  /**
   * lines is a raw List, so its element type is not checked at compile time.
   */
  public native static long nativeCreateTextAction(int left, int top, int right, int bottom, int color,int flags, List lines, int align, int fontSize, long style);

  public native static long nativeCreateLineAction(int startX, int startY, int endX, int endY, long style);

  public native static long nativeCreateClearAction();

  /**
   * Process-wide settings that take no pointer. The room manager constructor calls them before it
   * creates the native manager.
   */
  public native static void nativeSetEnv(int env);

  public native static void nativeSetFromOnerRTC();

  public native static void nativeSetLogLocation(String dir);

  public native static void nativeSetCacheLocation(String dir);

  public native static void nativeSetDeviceID(String deviceID);

  public native static void nativeSetAid(String aid);

  /**
   * Needs no pointer, so it can be called before any manager exists.
   */
  public native static String nativeGetSDKVersion();

  public native static void nativeOutputLog(int logLevel,String log);

  public native static boolean nativeChangePageBackground(long boardPtr, String pageID, BackgroundInfo bkInfo);
  public native static boolean nativeChangeBoardBackground(long boardPtr, BackgroundInfo bgInfo);

  public native static int nativeGetPageIndexByPageId(long boardPtr, String pageId);

  public native static int nativeGetAllPagesCount(long boardPtr);

  public native static int nativeGetCurrentPageIndex(long boardPtr);

  public native static List<PageInfo> nativeGetAllPageInfo(long boardPtr);

  public native static PageInfo nativeGetCurrentPageInfo(long boardPtr);

  public native static boolean nativeCreatePages(long boardPtr, String insertPageId, List<PageInfo> pages, boolean flipTo);

  public native static void nativeEnableCursorSync(long boardPtr, boolean enable);

  /**
   * Declared with HashMap rather than Map, so callers have to pass that concrete type.
   */
  public native static void nativeSetCursorStyle(long boardPtr, HashMap<Integer, CursorInfo> styles);

}
