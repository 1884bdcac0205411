/*
 * Shows where the SMS code went, runs a 90-second countdown before a resend link appears, and
 * checks the code once the input view reports it complete. When the check (request 004) succeeds,
 * the type extra picks the next step: 0 logs in with the code, 1 opens SetPasswordActivity in
 * update mode, and 2 opens it in registration mode. A Timer thread lowers timeLong once a second
 * and posts message 0 to the handler. The handler then refreshes the countdown on the thread that
 * created the activity.
 */
package com.belvitec.fiberhome.moudle.register_login;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.belvitec.R;
import com.belvitec.fiberhome.base.BaseActivity;
import com.belvitec.fiberhome.base.network.YQNetCallBack;
import com.belvitec.fiberhome.base.network.YQNetWork;
import com.belvitec.fiberhome.common.view.IdentifyCodeInputTextView;
import com.belvitec.fiberhome.common.view.IdentifyCodeInputTextView.ICTextViewCompleteListener;
import com.belvitec.fiberhome.http.CommonServer;
import com.belvitec.fiberhome.http.request.Request003;
import com.belvitec.fiberhome.http.request.Request004;
import com.belvitec.fiberhome.http.response.BaseResponse;
import com.belvitec.fiberhome.moudle.MainActivity;
import com.belvitec.fiberhome.moudle.register_login.control.CallBack;
import com.belvitec.fiberhome.moudle.register_login.control.LoginControl;
import com.belvitec.fiberhome.util.IntentUtil;
import com.belvitec.fiberhome.util.PreferenceUtils;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class IdentifyCodeActivity extends BaseActivity implements
		ICTextViewCompleteListener {
	private IdentifyCodeInputTextView icTV;
	private TextView telTV,timeTV,resendBTN;
	private View timeLayout;
	
	private String phone;
	/**
	 * The handler is built with the activity, so it runs on that thread; the Timer thread only
	 * sends it messages, and message 0 is the only one handled.
	 */
	Handler handler = new Handler() {
		WeakReference<IdentifyCodeActivity> weakSelf = new WeakReference<IdentifyCodeActivity>(
				IdentifyCodeActivity.this);

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				if (weakSelf.get() != null) {
					weakSelf.get().freshTimeTXT();
				}
			}
		};
	};
	
	/**
	 * Seconds left on the countdown. The Timer thread writes it and freshTimeTXT reads it.
	 */
	private int timeLong = 0;
	
	/**
	 * The Intent's type, defaulting to 0: 0 is login, 1 is update and 2 is registration.
	 */
	private int type;
	
	@Override
	protected int setContentViewResId() {
		return R.layout.activity_identifycode;
	}

	@Override
	protected void initView() {
		addLeftReturnMenu();
		
		icTV = (IdentifyCodeInputTextView) findViewById(R.id.code_input);
		icTV.setICTextViewCompleteListener(this);
		telTV = (TextView) findViewById(R.id.tel_tv);
		timeTV = (TextView) findViewById(R.id.time_num);
		timeLayout = findViewById(R.id.time_layout);
		resendBTN = (TextView) findViewById(R.id.resend_btn);
		// 输入框获取焦点
		icTV.requestFocus();
		
		resendBTN.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				sendIdentifyCode();
			}
		});
	}
	
	// 更新时间显示
	private void freshTimeTXT() {
		timeTV.setText(" "+timeLong);
		// At zero or below, the countdown layout hides and the resend link shows; otherwise the
		// reverse.
		if (timeLong <= 0) {
			timeLayout.setVisibility(View.GONE);
			resendBTN.setVisibility(View.VISIBLE);
		}else{
			timeLayout.setVisibility(View.VISIBLE);
			resendBTN.setVisibility(View.GONE);
		}
	}

	@Override
	protected void initData() {
		phone = getIntent().getStringExtra("phone");
		type = getIntent().getIntExtra("type", 0);
		telTV.setText("验证码已发送至 "+phone+"\n请输入收到的验证码");
		// This first refresh runs while timeLong is still 0, so the resend link shows until the
		// timer's first tick.
		freshTimeTXT();
		startTimerTxt();
	}
	
	private void startTimerTxt() {
		// Each call makes its own Timer. timeLong is reset to 90 before scheduling, and the first
		// tick runs at once and shows 89. After 89 more ticks, about 89 seconds later, it reaches
		// 0, posts the last refresh that reveals resend, and cancels the timer.
		final Timer timer = new Timer();
		TimerTask timerTask = new TimerTask() {
			@Override
			public void run() {
				timeLong = timeLong - 1;
				handler.sendEmptyMessage(0);
				// The cancel check comes after the post, so the final 0 still reaches the handler.
				if (timeLong == 0) {
					timer.cancel();
				}
			}
		};
		timeLong = 90;
		timer.scheduleAtFixedRate(timerTask, 0, 1000);
	}
	
	/********************************** 输入完成，核对验证码 **********************************/
	
	@Override
	public void onComplete(String identifyCode) {
		// Fires when the input view holds a complete code, which then goes straight to the server
		// check.
		sendVerifyCode(identifyCode);
	}

	/*********************************** 发送验证码 *********************************/
	
	private void sendIdentifyCode() {
		showLoadingDialog();
		Request003 request003 = new Request003();
		request003.msgId = "APP003";
		request003.mobile = phone;
		// The resend uses type "4", with oldType 1 when this screen came from registration (type
		// 2) and 2 otherwise.
		request003.type = "4";
		request003.oldType = type==2?1:2;
		YQNetWork yqNetWork = new YQNetWork(this, CommonServer.server_network);
		yqNetWork.postRequest(false, request003, new YQNetCallBack<BaseResponse>() {
			
			@Override
			public void onFinish() {
				dismissLoadingDialog();
			}

			@Override
			public void onSuccess(BaseResponse b) {
				super.onSuccess(b);
				// The countdown restarts only once the server accepts the resend.
				startTimerTxt();
			}
		});
	}
	
	/*********************************** 核对验证码 *********************************/
	
	private void sendVerifyCode(final String identifyCode) {
		showLoadingDialog();
		Request004 request004 = new Request004();
		request004.captcha = identifyCode;
		request004.msgId = "APP004";
		request004.mobile =  phone;
		gson.toJson(request004);
		YQNetWork yqNetWork = new YQNetWork(this, CommonServer.server_network);
		yqNetWork.postRequest(false, request004, new YQNetCallBack<BaseResponse>() {
			
			@Override
			public void onFinish() {
				dismissLoadingDialog();
			}

			@Override
			public void onSuccess(BaseResponse b) {
				super.onSuccess(b);
				// type:0,登录;type:1,更新;type:2,注册;
				if (type == 0) {
					// For login, the verified code also serves as the credential for
					// performGetLoginInfo.
					requestLoginInfo(identifyCode);
				}else if (type == 1) {
					dismissLoadingDialog();
					// The verified code is passed to SetPasswordActivity together with mode 1 for
					// update; type 2 below passes mode 0 for registration.
					SetPasswordActivity.toActivity(IdentifyCodeActivity.this, phone,identifyCode,1);
					finish();
				}else if (type == 2) {
					dismissLoadingDialog();
					SetPasswordActivity.toActivity(IdentifyCodeActivity.this, phone,identifyCode,0);
					finish();
				}
			}
		});
	}
	
	/*********************************** 获取登录信息 *********************************/
	
	private void requestLoginInfo(String code) {
		// 客户端注册Id
		String cid = PreferenceUtils.getPrefString(context, "regId", null);
		// This uses the push id stored under "regId", or null if none was saved, as in
		// CompanyEmailActivity.
		LoginControl.performGetLoginInfo(this, phone, cid, code, new CallBack() {

			@Override
			public void success() {
				dismissLoadingDialog();
				// Unlike CompanyEmailActivity, no existing MainActivity is finished before this
				// one is opened.
				IntentUtil.goToActivity(getApplicationContext(), MainActivity.class);
				finish();
			}

			@Override
			public void fail(String message) {
				// On failure the dialog closes and the user stays here; the countdown and resend
				// link keep working.
				dismissLoadingDialog();
			}
		});
	}

	/*********************************** 跳转 *********************************/
	
	public static void toActivity(Activity activity, String tel ,int type) {
		// Only types 0, 1 and 2 lead anywhere after verification; any other value verifies the
		// code and stays on this screen.
		Intent intent = new Intent(activity, IdentifyCodeActivity.class);
		intent.putExtra("phone", tel);
		intent.putExtra("type", type);
		activity.startActivity(intent);
	}

}
