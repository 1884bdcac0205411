/*
 * Request carrying the ARTICLE_DETAIL msgId and an articleId, with userId taken from
 * MyApplication.getApplication().getUserId_2() when the object is built.
 */
package com.belvitec.fiberhome.http.request;

import com.belvitec.fiberhome.base.MyApplication;

public class ARTICLE_DETAIL extends Request {

    public String msgId = "ARTICLE_DETAIL";
    public String articleId;
    public String userId = MyApplication.getApplication().getUserId_2();

}
