/*
 * Static helpers for chat messages. The two parse methods scan a selection of messages before
 * forwarding or collecting it, and pick the notice text to show and whether the selection is
 * mixed. isSendFailedChat decides from the send state and the sender id whether a message counts
 * as failed. makeNewSendChat builds an outgoing message: it first stamps it with the current
 * user's details through setSendChatWithCurrentUserInfo, then fills in the group, content and file
 * fields.
 */
package com.belvitec.fiberhome.moudle.quanzi.chat;

import com.belvitec.fiberhome.base.MyApplication;
import com.belvitec.fiberhome.database.QuanZiGroup;
import com.belvitec.fiberhome.http.response.Response078;
import com.belvitec.fiberhome.util.DateUtil;
import com.belvitec.fiberhome.util.GsonUtils;

import java.util.Date;
import java.util.List;

public class ChatHelper {

    /**
     * Result of the parse methods. isMixed is true once the scan meets a second restricted kind or
     * any unlisted content type. noticeStr holds the text that matches the outcome: the text for
     * one restricted kind, or the general text for a mixed selection.
     */
    static class ChatListType {
        public int singleType;
        public boolean isMixed;
        public String noticeStr;
    }

    /**
     * Distinct powers of two. In this class they serve only as single-kind markers, stored in a
     * local flag and compared by equality, never combined.
     */
    public static int TYPE_MORE_INFO = 1;
    public static int TYPE_MORE_ACTIVITY = 2;
    public static int TYPE_MORE_VOICE = 4;
    public static int TYPE_MORE_SIGN = 8;
    public static int TYPE_MORE_LOCATION = 16;
    public static int TYPE_MORE_NOTICE = 32;
    public static int TYPE_MORE_EMOTION = 64;
    public static int TYPE_MORE_SHARE = 128;

    /**
     * 0：完全未知 TYPE_MORE_INFO：资讯 TYPE_MORE_ACTIVITY： 活动 TYPE_MORE_VOICE ：语音 TYPE_MORE_SIGN ：签到
     * TYPE_MORE_LOCATION： 位置 TYPE_MORE_NOTICE：通知 TYPE_MORE_EMOTION： 表情 TYPE_MORE_SHARE :分享
     */
    static ChatListType parseRedirectChatListType(List<Response078.Chat> chatList) {
        ChatListType ret = new ChatListType();
        // Records the kind of the first restricted message seen; 0 means none has been seen yet.
        int flag = 0;
        // This default also covers an empty list: the loop never runs, isMixed stays false, and
        // the general question text is returned.
        String noticeStr = "选择的条目中，语音/签到/通知类消息不能转发。确定转发其他内容？";
        for (Response078.Chat chat : chatList) {
            switch (chat.contenttype) {
                case 3:
                    // Accepts a type only if no kind is recorded yet or it repeats the recorded
                    // kind. For example, voice then sign sets the voice flag and then marks the
                    // selection mixed.
                    if (flag == 0 || flag == TYPE_MORE_VOICE) {
                        flag = TYPE_MORE_VOICE;
                        noticeStr = "语音消息不能转发";
                    } else {
                        ret.isMixed = true;
                    }
                    break;

                case 6:
                    if (flag == 0 || flag == TYPE_MORE_SIGN) {
                        flag = TYPE_MORE_SIGN;
                        noticeStr = "签到消息不能转发";
                    } else {
                        ret.isMixed = true;
                    }
                    break;

                case 7:
                    if (flag == 0 || flag == TYPE_MORE_NOTICE) {
                        flag = TYPE_MORE_NOTICE;
                        noticeStr = "通知类消息不能转发";
                    } else {
                        ret.isMixed = true;
                    }
                    break;

                // Types 0, 1, 8 and 12 are listed only for readability; like every other unlisted
                // type they mark the selection mixed at once.
                case 0:
                case 1:
                case 8:
                case 12:
                default:
                    ret.isMixed = true;
                    break;
            }

            // Once mixed, the result cannot change, so the general text is restored and the scan
            // stops. For example, [voice, text] first sets the voice notice, and the text item
            // then resets the notice and breaks.
            if (ret.isMixed) {
                noticeStr = "选择的条目中，语音/签到/通知类消息不能转发。确定转发其他内容？";
                break;
            }
        }
        ret.noticeStr = noticeStr;

        return ret;
    }

    /**
     * Uses the same scheme as the forward check but with more restricted kinds. Because 7 and 13
     * both map to the notice flag, a selection holding only 7s and 13s still counts as one kind.
     */
    static ChatListType parseCollectChatListType(List<Response078.Chat> chatList) {
        ChatListType ret = new ChatListType();
        int flag = 0;
        String noticeStr = "选择的条目中，资讯/活动/表情/签到/位置或其他特殊消息不能收藏。确定收藏其他内容？";
        for (Response078.Chat chat : chatList) {
            switch (chat.contenttype) {
                case 3:
                    if (flag == 0 || flag == TYPE_MORE_VOICE) {
                        flag = TYPE_MORE_VOICE;
                        noticeStr = "语音消息不能收藏";
                    } else {
                        ret.isMixed = true;
                    }
                    break;

                case 5:
                    if (flag == 0 || flag == TYPE_MORE_LOCATION) {
                        flag = TYPE_MORE_LOCATION;
                        noticeStr = "位置消息不能收藏";
                    } else {
                        ret.isMixed = true;
                    }
                    break;

                case 6:
                    if (flag == 0 || flag == TYPE_MORE_SIGN) {
                        flag = TYPE_MORE_SIGN;
                        noticeStr = "签到消息不能收藏";
                    } else {
                        ret.isMixed = true;
                    }
                    break;

                case 7:
                case 13:
                    if (flag == 0 || flag == TYPE_MORE_NOTICE) {
                        flag = TYPE_MORE_NOTICE;
                        noticeStr = "通知类消息不能收藏";
                    } else {
                        ret.isMixed = true;
                    }
                    break;

                case 8:
                    if (flag == 0 || flag == TYPE_MORE_SHARE) {
                        flag = TYPE_MORE_SHARE;
                        noticeStr = "资讯/活动消息不能收藏";
                    } else {
                        ret.isMixed = true;
                    }
                    break;

                case 12:
                    if (flag == 0 || flag == TYPE_MORE_EMOTION) {
                        flag = TYPE_MORE_EMOTION;
                        noticeStr = "表情消息不能收藏";
                    } else {
                        ret.isMixed = true;
                    }
                    break;

                default:
                    ret.isMixed = true;
                    break;
            }

            if (ret.isMixed) {
                noticeStr = "选择的条目中，资讯/活动/表情/签到/位置或其他特殊消息不能收藏。确定收藏其他内容？";
                break;
            }
        }
        ret.noticeStr = noticeStr;

        return ret;
    }

    /**
     * 判断当前冲是处于发送失败 true：发送失败
     */
    public static boolean isSendFailedChat(Response078.Chat c) {
        // Returns true only when sendState is neither 2 nor 6 and the sender id equals the current
        // user's id, parsed with Long.parseLong. Parsing throws NumberFormatException if that id
        // string is not numeric. For example, the user's own message with sendState 0 yields true,
        // and another user's message always yields false.
        boolean ret = true;
        if (c.sendState == 2 || c.sendState == 6
                || c.userid != Long.parseLong(MyApplication.getApplication().getUserId_2())) {
            ret = false;
        }

        return ret;
    }

    /**
     * Overwrites the sender fields on the given chat. Groups of type 7 get the fixed avatar path
     * instead of the user's own. createdate has millisecond precision, and sendState is reset to
     * 0.
     */
    public static void setSendChatWithCurrentUserInfo(Response078.Chat chat, QuanZiGroup targetQuanziGroup) {
        chat.userid = MyApplication.getApplication().getUserIdLong();
        chat.username = MyApplication.getApplication().getUserInfo().getName();
        if (targetQuanziGroup.getType() == 7) {
            chat.txpic = "user/app.png";
        } else {
            chat.txpic = MyApplication.getApplication().getUserInfo().getTxpic();
        }
        chat.createdate = DateUtil.format(new Date(), "yyyy-MM-dd HH:mm:ss.SSS");
        chat.sendState = 0;
        chat.jobstatus = MyApplication.getApplication().getUserInfo().jobstatus;
    }

    /**
     * fileurl and localFileUrl both receive filePath. For type 4 the caller's remark is discarded
     * and replaced by the JSON of a fixed FileInfo.
     */
    public static Response078.Chat makeNewSendChat(int type, String content, String filePath,
            String remark, QuanZiGroup targetQuanziGroup) {
        Response078.Chat tmpChat = new Response078.Chat();
        ChatHelper.setSendChatWithCurrentUserInfo(tmpChat, targetQuanziGroup);
        tmpChat.groupId = targetQuanziGroup.getGroupId();
        tmpChat.contenttype = type;
        tmpChat.content = content;
        tmpChat.fileurl = filePath;
        tmpChat.localFileUrl = filePath;
        tmpChat.remark = remark;
        if (type == 4) {
            tmpChat.remark = GsonUtils.toJson(new Response078.FileInfo(100L, 2L, 1));
        }

        return tmpChat;
    }

}
