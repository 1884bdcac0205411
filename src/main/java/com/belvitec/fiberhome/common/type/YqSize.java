/*
 * Plain mutable pair of integer width and height values.
 */
package com.belvitec.fiberhome.common.type;

/**
 * 宽高
 */
public class YqSize {
    public int width;
    public int height;

    public YqSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
