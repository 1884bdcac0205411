/*
 * Singleton front end that hands outgoing messages to one ChatSender. sendMessage wraps each chat,
 * its target group and a redirect flag into a ChatEntity, then passes it to the sender with
 * sendNewMessage.
 */
package com.belvitec.fiberhome.moudle.quanzi.redirect;

import com.belvitec.fiberhome.database.QuanZiGroup;
import com.belvitec.fiberhome.http.response.Response078;

public class RedirectManager {
	
	public static final int REDIRECT_STATE_FILE_UPLOAD_FAIL = 500;//文件上传失败
	public static final int REDIRECT_STATE_FILE_UPLOAD_LOADING = 501;//文件上传中
	public static final int REDIRECT_STATE_FILE_UPLOAD_SUCC = 502;//文件上传成功
	public static final int REDIRECT_STATE_SENDING = 503;//发送中
	public static final int REDIRECT_STATE_FAIL = 504;//发送失败
	public static final int REDIRECT_STATE_SUCC = 505;//发送成功

	private static RedirectManager mInstance;
	private ChatSender mSender;

	/**
	 * The sender is created and started here. So the first getInstance call, from any caller,
	 * launches it, and later calls reuse the same sender.
	 */
	private RedirectManager(){
		mSender = new ChatSender();
		mSender.start();
	}
	
	public static RedirectManager getInstance(){
		if(mInstance == null){
			synchronized (RedirectManager.class) {
				if(mInstance == null)
					mInstance = new RedirectManager();
			}
		}
		return mInstance;
	}
	
	public static class ChatEntity{
		public Response078.Chat msgSend;
		public QuanZiGroup targetQuanziGroup;
		public boolean isRedirect;//是否是转发消息
	}

	public void sendMessage(Response078.Chat c, QuanZiGroup target, boolean isRedirect) {
		ChatEntity entity = new ChatEntity();
		entity.msgSend = c;
		entity.targetQuanziGroup = target;
		entity.isRedirect = isRedirect;
		mSender.sendNewMessage(entity);
	}
}
