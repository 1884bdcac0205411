/*
 * A serializable catalog entry with id, url, description and view, vote and comment counts; the
 * three-argument constructor leaves the counts null and viewcount 0.
 */
package com.belvitec.fiberhome.moudle.magazine;

import java.io.Serializable;

public class MyCatalog implements Serializable {

    public String id, votecount, commentcount;
    public String url;
    public String desc;
    public int viewcount;

    /**
     * The readcount argument is stored in viewcount.
     */
    public MyCatalog(String id, String url, String desc, int readcount, String votecount, String commentcount) {
        this.id = id;
        this.url = url;
        this.desc = desc;
        this.viewcount = readcount;
        this.votecount = votecount;
        this.commentcount = commentcount;
    }

    public MyCatalog(String id, String url, String desc) {
        this.id = id;
        this.url = url;
        this.desc = desc;
    }
}
