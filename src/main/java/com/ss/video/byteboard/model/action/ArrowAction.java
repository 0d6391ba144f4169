/*
 * An arrow (type 2): the same points and style as a line, with the head drawn at the end point.
 */
package com.ss.video.byteboard.model.action;

/**
 * 箭头Action：与直线相同的数据，箭头画在终点
 */
public class ArrowAction extends LineAction {

    public ArrowAction() {
        super(2);
    }
}
