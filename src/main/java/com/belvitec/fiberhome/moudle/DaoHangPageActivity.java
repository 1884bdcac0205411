/*
 * Routes the app on launch without showing a screen of its own. It reads Base64-encoded "username"
 * and "password" extras from the starting intent. If the stored user info and current session
 * already match the decoded username, it opens MainActivity on tab 1. Otherwise it closes
 * MainActivity and starts the guide page with the credentials, or the plain guide page when either
 * extra is missing. onCreate ends with finish() on every branch.
 */
package com.belvitec.fiberhome.moudle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.belvitec.R;
import com.belvitec.fiberhome.base.ActivityCollector;
import com.belvitec.fiberhome.base.MyApplication;
import com.belvitec.fiberhome.moudle.login.GuidePagesActivity;
import com.belvitec.fiberhome.moudle.login.WelcomeActivity;
import com.belvitec.fiberhome.moudle.register_login.control.UserSession;
import com.belvitec.fiberhome.moudle.workphone.WorkPhoneUtils;
import com.belvitec.fiberhome.util.IntentUtil;
import com.belvitec.fiberhome.util.PreferenceUtils;

/**
 * 欢迎界面
 * 
 */
public class DaoHangPageActivity extends Activity implements View.OnClickListener {

	private ViewPager vp_daohang;
	private ImageView btn_jump;
	private Button btn_go;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		String usernameE = intent.getStringExtra("username");
		String passwordE = intent.getStringExtra("password");

		// 是否有自动登陆
		if (!TextUtils.isEmpty(usernameE) && !TextUtils.isEmpty(passwordE)) {
			// Base64.decode throws IllegalArgumentException on malformed input, and the bytes
			// become a String in the platform default charset.
			String username = new String(Base64.decode(usernameE, Base64.DEFAULT));
			String password = new String(Base64.decode(passwordE, Base64.DEFAULT));    

			// 是否重复登陆
			if (MyApplication.getApplication().getUserInfo() != null
					&& UserSession.session().getCurrentUser() != null
					&& username.equals(MyApplication.getApplication().getUserInfo().email)) {
				// 是否启动群组
				goMain(true);
			} else {
				// Finishing MainActivity first keeps the guide page from opening over a main
				// screen left from an earlier session.
				ActivityCollector.finishActivity(MainActivity.class);
				GuidePagesActivity.toGuidePage(username, password);
			}
		} else {
			GuidePagesActivity.toGuidePage();
		}
		// Runs after the navigation call on every path, so this activity drops out of the back
		// stack.
		finish();
	}

	/**
	 * Calls updateContactNumber before opening MainActivity; true adds tabIndex 1 to the bundle,
	 * false opens it with no extras.
	 */
	private void goMain(boolean isToQuanzi) {
		// 上传联系可不阻碍
		WorkPhoneUtils.updateContactNumber();
		if (isToQuanzi) {
			Bundle bundle = new Bundle();
			bundle.putInt("tabIndex", 1);
			IntentUtil.goToActivity(getApplicationContext(), MainActivity.class, bundle);
		} else {
			IntentUtil.goToActivity(getApplicationContext(), MainActivity.class);
		}
	}

	private void toLogin() {
		// "isFirst" is stored as false before WelcomeActivity opens.
		PreferenceUtils.setPrefBoolean(getApplicationContext(), "isFirst", false);
		IntentUtil.goToActivity(getApplicationContext(), WelcomeActivity.class);
		finish();
	}

	@Override
	public void onClick(View v) {
		// Both btn_jump and btnGO lead to toLogin; other ids do nothing.
		switch (v.getId()) {
		case R.id.btn_jump:
			toLogin();
			break;
		case R.id.btnGO:
			toLogin();
			break;
		}
	}

	private void initAppDefaultSettings() {
		// Stores "sp_chat_unread_remind" as true in the preferences through this activity's
		// context.
		PreferenceUtils.setPrefBoolean(this, "sp_chat_unread_remind", true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
