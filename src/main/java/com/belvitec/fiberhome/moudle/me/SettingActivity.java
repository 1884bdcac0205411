/*
 * Lets the user change notification preferences and account settings. Each switch is bound to a
 * boolean preference by index, and the sign-in reminder row stores a 1-based choice in
 * SETTING_SIGN; both are written the moment they change. The other rows open the phone, password
 * or login flows. Logout posts Request103 and returns to the login screen only on success.
 */
package com.belvitec.fiberhome.moudle.me;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.belvitec.R;
import com.belvitec.fiberhome.base.BaseActivity;
import com.belvitec.fiberhome.base.MyApplication;
import com.belvitec.fiberhome.common.view.Switch;
import com.belvitec.fiberhome.http.Servers;
import com.belvitec.fiberhome.http.request.Request103;
import com.belvitec.fiberhome.http.response.ResponseCommon;
import com.belvitec.fiberhome.moudle.login.ImportPhoneActivity;
import com.belvitec.fiberhome.moudle.login.LoginHelper;
import com.belvitec.fiberhome.moudle.login.RegisterActivity;
import com.belvitec.fiberhome.moudle.login.SetPasswordActivity;
import com.belvitec.fiberhome.util.GsonUtils;
import com.belvitec.fiberhome.util.IntentUtil;
import com.belvitec.fiberhome.util.MyHttpUtils;
import com.belvitec.fiberhome.util.PreferenceUtils;

/**
 * 设置：通知开关（NotificationCenter 读取的 toggle_* 和 SETTING_SIGN）、更改登录手机、修改密码、退出登录
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * SWITCH_IDS and SWITCH_KEYS pair by index, so both must keep the same order and length.
     */
    private static final int[] SWITCH_IDS = {R.id.switch_new_msg, R.id.switch_new_msg_detail, R.id.switch_voice,
            R.id.switch_vibration, R.id.switch_zixun};
    private static final String[] SWITCH_KEYS = {"toggle_new_msg", "toggle_new_msg_detail", "toggle_voice",
            "toggle_vibration", "toggle_zixun"};
    /** 签到消息通知：1 开启，2 关闭，3 夜间（20:00-7:30）关闭 */
    private static final String[] SIGN_OPTIONS = {"开启", "关闭", "夜间关闭"};

    private TextView txSignRemind;

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_setting;
    }

    @Override
    protected void initView() {
        addLeftReturnMenu();
        titleView.setTitle("设置");
        for (int i = 0; i < SWITCH_IDS.length; i++) {
            // Copied to a final local so each anonymous listener writes its own key.
            final String key = SWITCH_KEYS[i];
            Switch toggle = (Switch) findViewById(SWITCH_IDS[i]);
            // A switch shows as on when its key has never been written.
            toggle.setChecked(PreferenceUtils.getPrefBoolean(this, key, true));
            toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    PreferenceUtils.setPrefBoolean(SettingActivity.this, key, isChecked);
                }
            });
        }
        txSignRemind = (TextView) findViewById(R.id.tx_sign_remind);
        findViewById(R.id.lay_sign_remind).setOnClickListener(this);
        findViewById(R.id.lay_change_phone).setOnClickListener(this);
        findViewById(R.id.lay_change_password).setOnClickListener(this);
        findViewById(R.id.btn_logout).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // Stored values are 1-based, so subtracting 1 gives the array index. A missing value
        // defaults to 1 and shows the first option.
        txSignRemind.setText(SIGN_OPTIONS[PreferenceUtils.getPrefInt(this, "SETTING_SIGN", 1) - 1]);
    }

    @Override
    public void onClick(View v) {
        // One Bundle is created for every branch; only the phone and password branches fill it.
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            case R.id.lay_sign_remind:
                new AlertDialog.Builder(this).setTitle("签到消息通知")
                        .setSingleChoiceItems(SIGN_OPTIONS, PreferenceUtils.getPrefInt(this, "SETTING_SIGN", 1) - 1,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // which is 0-based, so adding 1 keeps the stored 1-to-3
                                        // range that initData expects.
                                        PreferenceUtils.setPrefInt(SettingActivity.this, "SETTING_SIGN", which + 1);
                                        txSignRemind.setText(SIGN_OPTIONS[which]);
                                        dialog.dismiss();
                                    }
                                }).show();
                break;
            case R.id.lay_change_phone:
                // 企业用户先验证公司邮箱，再输入新手机号
                bundle.putInt("category", 1);
                bundle.putString("type", "3");
                // Users with an email on record go to RegisterActivity, others to
                // ImportPhoneActivity, both with the same bundle.
                boolean hasEmail = !TextUtils.isEmpty(MyApplication.getApplication().getUserInfo().getEmail());
                IntentUtil.goToActivity(this, hasEmail ? RegisterActivity.class : ImportPhoneActivity.class, bundle);
                break;
            case R.id.lay_change_password:
                bundle.putBoolean("isChangePassword", true);
                IntentUtil.goToActivity(this, SetPasswordActivity.class, bundle);
                break;
            case R.id.btn_logout:
                new AlertDialog.Builder(this).setMessage("确定退出登录？")
                        .setNegativeButton(R.string.cancel, null)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Nothing is sent to the server until the user confirms in this
                                // dialog.
                                logout();
                            }
                        }).show();
                break;
        }
    }

    private void logout() {
        Request103 request = new Request103();
        request.userId = userId;
        showLoadingDialog("退出中");
        MyHttpUtils.post(this, Servers.server_network, GsonUtils.toJson(request), new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String result) {
                // Closed before parsing, so the dialog goes away even if the reply cannot be read.
                dismissLoadingDialog();
                ResponseCommon response = GsonUtils.fromJson(result, ResponseCommon.class);
                if (response == null) {
                    return;
                }
                // Only a zero code ends the session; otherwise the user stays on this screen and
                // sees the server's message.
                if (response.code == 0) {
                    LoginHelper.gotoLoginActivity();
                } else {
                    showToast(response.message);
                }
            }
        });
    }
}
