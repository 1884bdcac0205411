/*
 * Plain data holder for a link message: title, image URL, target URL, summary and a type code.
 */
package com.belvitec.fiberhome.moudle.quanzi.chat;

public class LinkMessageBean {
    public String title;
    public String imageUrl;
    public String url;
    public String digest;
    public int type;
}
