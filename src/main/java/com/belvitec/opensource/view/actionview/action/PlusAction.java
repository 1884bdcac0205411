/*
 * Plus sign made of a vertical and a horizontal line; the middle segment is a zero-length point.
 */
package com.belvitec.opensource.view.actionview.action;

/**
 * 加号
 */
public class PlusAction extends Action {

    public PlusAction() {
        super(new float[]{
                0.5f, 0.15f, 0.5f, 0.85f,
                0.5f, 0.5f, 0.5f, 0.5f,
                0.15f, 0.5f, 0.85f, 0.5f});
    }
}
