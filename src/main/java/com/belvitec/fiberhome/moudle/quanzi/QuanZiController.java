/*
 * Static helpers over the LitePal local database for circle groups (QuanZiGroup), their chat
 * messages (QuanZiChatMessage) and circle users (QuanziUser). Group and user lookups are scoped to
 * the signed-in user through ownerId from MyApplication.getUserId_2. Group lookups are also scoped
 * by company: with no company ID in UserSession only rows with a null companyId match, otherwise
 * rows for that company or with a null companyId. Messages are tied to a group by the group's
 * local row id (nativeGroupId), not the server groupId, so several methods first resolve the group
 * through getQuanZiGoup and then query by its getId(). The class also holds broadcast action
 * strings, extra keys and notice type constants.
 */
package com.belvitec.fiberhome.moudle.quanzi;

import android.content.ContentValues;
import android.text.TextUtils;

import com.belvitec.fiberhome.base.MyApplication;
import com.belvitec.fiberhome.database.QuanZiChatMessage;
import com.belvitec.fiberhome.database.QuanZiGroup;
import com.belvitec.fiberhome.database.QuanziUser;
import com.belvitec.fiberhome.database.SqlHelper;
import com.belvitec.fiberhome.http.response.Response078;
import com.belvitec.fiberhome.moudle.register_login.control.UserSession;
import com.belvitec.fiberhome.util.GsonUtils;
import com.belvitec.fiberhome.util.LogUtil;
import com.belvitec.opensource.litepal.crud.DataSupport;
import com.belvitec.opensource.litepal.exceptions.DataSupportException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class QuanZiController {
    /**
     * Pairs one of the TYPE_ constants below with its content text; the constructor overwrites the
     * TYPE_UNDEFINED default.
     */
    public static class MessageContentInfo{
        public static final int TYPE_UNDEFINED = 0;// 未定义
        public static final int TYPE_JOIN = 1;// 加入提示
        public static final int TYPE_EDITING = 2;// 编辑提示
        public static final int TYPE_AT = 3;// at提示
        public int type = TYPE_UNDEFINED;
        public String content;
        public MessageContentInfo(int type, String content){
            this.type = type;
            this.content = content;
        }
    }
    /**
     * 退出群组
     * @param groupId
     */
    public static void exitQuanZiGroupId(long  groupId){
        // Matches by the server groupId, not the local row id. Without a company only null-company
        // rows are removed; with one, rows of that company and null-company rows are both removed.
        if(TextUtils.isEmpty(UserSession.session().getCompanyId())){
            DataSupport.deleteAll(QuanZiGroup.class,"groupId = ? and ownerId = ? and companyId is null",String.valueOf(groupId),MyApplication.getApplication().getUserId_2());
        }else{
            DataSupport.deleteAll(QuanZiGroup.class,"groupId = ? and ownerId = ? and (companyId = ? or companyId is null)",String.valueOf(groupId),MyApplication.getApplication().getUserId_2(),UserSession.session().getCompanyId());
        }
    }
    /**
     * 从数据库获取某一群组
     * @param groupId
     * @return
     */
    public static QuanZiGroup getQuanZiGoup(long groupId){
        // Returns the first matching row, or null when nothing matches or the query throws
        // DataSupportException. No order is given, so when a company row and a null-company row
        // both match, whichever the query returns first is used.
        QuanZiGroup group = null;
        List<QuanZiGroup> groups;
        try {
            if(TextUtils.isEmpty(UserSession.session().getCompanyId())){
                groups = DataSupport.where("groupId = ? and ownerId = ? and companyId is null", String.valueOf(groupId),MyApplication.getApplication().getUserId_2()).find(QuanZiGroup.class);
            }else{
                groups = DataSupport.where("groupId = ? and ownerId = ? and (companyId = ? or companyId is null) ", String.valueOf(groupId),MyApplication.getApplication().getUserId_2(),UserSession.session().getCompanyId()).find(QuanZiGroup.class);
            }
        } catch (DataSupportException e) {
            e.printStackTrace();
            return  group;
        }

        if(groups != null && groups.size() > 0){
            group = groups.get(0);
        }
        return group;
    }
    /**
     * 删除当前未加入的圈子signId
     * @param collectId
     */
    public static void initQuanziByCollectId(String collectId){
        // Builds a parameterized WHERE clause and its argument list in step, so placeholders and
        // values must be added in the same order: owner, then each id, then the company.
        String comStr;
        List<String> conditions = new ArrayList<>();
        conditions.add(MyApplication.getApplication().getUserId_2());
        StringBuilder where = new StringBuilder(" ownerId = ?");
        if(!TextUtils.isEmpty(collectId)){
            where.append(" and groupid not in (");
            // Each comma-separated id is trimmed and gets its own placeholder. Example: collectId
            // "5, 8" with no company gives " ownerId = ? and groupid not in (?,?) and type !=4 and
            // type !=6 and type != 7 and companyId is null" with arguments [userId, "5", "8"].
            // With an empty collectId there is no not-in clause, so every group of the owner
            // outside types 4, 6 and 7 in the company scope is deleted.
            String[] ids = collectId.split(",");
            for(int i = 0; i < ids.length; i++){
                if(i > 0){
                    where.append(",");
                }
                where.append("?");
                conditions.add(ids[i].trim());
            }
            where.append(")");
        }
        if(TextUtils.isEmpty(UserSession.session().getCompanyId())){
            comStr = " and companyId is null";
        }else{
            // The company placeholder comes last in the clause, so its value is appended after the
            // ids to keep the positions aligned.
            comStr = " and (companyId = ? or companyId is null)";
            conditions.add(UserSession.session().getCompanyId());
        }
        where.append(" and type !="+String.valueOf(4)+" and type !="+String.valueOf(6)+" and type != "+String.valueOf(7)+comStr);
        // deleteAll takes the clause as the first vararg followed by its arguments, so the
        // finished clause is inserted at index 0 ahead of the values collected above.
        conditions.add(0, where.toString());
        DataSupport.deleteAll(QuanZiGroup.class, conditions.toArray(new String[conditions.size()]));
    }
    /**
     * 获取某一用户的圈子列表
     * @return
     */
    public static List<QuanZiGroup> getMyQuanziList(){
        // Leaves out rows with isDeleted set and sorts pinned groups first, then by newest
        // lastMessageDate.
        List<QuanZiGroup> _QuanZiGroups;
        if(TextUtils.isEmpty(UserSession.session().getCompanyId())){
            _QuanZiGroups = DataSupport.order("isPlacedTop desc, lastMessageDate desc").where("isDeleted = 0 and ownerId = ? and companyId is null", MyApplication.getApplication().getUserId_2()).find(QuanZiGroup.class);
        }else{
            _QuanZiGroups = DataSupport.order("isPlacedTop desc, lastMessageDate desc").where("isDeleted = 0 and ownerId = ? and (companyId = ? or companyId is null)", MyApplication.getApplication().getUserId_2(),UserSession.session().getCompanyId()).find(QuanZiGroup.class);
        }
        return _QuanZiGroups;
    }

    /**
     * 获取全部的圈子信息
     * @return
     */
    public static List<QuanZiGroup> getAllQuanziList(){
        // Unlike getMyQuanziList, rows with isDeleted set are included, sorted by type descending.
        if(TextUtils.isEmpty(UserSession.session().getCompanyId())){
            return  DataSupport.order("type desc").where("ownerId = ? and companyId is null",MyApplication.getApplication().getUserId_2()).find(QuanZiGroup.class);
        }else{
            return  DataSupport.order("type desc").where("ownerId = ? and (companyId = ? or companyId is null)",MyApplication.getApplication().getUserId_2(),UserSession.session().getCompanyId()).find(QuanZiGroup.class);
        }
    }
    /**
     * 获取圈子个数(有删除标记的不计算)
     * @return
     */
    public static int getAllQuanziCount(){
        // Counts only rows with isDeleted = 0 and excludes type 6, so the result can be smaller
        // than the size of getMyQuanziList.
        if(TextUtils.isEmpty(UserSession.session().getCompanyId())){
            return DataSupport.order("isPlacedTop desc, lastMessageDate desc").where("isDeleted = 0 and ownerId = ? and companyId is null and type !="+String.valueOf(6),MyApplication.getApplication().getUserId_2()).count(QuanZiGroup.class);
        }else{
            return DataSupport.order("isPlacedTop desc, lastMessageDate desc").where("isDeleted = 0 and ownerId = ? and (companyId = ? or companyId is null) and type !="+String.valueOf(6),MyApplication.getApplication().getUserId_2(),UserSession.session().getCompanyId()).count(QuanZiGroup.class);
        }
    }
    /**
     * 获取某一群组的内某一条消息
     * @param chatid
     * @return
     */
    public static QuanZiChatMessage getQuanZiMessage(long chatid,long groupId){
        // groupId is the server id; the group is resolved first and messages are then matched by
        // chatid inside its local row id. Returns null when the group or the current user id is
        // missing.
        QuanZiChatMessage msg = null;
        List<QuanZiChatMessage> list;
        QuanZiGroup quanZiGroup = getQuanZiGoup(groupId);
        if(quanZiGroup != null ){
            list = DataSupport.where("chatid = ? and nativeGroupId = ? and "+ SqlHelper.getnotDeleteMsgCond(),String.valueOf(chatid),quanZiGroup.getId() + "").find(QuanZiChatMessage.class);
            String userId = MyApplication.getApplication().getUserId_2();
            if(userId != null){
                // Long.parseLong requires the stored user id to be numeric text.
                long user = Long.parseLong(userId);
                if(list != null && list.size() > 0){
                    for(QuanZiChatMessage chat : list){
                        msg = chat;
                        // Prefers a copy sent by someone else, or one with sendState 2. Example:
                        // rows [own message with sendState 1, another user's message] return the
                        // second row; if no row qualifies the loop ends and the first row is used.
                        if(user != chat.getUserid() || chat.getSendState() == 2){
                            return msg;
                        }
                    }
                    msg = list.get(0);
                }
            }
        }

        return msg;
    }
    /**
     * 获取某一群组聊天记录
     * @param group_native_id
     * @param userId
     * @return
     */
    public static List<QuanZiChatMessage> getMessageList(String userId,String group_native_id){
        // The string is parsed with Long.valueOf and looked up as a server groupId; messages are
        // then filtered by sender userId inside that group. Returns null when no group is found.
        QuanZiGroup quanZiGroup = getQuanZiGoup(Long.valueOf(group_native_id));
        if(quanZiGroup != null ){
            return DataSupport.where("userid = ? and nativeGroupId = ? and "+SqlHelper.getnotDeleteMsgCond(), userId, String.valueOf(quanZiGroup.getId())).find(QuanZiChatMessage.class);
        }
        return null;
    }

    /**获取指定创建时间之前的聊天记录**/
    public static List<QuanZiChatMessage> getHistoryMessageBefore(long groupDBId, String messageDate, long chatid){
        // Uses a page size of 20.
        return getHistoryMessageBefore(groupDBId,messageDate, 20, chatid);
    }

    /**
     * Pages backwards from an anchor. With a date and a positive chatid, rows with createdate <=
     * the date and a smaller chatid are taken, so messages sharing the anchor's timestamp are
     * still reached while the anchor itself is left out; with no chatid the date bound is strict.
     * An empty date loads the newest page.
     */
    public static List<QuanZiChatMessage> getHistoryMessageBefore(long groupDbId, String messageDate, int mLimitCount, long chatid){
        List<QuanZiChatMessage> list;
        long lastChatid = 0;
        if(!TextUtils.isEmpty(messageDate)){
            if(chatid > 0){
                list = DataSupport.order("createdate desc").where("nativeGroupId = ? and createdate <= ?  and chatid < ? and "+SqlHelper.getnotDeleteMsgCond(),String.valueOf(groupDbId),messageDate,String.valueOf(chatid)).limit(mLimitCount).find(QuanZiChatMessage.class);
            }else{
                list = DataSupport.order("createdate desc").where("nativeGroupId = ? and createdate < ? and "+SqlHelper.getnotDeleteMsgCond(),String.valueOf(groupDbId),messageDate).limit(mLimitCount).find(QuanZiChatMessage.class);
            }
            // Rows arrive newest first; only a row whose positive chatid equals the previous row's
            // is dropped, so chatid 0 rows are always kept. Example: chatids 9, 9, 8 become 9, 8,
            // then 8, 9 after the reverse. Removal happens after the limit, so a page can hold
            // fewer than mLimitCount rows.
            Iterator<QuanZiChatMessage> il = list.iterator();
            while (il.hasNext()){
                QuanZiChatMessage qcm = il.next();
                if(lastChatid == qcm.getChatid() && lastChatid > 0){//去除重复的消息
                    il.remove();
                }
                lastChatid = qcm.getChatid();
            }
            // Reversed so callers get oldest first.
            Collections.reverse(list);
        }else{
            // No date given: takes the newest mLimitCount messages of the group and applies the
            // same de-duplication and reversal.
            list = DataSupport.order("createdate desc").where("nativeGroupId = ? and "+SqlHelper.getnotDeleteMsgCond(),String.valueOf(groupDbId)).limit(mLimitCount).find(QuanZiChatMessage.class);
            Iterator<QuanZiChatMessage> il = list.iterator();
            while (il.hasNext()){
                QuanZiChatMessage qcm = il.next();
                if(lastChatid == qcm.getChatid() && lastChatid > 0){//去除重复的消息
                    il.remove();
                }
                lastChatid = qcm.getChatid();
            }
            Collections.reverse(list);
        }
        return list;
    }

    /**获取指定创建时间之后的聊天记录**/
    public static List<QuanZiChatMessage> getHistoryMessageAfter(long groupDbId, String earlyDate){
        // Loads every message at or after earlyDate with no limit, de-duplicated and returned
        // oldest first; returns null when earlyDate is empty.
        List<QuanZiChatMessage> list = null;
        if(!TextUtils.isEmpty(earlyDate)){
            long lastChatid = 0;
            list = DataSupport.order("createdate desc").where("nativeGroupId = ? and createdate >= ? and "+SqlHelper.getnotDeleteMsgCond(),String.valueOf(groupDbId),earlyDate).find(QuanZiChatMessage.class);
            Iterator<QuanZiChatMessage> il = list.iterator();
            while (il.hasNext()){
                QuanZiChatMessage qcm = il.next();
                if(lastChatid == qcm.getChatid() && lastChatid > 0){//去除重复的消息
                    il.remove();
                }
                lastChatid = qcm.getChatid();
            }
            if(list != null){
                Collections.reverse(list);
            }
        }
        return list;
    }

    /**获取指定创建时间段内的聊天记录**/
    public static List<QuanZiChatMessage> getHistoryMessageBetween(long groupDbId, String earlyDate, String messageDate){
        List<QuanZiChatMessage> list;
        // Both bounds are exclusive, and the arguments are passed as messageDate then earlyDate to
        // match the "<" and ">" placeholders. Dates are compared as stored text, so the order
        // relies on the text sorting the same way as time.
        list = DataSupport.order("createdate desc").where("nativeGroupId = ? and createdate < ? and createdate > ? and "+SqlHelper.getnotDeleteMsgCond(),String.valueOf(groupDbId),messageDate,earlyDate).find(QuanZiChatMessage.class);

        long lastChatid = 0;
        Iterator<QuanZiChatMessage> il = list.iterator();
        while (il.hasNext()){
            QuanZiChatMessage qcm = il.next();
            if(lastChatid == qcm.getChatid() && lastChatid > 0){//去除重复的消息
                il.remove();
            }
            lastChatid = qcm.getChatid();
        }
        if(list != null){
            Collections.reverse(list);
        }
        return list;
    }
    /**
     * 删除某一条消息
     * @param id
     */
    public static void removeMessage(long groupdbId,long id,long chatId) {
        // id is the local message row id, groupdbId the local group row id and chatId the server
        // chat id that is compared with the group's lastChatid. The message row is kept and only
        // localState is set to 1.
        QuanZiChatMessage deleteMsg = DataSupport.find(QuanZiChatMessage.class,id);
        if(deleteMsg != null){
            deleteMsg.setLocalState(1);
            deleteMsg.update(deleteMsg.getId());

            // The group summary is rebuilt only when the removed message was the one shown as
            // last, and this runs after the message row has been updated, so the query below sees
            // its new state.
            QuanZiGroup mGroup = DataSupport.find(QuanZiGroup.class, groupdbId);
            if(mGroup != null && mGroup.getLastChatid() == chatId){//如果删除的是最后一条
                List<QuanZiChatMessage> list = DataSupport.order("createdate desc").where("nativeGroupId = ? and "+SqlHelper.getnotDeleteMsgCond(),String.valueOf(groupdbId)).limit(1).find(QuanZiChatMessage.class);
                if(list != null && list.size() > 0){
                    QuanZiChatMessage last = list.get(0);
                    // When another message remains, its fields become the summary and the unread
                    // count is kept as it is.
                    mGroup.setUnread(mGroup.getUnread());
                    mGroup.setLastChatid(last.getChatid());
                    mGroup.setLastMessageContent(last.getContent());
                    mGroup.setLastMessageType(last.getType());
                    mGroup.setLastMessageDate(last.getCreatedate());
                    mGroup.setLastUserName(last.getUsername());
                    mGroup.setLastUserId(last.getUserid());
                    mGroup.setLastUserPic(last.getTxpic());
                    mGroup.setLastMessageSendState(last.getSendState());
                    mGroup.update(mGroup.getId());
                }else{
                    // With no messages left, the summary is blanked and the unread count reset,
                    // using the same values as clearQuanZiMessageByGroupId.
                    mGroup.setUnread(0);
                    mGroup.setLastChatid(0);
                    mGroup.setLastMessageContent("");
                    mGroup.setLastMessageType(0);
                    mGroup.setLastMessageDate("");
                    mGroup.setLastUserName("");
                    mGroup.setLastUserId(0);
                    mGroup.setLastUserPic("");
                    mGroup.setLastMessageSendState(0);
                    mGroup.update(mGroup.getId());
                }
            }
        }
    }
    /**
     * 清空群信息
     * @param nativeGroupId
     */
    public static void clearGroupMsg(long nativeGroupId) {
        // Hard-deletes every message row of the local group id and leaves the group summary
        // untouched; clearQuanZiMessageByGroupId also resets the summary.
        DataSupport.deleteAll(QuanZiChatMessage.class,"nativeGroupId = ?", String.valueOf(nativeGroupId));
    }
    /**
     * 搜索聊天记录
     * @param groupInfo
     * @return
     */
    public static List<QuanZiChatMessage> queryHistoryMessage(long groupInfo,String searchKey) {
        List<QuanZiChatMessage> result;
        // The key is trimmed for LIKE and only types 1 and 10 are searched, matching either
        // content or username. An empty result list is returned when the query throws.
        String likeKey = "%"+searchKey.trim()+"%";
        String condition = "nativeGroupId = "+String.valueOf(groupInfo)+" and "+ SqlHelper.getnotDeleteMsgCond()+" and (type = "+String.valueOf(1)+" or type = "+String.valueOf(10)+") and (content like ? or username like ?)";
        try{
            result =  DataSupport.order("createdate desc").where(condition, likeKey, likeKey).find(QuanZiChatMessage.class);
        }catch (DataSupportException e){
            return new ArrayList<>();
        }
        Iterator<QuanZiChatMessage> iterator = result.iterator();
        while (iterator.hasNext()){
            QuanZiChatMessage chat = iterator.next();
            // Type 10 content holds JSON for Response078.TextMessageExt, so a LIKE hit may fall
            // outside the text field; such rows are kept only if the parsed text contains the key.
            // Rows whose JSON does not parse are kept, and a type 10 row matched only by username
            // is dropped when its text lacks the key.
            if(chat.getType() == 10){
                Response078.TextMessageExt txtExt = GsonUtils.fromJson(chat.getContent(), Response078.TextMessageExt.class);
                if(txtExt != null){
                    String contentText = txtExt.text;
                    if(contentText.indexOf(searchKey) == -1){
                        iterator.remove();
                    }
                }
            }
        }
        return result;
    }
     /**
     * 更新聊天消息状态
     * @param dbChatId
     * @param state
     */
    public static void updateChatMessageState(long dbChatId, int state) {
        // Writes the freshState column of one message addressed by its local row id.
        ContentValues values = new ContentValues();
        values.put("freshState", Integer.valueOf(state));
        DataSupport.update(QuanZiChatMessage.class,values,dbChatId);
    }
    /**
     * 更新聊天消息头像
     * @param userId
     * @param userHeadImage
     */
    public static void updateChatMessageUserHeadImage(long userId,String userHeadImage){
        // Updates txpic on every message from that sender, in every group, with no ownerId filter.
        ContentValues values = new ContentValues();
        values.put("txpic", userHeadImage);
        DataSupport.updateAll(QuanZiChatMessage.class,values,"userid = ?",String.valueOf(userId));
    }
    /**
     * 本地圈子信息内部消息数量
     * @param nativeGroupId
     * @return
     */
    public static int groupMsgCount(long nativeGroupId){
        // Counts the group's messages by local group id, applying the same not-deleted condition
        // as the history queries.
        return  DataSupport.where("nativeGroupId = "+ nativeGroupId+" and "+ SqlHelper.getnotDeleteMsgCond()).count(QuanZiChatMessage.class);
    }

    /**清空群内消息**/
    public static void clearQuanZiMessageByGroupId(long groupid) {
        // Takes a server groupId, resolves the local group, hard-deletes its messages and then
        // resets every last-message field and the unread count. Nothing happens when the group is
        // not found.
        QuanZiGroup mGroup = getQuanZiGoup(groupid);
        if(mGroup != null){
            clearGroupMsg(mGroup.getId());
            mGroup.setUnread(0);
            mGroup.setLastChatid(0);
            mGroup.setLastMessageContent("");
            mGroup.setLastMessageType(0);
            mGroup.setLastMessageDate("");
            mGroup.setLastUserName("");
            mGroup.setLastUserId(0);
            mGroup.setLastUserPic("");
            mGroup.setLastMessageSendState(0);
            mGroup.update(mGroup.getId());
        }
    }

    public static final String GROUP_ID = "groupId";
    public static final String DB_CHAT_ID = "dbChatId";
    public static final String MESSAGE_SEND_RESULT_CODE = "mResultcode";
    public static final String NOTICE_TYPE = "noticeType";
    // 广播Action
    public static final String ACTION_REFRESH_QUANZI_NEW_MESSAGE = "com.belvitec.ui.quanzi.ACTION_REFRESH_QUANZI_NEW_MESSAGE";
    public static final String ACTION_REFRESH_QUANZI_GROUP_LIST = "com.belvitec.ui.quanzi.ACTION_REFRESH_QUANZI_GROUP_LIST";
    public static final String ACTION_REFRESH_QUANZI_NEW_NOTICE = "com.belvitec.ui.quanzi.ACTION_REFRESH_QUANZI_NEW_NOTICE";
    public static final String ACTION_AJUST_SIGN = "com.belvitec.ui.quanzi.ACTION_AJUST_SIGN";
    public static final String ACTION_NEW_MESSAGE_DELAY_START = "com.belvitec.fiberhome.quanzi.ACTION_NEW_MESSAGE_DELAY_START";
    public static final String ACTION_NEW_MESSAGE_DELAY_END = "com.belvitec.fiberhome.quanzi.ACTION_NEW_MESSAGE_DELAY_END";
    //通知类型
    public static final int NOTICE_TYPE_MEMBER_ADD = 1;
    public static final int NOTICE_TYPE_MEMBER_DEL = 2;
    public static final int NOTICE_TYPE_RECALL = 3;
    public static final int NOTICE_TYPE_QUANZI_RENAME = 4;
    public static final int NOTICE_TYPE_MEMBER_DEL_OTHER = 5;
    public static final int NOTICE_TYPE_WEB_QUIT = 6;
    public static final int NOTICE_TYPE_DELETE_FAMILY = 7;
    public static final int NOTICE_TYPE_DELETE_FRIEND = 8;
    public static final int NOTICE_TYPE_RESET = 20;//清空圈子

    /**
     * 或得圈子中的用户列表
     * @return
     */
    public static List<QuanziUser> getAllUser(String userId){
        // The owner comes from the argument, not the session. Users with state 2 or 3 are hidden,
        // the list is sorted by indexChar, and null is returned if the query throws.
        List<QuanziUser> list = null;
        try {
            list = DataSupport.order("indexChar asc").where("ownerId = ? and state != 2 and state != 3", userId).find(QuanziUser.class);
        } catch (DataSupportException e) {
            e.printStackTrace();
        }
        return list;
    }
    /**
     * 个人信息
     * @param userId
     * @return
     */
    public static QuanziUser getQuanZiUser(long userId,int type){
        // Returns the first row matching user, current owner and type, or null when there is none
        // or the query throws.
        List<QuanziUser> users;
        QuanziUser user = null;
        try {
            users = DataSupport.where("userId = ? and ownerId = ? and type = ? " , String.valueOf(userId),MyApplication.getApplication().getUserId_2(),String.valueOf(type)).find(QuanziUser.class);
        } catch (DataSupportException e) {
            e.printStackTrace();
            return  user;
        }
        if(users != null && users.size() > 0){
            user = users.get(0);
        }
        return user;
    }
    /**
     * 个人信息
     * @param userId
     * @return
     */
    public static QuanziUser getQuanZiUser(long userId){
        // Same as the overload above without the type filter, so when a user has rows of several
        // types the first one returned is used.
        List<QuanziUser> users;
        QuanziUser user = null;
        try {
            users = DataSupport.where("userId = ? and ownerId = ? " , String.valueOf(userId),MyApplication.getApplication().getUserId_2()).find(QuanziUser.class);
        } catch (DataSupportException e) {
            e.printStackTrace();
            return  user;
        }
        if(users != null && users.size() > 0){
            user = users.get(0);
        }
        return user;
    }
    /**
     * 清除脏请求信息
     */
    public static void removeDirtyFriendRequestInfo() {
        // Removes the owner's type 2 rows whose state is 2 or 3, the same states getAllUser hides.
        DataSupport.deleteAll(QuanziUser.class, "ownerId = ? and type = ? and (state = ? or state = ?)",MyApplication.getApplication().getUserId_2(), String.valueOf(2), String.valueOf(2),String.valueOf(3));
    }
    /**
     * 删除用户
     * @param id
     * @param type
     */
    public static void deleteUser(String id, int type) {
        // Deletes by user id, the current owner and type; rows of other types for the same user
        // stay.
        DataSupport.deleteAll(QuanziUser.class,"userId = ? and ownerid = ? and type = ? ",id,MyApplication.getApplication().getUserId_2(),String.valueOf(type));
    }

    /**
     * 获取所有的图片chat对象
     * @param groupid
     * @param chatid
     * @return
     */
    public static List<Response078.Chat> getQuanZiChatPicUrl(final long groupid, final long chatid) {
        // Builds an ordered image list around one message in a local group: up to 30 type 2
        // messages with a smaller chatid, then the message or messages with that chatid, then up
        // to 30 with a larger chatid, so at most 60 rows plus the anchor rows. Timestamps are
        // logged through LogUtil.error at start and end.
        List<QuanZiChatMessage> resultList;
        List<Response078.Chat> chatList = new ArrayList<>();

        LogUtil.error("1:"+System.currentTimeMillis());
        // Fetched newest first so the limit keeps the 30 nearest earlier images, then sorted back
        // to ascending createdate so the list reads in time order.
        resultList = DataSupport.order("createdate desc").where("nativeGroupId = ? and type = ? and chatid < ? and "+SqlHelper.getnotDeleteMsgCond(), String.valueOf(groupid), String.valueOf(2), String.valueOf(chatid)).limit(30).find(QuanZiChatMessage.class);
        if(resultList.size() > 1){
            Collections.sort(resultList, new Comparator<QuanZiChatMessage>() {
                @Override
                public int compare(QuanZiChatMessage o1, QuanZiChatMessage o2) {
                    return o1.getCreatedate().compareTo(o2.getCreatedate());
                }
            });
        }

        for(QuanZiChatMessage m : resultList){
            Response078.Chat c = Response078.Chat.convertByQuanZiChatMessage(m);
            chatList.add(c);
        }

        resultList = DataSupport.order("createdate asc").where("nativeGroupId = ? and type = ? and chatid = ? and "+SqlHelper.getnotDeleteMsgCond(), String.valueOf(groupid), String.valueOf(2), String.valueOf(chatid)).find(QuanZiChatMessage.class);
        for(QuanZiChatMessage m : resultList){
            Response078.Chat c = Response078.Chat.convertByQuanZiChatMessage(m);
            chatList.add(c);
        }

        // Earlier images were selected by chatid and sorted by createdate; the later ones are
        // fetched ascending so the 30 closest after the anchor are taken.
        resultList = DataSupport.order("createdate asc").where("nativeGroupId = ? and type = ? and chatid > ? and "+SqlHelper.getnotDeleteMsgCond(), String.valueOf(groupid), String.valueOf(2), String.valueOf(chatid)).limit(30).find(QuanZiChatMessage.class);
        for(QuanZiChatMessage m : resultList){
            Response078.Chat c = Response078.Chat.convertByQuanZiChatMessage(m);
            chatList.add(c);
        }
        LogUtil.error("2:"+System.currentTimeMillis());
        return chatList;
    }

    /**
     * 获取所有的消息createDate(只包含日期)
     */
    public static List<String> getAllQuanziChatsCreateDate(long groupid){
        // Reads only createdate, sorted ascending, and keeps the first ten characters, the length
        // of "yyyy-MM-dd". Because the rows are sorted, equal days are adjacent and checking the
        // last added day removes every repeat. Each stored createdate must be at least ten
        // characters long.
        List<QuanZiChatMessage> search = DataSupport.order("createdate asc").select("createdate").where("nativeGroupId = ? and "+SqlHelper.getnotDeleteMsgCond(),String.valueOf(groupid)).find(QuanZiChatMessage.class);
        List<String> ret = new ArrayList<>();
        for(QuanZiChatMessage chatMessage : search){
            String format = "yyyy-MM-dd";
            String timestr = chatMessage.getCreatedate().substring(0, format.length());
            int size = ret.size();
            if(size > 0){
                String lastTime = ret.get(size - 1);
                if(timestr.equals(lastTime)){
                    continue;
                }
            }
            ret.add(timestr);
        }
        return ret;
    }

    /**
     * 获取圈子聊群中的第一条聊天消息时间
     */
    public static String getFirstChatCreateDate(long groupDbId){
        // SQL min on the text column gives the earliest stored createdate, cut to its day part;
        // null when the group has no matching messages.
        String timestr = DataSupport.where("nativeGroupId = ? and "+SqlHelper.getnotDeleteMsgCond(), String.valueOf(groupDbId)).min(QuanZiChatMessage.class,"createdate",String.class);
        String s;
        if(TextUtils.isEmpty(timestr)){
            s = null;
        }else{
            String format = "yyyy-MM-dd";
            s = timestr.substring(0, format.length());
        }
        return s;
    }

    /**
     * 查询某一天是否有消息
     */
    public static boolean hasChatOnSearchData(long groupDbId, String date){
        boolean ret = false;
        // The date is used as a LIKE prefix, so a "yyyy-MM-dd" value matches any time on that day;
        // returns true when at least one message matches.
        String condition = "nativeGroupId = " + String.valueOf(groupDbId)+" and "+ SqlHelper.getnotDeleteMsgCond() + " and createdate like ?";
        int count = DataSupport.where(condition, date + "%").count(QuanZiChatMessage.class);
        if(count > 0){
            ret = true;
        }
        return ret;
    }

    /**
     * 查询每月有聊天记录的日期
     */
    public static List<String> queryChatDaysInSpecifiedMonth(long groupDbId, String searchMonth){
        // A month prefix such as "yyyy-MM" selects that month's messages, and the same
        // adjacent-day de-duplication as getAllQuanziChatsCreateDate yields each day once, in
        // ascending order.
        String condition = "nativeGroupId = " + String.valueOf(groupDbId)+" and "+ SqlHelper.getnotDeleteMsgCond() + " and createdate like ?";
        List<QuanZiChatMessage> search = DataSupport.order("createdate asc").select("createdate").where(condition, searchMonth + "%").find(QuanZiChatMessage.class);
        List<String> ret = new ArrayList<>();
        for(QuanZiChatMessage chatMessage : search){
            String format = "yyyy-MM-dd";
            String timestr = chatMessage.getCreatedate().substring(0, format.length());
            int size = ret.size();
            if(size > 0){
                String lastTime = ret.get(size - 1);
                if(timestr.equals(lastTime)){
                    continue;
                }
            }
            ret.add(timestr);
        }
        return ret;
    }

    /**
     * 获取本地历史记录走包含AT自己的消息
     */
    public static List<QuanZiChatMessage> getHistoryMessageConstainAtMeFlag(long nativeGroupId){
        List<QuanZiChatMessage> result = null;
        try {
            // Selects type 10 messages whose remark is exactly "@", oldest first; any exception
            // leaves the result null.
            result =  DataSupport.order("createdate asc").where("nativeGroupId = ? and type = ? and remark = ? and "+ SqlHelper.getnotDeleteMsgCond(),String.valueOf(nativeGroupId),String.valueOf(10),"@").find(QuanZiChatMessage.class);
        }catch (Exception e){
            e.printStackTrace();
        }
        return result;
    }
}
