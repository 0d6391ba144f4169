/*
 * Receives manager-level notifications from native code: warnings and errors that belong to no
 * room. It is passed to WhiteBoardRoomManager.create. Every callback has an empty default body.
 */
package com.ss.video.byteboard;

public abstract class IWhiteBoardRoomManagerEventHandler {
    /**
     * Warning event callback.
     * @param warn       warning status code
     */
    public void onWarning(int warn) {

    }

    /**
     * Error event callback.
     * @param err      error status code
     */
    public void onError(int err) {

    }
}
