package com.belvitec.opensource.view.actionview.action;

/**
 * ActionView 显示的图形：三条线段，坐标以绘制区域边长为 1 归一化，
 * 每条线 4 个数 (x1, y1, x2, y2)；用不到的线段两端重合
 */
public class Action {

    public static final int LINE_COUNT = 3;

    protected final float[] lineData;

    protected Action(float[] lineData) {
        this.lineData = lineData;
    }

    public float[] getLineData() {
        return lineData;
    }
}
