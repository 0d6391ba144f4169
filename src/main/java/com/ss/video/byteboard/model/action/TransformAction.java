/*
 * Moves, scales or rotates objects (type 101): each object ID maps to its new transform.
 */
package com.ss.video.byteboard.model.action;

import com.ss.video.byteboard.jni.NativeFunctions;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 变换Action：对象ID到新变换
 */
public class TransformAction extends BaseAction {

    /**
     * The insertion order of this LinkedHashMap is what lines up the ID list with the transform
     * array in convertToNative.
     */
    public LinkedHashMap<String, Transform> transforms = new LinkedHashMap<>();

    public TransformAction() {
        super(101);
    }

    /**
     * Putting an ID again replaces its transform but keeps the ID's first position.
     */
    public void put(String objectID, Transform transform) {
        transforms.put(objectID, transform);
    }

    @Override
    public long convertToNative() {
        // Both sequences come from the same map in iteration order, so index i pairs them. After
        // put("a", ta) and put("b", tb), ids is [a, b] and the handles are for [ta, tb].
        List<String> ids = new ArrayList<>(transforms.keySet());
        long[] nativeTransforms = new long[ids.size()];
        int i = 0;
        for (Map.Entry<String, Transform> entry : transforms.entrySet()) {
            nativeTransforms[i++] = entry.getValue().convertToNative();
        }
        long nativeAction = NativeFunctions.nativeCreateTransformAction(ids, nativeTransforms);
        setNativeBaseParams(nativeAction);
        return nativeAction;
    }

    @Override
    public TransformAction copy() {
        TransformAction action = new TransformAction();
        // A new map that holds the same Transform objects, so changing one transform shows in both
        // actions.
        action.transforms.putAll(this.transforms);
        action.copyActionBaseParams(this);
        return action;
    }
}
