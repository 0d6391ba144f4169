/*
 * Gives pipeline nodes access to the render data source, the send node and the shared drawer;
 * BoardPipeline implements it with getters over its current fields.
 */
package com.ss.video.byteboard.pipeline;

import com.ss.video.byteboard.internal.WhiteBoardDrawer;
import com.ss.video.byteboard.pipeline.render.RenderDataProvider;
import com.ss.video.byteboard.pipeline.send.SendActionsNode;

public interface PipeLineContext {
    RenderDataProvider getRenderDataProvider();
    SendActionsNode getSendActionsNode();
    WhiteBoardDrawer getWhiteBoardDrawer();
}
