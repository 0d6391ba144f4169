/*
 * Builds TextAction objects from text panel edits and passes each to a listener as an
 * ActionsNodeEvent. phaseType 0 begins an edit, 2 ends it and clears the selected flag, and other
 * values continue it. New text snapshots size, colour, object ID and zIndex at phase 0 and reuses
 * them for later phases, while re-edited text copies an existing TextAction. Both paths split the
 * text into lines and derive the right-bottom corner from the line count and the widest line.
 */
package com.ss.video.byteboard.pipeline.touch.generate;

import android.graphics.Paint;
import android.graphics.Rect;

import com.ss.video.byteboard.internal.WhiteBoardDrawer;
import com.ss.video.byteboard.model.action.Point;
import com.ss.video.byteboard.model.action.TextAction;
import com.ss.video.byteboard.model.action.Transform;
import com.ss.video.byteboard.model.event.ActionsNodeEvent;
import com.ss.video.byteboard.pipeline.PipeLineContext;
import com.ss.video.byteboard.pipeline.touch.view.EditTextPanel;
import com.ss.video.byteboard.util.ObjectIDUtil;
import com.ss.video.byteboard.util.SizeUtil;

import java.util.Arrays;

/**
 * 写文字的渲染调用这类的onTextChanged方法，之后外部会onTextActionsGenerated方法生成Action
 */
public class TextActionGenerator implements EditTextPanel.OnTextChangedListener {
    private WhiteBoardDrawer whiteBoardDrawer;
    /**
     * zIndex and objectID are shared by all phases of one new text and set at its phase 0.
     */
    private long zIndex;
    private String objectID;
    private OnTextActionsGeneratedListener listener;
    /**
     * Text size and colour are read from the edit config at phase 0 of either path.
     */
    private int textSize;
    private int textColor;

    public TextActionGenerator(PipeLineContext pipeLineContext) {

        this.whiteBoardDrawer = pipeLineContext.getWhiteBoardDrawer();

    }

    /**
     * Ignores null text; before any phase-0 call the ID is null and size, colour and zIndex are 0.
     */
    @Override
    public void onTextChanged(String text, int phaseType, Point leftTopPoint, Transform transform) {

        if (text == null) {
            return;
        }
        // Phase 0 starts a new object with a fresh ID and zIndex.
        if (phaseType == 0) {

            textSize = (int) whiteBoardDrawer.getEditConfig().getTextSize();
            textColor = whiteBoardDrawer.getEditConfig().getTextColor();
            objectID = ObjectIDUtil.generateObjectID();
            zIndex = ObjectIDUtil.generateZindex();
        }


        TextAction action = new TextAction();
        action.setWhiteBoardDrawer(whiteBoardDrawer);
        action.textColor = this.textColor;
        action.fontSize = this.textSize;
        action.objectID = this.objectID;
        action.zIndex = this.zIndex;

        action.updateTimestamp();
        action.phaseType = phaseType;
        // Selected while editing, unselected on phase 2.
        action.setSelected(phaseType != 2);
        action.leftTopPoint = leftTopPoint;
        action.transform = transform;

        String[] lines;
        // Splits on the platform line separator, or on any line break if the property is unset;
        // String.split drops trailing empty strings, so "a\n" with a "\n" separator is one line,
        // while "" is one line too.
        String lineSeparator = System.getProperty("line.separator");

        if (lineSeparator != null) {
            lines = text.split(lineSeparator);
        } else {
            lines = text.split("\\R");
        }
        action.textList = Arrays.asList(lines);

        // Height in logical units: getFontTopBottomHeight truncated to int, times the line count,
        // so 3 lines at a height of 40.6 give 120.
        int height = (int) SizeUtil.getFontTopBottomHeight(action.fontSize) * action.textList.size();
        float pxWidth = 0;

        for (String str : action.textList) {
            // Each line is measured in pixels at the pixel text size; the widest is kept and
            // converted back to logical units for the corner.
            float lineWidth = getTextWidth(SizeUtil.sizeToPxHeight(textSize, whiteBoardDrawer.getUiConfig()), str);
            if (lineWidth > pxWidth) {
                pxWidth = lineWidth;

            }
        }

        action.rightBottomPoint = new Point(leftTopPoint.x + SizeUtil.pxToSizeWidth(pxWidth, whiteBoardDrawer.getUiConfig()), leftTopPoint.y + height);

        if (listener != null) {
            listener.onTextActionsGenerated(new ActionsNodeEvent(action));
        }


    }

    /**
     * Starts from a copy of the given action, keeping its ID, zIndex, font size and left-top
     * corner; phase 0 only refreshes the size and colour fields.
     */
    @Override
    public void onReEditTextChanged(String text, int phaseType, TextAction textAction) {
        if (text == null) {
            return;
        }
        if (phaseType == 0) {

            textSize = (int) whiteBoardDrawer.getEditConfig().getTextSize();
            textColor = whiteBoardDrawer.getEditConfig().getTextColor();

        }


        TextAction action = textAction.copy();

        action.phaseType = phaseType;
        action.setSelected(phaseType != 2);

        action.updateTimestamp();

        String[] lines;
        String lineSeparator = System.getProperty("line.separator");

        if (lineSeparator != null) {
            lines = text.split(lineSeparator);
        } else {
            lines = text.split("\\R");
        }
        action.textList = Arrays.asList(lines);

        // Height uses getFontHeight on the copy's fontSize; width is measured in pixels at the
        // copy's font size and converted back to logical units for the corner.
        int height = (int) SizeUtil.getFontHeight(action.fontSize) * action.textList.size();
        int width = 0;

        for (String str : action.textList) {
            int lineWidth = (int) getTextWidth(SizeUtil.sizeToPxHeight(action.fontSize, whiteBoardDrawer.getUiConfig()), str);
            if (lineWidth > width) {
                width = lineWidth;

            }
        }

        action.rightBottomPoint = new Point(action.leftTopPoint.x + SizeUtil.pxToSizeWidth(width, whiteBoardDrawer.getUiConfig()), action.leftTopPoint.y + height);

        if (listener != null) {
            listener.onTextActionsGenerated(new ActionsNodeEvent(action));
        }


    }


    private void getFontRect(float fontSize, String text) {
        Paint p = new Paint();
        p.setTextSize(fontSize);
        Rect rec = new Rect();
        p.getTextBounds(text, 0, text.length(), rec);

        int mWidth = rec.width();
        int mHeight = rec.height();
    }

    /**
     * Returns 0 for null; otherwise the Paint.measureText advance width at the given size, with a
     * new Paint each call.
     */
    private float getTextWidth(float fontSize, String text) {
        if (text == null) {
            return 0;
        }
        Paint p = new Paint();
        p.setTextSize(fontSize);
        return p.measureText(text);
    }


    /**
     * A single listener; while it is null, generated actions are dropped.
     */
    public void setListener(OnTextActionsGeneratedListener listener) {
        this.listener = listener;
    }

    public interface OnTextActionsGeneratedListener {
        void onTextActionsGenerated(ActionsNodeEvent actionsNode);
    }
}
