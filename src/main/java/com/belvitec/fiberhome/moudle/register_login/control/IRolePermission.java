/*
 * Declares five no-argument boolean permission checks, leaving each answer to implementations.
 */
package com.belvitec.fiberhome.moudle.register_login.control;

/**
 * 权限管理
 */

public interface IRolePermission {
    public boolean addFriend();

    public boolean createWorkQZ();

    public boolean enterBusQZ();

    public boolean enterCompany();

    public boolean enterMagazine();

}
