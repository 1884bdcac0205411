/*
 * Runs as a worker thread that takes queued outgoing chat messages one at a time. Each one is
 * marked as sending in the local database and in the group's last-message info, then routed by
 * content type. Text-like types are posted synchronously to the group endpoint with AES-encrypted
 * content. File types are passed to FileUpload, and type 4 first goes through a background crop
 * thread. The server reply sets the stored send state and the CallBackDelivery callback, and on
 * success also sends mention emails and checks for missed messages; destroy lets the loop finish
 * whatever is still queued before the thread ends.
 */
package com.belvitec.fiberhome.moudle.quanzi.chat.msgsend;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belvitec.fiberhome.base.MyApplication;
import com.belvitec.fiberhome.database.QuanZiChatMessage;
import com.belvitec.fiberhome.database.QuanZiGroup;
import com.belvitec.fiberhome.http.CommonServer;
import com.belvitec.fiberhome.http.Servers;
import com.belvitec.fiberhome.http.request.Request083;
import com.belvitec.fiberhome.http.request.Request102;
import com.belvitec.fiberhome.http.response.Response078;
import com.belvitec.fiberhome.http.response.Response083;
import com.belvitec.fiberhome.http.response.Response102;
import com.belvitec.fiberhome.model.LinkModel;
import com.belvitec.fiberhome.moudle.quanzi.FhAtSpanEditView;
import com.belvitec.fiberhome.moudle.quanzi.QuanZiController;
import com.belvitec.fiberhome.moudle.quanzi.chat.ChatActivity;
import com.belvitec.fiberhome.moudle.quanzi.chat.msgread.MessagePuller;
import com.belvitec.fiberhome.util.AESOperator;
import com.belvitec.fiberhome.util.DateUtil;
import com.belvitec.fiberhome.util.FfmpegUtils;
import com.belvitec.fiberhome.util.GsonUtils;
import com.belvitec.fiberhome.util.MyHttpUtils;
import com.belvitec.fiberhome.util.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class MessageSender extends Thread {

    private String userId;
    /**
     * Stamped onto every chat in sendMsg and used as the group id for database rows and requests.
     */
    private long groupId;
    private QuanZiGroup quanZiGroup;

    private Context mContext;


    public static final int SEND_MESSAGE_LOADING = 1; // 正在发送中
    public static final int SEND_MESSAGE_SUCCESS = 2; // 发送成功
    public static final int SEND_MESSAGE_FAIL = 3; // 发送失败

    /**
     * Unbounded queue fed by sendNewMessage from any thread and drained only by run; take blocks
     * the worker while it is empty.
     */
    private BlockingQueue<Response078.Chat> pendingSendChats = new LinkedBlockingQueue<Response078.Chat>();

    /**
     * Set by destroy; run keeps looping after it is set until the queue is empty.
     */
    private boolean isDestroyed = false;

    private FileUpload fileUpload;

    /**
     * Chooses between the Servers and CommonServer hosts for every request, and is passed to
     * FileUpload for the same choice there.
     */
    private boolean isCompanyGroup;

    private CallBackDelivery callBackDeliver;

    /**
     * True only while run is inside sendMsg; destroy reads it to decide whether an interrupt is
     * needed.
     */
    private boolean isSending;

    private final Gson gson = new Gson();

    /**
     * Shared by all crop threads so only one FfmpegUtils crop runs at a time, even when several
     * videos are queued.
     */
    private Object mSyncO = new Object(); //crop用

    public MessageSender(long groupId, String userID, Context context, QuanZiGroup quanZiGroup,
                         MessageSendCallBack messageSendCallBack) {
        this.groupId = groupId;
        this.userId = userID;
        this.quanZiGroup = quanZiGroup;
        this.mContext = context;
        // Read once here, so the host choice is fixed for the life of this sender.
        this.isCompanyGroup = quanZiGroup.isCompany();
        this.callBackDeliver = new CallBackDelivery(messageSendCallBack);
        this.fileUpload = new FileUpload(callBackDeliver, isCompanyGroup);
    }

    /**
     * 发送消息
     */
    public void sendNewMessage(Response078.Chat chat) {
        // Never blocks because the queue has no capacity bound; the worker takes chats in arrival
        // order.
        pendingSendChats.add(chat);
    }

    @Override
    public void run() {
        // The loop ends only when destroyed and the queue is empty, so messages queued before
        // destroy are still sent.
        while (!isDestroyed || !pendingSendChats.isEmpty()) {
            Response078.Chat message;
            try {
                // Blocks while the queue is empty; destroy interrupts it so that a destroyed, idle
                // sender can leave the loop.
                message = pendingSendChats.take();
            } catch (InterruptedException e) {
                // An interrupt without destroy is ignored and the worker waits again.
                if (isDestroyed) {
                    break;
                } else {
                    continue;
                }

            }
            isSending = true;
            // Exceptions from one message are printed and swallowed so the worker goes on to the
            // next message.
            try {
                sendMsg(message);
            } catch (Exception e) {
                e.printStackTrace();
            }
            isSending = false;
        }
    }

    public void destroy() {
        this.isDestroyed = true;

        // 队列为空且没有正在发送时，中断阻塞中的take
        if (pendingSendChats.isEmpty() && !isSending) {
            this.interrupt();
        }

        if(callBackDeliver != null){
            callBackDeliver.release();
        }
    }

    private void sendMsg(final Response078.Chat chat) {
        // 更改消息状态
        chat.sendState = SEND_MESSAGE_LOADING;
        chat.groupId = groupId;
        chat.sendTime = System.currentTimeMillis();
        final QuanZiChatMessage m = Response078.Chat.convertToQuanZiChatMessage(chat, groupId);
        m.update(m.getId());

        quanZiGroup.saveOrUpdateLastChatMessageInfo(chat);

        // Types 1, 5, 8, 10, 11 and 12 go straight to the server; type 4 is cropped first; 2, 3
        // and 14 are uploaded; any other type is left in the sending state.
        switch (chat.contenttype) {
            case 1:
            case 5:
            case 8:
            case 10:
            case 11:
            case 12:
                sendTextOrLocation(chat);
                break;
            case 4:
                processCropVideo(chat,m);
                break;
            // Type 2 has no body and falls through to the upload branch shared with 3 and 14.
            case 2:

            case 3:
            case 14:
                sendFile(chat);
                break;
            case 9:
                // A type 9 chat with a local path still needs its file uploaded; otherwise its
                // fileurl is already remote and only the message is posted.
                if (ChatActivity.isLocalUrl(chat.fileurl)) {
                    sendFile(chat);
                } else {
                    sendTextOrLocation(chat);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 发送纯文本消息
     *
     * @param chat
     */
    private void sendTextOrLocation(final Response078.Chat chat) {
        // Runs on the worker thread and blocks it until the HTTP reply arrives, so the next queued
        // message waits.
        Request083 req = new Request083();
        req.userId = userId;
        req.type = chat.contenttype;
        req.groupId = groupId;
        req.groupName = quanZiGroup.getCreateName();
        req.isOriginal = chat.isoriginal;
        req.content = AESOperator.getInstance().encrypt(chat.content);

        String hostUrl;
        if (isCompanyGroup) {
            hostUrl = Servers.server_network_group;
        } else {
            hostUrl = CommonServer.server_network_group;
        }

        // Types 12 and 9 also carry their fileurl as the request's fileName.
        if (chat.contenttype == 12
                || chat.contenttype == 9) {
            req.fileName = chat.fileurl;
        }

        // For type 11 the content is JSON for a LinkModel; only its url is sent, encrypted,
        // replacing the value set above. If the JSON does not parse, the raw content is encrypted
        // instead.
        if (chat.contenttype == 11) {
            LinkModel linkModel = GsonUtils.fromJson(chat.content, LinkModel.class);
            String s = null;
            if (linkModel != null) {
                s = linkModel.url;
            } else {
                s = chat.content;
            }

            req.content = AESOperator.getInstance().encrypt(s);
        }

        MyHttpUtils.Response response = MyHttpUtils.postSync(false, mContext, hostUrl, req);
        // When the request fails or its body does not parse, the chat is marked failed and -1 is
        // reported as the result code instead of a server code.
        if (response.success) {
            Response083 resp = GsonUtils.fromJson(response.result, Response083.class);
            if (resp != null) {
                // Code 0 is the only success; the server's chatid replaces the local one, and
                // createdate comes from createms when positive, otherwise from the server's date
                // string.
                if (resp.code == 0) {
                    chat.sendState = SEND_MESSAGE_SUCCESS;
                    chat.chatid = resp.resultMap.chatid;
                    if (resp.resultMap.createms > 0) {
                        chat.createdate = DateUtil.dateToString(resp.resultMap.createms);
                    } else {
                        chat.createdate = resp.resultMap.createdate;
                    }
                    // 更新消息状态
                    QuanZiChatMessage m = Response078.Chat.convertToQuanZiChatMessage(chat, groupId);
                    // The converted row's remark holds the mention list that sendRegisteredEmail
                    // parses below.
                    m.update(m.getId());
                    //遍历发送
                    sendRegisteredEmail(m.getRemark());

                    quanZiGroup.saveOrUpdateLastChatMessageInfo(chat);

                    //回调
                    deliverResult(SEND_MESSAGE_SUCCESS, groupId,
                            chat.id, resp.code);
                    // Passes the new chatid and the server's prevChatId so MessagePuller can check
                    // this group for lost messages.
                    MessagePuller.checkLostMsg(chat.groupId, resp.resultMap.chatid, resp.resultMap.prevChatId, isCompanyGroup);
                    // 获取丢失的数据
                } else {
                    /*
                     * 清除该群组的消息
                     */
                    if (resp.code == 1) {
                        // Code 1 wipes the group's local messages before the failure is recorded;
                        // code 5 shows the server's message; every non-zero code then marks the
                        // chat failed and reports that code.
                        QuanZiController.clearQuanZiMessageByGroupId(groupId);
                    }
                    /*
                     * 提示服务器返回的消息
                     */
                    else if(resp.code == 5){
                        ToastUtil.showShort(resp.message);
                    }
                    // 发送再次请求的逻辑
                    failRequestAndMakeReqestAgainLogic(groupId, chat, SEND_MESSAGE_FAIL);
                    //回调
                    deliverResult(SEND_MESSAGE_FAIL, groupId,
                            chat.id, resp.code);
                }
            } else {
                // 发送再次请求的逻辑
                failRequestAndMakeReqestAgainLogic(groupId, chat, SEND_MESSAGE_FAIL);
                //回调
                deliverResult(SEND_MESSAGE_FAIL, groupId,
                        chat.id, -1);
            }
        } else {
            // 发送再次请求的逻辑
            failRequestAndMakeReqestAgainLogic(groupId, chat, SEND_MESSAGE_FAIL);
            //回调
            deliverResult(SEND_MESSAGE_FAIL, groupId,
                    chat.id, -1);
        }
    }

    /** 注册邮箱*/
    private void sendRegisteredEmail(String remake){
        // The remark is parsed as a JSON list of mentioned users; a null result skips the emails.
        List<FhAtSpanEditView.AtUser> atUsers = (List<FhAtSpanEditView.AtUser>) GsonUtils.fromJson(remake, new TypeToken<List<FhAtSpanEditView.AtUser>>(){}.getType());
        if(atUsers != null){
            List<String> ids = new ArrayList<>();
            for(FhAtSpanEditView.AtUser at : atUsers){
                String userId = String.valueOf(at.userId);
                // Collects each distinct id of a mentioned user whose isenabled flag is false;
                // e.g. users 7 (disabled), 7 (disabled), 9 (enabled) give ["7"].
                if(!at.isenabled && !ids.contains(userId)){
                    ids.add(userId);
                }
            }

            if(ids != null){
                sendRegisteredEmail(ids);
            }
        }
    }

    private void sendRegisteredEmail(List<String> ids){
        Request102 request102 = new Request102();
        // Sends the current user's name with the ids, to the company or common host according to
        // the group type.
        request102.name = MyApplication.getApplication().getUserInfo().getName();
        request102.ids = ids;
        String hostUrl;
        if (isCompanyGroup) {
            hostUrl = Servers.server_network;
        } else {
            hostUrl = CommonServer.server_network;
        }

        // Asynchronous, unlike the message post, so the worker does not wait; only code 5 has a
        // visible effect, a toast with the server's message.
        MyHttpUtils.post(true,hostUrl,request102, new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String result) {
                if(result != null){
                    Response102 response = gson.fromJson(result, Response102.class);
                    if(response != null){
                        if(response.code != 0){
                            if(response.code == 5){//有用户被暂停或禁用，给出一个提示弹窗
                                ToastUtil.showShort(response.message);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * 发送文件消息
     *
     * @param message
     */
    private void sendFile(final Response078.Chat message) {
        // Only queues the chat; FileUpload reports the outcome through the shared
        // CallBackDelivery.
        fileUpload.addToList(message);
    }

    /** 针对视频进行裁剪操作
     * */
    private void processCropVideo(final Response078.Chat message,final QuanZiChatMessage m){
        // Cropping runs on its own thread so the worker can move to the next message; this video
        // may therefore reach FileUpload after messages queued later.
        new Thread(new Runnable() {
            @Override
            public void run() {
                /*
                 * 原始文件已经是裁剪后的文件，不再裁剪，直接发送
                 */
                if (message.fileurl.endsWith("_crop.mp4")) {
                    quanZiGroup.saveOrUpdateLastChatMessageInfo(message);
                    sendFile(message);
                }else {
                    //1.裁剪视频
                    String str = message.fileurl.substring(0,message.fileurl.length() - 4);
                    String output = str + "_crop.mp4";
                    //crop
                    int widthCompressed = 480;
                    // Target size for the crop is 480 by 360.
                    int heightCompressed = 1440 / 4;
                    long beforeTime = System.currentTimeMillis();
                    boolean cropSuccess = false;
                    synchronized (mSyncO){
                        cropSuccess = FfmpegUtils.cropVideoFile(message.fileurl,output,widthCompressed,heightCompressed,0,140);
                    }

                    Log.d("MessageSender", "crop time:" + String.valueOf(System.currentTimeMillis() - beforeTime));
                    // On success the original file is deleted, and both paths plus the stored row
                    // point at the cropped file; on failure the original is uploaded unchanged.
                    if(cropSuccess){
                        //delete old file
                        File oriFile = new File(message.fileurl);
                        oriFile.delete();
                        message.fileurl = output;
                        message.localFileUrl = output;

                        m.setFileurl(output);
                        m.update(m.getId());
                    }
                    //2.裁剪好短视频之后发送视频和封面视频缩略图
                    quanZiGroup.saveOrUpdateLastChatMessageInfo(message);
                    sendFile(message);
                }
            }
        }).start();
    }

    /**
     * 消息发送失败逻辑
     */
    private void failRequestAndMakeReqestAgainLogic(long groupId, Response078.Chat chat, int resultState) {
        // Records the failed state in the message row and in the group's last-message info.
        chat.sendState = resultState;
        QuanZiChatMessage m = Response078.Chat.convertToQuanZiChatMessage(chat, groupId);

        //视频上传为0
        if (4 == chat.contenttype) {
            // Type 4 rows get a fresh FileInfo remark with zero sizes, replacing whatever upload
            // progress was stored.
            m.setRemark(gson.toJson(new Response078.FileInfo(0, 0, 3)));
        }

        m.update(m.getId());

        // Loads the group afresh by id rather than using the field; if it is not found, only the
        // row is updated.
        QuanZiGroup q = QuanZiController.getQuanZiGoup(groupId);
        if(q != null){
            q.saveOrUpdateLastChatMessageInfo(chat);

        }
    }

    private void deliverResult(int isSuccess, long groupId, long messageId,
                               int resultCode) {
        // Forwards the state constant, the local chat id and the server code or -1 to
        // CallBackDelivery.
        if (callBackDeliver != null) {
            callBackDeliver.deliver(isSuccess, groupId, messageId, resultCode);
        }
    }

    /**
     * Returns the name of this thread's Thread.State, such as WAITING while blocked in take.
     */
    public String getCurrentState() {
        return getState().toString();
    }
}
