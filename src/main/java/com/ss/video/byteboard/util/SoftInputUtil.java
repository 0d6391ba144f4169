/*
 * Shows and hides the soft keyboard for a view, as the text panel needs.
 */
package com.ss.video.byteboard.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class SoftInputUtil {

    public static void showSoftInput(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void hideSoftInput(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static class SoftKeyBoardListener {

        /**
         * Heights in pixels: the visible window height before and after, and the keyboard height.
         */
        public interface OnSoftKeyBoardChangeListener {
            void keyBoardShow(int lastVisible, int nowVisible, int height);

            void keyBoardHide(int lastVisible, int nowVisible, int height);
        }
    }
}
