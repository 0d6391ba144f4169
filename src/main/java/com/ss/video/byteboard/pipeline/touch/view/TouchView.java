/*
 * Sits as a layer over the whiteboard and routes touches according to the current EditType. In
 * DRAG mode, events are neither intercepted nor handled specially. In TEXT mode, and in SELECT
 * mode while an edit is running, events go to a full-size EditTextPanel child. Every other mode
 * goes to an external OnTouchListener, and ERASER mode also draws a circle cursor. setEditType
 * shows or hides the panel. isTouchEnable starts false, so setTouchEnable(true) is needed before
 * any touch is handled.
 */
package com.ss.video.byteboard.pipeline.touch.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ss.video.byteboard.constant.WhiteBoardDefine;
import com.ss.video.byteboard.internal.WhiteBoardDrawer;
import com.ss.video.byteboard.model.action.BaseAction;
import com.ss.video.byteboard.model.action.TextAction;
import com.ss.video.byteboard.util.SizeUtil;

/**
 * 文字输入、选择的响应控件，基于原生的逻辑实现。
 */
public class TouchView extends FrameLayout {

    private View.OnTouchListener onTouchListener;
    private EditTextPanel editTextPanel;

    public TouchView(@NonNull Context context) {
        this(context, null);
    }

    public TouchView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TouchView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // FrameLayout skips onDraw by default; turning that off lets the eraser circle be drawn.
        setWillNotDraw(false);
        editTextPanel = new EditTextPanel(getContext());
        addView(editTextPanel, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        checkDrawEraserIcon(canvas);
    }

    public void setWhiteBoardDrawer(WhiteBoardDrawer whiteBoardDrawer) {
        editTextPanel.setWhiteBoardDrawer(whiteBoardDrawer);
    }

    private float eraserX = -1;
    private float eraserY = -1;
    private Paint eraserPaint;

    /**
     * -1 marks a hidden cursor; any coordinate not above 0 suppresses drawing. The paint is built
     * once, on first use, with a 0.5 dp stroke; the circle has a 15 dp radius.
     */
    private void checkDrawEraserIcon(Canvas canvas) {
        if (editType == WhiteBoardDefine.EditType.ERASER && (eraserX > 0) && (eraserY > 0)) {
            if (eraserPaint == null) {
                eraserPaint = new Paint();
                eraserPaint.setStyle(Paint.Style.STROKE);
                eraserPaint.setStrokeWidth(SizeUtil.dipToPx(getContext(), 0.5f));
                eraserPaint.setColor(Color.argb(0xff, 0x6b, 0x6c, 0x70));

                eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
                eraserPaint.setAntiAlias(true);
            }
            float eraserRadius = SizeUtil.dipToPx(getContext(), 15);
            canvas.drawCircle(eraserX, eraserY, eraserRadius, eraserPaint);

        }
    }

    private boolean isTouchEnable;

    /**
     * Because onInterceptTouchEvent claims every non-DRAG event, the panel child never gets
     * touches directly; this method forwards them itself.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (!isTouchEnable) {
            return false;
        }

        if (editType == WhiteBoardDefine.EditType.DRAG) {
            return super.onTouchEvent(event);
        }
        updateEraseIcon(event);

        if (editType == WhiteBoardDefine.EditType.TEXT || (editType == WhiteBoardDefine.EditType.SELECT && editTextPanel.isStarted())) {
            editTextPanel.onTouchEvent(event);
        } else {
            if (onTouchListener != null) {
                onTouchListener.onTouch(this, event);
            }
        }
        return true;
    }

    /**
     * The cursor moves only when the finger travels more than 10 px on either axis. Going from
     * (100,100) to (105,108) keeps the old position; going to (112,100) redraws it. On up or
     * cancel, the cursor is hidden with a redraw 300 ms later.
     */
    private void updateEraseIcon(MotionEvent event) {

        if (editType == WhiteBoardDefine.EditType.ERASER && event != null) {
            if ((event.getAction() == MotionEvent.ACTION_CANCEL) || (event.getAction() == MotionEvent.ACTION_UP)) {
                eraserX = -1;
                eraserY = -1;
                postInvalidateDelayed(300);
            } else if ((eraserX < 0) || (eraserY < 0) || (Math.abs(event.getX() - eraserX) > 10) || (Math.abs(event.getY() - eraserY) > 10)) {
                eraserX = event.getX();
                eraserY = event.getY();
                invalidate();
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // 当为拖拽时不拦截事件
        if (editType == WhiteBoardDefine.EditType.DRAG) {
            return super.onInterceptTouchEvent(ev);
        } else {
            return true;
        }
    }

    private WhiteBoardDefine.EditType editType;

    /**
     * Any type other than TEXT dismisses the panel, which ends a running edit.
     */
    public void setEditType(WhiteBoardDefine.EditType editType) {
        this.editType = editType;
        if (editType == WhiteBoardDefine.EditType.TEXT) {
            editTextPanel.show();
        } else {
            editTextPanel.dismiss();
        }
    }

    /**
     * Stores the listener instead of registering it with View dispatch, so it is called only from
     * onTouchEvent in modes the panel does not take.
     */
    public void setOnTouchListener(View.OnTouchListener l) {
        this.onTouchListener = l;
    }

    public void setOnTextChangedListener(EditTextPanel.OnTextChangedListener onTextChangedListener) {
        editTextPanel.setOnTextChangedListener(onTextChangedListener);
    }

    public void setTouchEnable(boolean isEnable) {
        this.isTouchEnable = isEnable;
    }

    /**
     * 重新编辑选中的文字
     */
    public void reEditText(BaseAction selectedAction) {
        // The cast requires the selected action to be a TextAction; any other BaseAction throws
        // ClassCastException.
        editTextPanel.showForReEdit((TextAction) selectedAction);
    }
}
