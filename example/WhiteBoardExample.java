/*
 * What a caller app does with the library, from WhiteBoardRoomManager.create to leaving the room,
 * run under Robolectric on the engine stand-in: `mvn -q -Pexample verify`. Prints each callback
 * and the snapshot's path; a failed step fails the run.
 */
package com.ss.video.byteboard.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.ss.video.byteboard.IWhiteBoardEventHandler;
import com.ss.video.byteboard.IWhiteBoardRoomEventHandler;
import com.ss.video.byteboard.IWhiteBoardRoomManagerEventHandler;
import com.ss.video.byteboard.WhiteBoard;
import com.ss.video.byteboard.WhiteBoardRoom;
import com.ss.video.byteboard.WhiteBoardRoomManager;
import com.ss.video.byteboard.constant.WhiteBoardDefine;
import com.ss.video.byteboard.jni.MediaStoreProvider;
import com.ss.video.byteboard.model.WindowConfig;
import com.ss.video.byteboard.model.page.BackgroundInfo;
import com.ss.video.byteboard.model.page.PageInfo;
import com.ss.video.byteboard.whiteboard.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/**
 * Runs the whole walk-through as one JUnit test under Robolectric, so Android views, the main
 * looper and content providers exist without a device.
 */
@RunWith(RobolectricTestRunner.class)
public class WhiteBoardExample {

    /**
     * Set only by onExportSnapshot; it stays null unless that callback fires before the final
     * assertion in run.
     */
    private String snapshotPath;

    /**
     * Prints board events. It is attached in onCreateWhiteBoard rather than in run, so it sees a
     * board's events only after the room reports that board.
     */
    private final IWhiteBoardEventHandler boardHandler = new IWhiteBoardEventHandler() {
        @Override
        public void onWhiteBoardAttachedToWindow() {
            System.out.println("board attached to window");
        }

        @Override
        public void onWhiteBoardDetachedToWindow() {
            System.out.println("board detached from window");
        }

        @Override
        public void onCanUndoStateChanged(boolean canUndo) {
            System.out.println("can undo: " + canUndo);
        }

        @Override
        public void onCanRedoStateChanged(boolean canRedo) {
            System.out.println("can redo: " + canRedo);
        }

        @Override
        public void onCreatePages(String insertAfterPageID, List<PageInfo> pageInfos) {
            System.out.println("pages created after " + insertAfterPageID + ": " + pageInfos.size());
        }

        @Override
        public void onPageIndexChanged(int pageIndex, PageInfo pageInfo) {
            System.out.println("page index " + pageIndex + ": " + pageInfo.getPageId());
        }

        @Override
        public void onPagesCountChanged(int count) {
            System.out.println("pages: " + count);
        }

        @Override
        public void onZoomInfoChanged(double factor, int x, int y) {
            System.out.println("zoom " + factor + " at " + x + "," + y);
        }

        @Override
        public void onExportSnapshot(String pageID, String filePath) {
            System.out.println("snapshot of " + pageID + ": " + filePath);
            // Kept for the check after exportCurrentPageSnapshot; an empty or null path fails the
            // run there.
            snapshotPath = filePath;
        }
    };

    /**
     * Handed to createWhiteBoardRoom, so it receives the room's join, leave, user-count and
     * board-created events.
     */
    private final IWhiteBoardRoomEventHandler roomHandler = new IWhiteBoardRoomEventHandler() {
        @Override
        public void onJoinRoomResult(String roomID, String userID, int errCode, boolean isReConnect) {
            System.out.println("joined " + roomID + " as " + userID + ", error " + errCode);
        }

        @Override
        public void onLeaveRoomResult(String roomID, int reason) {
            System.out.println("left " + roomID);
        }

        @Override
        public void onUserCountChanged(int userCount) {
            System.out.println("users in room: " + userCount);
        }

        @Override
        public void onCreateWhiteBoard(WhiteBoard board, int elapsed) {
            System.out.println("board created: " + board.getWhiteBoardID());
            // Hooks the shared boardHandler onto every board the room reports, including board 1
            // created in run.
            board.setEventHandler(boardHandler);
        }
    };

    @Test
    public void run() {
        // Registers the library's MediaStoreProvider under the authority "media" before any
        // library call, since Robolectric resolves only providers set up this way.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        // The board is laid into this 1000 by 800 container by bindToWindow below.
        activity.setContentView(container, new FrameLayout.LayoutParams(1000, 800));

        // The environment, device ID and log and cache folders are set on the class before create;
        // both folders are the activity's cache directory.
        WhiteBoardRoomManager.setEnv(WhiteBoardDefine.Env.TEST);
        WhiteBoardRoomManager.setDeviceID("example-device");
        WhiteBoardRoomManager.setLogLocation(activity.getCacheDir().getPath());
        WhiteBoardRoomManager.setCacheLocation(activity.getCacheDir().getPath());
        // An anonymous handler with no overrides, so every manager warning and error falls to the
        // empty default bodies.
        WhiteBoardRoomManager manager = WhiteBoardRoomManager.create(activity, "example-app",
                new IWhiteBoardRoomManagerEventHandler() {
                });
        System.out.println("version " + WhiteBoardRoomManager.getVersion());

        WhiteBoardRoom room = manager.createWhiteBoardRoom("example-room", "alice", "token", roomHandler);
        room.joinRoom();
        // Board ID 1 with pages page-1 and page-2 on a white background; getWhiteBoard(1) below
        // must use the same ID, and a false result fails the run.
        assertTrue(room.createWhiteBoard(1, Arrays.asList(new PageInfo("page-1", null), new PageInfo("page-2", null)),
                new BackgroundInfo("", 0, Color.WHITE), "example"));
        WhiteBoard board = room.getWhiteBoard(1);
        assertNotNull(board);
        // Each idle() after a call lets work posted to the main looper run before the next step.
        board.bindToWindow(new WindowConfig(container));
        idle();

        // Leaves READ before dragging, because EditConfig enables touch only outside READ and
        // while the board is unlocked.
        board.setEditMode(WhiteBoardDefine.EditMode.EDIT_ALL);
        board.setEditType(WhiteBoardDefine.EditType.PEN);
        idle();
        // A pen stroke over the board's touch view from (100,100) to (300,250) in view pixels.
        drag(container.findViewById(R.id.touch_view), 100, 100, 300, 250);
        board.setEditType(WhiteBoardDefine.EditType.SHAPE_RECT);
        idle();
        drag(container.findViewById(R.id.touch_view), 400, 200, 700, 500);

        System.out.println("undo, steps left: " + board.undo());
        System.out.println("redo, steps left: " + board.redo());
        // Inserts page-3 after page-2. Flipping to it must give index 2, counting page-1 as 0 and
        // page-2 as 1.
        assertTrue(board.createPage("page-2", new PageInfo("page-3", null), false));
        assertTrue(board.flipPage("page-3"));
        assertEquals(2, board.getCurrentPageIndex());
        assertTrue(board.flipPage("page-1"));
        assertTrue(board.zoomIn(2));
        idle();

        board.exportCurrentPageSnapshot();
        idle();
        assertTrue("no snapshot", snapshotPath != null && !snapshotPath.isEmpty());

        // Tears down in the reverse order of setup: unbind, leave the room, destroy the room, then
        // the manager.
        board.unBindFromWindow();
        idle();
        room.leaveRoom();
        manager.destroyWhiteBoardRoom(room);
        WhiteBoardRoomManager.destroy();
    }

    /**
     * Advances the main looper's clock by 100 ms and runs every task due by then.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * All events share one downTime, so they form a single gesture. For 100,100 to 300,250 the
     * moves land at (140,130), (180,160), (220,190), (260,220) and (300,250), 50 ms apart,
     * followed by ACTION_UP at the end point.
     */
    private static void drag(View view, float x1, float y1, float x2, float y2) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x1, y1, 0));
        for (int i = 1; i <= 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    x1 + (x2 - x1) * i / 5, y1 + (y2 - y1) * i / 5, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x2, y2, 0));
        idle();
    }
}
