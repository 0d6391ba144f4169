/*
 * Builds the native counterpart of a Java model object and returns its handle, 0 when none is
 * made.
 */
package com.ss.video.byteboard.model.action;

public interface JavaToNativeAction {
    long convertToNative();
}
