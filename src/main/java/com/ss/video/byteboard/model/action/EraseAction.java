/*
 * Erases objects (type 100): the objects whose IDs are in deleteObjectIDList leave the page.
 */
package com.ss.video.byteboard.model.action;

import com.ss.video.byteboard.jni.NativeFunctions;

import java.util.ArrayList;
import java.util.List;

/**
 * 擦除Action：删除列出的对象
 */
public class EraseAction extends BaseAction {

    /**
     * Public and mutable. It starts empty, and convertToNative sends whatever it holds at call
     * time.
     */
    public List<String> deleteObjectIDList = new ArrayList<>();

    public EraseAction() {
        super(100);
    }

    @Override
    public long convertToNative() {
        long nativeAction = NativeFunctions.nativeCreateEraseAction(deleteObjectIDList);
        setNativeBaseParams(nativeAction);
        return nativeAction;
    }

    @Override
    public EraseAction copy() {
        EraseAction action = new EraseAction();
        // The copy gets its own list, so adding or removing IDs on one action leaves the other
        // unchanged.
        action.deleteObjectIDList.addAll(this.deleteObjectIDList);
        action.copyActionBaseParams(this);
        return action;
    }
}
