/*
 * Turns send-state updates for a chat message into app-wide broadcasts that always go out on the
 * main thread. On the main looper, deliver broadcasts at once. From any other thread it packs the
 * four arguments into a DeliveryOBJ and posts it to a main-looper Handler, which unpacks it and
 * takes the same path. The state code picks one of three intent actions, and the group id, message
 * database id and result code travel as extras.
 */
package com.belvitec.fiberhome.moudle.quanzi.chat.msgsend;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.belvitec.fiberhome.base.MyApplication;

public class CallBackDelivery {
	private Handler mHandler;
	private MessageSendCallBack messageSendCallBack;

	public CallBackDelivery(MessageSendCallBack messageSendCallBack){
		this.messageSendCallBack = messageSendCallBack;
		// Overriding dispatchMessage means every message posted to this handler is cast to
		// DeliveryOBJ, so only deliver should post to it.
		mHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void dispatchMessage(Message msg) {
				DeliveryOBJ obj = (DeliveryOBJ)msg.obj;
				deliverInternal(obj.processCode,obj.groupId,obj.messageId,obj.resultCode);
			}
		};
	}

	public void deliver(int isSuccess,long groupId,long messageId,int resultCode) {
		 if (Looper.myLooper() == Looper.getMainLooper()) {
			 deliverInternal(isSuccess,groupId,messageId,resultCode);
		 }else { 
			 Message msg = mHandler.obtainMessage();
			 msg.obj = new DeliveryOBJ(isSuccess, groupId,messageId,resultCode);
			 mHandler.sendMessage(msg);

		 }
	}
	
	public void release(){
		messageSendCallBack = null;
	}
	
	// state: 1 loading, 2 sent, 3 failed
	private void deliverInternal(int state,long groupId,long messageId,int resultCode) {
		if(state == 2){
			broadcastRefreshGroupInfo("com.belvitec.ui.quanzi.ACTION_CHAT_MESSAGE_SEND_SUCCESS", groupId, messageId,resultCode);
		}else if (state == 1) {
			broadcastRefreshGroupInfo("com.belvitec.ui.quanzi.ACTION_CHAT_MESSAGE_LOADING", groupId, messageId,resultCode);
		}else if (state == 3) {
			broadcastRefreshGroupInfo("com.belvitec.ui.quanzi.ACTION_CHAT_MESSAGE_SEND_FAIL", groupId, messageId,resultCode);
		}
	}
	
	/**
	 * The dbChatId argument receives the messageId passed to deliver, so receivers read the local
	 * message id from the "dbChatId" extra.
	 */
	private void broadcastRefreshGroupInfo(String action,long groupId,long dbChatId,int resultCode){
		 Intent intent = new Intent(action);  
		 intent.putExtra("groupId", groupId);
		 intent.putExtra("dbChatId", dbChatId);
		 intent.putExtra("mResultcode", resultCode);
		 MyApplication.getContext().sendBroadcast(intent);   
	}
	
	/**
	 * Holds one deliver call's arguments so they can cross from a worker thread to the main thread
	 * inside Message.obj.
	 */
	private static class DeliveryOBJ{
		int processCode;
		long groupId;
		long messageId;
		int resultCode;
		public DeliveryOBJ(int processCode, long groupId, long messageId,int resultCode) {
			super();
			this.processCode = processCode;
			this.groupId = groupId;
			this.messageId = messageId;
			this.resultCode = resultCode;
		}
	}
}
