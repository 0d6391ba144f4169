/*
 * Draws a laser-pointer cursor image for each user at that user's latest pen point. The
 * constructor and addAction store points in a map keyed by user id. onDraw walks that map, finds
 * the user's cursor entry and cursor style in tables from the edit config, and draws the matching
 * bitmap resource. The style tables are read only in the constructor and in updateCursorStyles,
 * which takes them from the most recent action.
 */
package com.ss.video.byteboard.pipeline.render.graphics;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

import com.ss.video.byteboard.model.action.BaseAction;
import com.ss.video.byteboard.model.action.LaserPenAction;
import com.ss.video.byteboard.model.action.PenPoint;
import com.ss.video.byteboard.model.page.CursorInfo;
import com.ss.video.byteboard.model.page.UserCursorInfo;
import com.ss.video.byteboard.util.SizeUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LaserPen extends BaseShape {
    /**
     * 绘制时使用的数据
     */
    private Bitmap mBitmap;
    /**
     * Holds one point per user id, and a newer point for the same user replaces the old one. A
     * ConcurrentHashMap lets onDraw remove entries while it iterates over them.
     */
    private ConcurrentHashMap<String, PenPoint> laserPenMap = new ConcurrentHashMap<String, PenPoint>();
    private HashMap<Integer, CursorInfo> cursorStyles;
    private HashMap<String, UserCursorInfo> cursorStylesForUser = new HashMap<String, UserCursorInfo>();
    private LaserPenAction laserPenAction;

    public LaserPen(@NonNull LaserPenAction action) {
        baseAction = action;
        this.laserPenAction = action;
        laserPenMap.put(action.getUserId(), action.getPenPoint());
        cursorStyles = action.getEditConfig().getCursorStyles();
        cursorStylesForUser = action.getEditConfig().getCursorStylesForUser();

        setPaint();
        initPaint();
    }

    /**
     * The current action is replaced even when it is hidden, but a hidden action leaves the stored
     * point untouched. An argument that is not a LaserPenAction throws ClassCastException.
     */
    public void addAction(BaseAction action) {
        laserPenAction = (LaserPenAction) action;

        if (laserPenAction != null) {
            if (laserPenAction.isHide) return;
            laserPenMap.put(laserPenAction.getUserId(), laserPenAction.getPenPoint());
        }
    }

    public void updateCursorStyles() {
        cursorStylesForUser = laserPenAction.getEditConfig().getCursorStylesForUser();
        cursorStyles = laserPenAction.getEditConfig().getCursorStyles();
    }

    @Override
    public BaseAction getAction() {
        return laserPenAction;
    }

    private void initPaint() {
        paint = new Paint();
        paint.setDither(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
    }


    /**
     * 绘制操作
     *
     * @param canvas 画布
     */
    @Override
    @SuppressLint("UseCompatLoadingForDrawables")
    public void onDraw(Canvas canvas) {
        for (Map.Entry<String, PenPoint> entry : laserPenMap.entrySet()) {
            if (canvas == null) continue;
            if (!isVisible()) continue;
            if (null == entry) continue;

            UserCursorInfo userCursorInfo = cursorStylesForUser.get(entry.getKey());

            // Show state 0 drops the user's point, so the cursor stays gone until a later action
            // puts a point back.
            if (userCursorInfo != null && userCursorInfo.getShowState() == 0) { // 显示状态 0 不显示 1 显示
                laserPenMap.remove(entry.getKey());
                continue;
            }

            CursorInfo cursorInfo = null;

            // When a style table is present, a user without a cursor entry is skipped. Without a
            // table, cursorInfo stays null and nothing is drawn for that entry.
            if (cursorStyles != null) {
                if (userCursorInfo == null) continue;
                cursorInfo = cursorStyles.get(userCursorInfo.getCursorType());
            }

            if (cursorInfo != null && cursorInfo.getFilePath() != null) {
                // The path must parse as a decimal integer resource id whose drawable is a
                // BitmapDrawable.
                final String filePath = cursorInfo.getFilePath();
                // filePath 保存的是资源 id
                Drawable drawable = baseAction.getUiConfig().getContext().getResources().getDrawable(Integer.parseInt(filePath));

                mBitmap = ((BitmapDrawable) drawable).getBitmap();

                if (mBitmap == null) return;

                // Offsetting by the cursor's center puts pixel (centerX, centerY) of the bitmap on
                // the point. For example, a point at 300 px with centerX 16 puts the bitmap's left
                // edge at 284.
                canvas.drawBitmap(mBitmap,
                        SizeUtil.sizeToPxWidth(entry.getValue().x, baseAction.getUiConfig()) - cursorInfo.getCenterX(),
                        SizeUtil.sizeToPxHeight(entry.getValue().y, baseAction.getUiConfig()) - cursorInfo.getCenterY(), paint);

            }
        }
    }
}
