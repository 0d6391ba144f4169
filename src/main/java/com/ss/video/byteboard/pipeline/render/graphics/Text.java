/*
 * Lays out and draws multi-line text from a copy of a TextAction. init converts the position, font
 * size and spacings to px, reads the font metrics and builds one bounding rect per line. It then
 * writes the resulting right-bottom corner back into the copied action. onDraw rebuilds the glyph
 * path one character at a time on every draw so that word spacing can be inserted, then recomputes
 * the bounds and draws through the base class.
 */
package com.ss.video.byteboard.pipeline.render.graphics;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextPaint;

import com.ss.video.byteboard.model.action.Point;
import com.ss.video.byteboard.model.action.TextAction;
import com.ss.video.byteboard.util.SizeUtil;

import java.util.ArrayList;
import java.util.List;

public class Text extends BaseShape {
    private float wordSpacingPx; // px
    private float lineSpacingPx;
    private final List<RectF> textLineRectList = new ArrayList<>();
    private PointPx leftTopPointPx;
    private PointPx rightBottomPx;
    private float textHeightPx;
    private float textTopBottomHeightPx;
    private float textTopPrePx;

    private float fontSizePx;

    public Text(TextAction action) {
        baseAction = action.copy();
        setPaint();
        pathType = PathType.TEXT;
        init();
    }

    private void init() {
        leftTopPointPx = new PointPx(
            SizeUtil.sizeToPxWidth(getAction().leftTopPoint.x, baseAction.getUiConfig()),
            SizeUtil.sizeToPxHeight(getAction().leftTopPoint.y, baseAction.getUiConfig()));

        fontSizePx =  SizeUtil.sizeToPxHeight(getAction().fontSize, baseAction.getUiConfig());
        wordSpacingPx = SizeUtil.sizeToPxWidth(getAction().wordSpacing, baseAction.getUiConfig());
        lineSpacingPx = SizeUtil.sizeToPxHeight(getAction().lineSpacing, baseAction.getUiConfig());

        initPaint();

        Paint.FontMetrics fontMetrics =  paint.getFontMetrics();
        // textHeightPx is the ascent-to-descent line height used for layout. textTopPrePx is the
        // gap between the top metric and the ascent metric.
        textHeightPx = fontMetrics.descent - fontMetrics.ascent;
        textTopBottomHeightPx = fontMetrics.bottom - fontMetrics.top;
        textTopPrePx = fontMetrics.ascent - fontMetrics.top;

        // Total height is n line heights plus n-1 gaps. For example, 3 lines of 20 px with 5 px
        // spacing give 60 + 10 = 70.
        float h = textHeightPx * getAction().textList.size() + lineSpacingPx * (getAction().textList.size() - 1);
        float m = 0;
        float nextTopPre = textHeightPx + lineSpacingPx;

        textLineRectList.clear();
        for (int i = 0; i < getAction().textList.size(); i++) {
            String s = getAction().textList.get(i);
            // Word spacing is added between characters, so a line of length k gets k-1 gaps.
            float w = SizeUtil.measureTextWidthPx(fontSizePx,s) + wordSpacingPx * (s.length() -1);
            if ( w > m) m = w;
            // Rows step by line height plus spacing. With the numbers above, the rows span 0-25,
            // 25-50 and 50-75 from the top.
            textLineRectList.add(new RectF(
                leftTopPointPx.x,
                (leftTopPointPx.y + nextTopPre * i),
                leftTopPointPx.x + w,
                leftTopPointPx.y + nextTopPre * (i+1)
            ));
        }
        if (textLineRectList.size() > 0) {
            // The last row has no gap after it, so its bottom drops to 70, which matches h.
            textLineRectList.get(textLineRectList.size() - 1).bottom -= lineSpacingPx;
        }
        rightBottomPx = new PointPx(leftTopPointPx.x + m, leftTopPointPx.y + h);
        getAction().rightBottomPoint = new Point(SizeUtil.pxToSizeWidth(rightBottomPx.x, baseAction.getUiConfig()), SizeUtil.pxToSizeHeight(rightBottomPx.y, baseAction.getUiConfig()));
    }

    /**
     * 初始化画笔
     */
    private void initPaint() {
        paint = new TextPaint();

        paint.setStyle(Paint.Style.FILL);

        paint.setColor(getAction().textColor);
        paint.setTextSize(fontSizePx);
        paint.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));

        paint.setAntiAlias(true);
    }

    @Override
    public TextAction getAction() {
        return (TextAction) baseAction;
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (canvas == null) return;
        if (!isVisible()) return;
        if (!getAction().isValid()) return;
        drawText(canvas);
    }

    private void drawText(Canvas canvas) {
        path = new Path();
        // Starts above the top by the top-to-ascent gap and one line spacing, so the first line
        // gets no spacing. Each non-null line then moves it down one line height plus spacing
        // before its glyphs are placed; null lines do not move it.
        float lineTop = leftTopPointPx.y - textTopPrePx - lineSpacingPx;
        for (String lineText : getAction().textList) {
            if (lineText != null) {
                lineTop += lineSpacingPx + textHeightPx;
                // 逐字生成路径，以便加入字间距
                String[] texts = lineText.split("");
                float x = leftTopPointPx.x;

                // split("") yields one string per character. x then advances by that character's
                // measured width plus the word spacing.
                for (String text : texts) {
                    Path pathLine = new Path();
                    paint.getTextPath(text, 0, text.length(), x , lineTop, pathLine);
                    path.addPath(pathLine);
                    x += wordSpacingPx + paint.measureText(text);
                }
            }
        }

        boundingBox = new RectF();
        path.computeBounds(boundingBox, true);
        drawTransform(canvas);

    }
}
