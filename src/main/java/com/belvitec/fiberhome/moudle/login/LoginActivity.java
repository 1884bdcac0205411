/*
 * Runs the login screen. It prefills the phone number and password from the launching intent's
 * extras or from saved preferences, validates them, and posts a login request carrying the MD5 of
 * the password and a push client id. On success it stores the user in the application object and
 * in preferences, opens MainActivity, fetches the user's group list and finishes. The field send
 * holds the request in flight, so cancelling the loading dialog can abort it and re-enable the
 * login button. That button is disabled from submit until the success callback or the cancel runs.
 * When started after a logout caused by another device, a non-cancellable dialog offers to log in
 * again directly.
 */
package com.belvitec.fiberhome.moudle.login;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonSyntaxException;
import com.igexin.sdk.PushManager;
import com.tendcloud.tenddata.TCAgent;
import com.belvitec.R;
import com.belvitec.fiberhome.base.BaseActivity;
import com.belvitec.fiberhome.base.MyApplication;
import com.belvitec.fiberhome.http.CommonServer;
import com.belvitec.fiberhome.http.Servers;
import com.belvitec.fiberhome.http.request.Request006;
import com.belvitec.fiberhome.http.request.Request078;
import com.belvitec.fiberhome.http.response.Response078;
import com.belvitec.fiberhome.http.response.ResponseCommon;
import com.belvitec.fiberhome.http.response.UserInfo;
import com.belvitec.fiberhome.moudle.MainActivity;
import com.belvitec.fiberhome.moudle.contacts.ContactListFragment;
import com.belvitec.fiberhome.moudle.contacts.NewContactsActivity;
import com.belvitec.fiberhome.moudle.quanzi.QuanZiController;
import com.belvitec.fiberhome.moudle.quanzi.QuanZiFragment;
import com.belvitec.fiberhome.moudle.workphone.WorkPhoneUtils;
import com.belvitec.fiberhome.push.YqPushManager;
import com.belvitec.fiberhome.util.DialogUtil;
import com.belvitec.fiberhome.util.GsonUtils;
import com.belvitec.fiberhome.util.IntentUtil;
import com.belvitec.fiberhome.util.KeyBoardUtils;
import com.belvitec.fiberhome.util.LogUtil;
import com.belvitec.fiberhome.util.MD5;
import com.belvitec.fiberhome.util.MyHttpUtils;
import com.belvitec.fiberhome.util.MyTextUtils;
import com.belvitec.fiberhome.util.PreferenceUtils;
import com.belvitec.fiberhome.util.ToastUtil;
import com.zhy.http.okhttp.request.RequestCall;

import java.util.List;

/**
 * 登录页
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    /** 显示登录页面 **/
    private static final int SHOW_LOGIN_PAGE = 0;
    private RelativeLayout welcome_page;
    private RelativeLayout login_page;
    private MyApplication app;
    // 账号和密码
    private String username;
    private String password;
    private Button btn_login;
    private TextView btn_emp_register, btn_code_login;
    private EditText edit_name, edit_psd;
    private View line_name, line_psd;
    /**
     * Handle of the latest login call, set by request006 and cleared by
     * onCancelLoadingDialogListener after cancelling it.
     */
    private RequestCall send;

    private View rootView;
    private View bottom_view;

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_login;
    }

    @Override
    protected void initView() {
        rootView = findViewById(R.id.root_view);
        bottom_view = findViewById(R.id.login_bottom_view);
        getWindow().getDecorView().setBackgroundColor(Color.WHITE);
        // 软键盘弹出时隐藏底部视图
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Height of the window's root view minus this layout's height; a gap above
                        // 100 pixels is taken to mean the soft keyboard is open. For example, 1920
                        // minus 1100 gives 820, so the bottom view is hidden; 1920 minus 1920
                        // gives 0, so it shows again.
                        int heightDifference = rootView.getRootView().getHeight() - rootView.getHeight();
                        if (heightDifference > 100) {
                            bottom_view.setVisibility(View.GONE);
                        } else {
                            bottom_view.setVisibility(View.VISIBLE);
                        }
                    }
                }
        );
        edit_name = (EditText) findViewById(R.id.edit_name);
        edit_psd = (EditText) findViewById(R.id.edit_psd);
        btn_login = (Button) findViewById(R.id.btn_login);
        line_name = findViewById(R.id.line_name);
        line_psd = findViewById(R.id.line_psd);
        btn_emp_register = (TextView) findViewById(R.id.btn_emp_register);
        btn_code_login = (TextView) findViewById(R.id.btn_code_login);
        // The focus listeners are only attached in setListener below, so the name field's initial
        // focus would not highlight its underline; it is set here by hand.
        line_name.setBackgroundResource(R.color.line_edit_focus);
        edit_name.requestFocus();
        setListener();
    }

    private void setListener() {
        app = (MyApplication) getApplication();
        edit_name.setOnClickListener(this);
        edit_psd.setOnClickListener(this);
        // 点击登录
        btn_login.setOnClickListener(this);
        btn_emp_register.setOnClickListener(this);
        btn_code_login.setOnClickListener(this);

        edit_name.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    line_name.setBackgroundResource(R.color.line_edit_focus);
                    line_psd.setBackgroundResource(R.color.line_edit);

                }
            }
        });
        edit_psd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    line_name.setBackgroundResource(R.color.line_edit);
                    line_psd.setBackgroundResource(R.color.line_edit_focus);

                }
            }
        });
        // Pressing the keyboard's send action on the password field closes the keyboard and runs
        // the same validation as the login button. Returning false leaves the event unconsumed.
        edit_psd.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    KeyBoardUtils.closeKeybordByEditText(edit_psd, getApplicationContext());
                    login();
                }
                return false;
            }
        });
    }

    @Override
    protected void initData() {
        // If extras are present, the phone_number and password extras are used, unless init equals
        // "init", in which case saved preferences override them. Without extras only the
        // preferences are used. A successful login saves "password" as an empty string, so after
        // one the password field prefills empty.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            Log.d("xieyunyag", "bunlde不为空------>" + bundle.toString());
            username = bundle.getString("phone_number");
            password = bundle.getString("password");
            String isInit = bundle.getString("init", "");

            if ("init".equals(isInit)) {
                username = PreferenceUtils.getPrefString(getApplicationContext(), "username", "");
                password = PreferenceUtils.getPrefString(getApplicationContext(), "password", "");
            }
        } else {
            username = PreferenceUtils.getPrefString(getApplicationContext(), "username", "");
            password = PreferenceUtils.getPrefString(getApplicationContext(), "password", "");
        }


        edit_name.setText(username);
        // getString returns null when a key is absent, so the cursor is moved to the end only when
        // a value exists.
        if (username != null) {
            edit_name.setSelection(username.length());
        }
        edit_psd.setText(password);
        if (password != null) {
            edit_psd.setSelection(password.length());
        }
        // getBoolean defaults to false, so the dialog appears only when the extra is explicitly
        // true.
        if (bundle != null && bundle.getBoolean("isLogoutByOthers")) {// 异地登录后跳入登录界面时的处理
            displayLogoutDialog();
        }

    }

    /**
     * 展示异地登录引起的强制下线对话框
     */
    private void displayLogoutDialog() {
        // Both cancellation paths are turned off below, so only the two buttons close the dialog.
        // Confirm retries login with whatever the fields were prefilled with.
        final Dialog dialog = DialogUtil.getMenuDialog(LoginActivity.this,
                LayoutInflater.from(context).inflate(
                        R.layout.dialog_confirm_style_blue_update, null),
                Gravity.CENTER);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        TextView tx_title = (TextView) dialog.findViewById(R.id.tx_title);
        TextView msg = (TextView) dialog.findViewById(R.id.tx_msg);
        Button confirm = (Button) dialog.findViewById(R.id.btn_confirm);
        confirm.setText("确定");
        Button cancel = (Button) dialog.findViewById(R.id.btn_cancel);
        tx_title.setText("提醒");
        msg.setText("您的悠趣账号已在其他手机登录，请重新登录。");

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                login();
            }
        });
        dialog.show();
    }

    /**
     * Checks run in this order, each showing its own toast: trimmed name empty, password empty
     * (untrimmed), name not exactly 11 characters, password outside 6 to 20 characters inclusive.
     * For example, a 10-character name fails the third check even if the password is fine, and a
     * 5-character password fails the last.
     */
    public void login() {

        String u_name = edit_name.getText().toString().trim();
        String u_psd = edit_psd.getText().toString();
        if (MyTextUtils.isEmpty(u_name)) {
            ToastUtil.showShort(context, "请输入账号");
        } else if (MyTextUtils.isEmpty(u_psd)) {
            ToastUtil.showShort(context, "请输入密码");
        } else if (u_name.length() != 11) {
            ToastUtil.showShort(context, "账号输入有误，请重新输入");
        } else {
            int pwdLength = edit_psd.getText().toString().length();
            if (pwdLength < 6 || pwdLength > 20) {// 密码输入有误
                ToastUtil.showShort(LoginActivity.this,
                        "您输入的密码错误，请重新输入");
            } else {
                // Disabled before sending so repeated taps cannot queue a second request. It is
                // re-enabled in the success callback or in onCancelLoadingDialogListener.
                btn_login.setEnabled(false);

                // A missing regId is logged as an analytics event. When the push type is 1, a
                // background poll for the id is also started. request006 still runs right away
                // with the current, possibly null, cid; the polled id is only written to
                // preferences for later reads.
                String cid = PreferenceUtils.getPrefString(context, "regId", null);
                if (TextUtils.isEmpty(cid)) {
                    TCAgent.onEvent(getApplicationContext(), "登录时cid为空", android.os.Build.MODEL);
                    if (YqPushManager.getPushType() == 1) {
                        getCidSync();
                    }
                }
                request006(u_name, u_psd, cid);

            }
        }
    }

    /**
     * Aborts the pending login call when the loading dialog is cancelled and nulls the handle so
     * it is not cancelled twice.
     */
    @Override
    public void onCancelLoadingDialogListener() {
        if (send != null) {
            send.cancel();
            send = null;
        }
        btn_login.setEnabled(true);
    }

    @Override
    public void onClick(View v) {
        // The "type" extra separates the two entry points, "1" for registration and "2" for the
        // code-login flow; the login button ignores the bundle.
        Bundle b = new Bundle();
        switch (v.getId()) {
            case R.id.btn_login:// 点击登录
                login();

                break;
            case R.id.btn_emp_register:// 注册
                b.putString("type", "1");
                IntentUtil.goToActivity(getApplicationContext(), RegisterActivity.class, b);
                break;
            case R.id.btn_code_login:
                b.putString("type", "2");
                IntentUtil.goToActivity(LoginActivity.this, ImportPhoneActivity.class, b);
                break;

            default:
                break;
        }
    }

    /**
     * The password parameter shadows the field of the same name, and only its MD5 hash is sent.
     * Appending "" to versionName turns a null into the text "null". systemType is always sent as
     * "1".
     */
    private void request006(final String mobile, final String password, final String cid) {
        showLoadingDialog("登录中");

        Request006 request006 = new Request006();
        request006.msgId = "APP006";
        request006.mobile = mobile;
        request006.password = MD5.md5crypt(password);
        request006.device = android.os.Build.MODEL;
        request006.system = android.os.Build.VERSION.RELEASE;
        request006.version = MyApplication.getApplication().versionName + "";
        request006.systemType = 1 + "";
        request006.registrationId = cid;//cid

        String requestString = gson.toJson(request006);

        // The returned call is kept in send so the loading dialog's cancel can abort it.
        send = MyHttpUtils.post(true, true, this, Servers.server_network_user, requestString,
                new MyHttpUtils.RequestCallback() {
                    @Override
                    public void success(String result) {

                        // Re-enabling and dismissing happen before parsing, so a null result, a
                        // server error code or malformed JSON all leave the form usable.
                        btn_login.setEnabled(true);
                        dismissLoadingDialog();

                        if (result == null) {
                            ToastUtil.showShort(context, R.string.net_error);
                        } else {
                            LogUtil.i(context, result);
                            try {

                                ResponseCommon request006Result = GsonUtils
                                        .fromJson(result, ResponseCommon.class);
                                if (request006Result != null) {
                                    // Only code 0 counts as success. Any other code shows the
                                    // server's message and stays on this screen.
                                    switch (request006Result.code) {
                                        case 0:

                                            UserInfo userInfo = request006Result.resultMap.userInfo;

                                            // When a different user logs in than the one recorded,
                                            // isWebLogin is reset. On the first login,
                                            // currentUserId is null and the flag is left as it is.
                                            if (MyApplication.getApplication().currentUserId != null) {
                                                if (!userInfo.id.equals(MyApplication.getApplication().currentUserId)) {
                                                    //切换账号刷新网页端webview（登陆别人的账号的时候）
                                                    MyApplication.getApplication().isWebLogin = false;
                                                }
                                            }
                                            MyApplication.getApplication().currentUserId = userInfo.id;
                                            //网络请求成功后，isOnLine默认为true
                                            userInfo.isOnLine = true;
                                            MyApplication.getApplication().setUserInfo(userInfo);
                                            // 进入主界面
                                            IntentUtil.goToActivity(getApplicationContext(), MainActivity.class);
                                            //保存权限到本地---圈子
                                            PreferenceUtils.setPrefInt(getApplicationContext(), "quanzilimit", request006Result.resultMap.userInfo.maxlimit);

                                            //保存用户名和md5密码到本地
                                            PreferenceUtils.setPrefBoolean(getApplicationContext(), "isAutoLogin", true);
                                            // The username and the MD5 of the password are saved
                                            // with isAutoLogin set true, while the plain
                                            // "password" entry is overwritten with an empty
                                            // string. A null adminId is stored as the text "null"
                                            // because of the string concatenation.
                                            PreferenceUtils.setPrefString(getApplicationContext(),
                                                    "username", mobile);
                                            PreferenceUtils.setPrefString(getApplicationContext(),
                                                    "md5password", MD5.md5crypt(password));
                                            PreferenceUtils.setPrefString(getApplicationContext(),
                                                    "password", "");
                                            PreferenceUtils.setPrefString(getApplicationContext(), "adminId", request006Result.resultMap.adminId + "");

                                            //保存签到地址列表
                                            PreferenceUtils.setPrefString(context, "sign_address_list", gson.toJson(request006Result.resultMap.mapAddress));
                                            PreferenceUtils.setPrefLong(context, "pref_last_login_time", System.currentTimeMillis());
                                            // Runs after setUserInfo, because initQuanzi reads its
                                            // user id back from the application object.
                                            initQuanzi();
                                            // Resets the static isInit flags of three screens
                                            // after every successful login, including a switch to
                                            // another account.
                                            clearInitFlags();


                                            // MainActivity has already been started above, so
                                            // finishing removes the login screen from the back
                                            // stack.
                                            LoginActivity.this.finish();
                                            break;

                                        default:
                                            ToastUtil.showShort(getApplicationContext(), request006Result.message);
                                            break;
                                    }

                                }

                            } catch (JsonSyntaxException e) {
                                // Parse errors are only printed. The button and dialog were
                                // already restored at the top of the callback.
                                e.printStackTrace();
                            }

                        }
                    }
                });
        // Called as soon as the request is queued, without waiting for its result, so it runs
        // whether or not the login succeeds.
        WorkPhoneUtils.resetLeftTime();
    }

    private void clearInitFlags() {
        QuanZiFragment.isInit = false;
        ContactListFragment.isInit = false;
        NewContactsActivity.isInit = false;
    }

    /**
     * 查询我的圈子
     */
    private void initQuanzi() {
        // Fetches the user's groups with a separate call whose handle is not stored, so the
        // loading-dialog cancel cannot abort it. On code 0 each group is saved, and the ids are
        // joined with commas and passed to QuanZiController. Code 5 shows the server message;
        // other codes and an empty list do nothing.
        final Request078 req078 = new Request078();

        req078.userId = MyApplication.getApplication().getUserId_2();

        MyHttpUtils.post(false, CommonServer.server_network_group, req078, new MyHttpUtils.RequestCallback() {

            @Override
            public void success(String result) {
                Response078 resp = GsonUtils.fromJson(result, Response078.class);
                if (resp != null) {
                    switch (resp.code) {
                        case 0:
                            if (resp.resultMap.objList != null && resp.resultMap.objList.size() > 0) {
                                StringBuffer correctId = new StringBuffer();
                                List<Response078.GroupInfo> objList = resp.resultMap.objList;
                                for (int i = 0; i < objList.size(); i++) {
                                    Response078.GroupInfo groupInfo = objList.get(i);
                                    Response078.GroupInfo.saveOrUpdateToQuanZiGroup(groupInfo);
                                    correctId.append(",").append(groupInfo.id);
                                }
                                // Each id is prefixed with a comma, so the first character is
                                // dropped. For example, ids 7 and 9 build ",7,9", which becomes
                                // "7,9". The list is known to be non-empty here, so the string is
                                // never empty.
                                String mCorrectId = correctId.substring(",".length());
                                QuanZiController.initQuanziByCollectId(mCorrectId);
                            }

                            break;
                        case 5:

                            ToastUtil.showShort(resp.message);
                            break;
                        default:
                            break;
                    }
                }
            }
        });

    }


    /**
     * Polls the push SDK for a client id on a new thread every 2 seconds, logging an analytics
     * event on each empty result, and keeps going until a non-empty id comes back. An interrupt is
     * only printed and the loop continues. The loading dialog shown here is dismissed on the UI
     * thread once the id is saved.
     */
    private void getCidSync() {
        showLoadingDialog("登录中");
        new Thread(new Runnable() {

            @Override
            public void run() {
                String cid = PushManager.getInstance().getClientid(getApplicationContext());

                while (TextUtils.isEmpty(cid)) {
                    TCAgent.onEvent(getApplicationContext(), "登录时cid为空", android.os.Build.MODEL);
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    cid = PushManager.getInstance().getClientid(getApplicationContext());
                }
                // Saved under the same "regId" key that login reads, so the next login attempt
                // sends this id.
                PreferenceUtils.setPrefString(getApplicationContext(), "regId", cid);
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        dismissLoadingDialog();
                    }
                });
            }
        }).start();
    }

}
