/*
 * Thin wrapper over android.util.Log: an instance logs under its own tag, the static E under the
 * SDK's tag.
 */
package com.ss.video.byteboard.util;

import android.util.Log;

public class LogUtil {

    private static final String TAG = "WhiteBoard";

    private final String tag;

    public LogUtil(String tag) {
        this.tag = tag;
    }

    public void d(String msg) {
        Log.d(tag, msg);
    }

    public static void E(String msg) {
        Log.e(TAG, msg);
    }

    public static void E(String msg, Throwable throwable) {
        Log.e(TAG, msg, throwable);
    }
}
