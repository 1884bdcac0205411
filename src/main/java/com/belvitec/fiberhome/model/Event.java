/*
 * Groups small message classes, each describing one change such as network state, chat, contacts,
 * family, red dots, comments or likes. Each class carries an int type code and sometimes an id, a
 * position or a payload. The type constants live inside the class that uses them, so a receiver
 * checks the class first and the code second. Several fields start at -1 or true before the
 * constructor runs; these defaults survive only when a constructor does not overwrite them.
 */
package com.belvitec.fiberhome.model;

import com.belvitec.fiberhome.http.response.Response040;
import com.belvitec.fiberhome.http.response.Response078;
import com.belvitec.fiberhome.moudle.emojiExpre.EmotionEntity;

import java.util.List;

public class Event {

    /**
     * Carries no data, like RefreshCommentEvent and ChannelEvent; receivers act on the class
     * alone.
     */
    public static class SignAjustClock{
        public SignAjustClock() {
        }
    }


    //网络状态改变的事件
    public static int NETWORK_CONNECTED = 1;
    /**
     * Both network codes are static but not final, so they are not compile-time constants. They
     * cannot appear as switch case labels, and any code can reassign them.
     */
    public static int NETWORK_DISCONNECTED = 2;

    public static class NetworkEvent {
        public int type;
        public NetworkEvent(int type) {
            this.type = type;
        }
    }

    public static class UpdateRemarkEvent{

        public UpdateRemarkEvent(String userid, String remark){
            this.userId = userid;
            this.remark = remark;
        }

        public String userId;
        public String remark;
    }


    public static  class RefreshChatState{

        public static final int TYPE_REFRESH_CHAT_UPDATE = 1;
        public static final int TYPE_REFRESH_CHAT_REMOVE = 2;
        public Response078.Chat mChat;
        public int type;

        /**
         * Sets type to TYPE_REFRESH_CHAT_UPDATE; use the two-argument form to send
         * TYPE_REFRESH_CHAT_REMOVE.
         */
        public RefreshChatState(Response078.Chat chat){
            this.type = TYPE_REFRESH_CHAT_UPDATE;
            mChat = chat;
        }

        public RefreshChatState(int type, Response078.Chat chat){
            this.type = type;
            mChat = chat;
        }


    }

    public static class RefreshEmotionCollector{
        //更新所有list的类型
        public static final int TYPE_UPDATE_EMOTION_LIST = 1;

        //添加某个数据至list当中的类型
        public static final int TYPE_ADD_EMOTION_TO_LIST = 2;

        /**
         * The constructor chosen sets type. A list gives TYPE_UPDATE_EMOTION_LIST and leaves
         * mAddedData null. A single entity gives TYPE_ADD_EMOTION_TO_LIST and leaves mDatas null.
         * Receivers therefore read the field that matches type. A bare null argument is ambiguous
         * in Java and needs a cast.
         */
        public RefreshEmotionCollector(List<EmotionEntity> data){
            mDatas = data;
            type = TYPE_UPDATE_EMOTION_LIST;
        }

        public RefreshEmotionCollector(EmotionEntity data){
            mAddedData = data;
            type = TYPE_ADD_EMOTION_TO_LIST;
        }

        public List<EmotionEntity> mDatas;
        public int type;
        public EmotionEntity mAddedData;
    }


    /**
     * These EVENT_* codes belong to this class only. RefreshContactEvent reuses 1 and 2 for its
     * own add and delete, so a code means something only together with its class.
     */
    public static class RefreshWorkPhone{
        public RefreshWorkPhone(int eventType){
            this.type = eventType;
        }

        public int type;
        public static final int EVENT_ADD = 1;
        public static final int EVENT_DELETE = 2;
        public static final int EVENT_LEFT_TIME = 3;
    }

    public static class RefreshContactEvent{

        public static final int EVENT_ADD = 1;
        public static final int EVENT_DELETE = 2;
        public static final int EVENT_UPDATE = 3;


        public int eventType;
        public String userId;

        public RefreshContactEvent(int eventType, String userId){
            this.eventType = eventType;
            this.userId = userId;
        }
    }

    public static class RedDotEvent{

        public RedDotEvent(int eventType){
            this.eventType = eventType;
        }

        public int eventType;
        
        //出现新的红点
        public static final int EVENT_NEW = 1;
        //重置红点状态
        public static final int EVENT_RESET = 2;
        
    }

    public static class RefreshCommentEvent {

    }

    public static class FamilyEvent {

        public int eventType;
        public String familyId;
        //有家人被删除
        public static final int FAMILY_EVENT_DELETE = 1;
        //有家人被更新
        public static final int FAMILY_EVENT_EDIT = 2;
        //添加家人
        public static final int FAMILY_EVENT_ADD = 3;
        //刷新整个列表
        public static final int FAMILY_EVENT_REFRESH = 4;

        /**
         * The userId argument is stored in familyId; the one-argument constructor leaves familyId
         * null.
         */
        public FamilyEvent(int eventType,String userId){
            this.eventType = eventType;
            this.familyId = userId;
        }

        public FamilyEvent(int eventType){
            this.eventType = eventType;
        }

    }

    public static class RefreshNewsInfoEvent{
        //评论数量+1
        public static final int REFRESH_INFO_EVENT_TYPE_COMMET_ADD = 1;

        //评论数量-1
        public static final int REFRESH_INFO_EVENT_TYPE_COMMET_DEC = 2;

        //点赞数量+1
        public static final int REFRESH_INFO_EVENT_TYPE_ZAN_ADD = 3;

        //点赞数量-1
        public static final int REFRESH_INFO_EVENT_TYPE_ZAN_DEC = 4;

        public int type;
        public String infoId;
        //计算的差值
        public int count;


        /**
         * gap is stored in count next to the type code; the constructor neither checks its sign
         * nor ties it to the type.
         */
        public RefreshNewsInfoEvent(int type, String infoId, int gap){
            this.type  = type;
            this.infoId = infoId;
            this.count = gap;
        }
    }

    /**
     * weiChatEvent and changeEvent carry only a type code and define no constants of their own.
     */
    public static class weiChatEvent {

        public weiChatEvent(int type) {
            this.type = type;
        }

        public int type;

    }

    public static class changeEvent {

        public changeEvent(int type) {
            this.type = type;
        }

        public int type;

    }

    /**
     * 切换频道
     */
    public static class ChannelEvent {

    }

    public static class BanCheEvent {

        public BanCheEvent(String name) {
            this.name = name;
        }

        public String name;

    }

    /**
     * 刷新从我的发现发送过来
     */

    public static class ReFreshEvent {

        public ReFreshEvent(int type) {
            this.type = type;
        }

        public int type;

    }

    public static class RueDuEvent {

        public RueDuEvent(int pos, String newsId) {
            this.position = pos;
            this.newsId = newsId;
        }

        /**
         * The constructor always overwrites the -1 initializer, so position is -1 only when the
         * caller passes -1. The same holds for ZanEvent and CommentEvent.
         */
        public int position = -1;
        public String newsId;

    }

    public static class ZanEvent {

        public ZanEvent(int pos, String newsId) {
            this.position = pos;
            this.newsId = newsId;
        }

        public int position = -1;
        public String newsId;

    }

    /**
     * 权限变更
     */

    public static class QuanEvent {
        /**
         * QuanEvent and PersonEvent have the same shape, a type code plus a string value, and
         * define no codes of their own.
         */
        public QuanEvent(int type, String value) {
            this.type = type;
            this.value = value;
        }

        public int type;
        public String value;
    }

    public static class PersonEvent {
        public PersonEvent(int type, String value) {
            this.type = type;
            this.value = value;
        }

        public int type;
        public String value;
    }



    /**
     * Each shorter constructor leaves the later fields at their initializers. new MainEvent(3) has
     * position -1, plus true and value -1. new MainEvent(3, 2) still has plus true and value -1.
     */
    public static class MainEvent {
        public MainEvent(int type) {
            this.type = type;
        }

        public MainEvent(int type, int position) {
            this.type = type;
            this.position = position;
        }

        public MainEvent(int type, int position, boolean pl) {
            this.type = type;
            this.position = position;
            this.plus = pl;
        }

        public MainEvent(int type, int position, boolean pl, int value) {
            this.type = type;
            this.position = position;
            this.plus = pl;
            this.value = value;
        }

        public int position = -1;

        public int type;

        public boolean plus = true;

        public int value = -1;
    }

    public static class MyActivityEvent {

        /**
         * Keeps position at -1; the int constructor replaces it.
         */
        public MyActivityEvent() {
        }

        public MyActivityEvent(int pos) {
            this.position = pos;

        }

        public int position = -1;

    }

    public static class CommentEvent {

        public CommentEvent(int position, String newsId) {
            this.position = position;
            this.newsId = newsId;
        }

        public int position = -1;
        public String newsId;

    }

    public static class CommentRespEvent {

        public Response040.CommentList comment;

        public CommentRespEvent(Response040.CommentList comment) {
            this.comment = comment;
        }

    }

    public static class ReplyEvent {

        /**
         * Stores the commentId argument in replyId and position in commentPosition.
         */
        public ReplyEvent(int position, String commentId, Response040.Reply newReply) {
            this.commentPosition = position;
            this.replyId = commentId;
            this.newReply = newReply;
        }

        public int commentPosition;
        public String replyId;
        public Response040.Reply newReply;

    }

    public static class PushEvent {
        public static final int HIDE_ICON = 11;
        public static final int SHOW_ICON = 22;

        /**
         * Stores its argument in position, so HIDE_ICON (11) and SHOW_ICON (22) are compared
         * against position. The -1 initializer never survives construction.
         */
        public PushEvent(int type) {
            this.position = type;
        }

        public int position = -1;
    }

    public static class FavoriteFreshEvent {
        public static final int ADD = 1;
        public static final int DELETE = 2;

        /**
         * Final, so unlike the other type fields it cannot change after construction.
         */
        public final int type;

        public FavoriteFreshEvent(int type) {
            this.type = type;
        }
    }
}
