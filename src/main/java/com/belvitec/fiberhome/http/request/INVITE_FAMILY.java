/*
 * Family invitation request that takes userId from MyApplication.getApplication().getUserId_2() at
 * construction. It also gives relation a preset default value, which callers may overwrite before
 * sending.
 */
package com.belvitec.fiberhome.http.request;

import com.belvitec.fiberhome.base.MyApplication;

public class INVITE_FAMILY extends Request {
    public String msgId = "INVITE_FAMILY";
    public String userId = MyApplication.getApplication().getUserId_2();
    //手机号
    public String mobile;
    //关系
    public String relation = "家人";
    //描述
    public String description;

}
