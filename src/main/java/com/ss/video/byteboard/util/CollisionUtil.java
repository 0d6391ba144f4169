/*
 * Hit tests in pixels for the eraser: rectangle against rectangle, and a segment against a
 * rectangle. Touching edges count as a hit.
 */
package com.ss.video.byteboard.util;

import android.graphics.RectF;

public class CollisionUtil {

    public static boolean isCollisionRectF(RectF a, RectF b) {
        if (a == null || b == null) {
            return false;
        }
        return a.left <= b.right && b.left <= a.right && a.top <= b.bottom && b.top <= a.bottom;
    }

    /**
     * True when the segment (x1,y1)-(x2,y2) has a point inside or on the rectangle: the segment is
     * clipped against each axis in turn (Liang-Barsky) and hits when some part of it is left.
     */
    public static boolean isLineCollisionWithRectF(RectF rect, float x1, float y1, float x2, float y2) {
        float dx = x2 - x1;
        float dy = y2 - y1;
        float[] p = {-dx, dx, -dy, dy};
        float[] q = {x1 - rect.left, rect.right - x1, y1 - rect.top, rect.bottom - y1};
        float t0 = 0;
        float t1 = 1;
        for (int i = 0; i < 4; i++) {
            if (p[i] == 0) {
                if (q[i] < 0) {
                    return false;
                }
            } else {
                float t = q[i] / p[i];
                if (p[i] < 0) {
                    t0 = Math.max(t0, t);
                } else {
                    t1 = Math.min(t1, t);
                }
                if (t0 > t1) {
                    return false;
                }
            }
        }
        return true;
    }
}
