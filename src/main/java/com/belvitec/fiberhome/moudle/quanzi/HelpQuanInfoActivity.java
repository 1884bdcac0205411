/*
 * Shows a group's settings screen: name and intro, switches for pinning and do-not-disturb,
 * clearing chat history after confirmation, and chat search for type 7 groups. toActivity passes
 * the group id. initData loads the local group record, fills the switches, then requestData
 * refreshes the details from the server. The pin switch goes through a server request, while the
 * do-not-disturb switch is only saved to the local record. The isFirst1 flag is set around
 * programmatic setChecked calls so that they do not send pin requests.
 */
package com.belvitec.fiberhome.moudle.quanzi;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.belvitec.R;
import com.belvitec.fiberhome.base.BaseActivity;
import com.belvitec.fiberhome.common.view.CommonDialog;
import com.belvitec.fiberhome.common.view.Switch;
import com.belvitec.fiberhome.database.QuanZiGroup;
import com.belvitec.fiberhome.http.CommonServer;
import com.belvitec.fiberhome.http.Servers;
import com.belvitec.fiberhome.http.request.Request007;
import com.belvitec.fiberhome.http.request.Request025;
import com.belvitec.fiberhome.http.request.Request095;
import com.belvitec.fiberhome.http.response.Response079;
import com.belvitec.fiberhome.http.response.Response096;
import com.belvitec.fiberhome.http.response.ResponseCommon;
import com.belvitec.fiberhome.moudle.quanzi.searchChats.SearchChatsActivity;
import com.belvitec.fiberhome.util.GsonUtils;
import com.belvitec.fiberhome.util.MyHttpUtils;
import com.belvitec.fiberhome.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class HelpQuanInfoActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

	private String groupid;
	private QuanZiGroup quanZiGroup;
	private TextView quanNameTV;
	private TextView quanIntroTV;
	private Switch quan_toggle_zhiding;
	/**
	 * True while code sets the pin switch itself; onCheckedChanged resets it and returns without
	 * sending a request.
	 */
	private boolean isFirst1;
	private Switch quan_toggle_msg;
	private View searchChats;
	
	/**
	 * Does nothing for a null context; groupid travels as the extra that initData reads back.
	 */
	public static void toActivity(Context context,String groupId){
		if(context==null){
			return ;
		}
		Intent intent = new Intent(context, HelpQuanInfoActivity.class);
		intent.putExtra("groupid", groupId);
		context.startActivity(intent);
	}
	
	@Override
	protected int setContentViewResId() {
		return R.layout.activity_help_quan_info;
	}

	@Override
	protected void initView() {
		addLeftReturnMenu();
		quanNameTV = (TextView) findViewById(R.id.quan_name);
		quanIntroTV = (TextView) findViewById(R.id.quan_intro);
		quan_toggle_zhiding = (Switch) findViewById(R.id.quan_toggle_zhiding);
		quan_toggle_msg = (Switch) findViewById(R.id.quan_toggle_msg);
		quan_toggle_zhiding.setOnCheckedChangeListener(this);
		quan_toggle_msg.setOnCheckedChangeListener(this);
		
		findViewById(R.id.quan_clear).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String hintStr;
				// Type 4 groups get a prompt naming the group's creator, and the others get a
				// group-wide prompt. Clearing starts only from the confirm button.
				if(quanZiGroup.getType() == 4){
					StringBuffer buffer = new StringBuffer("确认清空和");
					buffer.append(quanZiGroup.getCreateName());
					buffer.append("的聊天记录吗？");
					hintStr = buffer.toString();
				}else{
					hintStr = "确认清空此圈中的聊天记录吗？";
				}
				
				final CommonDialog hint = new CommonDialog(HelpQuanInfoActivity.this);
				hint.setContentText(hintStr)
				.setComfirmText("清空")
				.setComfirmClick(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						hint.dismiss();
						requestClearData();
					}
				})
				.setCancelText("取消").show();
			}
		});
		searchChats = findViewById(R.id.search_chats);
		searchChats.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SearchChatsActivity.startActivity(context, groupid);
			}
		});
	}

	@Override
	protected void initData() {
		// The extra must parse as a long, or Long.parseLong throws. Without a local group record
		// the screen closes before any request or switch update.
		groupid = getIntent().getStringExtra("groupid");
		quanZiGroup = QuanZiController.getQuanZiGoup(Long.parseLong(groupid));
		if(quanZiGroup == null){
			finish();
			return;
		}
		if (quanZiGroup.getType() == 7) {
			searchChats.setVisibility(View.VISIBLE);
		}
		quan_toggle_msg.setChecked(quanZiGroup.isDonotDisturb());
		// Wrapped in the flag so that restoring the stored pin state does not send a pin request.
		isFirst1=true;
		quan_toggle_zhiding.setChecked(quanZiGroup.isPlacedTop());
		isFirst1=false;
		// The creator name is shown until requestData returns the group name.
		quanNameTV.setText(quanZiGroup.getCreateName());
		requestData();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Pin changes go to the server. Do-not-disturb is written only to the local record, with
		// no request.
		if(buttonView.getId()==R.id.quan_toggle_zhiding){
			if(isFirst1){
				isFirst1=false;
				return;
			}
			request025(isChecked);
		}else if(buttonView.getId() == R.id.quan_toggle_msg){
			quanZiGroup.setDonotDisturb(isChecked);
			quanZiGroup.update(quanZiGroup.getId());
		}
	}
	
	/**
	 * Sends the new pin state b. On code 0 the switch and the local record take b; otherwise the
	 * server message is shown and the record keeps its old value. Company groups use Servers and
	 * the others CommonServer, as in the other requests.
	 */
	private void request025(final boolean b){
		showLoadingDialog("操作中");
		Request025 quest = new Request025();
		quest.msgId  = "APP088";
		quest.id = groupid;
		quest.userId = userId;
		quest.isTop = b;
		
		String requestString = GsonUtils.toJson(quest);
		String url = Servers.server_network;
		if(!quanZiGroup.isCompany()){
			url = CommonServer.server_network;
		}
			
		MyHttpUtils.post(context, url, requestString, new MyHttpUtils.RequestCallback(){
			@Override
			public void success(String result) {
				HelpQuanInfoActivity.this.dismissLoadingDialog();
				if(result!=null){
					ResponseCommon rc = GsonUtils.fromJson(result, ResponseCommon.class);
					if(rc!=null){
						if(rc.code==0){
							quan_toggle_zhiding.setChecked(b);
							quanZiGroup.setPlacedTop(b);
							quanZiGroup.update(quanZiGroup.getId());
						}else{
							ToastUtil.showShort(context,rc.message);
						}
					}
				}
			}
		});
	}
	
	/**
	 * On code 0 the local summary (unread count, last message, sender and send state) is reset,
	 * the join date is taken from the response, the record is saved and the group's local messages
	 * are deleted. A null result shows a failure toast.
	 */
	private void requestClearData(){
		
		Request095 request = new Request095();
		request.msgId = "APP095";
		request.userId = userId;
		request.groupId = groupid;
		
		String requestString = GsonUtils.toJson(request);
		showLoadingDialog("删除中");
		String url = Servers.server_network;
		if(!quanZiGroup.isCompany()){
			url = CommonServer.server_network;
		}
		MyHttpUtils.post(false, this, url, requestString, new MyHttpUtils.RequestCallback(){
			@Override
			public void success(String result) {
				dismissLoadingDialog();
				if(result==null){
					showToast("删除失败");
				}else{
					final Response096 resp = GsonUtils.fromJson(result, Response096.class);
					if(resp!=null){
						if(resp.code == 0){
							quanZiGroup.setJoinDate(resp.resultMap.createdate);
							quanZiGroup.setUnread(0);
							//清空消息后 清除数据库记录
							quanZiGroup.setLastChatid(0L);
							quanZiGroup.setLastMessageContent("");
							quanZiGroup.setLastMessageType(0);
							quanZiGroup.setLastMessageDate("");
							quanZiGroup.setLastUserName("");
							quanZiGroup.setLastUserId(0L);
							quanZiGroup.setLastUserPic("");
							quanZiGroup.setLastMessageSendState(0);
							quanZiGroup.update(quanZiGroup.getId());
							QuanZiController.clearQuanZiMessageByGroupId(Long.parseLong(groupid));
							
							showToast("记录删除成功");
						}else{
							showToast(resp.message);
						}
					}
				}
			}
		});
	}
	
	/**
	 * Fetches details for this group, listing only the current user. On code 0, and only while the
	 * activity is not destroyed, the name, intro and pin state are refreshed, with isFirst1 set so
	 * that the switch change does not send a pin request.
	 */
	private void requestData(){
		final Request007 request007 = new Request007();
		request007.msgId = "APP079";
		request007.id = groupid;
		List<String> temp = new ArrayList<String>();
		temp.add(userId);
		request007.ids  = temp;
		String requestString = GsonUtils.toJson(request007);
		String url ;
		if(quanZiGroup.isCompany()){
			url = Servers.server_network_group;
		}else{
			url = CommonServer.server_network_group;
		}
		MyHttpUtils.post(true, true,this, url, requestString, new MyHttpUtils.RequestCallback() {
			
			@SuppressLint("NewApi")
			@Override
			public void success(String result) {
				dismissLoadingView();
				if(result!=null){
					final Response079 response = GsonUtils.fromJson(result, Response079.class);
					if (response != null) {
						if(response.code == 0){
							if(!isActDestroyed){
								
								quanNameTV.setText(response.resultMap.name);
								quanIntroTV.setText(response.resultMap.intro);
								isFirst1=true;
								if(response.resultMap.isTop){
									quan_toggle_zhiding.setChecked(true);
								}else{
									isFirst1=true;
									quan_toggle_zhiding.setChecked(false);
								}
								isFirst1=false;
							}
						}else{
							ToastUtil.showShort(response.message);
						}
					}
				}
			}
		});
	}
	
}
