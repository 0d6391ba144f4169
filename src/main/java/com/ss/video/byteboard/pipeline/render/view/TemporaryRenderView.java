/*
 * Top layer for shapes still being drawn (phase 0 and 1): it paints their holders, in zIndex
 * order, on every draw, so the finished bitmap below is only redrawn when a shape is done.
 */
package com.ss.video.byteboard.pipeline.render.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.ss.video.byteboard.pipeline.render.holder.BaseHolder;

import java.util.ArrayList;
import java.util.List;

public class TemporaryRenderView extends View {

    private volatile List<BaseHolder> holders = new ArrayList<>();

    public TemporaryRenderView(Context context) {
        super(context);
    }

    public TemporaryRenderView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHolders(List<BaseHolder> holders) {
        this.holders = holders;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (BaseHolder holder : holders) {
            holder.draw(canvas);
        }
    }
}
