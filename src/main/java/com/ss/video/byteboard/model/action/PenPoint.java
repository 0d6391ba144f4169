/*
 * One point of a pen stroke: its board position, time and pressure.
 */
package com.ss.video.byteboard.model.action;

import com.ss.video.byteboard.jni.NativeFunctions;
import com.whiteboard.base.CalledByNative;

/**
 * 笔迹点
 */
public class PenPoint extends Point implements JavaToNativeAction {
    public long timestamp;
    public int pressure;

    @CalledByNative
    public PenPoint(int x, int y, long timestamp, int pressure) {
        super(x, y);
        this.timestamp = timestamp;
        this.pressure = pressure;
    }

    @Override
    public long convertToNative() {
        return NativeFunctions.nativeCreatePenPoint(x, y, timestamp, pressure);
    }
}
