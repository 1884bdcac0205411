/*
 * Stores one group conversation per logged-in user in the local database, through the DataSupport
 * base class. It holds unread counters, list flags and a copy of the newest message's fields for
 * showing the conversation list. Static helpers add up unread counts across the current user's
 * groups and build space-separated member name strings. Instance methods edit groupMemberNames by
 * splitting it, changing the list and joining it again. setType also derives companyId, which
 * isCompany reads. Two objects are equal when their server group ids match.
 */
package com.belvitec.fiberhome.database;

import android.text.TextUtils;

import com.belvitec.fiberhome.base.MyApplication;
import com.belvitec.fiberhome.http.response.Response073;
import com.belvitec.fiberhome.http.response.Response078;
import com.belvitec.fiberhome.moudle.quanzi.QuanZiController;
import com.belvitec.fiberhome.moudle.register_login.control.UserSession;
import com.belvitec.opensource.litepal.crud.DataSupport;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 圈子(会话)信息(本地数据库)
 */
public class QuanZiGroup extends DataSupport {
    /** 本地id */
    private long id;
    /** 群服务器id */
    private long groupId;
    /** 当前登录用户id */
    private long ownerId;
    /** 所属企业id,个人圈子(单聊、生活圈、小助手、文件助手)为空 */
    private String companyId;
    /** 圈子类型:1班车 2工作圈 4单聊 5生活圈 6提醒小助手 7文件助手 */
    private int type;
    /** 圈子名称(单聊为对方名称) */
    private String createName;
    /** 加入时间 */
    private String joinDate;
    /** 成员头像,以#分隔 */
    private String usersPic = "";
    /** 成员名称,以空格分隔 */
    private String groupMemberNames;
    /** 成员数 */
    private int groupCount;
    /** 未读消息数 */
    private int unread;
    /** 未读消息中不计入总未读数的消息数 */
    private int ignoreunread;
    /** 未读的@我消息数 */
    private int atUnRead;
    /** 第一条未读消息的时间 */
    private String firstUnreadTime;
    /** 置顶 */
    private boolean isPlacedTop;
    /** 已删除 */
    private boolean isDeleted;
    /** 消息免打扰 */
    private boolean isDonotDisturb;
    /** 抽奖圈子 */
    private boolean isLuckyDraw;
    /** 最后一条消息 */
    private long lastChatid;
    /**
     * This field and those after it, up to lastFileUrl, are copies of the newest message and are
     * filled together by saveOrUpdateLastChatMessageInfo.
     */
    private String lastMessageContent;
    private int lastMessageType;
    private String lastMessageDate;
    private int lastMessageSendState;
    private long lastUserId;
    private String lastUserName;
    private String lastUserPic;
    private String lastFileUrl;
    /** 列表中代替最后一条消息显示的内容(草稿、有人@我等),QuanZiController.MessageContentInfo的json */
    private String lastMessageContentInfo;

    /**
     * Declaring the other constructor removes Java's implicit no-argument one, so this keeps one
     * available for code that creates instances by reflection, such as reading rows.
     */
    public QuanZiGroup() {
    }

    /**
     * Sets only groupId, which is all equals compares, so such an object can be used to look up or
     * remove the matching group in a collection.
     */
    public QuanZiGroup(long groupId) {
        this.groupId = groupId;
    }

    /**
     * 当前用户(当前企业)未删除的圈子中,非免打扰圈子的未读消息总数
     */
    public static int getTotalQuanZiMessageUnreadCount() {
        // Each group adds its unread count minus ignoreunread, floored at 0. Groups marked
        // do-not-disturb add nothing here; hasQuanZiMessageUnreadMessage covers them.
        int total = 0;
        for (QuanZiGroup group : QuanZiController.getMyQuanziList()) {
            if (!group.isDonotDisturb) {
                total += group.getCountedUnread();
            }
        }
        return total;
    }

    /**
     * 免打扰圈子中是否有未读消息
     */
    public static Boolean hasQuanZiMessageUnreadMessage() {
        // Stops at the first do-not-disturb group with a positive counted unread. The boxed result
        // is never null.
        for (QuanZiGroup group : QuanZiController.getMyQuanziList()) {
            if (group.isDonotDisturb && group.getCountedUnread() > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Unread messages that should not be counted are taken away, never going below zero: 5 and 2
     * give 3, and 5 and 7 give 0.
     */
    private int getCountedUnread() {
        return Math.max(0, unread - ignoreunread);
    }

    /**
     * 新建或加人后的成员名称:新建时包含自己(从单聊发起时还包含单聊的对方),加人时只有新加入的成员
     */
    public static String getQuanziGroupNames(boolean isAdd, int type, String groupId, List<String> names) {
        // Duplicate names are dropped and order is kept. Creating a single-chat group with id "12"
        // whose other party is B, by the current user Me, with names [A, B] gives "Me B A". Adding
        // members with names [A, B] gives "A B".
        List<String> all = new ArrayList<>();
        if (!isAdd) {
            all.add(MyApplication.getApplication().getUserInfo().getName());
            // groupId must then be numeric, since Long.parseLong throws NumberFormatException
            // otherwise; an empty id skips this step.
            if (type == 4 && !TextUtils.isEmpty(groupId)) {
                QuanZiGroup single = QuanZiController.getQuanZiGoup(Long.parseLong(groupId));
                if (single != null && !TextUtils.isEmpty(single.createName)) {
                    all.add(single.createName);
                }
            }
        }
        // names must not be null; the loop would throw NullPointerException.
        for (String name : names) {
            if (!all.contains(name)) {
                all.add(name);
            }
        }
        // Single spaces join the names, the same separator memberNameList splits on.
        return TextUtils.join(" ", all);
    }

    /**
     * Same result as getQuanziGroupNames, using the name field of each user.
     */
    public static String getQuanziGroupMemberNames(boolean isAdd, int type, String groupId, List<Response073.UserInfo> users) {
        return getQuanziGroupNames(isAdd, type, groupId, namesOf(users));
    }

    /**
     * Keeps the users' order, including duplicates and null names.
     */
    private static List<String> namesOf(List<Response073.UserInfo> users) {
        List<String> names = new ArrayList<>();
        for (Response073.UserInfo user : users) {
            names.add(user.name);
        }
        return names;
    }

    /**
     * An empty or null groupMemberNames gives an empty list.
     */
    private List<String> memberNameList() {
        List<String> list = new ArrayList<>();
        if (!TextUtils.isEmpty(groupMemberNames)) {
            // Arrays.asList is fixed-size, so it is copied into an ArrayList that callers can add
            // to and remove from.
            list.addAll(Arrays.asList(groupMemberNames.split(" ")));
        }
        return list;
    }

    /**
     * 追加成员名称(已有的不重复添加)
     */
    public void addQuanziGroupNames(List<String> names) {
        // Empty names and names already present are skipped. "A B" plus [B, C, ""] gives "A B C".
        List<String> list = memberNameList();
        for (String name : names) {
            if (!TextUtils.isEmpty(name) && !list.contains(name)) {
                list.add(name);
            }
        }
        groupMemberNames = TextUtils.join(" ", list);
    }

    /**
     * Splits on single spaces; an empty or null string changes nothing.
     */
    public void addQuanziGroupMemberNames(String names) {
        if (!TextUtils.isEmpty(names)) {
            addQuanziGroupNames(Arrays.asList(names.split(" ")));
        }
    }

    public void addQuanziGroupMemberNames(List<Response073.UserInfo> users) {
        addQuanziGroupNames(namesOf(users));
    }

    /**
     * 单聊的成员名称即对方名称
     */
    public void addSingleChatGroupMemberNames(String name) {
        // Replaces the whole string instead of merging, since a single chat lists only the other
        // party.
        groupMemberNames = name;
    }

    public void deleteQuanziGroupMemberNames(ArrayList<String> names) {
        List<String> list = memberNameList();
        for (String name : names) {
            // remove(Object) drops only the first equal name, and names that are not present are
            // ignored. "A B C" minus [B, X] gives "A C", and removing every name leaves an empty
            // string.
            list.remove(name);
        }
        groupMemberNames = TextUtils.join(" ", list);
    }

    /**
     * 以一条消息作为最后一条消息,并保存
     */
    public void saveOrUpdateLastChatMessageInfo(Response078.Chat chat) {
        // Only the newest-message fields change; lastMessageContentInfo, the unread counters and
        // the flags keep their values.
        lastChatid = chat.chatid;
        lastMessageContent = chat.content;
        lastMessageType = chat.contenttype;
        lastMessageDate = chat.createdate;
        lastMessageSendState = chat.sendState;
        lastUserId = chat.userid;
        lastUserName = chat.username;
        lastUserPic = chat.txpic;
        lastFileUrl = chat.fileurl;
        // Changes are not persisted until this call, so the copy above and the write happen
        // together.
        saveOrUpdate();
    }

    /**
     * 类型决定圈子是否属于当前企业
     */
    public void setType(int type) {
        // Types 4, 5, 6 and 7 clear companyId, and every other type takes the session's current
        // company id. setType(2) marks the group as the company's, while setType(5) makes it
        // personal.
        this.type = type;
        // companyId is fixed when setType runs; a later change of company does not update groups
        // that were already typed.
        companyId = type == 4 || type == 5 || type == 6 || type == 7 ? null : UserSession.session().getCompanyId();
    }

    /**
     * False for personal types, and also when the session's company id was empty at the time
     * setType ran.
     */
    public boolean isCompany() {
        return !TextUtils.isEmpty(companyId);
    }

    @Override
    public boolean equals(Object o) {
        // Compares only groupId. Rows with different local ids or owners but the same server group
        // are therefore equal, which affects contains, remove and hash sets.
        return o instanceof QuanZiGroup && ((QuanZiGroup) o).groupId == groupId;
    }

    @Override
    public int hashCode() {
        // Folds the high and low 32 bits of groupId together, matching equals so equal groups land
        // in the same hash bucket.
        return (int) (groupId ^ (groupId >>> 32));
    }

    public long getId() {
        return id;
    }

    public long getGroupId() {
        return groupId;
    }

    /**
     * Marks which logged-in user this row belongs to.
     */
    public void setOwnerId(long ownerId) {
        this.ownerId = ownerId;
    }

    public int getType() {
        return type;
    }

    public String getCreateName() {
        return createName;
    }

    public void setCreateName(String createName) {
        this.createName = createName;
    }

    public String getJoinDate() {
        return joinDate;
    }

    public void setJoinDate(String joinDate) {
        this.joinDate = joinDate;
    }

    public String getUsersPic() {
        return usersPic;
    }

    public void setUsersPic(String usersPic) {
        this.usersPic = usersPic;
    }

    public String getGroupMemberNames() {
        return groupMemberNames;
    }

    public void setGroupMemberNames(String groupMemberNames) {
        this.groupMemberNames = groupMemberNames;
    }

    public int getGroupCount() {
        return groupCount;
    }

    public void setGroupCount(int groupCount) {
        this.groupCount = groupCount;
    }

    public int getUnread() {
        return unread;
    }

    public void setUnread(int unread) {
        this.unread = unread;
    }

    public int getIgnoreunread() {
        return ignoreunread;
    }

    /**
     * Counts unread messages that the totals above subtract from unread.
     */
    public void setIgnoreunread(int ignoreunread) {
        this.ignoreunread = ignoreunread;
    }

    public int getAtUnRead() {
        return atUnRead;
    }

    public void setAtUnRead(int atUnRead) {
        this.atUnRead = atUnRead;
    }

    public String getFirstUnreadTime() {
        return firstUnreadTime;
    }

    public void setFirstUnreadTime(String firstUnreadTime) {
        this.firstUnreadTime = firstUnreadTime;
    }

    public boolean isPlacedTop() {
        return isPlacedTop;
    }

    public void setPlacedTop(boolean placedTop) {
        isPlacedTop = placedTop;
    }

    public boolean isDeleted() {
        return isDeleted;
    }

    public void setDeleted(boolean deleted) {
        isDeleted = deleted;
    }

    public boolean isDonotDisturb() {
        return isDonotDisturb;
    }

    public void setDonotDisturb(boolean donotDisturb) {
        isDonotDisturb = donotDisturb;
    }

    public boolean isLuckyDraw() {
        return isLuckyDraw;
    }

    public void setLuckyDraw(boolean luckyDraw) {
        isLuckyDraw = luckyDraw;
    }

    public long getLastChatid() {
        return lastChatid;
    }

    public void setLastChatid(long lastChatid) {
        this.lastChatid = lastChatid;
    }

    public String getLastMessageContent() {
        return lastMessageContent;
    }

    public void setLastMessageContent(String lastMessageContent) {
        this.lastMessageContent = lastMessageContent;
    }

    public int getLastMessageType() {
        return lastMessageType;
    }

    public void setLastMessageType(int lastMessageType) {
        this.lastMessageType = lastMessageType;
    }

    public String getLastMessageDate() {
        return lastMessageDate;
    }

    public void setLastMessageDate(String lastMessageDate) {
        this.lastMessageDate = lastMessageDate;
    }

    public void setLastMessageSendState(int lastMessageSendState) {
        this.lastMessageSendState = lastMessageSendState;
    }

    public long getLastUserId() {
        return lastUserId;
    }

    public void setLastUserId(long lastUserId) {
        this.lastUserId = lastUserId;
    }

    public String getLastUserName() {
        return lastUserName;
    }

    public void setLastUserName(String lastUserName) {
        this.lastUserName = lastUserName;
    }

    public String getLastUserPic() {
        return lastUserPic;
    }

    public void setLastUserPic(String lastUserPic) {
        this.lastUserPic = lastUserPic;
    }

    public String getLastFileUrl() {
        return lastFileUrl;
    }

    public String getLastMessageContentInfo() {
        return lastMessageContentInfo;
    }

    public void setLastMessageContentInfo(String lastMessageContentInfo) {
        this.lastMessageContentInfo = lastMessageContentInfo;
    }
}
