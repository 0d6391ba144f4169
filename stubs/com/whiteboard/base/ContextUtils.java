/*
 * Stand-in for the engine's base library (not served by any registry): keeps the application
 * context handed over by WhiteBoardRoomManager.create.
 */
package com.whiteboard.base;

import android.content.Context;

public class ContextUtils {
    private static Context applicationContext;

    public static void initialize(Context context) {
        applicationContext = context;
    }
}
