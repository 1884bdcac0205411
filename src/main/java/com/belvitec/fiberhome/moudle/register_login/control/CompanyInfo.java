/*
 * Serializable data holder for one company record, with public mutable fields and no behaviour.
 */
package com.belvitec.fiberhome.moudle.register_login.control;

import java.io.Serializable;

public class CompanyInfo implements Serializable{
    public int id;
    public String name;//公司名称
    public String ossaddr; //用户头像的地址
    public String bucketname;
    public String ipaddr;
    public String ossimageserviceaddr;//域名配置
}
