/*
 * Holds the title, digest, url and image address of a link to show, plus a type code that says
 * which of them to display.
 */
package com.belvitec.fiberhome.model;

import java.io.Serializable;

/**
 * Topic/活动/相亲 展示url的model
 */
@SuppressWarnings("serial")
public class LinkModel implements Serializable {
    //应该显示title 摘要 图片
    public static final int LINK_TYPE_TITLE_DIGEST = 3;
    //应该显示图片，无标题和摘要
    public static final int LINK_TYPE_PIC = 1;
    //应该显示title 和 图片
    public static final int LINK_TYPE_TITLE_PIC = 2;
    //都没有
    public static final int LINK_TYPE_NONE = 0;

    //什么都有
    public static final int LINK_TYPE_ALL = 4;


    public String title;
    public String digest;
    public String url;
    public String imageUrl;

    /**
     * Holds one of the LINK_TYPE_* codes; if left unassigned it is 0, which is LINK_TYPE_NONE.
     */
    public int type;

}
