/*
 * Lets a user prove they own a company email account by checking its address and password on the
 * server, and then moves on to ImportPhoneActivity. initView wires up the views, and initData
 * reads a "category" extra from the launching intent, where 1 means the signed-in user's email is
 * filled in and locked. When the email field loses focus, an APP001 check runs and the tick icon
 * is set through goodEmail or errorEmail. The button sends APP002 with the Base64-encoded
 * password, and code 0 forwards the same extras plus the address. Both requests drop the trailing
 * ".cn" from addresses ending in "@corp.example.cn".
 */
package com.belvitec.fiberhome.moudle.login;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonSyntaxException;
import com.belvitec.R;
import com.belvitec.fiberhome.base.BaseActivity;
import com.belvitec.fiberhome.base.MyApplication;
import com.belvitec.fiberhome.http.Servers;
import com.belvitec.fiberhome.http.request.Request001;
import com.belvitec.fiberhome.http.request.Request002;
import com.belvitec.fiberhome.http.response.ResponseCommon;
import com.belvitec.fiberhome.util.GsonUtils;
import com.belvitec.fiberhome.util.IntentUtil;
import com.belvitec.fiberhome.util.LogUtil;
import com.belvitec.fiberhome.util.MyHttpUtils;
import com.belvitec.fiberhome.util.MyTextUtils;
import com.belvitec.fiberhome.util.NetUtils;
import com.belvitec.fiberhome.util.ToastUtil;

import it.sauronsoftware.base64.Base64;

public class RegisterActivity extends BaseActivity implements
		android.view.View.OnClickListener {
	
	public static final int UPDATE_ARR = 0;
	private TextView rg_text;
	private EmailAutoCompleteTextView et_email_name;
	private EditText et_psd;
	private Button btn_test_email;
	private long startTime;
	/**
	 * Extras of the launching intent, kept so that they can be extended with "email_name" and
	 * passed on unchanged to ImportPhoneActivity.
	 */
	private Bundle bundle;
	// 1:更改登录电话
	private int category;
	private ImageView iv_email;
	private View line_name, line_psd;

	@Override
	protected int setContentViewResId() {
		return R.layout.activity_register;
	}

	@Override
	protected void initView() {
		rg_text = (TextView) findViewById(R.id.rg_text);
		addLeftReturnMenu();
		et_email_name = (EmailAutoCompleteTextView) findViewById(R.id.et_email_name);
		et_psd = (EditText) findViewById(R.id.et_psd);
		btn_test_email = (Button) findViewById(R.id.btn_test_email);
		iv_email = (ImageView) findViewById(R.id.cb_email);
		line_name = findViewById(R.id.line_name);
		line_psd = findViewById(R.id.line_psd);

		btn_test_email.setOnClickListener(this);

		// The name underline starts highlighted because the email field is the one meant to hold
		// focus first.
		line_name.setBackgroundResource(R.color.line_edit_focus);

	}

	@Override
	protected void initData() {
		bundle = getIntent().getExtras();
		// Is -1 when the key is missing, and only 1 switches to the change-login-phone mode.
		category = bundle.getInt("category", -1);
		if (category == 1) {
			// 更改登录电话
			titleView.setTitle("更改登录手机");
			rg_text.setText("请输入公司邮箱账号：");
			et_email_name.setText(MyApplication.getApplication().getUserInfo()
					.getEmail());
			et_email_name.setEnabled(false);
			// The stored account email is marked valid at once, with no APP001 check, because the
			// field is disabled and cannot change.
			goodEmail();
		} else {
			et_email_name.requestFocus();
		}
		// Puts the cursor after any text already present, such as the prefilled email.
		int indexName = et_email_name.getText().toString().length();
		et_email_name.setSelection(indexName);
		int indexPsd = et_psd.getText().toString().length();
		et_psd.setSelection(indexPsd);
		et_email_name
				.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus) {
							line_name
									.setBackgroundResource(R.color.line_edit_focus);
							line_psd.setBackgroundResource(R.color.line_edit);
							iv_email.setVisibility(View.INVISIBLE);
						} else {
							// The focus-loss branch validates the trimmed text: empty shows a
							// toast, and in category 1 nothing is sent.
							String email_name = et_email_name.getText()
									.toString().trim();
							if (TextUtils.isEmpty(email_name)) {
								ToastUtil.showShort(RegisterActivity.this,
										"邮箱不能为空");
							} else {
								if (category != 1) {
									if (email_name
											.endsWith("@corp.example.cn")) {
										email_name = email_name.substring(0,
												email_name.lastIndexOf(".cn"));
									}
									request001(email_name);
								}
							}
						}
					}
				});
		et_psd.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					line_name.setBackgroundResource(R.color.line_edit);
					line_psd.setBackgroundResource(R.color.line_edit_focus);
				}
			}
		});
	}

	/**
	 * 测试邮箱真实性
	 * 
	 * @param email_name
	 */
	private void request001(String email_name) {
		Request001 app001 = new Request001();
		app001.msgId = "APP001";
		app001.mail = email_name;
		String requestString = gson.toJson(app001);
		MyHttpUtils.post(getApplicationContext(), Servers.server_network,
				requestString, new MyHttpUtils.RequestCallback() {
					@Override
					public void success(String result) {
						// A null result leaves the icon as it was and shows nothing.
						if (result != null) {
							try {
								LogUtil.i(result);
								ResponseCommon resonseCommon = GsonUtils
										.fromJson(result, ResponseCommon.class);
								if (resonseCommon != null
										&& resonseCommon != null) {
									// Code 0 means the server accepted the address; any other code
									// shows the server's message and marks the icon unchecked.
									if (resonseCommon.code == 0) {
										goodEmail();
									} else {
										ToastUtil.showShort(context,
												resonseCommon.message);
										errorEmail();
									}
								}
							} catch (JsonSyntaxException e) {
								e.printStackTrace();
							}
						}
					}
				});

	}

	private void errorEmail() {
		iv_email.setVisibility(View.VISIBLE);
		iv_email.setBackgroundResource(R.drawable.checkbox_normal);
	}

	private void goodEmail() {
		iv_email.setVisibility(View.VISIBLE);
		iv_email.setBackgroundResource(R.drawable.checkbox_pressed);
	}

	@Override
	public void onClick(View v) {
		// The checks run in order (email, password, network), and the first failure shows a toast
		// and sends nothing.
		String email_name = et_email_name.getText().toString();
		String psd = et_psd.getText().toString();
		switch (v.getId()) {
		case R.id.btn_test_email:
			if (MyTextUtils.isEmpty(email_name)) {
				ToastUtil.showShort(context, "请输入邮箱账号");
			} else if (MyTextUtils.isEmpty(psd)) {
				ToastUtil.showShort(context, "请输入邮箱密码");
			} else if (!NetUtils.hasNetwork(context)) {
				ToastUtil.showShort(context, R.string.net_error);
			} else {
				if (email_name.endsWith("@corp.example.cn")) {
					email_name = email_name.substring(0,
							email_name.lastIndexOf(".cn"));
				}
				startTime = System.currentTimeMillis();
				// The dialog is closed in the request002 callback.
				showLoadingDialog("验证邮箱中");
				request002(email_name, psd);
			}
			break;

		default:
			break;
		}
	}

	private void request002(final String email_name, String psd) {
		Request002 request002 = new Request002();
		request002.msgId = "APP002";
		request002.mail = email_name;
		// The password is Base64-encoded, not hashed, before sending.
		request002.mailPassword = Base64.encode(psd);
		MyHttpUtils.post(this, Servers.server_network, GsonUtils.toJson(request002), new MyHttpUtils.RequestCallback() {
			
			@Override
			public void success(String result) {
				// The dialog closes before the result is inspected, so a null result just ends the
				// wait silently.
				dismissLoadingDialog();
				if (result !=null) {
					ResponseCommon resonseCommon = GsonUtils.fromJson(result, ResponseCommon.class);
					if (resonseCommon != null) {
						if (resonseCommon.code == 0) {
							// The forwarded bundle still holds "category" from the incoming
							// intent, with the trimmed email added.
							bundle.putString("email_name", email_name);
							IntentUtil.goToActivity(getApplicationContext(), ImportPhoneActivity.class, bundle);
						} else {
							dismissLoadingDialog();
							ToastUtil.showShort(context, resonseCommon.message);
						}
					}
				}
			}
		});
	}

}
