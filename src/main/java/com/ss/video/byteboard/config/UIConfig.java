/*
 * Holds the UI settings for a board view: a context, a window configuration, a scale and the
 * render view. It also computes FrameLayout parameters that size and place the board inside its
 * container. Sizes come from the views' measured dimensions, so they are 0 until a layout pass has
 * measured them. The layout computation then falls back to filling the parent.
 */
package com.ss.video.byteboard.config;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ss.video.byteboard.model.WindowConfig;

/**
 * UIConfig, you can use this config to set UI style.
 */

public class UIConfig {

    private Context context;
    private WindowConfig windowConfig;
    /**
     * Only stored and returned; nothing in this class reads it.
     */
    private float scale;
    private View renderView;

    public void setRenderView(View v){
        this.renderView = v;
    }
    /**
     * get ui's context
     * @return context
     */
    public Context getContext() {
        return context;
    }

    /**
     * set ui`s context
     * @param context
     */
    public void setContext(Context context) {
        this.context = context;
    }

    /**
     *  get WindowConfig
     */
    public WindowConfig getWindowConfig() {
        return windowConfig;
    }

    /**
     * set WindowConfig
     * @param windowConfig
     */
    public void setWindowConfig(WindowConfig windowConfig) {
        this.windowConfig = windowConfig;
    }

    /**
     * Also 0 when no window config or container is set, which getBoardLayoutParams treats like an
     * unmeasured container.
     */
    public int getBoardContainerWidth(){
        if(this.windowConfig != null && this.windowConfig.whiteboardContainer != null){
            return this.windowConfig.whiteboardContainer.getMeasuredWidth();
        }
        return 0;
    }

    public int getBoardContainerHeight(){
        if(this.windowConfig != null && this.windowConfig.whiteboardContainer != null){
            return this.windowConfig.whiteboardContainer.getMeasuredHeight();
        }
        return 0;
    }

    public int getBoardViewWidth(){
        if(renderView != null ){
            return renderView.getMeasuredWidth();
        }
        return 0;
    }

    public int getBoardViewHeight(){
        if(renderView != null ){
            return this.renderView.getMeasuredHeight();
        }
        return 0;
    }

    /**
     * Example with aspectRatio 2 in a 1000 by 800 container, ratio 1.25. Render mode 2 takes the
     * else branch: height 800, width 1600, marginLeft -300, so the board overflows both sides. Any
     * other mode gives width 1000, height 500 and marginTop 150, so the board sits centred with
     * equal space above and below.
     */
    public FrameLayout.LayoutParams getBoardLayoutParams(){
        int containerWidth = getBoardContainerWidth();
        int containerHeight = getBoardContainerHeight();
        // A renderMode of 0 also returns the fill-parent result. windowConfig is non-null past the
        // width check, because a nonzero container width requires it.
        if(containerWidth == 0 || containerHeight == 0 || this.windowConfig.aspectRatio == 0 || this.windowConfig.renderMode == 0){
            return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        }
        float containerAspectRatio = containerWidth * 1.0f/containerHeight;
        int width=0,height=0,marginTop = 0,marginLeft = 0;
        // render mode 2 covers the whole container, other modes fit inside it
        if(this.windowConfig.renderMode == 2){
            if(containerAspectRatio>this.windowConfig.aspectRatio){
                width = containerWidth;
                height = (int) (width/this.windowConfig.aspectRatio);
                marginTop = (containerHeight - height)/2;
            }else{
                height = containerHeight;
                width = (int) (height * this.windowConfig.aspectRatio);
                marginLeft = (containerWidth -width)/2;
            }
        }else{
            if(containerAspectRatio>this.windowConfig.aspectRatio){
                height = containerHeight;
                width = (int) (height * this.windowConfig.aspectRatio);
                marginLeft = (containerWidth - width)/2;
            }else{
                width = containerWidth;
                height = (int) (width/this.windowConfig.aspectRatio);
                marginTop = (containerHeight - height)/2;
            }

        }
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width,height);
        // Only the left and top margins are set, which centres the board along one axis; they are
        // negative in render mode 2 whenever the board is larger than the container.
        layoutParams.setMargins(marginLeft,marginTop,0,0);
        return layoutParams;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }
}
