/*
 * Screen for naming and binding a set-top box. The box's mac, software version, optional time and
 * existing name arrive as intent extras and are displayed, and the name can be edited. Submitting
 * a non-empty name closes the keyboard and sends request TV004, with mac, nick, user id and
 * version, to the TV server. A code 0 response shows a success toast and finishes the screen; any
 * other code shows the server's message.
 */
package com.belvitec.fiberhome.moudle.me;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.belvitec.R;
import com.belvitec.fiberhome.base.BaseActivity;
import com.belvitec.fiberhome.http.Servers;
import com.belvitec.fiberhome.http.request.Request021;
import com.belvitec.fiberhome.http.response.Response021;
import com.belvitec.fiberhome.util.GsonUtils;
import com.belvitec.fiberhome.util.KeyBoardUtils;
import com.belvitec.fiberhome.util.LogUtil;
import com.belvitec.fiberhome.util.MyHttpUtils;
import com.belvitec.fiberhome.util.ToastUtil;

/**
 * 绑定盒子
 */

public class BoxEditActivity extends BaseActivity {

	private TextView txTime;
	private TextView txMac;
	private TextView txVersion;
	private Button btnSubmit;
	private EditText edName;

	/**
	 * Filled from the intent in initData; name is overwritten with the edited text on each submit.
	 */
	String mac;
	String version;
	String name;
	@Override
	protected int setContentViewResId() {
		return R.layout.activity_box_edit;
	}

	@Override
	protected void initView() {
		btnSubmit = (Button) findViewById(R.id.btn_submit);
		edName = (EditText) findViewById(R.id.ed_name);
		txVersion = (TextView) findViewById(R.id.tx_version);
		txMac = (TextView) findViewById(R.id.tx_mac);
		txTime = (TextView) findViewById(R.id.tx_time);
	}

	@Override
	protected void initData() {
		// Tapping the wrapper layout hides the soft keyboard.
		findViewById(R.id.lay_wrapper).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideSoftInputFromWindow();
			}
		});
		addLeftReturnMenu();
		mac = getIntent().getStringExtra("mac");
		txMac.setText("盒子编号：" + mac);
		version = getIntent().getStringExtra("version");
		txVersion.setText("软件版本：" + version);

		name = getIntent().getStringExtra("name");
		if (!TextUtils.isEmpty(name)) {
			edName.setText(name);
			// Puts the cursor after the prefilled name.
			edName.setSelection(edName.getText().length());
		}

		String time = getIntent().getStringExtra("time");
		// Without a time extra the time line is hidden entirely.
		if (!TextUtils.isEmpty(time)) txTime.setText(time);
		else txTime.setVisibility(View.GONE);
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				name = edName.getText().toString();
				// Emptiness is checked on the untrimmed text, so a name made only of spaces is
				// sent as typed.
				if (TextUtils.isEmpty(name)) {
					showToast("盒子名称不能为空");
				} else {
					KeyBoardUtils.closeKeybordByEditText(edName, context);
					uploadBindingData(mac, name, version);
				}
			}
		});
	}

	private void uploadBindingData(String mac, final String nick, String version) {
		Request021 request021 = new Request021();
		request021.msgId = "TV004";
		request021.mac = mac;
		request021.nick = nick;
		request021.userId = userId;
		request021.version = version;
		String requestString = gson.toJson(request021);
		LogUtil.i(context, "绑定盒子-请求：\n" + requestString);
		MyHttpUtils.post(context, Servers.server_network_tv, requestString,
				new MyHttpUtils.RequestCallback() {
					@Override
					public void success(String result) {
						// A null result or null parse ends with no toast, and the screen stays
						// open.
						if (result != null) {
							LogUtil.i(context, "绑定盒子-响应：" + result);
							Response021 response = GsonUtils.fromJson(result, Response021.class);
							if (response != null) {
								if (response.code == 0) {
									ToastUtil.showShort(context,
											"绑定成功");
									finish();
								} else {
									ToastUtil.showShort(context, response.message);
								}
							}
						}
					}
				});
	}
}
