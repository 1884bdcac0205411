/*
 * Holds constants for chat message sending: negative codes for an empty, invalid or failed
 * message, a code for sending in progress, and three broadcast action strings for fail, success
 * and loading.
 */
package com.belvitec.fiberhome.moudle.quanzi;

/**
 * @description: 聊天消息状态，及跟服务器通信的状态码
 */
public class ChatMessageState {

    public static final int RETCODE_EMPTY_CONTENT = -1;         //消息为空
    public static final int RETCODE_WRONG_CONTENT = -2;         //消息非法
    public static final int RETCODE_ONFAILURE = -3;             //消息发送失败

    /**
     * This value is positive, so it cannot be mistaken for any of the negative failure codes
     * above.
     */
    public static final int RETCODE_ONLOADING = 99;             //消息发送中

    /**
     * These action strings are plain constants and are compared by exact text.
     */
    public static final String ACTION_CHAT_MESSAGE_SEND_FAIL = "com.belvitec.ui.quanzi.ACTION_CHAT_MESSAGE_SEND_FAIL";
    public static final String ACTION_CHAT_MESSAGE_SEND_SUCCESS = "com.belvitec.ui.quanzi.ACTION_CHAT_MESSAGE_SEND_SUCCESS";
    public static final String ACTION_CHAT_MESSAGE_LOADING = "com.belvitec.ui.quanzi.ACTION_CHAT_MESSAGE_LOADING";

}
