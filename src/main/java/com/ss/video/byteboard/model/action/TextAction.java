/*
 * Text (type 5): its lines, the box from leftTopPoint to rightBottomPoint in board units, colour
 * and font size. Text being edited is marked selected.
 */
package com.ss.video.byteboard.model.action;

import com.ss.video.byteboard.jni.NativeFunctions;
import com.whiteboard.base.CalledByNative;

import java.util.ArrayList;
import java.util.List;

/**
 * 文字Action：每行一个字符串，尺寸为画板单位
 */
public class TextAction extends BaseAction {

    /**
     * Corners of the text box in board units.
     */
    public Point leftTopPoint;

    public Point rightBottomPoint;

    /**
     * One string per line. create replaces the list with the caller's own list, without copying
     * it.
     */
    public List<String> textList = new ArrayList<>();

    public int textColor;

    public int fontSize;

    /**
     * The word and line spacings are carried by copy only; convertToNative does not read them.
     */
    public int wordSpacing = 0;

    public int lineSpacing = 0;

    public TextAction() {
        super(5);
    }

    @CalledByNative
    public static TextAction create(int left, int top, int right, int bottom, int textColor,
                                    List<String> lines, int fontSize, Transform transform) {
        TextAction action = new TextAction();
        action.leftTopPoint = new Point(left, top);
        action.rightBottomPoint = new Point(right, bottom);
        action.textColor = textColor;
        action.textList = lines;
        action.fontSize = fontSize;
        action.transform = transform;
        return action;
    }

    /**
     * 编辑中的文字为选中状态
     */
    public void setSelected(boolean selected) {
        setSelect(selected);
    }

    @Override
    public boolean isValid() {
        // Needs a top-left corner and at least one line, so an empty textList is invalid.
        // rightBottomPoint is not checked here.
        return leftTopPoint != null && textList != null && !textList.isEmpty();
    }

    @Override
    public long convertToNative() {
        // The text's style is built from textColor with width 0 rather than taken from a stored
        // Style.
        long nativeAction = NativeFunctions.nativeCreateTextAction(leftTopPoint.x, leftTopPoint.y,
                rightBottomPoint.x, rightBottomPoint.y, textColor, 0, textList, 0, fontSize,
                new Style(textColor, 0).convertToNative());
        setNativeBaseParams(nativeAction);
        return nativeAction;
    }

    @Override
    public TextAction copy() {
        TextAction action = new TextAction();
        action.leftTopPoint = this.leftTopPoint;
        action.rightBottomPoint = this.rightBottomPoint;
        // The line list is shared, so editing one action's lines changes the other's.
        action.textList = this.textList;
        action.textColor = this.textColor;
        action.fontSize = this.fontSize;
        action.wordSpacing = this.wordSpacing;
        action.lineSpacing = this.lineSpacing;
        action.copyActionBaseParams(this);
        // Assigned after copyActionBaseParams, so the copy ends with this action's select value
        // whatever that call set.
        action.select = this.select;
        return action;
    }
}
