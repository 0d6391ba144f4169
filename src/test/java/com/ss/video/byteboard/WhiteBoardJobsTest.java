/*
 * Drives the whiteboard library end to end under Robolectric, from the room manager down to
 * touches on the board. Each test starts from what setUp builds: a manager, a room "room" joined
 * as "alice", and board 1 with pages p1 and p2. Both handler objects turn each callback they
 * override into a short string in the shared events list, so tests check what was reported by
 * searching that list. Helpers bind the board into a 1000 by 800 FrameLayout, feed synthetic
 * MotionEvents to the touch view while advancing the main looper clock, and read back the finished
 * shape holders from the render view. The first group of tests covers each public job, and the
 * group after the divider checks the thresholds and limits those jobs depend on.
 */
package com.ss.video.byteboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.ss.video.byteboard.constant.WhiteBoardDefine;
import com.ss.video.byteboard.internal.BoardHandlerInternal;
import com.ss.video.byteboard.internal.WhiteBoardDrawer;
import com.ss.video.byteboard.jni.MediaStoreProvider;
import com.ss.video.byteboard.model.WindowConfig;
import com.ss.video.byteboard.model.action.BaseAction;
import com.ss.video.byteboard.model.action.FloatPoint;
import com.ss.video.byteboard.model.action.ImageAction;
import com.ss.video.byteboard.model.action.Offset;
import com.ss.video.byteboard.model.action.PenAction;
import com.ss.video.byteboard.model.action.RectAction;
import com.ss.video.byteboard.model.action.Style;
import com.ss.video.byteboard.model.action.TextAction;
import com.ss.video.byteboard.model.action.Transform;
import com.ss.video.byteboard.model.page.BackgroundInfo;
import com.ss.video.byteboard.model.page.BoardInfo;
import com.ss.video.byteboard.model.page.CursorInfo;
import com.ss.video.byteboard.model.page.ImageInfo;
import com.ss.video.byteboard.model.page.PageInfo;
import com.ss.video.byteboard.model.page.ShapeStyle;
import com.ss.video.byteboard.pipeline.render.graphics.BaseShape;
import com.ss.video.byteboard.pipeline.render.holder.BaseHolder;
import com.ss.video.byteboard.pipeline.render.view.RenderView;
import com.ss.video.byteboard.pipeline.touch.view.TouchView;
import com.ss.video.byteboard.whiteboard.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Each job from the manager on, through the library as a caller joins it, on the engine stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class WhiteBoardJobsTest {

    /**
     * JUnit builds a new instance for each test method, so this list starts empty in every test
     * and holds only that test's callbacks, in the order they arrived.
     */
    final List<String> events = new ArrayList<>();
    Activity activity;
    FrameLayout container;
    WhiteBoardRoomManager manager;
    WhiteBoardRoom room;
    WhiteBoard board;

    /**
     * Installed on each board from onCreateWhiteBoard, so board events from every board created in
     * a room with roomHandler, including board 1, land in events.
     */
    final IWhiteBoardEventHandler boardHandler = new IWhiteBoardEventHandler() {
        @Override
        public void onCanUndoStateChanged(boolean canUndo) {
            events.add("canUndo " + canUndo);
        }

        @Override
        public void onCanRedoStateChanged(boolean canRedo) {
            events.add("canRedo " + canRedo);
        }

        @Override
        public void onWhiteBoardPrepared() {
            events.add("prepared");
        }

        @Override
        public void onWhiteBoardAttachedToWindow() {
            events.add("attached");
        }

        @Override
        public void onWhiteBoardDetachedToWindow() {
            events.add("detached");
        }

        @Override
        public void onPageIndexChanged(int pageIndex, PageInfo pageInfo) {
            events.add("page " + pageIndex + " " + pageInfo.getPageId());
        }

        @Override
        public void onPagesCountChanged(int count) {
            events.add("count " + count);
        }

        @Override
        public void onClearPage() {
            events.add("cleared");
        }

        @Override
        public void onChangePageBackground(String pageID, BackgroundInfo bgInfo) {
            events.add("page bg " + pageID);
        }

        @Override
        public void onChangeBoardBackground(BackgroundInfo bgInfo) {
            // Records the colour as its int value, so the background test looks for "board bg "
            // followed by the int of Color.CYAN.
            events.add("board bg " + bgInfo.getBkColor());
        }

        @Override
        public void onZoomInfoChanged(double zoomFactor, int offsetX, int offsetY) {
            events.add("zoom " + zoomFactor);
        }

        @Override
        public void onExportSnapshot(String pageId, String path) {
            events.add("snapshot " + pageId + " " + path);
        }
    };

    /**
     * Passed to createWhiteBoardRoom in setUp; the room named "quiet" is created without it, so
     * its events are not recorded.
     */
    final IWhiteBoardRoomEventHandler roomHandler = new IWhiteBoardRoomEventHandler() {
        @Override
        public void onCloseWhiteBoard(WhiteBoard whiteBoard, int id) {
            events.add("closed " + id);
        }

        @Override
        public void onPlaybackWhiteBoardProgressUpdate(long position, long duration) {
            // Progress and duration go in as two consecutive entries; the playback test reads the
            // duration from the entry right after "progress 0".
            events.add("progress " + position);
            events.add("duration " + duration);
        }

        @Override
        public void onJoinRoomResult(String roomID, String userID, int errCode, boolean isRejoin) {
            events.add("join " + roomID + " " + userID + " " + errCode);
        }

        @Override
        public void onLeaveRoomResult(String roomID, int reason) {
            events.add("leave " + roomID);
        }

        @Override
        public void onUserCountChanged(int userCount) {
            events.add("users " + userCount);
        }

        @Override
        public void onCreateWhiteBoard(WhiteBoard whiteBoard, int elapsed) {
            events.add("board " + whiteBoard.getWhiteBoardID());
            // Setting the handler inside the create callback means the board reports to
            // boardHandler before any test code touches it, which is why "attached" shows up after
            // bind.
            whiteBoard.setEventHandler(boardHandler);
        }

        @Override
        public void onGetAllBoardInfo(List<BoardInfo> boardInfoList, int activeBoardId, boolean isRoomActive) {
            events.add("boards " + boardInfoList.size() + " active " + activeBoardId);
        }

        @Override
        public void onPlaybackWhiteBoardStateChanged(int state, int reason) {
            events.add("playback " + state);
        }
    };

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so the container placed
        // below is attached to a window and gets laid out.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new FrameLayout(activity);
        // A fixed 1000 by 800 content area keeps every coordinate the tests touch, up to x 800 and
        // y 700, inside the bound board.
        activity.setContentView(container, new FrameLayout.LayoutParams(1000, 800));
        // An empty handler body: manager-level callbacks go unrecorded.
        manager = WhiteBoardRoomManager.create(activity, "app", new IWhiteBoardRoomManagerEventHandler() {
        });
        room = manager.createWhiteBoardRoom("room", "alice", "token", roomHandler);
        // Joining comes before the board is created; the join test only reads the "join room alice
        // 0" and "users 1" entries this produces.
        room.joinRoom();
        // Board 1 gets pages p1 and p2 in that order, with an empty image path and a white colour
        // for its background.
        room.createWhiteBoard(1, Arrays.asList(new PageInfo("p1", null), new PageInfo("p2", null)),
                new BackgroundInfo("", 0, Color.WHITE), "first");
        board = room.getWhiteBoard(1);
    }

    @After
    public void tearDown() {
        // Destroying the manager after each test makes the next test's create return a new
        // instance, as the settings test checks.
        WhiteBoardRoomManager.destroy();
    }

    void bind() {
        board.bindToWindow(new WindowConfig(container));
        idle();
    }

    /**
     * In paused looper mode idleFor moves the clock forward by 100 ms and runs every task due by
     * then, so posted UI work finishes before the asserts.
     */
    void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    TouchView touchView() {
        return container.findViewById(R.id.touch_view);
    }

    /**
     * A straight drag in five moves, 50 ms apart.
     */
    void drag(float x1, float y1, float x2, float y2) {
        // Fourteen floats hold seven points; min(i, 5) makes points 5 and 6 both equal the end
        // point. For a drag from (100, 100) to (300, 300) the points are 100, 140, 180, 220, 260,
        // 300 and 300 on each axis, so stroke sends one down, five moves and an up at the end
        // point.
        float[] xy = new float[14];
        for (int i = 0; i <= 6; i++) {
            xy[2 * i] = x1 + (x2 - x1) * Math.min(i, 5) / 5;
            xy[2 * i + 1] = y1 + (y2 - y1) * Math.min(i, 5) / 5;
        }
        stroke(50, xy);
    }

    List<BaseHolder> shapes() {
        RenderView renderView = container.findViewById(R.id.render_view);
        // Only finished shapes are counted; shapes still being drawn or the laser trail live
        // elsewhere, as the laser test reads them through getOngoingShapesSize.
        return renderView.getBoardPipeline().getRenderNode().copyDrawShapeHoldersFinished();
    }

    void tap(float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Down and up at the same spot 10 ms apart with no move between, so tools see a touch
        // without any motion.
        touchView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        touchView().dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /**
     * One finger down at the first point, moving through the others, up at the last, gapMs apart.
     */
    void stroke(long gapMs, float... xy) {
        long t = SystemClock.uptimeMillis();
        // Index of the last x value; xy needs an even length. With a single point index 0 is both
        // first and last, and since the DOWN case is tested first, only a down is sent.
        int last = xy.length - 2;
        for (int i = 0; i <= last; i += 2) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == last ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Down time stays fixed at the first event while the event time is read fresh each
            // time, because idleFor below advances the clock between events.
            touchView().dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), action, xy[i], xy[i + 1], 0));
            // Advancing uptimeMillis here, rather than only stamping event times, means code that
            // reads SystemClock sees the gap too; the eraser time-step test relies on the
            // difference between 10 ms and 30 ms gaps.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(gapMs));
        }
        idle();
    }

    /**
     * Idling after the switch lets the tool change settle before the next touch arrives.
     */
    void useTool(WhiteBoardDefine.EditType type) {
        board.setEditType(type);
        idle();
    }

    void draw(WhiteBoardDefine.EditType type, float x1, float y1, float x2, float y2) {
        useTool(type);
        drag(x1, y1, x2, y2);
    }

    @Test
    public void managerAppliesSettingsAndWritesLog() throws Exception {
        // The manager from setUp is destroyed first so that the settings below are in place before
        // a new one is created.
        WhiteBoardRoomManager.destroy();
        File logDir = activity.getCacheDir();
        WhiteBoardRoomManager.setEnv(WhiteBoardDefine.Env.TEST);
        WhiteBoardRoomManager.setFromOnerRtc(true);
        WhiteBoardRoomManager.setDeviceID("device");
        WhiteBoardRoomManager.setAid("aid");
        WhiteBoardRoomManager.setLogLocation(logDir.getPath());
        WhiteBoardRoomManager.setCacheLocation(logDir.getPath());
        manager = WhiteBoardRoomManager.create(activity, "app", new IWhiteBoardRoomManagerEventHandler() {
        });
        assertNotNull(manager);
        // While a manager exists, create returns that same instance, even when given another app
        // name and a null handler.
        assertEquals(manager, WhiteBoardRoomManager.create(activity, "other", null));
        assertFalse(WhiteBoardRoomManager.getVersion().isEmpty());
        WhiteBoardRoomManager.outputLog(2, "hello board");
        // The line written by outputLog is expected in a file named whiteboard.log in the
        // directory given to setLogLocation.
        String log = new String(Files.readAllBytes(new File(logDir, "whiteboard.log").toPath()));
        assertTrue(log, log.contains("hello board"));
        WhiteBoardRoomManager.destroy();
        assertNotEquals(manager, WhiteBoardRoomManager.create(activity, "app", null));
    }

    @Test
    public void roomsAreFoundByIdUntilDestroyed() {
        assertEquals(room, manager.getWhiteBoardRoom("room"));
        // Destroying a known room returns 0 and removes it from the lookup; a null room returns
        // -1.
        assertEquals(0, manager.destroyWhiteBoardRoom(room));
        assertNull(manager.getWhiteBoardRoom("room"));
        assertEquals(-1, manager.destroyWhiteBoardRoom(null));
    }

    @Test
    public void joinAndLeaveReportResults() {
        assertTrue(events.contains("join room alice 0"));
        assertTrue(events.contains("users 1"));
        room.leaveRoom();
        assertTrue(events.toString(), events.contains("leave room"));
    }

    @Test
    public void boardsAreCreatedActivatedListedAndClosed() {
        assertTrue(events.contains("board 1"));
        assertEquals(1, board.getWhiteBoardID());
        assertEquals("room", board.getWhiteBoardRoomID());
        // A second board is created and made active; after that the room reports 2 boards with
        // board 2 active through onGetAllBoardInfo.
        assertTrue(room.createWhiteBoard(2, Arrays.asList(new PageInfo("q1", null)),
                new BackgroundInfo("", 0, Color.WHITE), "second"));
        assertNotNull(room.getWhiteBoard(2));
        assertTrue(room.setActiveWhiteBoard(2));
        assertEquals(2, room.getActiveWhiteBoard());
        assertEquals(2, room.getAllWhiteBoardInfo().size());
        assertTrue(events.toString(), events.contains("boards 2 active 2"));
        room.closeWhiteBoard(2);
        assertTrue(events.toString(), events.contains("closed 2"));
        // Created with a null handler, this room can still create boards; nothing is recorded for
        // it.
        WhiteBoardRoom quiet = manager.createWhiteBoardRoom("quiet", "alice", "token", null);
        assertTrue(quiet.createWhiteBoard(3, null, new BackgroundInfo("", 0, Color.WHITE), "third"));
        assertNotNull(quiet.getWhiteBoard(3));
        room.destroyWhiteBoard(board);
        assertNull(room.getWhiteBoard(1));
        room.closeRoom();
        // After closeRoom, each board info still listed must report kInActive.
        for (BoardInfo info : room.getAllWhiteBoardInfo()) {
            assertEquals(WhiteBoardDefine.BoardStatus.kInActive, info.getBoardStatus());
        }
    }

    @Test
    public void playbackReportsStateAndProgress() {
        bind();
        draw(WhiteBoardDefine.EditType.SHAPE_RECT, 100, 100, 300, 300);
        draw(WhiteBoardDefine.EditType.SHAPE_CIRCLE, 400, 100, 600, 300);
        room.startPlaybackWhiteBoard();
        // The duration is parsed from the entry after "progress 0", so starting playback has to
        // report progress 0 together with the total duration.
        long duration = Long.parseLong(events.get(events.indexOf("progress 0") + 1).substring("duration ".length()));
        room.pausePlaybackWhiteBoard();
        room.stopPlaybackWhiteBoard();
        // Start, pause and stop together must report the states 4, 5 and 6.
        assertTrue(events.toString(), events.containsAll(Arrays.asList("playback 4", "playback 5", "playback 6")));
        // Setting progress exactly to the duration is accepted with 0 and reported as progress;
        // one millisecond past it returns -1.
        assertEquals(0, room.setPlaybackWhiteBoardProgress(duration));
        assertTrue(events.toString(), events.contains("progress " + duration));
        assertEquals(-1, room.setPlaybackWhiteBoardProgress(duration + 1));
    }

    @Test
    public void bindPutsBoardLayoutInContainerAndUnbindRemovesIt() {
        bind();
        assertTrue(events.contains("attached"));
        ((BoardHandlerInternal) ReflectionHelpers.getField(board, "eventHandlerInternal")).onWhiteBoardPrepared();
        assertEquals("prepared", events.get(events.size() - 1));
        assertNotNull(container.findViewById(R.id.background_image_view));
        assertNotNull(container.findViewById(R.id.render_view));
        assertNotNull(container.findViewById(R.id.render_view_temporary));
        assertNotNull(touchView());
        board.unBindFromWindow();
        idle();
        assertTrue(events.contains("detached"));
        // Unbinding takes the board's views back out of the container, so the render view can no
        // longer be found.
        assertNull(container.findViewById(R.id.render_view));
    }

    @Test
    public void eachDrawingToolAddsOneShapeByTouch() {
        bind();
        // EDIT_ALL is set before drawing; the threshold test shows that in READ mode a drag adds
        // no shape.
        board.setEditMode(WhiteBoardDefine.EditMode.EDIT_ALL);
        WhiteBoardDefine.EditType[] types = {WhiteBoardDefine.EditType.PEN, WhiteBoardDefine.EditType.SHAPE_LINE,
                WhiteBoardDefine.EditType.SHAPE_ARROW, WhiteBoardDefine.EditType.SHAPE_RECT,
                WhiteBoardDefine.EditType.SHAPE_CIRCLE};
        for (int i = 0; i < types.length; i++) {
            // Each shape sits 150 px to the right of the one before: i = 0 spans x 100 to 200 and
            // i = 4 spans 700 to 800, so no two overlap.
            draw(types[i], 100 + 150 * i, 100, 200 + 150 * i, 300);
            assertEquals(types[i].toString(), i + 1, shapes().size());
            // A finished shape's action type must equal the int value of the tool that drew it.
            assertEquals(types[i].intValue(), shapes().get(i).getAction().getActionType());
        }
        // Across these tests undo returns the number of steps still left to undo, or -1 when
        // nothing was done: five shapes give 4 here.
        assertEquals(types.length - 1, board.undo());
    }

    /**
     * Native graphics mode gives real text measurement, which the check of the text box's bottom
     * edge needs.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void textPanelAddsTextOnOk() {
        bind();
        board.setEditMode(WhiteBoardDefine.EditMode.EDIT_ALL);
        useTool(WhiteBoardDefine.EditType.TEXT);
        // With the text tool a tap opens the input dialog rather than adding a shape straight
        // away.
        tap(200, 200);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.edit_text)).setText("hello");
        dialog.findViewById(R.id.tv_ok).performClick();
        idle();
        assertEquals(1, shapes().size());
        TextAction text = (TextAction) shapes().get(0).getAction();
        assertEquals(Arrays.asList("hello"), text.textList);
        // The holder keeps its own shape in the private field "shape"; its action's right-bottom
        // point must lie below the holder's left-top point, so the text was measured and given a
        // height.
        BaseShape shape = ReflectionHelpers.getField(shapes().get(0), "shape");
        assertTrue(((TextAction) shape.getAction()).rightBottomPoint.y > text.leftTopPoint.y);
        useTool(WhiteBoardDefine.EditType.SELECT);
        // The first tap selects the text shape; tapping it again reopens the input dialog to edit
        // it.
        tap(210, 210);
        tap(210, 210);
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_text)).setText("hello" + System.lineSeparator() + "hello");
        // While the edit is open, the text shape is off the finished list until OK is pressed.
        idle();
        assertTrue(shapes().isEmpty());
        dialog.findViewById(R.id.tv_ok).performClick();
        idle();
        TextAction edited = (TextAction) shapes().get(0).getAction();
        assertEquals(Arrays.asList("hello", "hello"), edited.textList);
        // Both lines read "hello", so the edited box keeps the first box's right edge.
        assertEquals(text.rightBottomPoint.x, edited.rightBottomPoint.x);
        assertEquals(1, board.undo());
    }

    @Test
    public void eraserRemovesOnlyShapesItCrosses() {
        bind();
        board.setEditMode(WhiteBoardDefine.EditMode.EDIT_ALL);
        // Two horizontal lines at y 100 and y 500; the vertical eraser stroke at x 200 from y 50
        // to 150 crosses only the first.
        draw(WhiteBoardDefine.EditType.SHAPE_LINE, 100, 100, 300, 100);
        draw(WhiteBoardDefine.EditType.SHAPE_LINE, 100, 500, 300, 500);
        String kept = shapes().get(1).getAction().getObjectId();
        draw(WhiteBoardDefine.EditType.ERASER, 200, 50, 200, 150);
        assertEquals(1, shapes().size());
        assertEquals(kept, shapes().get(0).getAction().getObjectId());
        // A plain tap on the second line erases it too, so the eraser also acts on a touch without
        // moves.
        tap(200, 500);
        assertTrue(shapes().isEmpty());
        // Two draws and two erases make four steps; undoing one leaves 3.
        assertEquals(3, board.undo());
    }

    @Test
    public void selectDragMovesTheTouchedShape() {
        bind();
        board.setEditMode(WhiteBoardDefine.EditMode.EDIT_ALL);
        draw(WhiteBoardDefine.EditType.SHAPE_RECT, 100, 100, 300, 300);
        // The page is flipped away and back before selecting, so the rectangle must survive the
        // round trip and still be selectable.
        assertTrue(board.flipPage("p2") && board.flipPage("p1"));
        useTool(WhiteBoardDefine.EditType.SELECT);
        tap(200, 200);
        drag(200, 200, 400, 300);
        Transform moved = shapes().get(0).getAction().transform;
        assertTrue(moved.getTranslate().x > 0);
        assertTrue(moved.getTranslate().y > 0);
        useTool(WhiteBoardDefine.EditType.TEXT);
        // Undo of the move returns 1, leaving only the drawing step.
        assertEquals(1, board.undo());
        useTool(WhiteBoardDefine.EditType.PEN);
        // Switching to the pen clears the selection, and after the undo the rectangle's
        // translation is back to 0.
        assertFalse(shapes().get(0).getAction().transform.isSelect());
        assertEquals(0, shapes().get(0).getAction().transform.getTranslate().x);
    }

    @Test
    public void laserPenShowsCursorWithoutAddingShapes() {
        bind();
        board.setEditMode(WhiteBoardDefine.EditMode.EDIT_ALL);
        RenderView renderView = container.findViewById(R.id.render_view);
        draw(WhiteBoardDefine.EditType.LASER_PEN, 100, 100, 300, 300);
        // Without cursor sync the laser drag leaves nothing in the render view at all.
        assertEquals(0, renderView.getOngoingShapesSize());
        board.enableCursorSync(true);
        drag(100, 100, 300, 300);
        // With cursor sync on, the same drag leaves one ongoing shape but adds no finished shape
        // and no undo step, so undo returns -1.
        assertEquals(1, renderView.getOngoingShapesSize());
        assertTrue(shapes().isEmpty());
        assertEquals(-1, board.undo());
    }

    @Test
    public void editSettingsStyleNewShapesAndHideDrawingHides() {
        bind();
        board.setEditMode(WhiteBoardDefine.EditMode.EDIT_ALL);
        board.setShapeColor(Color.RED);
        board.setShapeWidth(8);
        board.setPenColor(Color.BLUE);
        board.setTextSize(30);
        board.setTextColor(Color.GREEN);
        board.setShapeStyle(new ShapeStyle(0, 10, 1, Color.BLACK, Color.WHITE, 2, Color.GRAY, 20, 0));
        HashMap<Integer, CursorInfo> cursors = new HashMap<>();
        // An empty cursor map is accepted.
        board.setCursorStyle(cursors);
        draw(WhiteBoardDefine.EditType.SHAPE_RECT, 100, 100, 300, 300);
        draw(WhiteBoardDefine.EditType.PEN, 400, 100, 600, 300);
        // Shape colour applies to the rectangle, while the pen stroke takes the pen colour.
        assertEquals(Color.RED, ((RectAction) shapes().get(0).getAction()).style.color);
        assertEquals(Color.BLUE, ((PenAction) shapes().get(1).getAction()).style.color);
        // hideDrawing switches the render view between INVISIBLE and VISIBLE without removing it.
        board.hideDrawing(true);
        idle();
        assertEquals(View.INVISIBLE, container.findViewById(R.id.render_view).getVisibility());
        board.hideDrawing(false);
        idle();
        assertEquals(View.VISIBLE, container.findViewById(R.id.render_view).getVisibility());
    }

    @Test
    public void undoRedoAndClearPageChangeTheShapes() {
        bind();
        board.setEditMode(WhiteBoardDefine.EditMode.EDIT_ALL);
        draw(WhiteBoardDefine.EditType.SHAPE_RECT, 100, 100, 300, 300);
        draw(WhiteBoardDefine.EditType.SHAPE_CIRCLE, 400, 100, 600, 300);
        assertEquals(1, board.undo());
        idle();
        assertEquals(1, shapes().size());
        assertTrue(events.contains("canRedo true"));
        assertEquals(0, board.redo());
        idle();
        assertEquals(2, shapes().size());
        assertEquals(-1, board.redo());
        board.clearPage();
        idle();
        assertTrue(events.contains("cleared"));
        assertTrue(shapes().isEmpty());
        assertEquals(2, board.undo());
    }

    @Test
    public void pagesAreCreatedFlippedAndRemoved() {
        bind();
        assertEquals(2, board.getAllPagesCount());
        assertEquals("p1", board.getCurrentPageInfo().getPageId());
        // Inserting p3 after p1 gives the order p1, p3, p2.
        assertTrue(board.createPage("p1", new PageInfo("p3", null), true));
        assertEquals(Arrays.asList("p1", "p3", "p2"), pageIds());
        // Adding p4 after p2 puts it last and raises the count to 4.
        assertTrue(board.createPages("p2", Arrays.asList(new PageInfo("p4", null)), true));
        assertTrue(events.toString(), events.contains("count 4"));
        assertTrue(board.flipPage("p3"));
        assertTrue(events.toString(), events.contains("page 1 p3"));
        assertEquals(1, board.getCurrentPageIndex());
        assertEquals(3, board.getPageIndexByPageId("p4"));
        assertEquals("p2", board.getPageInfoByIndex(2).getPageId());
        // Removing p1 shifts the others forward: p3 becomes index 0 and the count drops to 3.
        assertTrue(board.removePage(Arrays.asList("p1")));
        assertEquals(Arrays.asList("p3", "p2", "p4"), pageIds());
        assertTrue(events.toString(), events.contains("count 3"));
    }

    List<String> pageIds() {
        List<String> ids = new ArrayList<>();
        for (PageInfo page : board.getAllPageInfo()) {
            ids.add(page.getPageId());
        }
        return ids;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void backgroundsAndImagesReachTheBoard() throws Exception {
        bind();
        File png = new File(activity.getCacheDir(), "background.png");
        // A 20 by 10 PNG is written to the cache directory to serve as an image file on disk.
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The page background uses the file plus yellow; the board background uses an empty path
        // plus cyan.
        assertTrue(board.changePageBackground("p1", new BackgroundInfo(png.getPath(), 0, Color.YELLOW)));
        assertTrue(board.changeBoardBackground(new BackgroundInfo("", 0, Color.CYAN)));
        idle();
        assertTrue(events.toString(), events.contains("page bg p1"));
        assertTrue(events.toString(), events.contains("board bg " + Color.CYAN));
        assertTrue(board.addImage(png.getPath(), new Rect(10, 10, 110, 60)));
        idle();
        // The added image becomes the first shape, with action type 6 and the file's path as its
        // url.
        assertEquals(6, shapes().get(0).getAction().getActionType());
        assertEquals(png.getPath(), ((ImageAction) shapes().get(0).getAction()).copy().url);
        // A path naming no file makes addImage return false.
        assertFalse(board.addImage(png.getPath() + ".missing", new Rect(10, 10, 110, 60)));
        // The file is rewritten in solid red so the drawn pixels can be recognised.
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap red = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
            red.eraseColor(Color.RED);
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // An image action from (1000, 1000) to (3000, 2000) with x scale -1 and an x offset of
        // 1000, so it is drawn mirrored.
        ImageAction mirrored = ImageAction.create(1000, 1000, 3000, 2000, png.getPath(),
                new Transform(new FloatPoint(-1, 1), 0, new Offset(1000, 0)));
        BaseAction.setBaseParams(mirrored, 6, 2, 0, "bob-1", "bob", 1, 1, 0);
        RenderView renderView = container.findViewById(R.id.render_view);
        WhiteBoardDrawer drawer = ReflectionHelpers.getField(renderView.getBoardPipeline(), "whiteBoardDrawer");
        // The action is handed to the drawer as if received, then its image is supplied by page
        // id, object id and path.
        drawer.onRefreshAllObjects(new BaseAction[]{mirrored});
        drawer.setActionImage(new ImageInfo("p1", "bob-1", png.getPath()));
        idle();
        Bitmap drawn = Bitmap.createBitmap(renderView.getWidth(), renderView.getHeight(), Bitmap.Config.ARGB_8888);
        renderView.draw(new Canvas(drawn));
        // The test expects view pixel (300, 120) to be red, so the mirrored image must land there
        // once drawn.
        assertEquals(Color.RED, drawn.getPixel(300, 120));
    }

    @Test
    public void zoomFollowsCallsAndPinch() {
        bind();
        // zoomIn(2) doubles the factor to 2, while zoomOut(4) gives 1 rather than 0.5, so zooming
        // out stops at 1.
        assertTrue(board.zoomIn(2));
        assertEquals(2, board.getZoomFactor(), 0.001);
        assertTrue(board.zoomOut(4));
        assertEquals(1, board.getZoomFactor(), 0.001);
        assertTrue(board.zoomTo(2.5, 0, 0));
        // 2.5 is accepted and 5 rejected; lowering the maximum to 2 then pulls the current 2.5
        // down to 2.
        assertFalse(board.zoomTo(5, 0, 0));
        assertTrue(board.setMaxZoom(2));
        assertEquals(2, board.getZoomFactor(), 0.001);
        assertTrue(board.resetZoom());
        assertEquals(1, board.getZoomFactor(), 0.001);
        assertTrue(events.toString(), events.contains("zoom 2.5"));
        // Broadcast view mode plus the DRAG tool lets touches on the container pinch and pan the
        // board.
        board.setViewMode(WhiteBoardDefine.ViewMode.kBroadcast);
        useTool(WhiteBoardDefine.EditType.DRAG);
        pinch(400, 600);
        assertTrue(board.getZoomFactor() > 1);
        long t = SystemClock.uptimeMillis();
        // One finger moving 50 px to the right pans the board layout, the container's first child,
        // by a translationX of 50.
        container.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 500, 400, 0));
        container.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 550, 400, 0));
        container.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 550, 400, 0));
        assertEquals(50, container.getChildAt(0).getTranslationX(), 0.001);
        // Zooming in by 1.2 scales the pan with it: 50 times 1.2 gives 60, within 1 px.
        assertTrue(board.zoomIn(1.2));
        idle();
        assertEquals(60, container.getChildAt(0).getTranslationX(), 1);
    }

    /**
     * First finger down at (500, 400), then a second finger placed gap/2 on either side of x 500
     * at fromGap, then a move to toGap. Because the action is chosen by comparing each gap with
     * fromGap, the two gaps must differ.
     */
    void pinch(float fromGap, float toGap) {
        long t = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        ids[1].id = 1;
        container.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 500, 400, 0));
        for (float gap : new float[]{fromGap, toGap}) {
            MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
            at[0].x = 500 - gap / 2;
            at[1].x = 500 + gap / 2;
            at[0].y = at[1].y = 400;
            // ACTION_POINTER_DOWN with pointer index 1 shifted in marks the second finger as the
            // one going down.
            int action = gap == fromGap ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT)
                    : MotionEvent.ACTION_MOVE;
            container.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, action, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
        }
        idle();
    }

    @Test
    public void snapshotIsSavedAsImageOfThePage() throws Exception {
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        bind();
        board.exportCurrentPageSnapshot();
        idle();
        String event = events.stream().filter(e -> e.startsWith("snapshot")).findFirst().orElse("none");
        // The event must name page p1 and a path starting with "/", which is then appended to the
        // content URI.
        assertTrue(event, event.startsWith("snapshot p1 /"));
        String path = event.substring("snapshot p1 ".length());
        try (InputStream in = activity.getContentResolver().openInputStream(Uri.parse("content://media" + path))) {
            Bitmap image = BitmapFactory.decodeStream(in);
            assertTrue(image.getWidth() > 0);
        }
    }

    @Test
    public void receivedDrawingAndMediaSyncShowOnRenderView() throws Exception {
        bind();
        board.setEditMode(WhiteBoardDefine.EditMode.EDIT_ALL);
        draw(WhiteBoardDefine.EditType.SHAPE_RECT, 100, 100, 300, 300);
        long drawnAt = shapes().get(0).getAction().timestamp;
        manager.enableMediaTimeSync(true);
        // With media time sync on, a shape is shown only once the sync timestamp reaches its own
        // timestamp: drawnAt - 1 hides it and drawnAt brings it back.
        board.setMediaSyncTimestamp(drawnAt - 1);
        idle();
        assertTrue(shapes().isEmpty());
        board.setMediaSyncTimestamp(drawnAt);
        idle();
        assertEquals(1, shapes().size());
        RenderView renderView = container.findViewById(R.id.render_view);
        WhiteBoardDrawer drawer = ReflectionHelpers.getField(renderView.getBoardPipeline(), "whiteBoardDrawer");
        RectAction received = RectAction.create(3, 400, 100, 600, 300, new Style(Color.RED, 4), new Transform());
        BaseAction.setBaseParams(received, 3, 2, 0, "bob-1", "bob", 1, 1, drawnAt);
        // A rectangle arriving from "bob" through onDrawAction becomes a second finished shape.
        drawer.onDrawAction("bob", new BaseAction[]{received});
        idle();
        assertEquals(2, shapes().size());
        // A rectangle mirrored in x with an offset of 1000 on both axes; the test expects it to
        // report a hit at (250, 150).
        Transform mirrored = new Transform(new FloatPoint(-1, 1), 0, new Offset(1000, 1000));
        RectAction flipped = RectAction.create(3, 1000, 1000, 3000, 3000, new Style(Color.RED, 4), mirrored);
        BaseAction.setBaseParams(flipped, 3, 2, 0, "bob-2", "bob", 2, 2, drawnAt);
        drawer.onDrawAction("bob", new BaseAction[]{flipped});
        idle();
        assertTrue(shapes().get(2).doCollisionWith(250, 150));
    }
    // ---------------- rules the jobs rest on ----------------

    @Test
    public void shapeToolsStartOnlyPastTheirMoveThreshold() {
        bind();
        board.setEditMode(WhiteBoardDefine.EditMode.EDIT_ALL);
        for (WhiteBoardDefine.EditType type : new WhiteBoardDefine.EditType[]{WhiteBoardDefine.EditType.SHAPE_LINE,
                WhiteBoardDefine.EditType.SHAPE_ARROW, WhiteBoardDefine.EditType.SHAPE_RECT,
                WhiteBoardDefine.EditType.SHAPE_CIRCLE}) {
            // A 10 by 10 drag is too short for any shape tool, so no shape is added.
            draw(type, 100, 100, 110, 110);
            assertTrue(type.toString(), shapes().isEmpty());
        }
        // In READ mode even a 300 by 300 rectangle drag adds nothing.
        board.setEditMode(WhiteBoardDefine.EditMode.READ);
        idle();
        draw(WhiteBoardDefine.EditType.SHAPE_RECT, 100, 100, 400, 400);
        assertTrue(shapes().isEmpty());
    }

    @Test
    public void penSkipsNearMovesAndIsErasedWithinItsBounds() {
        bind();
        board.setEditMode(WhiteBoardDefine.EditMode.EDIT_ALL);
        useTool(WhiteBoardDefine.EditType.PEN);
        // The move to (103, 103) lies about 4.24 from the down point and is dropped, leaving two
        // points: the start and (500, 500).
        stroke(50, 100, 100, 103, 103, 500, 500);
        assertEquals(2, ((PenAction) shapes().get(0).getAction()).penPoints.size());
        useTool(WhiteBoardDefine.EditType.ERASER);
        // The eraser at x 600 stays right of the stroke, which ends at x 500, so the pen shape
        // stays.
        stroke(50, 600, 150, 600, 160, 600, 170);
        assertEquals(1, shapes().size());
        // Three events at (300, 300), a point on the stroke, erase it.
        stroke(50, 300, 300, 300, 300, 300, 300);
        assertTrue(shapes().isEmpty());
    }

    @Test
    public void eraserTestsNoMoveWithinItsTimeStep() {
        bind();
        board.setEditMode(WhiteBoardDefine.EditMode.EDIT_ALL);
        draw(WhiteBoardDefine.EditType.SHAPE_LINE, 100, 100, 300, 100);
        useTool(WhiteBoardDefine.EditType.ERASER);
        // With 10 ms gaps the eraser reaching the line at (200, 100) does not erase it; with 30 ms
        // gaps the same path does.
        stroke(10, 200, 300, 200, 100, 200, 100);
        assertEquals(1, shapes().size());
        stroke(30, 200, 300, 200, 100, 200, 100);
        assertTrue(shapes().isEmpty());
    }

    @Test
    public void selectDragThatMissesEveryShapeMovesNothing() {
        bind();
        board.setEditMode(WhiteBoardDefine.EditMode.EDIT_ALL);
        draw(WhiteBoardDefine.EditType.SHAPE_RECT, 100, 100, 300, 300);
        useTool(WhiteBoardDefine.EditType.SELECT);
        // The tap at (700, 600) misses the rectangle, so the following drag moves nothing.
        tap(700, 600);
        drag(700, 600, 800, 700);
        assertEquals(0, shapes().get(0).getAction().transform.getTranslate().x);
        // Undo returns 0: the missed drag added no step, leaving only the drawing step.
        assertEquals(0, board.undo());
    }

    @Test
    public void textPanelDropsEmojiAndCapsLength() {
        bind();
        board.setEditMode(WhiteBoardDefine.EditMode.EDIT_ALL);
        useTool(WhiteBoardDefine.EditType.TEXT);
        tap(200, 200);
        EditText editText = ShadowDialog.getLatestDialog().findViewById(R.id.edit_text);
        // The two escaped characters are removed as they are typed, leaving "hi there".
        editText.setText("hi\uD83D\uDE00 there\u2764");
        assertEquals("hi there", editText.getText().toString());
        char[] many = new char[1200];
        Arrays.fill(many, 'a');
        editText.setText(new String(many));
        // Input of 1200 characters is cut to 1000.
        assertEquals(1000, editText.getText().length());
        // Switching tool closes the text dialog.
        useTool(WhiteBoardDefine.EditType.PEN);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void pinchStopsAtMaxZoomAndSnapsBackToOne() {
        bind();
        board.setViewMode(WhiteBoardDefine.ViewMode.kBroadcast);
        board.setEditType(WhiteBoardDefine.EditType.DRAG);
        assertTrue(board.setMaxZoom(2));
        idle();
        // Pinching from 100 to 2000 stops at the maximum of 2, in both the zoom factor and the
        // layout's scaleX.
        pinch(100, 2000);
        assertEquals(2, board.getZoomFactor(), 0.001);
        View layout = container.getChildAt(0);
        assertEquals(2, layout.getScaleX(), 0.001);
        pinch(2000, 100);
        // Pinching back in returns the scale to 1 rather than below it, and a maximum under 1 is
        // rejected.
        assertEquals(1, layout.getScaleX(), 0.001);
        assertFalse(board.setMaxZoom(0.5));
    }

    @Test
    public void eachPageKeepsItsOwnShapes() {
        bind();
        board.setEditMode(WhiteBoardDefine.EditMode.EDIT_ALL);
        draw(WhiteBoardDefine.EditType.SHAPE_RECT, 100, 100, 300, 300);
        assertTrue(board.flipPage("p2"));
        idle();
        // Page p2 shows none of p1's shapes and has nothing to undo.
        assertTrue(shapes().isEmpty());
        assertEquals(-1, board.undo());
        assertFalse(board.flipPage("missing"));
        assertTrue(board.flipPage("p1"));
        idle();
        assertEquals(1, shapes().size());
        // Removing both pages at once is refused.
        assertFalse(board.removePage(Arrays.asList("p1", "p2")));
        // Index 2 is past the last of the two pages, so it gives null.
        assertNull(board.getPageInfoByIndex(2));
        assertEquals(-1, board.getPageIndexByPageId("missing"));
    }
}
