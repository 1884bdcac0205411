package com.belvitec.fiberhome.moudle.quanzi.chat;

import com.belvitec.fiberhome.http.response.Response078;

/**
 * 聊天消息监听器
 */
public interface MsgViewListener {
	/**
	 * 消息单击
	 */
	void onMsgClick(Response078.Chat msg);
	/**
	 * 头像单击
	 */
	void onHeadClick(Response078.Chat msg);
	/**
	 * 头像长按单击
	 */
	void onHeadLongClick(Response078.Chat msg);
	
	/**
	 * 消息长按事件
	 */
	void onMsgLongClick(Response078.Chat msg);
	/**
	 * 消息选择点击
	 */
	void onMsgSelectClick(Response078.Chat msg,boolean isSelected);
	/**
	 * 消息重发
	 */
	void onMsgResend(Response078.Chat msg);
	/**
	 * 消息文件下载
	 */
	void onDownloadFile(Response078.Chat msg);
	/**
	 * 图片显示事件
	 */
	void onImgMsgShow(Response078.Chat msg);
}
