/*
 * Applies decoded push payloads to the local chat and contact database. A numeric type code picks
 * a handler. Each handler reads or creates group, message and contact rows through
 * QuanZiController and the ORM, and adjusts unread counters and last-message fields on the group
 * row. It then announces the change through broadcast intents or EventBus posts, and sometimes a
 * system notification or dialog. The class keeps no fields of its own: the shared state is the
 * database and the application singleton, which supplies the current user's id. Chat messages go
 * from processMessage to processMsg and then either straight to processFinalMsg or to
 * MessagePuller, while batch pushes feed each item back into processMessage.
 */
package com.belvitec.fiberhome.moudle.quanzi.chat.msgread;

import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belvitec.fiberhome.base.ActivityCollector;
import com.belvitec.fiberhome.base.BGTaskExecutors;
import com.belvitec.fiberhome.base.MyApplication;
import com.belvitec.fiberhome.database.QuanZiChatMessage;
import com.belvitec.fiberhome.database.QuanZiGroup;
import com.belvitec.fiberhome.database.QuanziUser;
import com.belvitec.fiberhome.http.response.Response078;
import com.belvitec.fiberhome.http.response.UserInfo;
import com.belvitec.fiberhome.model.Event;
import com.belvitec.fiberhome.model.PushBean;
import com.belvitec.fiberhome.moudle.contacts.FamilyActivity;
import com.belvitec.fiberhome.moudle.login.LoginHelper;
import com.belvitec.fiberhome.moudle.login.WelcomeActivity;
import com.belvitec.fiberhome.moudle.quanzi.FhAtSpanEditView;
import com.belvitec.fiberhome.moudle.quanzi.QuanZiController;
import com.belvitec.fiberhome.moudle.quanzi.chat.ChatActivity;
import com.belvitec.fiberhome.moudle.register_login.control.UserSession;
import com.belvitec.fiberhome.moudle.upgrade.UpdateChecker;
import com.belvitec.fiberhome.moudle.workphone.WorkPhoneUtils;
import com.belvitec.fiberhome.util.AESOperator;
import com.belvitec.fiberhome.util.DateUtil;
import com.belvitec.fiberhome.util.GsonUtils;
import com.belvitec.fiberhome.util.LogUtil;
import com.belvitec.opensource.litepal.crud.DataSupport;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.List;

/**
 * Stateless holder of static handlers, so every call works only on its argument, the database rows
 * and the application singleton.
 */
public class MessageProcessor {
    // 按推送消息类型分发处理
    public static void processMessage(PushBean message) {
        // Codes without a case, for example 6 or 11, fall out of the switch and the push is
        // dropped with no log or broadcast.
        switch (message.messagetype) {
            case 4:
                processMsg(message);
                break;
            case 5:
                processUpgrade();
                break;
            case 8:
                processRevokeMsg(message);
                break;
            case 9:
                processLoginByOthers(message);
                break;
            case 10:
                // Each batch item re-enters processMessage, so an item that is itself of type 10
                // is expanded again by the same loop.
                processBatchMsgs(message);
                break;
            case 12:
                processNewFriendRequest(message);
                break;
            case 13:
                processNewFriendVerify(message);
                break;
            case 14:
                processNewFamilyRequest(message);
                break;
            case 15:
                processNewFamilyVerify(message);
                break;
            case 7:
                processNotice(message);
                break;
            case 19:
                processRefreshWorkPhone(message);
                break;
            case 22:
                processAjustSign(message);
                break;
            case 23:
                processDelAskLeave(message);
                break;
        }
    }

    /**
     * Only a long message with pullType 0 goes to the puller. A message that is not long, or any
     * message that arrived through a pull, is stored now; for example, isLongMessage true with
     * pullType 1 goes directly to processFinalMsg.
     */
    private static void processMsg(PushBean message) {
        // 非拉取的长消息需要先拉取完整内容
        if (!message.isLongMessage || message.pullType != 0) {
            processFinalMsg(message);
        } else {
            MessagePuller.pullLongMsg(message);
        }
    }

    /**
     * With pullType 0 the push already is the notice. Otherwise its content is AES ciphertext
     * holding a JSON PushBean whose noticemsg is only the action text, and the actor's name is
     * added in front of it here.
     */
    private static void processNotice(PushBean message) {
        if (message.pullType == 0) {
            processFinalNotice(message);
        } else {
            //解密
            String content = AESOperator.getInstance().decrypt(message.content);
            // If decryption or parsing yields null, the pulled notice is dropped without any log.
            PushBean pullNotice = GsonUtils.fromJson(content, PushBean.class);
            if (pullNotice != null) {
                // The inner bean's userid identifies who acted. For example, an action text "X"
                // becomes "你X" when the current user acted, or the outer push's username followed
                // by "X" otherwise.
                if (pullNotice.userid == MyApplication.getApplication().getUserIdLong()) {
                    // 自己的操作
                    pullNotice.noticemsg = "你" + pullNotice.noticemsg;
                } else {
                    // 操作来自其他成员
                    pullNotice.noticemsg = message.username + pullNotice.noticemsg;
                }
                pullNotice.chatid = message.chatid; //被拉取的消息 要重置 消息ID
                // Copying pullType lets processFinalNotice tell this pulled notice from a live
                // one, which decides whether a missing target row may be created.
                pullNotice.pullType = message.pullType;
                processFinalNotice(pullNotice);
            }
        }
    }

    /**
     * Branches on noticetype. 3 turns an existing message into a notice, 1 creates or refreshes a
     * group and adds a notice, 4 adds a notice to a group, 2 deletes the group locally, and 5
     * refreshes group metadata. 6, 7 and 8 hand off to an event or to the contact handlers. Any
     * other value does nothing.
     */
    private static void processFinalNotice(PushBean message) {
        if (message.noticetype == 3) {
            // 修改通知信息
            if (MessagePuller.isNoticeMsgExist(message.groupid, message.chatid)) {
                LogUtil.error("notice msg exist");
            } else {
                // 修改通知消息 根据chatid修改某一条数据库消息显示内容
                QuanZiChatMessage dbChatMessage = QuanZiController.getQuanZiMessage(message.chatid, message.groupid);
                if (dbChatMessage == null) {
                    // 可能 数据库当前本地还没有该通知消息
                    if (message.pullType != 0) {

                        QuanZiGroup quanZiGoup = QuanZiController.getQuanZiGoup(message.groupid);
                        // Without a local group nothing is saved and no broadcast is sent.
                        if (quanZiGoup != null) {
                            // The group's list summary shows the notice with type 7 and send state
                            // 6, and the sender name, picture and id are blanked so no author
                            // appears.
                            quanZiGoup.setLastMessageContent(message.noticemsg);
                            quanZiGoup.setLastMessageType(7);
                            quanZiGoup.setLastMessageSendState(6);
                            quanZiGoup.setLastUserName("");
                            quanZiGoup.setLastUserPic("");
                            quanZiGoup.setLastUserId(0);
                            quanZiGoup.update(quanZiGoup.getId());

                            Response078.Chat chatByPush = new Response078.Chat();
                            chatByPush.chatid = message.chatid;
                            chatByPush.groupId = message.groupid;
                            chatByPush.createdate = message.createdate;
                            chatByPush.createms = message.createms;
                            chatByPush.userid = message.userid;
                            chatByPush.username = message.username;
                            chatByPush.content = message.noticemsg;
                            chatByPush.fileurl = message.fileurl;
                            chatByPush.contenttype = 7;
                            chatByPush.isoriginal = message.isoriginal;
                            chatByPush.jobstatus = message.jobstatus;
                            dbChatMessage = Response078.Chat.convertToQuanZiChatMessage(chatByPush, quanZiGoup.getGroupId());
                            // The row is tied to the group's local primary key before saving, so
                            // the dbChatId read after save points at a stored row.
                            dbChatMessage.setNativeGroupId(quanZiGoup.getId());
                            dbChatMessage.save();
                            Intent intent = new Intent("com.belvitec.ui.quanzi.ACTION_REFRESH_QUANZI_NEW_NOTICE");
                            intent.putExtra("noticeType", 3);
                            intent.putExtra("groupId", message.groupid);
                            // Always true here, because this branch is only reached when pullType
                            // is non-zero.
                            intent.putExtra("isPull", message.pullType != 0);
                            intent.putExtra("dbChatId", dbChatMessage.getId());
                            MyApplication.getApplication().sendBroadcast(intent);
                        }
                    }
                } else {
                    // Remark and type are read before the row is overwritten below, since both are
                    // needed afterwards to undo the at-me and ignore-unread counts that
                    // processFinalMsg added for this message.
                    boolean isRecallAt = "@".equals(dbChatMessage.getRemark());
                    int revokeContentType = dbChatMessage.getType();

                    // The message is rewritten in place: its text becomes the notice, the file url
                    // and remark are cleared, and its type becomes 7, so the same chat id now
                    // shows as a notice.
                    dbChatMessage.setContent(message.noticemsg);
                    dbChatMessage.setFileurl("");
                    dbChatMessage.setRemark("");
                    dbChatMessage.setType(7);
                    dbChatMessage.setGroupId(message.groupid);
                    dbChatMessage.update(dbChatMessage.getId());

                    QuanZiGroup mGroup = QuanZiController.getQuanZiGoup(message.groupid);
                    if (mGroup != null) {
                        //@未读
                        if (isRecallAt) {
                            // Undoes the increment processFinalMsg made for an @-mention. When the
                            // count drops to 0, the group's highlighted content info is cleared
                            // only if its type is 3, the value processFinalMsg writes for the
                            // at-me label.
                            mGroup.setAtUnRead(mGroup.getAtUnRead() - 1);
                            if (mGroup.getAtUnRead() == 0) {
                                String ci = mGroup.getLastMessageContentInfo();
                                if (!TextUtils.isEmpty(ci)) {
                                    QuanZiController.MessageContentInfo mi = GsonUtils.fromJson(ci, QuanZiController.MessageContentInfo.class);
                                    if (mi == null) return;
                                    if (3 == mi.type) {
                                        mGroup.setLastMessageContentInfo("");
                                    }
                                }
                            }
                        }
                        //更新最后一条消息
                        if (mGroup.getLastChatid() == message.chatid) {
                            mGroup.setLastMessageContent(message.noticemsg);
                            mGroup.setLastMessageType(7);
                            mGroup.setLastMessageSendState(6);
                            mGroup.setLastUserName("");
                            mGroup.setLastUserPic("");
                            mGroup.setLastUserId(0);

                        }
                        //撤回的是未读消息（他人发的、不早于首条未读时间）时未读数减一
                        if (mGroup.getUnread() > 0 && dbChatMessage.getUserid() != MyApplication.getApplication().getUserIdLong()
                                && !TextUtils.isEmpty(mGroup.getFirstUnreadTime()) && dbChatMessage.getCreatedate().compareTo(mGroup.getFirstUnreadTime()) >= 0) {
                            // Dates are compared as strings. With the fixed "yyyy-MM-dd
                            // HH:mm:ss.SSS" layout, string order equals time order, so a message
                            // created at or after the first unread time counts as unread. A
                            // removed type-6 message also lowers ignoreunread, mirroring the
                            // increment in processFinalMsg.
                            mGroup.setUnread(mGroup.getUnread() - 1);
                            if (revokeContentType == 6) {
                                mGroup.setIgnoreunread(mGroup.getIgnoreunread() - 1);
                            }
                        }
                        // All group changes are written in one update, and only when the group
                        // exists is the refresh broadcast sent.
                        mGroup.update(mGroup.getId());
                        Intent intent = new Intent("com.belvitec.ui.quanzi.ACTION_REFRESH_QUANZI_NEW_NOTICE");
                        intent.putExtra("noticeType", 3);
                        intent.putExtra("groupId", message.groupid);
                        intent.putExtra("dbChatId", dbChatMessage.getId());
                        MyApplication.getApplication().sendBroadcast(intent);
                    }
                }
            }
        } else if (message.noticetype == 1) {
            if (MessagePuller.isNoticeMsgExist(message.groupid, message.chatid)) {
                LogUtil.error("notice msg exist");
            } else {
                //新建圈子消息和通知
                Response078.Chat chat = new Response078.Chat();
                // The notice is built as a Chat with send state 6 and content type 7, the same
                // values the other notice branches use, so it is stored and listed like them.
                chat.sendState = 6;
                chat.content = message.noticemsg;
                chat.createdate = message.createdate;
                chat.chatid = message.chatid;
                chat.createms = message.createms;
                chat.contenttype = 7;
                QuanZiChatMessage m = Response078.Chat.convertToQuanZiChatMessage(chat, message.groupid);


                QuanZiGroup mGroup = QuanZiController.getQuanZiGoup(message.groupid);
                if (mGroup == null) {
                    // A missing group is created for the current user, with its join date taken
                    // from the notice message's creation date.
                    mGroup = new QuanZiGroup(message.groupid);
                    mGroup.setOwnerId(Integer.parseInt(MyApplication.getApplication().getUserId_2()));
                    mGroup.setJoinDate(m.getCreatedate());
                }
                mGroup.setCreateName(message.groupname);
                // Each image url gets a '#' prefix and the first '#' is then cut off. For example,
                // ["a","b"] gives "#a#b" and then "a#b".
                StringBuffer s = new StringBuffer();
                for (String userUrl : message.groupimg) {
                    s.append("#").append(userUrl);
                }
                mGroup.setUsersPic(s.substring("#".length()));
                mGroup.setGroupCount(message.groupcount);
                mGroup.setType(message.grouptype);
                mGroup.setLuckyDraw(message.isLuckyDraw);
                // Runs before the group's id is read on the next line, so the message is linked to
                // the id the group holds after this call.
                mGroup.saveOrUpdateLastChatMessageInfo(chat);
                m.setNativeGroupId(mGroup.getId());
                m.save();
                Intent intent = new Intent("com.belvitec.ui.quanzi.ACTION_REFRESH_QUANZI_NEW_NOTICE");
                intent.putExtra("noticeType", 1);
                intent.putExtra("groupId", message.groupid);
                intent.putExtra("dbChatId", m.getId());
                MyApplication.getApplication().sendBroadcast(intent);
                NotificationCenter.showMsgNotification(message, mGroup, "com.belvitec.ui.quanzi.ACTION_REFRESH_QUANZI_GROUP_LIST");

            }
        } else if (message.noticetype == 4) {
            if (MessagePuller.isNoticeMsgExist(message.groupid, message.chatid)) {
                LogUtil.error("notice msg exist");
            } else {

                Response078.Chat chat = new Response078.Chat();
                chat.groupId = message.groupid;
                chat.sendState = 6;
                chat.createdate = message.createdate;
                chat.createms = message.createms;
                chat.chatid = message.chatid;
                // A missing date falls back to the current time in the same format used everywhere
                // else, so string comparisons of dates stay ordered.
                if (TextUtils.isEmpty(chat.createdate)) {
                    chat.createdate = DateUtil.format(new Date(), "yyyy-MM-dd HH:mm:ss.SSS");
                }
                chat.content = message.noticemsg;
                chat.contenttype = 7;
                QuanZiChatMessage m = Response078.Chat.convertToQuanZiChatMessage(chat, message.groupid);
                // The notice row is saved even when no local group exists, and without a native
                // group id.
                m.save();
                QuanZiGroup mGroup = QuanZiController.getQuanZiGoup(message.groupid);

                if (mGroup != null) {
                    mGroup.setCreateName(message.groupname);
                    mGroup.saveOrUpdateLastChatMessageInfo(chat);

                }
                Intent intent = new Intent("com.belvitec.ui.quanzi.ACTION_REFRESH_QUANZI_NEW_NOTICE");
                intent.putExtra("noticeType", 4);
                intent.putExtra("groupId", message.groupid);
                intent.putExtra("dbChatId", m.getId());
                MyApplication.getApplication().sendBroadcast(intent);
                // mGroup may be null here, since this branch never creates a group.
                NotificationCenter.showMsgNotification(message, mGroup, "com.belvitec.ui.quanzi.ACTION_REFRESH_QUANZI_GROUP_LIST");

            }

        } else if (message.noticetype == 2) {
            //处理被删除
            List<QuanZiGroup> groupList = DataSupport.where("groupid = ? and ownerId = ?", String.valueOf(message.groupid), MyApplication.getApplication().getUserId_2()).find(QuanZiGroup.class);
            if (groupList != null && groupList.size() > 0) {
                for (QuanZiGroup d : groupList) {
                    DataSupport.delete(QuanZiGroup.class, d.getId());

                    QuanZiController.clearGroupMsg(d.getId());
                }
                Intent intent = new Intent("com.belvitec.ui.quanzi.ACTION_REFRESH_QUANZI_NEW_NOTICE");
                intent.putExtra("noticeType", 2);
                intent.putExtra("groupId", message.groupid);
                MyApplication.getApplication().sendBroadcast(intent);
            }
        } else if (message.noticetype == 5) {
            // 修改圈子
            QuanZiGroup mGroup = QuanZiController.getQuanZiGoup(message.groupid);
            // Name, picture list and member count are refreshed only for a group already stored,
            // but the refresh broadcast below is sent in either case.
            if (mGroup != null) {
                mGroup.setCreateName(message.groupname);
                StringBuffer s = new StringBuffer();
                for (String userUrl : message.groupimg) {
                    s.append("#").append(userUrl);
                }
                mGroup.setUsersPic(s.substring("#".length()));
                mGroup.setGroupCount(message.groupcount);
                mGroup.update(mGroup.getId());
            }
            Intent intent = new Intent("com.belvitec.ui.quanzi.ACTION_REFRESH_QUANZI_NEW_NOTICE");
            intent.putExtra("noticeType", 5);
            intent.putExtra("groupId", message.groupid);
            MyApplication.getApplication().sendBroadcast(intent);
        } else if (message.noticetype == 6) {
            EventBus.getDefault().post(new Event.weiChatEvent(2));
        } else if (message.noticetype == 8) {
            // 删除了好友或家人
            processDeleteFriend(message);
        } else if (message.noticetype == 7) {
            // 删除了家人
            processDeleteFamily(message);
        }


    }


    //撤回消息
    private static void processRevokeMsg(PushBean message) {
        // The message's remark holds a JSON list of AtUser entries. The entry built from the
        // push's userid is removed, matched by AtUser equality, and an emptied list is stored as
        // an empty remark.
        QuanZiChatMessage atReaded = QuanZiController.getQuanZiMessage(message.chatid, message.groupid);
        if (atReaded != null) {
            try {
                // The anonymous TypeToken subclass keeps the generic element type so Gson can
                // rebuild a List of AtUser instead of raw maps.
                Type mySuperClass = new TypeToken<List<FhAtSpanEditView.AtUser>>() {
                }.getType();

                List<FhAtSpanEditView.AtUser> atList = GsonUtils.fromJson(atReaded.getRemark(), mySuperClass);
                // A remark that does not parse into a list ends the call with no update and no
                // broadcast.
                if (atList == null)
                    return;
                atList.remove(new FhAtSpanEditView.AtUser(message.userid));
                if (atList.size() < 1) {
                    atReaded.setRemark("");
                } else {
                    atReaded.setRemark(GsonUtils.toJson(atList));
                }
            } catch (Exception e) {
                e.printStackTrace();
                atReaded.setRemark("");
                return;
            }
            atReaded.update(atReaded.getId());
            Intent intent2 = new Intent("com.belvitec.ui.quanzi.ACTION_REFRESH_QUANZI_NEW_NOTICE");
            // noticeType 20 tells receivers the @-list of this message changed.
            intent2.putExtra("noticeType", 20);
            intent2.putExtra("groupId", atReaded.getGroupId());
            intent2.putExtra("dbChatId", atReaded.getId());
            MyApplication.getApplication().sendBroadcast(intent2);
        }


    }


    // 当前打开的聊天页属于该圈子时，删除该消息并刷新页面
    private static void processDelAskLeave(PushBean message) {
        // Acts only when the message is stored and a ChatActivity is open for the same group.
        // Otherwise nothing happens and the row stays in the database.
        QuanZiChatMessage quanZiMessage = QuanZiChatMessage.getQuanZiMsg(message.groupid, message.chatid);
        if (quanZiMessage != null && ActivityCollector.getActivity(ChatActivity.class) != null) {
            ChatActivity activity = (ChatActivity) ActivityCollector.getActivity(ChatActivity.class);
            // The activity keeps its group id as a String, so the numeric id is turned into text
            // with "" + for the comparison.
            if (activity.getGroupId().equals("" + message.groupid)) {
                quanZiMessage.delete();
                activity.notifyData(quanZiMessage);
            }
        }
    }

    private static void processLoginByOthers(PushBean message) {
        // 处理出现 两地登陆
    }

    private static void processBatchMsgs(PushBean message) {
        // 倒序逐条处理
        if (message.chatList == null || message.chatList.size() == 0) return;
        // For a list of size 3 the items go in the order 2, 1, 0, each through processMessage so
        // every item is handled by its own type code.
        for (int i = message.chatList.size() - 1; i >= 0; i--) {
            PushBean chat = message.chatList.get(i);
            processMessage(chat);
        }
    }

    private static void processUpgrade() {
        // The version check answers through a callback, and an update starts only when the
        // callback reports a newer version.
        UpdateChecker.checkVersion(new UpdateChecker.CheckVersionCallback() {
            @Override
            public void back(boolean hasNewVersion) {
                if (hasNewVersion) {
                    UpdateChecker.updateVersionIfNeed(null);
                }
            }
        });
    }

    private static void processNewFriendRequest(PushBean message) {
        // A request caused by the current user is ignored, so the current user never becomes their
        // own pending contact.
        if (message.userid == MyApplication.getApplication().getUserIdLong()) {
            return;
        }
        // Looks for an existing type-2 row for this user, so a repeated request overwrites that
        // row instead of adding a second one; the row is set to state 2 and type 2.
        QuanziUser user = QuanZiController.getQuanZiUser(message.userid, 2);
        if (user == null) {
            user = new QuanziUser();
        }

        user.setUserId(message.userid);
        user.setImgUrl(message.txpic);
        user.setName(message.username);
        user.setState(2);
        user.setType(2);
        user.setOwnerId(MyApplication.getApplication().getUserIdLong());
        user.setRelation(message.relation);
        // Both relation and dept receive the push's relation value.
        user.setDept(message.relation);
        user.setIndexChar(message.firstchar);
        user.setMobile(message.mobile);
        user.save();

        NotificationCenter.showContactNotification(message);
    }

    private static void processNewFriendVerify(PushBean message) {
        // Marks the stored friend as accepted (state 1). Type is set from the family flag, 1 for
        // family and 2 otherwise, and the mobile number is replaced only when the push carries a
        // non-empty one.
        QuanziUser user = QuanZiController.getQuanZiUser(message.userid, 2);
        if (user != null) {
            user.setState(1);
            user.setIndexChar(message.firstchar);
            user.setImgUrl(message.txpic);
            if (!TextUtils.isEmpty(message.mobile)) {
                user.setMobile(message.mobile);
            }
            if (message.family) {
                user.setType(1);
            } else {
                user.setType(2);
            }
            user.update(user.getId());

            // Code 1 on RefreshContactEvent is the value both verify handlers post after a contact
            // becomes accepted.
            EventBus.getDefault().post(new Event.RefreshContactEvent(1, String.valueOf(message.userid)));

            NotificationCenter.showContactNotification(message);
        } else {// 用户删除 通讯录 后 导致 客户端用户列表没有该成员 ，但收到加好友的推送通知
            // No local row exists, so a complete accepted contact is built from the push fields
            // and saved.
            QuanziUser newUser = new QuanziUser();
            newUser.setUserId(message.userid);
            newUser.setImgUrl(message.txpic);
            newUser.setName(message.username);
            newUser.setState(1);
            if (message.family) {
                newUser.setType(1);
            } else {
                newUser.setType(2);
            }
            newUser.setOwnerId(MyApplication.getApplication().getUserIdLong());
            newUser.setRelation(message.relation);
            newUser.setIndexChar(message.firstchar);
            newUser.setMobile(message.mobile);
            newUser.save();
            EventBus.getDefault().post(new Event.RefreshContactEvent(1, String.valueOf(message.userid)));
            NotificationCenter.showContactNotification(message);
        }
    }

    private static void processNewFamilyVerify(PushBean message) {
        // Same flow as the friend verify, but the lookup is for type 1 and a newly created row is
        // always type 1.
        QuanziUser user = QuanZiController.getQuanZiUser(message.userid, 1);
        if (user != null) {
            user.setState(1);
            user.setIndexChar(message.firstchar);
            user.setImgUrl(message.txpic);
            if (!TextUtils.isEmpty(message.mobile)) {
                user.setMobile(message.mobile);
            }
            user.update(user.getId());
            EventBus.getDefault().post(new Event.RefreshContactEvent(1, String.valueOf(message.userid)));

            NotificationCenter.showContactNotification(message);

        } else {// 用户删除 通讯录 后 导致 客户端用户列表没有该成员 ，但收到加好友的推送通知  联系人
            QuanziUser newUser = new QuanziUser();
            newUser.setUserId(message.userid);
            newUser.setImgUrl(message.txpic);
            newUser.setName(message.username);
            newUser.setState(1);
            newUser.setType(1);
            newUser.setOwnerId(MyApplication.getApplication().getUserIdLong());
            newUser.setRelation(message.relation);
            newUser.setIndexChar(message.firstchar);
            newUser.setMobile(message.mobile);
            newUser.save();
            EventBus.getDefault().post(new Event.RefreshContactEvent(1, String.valueOf(message.userid)));
            NotificationCenter.showContactNotification(message);
        }
    }

    private static void processNewFamilyRequest(PushBean message) {

        // The lookup uses type 2, so an existing friend row is turned into a family row (type 1)
        // in pending state 0 rather than duplicated.
        QuanziUser user = QuanZiController.getQuanZiUser(message.userid, 2);
        if (user == null) {
            user = new QuanziUser();
        }
        user.setUserId(message.userid);
        user.setRelation(message.relation);
        user.setName(message.username);
        user.setState(0);
        user.setOwnerId(MyApplication.getApplication().getUserIdLong());
        user.setType(1);
        user.setImgUrl(message.txpic);
        user.setIndexChar(message.firstchar);
        user.setMobile(message.mobile);
        user.save();

        // Code 3 on RefreshContactEvent is also posted by processDeleteFamily when a row changes
        // between family and friend.
        EventBus.getDefault().post(new Event.RefreshContactEvent(3, String.valueOf(message.userid)));

        // 应用处于前台，即时消息，应用不在顶层则通知,
        if (MyApplication.getApplication().isForeground()) {
            // 欢迎页时延迟弹出提示
            if (ActivityCollector.getTop() instanceof WelcomeActivity) {
                // The dialog is posted to the main thread with a 3000 ms delay while the welcome
                // page is on top; in other foreground cases it shows at once, and in the
                // background a notification is used instead.
                BGTaskExecutors.executors().postTaskOnMainDelay(new Runnable() {
                    @Override
                    public void run() {
                        FamilyActivity.addFaimilyDialog(MyApplication.getApplication(), message.username);
                    }
                }, 3000);
            } else {
                FamilyActivity.addFaimilyDialog(MyApplication.getApplication(), message.username);
            }
        } else {
            NotificationCenter.showFamilyNotification(message);
        }
    }

    private static void processDeleteFriend(PushBean message) {
        // Looks up the contact without a type. Family removals show the hint whether or not a
        // local row exists, while deleting the row and posting event code 2 happen only when one
        // is found.
        QuanziUser user = QuanZiController.getQuanZiUser(message.userid);
        if (user != null) {
            if (message.isFamily) {

                deleteFamilyHint(message);
            }
            user.delete();
            EventBus.getDefault().post(new Event.RefreshContactEvent(2, String.valueOf(user.getUserId())));
        } else {
            if (message.isFamily) {
                deleteFamilyHint(message);
            }
        }

    }

    private static void processDeleteFamily(PushBean message) {
        // A family row is kept but turned back into a friend (type 2, relation "好友"); the hint
        // runs even when no such row exists.
        QuanziUser user = QuanZiController.getQuanZiUser(message.userid, 1);
        if (user != null) {
            user.setType(2);
            user.setRelation("好友");// 修改家人关系
            user.update(user.getId());
            EventBus.getDefault().post(new Event.RefreshContactEvent(3, String.valueOf(user.getUserId())));
        }
        deleteFamilyHint(message);
    }


    private static void deleteFamilyHint(final PushBean message) {
        UserInfo userInfo = MyApplication.getApplication().getUserInfo();
        // True only when user info is loaded and marks the user with isfiberhome.
        boolean fiberhome = userInfo != null && userInfo.isfiberhome;
        // Compares the push's company id with the session's company id; a null company id in the
        // push counts as different.
        boolean sameCompanyRevoke = message.defalutcompanyid != null && message.defalutcompanyid.equals(UserSession.session().getCompanyId());
        // 非同公司的烽火用户才提示被移除家人
        if (!fiberhome || !sameCompanyRevoke) {
            if (MyApplication.getApplication().isForeground()) {
                // 欢迎页时延迟弹出提示
                if (ActivityCollector.getTop() instanceof WelcomeActivity) {
                    BGTaskExecutors.executors().postTaskOnMainDelay(new Runnable() {
                        @Override
                        public void run() {
                            FamilyActivity.deleteFamilyDialog(MyApplication.getContext(), message.username);
                        }
                    }, 3000);
                } else {
                    FamilyActivity.deleteFamilyDialog(MyApplication.getContext(), message.username);
                }
            } else {
                // In the background the hint becomes a notification and the user is then logged
                // out silently.
                NotificationCenter.deleteFamilyNotification(message);
                LoginHelper.logoutSilent();
            }
        }
    }

    /**
     * 处理刷新呼叫电话，拨打成功和反馈成功
     */
    private static void processRefreshWorkPhone(final PushBean message) {
        // Type 1 resets the remaining time and posts refresh code 3, type 2 posts code 1, and any
        // other type does nothing.
        if (message.type == 1) { // 拨打电话状态
            WorkPhoneUtils.resetLeftTime();
            EventBus.getDefault().post(new Event.RefreshWorkPhone(3));
        } else if (message.type == 2) { // 拨打反馈状态
            EventBus.getDefault().post(new Event.RefreshWorkPhone(1));
        }

    }

    static void processFinalMsg(PushBean message) {
        // 已经存在的消息过滤，提醒小助手类型除外
        if (message.grouptype != 6 && MessagePuller.isMsgExist(message.groupid, message.chatid)) {
            LogUtil.error("message exist:");
        } else {
            boolean isSendMyself = MyApplication.getApplication().getUserIdLong() == message.userid;
            Response078.Chat chatByPush = new Response078.Chat();
            chatByPush.chatid = message.chatid;
            chatByPush.groupId = message.groupid;
            chatByPush.createdate = message.createdate;
            chatByPush.createms = message.createms;
            chatByPush.userid = message.userid;
            chatByPush.username = message.username;
            chatByPush.txpic = message.txpic;
            //解密，通过对称加密密钥解密
            message.content = AESOperator.getInstance().decrypt(message.content);
            chatByPush.content = message.content;
            chatByPush.fileurl = message.fileurl;
            chatByPush.contenttype = message.contenttype;
            chatByPush.isoriginal = message.isoriginal;
            chatByPush.jobstatus = message.jobstatus;
            boolean isAtMe = false;
            // For a type-10 message from someone else, the mention list counts as hitting the
            // current user when it holds -1 or their id. For example, at=[-1] sets isAtMe. The "@"
            // remark is what processFinalNotice checks when the message is later rewritten.
            if (10 == chatByPush.contenttype && chatByPush.userid != MyApplication.getApplication().getUserIdLong()) {
                if (null != chatByPush.getTxtExt() && null != chatByPush.getTxtExt().at) {
                    List<Long> userId = chatByPush.getTxtExt().at;
                    isAtMe = userId.contains(-1L) || userId.contains(MyApplication.getApplication().getUserIdLong());
                }
            }
            if (isAtMe) {
                chatByPush.remark = "@";
            }
            QuanZiChatMessage dbChatMessage = Response078.Chat.convertToQuanZiChatMessage(chatByPush,
                    chatByPush.groupId);
            // Gives the message a time in the shared format when the push had none, since the
            // unread and last-message logic below compares these strings.
            if (TextUtils.isEmpty(dbChatMessage.getCreatedate())) {
                dbChatMessage.setCreatedate(DateUtil.format(new Date(), "yyyy-MM-dd HH:mm:ss.SSS"));
            }

            QuanZiGroup mGroup = QuanZiController.getQuanZiGoup(message.groupid);
            if (mGroup == null) {  //本地没有该组时，仅单聊和提醒小助手即时创建
                // Types 4 and 6 get a group created on the spot, and any other type without a
                // local group is dropped before anything is saved.
                if (message.grouptype == 4 || message.grouptype == 6) {
                    mGroup = new QuanZiGroup(message.groupid);
                    mGroup.setType(message.grouptype);
                    mGroup.setOwnerId(MyApplication.getApplication().getUserIdLong());
                    mGroup.setJoinDate(dbChatMessage.getCreatedate());
                    mGroup.setUsersPic(message.txpic);
                    if (message.grouptype == 4) {//单聊
                        // For a single chat sent by the current user, the group shows the
                        // receiver's picture when present and the notifytitle as its name;
                        // otherwise it shows the sender's name and picture. A null name becomes a
                        // single space.
                        if (message.userid == MyApplication.getApplication().getUserIdLong()) {//自己
                            if (message.receiverpic != null)
                                mGroup.setUsersPic(message.receiverpic);
                            mGroup.setCreateName(message.notifytitle);
                        } else {
                            mGroup.setCreateName(message.username);
                        }
                        if (mGroup.getCreateName() == null) {
                            mGroup.setCreateName(" ");
                        }
                    }
                    if (message.grouptype == 6) {
                        mGroup.setCreateName("提醒小助手");
                    }
                    LogUtil.d("这条消息是单聊圈子即时创建");

                } else {
                    return;// 过滤掉
                }
            }
            // A single-chat group's picture is set again on every message, so it follows the
            // latest picture the push reports for the other party.
            if (mGroup.getType() == 4) {
                String receiverPic = message.txpic;
                //自己发送的消息使用接收者头像
                if ((message.userid == MyApplication.getApplication().getUserIdLong()) && (message.receiverpic != null)) {
                    receiverPic = message.receiverpic;
                }
                if (!TextUtils.equals(mGroup.getUsersPic(), receiverPic)) {// 单聊合并头像
                    mGroup.setUsersPic(receiverPic);
                }
            }
            // Messages from the current user add 0, others add 1. When the count is exactly 1 the
            // first unread time is this message's time; when it is higher, an empty or later
            // stored time is replaced by this one. For example, a stored later time gives way to
            // an older message's time.
            int delta = isSendMyself ? 0 : 1;
            mGroup.setUnread(mGroup.getUnread() + delta);
            if (message.contenttype == 6) {
                mGroup.setIgnoreunread(mGroup.getIgnoreunread() + delta);
            }
            int unReadCnt = mGroup.getUnread();
            if (unReadCnt == 1) {
                mGroup.setFirstUnreadTime(dbChatMessage.getCreatedate());
            } else if (unReadCnt > 1){
                String newMsgTime= dbChatMessage.getCreatedate();
                // 首条未读时间为空或新消息更早时更新
                if(TextUtils.isEmpty(mGroup.getFirstUnreadTime()) || newMsgTime.compareTo(mGroup.getFirstUnreadTime()) < 0)
                    mGroup.setFirstUnreadTime(newMsgTime);
            }
            mGroup.setDeleted(false);//收到此消息说明已经删除的群又被拉进来了(删除后又被拉进去。。。进行标志位的重置)

            // Pushes with pullType 1 never change the list summary. Others replace it only when
            // the stored last date is null, the message date is null, or the stored date sorts
            // before the message date.
            if (message.pullType != 1) {
                String lastTime = mGroup.getLastMessageDate();
                String currentTime = dbChatMessage.getCreatedate();
                if (lastTime == null || currentTime == null || lastTime.compareTo(currentTime) < 0) {
                    mGroup.setLastChatid(message.chatid);
                    mGroup.setLastMessageContent(message.content);
                    mGroup.setLastMessageType(message.contenttype);
                    mGroup.setLastMessageDate(dbChatMessage.getCreatedate());
                    mGroup.setLastUserName(message.username);
                    mGroup.setLastUserId(message.userid);
                    mGroup.setLastUserPic(message.txpic);
                    mGroup.setLastMessageSendState(6);
                }
            }


            // Each mention of the current user adds one to atUnRead and sets content info type 3,
            // a red "[有人@我]" label that processFinalNotice clears once the count returns to 0.
            if (isAtMe) {
                mGroup.setAtUnRead(mGroup.getAtUnRead() + 1);
                mGroup.setLastMessageContentInfo(
                        new Gson().toJson(
                                new QuanZiController.MessageContentInfo(3,
                                        "<font color = '#B71414' >" +
                                                "[有人@我]" +
                                                "</font>")
                        ));
            }
            // The group is saved first so that getId on the next lines gives the id the message
            // row must point to.
            mGroup.saveOrUpdate();


            LogUtil.d("圈列表内容保存更新");
            dbChatMessage.setNativeGroupId(mGroup.getId());

            dbChatMessage.save();
            // One broadcast names the stored message so an open chat can show it, and the second
            // names the group for the list refresh.
            Intent intent = new Intent("com.belvitec.ui.quanzi.ACTION_REFRESH_QUANZI_NEW_MESSAGE");
            intent.putExtra("groupId", message.groupid);
            intent.putExtra("dbChatId", dbChatMessage.getId());
            intent.putExtra("isPull", message.pullType != 0);
            MyApplication.getApplication().sendBroadcast(intent);

            Intent intent2 = new Intent("com.belvitec.ui.quanzi.ACTION_REFRESH_QUANZI_GROUP_LIST");
            intent2.putExtra("groupId", mGroup.getGroupId());
            MyApplication.getApplication().sendBroadcast(intent2);

            // 自己发送的消息不提醒
            if (!isSendMyself) {
                // No notification is shown when notifyType is 1 or the message came in with
                // pullType 1.
                if (message.notifyType != 1 && message.pullType != 1) {
                    NotificationCenter.showMsgNotification(message, mGroup, "com.belvitec.ui.quanzi.ACTION_REFRESH_QUANZI_GROUP_LIST");
                }
            }

            // Passes this chat id, the push's previous chat id and the group's company flag to the
            // puller.
            MessagePuller.checkLostMsg(message.groupid, message.chatid, message.prevChatId, mGroup.isCompany());
        }



    }

    private static void processAjustSign(PushBean message) {
        // The message content is a JSON LocationInfo. Only its address is replaced and written
        // back, so every other field is kept, and if the row is missing or the content does not
        // parse, nothing is updated or broadcast.
        QuanZiChatMessage signMsg = QuanZiController.getQuanZiMessage(message.chatid, message.groupid);
        if (signMsg != null) {
            Response078.LocationInfo li = GsonUtils.fromJson(signMsg.getContent(), Response078.LocationInfo.class);
            if (li != null) {
                li.address = message.address;
                signMsg.setContent(GsonUtils.toJson(li));
                signMsg.update(signMsg.getId());

                Intent intent = new Intent("com.belvitec.ui.quanzi.ACTION_AJUST_SIGN");
                intent.putExtra("dbChatId", signMsg.getId());
                MyApplication.getApplication().sendBroadcast(intent);
            }
        }
    }
}
