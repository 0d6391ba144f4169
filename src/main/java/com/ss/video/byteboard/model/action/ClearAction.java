/*
 * Clears every object of the page (type 102). Clears that come from the engine, and the one that
 * opens a full page refresh, are marked not local.
 */
package com.ss.video.byteboard.model.action;

import com.ss.video.byteboard.jni.NativeFunctions;

/**
 * 清空页面Action；fromLocal 为 false 时来自远端，只清本地画面
 */
public class ClearAction extends BaseAction {

    private boolean fromLocal = true;

    public ClearAction() {
        super(102);
    }

    public void setFromLocal(boolean fromLocal) {
        this.fromLocal = fromLocal;
    }

    @Override
    public long convertToNative() {
        long nativeAction = NativeFunctions.nativeCreateClearAction();
        setNativeBaseParams(nativeAction);
        return nativeAction;
    }

    @Override
    public ClearAction copy() {
        ClearAction action = new ClearAction();
        action.fromLocal = this.fromLocal;
        action.copyActionBaseParams(this);
        return action;
    }
}
