/*
 * Collects an 11-character phone number, asks the server through YQNetWork to send a verification
 * code for it, and on success opens IdentifyCodeActivity with the number and this screen's type.
 * The type arrives in the launching intent set by toActivity and decides the code type in the
 * request.
 */
package com.belvitec.fiberhome.moudle.register_login;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.belvitec.R;
import com.belvitec.fiberhome.base.BaseActivity;
import com.belvitec.fiberhome.base.network.YQNetCallBack;
import com.belvitec.fiberhome.base.network.YQNetWork;
import com.belvitec.fiberhome.http.CommonServer;
import com.belvitec.fiberhome.http.request.Request003;
import com.belvitec.fiberhome.http.response.BaseResponse;
import com.belvitec.fiberhome.util.KeyBoardUtils;

/**
 * 输入手机号码界面
 */

public class PhoneActivity extends BaseActivity{
    private EditText phoneET;
    private Button nextBTN;
    private View linePhone;
    /**
     * Read once in initData, with 0 when the extra is absent, and passed unchanged to
     * IdentifyCodeActivity.
     */
    private int type;

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_phone;
    }

    @Override
    protected void initView() {
        addLeftReturnMenu();
        phoneET = (EditText) findViewById(R.id.et_phone_num);
        nextBTN = (Button) findViewById(R.id.btn_next);
        linePhone = findViewById(R.id.line_phone);

        phoneET.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b){
                    linePhone.setBackgroundResource(R.color.line_edit_focus);
                }else
                    linePhone.setBackgroundResource(R.color.line_edit);
            }
        });

        nextBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                nextAction();
            }
        });

        phoneET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String mobile = phoneET.getText().toString().trim();
                // Next is enabled only at exactly 11 characters after trimming; 10 or 12 keeps it
                // off. The characters themselves are not checked to be digits.
                nextBTN.setEnabled(mobile.length() == 11);
            }
        });

        phoneET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                if (i == EditorInfo.IME_ACTION_SEND){//这里固定是4了
                    KeyBoardUtils.closeKeybordByEditText(phoneET, getApplicationContext());
                    nextAction();
                }
                // Returning false keeps the keyboard's default handling after the send action.
                return false;
            }
        });

    }

    @Override
    protected void initData() {
        type = getIntent().getIntExtra("type", 0);
    }

    private void nextAction(){
        String mobile = phoneET.getText().toString().trim();
        sendIdentifyCode(mobile);
    }

    //发送手机验证码
    private void sendIdentifyCode(final String mobile){
        // The loading dialog shown here is closed in the callback's onFinish.
        showLoadingDialog();
        Request003 request003 = new Request003();
        request003.msgId= "APP003";
        request003.mobile = mobile;
        // Only type 2 sends "1". For example, type 1 (forgot password) or type 0 (code login)
        // sends "2".
        if (type == 2){
            request003.type = "1";
        }else
            request003.type = "2";

        YQNetWork yqNetWork = new YQNetWork(this, CommonServer.server_network);
        yqNetWork.postRequest(false, request003, new YQNetCallBack() {
            @Override
            public void onFinish() {
                dismissLoadingDialog();
            }

            @Override
            public void onSuccess(BaseResponse result) {
                super.onSuccess(result);
                // The next screen opens only in onSuccess, after the base callback's own success
                // handling has run.
                IdentifyCodeActivity.toActivity(PhoneActivity.this, mobile, type);
            }
        });
    }

    /**
     * Static launcher that sets the "type" extra under the key initData reads.
     */
    public static void toActivity(Activity activity, int type){
        Intent intent = new Intent(activity, PhoneActivity.class);
        intent.putExtra("type", type);
        activity.startActivity(intent);
    }
}
