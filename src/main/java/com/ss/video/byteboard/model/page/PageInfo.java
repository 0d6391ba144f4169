/*
 * A page of a board: its ID and background.
 */
package com.ss.video.byteboard.model.page;

import com.whiteboard.base.CalledByNative;

/**
 * 页面信息
 */
public class PageInfo {

    /**
     * 页面ID
     */
    private String pageId;

    /**
     * 页面背景
     */
    private BackgroundInfo backgroundInfo;

    @CalledByNative
    public PageInfo(String pageId, BackgroundInfo backgroundInfo) {
        this.pageId = pageId;
        this.backgroundInfo = backgroundInfo;
    }

    public String getPageId() {
        return pageId;
    }

    public BackgroundInfo getBackgroundInfo() {
        return backgroundInfo;
    }
}
