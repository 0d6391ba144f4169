/*
 * Edit settings of one board, pushed by native code through WhiteBoardDrawer and read by the
 * touch generators and shapes: edit mode and lock, edit type, pen, shape and text styles, cursor
 * styles and cursor sync. Touch is enabled only while the mode is not READ and the board is not
 * locked.
 */
package com.ss.video.byteboard.config;

import android.graphics.Color;

import com.ss.video.byteboard.constant.WhiteBoardDefine;
import com.ss.video.byteboard.model.page.CursorInfo;
import com.ss.video.byteboard.model.page.ShapeStyle;
import com.ss.video.byteboard.model.page.UserCursorInfo;

import java.util.HashMap;

/**
 * Plain fields with no locking. Each value keeps its default until native code pushes a new one.
 */
public class EditConfig {
    /**
     * Starts in READ, so a new board ignores touch until its mode changes.
     */
    private WhiteBoardDefine.EditMode editMode = WhiteBoardDefine.EditMode.READ;
    private boolean boardLocked = false;
    private WhiteBoardDefine.EditType editType = WhiteBoardDefine.EditType.PEN;
    // widths and sizes are in board units (10000 across the board)
    private float penWidth = 30;
    private int penColor = Color.BLACK;
    private float shapeWidth = 30;
    private int shapeColor = Color.BLACK;
    /**
     * Board units again: 300 of the 10000 across is 3% of the board's width, and the widths of 30
     * above are 0.3%.
     */
    private float textSize = 300;
    private int textColor = Color.BLACK;
    /**
     * Null until setShapeStyle is called; readers must handle null.
     */
    private ShapeStyle shapeStyle;
    /**
     * Null until setCursorStyles is called, unlike cursorStylesForUser, which starts as an empty
     * map (its setter can still store null).
     */
    private HashMap<Integer, CursorInfo> cursorStyles;
    private HashMap<String, UserCursorInfo> cursorStylesForUser = new HashMap<>();
    private boolean enableCursorSync = false;

    public WhiteBoardDefine.EditMode getEditMode() {
        return editMode;
    }

    public void setEditMode(WhiteBoardDefine.EditMode editMode) {
        this.editMode = editMode;
    }

    public void setBoardLocked(boolean boardLocked) {
        this.boardLocked = boardLocked;
    }

    /**
     * Both conditions must hold. For example, EDIT_ALL with boardLocked true returns false, and
     * READ returns false whatever the lock.
     */
    public boolean isBoardEditEnable() {
        return editMode != WhiteBoardDefine.EditMode.READ && !boardLocked;
    }

    public void setEditType(WhiteBoardDefine.EditType editType) {
        this.editType = editType;
    }

    public float getPenWidth() {
        return penWidth;
    }

    public void setPenWidth(float penWidth) {
        this.penWidth = penWidth;
    }

    public int getPenColor() {
        return penColor;
    }

    public void setPenColor(int penColor) {
        this.penColor = penColor;
    }

    public float getShapeWidth() {
        return shapeWidth;
    }

    public void setShapeWidth(float shapeWidth) {
        this.shapeWidth = shapeWidth;
    }

    public int getShapeColor() {
        return shapeColor;
    }

    public void setShapeColor(int shapeColor) {
        this.shapeColor = shapeColor;
    }

    public float getTextSize() {
        return textSize;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public ShapeStyle getShapeStyle() {
        return shapeStyle;
    }

    public void setShapeStyle(ShapeStyle shapeStyle) {
        this.shapeStyle = shapeStyle;
    }

    /**
     * Returns the stored map itself, so a caller's changes alter this config.
     */
    public HashMap<Integer, CursorInfo> getCursorStyles() {
        return cursorStyles;
    }

    public void setCursorStyles(HashMap<Integer, CursorInfo> cursorStyles) {
        this.cursorStyles = cursorStyles;
    }

    public HashMap<String, UserCursorInfo> getCursorStylesForUser() {
        return cursorStylesForUser;
    }

    /**
     * Stores the caller's map by reference, without copying it.
     */
    public void setCursorStylesForUser(HashMap<String, UserCursorInfo> cursorStylesForUser) {
        this.cursorStylesForUser = cursorStylesForUser;
    }

    public boolean isEnableCursorSync() {
        return enableCursorSync;
    }

    public void setEnableCursorSync(boolean enableCursorSync) {
        this.enableCursorSync = enableCursorSync;
    }
}
