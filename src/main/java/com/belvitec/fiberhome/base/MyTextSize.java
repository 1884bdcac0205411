/*
 * Four font-size levels coded 4 down to 1; the static getValue(int) maps a code to a size value: 4
 * gives 110, 3 gives 100, 2 gives 90, 1 gives 80, and any other code falls back to 100.
 */
package com.belvitec.fiberhome.base;

/**
 * 字体大小
 *
 */
public enum MyTextSize {
    LARGEST(4), LARGER(3), NORMAL(2), SMALLER(1);

    private final int value;

    MyTextSize(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static int getValue(int value) {
        int fontsize = 100;
        switch (value) {
            case 4:
                fontsize = 110;
                break;

            case 3:
                fontsize = 100;
                break;

            case 2:
                fontsize = 90;
                break;

            case 1:
                fontsize = 80;
                break;

            default:
                break;
        }
        return fontsize;
    }
}
