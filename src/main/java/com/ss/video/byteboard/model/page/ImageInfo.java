/*
 * Where a fetched image was saved, with the page and the object (none for a background) it
 * belongs to.
 */
package com.ss.video.byteboard.model.page;

import com.whiteboard.base.CalledByNative;

/**
 * 图片下载结果：所属页面、所属对象和本地路径
 */
public class ImageInfo {

    private String page_id;

    /**
     * 背景图片时为空
     */
    private String object_id;

    private String path;

    @CalledByNative
    public ImageInfo(String page_id, String object_id, String path) {
        this.page_id = page_id;
        this.object_id = object_id;
        this.path = path;
    }

    public String getPage_id() {
        return page_id;
    }

    public String getObject_id() {
        return object_id;
    }

    public String getPath() {
        return path;
    }
}
