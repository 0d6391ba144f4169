/*
 * Mutable x and y pair. fromPoint converts a model Point into one, using SizeUtil's width
 * conversion for x and its height conversion for y, both with the given UIConfig.
 */
package com.ss.video.byteboard.pipeline.render.graphics;

import com.ss.video.byteboard.config.UIConfig;
import com.ss.video.byteboard.model.action.Point;
import com.ss.video.byteboard.util.SizeUtil;

public class PointPx {
    public float x;
    public float y;

    public PointPx(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public static PointPx fromPoint(Point point, UIConfig uiConfig) {
        return new PointPx(
            SizeUtil.sizeToPxWidth(point.x, uiConfig),
            SizeUtil.sizeToPxHeight(point.y, uiConfig)
        );
    }
}
