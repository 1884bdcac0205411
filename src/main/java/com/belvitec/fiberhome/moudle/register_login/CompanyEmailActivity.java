/*
 * Collects a company email and its password, checks them with the user server (request 128) to get
 * a company id, sends that id with the email and phone to the company server (request 117), and
 * then logs the user in and opens the main screen. The chain runs verifyEmailAction, then
 * requestCompanyVerify, then sendLoginAction, and each step starts only from the previous step's
 * onSuccess. All three steps share the phone, password and type that initData reads from the
 * launching Intent. Type 0 comes from the three-argument toActivity and adds a skip action in the
 * title bar that goes straight to login. Type 1 comes from the one-argument toActivity, which
 * fills phone and password from the current session.
 */
package com.belvitec.fiberhome.moudle.register_login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.belvitec.R;
import com.belvitec.fiberhome.base.ActivityCollector;
import com.belvitec.fiberhome.base.BaseActivity;
import com.belvitec.fiberhome.base.network.YQNetCallBack;
import com.belvitec.fiberhome.base.network.YQNetWork;
import com.belvitec.fiberhome.http.CommonServer;
import com.belvitec.fiberhome.http.request.Request117;
import com.belvitec.fiberhome.http.request.Request128;
import com.belvitec.fiberhome.http.response.BaseResponse;
import com.belvitec.fiberhome.http.response.ResponseCommon;
import com.belvitec.fiberhome.moudle.MainActivity;
import com.belvitec.fiberhome.moudle.register_login.control.CallBack;
import com.belvitec.fiberhome.moudle.register_login.control.LoginControl;
import com.belvitec.fiberhome.moudle.register_login.control.UserSession;
import com.belvitec.fiberhome.util.DialogUtil;
import com.belvitec.fiberhome.util.GsonUtils;
import com.belvitec.fiberhome.util.IntentUtil;
import com.belvitec.fiberhome.util.PreferenceUtils;

import it.sauronsoftware.base64.Base64;

public class CompanyEmailActivity extends BaseActivity {
	
	private EditText emailET, psdET;
	private Button verifyBTN;
	private View line_name,line_psd;

	/**
	 * Both values come from Intent extras. The password may be empty, and then sendLoginAction
	 * uses the stored MD5 password instead.
	 */
	private String phone,password;
	private int type; // type:0,登录;type:1,更新;
	
	@Override
	protected int setContentViewResId() {
		return R.layout.activity_company_email;
	}

	@Override
	protected void initView() {
		addLeftReturnMenu();
		emailET = (EditText) findViewById(R.id.edit_name);
		psdET = (EditText) findViewById(R.id.edit_psd);
		verifyBTN = (Button) findViewById(R.id.btn_verify);
		// The button starts disabled because both fields start empty; the shared TextWatcher below
		// enables it once both hold text.
		verifyBTN.setEnabled(false);
		
		line_name = findViewById(R.id.line_name);
		line_psd = findViewById(R.id.line_psd);
		// The email underline starts in the focus colour, and the two focus listeners then swap
		// the colours as focus moves between the fields.
		line_name.setBackgroundResource(R.color.line_edit_focus);
		emailET.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					line_name.setBackgroundResource(R.color.line_edit_focus);
				}else {
					line_name.setBackgroundResource(R.color.line_edit);
				}
			}
		});
		psdET.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					line_psd.setBackgroundResource(R.color.line_edit_focus);
				}else {
					line_psd.setBackgroundResource(R.color.line_edit);
				}
			}
		});
		
		// One watcher serves both fields and re-reads both on every change, so the button state
		// always reflects the pair. The email is trimmed, so spaces alone don't count, but the
		// password is not trimmed.
		TextWatcher tW = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				String email = emailET.getText().toString().trim();
				String psd = psdET.getText().toString();
				if (email.length() != 0 && psd.length() != 0) {
					verifyBTN.setEnabled(true);
				}else {
					verifyBTN.setEnabled(false);
				}
			}
		};
		emailET.addTextChangedListener(tW);
		psdET.addTextChangedListener(tW);

		verifyBTN.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				verifyEmailAction();
			}
		});
	}

	@Override
	protected void initData() {
		phone = getIntent().getStringExtra("phone");
		password = getIntent().getStringExtra("password");
		// A missing type extra defaults to 0, the login flow, which is the only case that adds the
		// skip action.
		type = getIntent().getIntExtra("type", 0);
		if (type == 0) {
			titleView.addRightText(this,new OnClickListener() {
				@Override
				public void onClick(View v) {
					showSkipVerifyDialog();
				}
			}, "跳过");
		}
	}
	
	/********************************** 输入邮箱，获取企业id请求（request=128）**********************************/

	private void verifyEmailAction() {
		// requestCompanyVerify does not show the loading dialog again; it only dismisses it in its
		// own onFinish.
		showLoadingDialog("验证中...");
		final String email = emailET.getText().toString().trim().replaceAll("@", "@");
		final String psd = psdET.getText().toString();
		Request128 request128 = new Request128();
		request128.mail = email;
		// The mailbox password is sent Base64-encoded and untrimmed, exactly as typed.
		request128.mailPassword = Base64.encode(psd);
		// Request 128 goes to the user server and request 117 to the company server; the companyId
		// returned here is what links the two.
		YQNetWork yqNetWork = new YQNetWork(this,CommonServer.server_network_user);
		yqNetWork.postRequest(false, request128 , new YQNetCallBack<ResponseCommon>(){
			@Override
			public void onSuccess(ResponseCommon result) {
				super.onSuccess(result);
				// The companyId is taken from the response's resultMap and passed on with the
				// trimmed email.
				requestCompanyVerify(result.resultMap.companyId, email);
			}
			
			@Override
			public ResponseCommon parse(String jsonStr) {
				return GsonUtils.fromJson(jsonStr, ResponseCommon.class);
			}
			
			@Override
			public void onError(int code, String message) {
				// Errors only reach the base callback, so the chain stops here and the user stays
				// on this screen to retry.
				super.onError(code, message);
			}
			
			@Override
			public void onFinish() {
				dismissLoadingDialog();
			}
		});
	}

	/********************************** 企业邮箱验证请求（request= 117）**********************************/
	
	private void requestCompanyVerify(String companyId, String email) {
		Request117 request117 = new Request117();
		request117.companyId = companyId;
		request117.email = email;
		// The mobile sent with the company check is the phone from the Intent, the same number
		// later used for login.
		request117.mobile = phone;
		YQNetWork yqNetWork = new YQNetWork(this,CommonServer.server_network_company);
		yqNetWork.postRequest(false, request117 , new YQNetCallBack<BaseResponse>(){
			@Override
			public void onSuccess(BaseResponse result) {
				super.onSuccess(result);
				// Login starts only after the company server accepts the email and company id.
				sendLoginAction();
			}
			
			@Override
			public void onFinish() {
				dismissLoadingDialog();
			}
		});
	}

	/********************************** 登录 **********************************/

	private void sendLoginAction() {
		// 客户端注册Id
		showLoadingDialog();
		// The push registration id stored under "regId", or null if none was saved; it is passed
		// unchanged to the login call.
		final String cid = PreferenceUtils.getPrefString(context, "regId", null);
		// A null or empty Intent password selects the MD5 login, which uses the value stored under
		// "md5password" and "" when that is absent.
		if (TextUtils.isEmpty(password)) {
			LoginControl.performLoginMD5(this, phone, PreferenceUtils.getPrefString(context,"md5password", ""), cid, new CallBack() {
				@Override
				public void success() {
					dismissLoadingDialog();
					// The MainActivity tracked by ActivityCollector is finished before a fresh one
					// is started.
					ActivityCollector.finishActivity(MainActivity.class);
					
					IntentUtil.goToActivity(getApplicationContext(), MainActivity.class);
					finish();
				}

				@Override
				public void fail(String message) {
					// On failure only the dialog closes, and the user stays on this screen.
					dismissLoadingDialog();
				}
			});
		}else {
			LoginControl.performLogin(this, phone, password, cid, new CallBack() {
				@Override
				public void success() {
					dismissLoadingDialog();
					ActivityCollector.finishActivity(MainActivity.class);
					
					IntentUtil.goToActivity(getApplicationContext(), MainActivity.class);
					finish();
				}

				@Override
				public void fail(String message) {
					dismissLoadingDialog();
				}
			});
		}
	}
	
	/********************************** 放弃认证 **********************************/
	
	private void showSkipVerifyDialog() {
		// A generic confirm layout is reused: btn_confirm is relabelled as the skip button, and
		// btn_cancel only closes the dialog.
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_confirm_style_blue_update, null);
		final Dialog dialog = DialogUtil.getMenuDialog(this, view, Gravity.CENTER);
		TextView tv = (TextView) dialog.findViewById(R.id.tx_title);
		TextView tx_msg = (TextView) dialog.findViewById(R.id.tx_msg);
		Button pass = (Button) dialog.findViewById(R.id.btn_confirm);
		pass.setText("跳过");
		Button photograph = (Button) dialog.findViewById(R.id.btn_cancel);

		tx_msg.setText("跳过企业信息验证，将无法查看您所在企业的资讯。是否跳过？");
		photograph.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		pass.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				// Skipping runs the same login as a successful verification, just without the two
				// company requests.
				sendLoginAction();
			}
		});
		dialog.show();
	}
	
	/********************************** 跳转 **********************************/
	
	// type:0,登录;type:1,更新;
	public static void toActivity(Activity activity, String phone, String password) {
		// Login-flow entry with type 0, so the skip action is offered.
		Intent intent = new Intent(activity,CompanyEmailActivity.class);
		intent.putExtra("phone", phone);
		intent.putExtra("password", password);
		intent.putExtra("type", 0);
		activity.startActivity(intent);
	}
	
	/**
	 * Update-flow entry with type 1. It reads the current session user, so a user must already be
	 * logged in.
	 */
	public static void toActivity(Activity activity) {
		Intent intent = new Intent(activity,CompanyEmailActivity.class);
		intent.putExtra("phone", UserSession.session().getCurrentUser().account);
		intent.putExtra("password", UserSession.session().getCurrentUser().password);
		intent.putExtra("type", 1);
		activity.startActivity(intent);
	}
}
