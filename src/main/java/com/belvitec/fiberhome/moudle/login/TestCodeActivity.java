/*
 * Verifies the SMS code sent to a phone number and, when the screen is opened in change-mobile
 * mode, moves the account to that number. initData reads the number, type and category from the
 * launching extras and starts a 90-second TimeCount that locks the resend button. Next posts the
 * code through request004. In change-mobile mode a success there chains into request005, which
 * updates the cached user and session and then opens SettingActivity. Resend calls request003,
 * which restarts the countdown when the server accepts it.
 */
package com.belvitec.fiberhome.moudle.login;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvitec.R;
import com.belvitec.fiberhome.base.BaseActivity;
import com.belvitec.fiberhome.base.MyApplication;
import com.belvitec.fiberhome.http.CommonServer;
import com.belvitec.fiberhome.http.request.Request003;
import com.belvitec.fiberhome.http.request.Request004;
import com.belvitec.fiberhome.http.request.Request159;
import com.belvitec.fiberhome.http.response.ResponseCommon;
import com.belvitec.fiberhome.http.response.UserInfo;
import com.belvitec.fiberhome.moudle.me.SettingActivity;
import com.belvitec.fiberhome.moudle.register_login.control.LoggedUser;
import com.belvitec.fiberhome.moudle.register_login.control.UserSession;
import com.belvitec.fiberhome.util.GsonUtils;
import com.belvitec.fiberhome.util.IntentUtil;
import com.belvitec.fiberhome.util.LogUtil;
import com.belvitec.fiberhome.util.MyHttpUtils;
import com.belvitec.fiberhome.util.PreferenceUtils;
import com.belvitec.fiberhome.util.ToastUtil;
import com.zhy.http.okhttp.request.RequestCall;

import java.util.Timer;

public class TestCodeActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout ll_testcode;
    private EditText et_code;
    private MyApplication app;

    private TextView tv_hint_title; //显示手机号的控件
    private Button btn_next; //点击下一步的button
    private String phone_number; //页面传递过来的手机号
    private View line_code;
    private TextView btn_send_again;
    private Bundle bundle;
    private TimeCount timeCount;
    /**
     * Sent as the type of every resend request; it starts as the launching extra and becomes "4"
     * after the first resend.
     */
    private String type;
    /**
     * Holds the "category" extra, or -1 when it is absent; only the value 1 turns on change-mobile
     * mode.
     */
    private int category;
    /**
     * Copied from the initial type only when that type is 1 or 2; any other value leaves it at the
     * int default 0, and it is sent unchanged with every resend.
     */
    private int oldType;
    private static final int UPDATE_TIME = 0;

    private Timer mTimer;
    /**
     * Counts down from 89 and is changed only in mHandler.
     */
    private int time = 89;

    /**
     * Each UPDATE_TIME message takes one from time and writes the remaining seconds into the
     * resend label; when time reaches 0 the label loses its number and mTimer is cancelled.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_TIME:
                    time--;
                    if (time > 0) {
                        btn_send_again.setText("重新获取验证码(" + time + ")");
                        LogUtil.i(time + "");
                    }
                    if (time == 0) {
                        btn_send_again.setText("重新获取验证码");
                        mTimer.cancel();
                    }
                    break;
            }
        }
    };
    private String testcode = "";


    @Override
    protected int setContentViewResId() {
        return R.layout.activity_import_testcode;
    }

    @Override
    protected void initView() {
        addLeftReturnMenu();
        tv_hint_title = (TextView) findViewById(R.id.tv_hint_title);
        ll_testcode = (LinearLayout) findViewById(R.id.ll_testcode);
        et_code = (EditText) findViewById(R.id.et_code);
        line_code = findViewById(R.id.line_code);
        btn_send_again = (TextView) findViewById(R.id.btn_send_again);
        btn_next = (Button) findViewById(R.id.btn_next);

        btn_next.setOnClickListener(this);
        btn_send_again.setOnClickListener(this);

        et_code.setOnFocusChangeListener(new EditText.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    line_code.setBackgroundResource(R.color.line_edit_focus);
                } else {
                    line_code.setBackgroundResource(R.color.line_edit);
                }
            }
        });

        // Gives the code field focus on open and sets the underline to the focused colour
        // directly, the same colour the focus listener applies.
        et_code.setFocusable(true);
        line_code.setBackgroundResource(R.color.line_edit_focus);
        et_code.requestFocus();
    }

    @Override
    protected void initData() {
        app = (MyApplication) getApplication();

        bundle = getIntent().getExtras();
        //获取页面传递过来的手机号显示在text空间
        if (bundle != null) {
            phone_number = bundle.getString("phone_number");
            type = bundle.getString("type");
            // Integer.parseInt needs type to hold a number; only 1 and 2 are copied into oldType.
            if (Integer.parseInt(type) == 1) {
                oldType = 1;
            } else if (Integer.parseInt(type) == 2) {
                oldType = 2;
            }
            category = bundle.getInt("category", -1);
            if (category == 1) {
                // Change-mobile mode relabels the title and the Next button, and later sends
                // request004 on to request005.
                titleView.setTitle("更改登录手机");
                btn_next.setText("完成");
            }
        }
        // With no extras, phone_number stays null and the hint ends in "null".
        tv_hint_title.setText("验证码已发送到手机:" + phone_number);

        // 90000 ms in 1000 ms steps, so the resend button stays disabled for about 90 ticks until
        // onFinish re-enables it.
        timeCount = new TimeCount(90000, 1000);
        timeCount.start();
    }


    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onClick(View v) {
        // The trimmed code is read on every click, but only the Next branch uses it.
        String testCode = et_code.getText().toString().trim();
        switch (v.getId()) {
            case R.id.btn_next:
                // An empty code only shows a toast, so no request is sent and no loading dialog is
                // opened.
                if (TextUtils.isEmpty(testCode)) {
                    ToastUtil.showShort(context, "请输入验证码");
                } else {
                    showLoadingDialog("验证中");
                    request004(testCode);
                }
                break;
            case R.id.btn_send_again:
                // phone_number is only ever set from bundle, so passing this check also means
                // bundle is not null for the putString below.
                if (phone_number != null && phone_number.length() > 0) {
                    // request003 reads type while it builds its request, so the first resend
                    // carries the original type and every later one carries "4".
                    request003(phone_number);
                    type = "4";
                    bundle.putString("type", "4");
                }
                break;
        }
    }

    @Override
    public void onCancelLoadingDialogListener() {
        // post only holds the request004 call, so cancelling the dialog aborts the code check; the
        // request003 and request005 calls are not held here.
        if (post != null) {
            post.cancel();
        }
    }

    /**
     * Posts a Request159 to the user server with the new number, the current user id and the code
     * that was just verified. On code 0 it writes the number into both the application's UserInfo
     * and the session's LoggedUser account before opening SettingActivity.
     */
    private void request005(String psd2, String code) {
        Request159 request = new Request159();
        request.newMobile = phone_number;
        request.userId = MyApplication.getApplication().getUserId_2();
        request.captcha = code;

        String requestString = gson.toJson(request);
        LogUtil.i(requestString);
        MyHttpUtils.post(context, CommonServer.server_network_user, requestString, new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String result) {
                // Every outcome closes the loading dialog that onClick opened; a null result or an
                // unparsable body shows nothing else.
                if (result == null) {
                    dismissLoadingDialog();
                } else {
                    LogUtil.i(result);
                    dismissLoadingDialog();
                    ResponseCommon common = GsonUtils.fromJson(result, ResponseCommon.class);
                    if (common != null) {
                        if (common.code == 0) {
                            UserInfo userInfo = MyApplication.getApplication().getUserInfo();
                            userInfo.setMobile(phone_number);
                            MyApplication.getApplication().setUserInfo(userInfo);
                            LoggedUser loggedUser = UserSession.session().getCurrentUser();
                            loggedUser.account = phone_number;
                            UserSession.session().setCurrentUser(loggedUser);
                            IntentUtil.goToActivity(context, SettingActivity.class);
                        } else {
                            ToastUtil.showShort(getApplicationContext(), common.message);
                        }
                    }
                }
            }
        });
    }


    private RequestCall post;

    /**
     * 验证手机号 接口
     */
    private void request004(String testCode) {
        // Posts an APP004 request with the entered code and the phone number, and keeps the call
        // in post so it can be cancelled from the dialog.
        Request004 request004 = new Request004();
        request004.captcha = testCode;
        request004.msgId = "APP004";
        request004.mobile = phone_number;
        String requestString = gson.toJson(request004);
        post = MyHttpUtils.post(getApplicationContext(), CommonServer.server_network, requestString, new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String result) {
                // The dialog is closed on each exit path except a change-mobile success, where
                // request005 closes it instead.
                if (result == null) {
                    dismissLoadingDialog();
                } else {
                    LogUtil.i(result);
                    ResponseCommon responseCommon = GsonUtils.fromJson(result, ResponseCommon.class);
                    if (responseCommon == null) {
                        dismissLoadingDialog();
                    } else {
                        if (responseCommon.code == 0) {
                            // Outside change-mobile mode a correct code only closes the dialog;
                            // with category 1 the same code is passed on to request005.
                            if (TestCodeActivity.this.category == 1) {
                                request005(PreferenceUtils.getPrefString(context, "password", ""), testCode);
                            } else {
                                dismissLoadingDialog();
                            }

                        } else {
                            // On a non-zero code the server's message is shown as a toast.
                            dismissLoadingDialog();
                            ToastUtil.showShort(getApplicationContext(), responseCommon.message);
                        }
                    }
                }
            }
        });
    }

    /**
     * 发送验证码接口
     */
    private void request003(String phoneNum) {
        // Posts an APP003 request with the number and the current type and oldType.
        Request003 request003 = new Request003();
        request003.msgId = "APP003";
        request003.mobile = phoneNum;
        request003.type = type;
        request003.oldType = oldType;
        String requestString = GsonUtils.toJson(request003);
        MyHttpUtils.post(this, CommonServer.server_network, requestString, new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String result) {
                if (result != null) {
                    ResponseCommon common = GsonUtils.fromJson(result, ResponseCommon.class);
                    if (common != null) {
                        // Code 0 restarts TimeCount, which locks the resend button again for 90 s;
                        // any other code shows the server message, and a null or unparsable reply
                        // is ignored.
                        if (common.code == 0) {
                            timeCount.start();
                        } else {
                            ToastUtil.showShort(context, common.message);
                        }
                    }
                }
            }
        });
    }

    /**
     * Drives the resend button: each tick keeps it unclickable and grey with the seconds
     * remaining, and the finish call makes it clickable and highlighted again.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            btn_send_again.setText("重新发送验证码");
            btn_send_again.setClickable(true);
            btn_send_again.setTextColor(context.getResources().getColor(R.color.line_edit_focus));
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            btn_send_again.setClickable(false);
            // Integer division truncates, so 89400 ms left shows as 89.
            btn_send_again.setText("重新发送验证码(" + millisUntilFinished / 1000 + ")");
            btn_send_again.setTextColor(context.getResources().getColor(R.color.line_edit));
        }
    }

}
