/*
 * Stand-in for the closed native whiteboard engine ("volcenginerts" and "whiteboard"), which can't
 * be had here: a Robolectric shadow of NativeFunctions, registered for the tests and the example.
 * It loads no library and keeps rooms, boards, pages, actions and undo history in memory, hands
 * out handles from the nativeCreate* calls and calls back into the Java side as the engine does.
 * One process is one user; there is no network sync.
 */
package com.ss.video.byteboard.jni;

import android.content.Context;
import android.view.ViewGroup;

import com.ss.video.byteboard.internal.BoardHandlerInternal;
import com.ss.video.byteboard.internal.BoardRoomHandlerInternal;
import com.ss.video.byteboard.internal.BoardRoomManagerHandlerInternal;
import com.ss.video.byteboard.internal.WhiteBoardDrawer;
import com.ss.video.byteboard.model.action.BaseAction;
import com.ss.video.byteboard.model.action.ClearAction;
import com.ss.video.byteboard.model.action.EraseAction;
import com.ss.video.byteboard.model.action.FloatPoint;
import com.ss.video.byteboard.model.action.ImageAction;
import com.ss.video.byteboard.model.action.LineAction;
import com.ss.video.byteboard.model.action.Offset;
import com.ss.video.byteboard.model.action.PenAction;
import com.ss.video.byteboard.model.action.PenPoint;
import com.ss.video.byteboard.model.action.RectAction;
import com.ss.video.byteboard.model.action.Style;
import com.ss.video.byteboard.model.action.TextAction;
import com.ss.video.byteboard.model.action.Transform;
import com.ss.video.byteboard.model.action.TransformAction;
import com.ss.video.byteboard.model.page.BackgroundInfo;
import com.ss.video.byteboard.model.page.BoardInfo;
import com.ss.video.byteboard.model.page.CursorInfo;
import com.ss.video.byteboard.model.page.ImageInfo;
import com.ss.video.byteboard.model.page.PageInfo;
import com.ss.video.byteboard.model.page.ShapeStyle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

@Implements(NativeFunctions.class)
public class ShadowNativeFunctions {

    private static final AtomicLong NEXT_HANDLE = new AtomicLong(1);
    private static final Map<Long, Object> HANDLES = new ConcurrentHashMap<>();
    private static final Map<String, String> SETTINGS = new ConcurrentHashMap<>();
    private static boolean mediaTimeSync;

    private static class Room {
        String roomId, userId;
        BoardRoomHandlerInternal handler;
        final Map<Integer, Board> boards = new LinkedHashMap<>();
        int activeBoardId = -1;
        boolean joined;
    }

    private static class Page {
        PageInfo info;
        List<BaseAction> actions = new ArrayList<>();
        final Deque<List<BaseAction>> undo = new ArrayDeque<>();
        final Deque<List<BaseAction>> redo = new ArrayDeque<>();

        Page(PageInfo info) {
            this.info = info;
        }
    }

    private static class Board {
        long ptr;
        int id;
        String name;
        Room room;
        int status = 0;
        long createTime = System.currentTimeMillis();
        final List<Page> pages = new ArrayList<>();
        int current;
        BoardHandlerInternal handler;
        WhiteBoardDrawer drawer;
        double zoom = 1, maxZoom = 3;
        int offsetX, offsetY;
        long mediaTimestamp = Long.MAX_VALUE;
        final Map<String, PenAction> strokes = new HashMap<>();

        Page page() {
            return pages.get(current);
        }
    }

    private static long put(Object value) {
        long handle = NEXT_HANDLE.getAndIncrement();
        HANDLES.put(handle, value);
        return handle;
    }

    @SuppressWarnings("unchecked")
    private static <T> T get(long handle) {
        return (T) HANDLES.get(handle);
    }

    /**
     * Robolectric runs this empty method in place of the static initializer of NativeFunctions, so
     * none of the static setup code of NativeFunctions runs while this shadow is in use.
     */
    @Implementation
    protected static void __staticInitializer__() {
    }

    // ---------------- manager ----------------

    @Implementation
    protected static void nativeSetEnv(int env) {
        SETTINGS.put("env", String.valueOf(env));
    }

    @Implementation
    protected static void nativeSetFromOnerRTC() {
        SETTINGS.put("fromOnerRtc", "true");
    }

    @Implementation
    protected static void nativeSetLogLocation(String dir) {
        SETTINGS.put("log", dir);
    }

    @Implementation
    protected static void nativeSetCacheLocation(String dir) {
        SETTINGS.put("cache", dir);
    }

    @Implementation
    protected static void nativeSetDeviceID(String deviceID) {
        SETTINGS.put("device", deviceID);
    }

    @Implementation
    protected static void nativeSetAid(String aid) {
        SETTINGS.put("aid", aid);
    }

    @Implementation
    protected static String nativeGetSDKVersion() {
        return "1.0.0-standin";
    }

    /**
     * Appends to whiteboard.log in the log location; without one the line is dropped.
     */
    @Implementation
    protected static void nativeOutputLog(int logLevel, String log) {
        String dir = SETTINGS.get("log");
        if (dir == null) {
            return;
        }
        try (FileWriter writer = new FileWriter(new File(dir, "whiteboard.log"), true)) {
            writer.write(logLevel + " " + log + "\n");
        } catch (IOException ignored) {
        }
    }

    @Implementation
    protected static long nativeCreateWhiteBoardRoomManagerHandler(BoardRoomManagerHandlerInternal handler) {
        return put(handler);
    }

    @Implementation
    protected static long nativeCreateWhiteBoardRoomManager(Context context, String appID, long eventHandler) {
        return appID == null || appID.isEmpty() ? 0 : put(new HashMap<String, Room>());
    }

    @Implementation
    protected static void nativeDestroyWhiteBoardRoomManager(long roomMgrPtr, long handlerPtr) {
        HANDLES.remove(roomMgrPtr);
    }

    @Implementation
    protected static void nativeReleaseBoardRoomManagerEventHandler(long handlerPtr) {
        HANDLES.remove(handlerPtr);
    }

    @Implementation
    protected static void nativeEnableMediaTimeSync(long roomMgrPtr, boolean enable) {
        mediaTimeSync = enable;
    }

    @Implementation
    protected static long nativeCreateWhiteBoardRoomHandler(BoardRoomHandlerInternal eventHandler) {
        return put(eventHandler);
    }

    @Implementation
    protected static long nativeCreateWhiteBoardRoom(long roomMgrPtr, String roomID, String userID, String token, long handlerPtr) {
        Map<String, Room> rooms = get(roomMgrPtr);
        if (rooms == null || rooms.containsKey(roomID)) {
            return 0;
        }
        Room room = new Room();
        room.roomId = roomID;
        room.userId = userID;
        room.handler = get(handlerPtr);
        rooms.put(roomID, room);
        return put(room);
    }

    @Implementation
    protected static void nativeDestroyWhiteBoardRoom(long roomMgrPtr, long roomPtr) {
        Map<String, Room> rooms = get(roomMgrPtr);
        Room room = get(roomPtr);
        if (rooms != null && room != null) {
            rooms.remove(room.roomId);
        }
        HANDLES.remove(roomPtr);
    }

    @Implementation
    protected static void nativeReleaseBoardRoomEventHandler(long roomPtr, long handlerPtr) {
        HANDLES.remove(handlerPtr);
    }

    // ---------------- room ----------------

    @Implementation
    protected static void nativeJoinRoom(long roomPtr) {
        Room room = get(roomPtr);
        room.joined = true;
        room.handler.onJoinRoomResult(room.roomId, room.userId, 0, false);
        room.handler.onUserCountChanged(1);
    }

    @Implementation
    protected static void nativeLeaveRoom(long roomPtr) {
        Room room = get(roomPtr);
        if (!room.joined) {
            return;
        }
        room.joined = false;
        room.handler.onLeaveRoomResult(room.roomId, 0);
        room.handler.onUserCountChanged(0);
    }

    /**
     * Refused for a board id already in the room. Without pages the board gets one blank page.
     */
    @Implementation
    protected static boolean nativeCreateWhiteBoard(long roomPtr, int boardId, List<PageInfo> pageInfos,
                                                    BackgroundInfo defaultBackgroundInfo, String groupId) {
        Room room = get(roomPtr);
        if (room.boards.containsKey(boardId)) {
            return false;
        }
        Board board = new Board();
        board.id = boardId;
        board.name = groupId;
        board.room = room;
        if (pageInfos == null || pageInfos.isEmpty()) {
            board.pages.add(new Page(new PageInfo(boardId + "_page_0", defaultBackgroundInfo)));
        } else {
            for (PageInfo info : pageInfos) {
                board.pages.add(new Page(info.getBackgroundInfo() == null
                        ? new PageInfo(info.getPageId(), defaultBackgroundInfo) : info));
            }
        }
        board.ptr = put(board);
        board.drawer = WhiteBoardDrawer.createWhiteBoardDrawer(board.ptr);
        room.boards.put(boardId, board);
        room.handler.onCreateWhiteBoard(board.ptr, 0);
        if (room.activeBoardId < 0) {
            nativeSetActiveWhiteBoard(roomPtr, boardId);
        }
        return true;
    }

    @Implementation
    protected static boolean nativeSetActiveWhiteBoard(long roomPtr, int boardId) {
        Room room = get(roomPtr);
        if (!room.boards.containsKey(boardId)) {
            return false;
        }
        for (Board board : room.boards.values()) {
            board.status = board.id == boardId ? 0 : 1;
        }
        room.activeBoardId = boardId;
        room.handler.onActiveWhiteBoardChanged(boardId);
        return true;
    }

    @Implementation
    protected static int nativeGetActiveWhiteBoard(long roomPtr) {
        Room room = get(roomPtr);
        return room.activeBoardId;
    }

    @Implementation
    protected static List<BoardInfo> nativeGetAllWhiteBoardInfo(long roomPtr) {
        Room room = get(roomPtr);
        List<BoardInfo> infos = new ArrayList<>();
        for (Board board : room.boards.values()) {
            infos.add(BoardInfo.createBoardInfo(board.id, board.name, board.status, board.createTime));
        }
        room.handler.onGetAllBoardInfo(infos, room.activeBoardId, room.joined);
        return infos;
    }

    @Implementation
    protected static void nativeCloseWhiteBoard(long roomPtr, int boardId) {
        Room room = get(roomPtr);
        Board board = room.boards.get(boardId);
        if (board == null) {
            return;
        }
        board.status = 1;
        if (room.activeBoardId == boardId) {
            room.activeBoardId = -1;
        }
        room.handler.onCloseWhiteBoard(board.ptr, boardId);
    }

    @Implementation
    protected static void nativeDestroyWhiteBoard(long roomPtr, long boardPtr) {
        Room room = get(roomPtr);
        Board board = get(boardPtr);
        if (room == null || board == null) {
            return;
        }
        board.drawer.unBindFromWindow();
        room.boards.remove(board.id);
        if (room.activeBoardId == board.id) {
            room.activeBoardId = -1;
        }
        HANDLES.remove(boardPtr);
    }

    @Implementation
    protected static void nativeCloseRoom(long roomPtr) {
        Room room = get(roomPtr);
        for (Board board : new ArrayList<>(room.boards.values())) {
            nativeCloseWhiteBoard(roomPtr, board.id);
        }
    }

    // ---------------- playback (called with the room handle) ----------------

    private static Room roomOf(long ptr) {
        Object value = get(ptr);
        return value instanceof Board ? ((Board) value).room : (Room) value;
    }

    private static long recordedDuration(Room room) {
        long first = Long.MAX_VALUE, last = 0;
        for (Board board : room.boards.values()) {
            for (Page page : board.pages) {
                for (BaseAction action : page.actions) {
                    first = Math.min(first, action.timestamp);
                    last = Math.max(last, action.timestamp);
                }
            }
        }
        return last >= first ? last - first : 0;
    }

    @Implementation
    protected static void nativeStartPlaybackWhiteBoard(long boardPtr) {
        Room room = roomOf(boardPtr);
        room.handler.onPlaybackWhiteBoardStateChanged(4, 0);
        room.handler.onPlaybackWhiteBoardProgressUpdate(0, recordedDuration(room));
    }

    @Implementation
    protected static void nativePausePlaybackWhiteBoard(long boardPtr) {
        roomOf(boardPtr).handler.onPlaybackWhiteBoardStateChanged(5, 0);
    }

    @Implementation
    protected static void nativeStopPlaybackWhiteBoard(long boardPtr) {
        roomOf(boardPtr).handler.onPlaybackWhiteBoardStateChanged(6, 0);
    }

    /**
     * -1 for a time outside the recording.
     */
    @Implementation
    protected static int nativeSetPlaybackWhiteBoardProgress(long boardPtr, long timestamp) {
        Room room = roomOf(boardPtr);
        long duration = recordedDuration(room);
        if (timestamp < 0 || timestamp > duration) {
            return -1;
        }
        room.handler.onPlaybackWhiteBoardProgressUpdate(timestamp, duration);
        return 0;
    }

    // ---------------- board ----------------

    @Implementation
    protected static long nativeCreateAndSetWhiteBoardHandler(long boardPtr, BoardHandlerInternal handler) {
        Board board = get(boardPtr);
        board.handler = handler;
        return put(handler);
    }

    @Implementation
    protected static void nativeReleaseBoardEventHandler(long boardPtr, long handlerPtr) {
        Board board = get(boardPtr);
        if (board != null) {
            board.handler = null;
        }
        HANDLES.remove(handlerPtr);
    }

    private static Board board(long ptr) {
        return get(ptr);
    }

    @Implementation
    protected static int nativeGetWhiteBoardID(long boardPtr) {
        return board(boardPtr).id;
    }

    @Implementation
    protected static String nativeGetWhiteBoardRoomID(long boardPtr) {
        return board(boardPtr).room.roomId;
    }

    @Implementation
    protected static void nativeBindToWindow(long boardPtr, ViewGroup view, int width, float height) {
        Board board = board(boardPtr);
        board.drawer.bindToWindow(view, width, height);
        showPage(board);
        if (board.handler != null) {
            board.handler.onWhiteBoardAttachedToWindow();
        }
    }

    @Implementation
    protected static void nativeUnbindFromWindow(long boardPtr) {
        Board board = board(boardPtr);
        board.drawer.unBindFromWindow();
        if (board.handler != null) {
            board.handler.onWhiteBoardDetachedToWindow();
        }
    }

    @Implementation
    protected static void nativeSetEditMode(long boardPtr, int mode) {
        board(boardPtr).drawer.setEditMode(mode);
    }

    @Implementation
    protected static void nativeSetEditType(long boardPtr, int editType) {
        board(boardPtr).drawer.setEditType(editType);
    }

    @Implementation
    protected static void nativeSetPenWidth(long boardPtr, float width) {
        board(boardPtr).drawer.setPenWidth(width);
    }

    @Implementation
    protected static void nativeSetPenColor(long boardPtr, int color) {
        board(boardPtr).drawer.setPenColor(color);
    }

    @Implementation
    protected static void nativeSetShapeWidth(long boardPtr, float width) {
        board(boardPtr).drawer.setShapeWidth(width);
    }

    @Implementation
    protected static void nativeSetShapeColor(long boardPtr, int color) {
        board(boardPtr).drawer.setShapeColor(color);
    }

    @Implementation
    protected static void nativeSetTextSize(long boardPtr, float size) {
        board(boardPtr).drawer.setTextSize(size);
    }

    @Implementation
    protected static void nativeSetTextColor(long boardPtr, int color) {
        board(boardPtr).drawer.setTextColor(color);
    }

    @Implementation
    protected static void nativeSetShapeStyle(long boardPtr, int shapeType, int lineStyle, int lineColor, int lineAlpha,
                                              int fillStyle, int fillColor, int fillAlpha, int lineDashStyle, String path) {
        int rotateImage = path == null || !path.matches("-?\\d+") ? 0 : Integer.parseInt(path);
        board(boardPtr).drawer.SetShapeStyle(new ShapeStyle(shapeType, lineStyle, lineColor, lineAlpha,
                fillStyle, fillColor, fillAlpha, lineDashStyle, rotateImage));
    }

    @Implementation
    protected static void nativeSetCursorStyle(long boardPtr, HashMap<Integer, CursorInfo> styles) {
        board(boardPtr).drawer.setCursorStyle(styles);
    }

    @Implementation
    protected static void nativeEnableCursorSync(long boardPtr, boolean enable) {
        board(boardPtr).drawer.enableCursorSync(enable);
    }

    @Implementation
    protected static void nativeHideDrawing(long boardPtr, boolean hide) {
        board(boardPtr).drawer.hideDrawing(hide);
    }

    @Implementation
    protected static void nativeSetViewMode(long boardPtr, int mode) {
        Board board = board(boardPtr);
        board.drawer.setViewMode(mode);
        if (board.handler != null) {
            board.handler.onViewModeChanged(mode);
        }
    }

    // ---------------- actions ----------------

    @Implementation
    protected static long nativeCreatePenPoint(int x, int y, long timestamp, int pressure) {
        return put(new PenPoint(x, y, timestamp, pressure));
    }

    @Implementation
    protected static long nativeCreateStyle(int color, int width, boolean dashed, int alpha) {
        return put(new Style(color, width));
    }

    @Implementation
    protected static long nativeCreatePenAction(long[] points, long style) {
        PenPoint[] penPoints = new PenPoint[points.length];
        for (int i = 0; i < points.length; i++) {
            penPoints[i] = get(points[i]);
        }
        return put(PenAction.create(penPoints, get(style), new Transform()));
    }

    @Implementation
    protected static long nativeCreateLineAction(int startX, int startY, int endX, int endY, long style) {
        return put(LineAction.create(1, startX, startY, endX, endY, get(style), new Transform()));
    }

    @Implementation
    protected static long nativeCreateRectAction(int x, int y, int right, int bottom, long style, long rotate) {
        return put(RectAction.create(3, x, y, right, bottom, get(style), new Transform()));
    }

    @Implementation
    protected static long nativeCreateCircleAction(int x, int y, int right, int bottom, long style, long alpha) {
        return put(RectAction.create(4, x, y, right, bottom, get(style), new Transform()));
    }

    @Implementation
    @SuppressWarnings("unchecked")
    protected static long nativeCreateTextAction(int x, int y, int right, int bottom, int color, int flags, List lines,
                                                 int align, int fontSize, long style) {
        return put(TextAction.create(x, y, right, bottom, color, new ArrayList<String>(lines), fontSize, new Transform()));
    }

    @Implementation
    protected static long nativeCreateImageAction(String fileName, int x, int y, int right, int bottom, long rotate) {
        return put(ImageAction.create(x, y, right, bottom, fileName, new Transform()));
    }

    @Implementation
    protected static long nativeCreateEraseAction(List<String> ids) {
        EraseAction action = new EraseAction();
        action.deleteObjectIDList.addAll(ids);
        return put(action);
    }

    @Implementation
    protected static long nativeCreateTransform(double sx, int dx, int dy, double degree, double opacity) {
        return put(new Transform(new FloatPoint(sx, sx), degree, new Offset(dx, dy)));
    }

    @Implementation
    protected static long nativeCreateTransformAction(List<String> ids, long[] transforms) {
        TransformAction action = new TransformAction();
        for (int i = 0; i < ids.size(); i++) {
            action.put(ids.get(i), get(transforms[i]));
        }
        return put(action);
    }

    @Implementation
    protected static long nativeCreateClearAction() {
        return put(new ClearAction());
    }

    /**
     * Argument order as BaseAction sends it. An action created as a line that says it is an arrow
     * becomes one.
     */
    @Implementation
    protected static void nativeSetBaseActionParams(long actionPtr, int actionType, int phaseType, int actionFlag,
                                                    String objectID, String creatorUserId, int actionID,
                                                    long zIndex, long timestamp) {
        BaseAction action = get(actionPtr);
        if (action instanceof LineAction && actionType == 2) {
            LineAction line = (LineAction) action;
            action = LineAction.create(2, line.startPoint.x, line.startPoint.y, line.endPoint.x, line.endPoint.y,
                    line.style, line.transform);
            HANDLES.put(actionPtr, action);
        }
        BaseAction.setBaseParams(action, actionType, phaseType, actionFlag, objectID, creatorUserId, zIndex,
                actionID, timestamp);
    }

    /**
     * Pen points gather by object until the stroke ends; shapes, images, erases, transforms and
     * clears change the page once final, and each change is one undo step.
     */
    @Implementation
    protected static void nativeSendNewAction(long boardPtr, long[] actions) {
        Board board = board(boardPtr);
        for (long handle : actions) {
            BaseAction action = get(handle);
            HANDLES.remove(handle);
            if (action instanceof PenAction) {
                PenAction stroke = board.strokes.get(action.objectID);
                if (stroke == null) {
                    board.strokes.put(action.objectID, (PenAction) action);
                    stroke = (PenAction) action;
                } else {
                    stroke.penPoints.addAll(((PenAction) action).penPoints);
                    stroke.phaseType = action.phaseType;
                }
                if (stroke.phaseType >= 2) {
                    board.strokes.remove(action.objectID);
                    commit(board, stroke);
                }
            } else if (action.phaseType >= 2 || action.getActionType() >= 100) {
                if (action.getActionType() != 101 || action.phaseType >= 2) {
                    commit(board, action);
                }
            }
        }
    }

    private static void commit(Board board, BaseAction action) {
        Page page = board.page();
        List<BaseAction> next = new ArrayList<>(page.actions);
        switch (action.getActionType()) {
            case 100:
                next.removeIf(a -> ((EraseAction) action).deleteObjectIDList.contains(a.objectID));
                break;
            case 101:
                for (Map.Entry<String, Transform> entry : ((TransformAction) action).transforms.entrySet()) {
                    for (int i = 0; i < next.size(); i++) {
                        if (next.get(i).objectID.equals(entry.getKey())) {
                            BaseAction moved = fresh(next.get(i));
                            moved.transform = entry.getValue();
                            next.set(i, moved);
                        }
                    }
                }
                break;
            case 102:
                next.clear();
                break;
            default:
                next.removeIf(a -> a.objectID.equals(action.objectID));
                next.add(action);
                break;
        }
        page.undo.push(page.actions);
        page.redo.clear();
        page.actions = next;
        if (action.getActionType() == 102 && board.handler != null) {
            board.handler.onClearPage();
        }
        notifyUndoState(board);
    }

    private static void notifyUndoState(Board board) {
        if (board.handler != null) {
            board.handler.onCanUndoStateChanged(!board.page().undo.isEmpty());
            board.handler.onCanRedoStateChanged(!board.page().redo.isEmpty());
        }
    }

    /**
     * A new Java object for the same action, with its own points, style and transform, built
     * through the action's create factory as the engine builds one for every callback.
     */
    private static BaseAction fresh(BaseAction action) {
        Transform transform = action.transform.copy();
        BaseAction copy;
        if (action instanceof ImageAction) {
            ImageAction image = (ImageAction) action;
            copy = ImageAction.create(image.rect.left, image.rect.top, image.rect.right,
                    image.rect.bottom, image.url, transform);
        } else if (action instanceof PenAction) {
            PenAction pen = (PenAction) action;
            PenPoint[] points = new PenPoint[pen.penPoints.size()];
            for (int i = 0; i < points.length; i++) {
                PenPoint point = pen.penPoints.get(i);
                points[i] = new PenPoint(point.x, point.y, point.timestamp, point.pressure);
            }
            copy = PenAction.create(points, new Style(pen.style.color, pen.style.width), transform);
        } else if (action instanceof RectAction) {
            RectAction rect = (RectAction) action;
            copy = RectAction.create(rect.actionType, rect.leftTop.x, rect.leftTop.y, rect.rightBottom.x,
                    rect.rightBottom.y, new Style(rect.style.color, rect.style.width), transform);
        } else if (action instanceof LineAction) {
            LineAction line = (LineAction) action;
            copy = LineAction.create(line.actionType, line.startPoint.x, line.startPoint.y, line.endPoint.x,
                    line.endPoint.y, new Style(line.style.color, line.style.width), transform);
        } else {
            TextAction text = (TextAction) action;
            copy = TextAction.create(text.leftTopPoint.x, text.leftTopPoint.y, text.rightBottomPoint.x,
                    text.rightBottomPoint.y, text.textColor, new ArrayList<>(text.textList), text.fontSize, transform);
        }
        copy.copyActionBaseParams(action);
        copy.transform = transform;
        return copy;
    }

    private static void refresh(Board board) {
        List<BaseAction> shown = new ArrayList<>();
        for (BaseAction action : board.page().actions) {
            if (!mediaTimeSync || action.timestamp <= board.mediaTimestamp) {
                shown.add(fresh(action));
            }
        }
        board.drawer.onRefreshAllObjects(shown.toArray(new BaseAction[0]));
    }

    /**
     * Undo and redo answer how many steps are left in that direction, -1 when there was none.
     */
    @Implementation
    protected static int nativeUndo(long boardPtr) {
        return step(board(boardPtr), true);
    }

    @Implementation
    protected static int nativeRedo(long boardPtr) {
        return step(board(boardPtr), false);
    }

    private static int step(Board board, boolean undo) {
        Page page = board.page();
        Deque<List<BaseAction>> from = undo ? page.undo : page.redo;
        Deque<List<BaseAction>> to = undo ? page.redo : page.undo;
        if (from.isEmpty()) {
            return -1;
        }
        to.push(page.actions);
        page.actions = from.pop();
        refresh(board);
        notifyUndoState(board);
        return from.size();
    }

    @Implementation
    protected static void nativeClearPage(long boardPtr) {
        board(boardPtr).drawer.clearPage();
    }

    @Implementation
    protected static void nativeRequestRefreshAllObjects(long boardPtr, int type) {
        refresh(board(boardPtr));
    }

    @Implementation
    protected static void nativeSetMediaSyncTimestamp(long boardPtr, long timestamp) {
        Board board = board(boardPtr);
        board.mediaTimestamp = timestamp;
        refresh(board);
    }

    @Implementation
    protected static void nativeMoveCursor(long boardPtr, long[] cursorData) {
        Board board = board(boardPtr);
        PenPoint[] points = new PenPoint[cursorData.length];
        for (int i = 0; i < cursorData.length; i++) {
            points[i] = get(cursorData[i]);
            HANDLES.remove(cursorData[i]);
        }
        board.drawer.moveCursor(board.room.userId, points);
    }

    @Implementation
    protected static void nativeChangeCursorState(long boardPtr, int stateType, int actionType) {
        Board board = board(boardPtr);
        HashMap<String, com.ss.video.byteboard.model.page.UserCursorInfo> state = new HashMap<>();
        state.put(board.room.userId, new com.ss.video.byteboard.model.page.UserCursorInfo(actionType, stateType == 0 ? 0 : 1));
        board.drawer.changeCursorState(state);
    }

    @Implementation
    protected static long nativeRequestNtpTime() {
        return System.currentTimeMillis();
    }

    // ---------------- pages ----------------

    private static String pathIfFile(String path) {
        return path != null && new File(path).isFile() ? path : "";
    }

    private static void showPage(Board board) {
        PageInfo info = board.page().info;
        String image = info.getBackgroundInfo() == null ? null : info.getBackgroundInfo().getBkImage();
        board.drawer.flipPage(info, new ImageInfo(info.getPageId(), "", pathIfFile(image)));
        refresh(board);
    }

    private static int indexOf(Board board, String pageId) {
        for (int i = 0; i < board.pages.size(); i++) {
            if (board.pages.get(i).info.getPageId().equals(pageId)) {
                return i;
            }
        }
        return -1;
    }

    @Implementation
    protected static boolean nativeCreatePage(long boardPtr, String groupId, PageInfo pageInfo, boolean flipTo) {
        List<PageInfo> pages = new ArrayList<>();
        pages.add(pageInfo);
        return nativeCreatePages(boardPtr, groupId, pages, flipTo);
    }

    /**
     * Pages go after the page named by groupId, or at the end when it names none; ids already on
     * the board are refused.
     */
    @Implementation
    protected static boolean nativeCreatePages(long boardPtr, String groupId, List<PageInfo> pages, boolean flipTo) {
        Board board = board(boardPtr);
        if (pages == null || pages.isEmpty()) {
            return false;
        }
        for (PageInfo info : pages) {
            if (info == null || info.getPageId() == null || indexOf(board, info.getPageId()) >= 0) {
                return false;
            }
        }
        int at = indexOf(board, groupId);
        at = at < 0 ? board.pages.size() : at + 1;
        for (int i = 0; i < pages.size(); i++) {
            board.pages.add(at + i, new Page(pages.get(i)));
            board.drawer.createPage(pages.get(i));
        }
        if (at <= board.current && board.current < board.pages.size() - pages.size()) {
            board.current += pages.size();
        }
        if (board.handler != null) {
            board.handler.onCreatePages(groupId, pages);
            board.handler.onPagesCountChanged(board.pages.size());
        }
        if (flipTo) {
            nativeFlipPage(boardPtr, pages.get(0).getPageId());
        }
        return true;
    }

    /**
     * Refused when an id is unknown or no page would be left; removing the shown page shows the
     * one that takes its place.
     */
    @Implementation
    protected static boolean nativeRemovePage(long boardPtr, List<String> ids) {
        Board board = board(boardPtr);
        if (ids == null || ids.isEmpty() || ids.size() >= board.pages.size()) {
            return false;
        }
        for (String id : ids) {
            if (indexOf(board, id) < 0) {
                return false;
            }
        }
        String currentId = board.page().info.getPageId();
        boolean currentRemoved = ids.contains(currentId);
        int currentIndex = board.current;
        board.pages.removeIf(page -> ids.contains(page.info.getPageId()));
        board.current = currentRemoved ? Math.min(currentIndex, board.pages.size() - 1) : indexOf(board, currentId);
        if (board.handler != null) {
            board.handler.onRemovePages(ids);
            board.handler.onPagesCountChanged(board.pages.size());
        }
        if (currentRemoved) {
            showPage(board);
            if (board.handler != null) {
                board.handler.onPageIndexChanged(board.current, board.page().info);
            }
        }
        return true;
    }

    @Implementation
    protected static boolean nativeFlipPage(long boardPtr, String pageId) {
        Board board = board(boardPtr);
        int index = indexOf(board, pageId);
        if (index < 0) {
            return false;
        }
        board.current = index;
        showPage(board);
        if (board.handler != null) {
            board.handler.onPageIndexChanged(index, board.page().info);
        }
        notifyUndoState(board);
        return true;
    }

    @Implementation
    protected static PageInfo nativeGetPageInfoByIndex(long boardPtr, int index) {
        Board board = board(boardPtr);
        return index < 0 || index >= board.pages.size() ? null : board.pages.get(index).info;
    }

    @Implementation
    protected static int nativeGetPageIndexByPageId(long boardPtr, String pageId) {
        return indexOf(board(boardPtr), pageId);
    }

    @Implementation
    protected static int nativeGetAllPagesCount(long boardPtr) {
        return board(boardPtr).pages.size();
    }

    @Implementation
    protected static int nativeGetCurrentPageIndex(long boardPtr) {
        return board(boardPtr).current;
    }

    @Implementation
    protected static List<PageInfo> nativeGetAllPageInfo(long boardPtr) {
        List<PageInfo> infos = new ArrayList<>();
        for (Page page : board(boardPtr).pages) {
            infos.add(page.info);
        }
        return infos;
    }

    @Implementation
    protected static PageInfo nativeGetCurrentPageInfo(long boardPtr) {
        return board(boardPtr).page().info;
    }

    @Implementation
    protected static PageInfo nativeRequestPageInfo(long boardPtr, String groupId) {
        Board board = board(boardPtr);
        int index = indexOf(board, groupId);
        return index < 0 ? null : board.pages.get(index).info;
    }

    // ---------------- backgrounds and images ----------------

    @Implementation
    protected static boolean nativeChangePageBackground(long boardPtr, String pageID, BackgroundInfo bkInfo) {
        Board board = board(boardPtr);
        int index = indexOf(board, pageID);
        if (index < 0 || bkInfo == null) {
            return false;
        }
        board.pages.get(index).info = new PageInfo(pageID, bkInfo);
        if (board.handler != null) {
            board.handler.onChangePageBackground(pageID, bkInfo);
        }
        board.drawer.changePageBackground(pageID, bkInfo);
        return true;
    }

    @Implementation
    protected static boolean nativeChangeBoardBackground(long boardPtr, BackgroundInfo bgInfo) {
        Board board = board(boardPtr);
        if (bgInfo == null) {
            return false;
        }
        for (Page page : board.pages) {
            page.info = new PageInfo(page.info.getPageId(), bgInfo);
        }
        if (board.handler != null) {
            board.handler.onChangeBoardBackground(bgInfo);
        }
        board.drawer.changePageBackground(board.page().info.getPageId(), bgInfo);
        return true;
    }

    /**
     * Images are "fetched" from local files only; a missing file leaves the page without it.
     */
    @Implementation
    protected static void nativeRequestBKImage(long boardPtr, String pageId, String path) {
        if (!pathIfFile(path).isEmpty()) {
            board(boardPtr).drawer.setBackgroundInfo(new ImageInfo(pageId, "", path));
        }
    }

    @Implementation
    protected static void nativeRequestActionImage(long boardPtr, String pageId, String actionId, String path) {
        if (!pathIfFile(path).isEmpty()) {
            board(boardPtr).drawer.setActionImage(new ImageInfo(pageId, actionId, path));
        }
    }

    @Implementation
    protected static boolean nativeAddImage(long boardPtr, String path, int x, int y, int width, int height, boolean keepRatio) {
        if (pathIfFile(path).isEmpty()) {
            return false;
        }
        board(boardPtr).drawer.addImage(path, path, x, y, width, height, keepRatio);
        return true;
    }

    // ---------------- zoom and snapshot ----------------

    private static boolean zoom(Board board, double factor, int x, int y) {
        board.zoom = Math.max(1, Math.min(board.maxZoom, factor));
        board.offsetX = x;
        board.offsetY = y;
        board.drawer.zoomTo(board.zoom, x, y);
        if (board.handler != null) {
            board.handler.onZoomInfoChanged(board.zoom, x, y);
        }
        return true;
    }

    @Implementation
    protected static boolean nativeZoomIn(long boardPtr, double factor) {
        Board board = board(boardPtr);
        return factor > 0 && zoom(board, board.zoom * factor, board.offsetX, board.offsetY);
    }

    @Implementation
    protected static boolean nativeZoomOut(long boardPtr, double factor) {
        Board board = board(boardPtr);
        return factor > 0 && zoom(board, board.zoom / factor, board.offsetX, board.offsetY);
    }

    @Implementation
    protected static boolean nativeZoomTo(long boardPtr, double factor, int x, int y) {
        return factor >= 1 && factor <= board(boardPtr).maxZoom && zoom(board(boardPtr), factor, x, y);
    }

    @Implementation
    protected static boolean nativeResetZoom(long boardPtr) {
        return zoom(board(boardPtr), 1, 0, 0);
    }

    @Implementation
    protected static double nativeGetZoomFactor(long boardPtr) {
        return board(boardPtr).zoom;
    }

    @Implementation
    protected static boolean nativeSetMaxZoom(long boardPtr, double factor) {
        Board board = board(boardPtr);
        if (factor < 1) {
            return false;
        }
        board.maxZoom = factor;
        board.drawer.setMaxZoom(factor);
        return board.zoom <= factor || zoom(board, factor, 0, 0);
    }

    @Implementation
    protected static void nativeOnZoomToFromDrawer(long boardPtr, double factor, int x, int y) {
        Board board = board(boardPtr);
        board.zoom = factor;
        board.offsetX = x;
        board.offsetY = y;
        if (board.handler != null) {
            board.handler.onZoomInfoChanged(factor, x, y);
        }
    }

    @Implementation
    protected static void nativeExportCurrentPageSnapshot(long boardPtr) {
        board(boardPtr).drawer.exportCurrentPageSnapshot();
    }

    @Implementation
    protected static void nativeOnExportSnapshot(long boardPtr, String pageId, String path) {
        Board board = board(boardPtr);
        if (board.handler != null) {
            board.handler.onExportSnapshot(pageId, path);
        }
    }
}
