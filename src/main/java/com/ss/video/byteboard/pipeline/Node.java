/*
 * One stage of the board pipeline: it takes events through onInput and hands what it produces to
 * the next stage through output. linkNext returns the stage it linked, so stages chain in one
 * expression.
 */
package com.ss.video.byteboard.pipeline;

public abstract class Node<T> {

    private Node<T> next;

    public <N extends Node<T>> N linkNext(N next) {
        this.next = next;
        return next;
    }

    /**
     * Dropped when no stage follows.
     */
    protected void output(T event) {
        if (next != null) {
            next.onInput(event);
        }
    }

    /**
     * A stage that only produces, such as the touch stage, passes input on unchanged.
     */
    public void onInput(T event) {
        output(event);
    }
}
