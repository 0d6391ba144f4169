/*
 * Shows the board through two same-size bitmaps used alternately: one is displayed while callers
 * draw into the other, then `switchCurrentCanvas` swaps them and posts the new bitmap to the image
 * view at the front of the main queue. Both bitmaps and canvases are rebuilt on the main thread
 * after a 10 ms debounced size change, and the listener is told the new size afterwards. Holders
 * for shapes still being drawn are kept apart, keyed by object ID, and painted over the displayed
 * bitmap on every `onDraw`. When the view first gets a non-zero size, a page refresh is requested
 * from the pipeline 30 ms later.
 */
package com.ss.video.byteboard.pipeline.render.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.ss.video.byteboard.pipeline.BoardPipeline;
import com.ss.video.byteboard.pipeline.render.holder.BaseHolder;
import com.ss.video.byteboard.util.LogUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RenderView extends AppCompatImageView {
    private final LogUtil log = new LogUtil("general_panel");

    /**
     * -1 never equals a measured size, so the first real size always triggers a rebuild.
     */
    private int mWidth = -1;
    private int mHeight = -1;


    //创建两个bitmap，交替使用，避免bitmap空白的区间
    private Bitmap mDrawBitmap1 = null;
    private Canvas mDrawCanvas1 = null;
    private Bitmap mDrawBitmap2 = null;
    private Canvas mDrawCanvas2 = null;

    //当前用于显示的bitmap和canvas
    private Bitmap drawBitmap = null;
    /**
     * Points at one of the two canvases, or is null until the first rebuild; `getBackCanvas`
     * returns the other one.
     */
    private Canvas drawCanvas = null;

    private BoardPipeline boardPipeline;

    //正在进行中的形状绘制，这些图片需要跟着回调一块刷新
    private final Map<String, BaseHolder> ongoingShapeHolder = new ConcurrentHashMap<>();

    public RenderView(Context context) {
        super(context);
    }

    public RenderView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public RenderView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The key is the text before the first '#', so "abc#3" and "abc#7" share the key "abc" and the
     * later holder replaces the earlier one. A null holder removes the key. IDs such as "" or "#x"
     * give an empty first part and are ignored.
     */
    public void setOngoingShapeHolder(String objectID, BaseHolder holder) {

        String[] stringList = objectID.split("#");

        if(stringList.length > 0 && !TextUtils.isEmpty(stringList[0])) {

            if (holder == null) {
                ongoingShapeHolder.remove(stringList[0]);
            } else {
                ongoingShapeHolder.put(stringList[0], holder);
            }
        }
    }

    public int getOngoingShapesSize(){
        return ongoingShapeHolder.size();
    }

    public void clearOngoingShapes() {
        if(ongoingShapeHolder.size() > 0){
            ongoingShapeHolder.clear();
        }
    }

    /**
     * The map is concurrent, so holders added or removed on other threads while this loop runs do
     * not cause a ConcurrentModificationException.
     */
    private void checkDrawOngoingShape(Canvas canvas){
        for (BaseHolder holder : ongoingShapeHolder.values()) {
            holder.draw(canvas);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The superclass draws the current bitmap first, so ongoing shapes land on top of it.
        super.onDraw(canvas);
        checkDrawOngoingShape(canvas);
    }

    /**
     * Returns the canvas that is not displayed; before the first rebuild both canvases are null,
     * so null is returned. It is synchronized with the swap so it sees the latest choice.
     */
    public synchronized Canvas getBackCanvas() {
        if(drawCanvas == mDrawCanvas1) {
            return mDrawCanvas2;
        } else {
            return mDrawCanvas1;
        }
    }

    public Canvas getDrawCanvas() {
        return drawCanvas;
    }

    @Override
    protected void onSizeChanged(int newWidth, int newHeight, int oldWidth, int oldHeight) {
        super.onSizeChanged(newWidth, newHeight, oldWidth, oldHeight);
        log.d("onSizeChanged newWidth=" + newWidth + ", newHeight=" + newHeight);


        //只要宽或高有真正变化
        if ((newWidth != mWidth || newHeight != mHeight)) {
            mainHandler.removeMessages(MSG_SIZE_CHANGE);
            mainHandler.sendEmptyMessageDelayed(MSG_SIZE_CHANGE, 10);
        }

        // The 30 ms delay puts the refresh behind the 10 ms resize message, so it runs after the
        // canvases are rebuilt.
        if (newWidth > 0 && newHeight > 0 && (oldWidth <= 0 || oldHeight <= 0)) { //从无尺寸变为有尺寸时刷新页面
            mainHandler.removeMessages(MSG_REFRESH_SHAPES);
            mainHandler.sendEmptyMessageDelayed(MSG_REFRESH_SHAPES, 30);
        }
    }

    private static final int MSG_INVALID = 1;
    private static final int MSG_SIZE_CHANGE = 2;
    private static final int MSG_REFRESH_SHAPES = 3;

    /**
     * Calling super first still runs posted Runnables, such as the one from `switchCurrentCanvas`;
     * those carry `what` 0 and fall to the default branch.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void dispatchMessage(@NonNull Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what) {
                case MSG_INVALID:
                    setImageBitmap(drawBitmap);
                    break;
                case MSG_SIZE_CHANGE: {
                    resizeBoardView();
                    break;
                }
                case MSG_REFRESH_SHAPES: {
                    boardPipeline.requestRefreshPage(0);
                    break;
                }
                default:
                    break;
            }
        }

    };

    /**
     * Reads the measured size when the debounced message runs, not the values given to
     * `onSizeChanged`, so the latest size wins.
     */
    private void resizeBoardView() {
        final int destWidth = getMeasuredWidth();
        final int destHeight = getMeasuredHeight();
        if (mWidth != destWidth || mHeight != destHeight) {
            mWidth = destWidth;
            mHeight = destHeight;

            // The new bitmaps start blank; old contents are not copied across.
            rebuildCanvas();

            if (listener != null) {
                listener.onViewSizeChanged(mWidth, mHeight);
            }
        }
    }


    public interface OnViewSizeChangedListener {
        void onViewSizeChanged(int destWidth, int destHeight);
    }

    private void rebuildCanvas() {
        try {
            mDrawBitmap1 = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_4444);
            mDrawCanvas1 = new Canvas(mDrawBitmap1);

            mDrawBitmap2 = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_4444);
            mDrawCanvas2 = new Canvas(mDrawBitmap2);

            drawBitmap = mDrawBitmap1;
            drawCanvas = mDrawCanvas1;

        } catch (OutOfMemoryError exception) {
            // The error is logged and swallowed, so the view keeps running.
            LogUtil.E("doodle_view_oom, hardware_accelerate: " + isHardwareAccelerated(), exception);
        }
    }

    /**
     * The swap and the queued `setImageBitmap` let a caller finish drawing into the back canvas
     * before it is shown. Posting at the front of the queue shows it ahead of other pending
     * main-thread work.
     */
    public synchronized void switchCurrentCanvas() {
        log.d("switchCurrentCanvas");

        if(drawCanvas == mDrawCanvas1){
            drawBitmap = mDrawBitmap2;
            drawCanvas = mDrawCanvas2;
        }else{
            drawBitmap = mDrawBitmap1;
            drawCanvas = mDrawCanvas1;
        }

        mainHandler.postAtFrontOfQueue(()-> setImageBitmap(drawBitmap));
    }

    private OnViewSizeChangedListener listener;

    public void setListener(OnViewSizeChangedListener listener) {
        this.listener = listener;
    }

    public void setBoardPipeline(BoardPipeline boardPipeline) {
        this.boardPipeline = boardPipeline;
    }

    public BoardPipeline getBoardPipeline() {
        return boardPipeline;
    }

    /**
     * `postInvalidate` may be called from any thread; it repaints the ongoing shapes without
     * changing the bitmap.
     */
    public void viewUpdate(){
        postInvalidate();
    }

}
