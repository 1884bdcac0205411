/*
 * Second step of password login. The phone number comes from the launching intent, the user types
 * only the password, and the pair plus the push client id go to LoginControl. Success opens
 * MainActivity and finishes this screen; failure only closes the loading dialog. A login-problem
 * menu sends the user to PhoneActivity to reset the password or log in with a code.
 */
package com.belvitec.fiberhome.moudle.register_login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.belvitec.R;
import com.belvitec.fiberhome.base.BaseActivity;
import com.belvitec.fiberhome.moudle.MainActivity;
import com.belvitec.fiberhome.moudle.register_login.control.CallBack;
import com.belvitec.fiberhome.moudle.register_login.control.LoginControl;
import com.belvitec.fiberhome.moudle.workphone.WorkPhoneUtils;
import com.belvitec.fiberhome.push.PushHelper;
import com.belvitec.fiberhome.util.DialogUtil;
import com.belvitec.fiberhome.util.IntentUtil;
import com.belvitec.fiberhome.util.TextViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 密码登录
 */

public class PsdLoginActivity extends BaseActivity{
    private EditText psdET;
    private Button loginBTN;
    private View linePsd;
    private TextView descriptionTV;
    /**
     * Set from the intent in initData and used unchanged in both the login request and the
     * description. It is null when the extra is missing.
     */
    private String phone;
    /**
     * Login-problem menu dialog, kept in a field so its item handlers can dismiss it.
     */
    private Dialog dialog;

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_psd_login;
    }

    @Override
    protected void initView() {
        addLeftReturnMenu();
        psdET = (EditText) findViewById(R.id.et_psd);
        TextViewUtils.setTextHintSize(16, psdET);
        loginBTN = (Button) findViewById(R.id.btn_next);

        linePsd = findViewById(R.id.line);
        descriptionTV = (TextView) findViewById(R.id.description);

        psdET.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b){
                    linePsd.setBackgroundResource(R.color.line_edit_focus);
                }else
                    linePsd.setBackgroundResource(R.color.line_edit);
            }
        });

        psdET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String pass = psdET.getText().toString();
                // Login is enabled only for 6 to 20 characters inclusive, counted without
                // trimming. For example, 5 characters keeps it off, 6 or 20 turns it on, and 21
                // turns it off again.
                if (pass.length() >= 6 && pass.length() <= 20){
                    loginBTN.setEnabled(true);
                }else
                    loginBTN.setEnabled(false);
            }
        });

        findViewById(R.id.login_problem).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLogProblemDialog();
            }
        });

        loginBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loginAction();
            }
        });
    }

    private void loginAction(){
        // The loading dialog opens before the input is read and is closed in both callbacks.
        showLoadingDialog();
        String password = psdET.getText().toString();

        String cid = PushHelper.getGetuiPushCid(context);
        // The phone is not checked again here; it is whatever the intent carried.
        LoginControl.performLogin(this,phone, password, cid, new CallBack() {
            @Override
            public void success() {
                dismissLoadingDialog();
                WorkPhoneUtils.updateContactNumber();
                IntentUtil.goToActivity(getApplicationContext(), MainActivity.class);
                // finish drops this screen once MainActivity has been started, so back does not
                // return to it.
                finish();
            }

            @Override
            public void fail(String errorMessage) {
                dismissLoadingDialog();

            }
        });
    }

    @Override
    protected void initData() {
        phone = getIntent().getStringExtra("phone");
        // A missing phone extra shows as the text "null" after the prefix, because string
        // concatenation turns a null into that word.
        descriptionTV.setText("即将登录手机号 " + phone);
    }

    public static void toActivity(Activity activity, String phone) {
        // A null activity starts nothing.
        if (activity != null){
            Intent intent = new Intent(activity, PsdLoginActivity.class);
            intent.putExtra("phone", phone);
            activity.startActivity(intent);
        }
    }

    /**
     * Same two-entry menu as on the first login screen: type 1 for the forgot-password entry and
     * type 0 for code login.
     */
    private void showLogProblemDialog(){
        List<DialogUtil.CenterMenuBuidler.Menu> menuList = new ArrayList<>();
        menuList.add(new DialogUtil.CenterMenuBuidler.Menu("忘记密码", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog != null){
                    dialog.dismiss();
                }
                PhoneActivity.toActivity(PsdLoginActivity.this, 1);
            }
        }));
        menuList.add(new DialogUtil.CenterMenuBuidler.Menu("使用验证码登录", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog != null){
                    dialog.dismiss();
                }
                PhoneActivity.toActivity(PsdLoginActivity.this, 0);
            }
        }));

        // Stored so the handlers above can dismiss it before launching PhoneActivity.
        dialog = DialogUtil.CenterMenuBuidler.init(this).create(menuList, true, true).show();
    }
}
