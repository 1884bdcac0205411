/*
 * Keeps one shared session for the logged-in user, storing the current and the previous user as
 * JSON strings in preferences under "currentUser" and "lastUser". init must run first. It stores
 * the context, restores both users, points the server addresses at the current user's company when
 * there is one, and installs the permission delegate that the five permission methods forward to.
 * setCurrentUser, setCurrentUserPic and removeLastUser write through the context that init stores,
 * which is null until init has run. Until init installs the delegate, every permission check
 * answers true.
 */
package com.belvitec.fiberhome.moudle.register_login.control;

import android.content.Context;
import android.text.TextUtils;

import com.belvitec.fiberhome.base.MyApplication;
import com.belvitec.fiberhome.http.Servers;
import com.belvitec.fiberhome.http.response.UserInfo;
import com.belvitec.fiberhome.util.GsonUtils;
import com.belvitec.fiberhome.util.PreferenceUtils;

/**
 * 登录用户的session
 */
public class UserSession implements IRolePermission {

    private Context context;
    private LoggedUser currentUser;
    private LoggedUser lastUser;

    private IRolePermission rolePermission;

    /**
     * Created lazily by session() and then reused for the life of the process.
     */
    private static UserSession session;

    private UserSession() {
    }

    /**
     * The null check and the creation both happen inside the class lock, so two threads calling at
     * once still end up with a single instance.
     */
    public static UserSession session() {
        synchronized (UserSession.class) {
            if (session == null) {
                session = new UserSession();
            }
        }
        return session;
    }

    /*初始化应用*/
    public void init(Context context) {
        this.context = context;

        //恢复当前用户
        String current = PreferenceUtils.getPrefString(this.context, "currentUser", "");
        // An empty stored string means no user was saved, so currentUser keeps its current value
        // (null on a fresh start).
        if (!TextUtils.isEmpty(current)) {
            currentUser = GsonUtils.fromJson(current, LoggedUser.class);
        }

        //恢复上次使用的用户
        String last = PreferenceUtils.getPrefString(this.context, "lastUser", "");
        if (!TextUtils.isEmpty(last)) {
            lastUser = GsonUtils.fromJson(last, LoggedUser.class);

        }


        // userInfo and companyInfo are captured once here, so the permission answers below reflect
        // the state at the time init ran, not later logins, until init runs again.
        final UserInfo userInfo = MyApplication.getApplication().getUserInfo();

        // Reads the restored currentUser, so this has to come after the restore above.
        final CompanyInfo companyInfo = getCompanyInfo();
        if (companyInfo != null) {
            //初始化请求的服务器地址
            Servers.initServer(companyInfo.ipaddr, companyInfo.ossaddr, companyInfo.ossimageserviceaddr, companyInfo.bucketname, false);
        }

        //初始化用户权限（角色权限）
        session().setRolePermission(new IRolePermission() {
            @Override
            public boolean addFriend() {

                //所有用户都可以加好友
                return true;
            }

            @Override
            public boolean enterCompany() {

                //只有isfiberhome用户有归属公司功能
                boolean canEnterCompany = companyInfo != null && userInfo.isfiberhome;
                return canEnterCompany;
            }

            @Override
            public boolean enterBusQZ() {

                //只有isfiberhome用户有业务圈功能
                boolean canEnterBusQZ = companyInfo != null && userInfo.isfiberhome;
                return canEnterBusQZ;
            }

            @Override
            public boolean createWorkQZ() {

                //只有isfiberhome用户有创建工作圈功能
                boolean canEnterWorkQZ = companyInfo != null && userInfo.isfiberhome;
                return canEnterWorkQZ;
            }

            @Override
            public boolean enterMagazine() {
                //只有isfiberhome用户有杂志列表
                boolean canEnterMagazine = companyInfo != null && userInfo.isfiberhome;

                return canEnterMagazine;
            }

        });
    }

    public void setRolePermission(IRolePermission rolePermission) {
        this.rolePermission = rolePermission;
    }

    @Override
    public boolean addFriend() {
        // With no delegate installed, the answer defaults to true.
        return rolePermission != null ? rolePermission.addFriend() : true;
    }

    @Override
    public boolean enterCompany() {
        return rolePermission != null ? rolePermission.enterCompany() : true;
    }

    @Override
    public boolean enterBusQZ() {
        return rolePermission != null ? rolePermission.enterBusQZ() : true;
    }

    @Override
    public boolean createWorkQZ() {

        return rolePermission != null ? rolePermission.createWorkQZ() : true;
    }

    @Override
    public boolean enterMagazine() {
        return rolePermission != null ? rolePermission.enterMagazine() : true;
    }

    /**
     * 公司信息
     */
    public CompanyInfo getCompanyInfo() {
        return currentUser != null ? currentUser.companyInfo : null;
    }

    public boolean hasCompanyInfo() {
        return currentUser != null && currentUser.companyInfo != null;
    }

    /**
     * 设置用户, 登出传入：null
     */
    public void setCurrentUser(LoggedUser user) {
        // The outgoing user is kept so it can become lastUser below.
        LoggedUser prev = currentUser;

        currentUser = user;
        // On logout (null), the JSON for null is written and lastUser is left unchanged.
        PreferenceUtils.setPrefString(context, "currentUser", GsonUtils.toJson(currentUser));

        // Only a login by a user that differs by equals() moves the previous user into lastUser.
        // Re-setting the same user keeps lastUser as it was.
        if (user != null && !user.equals(prev)) {
            //之前用户信息存入到lastUser SharedPreference里
            lastUser = prev;
            // If there was no previous user, lastUser becomes null in memory but the stored
            // "lastUser" entry is not rewritten.
            if (lastUser != null) {
                PreferenceUtils.setPrefString(context, "lastUser", GsonUtils.toJson(lastUser));
            }
        }

    }

    /**
     * 获取公司ID
     */
    public String getCompanyId() {
        // Converts the numeric id to a string by concatenation; returns null when there is no
        // company.
        return getCompanyInfo() != null ? getCompanyInfo().id + "" : null;
    }


    /**
     * 可以进入帐号归属的公司?
     */
    public boolean canEnterCompany(String companyId) {
        String myCompanyId = getCompanyId();
        // A null companyId is always allowed. Otherwise the id must equal the user's own company
        // id, so a user with no company gets false for any non-null id.
        return companyId == null || companyId.equals(myCompanyId);
    }


    public void removeLastUser() {
        lastUser = null;
        // Clears both the in-memory value and the stored key, so init will not restore it again.
        PreferenceUtils.removeSpKey(context, "lastUser");
    }

    /**
     * 获取当前用户信息
     */
    public LoggedUser getCurrentUser() {
        return currentUser;
    }

    public void setCurrentUserPic(String url) {
        if (currentUser != null) {
            // Changes the shared user object in place and rewrites the stored JSON; does nothing
            // while logged out.
            currentUser.txpic = url;
            PreferenceUtils.setPrefString(context, "currentUser", GsonUtils.toJson(currentUser));
        }
    }

    /**
     * 获取上次使用的账号
     */
    public LoggedUser getLastUser() {
        return lastUser;
    }

}
