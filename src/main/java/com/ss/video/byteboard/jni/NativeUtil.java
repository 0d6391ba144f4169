/*
 * Checks native handles before they are used; 0 is the value every cleared handle holds.
 */
package com.ss.video.byteboard.jni;

public class NativeUtil {
    public static boolean isNativePtrValid(long ptr) {
        return ptr != 0;
    }
}
