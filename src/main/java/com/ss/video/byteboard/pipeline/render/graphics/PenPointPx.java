/*
 * Mutable holder for a pen point's x, y, timestamp and width; PenPath passes these between curves
 * as their last points.
 */
package com.ss.video.byteboard.pipeline.render.graphics;

public class PenPointPx {
    public float x;
    public float y;
    public long timestamp;
    public float width;

    public PenPointPx() {
    }

    public PenPointPx(float x, float y, long timestamp, float width) {
        this.x = x;
        this.y = y;
        this.timestamp = timestamp;
        this.width = width;
    }
}
