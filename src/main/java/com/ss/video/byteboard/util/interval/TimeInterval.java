package com.ss.video.byteboard.util.interval;

import android.os.SystemClock;

/**
 * Lets an event through once at least interval ms have passed since the last one let through.
 */
public class TimeInterval {

    private final long interval;

    private long last;

    public TimeInterval(long interval) {
        this.interval = interval;
    }

    public void update() {
        last = SystemClock.uptimeMillis();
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
