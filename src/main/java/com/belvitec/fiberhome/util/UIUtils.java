/*
 * dip2px delegates to BaseUtils.dip with the same argument.
 */
package com.belvitec.fiberhome.util;

public class UIUtils {
    public static int dip2px(int dp) {
        return BaseUtils.dip(dp);
    }
}
