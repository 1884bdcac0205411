/*
 * Lets the user enter an 11-digit phone number and sends it in an APP003 request together with
 * type and oldType, taken from the launching extras. On response code 0 it opens TestCodeActivity
 * with the incoming bundle plus the number. onClick validates the input. request003 builds and
 * posts the JSON and keeps the RequestCall in post, so cancelling the loading dialog can abort the
 * request.
 */
package com.belvitec.fiberhome.moudle.login;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.JsonSyntaxException;
import com.belvitec.R;
import com.belvitec.fiberhome.base.BaseActivity;
import com.belvitec.fiberhome.http.CommonServer;
import com.belvitec.fiberhome.http.request.Request003;
import com.belvitec.fiberhome.http.response.ResponseCommon;
import com.belvitec.fiberhome.util.GsonUtils;
import com.belvitec.fiberhome.util.IntentUtil;
import com.belvitec.fiberhome.util.LogUtil;
import com.belvitec.fiberhome.util.MyHttpUtils;
import com.belvitec.fiberhome.util.MyTextUtils;
import com.belvitec.fiberhome.util.ToastUtil;
import com.zhy.http.okhttp.request.RequestCall;

public class ImportPhoneActivity extends BaseActivity implements View.OnClickListener {
	private EditText et_phone_num;// 手机号
	private Button btn_next;// 下一步
	private View line_phone;
	private Bundle bundle;
	/**
	 * Kept so onCancelLoadingDialogListener can cancel the request still in flight.
	 */
	private RequestCall post;

	private String type;
	/**
	 * Stays 0 unless type parses to 1 or 2, in which case it takes that same value.
	 */
	private int oldType;

	@Override
	protected int setContentViewResId() {
		return R.layout.activity_import_phonenum;
	}

	@Override
	protected void initView() {
		addLeftReturnMenu();
		line_phone = findViewById(R.id.line_phone);
		et_phone_num = (EditText) findViewById(R.id.et_phone_num);
		btn_next = (Button) findViewById(R.id.btn_next);
		btn_next.setOnClickListener(this);
		line_phone.setBackgroundResource(R.color.line_edit);
		et_phone_num.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					line_phone.setBackgroundResource(R.color.line_edit_focus);
				} else {
					line_phone.setBackgroundResource(R.color.line_edit);
				}
			}
		});
	}

	@Override
	protected void initData() {
		bundle = getIntent().getExtras();
		if (bundle != null) {
			type = bundle.getString("type");
            // When extras are present, "type" must be a numeric string for parseInt to succeed.
            if (Integer.parseInt(type) == 1) {
                oldType = 1;
            } else if (Integer.parseInt(type) == 2) {
                oldType = 2;
            }
			// A category of 1 switches the title to the change-login-phone wording; any other
			// value, or -1 when absent, keeps the layout's title.
			int category = bundle.getInt("category", -1);
			if (category == 1) {
				titleView.setTitle("更改登录手机");
			}
		}
        // The field starts empty each time initData runs.
        et_phone_num.setText("");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_next:
			final String phoneNum = et_phone_num.getText().toString().trim();
			if (MyTextUtils.isEmpty(phoneNum)) {
				ToastUtil.showShort(context, "手机号输入有误，请重新输入");
				return;
			}
			// The trimmed length must be exactly 11; a 10-character entry gets the same toast as
			// an empty one.
			if (phoneNum.length()!=11) {
				ToastUtil.showShort(context, "手机号输入有误，请重新输入");
				return;
			}
			showLoadingDialog("验证中");
			request003(phoneNum);
			break;

		default:
			break;
		}
	}

	@Override
	public void onCancelLoadingDialogListener() {
		if (post != null) {
			post.cancel();
		}
	}

	private void request003(final String phoneNum) {
		Request003 request003 = new Request003();
		request003.msgId = "APP003";
		request003.mobile = phoneNum;
		request003.type = type;
		request003.oldType = oldType;
		// The request is serialized with the activity's shared gson instance and logged before
		// sending.
		String requestString = gson.toJson(request003);
		LogUtil.i(requestString);
		post = MyHttpUtils.post(getApplicationContext(), CommonServer.server_network, requestString,
				new MyHttpUtils.RequestCallback() {
					@Override
					public void success(String result) {
						try {
							// A null result only closes the dialog, with no message to the user.
							if (result == null) {
								dismissLoadingDialog();
							} else {
								// The dialog is closed before parsing, so it also closes when
								// parsing throws.
								dismissLoadingDialog();
								ResponseCommon common = GsonUtils.fromJson(result, ResponseCommon.class);
								if (common != null) {
									LogUtil.i(result);
									if (common.code == 0) {
										// The number is added to the launching extras, so
										// TestCodeActivity receives type, category and
										// phone_number together.
										bundle.putString("phone_number", phoneNum);
										IntentUtil.goToActivity(context, TestCodeActivity.class, bundle);
									} else {
										// A non-zero code shows the server's message and keeps the
										// user on this screen.
										ToastUtil.showShort(context, common.message);
									}
								}
							}
						} catch (JsonSyntaxException e) {
							e.printStackTrace();
							LogUtil.i("数据解析异常");
						}
					}
				});
	}
}
