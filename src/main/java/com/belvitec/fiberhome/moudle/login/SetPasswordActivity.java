/*
 * Lets the user type a new password twice and either set a first password for a phone number or
 * change the logged-in user's password. initData reads the intent extras into phone_number,
 * email_name and isChangePassword, and onClick validates both fields before dispatching on that
 * flag. Setting a first password posts APP005 and then logs in through request006, which saves the
 * session to preferences and opens MainActivity. Changing a password posts Request143 with the
 * stored hash as the old password and returns to SettingActivity. Passwords are sent and stored
 * only as MD5.md5crypt hashes, and the plain "password" preference is cleared each time.
 */
package com.belvitec.fiberhome.moudle.login;

import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.belvitec.R;
import com.belvitec.fiberhome.base.BaseActivity;
import com.belvitec.fiberhome.base.MyApplication;
import com.belvitec.fiberhome.http.CommonServer;
import com.belvitec.fiberhome.http.Servers;
import com.belvitec.fiberhome.http.request.Request005;
import com.belvitec.fiberhome.http.request.Request006;
import com.belvitec.fiberhome.http.request.Request143;
import com.belvitec.fiberhome.http.response.ResponseCommon;
import com.belvitec.fiberhome.http.response.UserInfo;
import com.belvitec.fiberhome.moudle.MainActivity;
import com.belvitec.fiberhome.moudle.me.SettingActivity;
import com.belvitec.fiberhome.moudle.register_login.control.LoggedUser;
import com.belvitec.fiberhome.moudle.register_login.control.UserSession;
import com.belvitec.fiberhome.moudle.workphone.WorkPhoneUtils;
import com.belvitec.fiberhome.util.GsonUtils;
import com.belvitec.fiberhome.util.IntentUtil;
import com.belvitec.fiberhome.util.LogUtil;
import com.belvitec.fiberhome.util.MD5;
import com.belvitec.fiberhome.util.MyHttpUtils;
import com.belvitec.fiberhome.util.MyTextUtils;
import com.belvitec.fiberhome.util.PreferenceUtils;
import com.belvitec.fiberhome.util.ToastUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 设置密码
 */
public class SetPasswordActivity extends BaseActivity implements
		android.view.View.OnClickListener {
	private EditText et_psd1, et_psd2;
	private Button btn_ok;
	/**
	 * Text of both fields, read again from the EditTexts at the start of every onClick.
	 */
	private String psd1, psd2;
	private ToggleButton show_psd;
	private String email_name;
	private String phone_number;
	/**
	 * Underline views below each field: the focused field's line gets line_edit_focus and the
	 * other gets line_edit.
	 */
	private View line_psd1, line_psd2;
	private TextView tv_hint_title2;
	/**
	 * Intent extras kept from initData and set to null once APP005 succeeds.
	 */
	private Bundle bundle;
	// 是否是修改密码，或者初始密码
	private boolean isChangePassword;

	@Override
	protected int setContentViewResId() {
		return R.layout.activity_set_password;
	}

	@Override
	protected void initView() {
		addLeftReturnMenu();
		et_psd1 = (EditText) findViewById(R.id.et_psd1);
		et_psd2 = (EditText) findViewById(R.id.et_psd2);
		btn_ok = (Button) findViewById(R.id.btn_ok);
		show_psd = (ToggleButton) findViewById(R.id.show_psd);
		line_psd1 = findViewById(R.id.line_psd1);
		line_psd2 = findViewById(R.id.line_psd2);
		tv_hint_title2 = (TextView) findViewById(R.id.tv_hint_title2);

		btn_ok.setOnClickListener(this);
		show_psd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				switch (buttonView.getId()) {
				case R.id.show_psd:
					if (isChecked) {
						// Checked shows the text as a visible-password variation in both fields at
						// once.
						et_psd1.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
						et_psd2.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					} else {
						// Unchecked restores masked text input.
						et_psd1.setInputType(InputType.TYPE_CLASS_TEXT
								| InputType.TYPE_TEXT_VARIATION_PASSWORD);
						et_psd2.setInputType(InputType.TYPE_CLASS_TEXT
								| InputType.TYPE_TEXT_VARIATION_PASSWORD);
					}
					break;
				default:
					break;
				}
			}
		});
		et_psd1.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					line_psd1.setBackgroundResource(R.color.line_edit_focus);
					line_psd2.setBackgroundResource(R.color.line_edit);
				}
			}
		});
		et_psd2.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					line_psd2.setBackgroundResource(R.color.line_edit_focus);
					line_psd1.setBackgroundResource(R.color.line_edit);
				}
			}
		});

		// Start on the first field with its underline already highlighted.
		et_psd1.setFocusable(true);
		line_psd1.setBackgroundResource(R.color.line_edit_focus);
		et_psd1.requestFocus();

	}

	@Override
	protected void initData() {
		// tv_hint_title2 is written below, so initView must already have found it; with no extras
		// nothing is read and the phone hint stays unset.
		bundle = getIntent().getExtras();
		if (bundle != null) {
			phone_number = bundle.getString("phone_number");
			email_name = bundle.getString("email_name");
			isChangePassword = bundle.getBoolean("isChangePassword", false);
			LogUtil.i("isChangePassword:" + isChangePassword);
			// In change mode the logged-in UserInfo, when present, replaces the phone and email
			// passed in the extras.
			if (isChangePassword) {
				titleView.setTitle("修改密码");
				UserInfo userInfo = MyApplication.getApplication()
						.getUserInfo();
				if (userInfo != null) {
					phone_number = userInfo.mobile;
					email_name = userInfo.email;
				}
			}
			tv_hint_title2.setText("手机号: " + phone_number);
		}
	}

	@Override
	public void onClick(View v) {
		psd1 = et_psd1.getText().toString();
		psd2 = et_psd2.getText().toString();
		switch (v.getId()) {
		case R.id.btn_ok:
			// Checks run in order: first empty, second empty, mismatch, Chinese characters,
			// length; only the first failure is shown.
			if (MyTextUtils.isEmpty(psd1)) {
				ToastUtil.showShort(context, "设置密码不能为空");
			} else if (MyTextUtils.isEmpty(psd2)) {
				ToastUtil.showShort(context, "确认密码不能为空");
			} else if (!psd1.equals(psd2)) {
				ToastUtil.showShort(context, "两次密码输入不一致，请再次输入");
			} else {
				// Matches any character in the common CJK ideograph range, so "abc密码123" is
				// rejected.
				Pattern p = Pattern.compile("[\u4E00-\u9FA5]");
				Matcher m = p.matcher(psd1);
				if (m.find()) {
					ToastUtil.showShort(context, "密码不能输入中文");
				} else if (psd1.length() < 6 || psd1.length() > 20) {
					ToastUtil.showShort(context, "请输入6-20位设置密码");
				} else {
					// The loading dialog opened here stays up until the chosen request's callback
					// dismisses it.
					if (isChangePassword) {
						showLoadingDialog("修改中");
						request143(psd2);

					} else {
						showLoadingDialog("设置中");
						request005(psd2);

					}

				}
			}
			break;

		default:
			break;
		}
	}

	private void request005(final String psd2) {
		Request005 request005 = new Request005();
		request005.msgId = "APP005";
		request005.mobile = phone_number;
		// The mail field is left out of the request when no email was given.
		if (!MyTextUtils.isEmpty(email_name)) {
			request005.mail = email_name;
		}
		// The hash is sent; the plain psd2 is passed on to loginGoMain, which hashes it again for
		// the login request.
		request005.password = MD5.md5crypt(psd2);
		String requestString = gson.toJson(request005);
		MyHttpUtils.post(context, Servers.server_network, requestString,
				new MyHttpUtils.RequestCallback() {

					@Override
					public void success(String result) {
						// A null result only closes the dialog and shows no message.
						if (result == null) {
							dismissLoadingDialog();
						} else {
							LogUtil.i(result);
							ResponseCommon common = GsonUtils.fromJson(result,
									ResponseCommon.class);
							if (common != null) {
								// On code 0 the dialog stays open while loginGoMain continues into
								// the login request.
								if (common.code == 0) {
									bundle = null;
									loginGoMain(phone_number, psd2,
											isChangePassword);
								} else {
									dismissLoadingDialog();
									ToastUtil.showShort(
											getApplicationContext(),
											common.message);
								}
							}
						}
					}
				});
	}

	/**
	 * 修改密码
	 * 
	 * @param psd
	 */
	private void request143(final String psd) {
		Request143 request005 = new Request143();
		request005.mobile = phone_number;
		// The old password is the hash saved under "md5password" at the last login or change, or
		// "" if none is stored.
		request005.password = MD5.md5crypt(psd);
		request005.oldPassword = PreferenceUtils.getPrefString(
				getApplicationContext(), "md5password", "");
		String requestString = gson.toJson(request005);
		MyHttpUtils.post(context, CommonServer.server_network_user,
				requestString, new MyHttpUtils.RequestCallback() {

					@Override
					public void success(String result) {
						// The dialog is closed before the result is checked, so every outcome ends
						// with it hidden.
						dismissLoadingDialog();
						if (result != null) {
							LogUtil.i(result);
							ResponseCommon common = GsonUtils.fromJson(result,
									ResponseCommon.class);
							if (common != null) {
								// On success the new hash replaces the stored one, and the plain
								// password is blanked both in preferences and in the session user.
								if (common.code == 0) {
									showToast("密码修改成功");
									PreferenceUtils.setPrefString(
											getApplicationContext(), "md5password",
											MD5.md5crypt(psd));
									PreferenceUtils.setPrefString(
											getApplicationContext(), "password", "");
									LoggedUser loggedUser = UserSession
											.session().getCurrentUser();
									loggedUser.password = "";
									UserSession.session().setCurrentUser(
											loggedUser);
									IntentUtil.goToActivity(
											getApplicationContext(),
											SettingActivity.class);
								} else {
									ToastUtil.showShort(
											getApplicationContext(),
											common.message);
								}
							}
						}
					}
				});
	}

	/**
	 * 登录跳转到主页面
	 */
	private void loginGoMain(String mobile, String password,
			boolean isChangePassword) {
		// With true, it stores the hash and opens settings as request143 does; with false, it logs
		// in with the new password.
		if (isChangePassword) {
			dismissLoadingDialog();
			PreferenceUtils.setPrefString(getApplicationContext(), "md5password",
					MD5.md5crypt(password));
			PreferenceUtils.setPrefString(getApplicationContext(), "password", "");
			IntentUtil.goToActivity(getApplicationContext(),
					SettingActivity.class);
		} else {
			request006(mobile, password, isChangePassword);
		}
	}

	private void request006(final String mobile, final String password,
			boolean isChangePassword) {
		Request006 request006 = new Request006();
		request006.msgId = "APP006";
		request006.mobile = mobile;
		// The plain password arrives here and is hashed for the request; the same hash is stored
		// under "md5password" on success.
		request006.password = MD5.md5crypt(password);
		request006.device = Build.MODEL;
		request006.system = Build.VERSION.RELEASE;
		request006.version = ""
				+ MyApplication.getApplication().versionName;
		request006.systemType = "1";
		// The registration id is null when no "regId" has been saved.
		request006.registrationId = PreferenceUtils
				.getPrefString(context, "regId", null);
		String requestString = gson.toJson(request006);
		MyHttpUtils.post(true, getApplicationContext(),
				Servers.server_network_user, requestString,
				new MyHttpUtils.RequestCallback() {

					@Override
					public void success(String result) {
						dismissLoadingDialog();
						if (result != null) {
							LogUtil.i(result);
							dismissLoadingDialog();
							if (result != null) {
								ResponseCommon common = GsonUtils.fromJson(
										result, ResponseCommon.class);
								if (common != null) {
									// On success the returned UserInfo is marked online and kept
									// in MyApplication, and preferences receive the group limit,
									// auto-login flag, username, password hash, adminId, address
									// list as JSON and login time, before MainActivity opens and
									// this screen finishes.
									if (common.code == 0) {
										UserInfo userInfo = common.resultMap.userInfo;
										userInfo.isOnLine = true;
										MyApplication.getApplication()
												.setUserInfo(userInfo);
										PreferenceUtils
												.setPrefInt(
														getApplicationContext(),
														"quanzilimit",
														common.resultMap.userInfo.maxlimit);
										PreferenceUtils
												.setPrefBoolean(
														getApplicationContext(),
														"isAutoLogin", true);
										PreferenceUtils
												.setPrefString(
														getApplicationContext(),
														"username", mobile);
										PreferenceUtils
												.setPrefString(
														getApplicationContext(),
														"md5password", MD5.md5crypt(password));
										PreferenceUtils
												.setPrefString(
														getApplicationContext(),
														"password", "");
										PreferenceUtils
												.setPrefString(
														getApplicationContext(),
														"adminId",
														""
																+ common.resultMap.adminId);
										PreferenceUtils
												.setPrefString(context,
														"sign_address_list",
														gson.toJson(common.resultMap.mapAddress));
										PreferenceUtils.setPrefLong(context,
												"pref_last_login_time",
												System.currentTimeMillis());
										IntentUtil.goToActivity(
												getApplicationContext(),
												MainActivity.class);
										finish();

									} else {
										// On failure the server message is shown and the login
										// screen opens.
										ToastUtil.showShort(
												getApplicationContext(),
												common.message);
										Bundle bundle = new Bundle();
										bundle.putString("phone_number",
												phone_number);
										bundle.putString("password", psd2);
										IntentUtil.goToActivity(
												getApplicationContext(),
												LoginActivity.class);
									}
								}
							}
						}
					}
				});
		// Runs once the post call returns, whatever the login result.
		WorkPhoneUtils.resetLeftTime();
	}

}
