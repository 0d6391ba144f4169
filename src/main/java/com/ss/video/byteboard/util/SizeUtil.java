/*
 * Converts between pixels and board units, where the view's full width and height each span 10000
 * units. Also measures text width and font height with a new Paint per call. Each conversion reads
 * the current board view size from UIConfig and returns 0 while that dimension is 0.
 */
package com.ss.video.byteboard.util;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.ss.video.byteboard.config.UIConfig;

public class SizeUtil {

    public static final int WIDTH_SIZE = 10000;
    public static final int HEIGHT_SIZE = 10000;

    /**
     * @param size size in board units (0..WIDTH_SIZE)
     * @param uiConfig
     * @return px
     */
    public static float sizeToPxWidth(int size, UIConfig uiConfig) {
        // Example: viewWidth 1080 and size 5000 give 540 px.
        int viewWidth = uiConfig.getBoardViewWidth();
        if (viewWidth == 0)
            return 0;
        return size * viewWidth / (float) WIDTH_SIZE;
    }

    public static float sizeToPxWidth(float size, UIConfig uiConfig) {
        int viewWidth = uiConfig.getBoardViewWidth();
        if (viewWidth == 0)
            return 0;
        return size * viewWidth / (float) WIDTH_SIZE;
    }

    public static float sizeToPxHeight(int size, UIConfig uiConfig) {
        int viewHeight = uiConfig.getBoardViewHeight();
        if (viewHeight == 0)
            return 0;
        return size * viewHeight / (float) HEIGHT_SIZE;
    }

    public static float sizeToPxHeight(float size, UIConfig uiConfig) {
        int viewHeight = uiConfig.getBoardViewHeight();
        if (viewHeight == 0)
            return 0;
        return size * viewHeight / (float) HEIGHT_SIZE;
    }

    /**
     * Truncates toward zero, so round trips can lose a unit. Example: with a 1080 px view, 1 px
     * gives 9 units, which convert back to 0.972 px.
     */
    public static int pxToSizeWidth(float px, UIConfig uiConfig) {
        int viewWidth = uiConfig.getBoardViewWidth();
        if (viewWidth == 0)
            return 0;
        return (int) (px * WIDTH_SIZE / viewWidth);
    }

    public static int pxToSizeHeight(float px, UIConfig uiConfig) {
        int viewHeight = uiConfig.getBoardViewHeight();
        if (viewHeight == 0)
            return 0;
        return (int) (px * HEIGHT_SIZE / viewHeight);
    }


    public static float measureTextWidthPx(float textSizePx, String str) {
        if (str == null)
            return 0;
        Paint paint = new Paint();
        paint.setTextSize(textSizePx);
        return paint.measureText(str);
    }

    /**
     * Text size is converted through the height, and the measured pixel width comes back in
     * horizontal units.
     */
    public static int measureTextWidthSize(int textSize, String str, UIConfig uiConfig) {
        float sizePx = sizeToPxHeight(textSize, uiConfig);
        float textWidthPx = measureTextWidthPx(sizePx, str);
        return pxToSizeWidth(textWidthPx, uiConfig);
    }

    /**
     * Example: density 2.0 turns 10 dp into 20 px.
     */
    public static float dipToPx(Context ctx, float f) {
        return f * ctx.getResources().getDisplayMetrics().density;
    }

    /**
     * 获取文字高度
     */
    public static float getFontHeight(float fontSizePx) {
        // Ascent-to-descent height of the default normal typeface at the given pixel size.
        Paint paint = new Paint();
        paint.setTextSize(fontSizePx);
        paint.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        Paint.FontMetrics fm = paint.getFontMetrics();
        return fm.descent - fm.ascent;
    }

    /**
     * Same measure, but uses the top and bottom font extents instead of ascent and descent.
     */
    public static float getFontTopBottomHeight(float fontSizePx) {
        Paint paint = new Paint();
        paint.setTextSize(fontSizePx);
        paint.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        Paint.FontMetrics fm = paint.getFontMetrics();
        return fm.bottom - fm.top;
    }


}
