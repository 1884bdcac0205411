/*
 * Collects a new password twice and, depending on the "type" extra, either registers the phone
 * number or resets its password using the verification code the caller passed in. toActivity packs
 * phone, code and type into the Intent, initData reads them back, and completeAction later uses
 * them to build the request. A TextWatcher gates the complete button, while the actual match check
 * happens on click. Registration then routes to a company screen based on the server's company
 * list, and a password reset logs in at once and opens the main screen.
 */
package com.belvitec.fiberhome.moudle.register_login;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.belvitec.R;
import com.belvitec.fiberhome.base.BaseActivity;
import com.belvitec.fiberhome.base.network.YQNetCallBack;
import com.belvitec.fiberhome.base.network.YQNetWork;
import com.belvitec.fiberhome.http.CommonServer;
import com.belvitec.fiberhome.http.request.Request005;
import com.belvitec.fiberhome.http.response.BaseResponse;
import com.belvitec.fiberhome.http.response.Response123;
import com.belvitec.fiberhome.moudle.MainActivity;
import com.belvitec.fiberhome.moudle.register_login.control.CallBack;
import com.belvitec.fiberhome.moudle.register_login.control.LoginControl;
import com.belvitec.fiberhome.util.GsonUtils;
import com.belvitec.fiberhome.util.IntentUtil;
import com.belvitec.fiberhome.util.MD5;
import com.belvitec.fiberhome.util.PreferenceUtils;
import com.belvitec.fiberhome.util.ToastUtil;

/**
 * 密码设置
 */
public class SetPasswordActivity extends BaseActivity {
    //0 注册，1 修改密码
    private int type;
    private EditText psdET;
    private EditText newPsdET;
    private Button completeBTN;

    /**
     * Both come from the launching Intent in initData and are sent unchanged as mobile and captcha
     * in either request; they stay null if the caller omitted them.
     */
    private String phone;
    private String code;

    private TextView descriptionTV;

    private View line_psd;
    private View line_newPSd;

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_set_password_new;
    }

    @Override
    protected void initView() {
        addLeftReturnMenu();
        psdET = (EditText) findViewById(R.id.edit_psd);
        newPsdET = (EditText) findViewById(R.id.edit_psd_new);
        completeBTN = (Button) findViewById(R.id.btn_verify);
        descriptionTV = (TextView) findViewById(R.id.description);
        line_psd = findViewById(R.id.line_psd);
        line_newPSd = findViewById(R.id.line_psdnew);

        // One watcher is shared by both fields, so the button state is recomputed from both texts
        // whichever field changes.
        TextWatcher tW = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // The button is enabled only when the first entry has at least six characters and
                // both entries have equal length. Content is not compared here, so "abc123" and
                // "abc124" enable the button and are then rejected in completeAction.
                String psd = psdET.getText().toString();
                String newPsd = newPsdET.getText().toString();

                //密码同时为6位数以上
                if (psd.length() >= 6
                        && psd.length() == newPsd.length())
                    completeBTN.setEnabled(true);
                else
                    completeBTN.setEnabled(false);
            }
        };
        psdET.addTextChangedListener(tW);
        newPsdET.addTextChangedListener(tW);

        // The instances are not kept; each filter is handed its field directly in the constructor.
        new NoCNInputFilter(psdET);
        new NoCNInputFilter(newPsdET);

        // Each underline view takes the focus colour while its own field has focus and returns to
        // the normal line colour when focus leaves.
        psdET.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus)
                    line_psd.setBackgroundResource(R.color.line_edit_focus);
                else
                    line_psd.setBackgroundResource(R.color.line_edit);
            }
        });

        newPsdET.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus)
                    line_newPSd.setBackgroundResource(R.color.line_edit_focus);
                else
                    line_newPSd.setBackgroundResource(R.color.line_edit);
            }
        });

        completeBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                completeAction();
            }
        });
    }

    @Override
    protected void initData() {
        phone = getIntent().getStringExtra("phone");
        // A missing "type" extra defaults to 0, so the screen falls back to the registration flow.
        type = getIntent().getIntExtra("type", 0);
        //type = 0 注册时使用验证码
        //type = 1 修改密码时使用验证码
        code = getIntent().getStringExtra("code");

        descriptionTV.setText("请设置密码，之后你可以通过手机号\n" + phone + "＋悠趣密码登录");
    }

    private void completeAction() {
        String psd = psdET.getText().toString();
        String newPsd = newPsdET.getText().toString();

        // This is an exact string comparison, and on mismatch only a toast is shown and no request
        // goes out. A type other than 0 or 1 also sends nothing.
        if (!psd.equals(newPsd))
            ToastUtil.showShort(this, "确认密码和新密码不一致");
        else {
            if (type == 0)
                sendRegister(psd);
            else if(type == 1)
                sendModifyPassword(psd);
        }
    }

    //注册
    private void sendRegister(final String password) {
        final Request005 request005 = new Request005();
        request005.msgId = "APP123";
        request005.mobile = phone;
        // Only the MD5.md5crypt result goes into the request. The plain password is kept for the
        // next screen or for the login call.
        request005.password = MD5.md5crypt(password);
        request005.captcha = code;


        // Registration posts to server_network_user, while the reset below posts to
        // server_network. Both use the same request class with different msgId values.
        YQNetWork yqNetWork = new YQNetWork(this, CommonServer.server_network_user);
        yqNetWork.postRequest(false, request005, new YQNetCallBack<Response123>() {

            @Override
            public Response123 parse(String jsonStr) {
                return GsonUtils.fromJson(jsonStr, Response123.class);
            }

            @Override
            public void onError(int code, String message) {
                super.onError(code, message);
            }

            @Override
            public void onFinish() {
                // The loading dialog is dismissed here rather than in onSuccess or onError.
                dismissLoadingDialog();
            }

            @Override
            public void onSuccess(Response123 common) {
                super.onSuccess(common);
                // Each null level is checked first. A non-empty company list leads to
                // VerifyCompanyInfoActivity with that list, and a missing or empty list leads to
                // CompanyEmailActivity; either way this screen finishes.
                if (common.resultMap != null && common.resultMap.companyList != null && common.resultMap.companyList.size() > 0) {
                    VerifyCompanyInfoActivity.toActivity(SetPasswordActivity.this, phone, password, common.resultMap.companyList);
                    finish();
                } else {
                    CompanyEmailActivity.toActivity(SetPasswordActivity.this, phone, password);
                    finish();
                }
            }
        });
    }

    private void sendModifyPassword(final String password) {
        Request005 request005 = new Request005();
        request005.msgId = "APP005";
        request005.mobile = phone;
        request005.password = MD5.md5crypt(password);
        request005.captcha = code;


        YQNetWork yqNetWork = new YQNetWork(this, CommonServer.server_network);
        yqNetWork.postRequest(false, request005, new YQNetCallBack() {
            @Override
            public void onError(int code, String message) {
                super.onError(code, message);
            }

            @Override
            public void onFinish() {
                dismissLoadingDialog();
            }

            @Override
            public void onSuccess(BaseResponse result) {
                super.onSuccess(result);
                //修改密码成功，直接登录
                final String cid = PreferenceUtils.getPrefString(context, "regId", null);
                // The plain password, not the hashed one, is given to the login call. On success
                // the main screen opens and this screen finishes; on failure only the dialog is
                // dismissed and the user stays here.
                LoginControl.performLogin(SetPasswordActivity.this, phone, password, cid, new CallBack() {
                    @Override
                    public void success() {
                        dismissLoadingDialog();
                        IntentUtil.goToActivity(getApplicationContext(), MainActivity.class);
                        finish();
                    }

                    @Override
                    public void fail(String message) {
                        dismissLoadingDialog();
                    }
                });
            }
        });
    }

    /**
     * A null activity makes this a no-op; otherwise the three values are stored under the keys
     * that initData reads back.
     */
    public static void toActivity(Activity activity, String phone, String code, int type) {
        if (activity != null) {
            Intent intent = new Intent(activity, SetPasswordActivity.class);
            intent.putExtra("phone", phone);
            intent.putExtra("type", type);
            intent.putExtra("code", code);
            activity.startActivity(intent);
        }
    }
}
