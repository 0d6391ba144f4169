/*
 * Hosts the text-entry flow for a whiteboard: the panel catches a tap, and a bottom dialog with an
 * EditText takes the typed text. Each change is reported to an OnTextChangedListener along with a
 * phase: 0 for the first report, 1 for later ones, and 2 when editing ends. A TextWatcher and
 * stopEdit share currentText, phaseType, isStarted, isReEdit and reEditTextAction. A session
 * starts with startPosition or showForReEdit and ends through stopEdit, which both dismissing the
 * dialog and a second tap reach. setWhiteBoardDrawer must be called before the first tap, because
 * startPosition reads its UI config.
 */
package com.ss.video.byteboard.pipeline.touch.view;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ss.video.byteboard.internal.WhiteBoardDrawer;
import com.ss.video.byteboard.model.action.Point;
import com.ss.video.byteboard.model.action.TextAction;
import com.ss.video.byteboard.model.action.Transform;
import com.ss.video.byteboard.util.SizeUtil;
import com.ss.video.byteboard.util.SoftInputUtil;
import com.ss.video.byteboard.util.TextUtil;
import com.ss.video.byteboard.whiteboard.R;

public class EditTextPanel extends FrameLayout {

    private static final String TAG = "EditTextPanel";
    private static int MAX_MESSAGE_LENGTH = 1000;

    private WhiteBoardDrawer whiteBoardDrawer;

    public void setWhiteBoardDrawer(WhiteBoardDrawer whiteBoardDrawer) {
        this.whiteBoardDrawer = whiteBoardDrawer;
    }

    public EditTextPanel(@NonNull Context context) {
        this(context, null);
    }

    public EditTextPanel(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private boolean isTouchEnable = true;

    public void setTouchEnable(boolean touchEnable) {
        isTouchEnable = touchEnable;
    }

    public EditTextPanel(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
        setVisibility(INVISIBLE);
    }

    private Dialog bottomDialog;
    private EditText editText;
    private TextView tvOK;

    private String currentText = "";

    // 0: started, 1: changing, 2: finished
    private int phaseType = 0;

    private boolean isReEdit;
    private TextAction reEditTextAction;
    private Point leftTopPoint;

    /**
     * Reports every edit to the listener, using the re-edit callback or the new-text callback. The
     * phase moves from 0 to 1 after the first report, but only when a listener is set.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            Log.d(TAG, "changed text:" + s);

            // Stored so that stopEdit can send the final text with phase 2 without reading the
            // EditText again.
            currentText = s.toString();

            if (onTextChangedListener != null) {
                if (isReEdit) {
                    onTextChangedListener.onReEditTextChanged(s.toString(), phaseType, reEditTextAction);
                } else {
                    if (reEditTextAction != null) {
                        onTextChangedListener.onTextChanged(s.toString(), phaseType, leftTopPoint, reEditTextAction.transform);
                    } else {
                        onTextChangedListener.onTextChanged(s.toString(), phaseType, leftTopPoint, new Transform());
                    }
                }

                if (phaseType == 0) {
                    phaseType = 1;
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Builds the dialog at full screen width and anchors it to the bottom; a touch outside cancels
     * it. Every way the dialog closes runs through the dismiss listener into stopEdit.
     */
    private void initView() {
        Context context = getContext();
        bottomDialog = new Dialog(context, R.style.BottomDialog);
        View contentView = LayoutInflater.from(context).inflate(R.layout.layout_edit_text, null);
        bottomDialog.setContentView(contentView);
        ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
        layoutParams.width = getResources().getDisplayMetrics().widthPixels;
        contentView.setLayoutParams(layoutParams);
        bottomDialog.getWindow().setGravity(Gravity.BOTTOM);
        bottomDialog.setCanceledOnTouchOutside(true);


        bottomDialog.setOnDismissListener(dialog -> {
            stopEdit();
        });

        // Waits 300 ms after the dialog appears before focusing the EditText and raising the soft
        // keyboard.
        bottomDialog.setOnShowListener(dialog -> contentView.postDelayed(() -> showInputTips(editText), 300));

        editText = contentView.findViewById(R.id.edit_text);
        tvOK = contentView.findViewById(R.id.tv_ok);
        tvOK.setOnClickListener(v -> onClickOK());
        // Input is capped at MAX_MESSAGE_LENGTH (1000) by the shared length-and-emoji filter.
        editText.setFilters(new InputFilter[]{new TextUtil.LengthAndEmojiFilter(MAX_MESSAGE_LENGTH)});
    }

    private void onClickOK() {
        bottomDialog.dismiss();
        Log.d(TAG, "onclick ok:" + currentText);
    }

    /**
     * A null argument is turned into an empty string, so the EditText never receives null.
     */
    public void setText(String text) {
        if (text == null) {
            text = "";
        }
        editText.setText(text);
    }


    /**
     * Does nothing while the panel is already hidden; otherwise it finishes any session and closes
     * the dialog before hiding.
     */
    public void dismiss() {
        if (getVisibility() == VISIBLE) {
            stopEdit();
            bottomDialog.dismiss();
            setVisibility(INVISIBLE);
        }
    }

    /**
     * Acts only on ACTION_UP. With no session running, the tap position becomes the new text's
     * corner; with a session running, the tap ends it. The event is always consumed while touch is
     * enabled.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!this.isTouchEnable) return false;

        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (!isStarted) {
                startPosition(event.getX(), event.getY());
            } else {
                stopEdit();
            }
        }
        return true;
    }


    /**
     * Ignored when the panel is already visible or the action is null or invalid. The text lines
     * are joined with the platform line separator, so ["ab","cd"] becomes "ab", a separator, then
     * "cd". The cursor is placed at the end of the text.
     */
    public void showForReEdit(TextAction textAction) {
        if (getVisibility() == View.VISIBLE || textAction == null || !textAction.isValid()) {
            return;
        }
        phaseType = 0;
        isReEdit = true;
        reEditTextAction = textAction;
        leftTopPoint = textAction.leftTopPoint;
        StringBuilder textBuilder = new StringBuilder();
        for (int i = 0; i < textAction.textList.size(); i++) {
            if (i > 0) {
                textBuilder.append(System.getProperty("line.separator"));
            }
            textBuilder.append(textAction.textList.get(i));
        }
        String text = textBuilder.toString();

        if (text.isEmpty()) return;

        editText.addTextChangedListener(textWatcher);
        isStarted = true;
        editText.setText(text);
        editText.setSelection(text.length());
        setEnabled(true);
        setVisibility(View.VISIBLE);

        bottomDialog.show();
    }

    /**
     * Only arms the panel: isStarted stays false, so the next tap starts a new text through
     * onTouchEvent.
     */
    public void show() {
        if (getVisibility() == View.VISIBLE) {
            return;
        }
        isReEdit = false;
        isStarted = false;
        setEnabled(true);
        setVisibility(View.VISIBLE);
    }

    private boolean isStarted = false;

    public boolean isStarted() {
        return isStarted;
    }

    /**
     * Returns at once when no session is running. A final phase-2 report is sent only if at least
     * one change moved the phase to 1.
     */
    private void stopEdit() {
        if (!isStarted) {
            return;
        }

        if (phaseType == 1) {
            phaseType = 2;
            if (onTextChangedListener != null) {
                if (isReEdit) {
                    onTextChangedListener.onReEditTextChanged(currentText, phaseType, reEditTextAction);
                } else {
                    if (reEditTextAction != null) {
                        onTextChangedListener.onTextChanged(currentText, phaseType, leftTopPoint, reEditTextAction.transform.copy());
                    } else {
                        onTextChangedListener.onTextChanged(currentText, phaseType, leftTopPoint, new Transform());
                    }
                }
            }
        }

        // For a re-edit, clearing the flags and calling dismiss runs stopEdit a second time. That
        // pass takes the else branch, which removes the watcher, clears the text and resets
        // isStarted. dismiss then hides the panel.
        if (isReEdit) {
            isReEdit = false;
            this.reEditTextAction = null;
            dismiss();
        } else {
            phaseType = 2;
            // The watcher is removed before the text is cleared, so the clear is not reported as
            // an edit.
            editText.removeTextChangedListener(textWatcher);
            isStarted = false;
            hideInputTips(editText);
            editText.setText("");
        }

    }

    /**
     * Converts the pixel coordinates into board size units through the drawer's UI config and
     * records them as the text's top-left corner.
     */
    public void startPosition(float x, float y) {
        leftTopPoint = new Point(SizeUtil.pxToSizeWidth(x, whiteBoardDrawer.getUiConfig()), SizeUtil.pxToSizeHeight(y, whiteBoardDrawer.getUiConfig()));
        phaseType = 0;
        // The watcher is attached before the dialog opens, so the first keystroke is reported with
        // phase 0.
        editText.addTextChangedListener(textWatcher);
        isStarted = true;
        editText.setText("");

        bottomDialog.show();
    }

    private void hideInputTips(EditText editText) {
        editText.setFocusable(false);
        editText.setFocusableInTouchMode(true);
        SoftInputUtil.hideSoftInput(editText);
    }

    private void showInputTips(EditText editText) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        SoftInputUtil.showSoftInput(editText);
    }

    /**
     * Pads the panel's bottom by the keyboard height while the keyboard is shown, and removes the
     * padding when it hides.
     */
    private SoftInputUtil.SoftKeyBoardListener.OnSoftKeyBoardChangeListener onSoftKeyBoardChangeListener = new SoftInputUtil.SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
        @Override
        public void keyBoardShow(int lastVisible, int nowVisible, int height) {
            EditTextPanel.this.setPadding(0, 0, 0, height);
        }

        @Override
        public void keyBoardHide(int lastVisible, int nowVisible, int height) {
            EditTextPanel.this.setPadding(0, 0, 0, 0);
        }
    };

    /**
     * phaseType takes the values 0, 1 and 2 described at phaseType. For new text, the position is
     * in board units and comes with a Transform. For re-edits, the edited TextAction is passed
     * instead.
     */
    public interface OnTextChangedListener {
        void onTextChanged(String text, int phaseType, Point leftTopPoint, Transform transform);

        void onReEditTextChanged(String text, int phaseType, TextAction reEditTextAction);
    }

    private OnTextChangedListener onTextChangedListener;

    public void setOnTextChangedListener(OnTextChangedListener onTextChangedListener) {
        this.onTextChangedListener = onTextChangedListener;
    }

}
