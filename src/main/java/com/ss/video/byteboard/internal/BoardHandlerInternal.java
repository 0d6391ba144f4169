/*
 * Acts as the Java-side receiver for board events raised from native code, as marked by
 * @CalledByNative. It relays each event unchanged to an optional external IWhiteBoardEventHandler.
 * The external handler can be replaced at any time, and while it is null every event is silently
 * dropped. The class also stores a native handler pointer as an opaque long that other code sets
 * and reads; nothing here dereferences it.
 */
package com.ss.video.byteboard.internal;

import com.ss.video.byteboard.IWhiteBoardEventHandler;
import com.ss.video.byteboard.model.page.BackgroundInfo;
import com.ss.video.byteboard.model.page.PageInfo;
import com.whiteboard.base.CalledByNative;

import java.util.List;

public class BoardHandlerInternal extends IWhiteBoardEventHandler {
    /**
     * May be null. Every callback checks it before forwarding, so a null value simply discards
     * events instead of throwing.
     */
    private IWhiteBoardEventHandler eventHandlerExternal;
    /**
     * Stays 0 until setNativeHandlerPtr is called. This class only stores and returns the value.
     */
    private long nativeHandlerPtr = 0;

    public BoardHandlerInternal(IWhiteBoardEventHandler eventHandlerExternal) {
        this.eventHandlerExternal = eventHandlerExternal;
    }

    /**
     * Takes effect on the next incoming callback. Passing null stops forwarding without
     * unregistering anything on the native side.
     */
    public void setEventHandlerExternal(IWhiteBoardEventHandler handler) {
        this.eventHandlerExternal = handler;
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

    @CalledByNative
    @Override
    public void onCanUndoStateChanged(boolean isCanUndo) {
        if (null != eventHandlerExternal) {
            eventHandlerExternal.onCanUndoStateChanged(isCanUndo);
        }
    }

    @CalledByNative
    @Override
    public void onCanRedoStateChanged(boolean isCanRedo) {
        if (null != eventHandlerExternal) {
            eventHandlerExternal.onCanRedoStateChanged(isCanRedo);
        }
    }

    @CalledByNative
    @Override
    public void onWhiteBoardPrepared() {
        if (null != eventHandlerExternal) {
            eventHandlerExternal.onWhiteBoardPrepared();
        }
    }

    @CalledByNative
    @Override
    public void onViewModeChanged(int viewMode) {
        if (null != eventHandlerExternal) {
            eventHandlerExternal.onViewModeChanged(viewMode);
        }
    }

    @CalledByNative
    @Override
    public void onZoomInfoChanged(double zoomFactor, int offsetX, int offsetY) {
        if (null != eventHandlerExternal) {
            eventHandlerExternal.onZoomInfoChanged(zoomFactor, offsetX, offsetY);
        }
    }

    @CalledByNative
    @Override
    public void onWhiteBoardAttachedToWindow() {
        if (null != eventHandlerExternal) {
            eventHandlerExternal.onWhiteBoardAttachedToWindow();
        }
    }

    @CalledByNative
    @Override
    public void onWhiteBoardDetachedToWindow() {
        if (null != eventHandlerExternal) {
            eventHandlerExternal.onWhiteBoardDetachedToWindow();
        }
    }

    @CalledByNative
    @Override
    public void onCreatePages(String insertPageId, List<PageInfo> pages) {
        if (null != eventHandlerExternal) {
            eventHandlerExternal.onCreatePages(insertPageId, pages);
        }
    }

    @CalledByNative
    @Override
    public void onRemovePages(List<String> pageIdList) {
        if (null != eventHandlerExternal) {
            eventHandlerExternal.onRemovePages(pageIdList);
        }
    }

    @CalledByNative
    @Override
    public void onPageIndexChanged(int pageIndex, PageInfo pageInfo) {
        if (null != eventHandlerExternal) {
            eventHandlerExternal.onPageIndexChanged(pageIndex, pageInfo);
        }
    }

    @CalledByNative
    @Override
    public void onPagesCountChanged(int allPageCount) {
        if (null != eventHandlerExternal) {
            eventHandlerExternal.onPagesCountChanged(allPageCount);
        }
    }

    @CalledByNative
    @Override
    public void onExportSnapshot(String pageId, String path) {
        if (null != eventHandlerExternal) {
            eventHandlerExternal.onExportSnapshot(pageId, path);
        }
    }

    @CalledByNative
    @Override
    public void onInitBoard(List<PageInfo> pageList, String currentPageId, int status) {
        if (null != eventHandlerExternal) {
            eventHandlerExternal.onInitBoard(pageList, currentPageId, status);
        }
    }

    @CalledByNative
    @Override
    public void onClearPage() {
        if (null != eventHandlerExternal) {
            eventHandlerExternal.onClearPage();
        }
    }

    @CalledByNative
    @Override
    public void onLockBoard(boolean isLock, int reason) {
        if (null != eventHandlerExternal) {
            eventHandlerExternal.onLockBoard(isLock, reason);
        }
    }

    @CalledByNative
    @Override
    public void onChangePageBackground(String pageId, BackgroundInfo backgroundInfo) {
        if (null != eventHandlerExternal) {
            eventHandlerExternal.onChangePageBackground(pageId, backgroundInfo);
        }
    }

    @CalledByNative
    @Override
    public void onChangeBoardBackground(BackgroundInfo backgroundInfo) {
        if (null != eventHandlerExternal) {
            eventHandlerExternal.onChangeBoardBackground(backgroundInfo);
        }
    }

    /**
     * Holds whatever value native code assigns. A value of 0 means the pointer has not been set.
     */
    public void setNativeHandlerPtr(long nativeHandlerPtr) {
        this.nativeHandlerPtr = nativeHandlerPtr;
    }

    public long getNativeHandlerPtr() {
        return this.nativeHandlerPtr;
    }

}
