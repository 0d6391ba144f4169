/*
 * Lets a point through once it lies at least distance board units from the last one let through.
 */
package com.ss.video.byteboard.util.interval;

public class DistanceInterval {

    private final int distance;

    private int lastX;
    private int lastY;

    public DistanceInterval(int distance) {
        this.distance = distance;
    }

    public void update(int x, int y) {
        lastX = x;
        lastY = y;
    }

    public boolean updateIfValid(int x, int y) {
        if (Math.hypot(x - lastX, y - lastY) < distance) {
            return false;
        }
        update(x, y);
        return true;
    }
}
