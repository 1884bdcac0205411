/*
 * Application singleton that, only in the process named com.belvitec, installs crash handling,
 * records main-thread handles and version info, then runs a fixed chain of initializers for
 * servers, session, HTTP, analytics, maps, leak and block monitors, sharing, emoji, fonts, update
 * check, statistics, database cleanup, message pulling, push and a connectivity receiver. Any
 * other process stops after the crash handler. The signed-in user is cached in userInfo and lazily
 * reloaded from the serialized "userinfo" entry; each getter falls back differently when nothing
 * is stored. isAlive and getYQContext serve the YQNetContext contract used by the network calls
 * made here.
 */
package com.belvitec.fiberhome.base;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import cn.sharesdk.framework.ShareSDK;

import com.baidu.mapapi.SDKInitializer;
import com.squareup.leakcanary.LeakCanary;
import com.tendcloud.tenddata.TCAgent;
import com.belvitec.fiberhome.base.network.YQNetCallBack;
import com.belvitec.fiberhome.base.network.YQNetContext;
import com.belvitec.fiberhome.base.network.YQNetWork;
import com.belvitec.fiberhome.common.Font.FontSizeManager;
import com.belvitec.fiberhome.database.QuanZiChatMessage;
import com.belvitec.fiberhome.database.QuanZiGroup;
import com.belvitec.fiberhome.global.GlobalInit;
import com.belvitec.fiberhome.http.CommonServer;
import com.belvitec.fiberhome.http.Servers;
import com.belvitec.fiberhome.http.request.RequestCAHT002;
import com.belvitec.fiberhome.http.response.ResponseCAHT002;
import com.belvitec.fiberhome.http.response.UserInfo;
import com.belvitec.fiberhome.model.ServerModel;
import com.belvitec.fiberhome.moudle.emojiExpre.EmojiIconDatas;
import com.belvitec.fiberhome.moudle.emojiExpre.EmotionUtil;
import com.belvitec.fiberhome.moudle.quanzi.chat.msgread.MsgPullManager;
import com.belvitec.fiberhome.moudle.register_login.control.UserSession;
import com.belvitec.fiberhome.moudle.statistic.StatHelper;
import com.belvitec.fiberhome.moudle.statistic.StatUtils;
import com.belvitec.fiberhome.moudle.upgrade.UpdateChecker;
import com.belvitec.fiberhome.push.YqPushManager;
import com.belvitec.fiberhome.receiver.SystemChangeReceiver;
import com.belvitec.fiberhome.util.BlockCanaryUtils;
import com.belvitec.fiberhome.util.CrashHandler;
import com.belvitec.fiberhome.util.GsonUtils;
import com.belvitec.fiberhome.util.LogUtil;
import com.belvitec.fiberhome.util.MyHttpUtils;
import com.belvitec.fiberhome.util.PreferenceUtils;
import com.belvitec.fiberhome.util.SerializableUtil;
import com.belvitec.fiberhome.util.ToastUtil;
import com.belvitec.fiberhome.util.VersionUtils;
import com.belvitec.opensource.litepal.LitePalApplication;
import com.belvitec.opensource.litepal.crud.DataSupport;
import com.belvitec.opensource.utils.Foreground;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * Application
 *
 */
public class MyApplication extends LitePalApplication implements YQNetContext {
    /**
     * Main process name: onCreate only fully initializes when the current process has this name,
     * and getCurProcessName returns it whenever the real name cannot be found.
     */
    private static final String BELVITEC_PROCESS_NAME = "com.belvitec";
    /**
     * 应用版本名
     */
    public String versionName;
    /**
     * 应用版本号
     */
    public int versionCode;
    /**
     * Static instance returned by getApplication; it is set only in the main process, so in any
     * other process getApplication returns null.
     */
    private static MyApplication mContext;
    /**
     * 服务器提醒个数
     */
    public static int noticeCount;
    /**
     * 用户信息
     */
    private UserInfo userInfo;

    /**
     * 当前登录用户ID
     */
    public String currentUserId;
    /**
     * 网页微信登录状态
     */
    public boolean isWebLogin;
    // 添加主线程handler的全局变量
    private static Handler mMainThreadHandler;
    // 添加主线程Looper的全局变量
    private static Looper mMainThreadLooper;
    // 添加主线程的全局变量
    private static Thread mMainThread;
    // 添加主线程的ID全局变量
    private static int mMainThreadId;

    /**
     * Keeps the user both in memory and serialized under "userinfo", which is the key every getter
     * below reloads from when the in-memory copy is null.
     */
    public void setUserInfo(UserInfo info) {
        userInfo = info;
        SerializableUtil.SerializableToLocal("userinfo", this, info);
    }

    /**
     * Memory first, then local storage; the loaded value is cached, and the result is null when
     * nothing has been stored.
     */
    public UserInfo getUserInfo() {
        if (userInfo != null) {
            return userInfo;
        } else {
            userInfo = SerializableUtil.SerializableFromLocal("userinfo", this, UserInfo.class);
            return userInfo;
        }
    }

    /**
     * 应用是否存活
     */
    private boolean isAlive;

    /**
     * Connectivity receiver created in registerBroadcast; hasRegister tracks whether it is
     * currently registered so unregisterBroacast only unregisters once.
     */
    private SystemChangeReceiver systemChangeReceiver;
    private boolean hasRegister = false;

    @Override
    public void onCreate() {
        super.onCreate();
        isAlive = true;
        // Installed before the process check so crash handling also covers secondary processes
        // that return early below.
        CrashHandler.init(this);

        // Falls back to the main process name when the process list is unavailable, so in that
        // case full initialization runs.
        String processName = getCurProcessName(getApplicationContext());
        if (!BELVITEC_PROCESS_NAME.equals(processName)) {
            // Only names outside the three known processes are reported as an analytics event;
            // known secondary processes still return without initializing.
            if (!("com.belvitec".equals(processName) ||
                    "com.belvitec:pushservice".equals(processName) ||
                    "com.belvitec:remote".equals(processName))) {
                Log.d("GetuiSdkDemo", "#" + processName + "#");
                TCAgent.onEvent(getContext(), "进程名称错误", processName);
            }
            Log.d("GetuiSdkDemo", "Not initializing sdk, processName:" + processName);
            return;
        }

        // Must be assigned before initBlockCanary, which reads mContext.
        mContext = this;
        // 获取主线程的Handler
        mMainThreadHandler = new Handler();
        // 获取主线程的Looper
        mMainThreadLooper = getMainLooper();
        // 获取主线程
        mMainThread = Thread.currentThread();
        // 获取主线程的id
        mMainThreadId = android.os.Process.myTid();

        // 获取版本名和版本号
        PackageManager pm = getPackageManager();
        PackageInfo pi;
        // If the package lookup fails, versionName stays null and versionCode stays 0.
        try {
            pi = pm.getPackageInfo(this.getPackageName(), 0);
            versionName = pi.versionName;
            versionCode = pi.versionCode;
            LogUtil.i(this, versionName + "---" + versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Server addresses are set up before any initializer that issues requests, such as
        // checkWeiChatStat and MsgPullManager.pullMsg.
        initServers();
        UserSession.session().init(getApplicationContext());

        initHttps();
        initTalkingData();
        initBaiduMap();
        initLeakCanary();
        initBlockCanary();
        initShare();
        EmojiIconDatas.initDefaultEmojiDatas(MyApplication.this);
        EmotionUtil.initCustomFireGuyEmotions(MyApplication.this);
        FontSizeManager.intFontSize(getContext());
        UpdateChecker.checkVersion(null);
        checkWeiChatStat();
        GlobalInit.moduleInit();
        StatHelper.init(getContext());
        // clearData starts its own thread, so its database updates run concurrently with the steps
        // that follow rather than before them.
        clearData();
        addForegroundListener();
        // 消息拉去
        MsgPullManager.pullMsg(getContext());
        YqPushManager.initPush(getContext());
        // Registration sets hasRegister, which onTerminate checks before unregistering.
        registerBroadcast();
    }

    private void initHttps() {
        try {
            // Both connect and read time out after 10 seconds; a failure while building the client
            // is only logged and the previous OkHttpUtils client stays in place.
            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(10000L, TimeUnit.MILLISECONDS)
                    .readTimeout(10000L, TimeUnit.MILLISECONDS)
                    .build();

            OkHttpUtils.initClient(okHttpClient);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化分享
     */
    private void initShare() {
        try {
            ShareSDK.initSDK(this);// 初始化ShareSDK
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取当前进程的名称
     *
     * @param context
     * @return
     */
    private static String getCurProcessName(Context context) {
        // Matches this process's pid against the running process list; returns the default name
        // when ActivityManager, the list or a matching entry is missing.
        int pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            return BELVITEC_PROCESS_NAME;
        }
        String defValue = BELVITEC_PROCESS_NAME;

        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = activityManager
                .getRunningAppProcesses();
        if (runningAppProcesses == null) {
            return defValue;
        }

        for (ActivityManager.RunningAppProcessInfo appProcess : runningAppProcesses) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }

        return defValue;
    }

    public static synchronized MyApplication getApplication() {
        return mContext;
    }

    /**
     * 获取主线程的handler
     */
    public static Handler getMainHandler() {
        return mMainThreadHandler;
    }

    /**
     * 获取主线程的looper
     */
    public static Looper getMainThreadLooper() {
        return mMainThreadLooper;
    }

    /**
     * 获取主线程
     */
    public static Thread getMainThread() {
        return mMainThread;
    }

    /**
     * 获取主线程的id
     */
    public static int getMainThreadId() {
        return mMainThreadId;
    }

    public String getVersionCode() {
        return versionCode + "";
    }

    public int getVersionCodeInt() {
        return versionCode;
    }

    /**
     * Returns null when no user is in memory or storage; right after a reload an empty id also
     * gives null, while an already cached user's id is returned as text without that check.
     */
    public String getUserId_2() {
        if (userInfo == null) {
            userInfo = SerializableUtil.SerializableFromLocal("userinfo", this, UserInfo.class);
            // 内存中没有数据，本地存储中也没有，就是未登录状态
            if (userInfo == null) {
                return null;
            } else {
                return (TextUtils.isEmpty(userInfo.id + "") ? null : userInfo.id + "");
            }
        } else {
            return userInfo.id + "";
        }
    }

    /**
     * 获取用户ID
     *
     * @return
     */
    public long getUserIdLong() {
        // Returns 0 when no user is stored, the id is empty or it is not a valid long; for example
        // "12345" gives 12345L and "abc" gives 0.
        long userId = 0;
        if (userInfo == null) {
            userInfo = SerializableUtil.SerializableFromLocal("userinfo", this, UserInfo.class);
            // 内存中没有数据，本地存储中也没有，就是未登录状态
            if (userInfo == null) {
                return userId;
            }
        }
        if (TextUtils.isEmpty(userInfo.id)) {
            return userId;
        }
        try {
            userId = Long.valueOf(userInfo.id);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return userId;
    }

    public String adminId;

    public String getAdminId() {
        // A non-empty in-memory adminId wins; otherwise the "adminId" preference is read,
        // defaulting to "".
        return TextUtils.isEmpty(adminId) ? PreferenceUtils.getPrefString(this, "adminId", "") : adminId;
    }

    /**
     * After a reload, a missing user or empty orgid yields a single space; an already cached
     * user's orgid is returned as is, which may be null or empty.
     */
    public String getDepartment() {
        if (userInfo == null) {
            userInfo = SerializableUtil.SerializableFromLocal("userinfo", this, UserInfo.class);
            // 内存中没有数据，本地存储中也没有，就是未登录状态
            if (userInfo == null) {
                return " ";
            } else {
                return (TextUtils.isEmpty(userInfo.orgid) ? " " : userInfo.orgid);
            }
        } else {
            return userInfo.orgid;
        }
    }

    /**
     * Same fallback pattern as getUserId_2: null when nothing is stored, otherwise the mobile
     * value as text.
     */
    public String getMobile() {
        if (userInfo == null) {
            userInfo = SerializableUtil.SerializableFromLocal("userinfo", this, UserInfo.class);
            // 内存中没有数据，本地存储中也没有，就是未登录状态
            if (userInfo == null) {
                return null;
            } else {
                return (TextUtils.isEmpty(userInfo.mobile + "") ? null : userInfo.mobile + "");
            }
        } else {
            return userInfo.mobile + "";
        }
    }

    /**
     * Returns "" when no user is stored or a freshly loaded token is empty; a cached user's token
     * is returned unchanged.
     */
    public String getUserToken() {
        if (userInfo == null) {
            userInfo = SerializableUtil.SerializableFromLocal("userinfo", this, UserInfo.class);
            // 内存中没有数据，本地存储中也没有，就是未登录状态
            if (userInfo == null) {
                return "";
            } else {
                return (TextUtils.isEmpty(userInfo.usertoken) ? "" : userInfo.usertoken);
            }
        } else {
            return userInfo.usertoken;
        }
    }

    /**
     * Queries PackageManager on every call instead of using the versionName field, returning "" if
     * the lookup throws.
     */
    public String getVersion() {
        PackageManager pm = getPackageManager();
        String versionName = "";
        try {
            PackageInfo pi = pm.getPackageInfo(this.getPackageName(), 0);
            versionName = pi.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * 检测应用是否在前台显示
     *
     * @return
     */
    public boolean isForeground() {
        // Reads the top task and compares its top activity's package to this app's; any null,
        // empty value or exception from getRunningTasks gives false.
        boolean isForeground = false;
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        if (am != null) {
            List<ActivityManager.RunningTaskInfo> taskInfoList;
            try {
                taskInfoList = am.getRunningTasks(1);
            } catch (Exception e) {
                e.printStackTrace();
                return isForeground;
            }
            if (taskInfoList != null && taskInfoList.size() != 0) {
                ActivityManager.RunningTaskInfo taskInfo = taskInfoList.get(0);
                if (taskInfo != null) {
                    ComponentName cn = taskInfo.topActivity;
                    if (cn != null) {
                        String currentPackageName = cn.getPackageName();
                            if (!TextUtils.isEmpty(currentPackageName)) {
                                isForeground = currentPackageName.equals(getPackageName());
                            }
                    }
                }
            }
        }
        return isForeground;
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Cleared so isAlive reports false to the network layer before pending requests are
        // cancelled.
        isAlive = false;
        MyHttpUtils.cancelRequests(this);
        unregisterBroacast();
    }

    /**
     * 初始化TalkingData数据统计
     */
    private void initTalkingData() {
        // Analytics, its logging and uncaught-exception reporting are skipped entirely in demo
        // builds.
        if (!VersionUtils.isDemoVersion()) {
            TCAgent.LOG_ON = true;
            TCAgent.init(this);
            TCAgent.setReportUncaughtExceptions(true);
        }
    }

    private void initBaiduMap() {
        try {
            // Catching Error as well as Exception keeps a failing map SDK initializer from
            // aborting the rest of onCreate.
            SDKInitializer.initialize(this);
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化Leak
     */
    private void initLeakCanary() {
        LeakCanary.install(this);
    }

    /**
     * 初始化BlockCanary
     */
    private void initBlockCanary() {
        BlockCanaryUtils.init(mContext);
    }

    /**
     * 查看微信登录状态
     */
    private void checkWeiChatStat() {
        // The check is sent only when a user id is known, that is, when a user is cached or stored
        // locally.
        final String userId = getUserId_2();
        if (!TextUtils.isEmpty(userId)) {
            RequestCAHT002 request = new RequestCAHT002();
            request.id = userId;
            YQNetWork yqNetWork = new YQNetWork(this, Servers.server_network_weichat);
            yqNetWork.postRequest(false, false, request, new YQNetCallBack<ResponseCAHT002>() {

                @Override
                public void onSuccess(ResponseCAHT002 result) {
                    // isWebLogin becomes true only when statu equals 1; it keeps its previous
                    // value when the request fails.
                    isWebLogin = result.resultMap.statu == 1;
                }

                @Override
                public ResponseCAHT002 parse(String jsonStr) {
                    return GsonUtils.fromJson(jsonStr, ResponseCAHT002.class);
                }

                @Override
                public void onError(int errCode, String errMsg) {
                    // Only error code 5 is shown to the user; all other errors are ignored.
                    if (errCode == 5) {
                        ToastUtil.showShort(errMsg);
                    }
                }

                @Override
                public void onFinish() {

                }
            });
        }
    }

    /**
     * 初始化服务地址
     */
    private void initServers() {
        ServerModel model = Servers.getFromLocal(getContext());// 从本地获取地址
        // A saved model with a non-null host overrides the server configuration and also
        // initializes CommonServer; otherwise Servers.init() is used.
        if (model != null && model.host != null) {
            Servers.initServer(model.host, model.resource, model.imgResource, model.bulket, false);// 初始化服务
            CommonServer.init();
        } else {
            Servers.init();
        }
    }

    /**
     * 清除数据
     */
    private void clearData() {
        // Runs on a new thread so the three database updates do not block the main thread during
        // startup.
        new Thread(new Runnable() {

            @Override
            public void run() {
                // 更新所有发送中的消息为待重发
                ContentValues values = new ContentValues();
                values.put("sendState", 3);
                // Chat messages whose sendState is 1 are rewritten to 3; the condition value is
                // passed as a string argument.
                DataSupport.updateAll(QuanZiChatMessage.class, values, "sendState = ?", String.valueOf(1));

                // 更新会话列表
                ContentValues values2 = new ContentValues();
                values2.put("lastMessageSendState", 3);
                // Conversation rows get the same 1 to 3 change on lastMessageSendState, keeping
                // the list consistent with the messages updated above.
                DataSupport.updateAll(QuanZiGroup.class, values2, "lastMessageSendState = ?", String.valueOf(1));

                // 清空type为4的消息内容
                ContentValues values3 = new ContentValues();
                values3.put("content", "");
                // Empties the content of every chat message whose type is 4.
                DataSupport.updateAll(QuanZiChatMessage.class, values3, "type = ?", String.valueOf(4));
            }
        }).start();
    }

    /**
     * 添加前后台切换监听
     */
    private void addForegroundListener() {
        // Foreground transitions are forwarded to StatUtils so statistics track when the app moves
        // between foreground and background.
        Foreground.init(this).addListener(new Foreground.Listener() {
            @Override
            public void onBecameForeground() {
                StatUtils.goForeground();
            }

            @Override
            public void onBecameBackground() {
                StatUtils.goBackground();
            }
        });
    }

    /**
     * 注册广播接收器
     */
    private void registerBroadcast() {
        IntentFilter intentFilter = new IntentFilter();
        // Only connectivity-change broadcasts are delivered to SystemChangeReceiver.
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        systemChangeReceiver = new SystemChangeReceiver();
        registerReceiver(systemChangeReceiver, intentFilter);
        hasRegister = true;
    }

    /**
     * 解绑广播接收器
     */
    private void unregisterBroacast() {
        // The flag prevents calling unregisterReceiver on a receiver that was never registered or
        // was already removed, which would throw.
        if (hasRegister) {
            unregisterReceiver(systemChangeReceiver);
            hasRegister = false;
        }
    }

    @Override
    public Context getYQContext() {
        return this;
    }

    @Override
    public boolean isAlive() {
        return isAlive;
    }
}
