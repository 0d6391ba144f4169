/*
 * Builds object IDs and z-indexes from one sequence that follows the native NTP time but, within
 * the process, never repeats or goes backwards; the no-argument ID uses the room's user ID as
 * prefix.
 */
package com.ss.video.byteboard.util;

import com.ss.video.byteboard.config.BoardConfig;
import com.ss.video.byteboard.jni.NativeFunctions;

/**
 * Generates unique objectIDs and zIndexes from a monotonic NTP-based sequence.
 * objectID format: uid#sequence or uid#sequence#append
 */
public class ObjectIDUtil {

    private static long lastSequence;

    public static long getNtpTime() {
        return NativeFunctions.nativeRequestNtpTime();
    }

    /**
     * Synchronized so concurrent callers get distinct values; when the clock has not passed the
     * last value, that value is bumped by one. Example: last 500 and time 500 give 501.
     */
    public static synchronized long generateSequence() {
        long time = getNtpTime();
        if (time <= lastSequence) {
            ++lastSequence;
        } else {
            lastSequence = time;
        }
        return lastSequence;
    }

    /**
     * Z-indexes keep the sequence order, at least 1000 apart.
     */
    public static long generateZindex() {
        return 1000 * generateSequence();
    }

    public static String generateObjectID() {
        return generateObjectID(BoardConfig.INS.roomInfo().getUserId(), generateSequence());
    }

    public static String generateObjectID(String uid, long timestamp) {
        return uid + "#" + timestamp;
    }

    public static String generateObjectID(String uid, long timestamp, int append) {
        return uid + "#" + timestamp + "#" + append;
    }
}
