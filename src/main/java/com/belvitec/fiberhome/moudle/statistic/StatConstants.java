/*
 * Integer codes for the statistics records. INFO_TYPE_* and SHATE_TYPE_* are field values inside
 * an info-share record. The other constants are record types written to StatModel.type, and
 * uploads group rows by them.
 */
package com.belvitec.fiberhome.moudle.statistic;

public class StatConstants {
    public static final int INFO_TYPE_ZIXUN = 0x1;
    public static final int INFO_TYPE_HUODONG = 0x2;
    /**
     * Type of the foreground-span records that StatHelper.addEnterItem stores.
     */
    public static final int GLOBAL_BACKGROUND = 0x2711;
    public static final int MAIN_PAGE_SHARE = 0x4e21;
    public static final int QUANZI_ENTER = 0x7531;
    public static final int MAINPAGE_TAB = 0x7532;
    public static final int QUANZI_TAB = 0x7533;
    public static final int CONTACTS_TAB = 0x7534;
    public static final int ME_TAB = 0x7535;
    public static final int BANNER_CLICK = 0x7536;
    public static final int QUICK_ENTER_1 = 0x7537;
    public static final int QUICK_ENTER_2 = 0x7538;
    public static final int QUICK_ENTER_3 = 0x7539;
    public static final int QUICK_ENTER_4 = 0x753a;
    public static final int SELECT_MENU = 0x7594;

    /**
     * Passed as shareType to addInfoShare.
     */
    public static final int SHATE_TYPE_CHAT = 0x1;
    public static final int SHATE_TYPE_WX = 0x2;
    public static final int SHATE_TYPE_WX_FRIENT = 0x3;
    public static final int SHATE_TYPE_QQ = 0x4;
}
