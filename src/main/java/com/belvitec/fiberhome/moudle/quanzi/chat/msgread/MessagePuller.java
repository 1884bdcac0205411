/*
 * Pulls from the server the messages the push channel did not deliver: long-message bodies, gaps
 * in a group's chat, and offline backlogs. Company groups use Servers, and all others use
 * CommonServer. Gap and offline results are tagged with a pull type and fed back through
 * MessageManager.readMessage, so they take the same dispatcher and reader path as live pushes.
 * Long-message bodies instead go straight to MessageProcessor.processFinalMsg. Gap detection
 * checks the local LitePal store, filtered to the current user. Offline pulls are throttled by the
 * shared static lastPullTime and keep paging until the server reports they are finished.
 */
package com.belvitec.fiberhome.moudle.quanzi.chat.msgread;

import android.content.Context;

import com.tendcloud.tenddata.TCAgent;
import com.belvitec.fiberhome.base.MyApplication;
import com.belvitec.fiberhome.base.network.YQNetCallBack;
import com.belvitec.fiberhome.base.network.YQNetWork;
import com.belvitec.fiberhome.database.QuanZiChatMessage;
import com.belvitec.fiberhome.database.QuanZiGroup;
import com.belvitec.fiberhome.http.CommonServer;
import com.belvitec.fiberhome.http.Servers;
import com.belvitec.fiberhome.http.request.GET_CHATMSG;
import com.belvitec.fiberhome.http.request.REQ_GET_CHAT_CONTENT;
import com.belvitec.fiberhome.http.request.RequestUserId;
import com.belvitec.fiberhome.http.response.GetChatMsgResp;
import com.belvitec.fiberhome.http.response.LongMsgResponse;
import com.belvitec.fiberhome.model.PushBean;
import com.belvitec.fiberhome.moudle.quanzi.QuanZiController;
import com.belvitec.fiberhome.util.GsonUtils;
import com.belvitec.fiberhome.util.LogUtil;
import com.belvitec.opensource.litepal.crud.DataSupport;

import java.util.List;

/**
 * 负责拉取缺失消息、长消息内容和离线消息
 */
public class MessagePuller {

    /**
     * Values stamped into PushBean.pullType; this class assigns only LOST and NEW.
     */
    public static final int PULL_TYPE_NONE = 0;
    public static final int PULL_TYPE_LOST = 1;
    public static final int PULL_TYPE_NEW = 2;

    /**
     * Starts at 0, so the first pullMessages call always passes the 2-second check.
     */
    private static long lastPullTime;

    static void pullLongMsg(final PushBean message) {

        // A group that cannot be found is treated as non-company.
        QuanZiGroup group = QuanZiController.getQuanZiGoup(message.groupid);
        String ServerInf;
        if (null != group && group.isCompany()) {
            ServerInf = Servers.server_network_group;
        } else {
            ServerInf = CommonServer.server_network_group;
        }

        //由这条特殊的消息来加载这条消息具体的内容
        REQ_GET_CHAT_CONTENT request = new REQ_GET_CHAT_CONTENT();
        // The body is fetched by chatid, and the pushed message object itself is filled in and
        // passed on.
        request.id = message.chatid;

        YQNetWork yqNetWork = new YQNetWork(MyApplication.getApplication(), ServerInf);
        yqNetWork.postRequest(request, new YQNetCallBack<LongMsgResponse>() {

            @Override
            public LongMsgResponse parse(String jsonStr) {
                return GsonUtils.fromJson(jsonStr, LongMsgResponse.class);
            }

            @Override
            public void onFinish(){
            }

            @Override
            public void onSuccess(LongMsgResponse result) {
                super.onSuccess(result);
                // A null resultMap drops the message; a null chat still processes it with its
                // existing content.
                if (result.resultMap != null) {
                    LongMsgResponse.Chat chat = result.resultMap.chat;

                    if(chat != null){
                        message.content = chat.content;
                    }
                    MessageProcessor.processFinalMsg(message);
                }
            }
        });
    }

    public static void getLostMsgs(long groupid, final long lastId, long chatid ,boolean isCompany) {

        // A lastId of 0 means there is no known anchor, so no request is sent.
        if (lastId == 0) return;

        String ServerInf;
        if (isCompany) {
            ServerInf = Servers.server_network_group;
        } else {
            ServerInf = CommonServer.server_network_group;
        }
        //传递当前消息的chatid
        GET_CHATMSG request = new GET_CHATMSG();

        request.id = groupid;
        request.lastChatId = lastId;
        request.userId = MyApplication.getApplication().getUserId_2();
        // The server receives both ends of the gap: the last stored chatid and the chatid of the
        // message that exposed it.
        request.currentChatId = chatid;
        YQNetWork netWork = new YQNetWork(MyApplication.getApplication(), ServerInf);

        netWork.postSilent(request, new YQNetCallBack<GetChatMsgResp>() {

            @Override
            public GetChatMsgResp parse(String jsonStr) {
                return GsonUtils.fromJson(jsonStr, GetChatMsgResp.class);
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onSuccess(GetChatMsgResp result) {
                super.onSuccess(result);
                if (result.resultMap != null && result.resultMap.objList != null && result.resultMap.objList.size() > 0) {
                    LogUtil.error("pull msgs:" + result.resultMap.objList.size());
                    // Each pulled message is marked PULL_TYPE_LOST and goes back through
                    // MessageManager, so it is batched and sorted with live pushes.
                    for (PushBean msg : result.resultMap.objList) {
                        msg.pullType = MessagePuller.PULL_TYPE_LOST;
                        MessageManager.getInstance().readMessage(msg);
                    }
                }
            }
        });

    }

    /**
     * 判断当前是否有同样一条的消息
     */
    public static boolean isMsgExist(long groupId, long chatid) {

        // The ids are turned into strings with "" + for the LitePal placeholders, and the owner
        // filter limits the count to the current user's rows.
        int ret = DataSupport.where("groupId = ? and chatid = ? and ownerId = ? ", "" + groupId, "" + chatid, MyApplication.getApplication().getUserId_2()).count(QuanZiChatMessage.class);

        return ret > 0;
    }

    public static boolean isNoticeMsgExist(long groupId, long chatid) {

        // Same lookup as isMsgExist, restricted to rows whose type is 7.
        int ret = DataSupport.where("groupId = ? and chatid = ? and ownerId = ? and type = ? ", "" + groupId, "" + chatid, MyApplication.getApplication().getUserId_2(), "" + 7).count(QuanZiChatMessage.class);

        return ret > 0;
    }

    /**
     * 做缺包检查
     */
    public static void checkLostMsg(long groupid, long chatid, long prevChatId, boolean isCompany) {

        // A gap is assumed only when the message's predecessor is named and is absent from the
        // local store.
        if (prevChatId != 0 && !isMsgExist(groupid, prevChatId)) {
            LogUtil.error("has lost msg");
            //prevChatId 不为 0 并且不存在数据库中
            List<QuanZiChatMessage> resultList = DataSupport.order("createdate desc")
                    .where("groupId = ? and ownerId = ? and sendState != ? and sendState != ? and sendState != ? and type != ? ", "" + groupid, MyApplication.getApplication().getUserId_2(),
                            "" + 3, "" + 0, "" + 1, "" + 7)
                    .limit(2)
                    .find(QuanZiChatMessage.class);

            // Needs two rows and anchors on the second-newest (index 1), e.g. stored chatids 105
            // and 98, newest first, give lastId 98; with fewer rows nothing is pulled.
            if (null != resultList && resultList.size() >= 2) {
                QuanZiChatMessage lastMM = resultList.get(1);
                getLostMsgs(groupid, lastMM.getChatid(), chatid, isCompany);

                // The analytics event is recorded only when a gap pull is actually issued.
                TCAgent.onEvent(MyApplication.getContext(), "丢消息");
            }
        }

    }

    /**
     * 通知服务器拉取离线消息
     */
    public static void pullMessages(final Context context) {
        long currentTime = System.currentTimeMillis();
        //如果距离上次拉消息的时长少于 2 秒，就忽略本次拉消息的请求
        if (currentTime-lastPullTime >= 2000) {
            lastPullTime = currentTime;

            LogUtil.error("准备拉消息");
            //调用接口触发服务器推在离线消息
            getCommonOfflineMsgs(context);
            // Both servers are asked on every accepted call, independently of each other.
            getCompOfflineMsgs(context);

        }
    }

    //公共服务器调用接口触发推送离线消息
    private static void getCommonOfflineMsgs(final Context context) {

        final RequestUserId request = new RequestUserId();
        request.msgId = "GET_OFFLINEMSG";
        request.userId =  MyApplication.getApplication().getUserId_2();

        YQNetWork yqNetWork = new YQNetWork(MyApplication.getApplication(), CommonServer.server_network_group);
        yqNetWork.postRequest(false, true, request, new YQNetCallBack<GetChatMsgResp>() {
            @Override
            public GetChatMsgResp parse(String jsonStr) {
                return GsonUtils.fromJson(jsonStr, GetChatMsgResp.class);
            }


            @Override
            public void onFinish() {
            }

            @Override
            public void onSuccess(GetChatMsgResp object) {
                super.onSuccess(object);
                if (object.resultMap != null && object.resultMap.objList != null && object.resultMap.objList.size() > 0) {
                    LogUtil.error("pull common server msg:" + object.resultMap.objList.size());
                    for (PushBean msg : object.resultMap.objList) {
                        msg.pullType = MessagePuller.PULL_TYPE_NEW;
                        MessageManager.getInstance().readMessage(msg);
                    }
                    // Paging continues by recursion while finished is false; an empty list or a
                    // null resultMap also stops it.
                    if (!object.resultMap.finished) getCommonOfflineMsgs(context);
                }
            }
        });

    }

    //企业服务器调用接口触发推送离线消息
    private static void getCompOfflineMsgs(final Context context) {

        final RequestUserId request = new RequestUserId();
        request.msgId = "GET_OFFLINEMSG";
        request.userId =  MyApplication.getApplication().getUserId_2();

        YQNetWork yqNetWork = new YQNetWork(MyApplication.getApplication(), Servers.server_network_group);
        yqNetWork.postRequest(false, true, request, new YQNetCallBack<GetChatMsgResp>() {
            @Override
            public GetChatMsgResp parse(String jsonStr) {
                return GsonUtils.fromJson(jsonStr, GetChatMsgResp.class);
            }

            @Override
            public void onFinish(){
            }

            @Override
            public void onSuccess(GetChatMsgResp object) {
                super.onSuccess(object);
                if (object.resultMap != null && object.resultMap.objList != null && object.resultMap.objList.size() > 0) {
                    LogUtil.error("pull company server msg:" + object.resultMap.objList.size());
                    for (PushBean msg : object.resultMap.objList) {
                        msg.pullType = MessagePuller.PULL_TYPE_NEW;
                        MessageManager.getInstance().readMessage(msg);
                    }
                    // Same paging rule as the common server, run separately against the company
                    // server.
                    if (!object.resultMap.finished) getCompOfflineMsgs(context);
                }
            }
        });
    }

}
