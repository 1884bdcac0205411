package com.belvitec.fiberhome.moudle.quanzi.chat.msgsend;

/**
 * Receives a message's loading, sent or failed state, keyed by group id and local database id.
 */
public interface MessageSendCallBack {

	/**
	 * 
	 * @param groupId  groupId
	 * @param dbChatId  Chat DBId
	 * @param resultCode  服务器返回值
	 */
	public void onMessageSendOK(long groupId,long dbChatId, int resultCode);
	
	/**
	 * 
	 * @param groupId  groupId
	 * @param dbChatId  Chat DBId
	 * @param resultCode  服务器返回值
	 */
	public void onMessageSendLoading(long groupId,long dbChatId, int resultCode);
	
	/**
	 * 
	 * @param groupId  groupId
	 * @param dbChatId  Chat DBId
	 * @param resultCode  服务器返回值
	 */
	public void onMessageSendFail(long groupId,long dbChatId, int resultCode);
}
