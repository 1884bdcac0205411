/*
 * Serializable logged-in user record holding account data and its CompanyInfo; equality compares
 * the account alone.
 */
package com.belvitec.fiberhome.moudle.register_login.control;

import java.io.Serializable;

public class LoggedUser implements Serializable{
    public String account; //用户账号
    public String password; //用户账号登录密码
    public String txpic;//用户头像的地址
    public CompanyInfo companyInfo; //用户所属公司的信息
    public boolean isClosed;

    @Override
    public boolean equals(Object obj) {

        if (obj != this) {
            if (obj instanceof LoggedUser) {
                LoggedUser bean = (LoggedUser) obj;
                // If the other object's account is null the result is false, so two distinct users
                // with null accounts never match.
                return bean.account != null && bean.account.equals(this.account);
            }
            return false;
        }
        return true;
    }
}
