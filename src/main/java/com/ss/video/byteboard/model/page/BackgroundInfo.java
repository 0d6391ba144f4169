/*
 * A page or board background: image path, how the image fills the page, and colour.
 */
package com.ss.video.byteboard.model.page;

import com.whiteboard.base.CalledByNative;

/**
 * 背景信息
 */
public class BackgroundInfo {

    /**
     * 背景图片地址，空表示无背景图
     */
    private String bkImage;

    /**
     * 填充方式：0 FIT_XY，1 FIT_CENTER，2 CENTER_CROP
     */
    private int bkImageFillType;

    /**
     * 背景颜色
     */
    private int bkColor;

    @CalledByNative
    public BackgroundInfo(String bkImage, int bkImageFillType, int bkColor) {
        this.bkImage = bkImage;
        this.bkImageFillType = bkImageFillType;
        this.bkColor = bkColor;
    }

    public String getBkImage() {
        return bkImage;
    }

    public int getBkImageFillType() {
        return bkImageFillType;
    }

    public int getBkColor() {
        return bkColor;
    }
}
