/*
 * Lets the user rename a group to at most 10 characters and, on server success, records the rename
 * locally. The save button checks for empty text, then unchanged text, then length, before
 * request025 posts an APP081 request with the trimmed name to the server chosen by isCompany. A
 * code of 0 builds a chat message from the response's resultMap, saves it, updates the cached
 * group, and broadcasts a refresh intent with the saved message's id before finishing. onDestroy
 * cancels the last request.
 */
package com.belvitec.fiberhome.moudle.quanzi;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.belvitec.R;
import com.belvitec.fiberhome.base.BaseActivity;
import com.belvitec.fiberhome.base.MyApplication;
import com.belvitec.fiberhome.database.QuanZiChatMessage;
import com.belvitec.fiberhome.database.QuanZiGroup;
import com.belvitec.fiberhome.http.CommonServer;
import com.belvitec.fiberhome.http.Servers;
import com.belvitec.fiberhome.http.request.Request025;
import com.belvitec.fiberhome.http.response.Response078;
import com.belvitec.fiberhome.http.response.Response092;
import com.belvitec.fiberhome.util.GsonUtils;
import com.belvitec.fiberhome.util.LogUtil;
import com.belvitec.fiberhome.util.MyHttpUtils;
import com.belvitec.fiberhome.util.MyTextUtils;
import com.belvitec.fiberhome.util.ToastUtil;
import com.zhy.http.okhttp.request.RequestCall;

public class QuanZiEditNameActivity  extends BaseActivity{
	private EditText edit;

	private boolean isCompany;
	/**
	 * Holds the trimmed name that was sent. The local final name in initView shadows it, and that
	 * local is what the click handler compares against.
	 */
	private String name;
	private String groupid;
	private RequestCall post;
	@Override
	protected int setContentViewResId() {
		return R.layout.activity_edit_quan_name;
	}

	@Override
	protected void initView() {
		addLeftReturnMenu();
		edit = (EditText)findViewById(R.id.edit);
		final String name = getIntent().getStringExtra("name");
		groupid = getIntent().getExtras().getString("groupid");
		isCompany = getIntent().getExtras().getBoolean("isCompany");
		titleView.addRightText(this, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String editName = edit.getText().toString();
				if(MyTextUtils.isEmpty(editName)){
					ToastUtil.showShort(context, "请输入圈名称");
				}else if(editName.equals(name)){//与初始值一样 直接退出
					ToastUtil.showShort(context, "修改圈名称成功");
					finish();
				}else if(edit.length()>10){
					ToastUtil.showShort(context,"圈名称长度不能大于10位");
				}else {
					request025();
				}
			}
		}, "保存");

		edit.setText(name);//上一次的值
		edit.setSelection(edit.length());
	}

	@Override
	protected void initData() {
	}

	private void request025() {
		if (loadDialog == null || !loadDialog.isShowing()) {
			showLoadingDialog("修改中");
			Request025 quest = new Request025();
			quest.msgId = "APP081";
			// The name is trimmed and stored in the field before sending, and the success path
			// trims it again from the field.
			name = edit.getText().toString().trim();
			quest.id = groupid;
			quest.name = name;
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
					if (result == null) {
						dismissLoadingDialog();
					} else {
						Response092 rc = GsonUtils.fromJson(result, Response092.class);
						if (rc != null) {
							if(rc.code==0){
								name = edit.getText().toString().trim();
								ToastUtil.showShort(context,"修改圈名称成功");
								//生成一条修改圈名称消息
								Response078.Chat chat = new Response078.Chat();
								// The notice text, chat id and creation date are copied from
								// resultMap so that the stored message matches the server's
								// record.
								chat.sendState = 6;
								chat.content = rc.resultMap.noticemsg;
								chat.chatid = rc.resultMap.chatid;
								chat.createdate=rc.resultMap.createdate;
								chat.contenttype = 7;
								// Long.parseLong throws NumberFormatException if groupid is not
								// numeric.
								QuanZiChatMessage m = Response078.Chat.convertToQuanZiChatMessage(chat,Long.parseLong(groupid));
								// The message is saved before the broadcast so that m.getId()
								// returns its database id.
								m.save();
								//修改本地数据
								QuanZiGroup qzg = QuanZiController.getQuanZiGoup(Long.parseLong(groupid));
								// If the group is not cached locally, only the chat message is
								// kept.
								if(qzg!=null){
									qzg.setCreateName(name);
									qzg.saveOrUpdateLastChatMessageInfo(chat);
								}
								//通知刷新圈子新消息
								Intent intent =new Intent("com.belvitec.ui.quanzi.ACTION_REFRESH_QUANZI_NEW_NOTICE");
								// Receivers use the notice type, the group id and the stored
								// message id to find and show the new message.
								intent.putExtra("noticeType",4);
								intent.putExtra("groupId",Long.parseLong(groupid));
								intent.putExtra("dbChatId",m.getId());//存入本地后的Id
								MyApplication.getApplication().sendBroadcast(intent);
								finish();
							}else {
								ToastUtil.showShort(context,rc.message);
							}
							// The dialog is dismissed for both codes, but a null rc leaves it
							// showing.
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
		// The field stays null if no save request was made.
		if(post!=null){
			post.cancel();
		}
	}
}
