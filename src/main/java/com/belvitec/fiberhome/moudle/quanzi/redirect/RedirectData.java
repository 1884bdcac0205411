/*
 * Row model for the redirect target list. layoutType picks one of the four row kinds. The
 * three-argument constructor carries a title text and an image resource. The group or user field
 * is set directly by whoever builds the row.
 */
package com.belvitec.fiberhome.moudle.quanzi.redirect;

import com.belvitec.fiberhome.database.QuanZiGroup;
import com.belvitec.fiberhome.database.QuanziUser;

public class RedirectData {
    public static final int TYPE_CONTACT = 1;
    public static final int TYPE_DIVIDER_GROUP = 2;
    public static final int TYPE_TITLE = 3;
    public static final int TYPE_QUANZI = 4;
    public int layoutType;
    public String title;
    public int titleImgSrc;
    public QuanZiGroup quanZiGroup;
    public QuanziUser quanziUser;

    public RedirectData(int layoutType) {
        this.layoutType = layoutType;
    }

    public RedirectData(int layoutType, String title, int titleImgSrc) {
        this.layoutType = layoutType;
        this.title = title;
        this.titleImgSrc = titleImgSrc;
    }
}
