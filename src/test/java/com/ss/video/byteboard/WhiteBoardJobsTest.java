package com.ss.video.byteboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.ss.video.byteboard.constant.WhiteBoardDefine;
import com.ss.video.byteboard.model.WindowConfig;
import com.ss.video.byteboard.model.page.BackgroundInfo;
import com.ss.video.byteboard.model.page.BoardInfo;
import com.ss.video.byteboard.model.page.PageInfo;
import com.ss.video.byteboard.pipeline.render.view.RenderView;
import com.ss.video.byteboard.pipeline.touch.view.TouchView;
import com.ss.video.byteboard.whiteboard.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Each job from the manager on, through the library as a caller joins it, on the engine stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class WhiteBoardJobsTest {

    final List<String> events = new ArrayList<>();
    Activity activity;
    FrameLayout container;
    WhiteBoardRoomManager manager;
    WhiteBoardRoom room;
    WhiteBoard board;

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
        public void onZoomInfoChanged(double zoomFactor, int offsetX, int offsetY) {
            events.add("zoom " + zoomFactor);
        }

        @Override
        public void onExportSnapshot(String pageId, String path) {
            events.add("snapshot " + pageId + " " + path);
        }
    };

    final IWhiteBoardRoomEventHandler roomHandler = new IWhiteBoardRoomEventHandler() {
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
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new FrameLayout(activity);
        activity.setContentView(container, new FrameLayout.LayoutParams(1000, 800));
        manager = WhiteBoardRoomManager.create(activity, "app", new IWhiteBoardRoomManagerEventHandler() {
        });
        room = manager.createWhiteBoardRoom("room", "alice", "token", roomHandler);
        room.joinRoom();
        room.createWhiteBoard(1, Arrays.asList(new PageInfo("p1", null), new PageInfo("p2", null)),
                new BackgroundInfo("", 0, Color.WHITE), "first");
        board = room.getWhiteBoard(1);
    }

    @After
    public void tearDown() {
        WhiteBoardRoomManager.destroy();
    }

    void bind() {
        board.bindToWindow(new WindowConfig(container));
        idle();
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    TouchView touchView() {
        return container.findViewById(R.id.touch_view);
    }

    void drag(float x1, float y1, float x2, float y2) {
        long t = SystemClock.uptimeMillis();
        View view = touchView();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
        for (int i = 1; i <= 5; i++) {
            SystemClock.setCurrentTimeMillis(SystemClock.currentThreadTimeMillis());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            float x = x1 + (x2 - x1) * i / 5, y = y1 + (y2 - y1) * i / 5;
            view.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x2, y2, 0));
        idle();
    }

    @Test
    public void boardBindsDrawsAndUndoes() {
        assertTrue(events.contains("join room alice 0"));
        assertTrue(events.contains("board 1"));
        bind();
        assertTrue(events.contains("attached"));
        assertNotNull(container.findViewById(R.id.render_view));
        board.setEditMode(WhiteBoardDefine.EditMode.EDIT_ALL);
        board.setEditType(WhiteBoardDefine.EditType.SHAPE_RECT);
        idle();
        drag(100, 100, 400, 400);
        assertTrue(events.toString(), events.contains("canUndo true"));
        board.undo();
        assertTrue(events.contains("canRedo true"));
        board.redo();
        board.unBindFromWindow();
        idle();
        assertTrue(events.contains("detached"));
    }
}
