/*
 * Lets the user edit a group's intro text, starting from the value passed in the launching Intent
 * under "name", keeping it within 30 characters, and saving it to one of two servers. initView
 * reads the extras, wires the save button and a TextWatcher that shows the remaining count and
 * cuts off overflow, and then fills the field. On save, unchanged text just closes the screen,
 * empty text shows a toast, and otherwise request025 posts an APP081 request. A code of 0 posts a
 * QuanEvent carrying the new intro on EventBus and finishes, and onDestroy cancels the last
 * request.
 */
package com.belvitec.fiberhome.moudle.quanzi;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belvitec.R;
import com.belvitec.fiberhome.base.BaseActivity;
import com.belvitec.fiberhome.http.CommonServer;
import com.belvitec.fiberhome.http.Servers;
import com.belvitec.fiberhome.http.request.Request025;
import com.belvitec.fiberhome.http.response.ResponseCommon;
import com.belvitec.fiberhome.model.Event;
import com.belvitec.fiberhome.util.GsonUtils;
import com.belvitec.fiberhome.util.LogUtil;
import com.belvitec.fiberhome.util.MyHttpUtils;
import com.belvitec.fiberhome.util.MyTextUtils;
import com.belvitec.fiberhome.util.ToastUtil;
import com.zhy.http.okhttp.request.RequestCall;

import de.greenrobot.event.EventBus;

public class QuanZiEditIntroActivity extends BaseActivity {
	private boolean isCompany;
	/**
	 * Shared limit for the watcher and the save check; with 25 characters typed the label reads 5
	 * remaining.
	 */
	private final int LEN = 30;
	private EditText edit;
	private TextView tv;
	private String groupid,name;
	private RequestCall post;
	@Override
	protected int setContentViewResId() {
		return R.layout.activity_edit_quan_intro;
	}

	@Override
	protected void initView() {
		edit = (EditText)findViewById(R.id.edit);
		tv = (TextView)findViewById(R.id.tv);
		groupid = getIntent().getExtras().getString("groupid");
		name = getIntent().getStringExtra("name");
		isCompany = getIntent().getExtras().getBoolean("isCompany");
		addLeftReturnMenu();
		titleView.addRightText(this, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The comparison uses the raw text, including spaces, so only an exact match skips
				// the request.
				if(edit.getText().toString().equals(name)){//与初始值一样 直接退出
					finish();
				}else {
					if(MyTextUtils.isEmpty(edit.getText().toString())){
						ToastUtil.showShort(context, "圈介绍不能空");
					}else if (edit.length()>LEN) {
						ToastUtil.showShort(context, "长度不能大于"+LEN);
					}else {
						request025();
					}
				}
			}
		}, "保存");

		edit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			@Override
			public void afterTextChanged(Editable edit){
				int  left = LEN-edit.length();
				// If 32 characters are pasted, left is -2, the text is cut to its first 30, and
				// that setText fires this method again with left 0, which updates the label.
				if(left>=0){
					QuanZiEditIntroActivity.this.tv.setText("还可输入"+(LEN-edit.length())+"字");
				}else {
					ToastUtil.showShort("请限制在"+LEN+"字内");
					QuanZiEditIntroActivity.this.edit.setText(edit.subSequence(0, LEN));
					// Places the cursor at the end of the shortened text.
					QuanZiEditIntroActivity.this.edit.setSelection(QuanZiEditIntroActivity.this.edit.length());
				}
			}
		});
		// This runs after the watcher is attached, so the counter label already reflects the
		// initial value.
		edit.setText(name);//上一次的值
		edit.setSelection(edit.length());
	}

	@Override
	protected void initData() {
	}

	//群介绍设置
	private void request025() {
		// Skips the request while the loading dialog is showing, so repeated taps send only one
		// save.
		if (loadDialog == null || !loadDialog.isShowing()) {
			showLoadingDialog("修改中");
			Request025 quest = new Request025();
			quest.msgId = "APP081";
			// Captured once so that the event carries exactly the text that was sent.
			final String intro = edit.getText().toString();
			quest.intro = intro;
			quest.id = groupid;
			quest.userId = userId;
			String requestString = GsonUtils.toJson(quest);
			LogUtil.i(context, requestString);
			String server;
			if(isCompany){
				server = Servers.server_network;
			}else {
				server = CommonServer.server_network;
			}
			post = MyHttpUtils.post(context, server, requestString, new MyHttpUtils.RequestCallback() {
				@Override
				public void success(String result) {
					// A null result only hides the dialog, and the screen stays open for another
					// try.
					if (result == null) {
						dismissLoadingDialog();
					} else {
						ResponseCommon rc = GsonUtils.fromJson(result, ResponseCommon.class);
						if (rc != null) {
							if(rc.code==0){
								name = edit.getText().toString().trim();
								ToastUtil.showShort(context,"保存成功");
								EventBus.getDefault().post(new Event.QuanEvent(2,intro));//通知圈介绍已修改
								finish();
							}else {
								ToastUtil.showShort(context,rc.message);
							}
							dismissLoadingDialog();
						}
					}
				}
			});
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The field stays null if save was never pressed.
		if(post!=null){
			post.cancel();
		}
	}
}
