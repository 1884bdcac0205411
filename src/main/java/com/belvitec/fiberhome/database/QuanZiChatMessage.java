/*
 * Stores one chat message of a group in the local database, one row per message per logged-in
 * user, through the DataSupport base class. It keeps the server message id, the group's server and
 * local ids, sender details, content, file locations and send and read states. getQuanZiMsg finds
 * a stored message by server group id and server message id, limited to rows owned by the current
 * user.
 */
package com.belvitec.fiberhome.database;

import com.belvitec.fiberhome.base.MyApplication;
import com.belvitec.opensource.litepal.crud.DataSupport;

import java.util.List;

/**
 * 圈子聊天消息(本地数据库)
 */
public class QuanZiChatMessage extends DataSupport {
    /** 本地id */
    private long id;
    /** 服务器消息id */
    private long chatid;
    /** 群服务器id */
    private long groupId;
    /** 群本地id(QuanZiGroup.id) */
    private long nativeGroupId;
    /** 当前登录用户id */
    private long ownerId;
    /** 发送者id */
    private long userid;
    /** 发送者名称 */
    private String username;
    /** 发送者头像 */
    private String txpic;
    /** 消息类型 */
    private int type;
    /** 内容 */
    private String content;
    /** 文件地址 */
    private String fileurl;
    /** 本地文件路径 */
    private String localFileUrl;
    /** 创建时间 */
    private String createdate;
    /** 发送时间 */
    private long sendTimillis;
    /** 读取状态 */
    private int freshState;
    /** 发送状态 */
    private int sendState;
    /** 附加信息 */
    private String remark;
    /** 是否原图 */
    private boolean original;
    /** 发送者工作状态 */
    private int jobstatus;
    /** 本地删除标记,1为已删除 */
    private int localState;

    /**
     * 当前用户在某一群组中的某一条消息
     */
    public static QuanZiChatMessage getQuanZiMsg(long groupId, long chatid) {
        // The ownerId condition limits the lookup to the logged-in user's rows, so the same server
        // message stored for another account on this device is not returned.
        List<QuanZiChatMessage> list = DataSupport.where("groupId = ? and chatid = ? and ownerId = ?",
                String.valueOf(groupId), String.valueOf(chatid), MyApplication.getApplication().getUserId_2())
                .find(QuanZiChatMessage.class);
        // Returns null when nothing matches. If several rows match, only the first one the query
        // returns is used.
        return list.isEmpty() ? null : list.get(0);
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getChatid() {
        return chatid;
    }

    public void setChatid(long chatid) {
        this.chatid = chatid;
    }

    public long getGroupId() {
        return groupId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public long getNativeGroupId() {
        return nativeGroupId;
    }

    public void setNativeGroupId(long nativeGroupId) {
        this.nativeGroupId = nativeGroupId;
    }

    /**
     * Has to be set to the current user id before saving, or getQuanZiMsg will not find the row
     * for that user.
     */
    public void setOwnerId(long ownerId) {
        this.ownerId = ownerId;
    }

    public long getUserid() {
        return userid;
    }

    public void setUserid(long userid) {
        this.userid = userid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getTxpic() {
        return txpic;
    }

    public void setTxpic(String txpic) {
        this.txpic = txpic;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getFileurl() {
        return fileurl;
    }

    public void setFileurl(String fileurl) {
        this.fileurl = fileurl;
    }

    public String getLocalFileUrl() {
        return localFileUrl;
    }

    public void setLocalFileUrl(String localFileUrl) {
        this.localFileUrl = localFileUrl;
    }

    public String getCreatedate() {
        return createdate;
    }

    public void setCreatedate(String createdate) {
        this.createdate = createdate;
    }

    public long getSendTimillis() {
        return sendTimillis;
    }

    public void setSendTimillis(long sendTimillis) {
        this.sendTimillis = sendTimillis;
    }

    public int getFreshState() {
        return freshState;
    }

    public void setFreshState(int freshState) {
        this.freshState = freshState;
    }

    public int getSendState() {
        return sendState;
    }

    public void setSendState(int sendState) {
        this.sendState = sendState;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public boolean isOriginal() {
        return original;
    }

    public void setOriginal(boolean original) {
        this.original = original;
    }

    public int getJobstatus() {
        return jobstatus;
    }

    public void setJobstatus(int jobstatus) {
        this.jobstatus = jobstatus;
    }

    /**
     * Stored so queries can filter on it; a value of 1 marks the message as deleted locally.
     */
    public void setLocalState(int localState) {
        this.localState = localState;
    }
}
