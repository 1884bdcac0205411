/*
 * Shows one bound box from its intent extras: its number, software version and usage time, with an
 * editable name. Submitting sends a TV003 rename request, and the trash menu confirms and then
 * sends a TV005 unbind request. Both go to the TV server and close the screen after a short delay
 * on success. initData uses the views looked up in initView, so it must run after it.
 */
package com.belvitec.fiberhome.moudle.me;

import android.app.Dialog;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.belvitec.R;
import com.belvitec.fiberhome.base.BaseActivity;
import com.belvitec.fiberhome.http.Servers;
import com.belvitec.fiberhome.http.request.Request021;
import com.belvitec.fiberhome.http.response.Response021;
import com.belvitec.fiberhome.util.DialogUtil;
import com.belvitec.fiberhome.util.FormatUtil;
import com.belvitec.fiberhome.util.GsonUtils;
import com.belvitec.fiberhome.util.KeyBoardUtils;
import com.belvitec.fiberhome.util.LogUtil;
import com.belvitec.fiberhome.util.MyHttpUtils;
import com.belvitec.fiberhome.util.ToastUtil;

import java.util.Date;

public class BoxInfoActivity extends BaseActivity {

	private EditText edName;
	private TextView txVersion;
	private TextView txMac;
	private TextView txTime;
	/**
	 * These three fields are filled from intent extras in initData; the submit handler later
	 * overwrites name with the edited text.
	 */
	String mac;
	String version;
	String name;
	private Button btnSubmit;
	/**
	 * The extra defaults to true, so callers that leave it out get the trash menu and the visible
	 * submit button. When it is false, neither is set up here.
	 */
	private boolean delete;

	@Override
	protected int setContentViewResId() {
		return R.layout.activity_box_info;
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
		delete = getIntent().getBooleanExtra("delete", true);
		edName.setText(name);
		// Puts the cursor after the prefilled name; this needs a non-null "name" extra.
		edName.setSelection(name.length());
		if (delete) {
			titleView.addRightDrawableMenu(this, R.drawable.trash, 20, 20,
					new android.view.View.OnClickListener() {
						@Override
						public void onClick(View v) {
							showDeleteDialog();
						}
					});
			btnSubmit.setVisibility(View.VISIBLE);
		}
		// The time extra is optional; when it is missing or empty, the usage row is hidden.
		String time = getIntent().getStringExtra("time");
		if (!TextUtils.isEmpty(time)) {
			String todayTimeInfo = FormatUtil.formatDate(new Date(),
					"yyyy-MM-dd HH:mm:ss");
			int daySpacing = FormatUtil.daysBetween(time, todayTimeInfo);
			// Uses the same 30-day months and year split as the list rows, so both screens show
			// the same duration text.
			int monthSpacing = daySpacing / 30;
			String dayInfo;
			if (monthSpacing < 1) {
				dayInfo = "使用时间：不足1个月";
			} else if (monthSpacing < 12) {
				dayInfo = "使用时间：" + monthSpacing + "个月";
			} else if (monthSpacing % 12 == 0) {
				dayInfo = "使用时间：" + monthSpacing / 12 + "年";
			} else {
				dayInfo = "使用时间：" + monthSpacing / 12 + "年个"
						+ monthSpacing % 12 + "月";
			}
			txTime.setText(dayInfo);
		} else {
			txTime.setVisibility(View.GONE);
		}
		btnSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				name = edName.getText().toString();
				// isEmpty only checks length, so a name made only of spaces is still sent.
				if (TextUtils.isEmpty(name)) {
					showToast("盒子名称不能为空");
					return;
				}
				KeyBoardUtils.closeKeybordByEditText(edName, context);
				requestData();
			}
		});
	}

	public void unbinding(String mac) {
		// The loading dialog is dismissed at the very start of the callback, whatever the result.
		showLoadingDialog("解绑中");
		Request021 request021 = new Request021();
		request021.msgId = "TV005";
		request021.mac = mac;
		String requestString = gson.toJson(request021);
		LogUtil.i(context, "盒子解绑 请求：\n" + requestString);
		MyHttpUtils.post(context, Servers.server_network_tv,
				requestString, new MyHttpUtils.RequestCallback() {

					@Override
					public void success(String result) {
						dismissLoadingDialog();
						if (result == null) {
							showToast("网络异常");
						} else {
							LogUtil.i(context, "盒子解绑 响应：\n" + result);
							Response021 response = GsonUtils.fromJson(result,
									Response021.class);
							if (response != null) {
								if (response.code == 0) {
									ToastUtil.showShort(context, "解绑成功");
									// The screen closes one second after the success toast.
									// BoxFragment then reloads on resume and the unbound box is
									// gone.
									new Handler().postDelayed(new Runnable() {
										
										@Override
										public void run() {
											finish();
										}
									}, 1000);
								} else {
									ToastUtil.showShort(context,
											response.message);
								}
							}
						}
					}
				});
	}

	private void showDeleteDialog() {
		// Relies on context being this activity, since it is cast to BoxInfoActivity.
		final Dialog dialog = DialogUtil.getMenuDialog(
				(BoxInfoActivity) context, LayoutInflater.from(
						context).inflate(
						R.layout.dialog_confirm_style_blue_update, null),
				Gravity.CENTER);
		TextView titleView = (TextView) dialog.findViewById(R.id.tx_title);
		TextView msgView = (TextView) dialog.findViewById(R.id.tx_msg);
		Button deleteBtn = (Button) dialog.findViewById(R.id.btn_confirm);
		deleteBtn.setText("解绑");
		Button cancelBtn = (Button) dialog.findViewById(R.id.btn_cancel);
		titleView.setText("提示");
		msgView.setText("确认要与该盒子解除绑定吗?");
		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		deleteBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Unbinds using the mac from the intent, not anything typed on screen.
				unbinding(mac);
				dialog.dismiss();
			}
		});

		dialog.show();

	}

	private void requestData() {
		Request021 request021 = new Request021();
		request021.msgId = "TV003";
		request021.mac = mac;
		// The nick is read again from the field; at submit time it equals the name just checked.
		request021.nick = edName.getText().toString();
		String requestString = gson.toJson(request021);
		LogUtil.i(context, requestString);
		MyHttpUtils.post(context, Servers.server_network_tv,
				requestString, new MyHttpUtils.RequestCallback() {

					@Override
					public void success(String result) {
						// The keyboard is closed again whatever the result. A null result is
						// dropped here without the network toast that unbinding shows.
						KeyBoardUtils.closeKeybordByEditText(edName, context);
						if (result != null) {
							LogUtil.i(context, result);
							Response021 response = GsonUtils.fromJson(result,
									Response021.class);
							if (response != null) {
								if (response.code == 0) {
									ToastUtil.showShort(context, "修改成功");
									// Closes 200 ms after the success toast, posted through the
									// edit field's view.
									edName.postDelayed(new Runnable() {

										@Override
										public void run() {
											finish();
										}
									}, 200);
								} else {
									ToastUtil.showShort(context,
											response.message);
								}
							}
						}
					}
				});
	}

}
