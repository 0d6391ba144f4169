/*
 * How the eraser and select tools see the drawn page: a copy of the finished shape holders, so
 * the tools may drop entries while rendering goes on.
 */
package com.ss.video.byteboard.pipeline.render;

import com.ss.video.byteboard.pipeline.render.holder.BaseHolder;

import java.util.List;

public interface RenderDataProvider {
    List<BaseHolder> copyDrawShapeHoldersFinished();
}
