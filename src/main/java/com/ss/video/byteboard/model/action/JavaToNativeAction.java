package com.ss.video.byteboard.model.action;

/**
 * Builds the native counterpart of a Java model object and returns its handle, 0 when none is
 * made.
 */
public interface JavaToNativeAction {
    long convertToNative();
}
