/*
 * Signs a user in by email, by mobile with a password sent as given or transformed here, or by
 * mobile and captcha, and then installs the returned account as the app's session. Each entry
 * point fills a Request006 with device, app-version and push fields and posts it to the user
 * server. On success each runs the same sequence: compare with the previously stored user, record
 * the user in MyApplication and preferences, build the LoggedUser and role permissions in
 * UserSession, pick the server set from the company info, fetch groups, reset static init state,
 * bind the push channel, then notify the caller. isNewUser must read the stored state before that
 * sequence overwrites it.
 */
package com.belvitec.fiberhome.moudle.register_login.control;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.belvitec.fiberhome.base.BGTaskExecutors;
import com.belvitec.fiberhome.base.MyApplication;
import com.belvitec.fiberhome.base.network.YQNetCallBack;
import com.belvitec.fiberhome.base.network.YQNetContext;
import com.belvitec.fiberhome.base.network.YQNetWork;
import com.belvitec.fiberhome.http.CommonServer;
import com.belvitec.fiberhome.http.Servers;
import com.belvitec.fiberhome.http.request.Request006;
import com.belvitec.fiberhome.http.request.Request078;
import com.belvitec.fiberhome.http.request.RequestSetChannelId;
import com.belvitec.fiberhome.http.response.BaseResponse;
import com.belvitec.fiberhome.http.response.Response078;
import com.belvitec.fiberhome.http.response.ResponseCommon;
import com.belvitec.fiberhome.http.response.UserInfo;
import com.belvitec.fiberhome.moudle.contacts.ContactListFragment;
import com.belvitec.fiberhome.moudle.contacts.NewContactsActivity;
import com.belvitec.fiberhome.moudle.emojiExpre.EmotionUtil;
import com.belvitec.fiberhome.moudle.quanzi.QuanZiController;
import com.belvitec.fiberhome.moudle.quanzi.QuanZiFragment;
import com.belvitec.fiberhome.moudle.quanzi.chat.msgread.MessagePuller;
import com.belvitec.fiberhome.moudle.workphone.WorkPhoneUtils;
import com.belvitec.fiberhome.push.YqPushManager;
import com.belvitec.fiberhome.util.GsonUtils;
import com.belvitec.fiberhome.util.LogUtil;
import com.belvitec.fiberhome.util.MD5;
import com.belvitec.fiberhome.util.MyHttpUtils;
import com.belvitec.fiberhome.util.PreferenceUtils;
import com.belvitec.fiberhome.util.ToastUtil;

import it.sauronsoftware.base64.Base64;

import java.util.ArrayList;
import java.util.List;

public class LoginControl {

    /**
     * Email login under msgId APP006. On success the address and the password argument, unchanged,
     * are saved under the mail and mailPassword keys, and mailLogin is set to true. The mobile
     * paths never write these three keys. Results reach callBack only when it is non-null.
     */
    public static void performLoginEmail(final YQNetContext context, final String email, final String password, String cid, final CallBack callBack) {
        Request006 request006 = new Request006();
        // The msgId selects the server operation; the two mobile password logins share APP129 and
        // captcha login uses APP142, all with the same Request006 type.
        request006.msgId = "APP006";
        request006.mail = email;
        // Only the request carries the Base64 form; the preference written on success keeps the
        // plain password argument.
        request006.mailPassword = Base64.encode(password);
        // Device model, OS release and app version are read fresh on every call, so each login
        // reports the current device and build.
        request006.device = Build.MODEL;
        request006.system = Build.VERSION.RELEASE;
        request006.version = "" + MyApplication.getApplication().versionName;
        request006.systemType = "1";
        // cid is sent as the push registration id; this class does not store it.
        request006.registrationId = cid;
        request006.pushType = YqPushManager.getPushType();

        YQNetWork yqNetWork = new YQNetWork(context, CommonServer.server_network_user, false);
        yqNetWork.postRequest(true, false, request006, new YQNetCallBack<ResponseCommon>() {

            @Override
            public void onFinish() {
            }

            @Override
            public ResponseCommon parse(String jsonStr) {
                // onSuccess relies on the parsed object having resultMap and resultMap.userInfo
                // set; it reads them without a check.
                return GsonUtils.fromJson(jsonStr, ResponseCommon.class);
            }

            @Override
            public void onSuccess(final ResponseCommon common) {
                final UserInfo userInfo = common.resultMap.userInfo;
                // Must run before setUserInfo below: isNewUser compares against the user still
                // stored from the previous login, and that call replaces it. The result is used
                // only at the end, to decide whether to pull messages.
                boolean isNewUser = isNewUser(context.getYQContext(), userInfo);
                // isWebLogin is cleared only when an earlier id is known and differs from the new
                // one; with no earlier id, or the same id again, it keeps its value.
                if ((MyApplication.getApplication().currentUserId != null) && !userInfo.id.equals(MyApplication.getApplication().currentUserId)) {
                    MyApplication.getApplication().isWebLogin = false;
                }

                MyApplication.getApplication().currentUserId = userInfo.id;
                // Set before setUserInfo so the stored object already carries the online flag.
                userInfo.isOnLine = true;
                //保存登录用户的部分信息
                MyApplication.getApplication().setUserInfo(userInfo);
                //保存圈子上限
                PreferenceUtils.setPrefInt(context.getYQContext().getApplicationContext(), "quanzilimit", common.resultMap.userInfo.maxlimit);
                //记录登录标志
                PreferenceUtils.setPrefBoolean(context.getYQContext().getApplicationContext(), "isAutoLogin", true);
                //设置是否是邮箱登录
                PreferenceUtils.setPrefBoolean(context.getYQContext().getApplicationContext(), "mailLogin", true);
                //账号保存邮箱
                PreferenceUtils.setPrefString(context.getYQContext().getApplicationContext(), "mail", email);
                //保存邮箱密码
                PreferenceUtils.setPrefString(context.getYQContext().getApplicationContext(), "mailPassword", password);
                //密码清空
                PreferenceUtils.setPrefString(context.getYQContext().getApplicationContext(), "password", "");
                //保存adminId的值
                PreferenceUtils.setPrefString(context.getYQContext().getApplicationContext(), "adminId", "" + common.resultMap.adminId);

                // The address list is stored as a JSON string, so any reader must parse it back
                // with the same Gson mapping.
                PreferenceUtils.setPrefString(context.getYQContext(), "sign_address_list", GsonUtils.toJson(common.resultMap.mapAddress));
                //保存上次登录时间
                PreferenceUtils.setPrefLong(context.getYQContext(), "pref_last_login_time", System.currentTimeMillis());

                // A pushType of 0 leaves any earlier pref_push_type untouched instead of
                // overwriting it with 0.
                if (common.resultMap.pushType != 0) {
                    PreferenceUtils.setPrefInt(context.getYQContext(), "pref_push_type", common.resultMap.pushType);
                }

                // The email path leaves LoggedUser's account and password at their defaults; the
                // mobile paths set account to the mobile number and password to an empty string.
                LoggedUser loggedUser = new LoggedUser();
                loggedUser.txpic = userInfo.txpic;
                final CompanyInfo companyInfo = common.resultMap.companyInfo;
                loggedUser.companyInfo = companyInfo;
                UserSession.session().setCurrentUser(loggedUser);
                // Permissions are fixed at login: the anonymous class captures this response's
                // companyInfo and userInfo. addFriend is always allowed; the other four return
                // false without company info and otherwise return the boolean on userInfo. A user
                // with company info but a false flag is therefore also refused.
                UserSession.session().setRolePermission(new IRolePermission() {
                    @Override
                    public boolean addFriend() {
                        return true;
                    }

                    @Override
                    public boolean enterCompany() {
                        if (companyInfo == null) {
                            return false;
                        }

                        return userInfo.isfiberhome;
                    }

                    @Override
                    public boolean enterBusQZ() {
                        if (companyInfo == null) {
                            return false;
                        }

                        return userInfo.isfiberhome;
                    }

                    @Override
                    public boolean createWorkQZ() {
                        if (companyInfo == null) {
                            return false;
                        }

                        return userInfo.isfiberhome;
                    }

                    @Override
                    public boolean enterMagazine() {
                        if (companyInfo == null) {
                            return false;
                        }

                        return userInfo.isfiberhome;
                    }
                });
                // With company info, the endpoints come from its ipaddr, ossaddr, image service
                // address and bucket name; without it, Servers.init() is used instead.
                if (companyInfo != null) {
                    Servers.initServer(companyInfo.ipaddr, companyInfo.ossaddr, companyInfo.ossimageserviceaddr, companyInfo.bucketname);
                } else {
                    Servers.init();
                }

                // initQuanzi builds its own request from the user id now in MyApplication and does
                // nothing if that id is empty.
                initQuanzi(context);
                /**登录成功清除标志*/
                clearInitFlags();

                // Binds the stored push channel to the user only when push type 3 is in use; see
                // the method below.
                reequestSetBaiduPushChannel(context.getYQContext());
                // The caller hears of success before the message pull for a new account is
                // started.
                if (callBack != null) {
                    callBack.success();
                }
                // A different account, or a login with no auto-login flag saved, triggers a
                // message pull; a re-login of the same stored user skips it.
                if (isNewUser) {
                    MessagePuller.pullMessages(context.getYQContext());
                }
            }

            @Override
            public void onError(int resultCode, String msg) {
                // super.onError runs first; the caller then receives only msg, since resultCode is
                // not passed on.
                super.onError(resultCode, msg);
                if (callBack != null) {
                    callBack.fail(msg);
                }
            }
        });

        // Sits outside the callbacks, so it runs each time a login is started, whatever the
        // result.
        WorkPhoneUtils.resetLeftTime();
    }

    /**
     * Mobile login under APP129 that sends the password string exactly as given and saves that
     * same string under md5password. The success handling matches the email path, except that
     * username holds the mobile number and LoggedUser gets the mobile as its account.
     */
    public static void performLoginMD5(final YQNetContext context, final String mobile, final String password, String cid, final CallBack callBack) {
        Request006 request006 = new Request006();
        // Shares APP129 with performLogin; the two differ only in whether the password is
        // transformed before sending.
        request006.msgId = "APP129";
        request006.mobile = mobile;
        // No transformation here; the caller must supply the value in the form the server expects
        // for APP129.
        request006.password = password;
        request006.device = Build.MODEL;
        request006.system = Build.VERSION.RELEASE;
        request006.version = "" + MyApplication.getApplication().versionName;
        request006.systemType = "1";
        request006.registrationId = cid;
        request006.pushType = YqPushManager.getPushType();

        YQNetWork yqNetWork = new YQNetWork(context, CommonServer.server_network_user, false);
        yqNetWork.postRequest(true, false, request006, new YQNetCallBack<ResponseCommon>() {

            @Override
            public void onFinish() {
            }

            @Override
            public ResponseCommon parse(String jsonStr) {
                return GsonUtils.fromJson(jsonStr, ResponseCommon.class);
            }

            @Override
            public void onSuccess(final ResponseCommon common) {
                final UserInfo userInfo = common.resultMap.userInfo;
                boolean isNewUser = isNewUser(context.getYQContext(), userInfo);
                if ((MyApplication.getApplication().currentUserId != null) && !userInfo.id.equals(MyApplication.getApplication().currentUserId)) {
                    MyApplication.getApplication().isWebLogin = false;
                }

                MyApplication.getApplication().currentUserId = userInfo.id;
                userInfo.isOnLine = true;
                //保存登录用户的部分信息
                MyApplication.getApplication().setUserInfo(userInfo);
                //保存圈子上限
                PreferenceUtils.setPrefInt(context.getYQContext().getApplicationContext(), "quanzilimit", common.resultMap.userInfo.maxlimit);
                //记录登录标志
                PreferenceUtils.setPrefBoolean(context.getYQContext().getApplicationContext(), "isAutoLogin", true);
                //账号保存手机号
                PreferenceUtils.setPrefString(context.getYQContext().getApplicationContext(), "username", mobile);
                //保存md5密码
                PreferenceUtils.setPrefString(context.getYQContext().getApplicationContext(), "md5password", password);
                //密码清空
                PreferenceUtils.setPrefString(context.getYQContext().getApplicationContext(), "password", "");
                //保存adminId的值
                PreferenceUtils.setPrefString(context.getYQContext().getApplicationContext(), "adminId", "" + common.resultMap.adminId);

                PreferenceUtils.setPrefString(context.getYQContext(), "sign_address_list", GsonUtils.toJson(common.resultMap.mapAddress));
                //保存上次登录时间
                PreferenceUtils.setPrefLong(context.getYQContext(), "pref_last_login_time", System.currentTimeMillis());

                if (common.resultMap.pushType != 0) {
                    PreferenceUtils.setPrefInt(context.getYQContext(), "pref_push_type", common.resultMap.pushType);
                }

                LoggedUser loggedUser = new LoggedUser();
                loggedUser.account = mobile;
                // The session object keeps no password; in this class the credential is kept only
                // in the md5password preference.
                loggedUser.password = "";
                loggedUser.txpic = userInfo.txpic;
                final CompanyInfo companyInfo = common.resultMap.companyInfo;
                loggedUser.companyInfo = companyInfo;
                UserSession.session().setCurrentUser(loggedUser);
                // Same permission rules as the email path, built from this response's objects.
                UserSession.session().setRolePermission(new IRolePermission() {
                    @Override
                    public boolean addFriend() {
                        return true;
                    }

                    @Override
                    public boolean enterCompany() {
                        if (companyInfo == null) {
                            return false;
                        }

                        return userInfo.isfiberhome;
                    }

                    @Override
                    public boolean enterBusQZ() {
                        if (companyInfo == null) {
                            return false;
                        }

                        return userInfo.isfiberhome;
                    }

                    @Override
                    public boolean createWorkQZ() {
                        if (companyInfo == null) {
                            return false;
                        }

                        return userInfo.isfiberhome;
                    }

                    @Override
                    public boolean enterMagazine() {
                        if (companyInfo == null) {
                            return false;
                        }

                        return userInfo.isfiberhome;
                    }
                });
                if (companyInfo != null) {
                    Servers.initServer(companyInfo.ipaddr, companyInfo.ossaddr, companyInfo.ossimageserviceaddr, companyInfo.bucketname);
                } else {
                    Servers.init();
                }

                initQuanzi(context);
                /**登录成功清除标志*/
                clearInitFlags();

                reequestSetBaiduPushChannel(context.getYQContext());
                if (callBack != null) {
                    callBack.success();
                }
                if (isNewUser) {
                    MessagePuller.pullMessages(context.getYQContext());
                }
            }

            @Override
            public void onError(int resultCode, String msg) {
                super.onError(resultCode, msg);
                if (callBack != null) {
                    callBack.fail(msg);
                }
            }
        });

        WorkPhoneUtils.resetLeftTime();
    }

    /**
     * Mobile login taking the password as typed: it is passed through MD5.md5crypt for the APP129
     * request, and that result is saved under md5password, which is the form performLoginMD5 sends
     * unchanged.
     */
    public static void performLogin(final YQNetContext context, final String mobile, final String password, String cid, final CallBack callBack) {
        Request006 request006 = new Request006();
        request006.msgId = "APP129";
        request006.mobile = mobile;
        // The raw password never enters the request; only the md5crypt result is sent.
        request006.password = MD5.md5crypt(password);
        request006.device = Build.MODEL;
        request006.system = Build.VERSION.RELEASE;
        request006.version = "" + MyApplication.getApplication().versionName;
        request006.systemType = "1";
        request006.registrationId = cid;
        request006.pushType = YqPushManager.getPushType();

        YQNetWork yqNetWork = new YQNetWork(context, CommonServer.server_network_user, false);
        yqNetWork.postRequest(true, false, request006, new YQNetCallBack<ResponseCommon>() {

            @Override
            public void onFinish() {
            }

            @Override
            public ResponseCommon parse(String jsonStr) {
                return GsonUtils.fromJson(jsonStr, ResponseCommon.class);
            }

            @Override
            public void onSuccess(final ResponseCommon common) {
                final UserInfo userInfo = common.resultMap.userInfo;
                boolean isNewUser = isNewUser(context.getYQContext(), userInfo);
                if ((MyApplication.getApplication().currentUserId != null) && !userInfo.id.equals(MyApplication.getApplication().currentUserId)) {
                    MyApplication.getApplication().isWebLogin = false;
                }

                MyApplication.getApplication().currentUserId = userInfo.id;
                userInfo.isOnLine = true;
                //保存登录用户的部分信息
                MyApplication.getApplication().setUserInfo(userInfo);
                //保存圈子上限
                PreferenceUtils.setPrefInt(context.getYQContext().getApplicationContext(), "quanzilimit", common.resultMap.userInfo.maxlimit);
                //记录登录标志
                PreferenceUtils.setPrefBoolean(context.getYQContext().getApplicationContext(), "isAutoLogin", true);
                //账号保存手机号
                PreferenceUtils.setPrefString(context.getYQContext().getApplicationContext(), "username", mobile);
                //保存md5密码
                PreferenceUtils.setPrefString(context.getYQContext().getApplicationContext(), "md5password", MD5.md5crypt(password));
                //密码清空
                PreferenceUtils.setPrefString(context.getYQContext().getApplicationContext(), "password", "");
                //保存adminId的值
                PreferenceUtils.setPrefString(context.getYQContext().getApplicationContext(), "adminId", "" + common.resultMap.adminId);

                PreferenceUtils.setPrefString(context.getYQContext(), "sign_address_list", GsonUtils.toJson(common.resultMap.mapAddress));
                //保存上次登录时间
                PreferenceUtils.setPrefLong(context.getYQContext(), "pref_last_login_time", System.currentTimeMillis());

                if (common.resultMap.pushType != 0) {
                    PreferenceUtils.setPrefInt(context.getYQContext(), "pref_push_type", common.resultMap.pushType);
                }

                LoggedUser loggedUser = new LoggedUser();
                loggedUser.account = mobile;
                loggedUser.password = "";
                loggedUser.txpic = userInfo.txpic;
                final CompanyInfo companyInfo = common.resultMap.companyInfo;
                loggedUser.companyInfo = companyInfo;
                UserSession.session().setCurrentUser(loggedUser);
                UserSession.session().setRolePermission(new IRolePermission() {
                    @Override
                    public boolean addFriend() {
                        return true;
                    }

                    @Override
                    public boolean enterCompany() {
                        if (companyInfo == null) {
                            return false;
                        }

                        return userInfo.isfiberhome;
                    }

                    @Override
                    public boolean enterBusQZ() {
                        if (companyInfo == null) {
                            return false;
                        }

                        return userInfo.isfiberhome;
                    }

                    @Override
                    public boolean createWorkQZ() {
                        if (companyInfo == null) {
                            return false;
                        }

                        return userInfo.isfiberhome;
                    }

                    @Override
                    public boolean enterMagazine() {
                        if (companyInfo == null) {
                            return false;
                        }

                        return userInfo.isfiberhome;
                    }
                });
                if (companyInfo != null) {
                    Servers.initServer(companyInfo.ipaddr, companyInfo.ossaddr, companyInfo.ossimageserviceaddr, companyInfo.bucketname);
                } else {
                    Servers.init();
                }


                // Same post-login order as the other paths: groups, static flags, push channel,
                // caller callback, then the message pull for a new user.
                initQuanzi(context);
                /**登录成功清除标志*/
                clearInitFlags();

                reequestSetBaiduPushChannel(context.getYQContext());
                if (callBack != null) {
                    callBack.success();
                }
                if (isNewUser) {
                    MessagePuller.pullMessages(context.getYQContext());
                }
            }

            @Override
            public void onError(int resultCode, String msg) {
                super.onError(resultCode, msg);
                if (callBack != null) {
                    callBack.fail(msg);
                }
            }
        });

        WorkPhoneUtils.resetLeftTime();
    }

    /**
     * Captcha login under msgId APP142: sends the mobile number and idcode with no password. On
     * success the md5password preference is filled from the userInfo.password field in the
     * server's reply, since this method has no password argument of its own.
     */
    public static void performGetLoginInfo(final YQNetContext context, final String mobile, String cid, String idcode, final CallBack callBack) {
        Request006 request006 = new Request006();
        request006.msgId = "APP142";
        request006.mobile = mobile;
        request006.device = Build.MODEL;
        request006.system = Build.VERSION.RELEASE;
        request006.version = "" + MyApplication.getApplication().versionName;
        request006.systemType = "1";
        request006.registrationId = cid;
        request006.pushType = YqPushManager.getPushType();
        // The captcha field carries idcode; both password fields of Request006 stay unset for this
        // request.
        request006.captcha = idcode;

        YQNetWork yqNetWork = new YQNetWork(context, CommonServer.server_network_user, false);
        yqNetWork.postRequest(true, false, request006, new YQNetCallBack<ResponseCommon>() {

            @Override
            public void onFinish() {
            }

            @Override
            public ResponseCommon parse(String jsonStr) {
                return GsonUtils.fromJson(jsonStr, ResponseCommon.class);
            }

            @Override
            public void onSuccess(final ResponseCommon common) {
                final UserInfo userInfo = common.resultMap.userInfo;
                boolean isNewUser = isNewUser(context.getYQContext(), userInfo);
                if ((MyApplication.getApplication().currentUserId != null) && !userInfo.id.equals(MyApplication.getApplication().currentUserId)) {
                    MyApplication.getApplication().isWebLogin = false;
                }

                MyApplication.getApplication().currentUserId = userInfo.id;
                userInfo.isOnLine = true;
                //保存登录用户的部分信息
                MyApplication.getApplication().setUserInfo(userInfo);
                //保存圈子上限
                PreferenceUtils.setPrefInt(context.getYQContext().getApplicationContext(), "quanzilimit", common.resultMap.userInfo.maxlimit);
                //记录登录标志
                PreferenceUtils.setPrefBoolean(context.getYQContext().getApplicationContext(), "isAutoLogin", true);
                //账号保存手机号
                PreferenceUtils.setPrefString(context.getYQContext().getApplicationContext(), "username", mobile);
                //保存服务器返回的md5密码
                PreferenceUtils.setPrefString(context.getYQContext().getApplicationContext(), "md5password", userInfo.password);
                //密码清空
                PreferenceUtils.setPrefString(context.getYQContext().getApplicationContext(), "password", "");
                //保存adminId的值
                PreferenceUtils.setPrefString(context.getYQContext().getApplicationContext(), "adminId", "" + common.resultMap.adminId);

                PreferenceUtils.setPrefString(context.getYQContext(), "sign_address_list", GsonUtils.toJson(common.resultMap.mapAddress));
                //保存上次登录时间
                PreferenceUtils.setPrefLong(context.getYQContext(), "pref_last_login_time", System.currentTimeMillis());
                if (common.resultMap.pushType != 0) {
                    PreferenceUtils.setPrefInt(context.getYQContext(), "pref_push_type", common.resultMap.pushType);
                }

                LoggedUser loggedUser = new LoggedUser();
                loggedUser.account = mobile;
                loggedUser.password = "";
                loggedUser.txpic = userInfo.txpic;
                final CompanyInfo companyInfo = common.resultMap.companyInfo;
                loggedUser.companyInfo = companyInfo;
                UserSession.session().setCurrentUser(loggedUser);
                UserSession.session().setRolePermission(new IRolePermission() {
                    @Override
                    public boolean addFriend() {
                        return true;
                    }

                    @Override
                    public boolean enterCompany() {
                        if (companyInfo == null) {
                            return false;
                        }

                        return userInfo.isfiberhome;
                    }

                    @Override
                    public boolean enterBusQZ() {
                        if (companyInfo == null) {
                            return false;
                        }

                        return userInfo.isfiberhome;
                    }

                    @Override
                    public boolean createWorkQZ() {
                        if (companyInfo == null) {
                            return false;
                        }

                        return userInfo.isfiberhome;
                    }

                    @Override
                    public boolean enterMagazine() {
                        if (companyInfo == null) {
                            return false;
                        }

                        return userInfo.isfiberhome;
                    }
                });

                if (companyInfo != null) {
                    Servers.initServer(companyInfo.ipaddr, companyInfo.ossaddr, companyInfo.ossimageserviceaddr, companyInfo.bucketname);
                } else {
                    Servers.init();
                }


                // Runs after the permissions and server choice, in the same order as the other
                // three success paths.
                initQuanzi(context);
                /**登录成功清除标志*/
                clearInitFlags();

                reequestSetBaiduPushChannel(context.getYQContext());
                if (callBack != null) {
                    callBack.success();
                }
                if (isNewUser) {
                    MessagePuller.pullMessages(context.getYQContext());
                }
            }

            @Override
            public void onError(int resultCode, String msg) {
                super.onError(resultCode, msg);
                if (callBack != null) {
                    callBack.fail(msg);
                }
            }
        });
    }

    /**
     * Resets static state held by other screens and EmotionUtil: three isInit flags go false, both
     * emotion collections are emptied and sFavoriteEmotionInited goes false. Each login success
     * path calls it right after initQuanzi, so nothing stays marked as initialised from an earlier
     * session.
     */
    public static void clearInitFlags() {
        QuanZiFragment.isInit = false;
        ContactListFragment.isInit = false;
        NewContactsActivity.isInit = false;
        EmotionUtil.sEmotionList.clear();
        EmotionUtil.sExistedEmotionOssUri.clear();
        EmotionUtil.sFavoriteEmotionInited = false;
    }

    /**
     * Registers the stored push channel id for the current user with the user server. Nothing is
     * sent unless YqPushManager reports push type 3 and both getUserId_2() and the channel-id
     * preference are non-empty; a missing preference returns null, which TextUtils.isEmpty treats
     * as empty.
     */
    public static void reequestSetBaiduPushChannel(final Context context) {
        // 如果使用百度推送，则登录之后要请求服务器绑定 channel id 数据
        if (YqPushManager.getPushType() == 3) {
            final String userid = MyApplication.getApplication().getUserId_2();
            final String channelId = PreferenceUtils.getPrefString(context, "BaiduPushChannelId", null);
            if (!TextUtils.isEmpty(userid) && !TextUtils.isEmpty(channelId)) {
                RequestSetChannelId request = new RequestSetChannelId();
                request.userId = userid;
                request.channelId = channelId;
                String url = CommonServer.server_network_user;
                // Only success is overridden, so this class adds no handling for a failed request.
                MyHttpUtils.post(false, url, request, new MyHttpUtils.RequestCallback() {
                    @Override
                    public void success(String result) {
                        // The toast is skipped only when the body parses to a non-null
                        // BaseResponse with code 0. A null body, a parse that yields null, or any
                        // other code falls through to the toast, which shows the raw body text,
                        // for example "null" when result is null.
                        if (result != null) {
                            BaseResponse response = GsonUtils.fromJson(result, BaseResponse.class);
                            if (response != null && response.code == 0) {
                                return;
                            }
                        }
                        ToastUtil.showShort(context, "设置ChannelId失败" + " code: " + result);
                    }
                });
            }
        }
    }

    /**
     * Fetches the current user's groups from the group server, stores each one locally and then
     * hands the joined id list to QuanZiController. Nothing happens when getUserId_2() is empty.
     * Parsing happens in the network callback, while storage runs on the background executor.
     */
    private static void initQuanzi(YQNetContext context) {
        final Request078 req078 = new Request078();
        req078.userId = MyApplication.getApplication().getUserId_2();
        if (!TextUtils.isEmpty(req078.userId)) {
            LogUtil.error("请求圈子:" + req078.userId);
            // Uses MyApplication as the network context and the group server address, not the user
            // server used by the login requests.
            YQNetWork yqNetWork = new YQNetWork(MyApplication.getApplication(), CommonServer.server_network_group);
            yqNetWork.postRequest(req078, new YQNetCallBack<Response078>() {
                @Override
                public Response078 parse(String jsonStr) {
                    return GsonUtils.fromJson(jsonStr, Response078.class);
                }

                @Override
                public void onSuccess(final Response078 response) {
                    super.onSuccess(response);
                    // Saving every group is moved off the callback thread through BGTaskExecutors;
                    // response is final so the Runnable can read it later.
                    BGTaskExecutors.executors().postBg(new Runnable() {
                        @Override
                        public void run() {
                            // objList may be null; an empty list is used then so the special
                            // groups can still be appended. When it is not null, the adds below
                            // modify the response's own list.
                            List<Response078.GroupInfo> dataList = response.resultMap.objList;
                            if (dataList == null) {
                                dataList = new ArrayList<>();
                            }
                            // The logged count covers only the regular groups; the reminder and
                            // file-helper groups are appended after this line.
                            LogUtil.error("quanzi cnt:" + dataList.size());
                            if (response.resultMap.remindGroup != null) {
                                dataList.add(response.resultMap.remindGroup);
                            }
                            if (response.resultMap.fileHelperGroup != null) {
                                dataList.add(response.resultMap.fileHelperGroup);
                            }
                            // Each id is appended with a leading comma, e.g. ids 5, 9 and 12 give
                            // ",5,9,12"; the substring below drops the first comma to give
                            // "5,9,12". With no groups the builder stays empty and the result is
                            // "".
                            StringBuilder correctId = new StringBuilder();
                            for (int i = 0; i < dataList.size(); i++) {
                                Response078.GroupInfo groupInfo = dataList.get(i);
                                // Each group is written before its id is appended, so every id in
                                // the list has been passed to saveOrUpdateToQuanZiGroup.
                                Response078.GroupInfo.saveOrUpdateToQuanZiGroup(groupInfo);
                                correctId.append(",").append(groupInfo.id);
                            }
                            // 去掉开头的逗号，没有圈子时为空串
                            String mCorrectId = correctId.length() > 0 ? correctId.substring(",".length()) : "";
                            // Runs on the background thread after all the saves, so the id list
                            // matches what was just stored.
                            QuanZiController.initQuanziByCollectId(mCorrectId);
                        }
                    });
                }

                @Override
                public void onFinish() {

                }
            });
        }
    }

    /**
     * Returns false only when the isAutoLogin preference is true, both users are present, and the
     * stored user's id is null or equal to the new one; every other case counts as new. Examples:
     * stored id A, login as A gives false; stored A, login as B gives true; preference unset gives
     * true.
     */
    private static boolean isNewUser(Context context, UserInfo newUser) {
        boolean newUserFlag = true;
        boolean isAutoLogin = PreferenceUtils.getPrefBoolean(context, "isAutoLogin", false);
        if (isAutoLogin) {
            UserInfo oldUser = MyApplication.getApplication().getUserInfo();
            if (oldUser != null && newUser != null) {
                // A stored user without an id is treated as the same account, so no message pull
                // follows for it.
                if (oldUser.getId() == null || oldUser.getId().equals(newUser.getId())) {
                    newUserFlag = false;
                }
            }
        }
        return newUserFlag;
    }
}
