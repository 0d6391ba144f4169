/*
 * Lets an event through once at least interval ms have passed since the last one let through.
 */
package com.ss.video.byteboard.util.interval;

import android.os.SystemClock;

public class TimeInterval {

    private final long interval;

    private long last;

    public TimeInterval(long interval) {
        this.interval = interval;
    }

    /**
     * Forgets the last event, so that the next one is let through.
     */
    public void update() {
        last = 0;
    }

    public boolean updateIfValid() {
        long now = SystemClock.uptimeMillis();
        if (now - last < interval) {
            return false;
        }
        last = now;
        return true;
    }
}
