/*
 * The image of one cursor type and the pixel on it that marks the touch point.
 */
package com.ss.video.byteboard.model.page;

/**
 * 光标样式：filePath 保存的是 drawable 资源 id，center 为图片上对准落点的像素
 */
public class CursorInfo {

    private String filePath;
    private float centerX;
    private float centerY;

    public CursorInfo(String filePath, float centerX, float centerY) {
        this.filePath = filePath;
        this.centerX = centerX;
        this.centerY = centerY;
    }

    public String getFilePath() {
        return filePath;
    }

    public float getCenterX() {
        return centerX;
    }

    public float getCenterY() {
        return centerY;
    }
}
