/*
 * Menu icon of three evenly spaced horizontal lines, each 0.7 of the side wide.
 */
package com.belvitec.opensource.view.actionview.action;

/**
 * 三条横线（菜单）
 */
public class DrawerAction extends Action {

    public DrawerAction() {
        super(new float[]{
                0.15f, 0.25f, 0.85f, 0.25f,
                0.15f, 0.5f, 0.85f, 0.5f,
                0.15f, 0.75f, 0.85f, 0.75f});
    }
}
