/*
 * Request with the preset AUTO_LOGIN_LEARN msgId, whose only other field, userId, comes from
 * MyApplication.getApplication().getUserId_2() at construction.
 */
package com.belvitec.fiberhome.http.request;

import com.belvitec.fiberhome.base.MyApplication;

public class AUTO_LOGIN_LEARN extends Request{

    public String msgId = "AUTO_LOGIN_LEARN";
    public String userId = MyApplication.getApplication().getUserId_2();
}
