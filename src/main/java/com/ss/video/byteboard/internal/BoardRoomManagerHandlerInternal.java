/*
 * Receives manager-level events from native code and relays them to an optional external
 * IWhiteBoardRoomManagerEventHandler, dropping them while that handler is null. It also stores the
 * native handler pointer that WhiteBoardRoomManagerImpl releases in doDestroy.
 */
package com.ss.video.byteboard.internal;

import com.ss.video.byteboard.IWhiteBoardRoomManagerEventHandler;
import com.whiteboard.base.CalledByNative;

public class BoardRoomManagerHandlerInternal extends IWhiteBoardRoomManagerEventHandler {
    private IWhiteBoardRoomManagerEventHandler eventHandlerExternal;
    private long nativeHandlerPtr = 0;

    public BoardRoomManagerHandlerInternal(IWhiteBoardRoomManagerEventHandler eventHandlerExternal) {
        this.eventHandlerExternal = eventHandlerExternal;
    }

    @CalledByNative
    @Override
    public void onWarning(int warningCode) {
        if (null != eventHandlerExternal) {
            eventHandlerExternal.onWarning(warningCode);
        }
    }

    @CalledByNative
    @Override
    public void onError(int errCode) {
        if (null != eventHandlerExternal) {
            eventHandlerExternal.onError(errCode);
        }
    }

    public void setNativeHandlerPtr(long nativeHandlerPtr) {
        this.nativeHandlerPtr = nativeHandlerPtr;
    }

    public long getNativeHandlerPtr() {
        return this.nativeHandlerPtr;
    }
}
