/*
 * Cross made of two diagonals; the middle segment collapses to the center point and draws nothing.
 */
package com.belvitec.opensource.view.actionview.action;

/**
 * 叉号（关闭）
 */
public class CloseAction extends Action {

    public CloseAction() {
        super(new float[]{
                0.2f, 0.2f, 0.8f, 0.8f,
                0.5f, 0.5f, 0.5f, 0.5f,
                0.2f, 0.8f, 0.8f, 0.2f});
    }
}
