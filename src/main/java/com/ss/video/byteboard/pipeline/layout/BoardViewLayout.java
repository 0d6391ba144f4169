/*
 * Hosts a whiteboard's inflated view stack (background image, render view, temporary render view,
 * touch view) inside a FrameLayout, and moves or scales the whole layout in response to touch or
 * to remote zoom commands. create() builds the layout, attaches the inflated subtree with the
 * UIConfig's params, adds the layout to a parent and registers its render view on the config.
 * Outside follow mode, onTouchEventBoard records a baseline on each down event and then pans with
 * one finger or pinch-zooms with two on move; in broadcast mode each change is reported back to
 * the drawer in board units. A size change detaches the subtree and re-adds it 15 ms later on the
 * main thread unless release() has run. Background colour and image updates are posted to the
 * view, and snapshots are written to the media store.
 */
package com.ss.video.byteboard.pipeline.layout;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.ss.video.byteboard.config.UIConfig;
import com.ss.video.byteboard.constant.WhiteBoardDefine;
import com.ss.video.byteboard.internal.WhiteBoardDrawer;
import com.ss.video.byteboard.model.page.BackgroundInfo;
import com.ss.video.byteboard.model.page.ImageInfo;
import com.ss.video.byteboard.pipeline.render.view.RenderView;
import com.ss.video.byteboard.pipeline.render.view.TemporaryRenderView;
import com.ss.video.byteboard.pipeline.touch.view.TouchView;
import com.ss.video.byteboard.util.SizeUtil;
import com.ss.video.byteboard.util.interval.BitmapUtils;
import com.ss.video.byteboard.whiteboard.R;

import java.io.OutputStream;
import java.util.Calendar;

public class BoardViewLayout extends FrameLayout {

    public BoardViewLayout(@NonNull Context context) {
        this(context, null);
    }

    public BoardViewLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every constructor ends here; init inflates the subtree but leaves it unattached, so nothing
     * is shown until addRootView or the resize runnable adds it.
     */
    public BoardViewLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Set by release and read by the delayed resize runnable, so a pending re-add cannot attach
     * the subtree after release.
     */
    private volatile boolean isReleased = false; // 释放标记

    private RenderView renderView = null;
    private ImageView backGroundView = null;
    private TemporaryRenderView renderViewTemporary = null;
    private TouchView touchView = null;

    private WhiteBoardDrawer whiteBoardDrawer;
    /**
     * With the default kFollow, onTouchEventBoard ignores every touch until setViewMode switches
     * to another mode.
     */
    private WhiteBoardDefine.ViewMode viewMode = WhiteBoardDefine.ViewMode.kFollow;

    /**
     * The tree is inflated with no parent, so the four child fields point into a detached tree;
     * calling init again replaces them with a fresh, unattached tree.
     */
    public void init() {
        subRootView =  View.inflate(getContext(), R.layout.layout_white_board, null);

        backGroundView = subRootView.findViewById(R.id.background_image_view);
        renderView = subRootView.findViewById(R.id.render_view);
        renderViewTemporary = subRootView.findViewById(R.id.render_view_temporary);
        touchView = subRootView.findViewById(R.id.touch_view);
    }

    private View subRootView;
    private UIConfig uiConfig;

    /**
     * The stored uiConfig is read later by onZoomToFromDrawer and by the resize runnable, so this
     * must run before either of them, as create() ensures.
     */
    private void addRootView(UIConfig uiConfig) {
        this.uiConfig = uiConfig;
        this.addView(subRootView, uiConfig.getBoardLayoutParams());
    }

    /**
     * adjustZoomOffset, setZoomTo and setRemoteZoom dereference the drawer with no null check, so
     * it must be set before zoom input arrives.
     */
    public void setWhiteBoardDrawer(WhiteBoardDrawer whiteBoardDrawer) {
        this.whiteBoardDrawer = whiteBoardDrawer;
        this.touchView.setWhiteBoardDrawer(whiteBoardDrawer);
    }

    public void setViewMode(WhiteBoardDefine.ViewMode viewMode) {
        this.viewMode = viewMode;
    }

    /**
     * 查看模式，对白板进行放大
     */
    private double oldDist;
    /**
     * Gesture baselines captured on down: scale at pinch start, first pointer position, and
     * translation at pan start.
     */
    private float downScale, downX1, downY1;
    private float downTranslateX, downTranslateY;
    /**
     * Reset to 0 on any up, cancel or pointer-up, so later moves do nothing until the next down
     * event sets it again.
     */
    private int pointCount = 0;
    /**
     * SCALE_MAX can be changed at run time through setMaxZoom.
     */
    private float SCALE_MIN = 1f;
    private float SCALE_MAX = 3f;
    private String TAG = "BoardViewLayout";

    /**
     * Returns false in follow mode so the event is not consumed; in all other modes it returns
     * true, even for pointer counts that trigger no gesture.
     */
    public boolean onTouchEventBoard(View v, MotionEvent event) {
        // 跟随模式下不处理缩放和平移
        if (viewMode == WhiteBoardDefine.ViewMode.kFollow) {
            return false;
        }

        // Masking with ACTION_MASK drops the pointer index bits, so ACTION_POINTER_DOWN and
        // ACTION_POINTER_UP match whichever finger caused them.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                // Three or more pointers start neither gesture, and moves are then ignored.
                pointCount = event.getPointerCount();
                if (pointCount == 1) {
                    initTranslate(event);
                } else if (pointCount == 2) {
                    initScale(event);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (pointCount == 1) {
                    doTranslate(v, event);
                } else if (pointCount == 2) {
                    doScale(v, event);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            // Lifting one finger of a pinch ends the gesture; the finger still down cannot pan
            // until a new down event.
            case MotionEvent.ACTION_POINTER_UP:
                pointCount = 0;
                break;
        }
        return true;
    }

    /**
     * Limits each offset to plus or minus half of the extra size that scaling adds; e.g. width
     * 1000 at scale 1.5 gives (1500-1000)/2 = 250, so 400 becomes 250 and -300 becomes -250, and
     * at scale 1 both offsets become 0.
     */
    private PointF adjustZoomOffset(double scale, float offset_x, float offset_y) {
        float max_offset_x = (float)((whiteBoardDrawer.getUiConfig().getBoardViewWidth() * scale - whiteBoardDrawer.getUiConfig().getBoardViewWidth()) / 2.f);
        float max_offset_y = (float)((whiteBoardDrawer.getUiConfig().getBoardViewHeight() * scale - whiteBoardDrawer.getUiConfig().getBoardViewHeight()) / 2.f);
        if(offset_x < -max_offset_x) {
            offset_x = -max_offset_x;
        }
        if(offset_x > max_offset_x) {
            offset_x = max_offset_x;
        }
        if(offset_y < -max_offset_y) {
            offset_y = -max_offset_y;
        }
        if(offset_y > max_offset_y) {
            offset_y = max_offset_y;
        }

        PointF offset = new PointF(offset_x, offset_y);
        return offset;
    }

    /**
     * The new scale is the pinch-start scale plus the change in finger distance divided by the
     * average of width and height (integer division); e.g. at width 1000 and height 600 the
     * divisor is 800, so spreading 400 px from scale 1 gives 1.5.
     */
    private void doScale(View v, MotionEvent event) {

        double moveDist = spacing(event);

        double space = (moveDist - oldDist);
        float scale = (float) (downScale + space / ((getWidth() + getHeight()) / 2));
        Log.d(TAG, scale+", getPivotY(): "+getPivotY()+", width: "+getWidth());
        // At or below SCALE_MIN the scale snaps to 1 and, unlike the zoom-in path, nothing is
        // reported to the drawer.
        if (scale <= SCALE_MIN) {
            check(v, SCALE_MIN);
            setScale(SCALE_MIN);
            return;
        }else {
            float old_offset_x = getTranslationX();
            float old_offset_y = getTranslationY();
            PointF new_offset = adjustZoomOffset(scale, old_offset_x, old_offset_y);

            // Translation is written only when clamping changed it, so the layout is not re-set
            // with identical values.
            if(new_offset.x != old_offset_x) {
                this.setTranslationX(new_offset.x);
            }
            if(new_offset.y != old_offset_y) {
                this.setTranslationY(new_offset.y);
            }

            setScale(Math.min(scale, SCALE_MAX));
            onZoomToFromDrawer();
        }

    }


    /**
     * Acts only when the current scale exceeds the target. For each axis it takes half the
     * difference between this layout's scaled size and v's size, and where the translation read on
     * entry meets or passes that margin in either direction, it sets the translation to the margin
     * minus or plus that value.
     */
    public void check(View v, double scale) {
        double currentScale = getScaleX();

        if (currentScale > scale) {
            float offsetViewY = (getHeight() * getScaleY() / 2) - (v.getHeight() >> 1);
            float offsetViewX = (getWidth() * getScaleX() / 2) - (v.getWidth() >> 1);
            float translationY = getTranslationY();
            float translationX = getTranslationX();

            if ((offsetViewY - translationY) <= 0) {
                setTranslationY(offsetViewY - translationY);
            }
            if ((offsetViewY + translationY) <= 0) {

                setTranslationY(offsetViewY + translationY);
            }
            if ((offsetViewX - translationX) <= 0) {
                setTranslationX(offsetViewX - translationX);
            }
            if ((offsetViewX + translationX) <= 0) {
                setTranslationX(offsetViewX + translationX);
            }
        }
    }


    /**
     * The target offset is the finger's movement since down plus the translation captured at that
     * down event.
     */
    private void doTranslate(View v, MotionEvent event) {

        float x = event.getX(0);
        float y = event.getY(0);

        float offsetX = (x - downX1) + downTranslateX;
        float offsetY = (y - downY1) + downTranslateY;
        //做一个边界限制
        if ((Math.abs(offsetX) > getWidth() * SCALE_MAX / 2) || (Math.abs(offsetY) > v.getHeight() * SCALE_MAX / 2)) {
            return;
        }

        // Each axis is applied only while its offset stays inside the margin by which the scaled
        // layout overhangs v; e.g. at scale 1 with v the same size the margin is 0, so both axes
        // are rejected and the board cannot pan.
        float offsetViewY = (getHeight() * getScaleY() / 2) - (v.getHeight() >> 1);
        float offsetViewX = (getWidth() * getScaleX() / 2) - (v.getWidth() >> 1);

        boolean sendY = true, sendX = true;
        if ((offsetViewY - offsetY) < 0) {
            sendY = false;
        }
        if ((offsetViewY + offsetY) <= 0) {
            sendY = false;
        }
        if ((offsetViewX - offsetX) <= 0) {
            sendX = false;
        }
        if ((offsetViewX + offsetX) <= 0) {
            sendX = false;
        }
        if (sendY) {
            setTranslationY(offsetY);
        }
        if (sendX) {
            setTranslationX(offsetX);
        }

        // Reports only if at least one axis moved.
        if(sendX || sendY){
            onZoomToFromDrawer();
        }

    }

    /**
     * Converts the pixel translation to board units and divides by the scale; setRemoteZoom
     * multiplies by the scale again, so the two round-trip apart from int truncation.
     */
    public void onZoomToFromDrawer() {
        if(whiteBoardDrawer != null && viewMode == WhiteBoardDefine.ViewMode.kBroadcast) {
            whiteBoardDrawer.onZoomToFromDrawer(getScaleX(),
                    (int)(SizeUtil.pxToSizeWidth(getTranslationX(), uiConfig) / getScaleX()),
                    (int)(SizeUtil.pxToSizeHeight(getTranslationY(), uiConfig) / getScaleX()));
        }
    }

    /**
     * Stores the starting finger distance and scale that doScale measures against.
     */
    private void initScale(MotionEvent event) {
        downX1 = event.getX(0);
        downY1 = event.getY(0);
        oldDist = spacing(event);

        downScale = getScaleX();

    }

    private void initTranslate(MotionEvent event) {
        downX1 = event.getX(0);
        downY1 = event.getY(0);

        downTranslateX = getTranslationX();
        downTranslateY = getTranslationY();
    }


    private void setScale(float scale) {
        this.setScaleX(scale);
        this.setScaleY(scale);
    }


    /**
     * Returns 0 unless exactly two pointers are down; e.g. pointers 3 px apart in x and 4 in y
     * give 5.
     */
    private double spacing(MotionEvent event) {
        double sqrt = 0;
        if (event.getPointerCount() == 2) {
            float x = event.getX(0) - event.getX(1);
            float y = event.getY(0) - event.getY(1);
            sqrt = Math.sqrt(x * x + y * y);

        }
        return sqrt;
    }

    /**
     * Runs on the UI thread via post; null gives a fully transparent colour (alpha 00). Fill types
     * 0, 1 and 2 map to FIT_XY, FIT_CENTER and CENTER_CROP, and any other value keeps the current
     * scale type.
     */
    public void setBackgroundColor(BackgroundInfo backgroundInfo) {
        if (backgroundInfo == null) {
            post(() -> backGroundView.setBackgroundColor(Color.parseColor("#00FFFFFF")));
            return;
        }
        post(() -> {
            if (backgroundInfo.getBkImageFillType() == 0) {
                backGroundView.setScaleType(ImageView.ScaleType.FIT_XY);
            } else if (backgroundInfo.getBkImageFillType() == 1) {
                backGroundView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            } else if (backgroundInfo.getBkImageFillType() == 2) {
                backGroundView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            backGroundView.setBackgroundColor(backgroundInfo.getBkColor());
        });
    }

    /**
     * Sets fill type, colour and image in one posted runnable; the bitmap decode happens inside
     * that runnable, and a null info or empty path clears the image.
     */
    public void setBackgroundInfo(@Nullable BackgroundInfo backgroundInfo, @Nullable ImageInfo imageInfo) {
        post(() -> {
            if (backgroundInfo == null) {
                backGroundView.setBackgroundColor(Color.parseColor("#00FFFFFF"));
            } else {
                if (backgroundInfo.getBkImageFillType() == 0) {
                    backGroundView.setScaleType(ImageView.ScaleType.FIT_XY);
                } else if (backgroundInfo.getBkImageFillType() == 1) {
                    backGroundView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                } else if (backgroundInfo.getBkImageFillType() == 2) {
                    backGroundView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
            }

            if (backgroundInfo != null) {
                backGroundView.setBackgroundColor(backgroundInfo.getBkColor());
            }
            if (imageInfo == null) {
                backGroundView.setImageBitmap(null);
            } else {
                if (imageInfo.getPath() != null && !imageInfo.getPath().isEmpty()) {
                    //页面数据加载本地相应的图片
                    Bitmap bitmap = BitmapUtils.decodeSampledBitmapFromFd(imageInfo.getPath());
                    backGroundView.setImageBitmap(bitmap);
                } else {
                    backGroundView.setImageBitmap(null);
                }
            }
        });
    }

    /**
     * A null image clears the bitmap, but a non-null image with a null or empty path leaves the
     * current bitmap in place.
     */
    public void setBackgroundImage(ImageInfo image) {
        if (image == null) {
            post(() -> backGroundView.setImageBitmap(null));
            return;
        }
        post(() -> {
            if (image.getPath() != null && !image.getPath().isEmpty()) {
                Bitmap bitmap = BitmapUtils.decodeSampledBitmapFromFd(image.getPath());
                backGroundView.setImageBitmap(bitmap);
            }
        });
    }

    public RenderView getRenderView() {
        return renderView;
    }

    public TemporaryRenderView getRenderViewTemporary() {
        return renderViewTemporary;
    }

    /**
     * Removing pending callbacks before each post coalesces rapid size changes, so only the last
     * re-add runs, 15 ms after the final change.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Runnable resizeBoardRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isReleased) {
                // Reads getBoardLayoutParams again when it runs, not when the size change
                // happened.
                addView(subRootView, uiConfig.getBoardLayoutParams());
            }
        }
    };

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Between this detach and the delayed re-add the layout has no children.
        removeAllViews();
        mainHandler.removeCallbacks(resizeBoardRunnable);
        mainHandler.postDelayed(resizeBoardRunnable, 15);
    }

    /**
     * The flag is set first, so a runnable that still runs after removeCallbacks skips the re-add;
     * the layout is removed from its parent only when it has one.
     */
    public void release() {
        isReleased = true;
        mainHandler.removeCallbacks(resizeBoardRunnable);
        ViewGroup viewGroup = (ViewGroup) getParent();
        if (viewGroup != null) {
            viewGroup.removeView(this);
        }
    }

    /**
     * addRootView runs before the layout joins the parent, so uiConfig is set before onSizeChanged
     * can fire; the drawer itself is not stored here and needs a separate setWhiteBoardDrawer
     * call.
     */
    public static BoardViewLayout create(ViewGroup viewGroup, WhiteBoardDrawer whiteBoardDrawer) {
        Context context = viewGroup.getContext();
        BoardViewLayout boardViewLayout = new BoardViewLayout(context);
        boardViewLayout.addRootView(whiteBoardDrawer.getUiConfig());
        viewGroup.addView(boardViewLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        whiteBoardDrawer.getUiConfig().setRenderView(boardViewLayout.getRenderView());

        return boardViewLayout;
    }

    /**
     * If the board size is still zero, the zoom is retried once after 200 ms without checking the
     * size again.
     */
    public void setZoomTo(double scale, int offsetX, int offsetY) {
        if(whiteBoardDrawer.getUiConfig().getBoardViewWidth() != 0 && whiteBoardDrawer.getUiConfig().getBoardViewHeight() != 0) {
            setRemoteZoom(scale, offsetX, offsetY);
        } else {
            postDelayed(() -> setRemoteZoom(scale, offsetX, offsetY), 200);
        }
    }

    /**
     * Offsets arrive in board units, are converted to pixels and multiplied by the scale; e.g.
     * scale 2 and an offset converting to 50 px give a translation of 100.
     */
    public void setRemoteZoom(double scale, int offsetX, int offsetY) {

        this.setScaleX((float)scale);
        this.setScaleY((float)scale);
        this.setTranslationX((int) (scale * SizeUtil.sizeToPxWidth(offsetX, whiteBoardDrawer.getUiConfig())));
        this.setTranslationY((int) (scale * SizeUtil.sizeToPxHeight(offsetY, whiteBoardDrawer.getUiConfig())));
    }

    /**
     * Changes both the pinch cap in doScale and the pan bound in doTranslate; remote zoom is not
     * capped by it.
     */
    public void setMaxZoom(double maxScale) {
        SCALE_MAX = (float) maxScale;
    }

    public TouchView getTouchView() {
        return touchView;
    }

    /**
     * Uses the older insertImage API with a millisecond timestamp name; returns whatever
     * insertImage returns, or "" if it throws.
     */
    public String saveBitmapBeforeQ(Bitmap bitmap) {
        String url = "";

        String fileName = Calendar.getInstance().getTimeInMillis() + ".png";
        try {
            url = MediaStore.Images.Media.insertImage(getContext().getContentResolver(), bitmap, fileName, null);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return url;
    }

    /**
     * Writes a PNG into DCIM through a MediaStore insert, then streams the compressed bitmap into
     * the new entry.
     */
    @RequiresApi(api = Build.VERSION_CODES.Q)
    public String saveBitmap(Bitmap bitmap) {
        String url = "";
        ContentValues values = new ContentValues();
        String fileName = Calendar.getInstance().getTimeInMillis() + ".png";
        //设置保存参数到ContentValues中
        values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
        //设置文件类型为image/png
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        //设置文件存储相对路径，这里存在DCIM目录下（使用相对路径不用自己判断目录是否存在）
        values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM);
        //向媒体库插入一条数据，成功后会返回这个Uri的路径用来表示文件，
        // insertUri表示文件保存的uri路径
        try {
            // If insert returns null, the toString call below throws, the catch logs it, and "" is
            // returned.
            Uri insertUri = getContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

            //判断一下insertUri是否为空
            if (TextUtils.isEmpty(insertUri.toString())) {
                return "";
            }
            //通过insertUri获取到其对应的输出流
            OutputStream outputStream = getContext().getContentResolver().openOutputStream(insertUri);
            //使用Bitmap的compress方法直接把要保存的图片写入输出流中。
            //100代表输出的质量，表示不进行图片压缩，输出保存。
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            outputStream.flush();
            outputStream.close();

            // Returns the path part of the content URI, not a file-system path.
            url = insertUri.getPath();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return url;
    }

    /**
     * Captures this whole layout through the drawing cache with a white background and saves it
     * through the API-level-specific method. The callback is called synchronously in every case,
     * with "" when renderView is null or saving fails.
     */
    public void exportCurrentPageSnapshot(SnapshotCallbackImage snapshotCallbackImage) {
        String url = "";
        if(renderView != null) {
            this.setDrawingCacheEnabled(true);
            this.setDrawingCacheQuality(DRAWING_CACHE_QUALITY_HIGH);
            this.setDrawingCacheBackgroundColor(Color.WHITE);
            Bitmap cacheBmp = BitmapUtils.loadBitmapFromView(this);
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    url = saveBitmap(cacheBmp);
                } else {
                    url = saveBitmapBeforeQ(cacheBmp);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            this.destroyDrawingCache();
        }
        snapshotCallbackImage.onExportSnapshot(url);
    }

    /**
     * Receives the saved image location, or "" when nothing was saved.
     */
    public interface SnapshotCallbackImage {

        void onExportSnapshot(String url);

    }
}
