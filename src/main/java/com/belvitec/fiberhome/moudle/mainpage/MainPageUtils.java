/*
 * Formats counts for the home page lists.
 */
package com.belvitec.fiberhome.moudle.mainpage;

/**
 * 首页列表的显示格式
 */
public class MainPageUtils {

    /**
     * 阅读数、评论数：一万以上显示为"1.2万"
     */
    public static String getDisplayNumber(int number) {
        if (number < 10000) {
            return String.valueOf(number);
        }
        // 9999 stays as "9999"; 12345 gives "1.2万" and 15000 gives "1.5万".
        return String.format("%.1f万", number / 10000f);
    }
}
