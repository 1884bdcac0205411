/*
 * Queues chats to send or forward and handles them one at a time on this thread, which must be
 * started for run() to drain the queue. Forwarded chats are first reset and saved as new rows in
 * the target group; then every job marks its row as sending and either posts the request at once
 * or passes the file to ChatFileUpload, cropping videos first on a separate thread. Upload results
 * come back through mUploadCallback. Each server response updates the database row and the group's
 * last-message info, then broadcasts success or failure with groupId, dbChatId and mResultcode.
 */
package com.belvitec.fiberhome.moudle.quanzi.redirect;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.belvitec.fiberhome.base.MyApplication;
import com.belvitec.fiberhome.database.QuanZiChatMessage;
import com.belvitec.fiberhome.database.QuanZiGroup;
import com.belvitec.fiberhome.http.CommonServer;
import com.belvitec.fiberhome.http.ResServer;
import com.belvitec.fiberhome.http.Servers;
import com.belvitec.fiberhome.http.request.Request083;
import com.belvitec.fiberhome.http.response.Response078;
import com.belvitec.fiberhome.http.response.Response083;
import com.belvitec.fiberhome.model.LinkModel;
import com.belvitec.fiberhome.moudle.quanzi.QuanZiController;
import com.belvitec.fiberhome.moudle.quanzi.chat.ChatHelper;
import com.belvitec.fiberhome.moudle.quanzi.chat.msgread.MessagePuller;
import com.belvitec.fiberhome.moudle.quanzi.chat.msgsend.CallBackDelivery;
import com.belvitec.fiberhome.moudle.quanzi.chat.msgsend.FileUpload;
import com.belvitec.fiberhome.util.AESOperator;
import com.belvitec.fiberhome.util.BaseUtils;
import com.belvitec.fiberhome.util.DateUtil;
import com.belvitec.fiberhome.util.FfmpegUtils;
import com.belvitec.fiberhome.util.GsonUtils;
import com.belvitec.fiberhome.util.LogUtil;
import com.belvitec.fiberhome.util.MyHttpUtils;
import com.belvitec.fiberhome.util.ToastUtil;

import java.io.File;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 消息转发发送器
 */

public class ChatSender extends Thread {
    // 外面提供要发送的消息
    private BlockingQueue<RedirectManager.ChatEntity> pendingSendChats = new LinkedBlockingQueue<>();
    private final Gson gson = new Gson();

    private CallBackDelivery callBackDeliver;
    /**
     * Lock that lets only one FfmpegUtils.cropVideoFile run at a time. Each video crop starts its
     * own thread, so several crops could otherwise overlap.
     */
    private Object mSyncO = new Object();
    private boolean isSending;
    /**
     * run() checks this before each take() and again when take() is interrupted, so an interrupt
     * without this flag only goes back to waiting.
     */
    private boolean isDestroyed = false;

    // 缺省的上传文件的回调
    private UploadCallBack mUploadCallback = new UploadCallBack() {
        // Called by ChatFileUpload. State 502 posts the chat request for the now uploaded file,
        // 500 reports failure with mResultcode, and 501 broadcasts a loading action with
        // mResultcode as the progress value.
        @Override
        public void onFileUploadFinished(int state, RedirectManager.ChatEntity entity, int mResultcode) {
            if (state == 502) {
                requestSend(entity);
            } else if (state == 500) {
                onMessageSendFail(entity.targetQuanziGroup.getGroupId(), entity.msgSend, mResultcode);
            } else if (state == 501) {
                // 处理进度
                broadcastRefreshGroupInfo("com.belvitec.ui.quanzi.ACTION_CHAT_MESSAGE_LOADING", entity.targetQuanziGroup.getGroupId(), entity.msgSend.id, mResultcode);
            }
        }
    };
    /**
     * Must be declared after mUploadCallback: field initializers run in order, so the callback is
     * already set when it is passed here.
     */
    private ChatFileUpload fileUpload = new ChatFileUpload(mUploadCallback);

    /**
     * Can be called from any thread. The LinkedBlockingQueue is unbounded, so add() never blocks;
     * run() picks the entity up later in FIFO order.
     */
    public void sendNewMessage(RedirectManager.ChatEntity entity) {
        // 加入待发送队列
        pendingSendChats.add(entity);
    }

    @Override
    public void run() {
        RedirectManager.ChatEntity entity;
        while (true) {
            if (isDestroyed) {
                return;
            }
            try {
                // Blocks until an entity is queued, so the idle thread uses no CPU.
                entity = pendingSendChats.take();
            } catch (InterruptedException e) {
                if (isDestroyed) {
                    return;
                }
                continue;
            }

            isSending = true;
            // Each job is wrapped in its own try, so an exception in one message is printed and
            // the loop moves on to the next entity. Uploads, crops and HTTP callbacks started here
            // keep running after isSending is reset.
            try {
                if(entity.isRedirect) {//转发
                    redirectMsg(entity);
                } else {
                    sendMsg(entity);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            isSending = false;
        }
    }


    /**
     * Forwarding must save the chat into the target group before sendPrepare runs, because
     * sendPrepare updates the row by the id that redirectPrepare assigns.
     */
    private void redirectMsg(RedirectManager.ChatEntity entity) {
        Response078.Chat chat = entity.msgSend;
        QuanZiGroup targetGroup = entity.targetQuanziGroup;
        // 转发消息的预处理
        redirectPrepare(chat, targetGroup);
        // 发送预处理
        sendPrepare(entity);
    }


    /**
     * 转发消息的预处理：重置消息并存入目标群
     */
    public static void redirectPrepare(Response078.Chat chat, QuanZiGroup targetGroup) {
        // 设置当前用户信息
        ChatHelper.setSendChatWithCurrentUserInfo(chat, targetGroup);
        // 发送需要将聊天记录ID 重置为 0
        chat.chatid = 0;
        // Extended text (10) is sent as plain text (1) with the text taken from getTxtExt(). If
        // that returns null, the existing content is kept.
        if (chat.contenttype == 10) {
            // 扩展文本内容转发需要还原为普通的文本发送，并且将remark 置空
            chat.contenttype = 1;
            chat.remark = null;
            Response078.TextMessageExt txtExt = chat.getTxtExt();
            if (txtExt != null) {
                chat.content = txtExt.text;
            }
        } else if(chat.contenttype == 11){
            chat.remark = "showLink";
        }
        chat.sendTime = System.currentTimeMillis();
        // 创建数据库对象，重新设置 存库的 ID
        QuanZiChatMessage m = Response078.Chat.convertToQuanZiChatMessage(chat, targetGroup.getGroupId());
        // save() inserts a new row. Copying its generated id back into chat lets later
        // convertToQuanZiChatMessage(...).update(id) calls hit this row and not the source
        // message's row.
        m.save();
        chat.id = m.getId();
        chat.nativeGroupId = m.getNativeGroupId();
        targetGroup.saveOrUpdateLastChatMessageInfo(chat);
    }



    /**
     * 非转发消息直接做发送预处理
     */
    private void sendMsg(RedirectManager.ChatEntity entity) {
        sendPrepare(entity);
    }

    /**
     * 如果是需要上传文件的就上传文件，如果不用上传文件的就直接请求
     */
    private void sendPrepare(RedirectManager.ChatEntity entity) {
        Response078.Chat chat = entity.msgSend;
        QuanZiGroup quanZiGroup = entity.targetQuanziGroup;
        // 设置聊天状态
        chat.sendState = 1;
        chat.groupId = quanZiGroup.getGroupId();
        chat.sendTime = System.currentTimeMillis();
        // 修改数据库状态
        QuanZiChatMessage m = Response078.Chat.convertToQuanZiChatMessage(chat, quanZiGroup.getGroupId());
        m.update(m.getId());
        // Read before clearing, so the refresh broadcast below fires only when the group had been
        // marked deleted.
        boolean isDelete = quanZiGroup.isDeleted();
        quanZiGroup.setDeleted(false);
        quanZiGroup.saveOrUpdateLastChatMessageInfo(chat);
        if(isDelete){//如果群被删除过，群需要重新可见
            Intent intent = new Intent("com.belvitec.ui.quanzi.ACTION_REFRESH_QUANZI_NEW_NOTICE");
            intent.putExtra("noticeType", 5);
            intent.putExtra("groupId", quanZiGroup.getGroupId());
            MyApplication.getContext().sendBroadcast(intent);
        }
        // Text-like types are posted directly. File types upload first unless fileurl is already
        // an http URL, and video (4) is cropped before upload. Any other contenttype does nothing
        // here, so its row stays at sendState 1.
        switch (chat.contenttype) {
            case 1:
            case 5:
            case 8:
            case 10:
            case 11:
            case 12:
            case 13:
                // 只需要发请求
                requestSend(entity);
                break;
            case 2:
            case 3:
            case 9:
            case 14:
                if (BaseUtils.isHttpUrl(chat.fileurl)) {
                    // 已经上传过文件了， 直接发送请求
                    requestSend(entity);
                } else {
                    uploadFile(entity);
                }
                break;
            case 4:
                if (BaseUtils.isHttpUrl(chat.fileurl)) {
                    // 已经上传过文件了， 直接发送请求
                    requestSend(entity);
                } else {
                    // 直接在另外一个线程执行截取算法
                    processCropVideo(entity);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 发请求
     */
    private void requestSend(RedirectManager.ChatEntity entity) {
        Response078.Chat chat = entity.msgSend;
        QuanZiGroup quanZiGroup = entity.targetQuanziGroup;
        generateChatRequest(chat, quanZiGroup, entity.isRedirect);
    }

    /**
     * 发送文件：先上传文件，上传文件成功后再调用接口发送消息
     */
    private void uploadFile(RedirectManager.ChatEntity entity) {
        // Queues the entity on ChatFileUpload; the request is sent later from mUploadCallback with
        // state 502.
        fileUpload.addToList(entity);
    }

    /**
     * 组请求, 并去发送转发的聊天信息
     */
    private static void generateChatRequest(Response078.Chat chat, QuanZiGroup quanZiGroup, boolean isRedirect) {
        // 组其他参数
        Request083 req = new Request083();
        req.isForward = isRedirect;
        req.userId = MyApplication.getApplication().getUserId_2();
        req.type = chat.contenttype;
        req.isOriginal = chat.isoriginal;
        req.groupId = quanZiGroup.getGroupId();
        req.groupName = quanZiGroup.getCreateName();
        // The stored fileurl is turned into an absolute resource URL; the flag passed is true for
        // non-company groups.
        req.fileName = ResServer.getAbsResUrl(chat.fileurl, !quanZiGroup.isCompany());
        // For link messages (11), content is parsed as LinkModel JSON and only its url is sent. If
        // parsing returns null, the raw content is sent instead; either way it is AES-encrypted.
        if (chat.contenttype == 11) {
            LinkModel linkModel = GsonUtils.fromJson(chat.content, LinkModel.class);
            String s;
            if (linkModel == null) {
                s = chat.content;
            } else {
                s = linkModel.url;
            }
            req.content = AESOperator.getInstance().encrypt(s);
        } else {
            req.content = AESOperator.getInstance().encrypt(chat.content);
        }
        // Company groups use Servers.server_network_group; every other group uses CommonServer.
        String url = Servers.server_network_group;
        if (!quanZiGroup.isCompany()) {
            url = CommonServer.server_network_group;
        }
        String requestString = GsonUtils.toJson(req);
        LogUtil.e("文件上传参数：" + requestString);
        // Always passes true as isRedirect, whatever the entity's flag, so the response handler
        // takes its isRedirect branches for requests built here.
        sendChatRequest(url, quanZiGroup.getGroupId(), chat, requestString, true, quanZiGroup.isCompany());
    }

    /**
     * 组织请求， 发送数据
     */
    public static void sendChatRequest(String url, final long groupId, final Response078.Chat chat, String reqParams, final boolean isRedirect, final boolean isCompanyGroup) {
        // Only the success callback is overridden. An empty body fails with -1, an unparseable
        // body fails with -2, code 0 is success, and any other code is passed on as the failure
        // code.
        MyHttpUtils.post(MyApplication.getContext(), url, reqParams, new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String reponse) {
                if (TextUtils.isEmpty(reponse)) {
                    // 发送失败了，无返回
                    onMessageSendFail(groupId, chat, -1);
                    return;
                }

                LogUtil.i("文件上传 响应 ：" + reponse);
                Response083 resp = GsonUtils.fromJson(reponse, Response083.class);
                if(resp == null){
                    onMessageSendFail(groupId, chat, -2);
                }else if (resp.code == 0) {
                    // For video (4) and image (2) the row gets the server fileurl and a remark
                    // here. onMessageSendOK below then writes the row again from the updated chat
                    // object.
                    QuanZiChatMessage m = Response078.Chat.convertToQuanZiChatMessage(chat, groupId);
                    if (4 == chat.contenttype) {
                        if (!isRedirect) {
                            m.setFileurl(resp.resultMap.fileurl);
                            m.setRemark(GsonUtils.toJson(new Response078.FileInfo(0, 0, 2)));
                        } else {
                            m.setFileurl(resp.resultMap.fileurl);
                            m.setRemark(GsonUtils.toJson(new Response078.FileInfo(0, 0, 4)));
                        }
                    } else if (2 == chat.contenttype) {
                        if (!isRedirect) {
                            m.setRemark(m.getFileurl());
                            m.setFileurl(resp.resultMap.fileurl);
                            m.setSendState(2);
                        } else {
                            m.setRemark(m.getFileurl());
                            m.setSendState(2);
                            m.setFileurl(resp.resultMap.fileurl);
                        }
                    }
                    m.update(m.getId());
                    // 发送成功了
                    onMessageSendOK(groupId, chat, resp.resultMap, resp.code);
                    // 检查群内是否有漏掉的消息
                    MessagePuller.checkLostMsg(chat.groupId, resp.resultMap.chatid, resp.resultMap.prevChatId, isCompanyGroup);
                } else {
                    // Code 1 clears all local messages of the group and code 5 shows the server
                    // message as a toast; in both cases the failure is still reported below.
                    if (resp.code == 1) {
                        QuanZiController.clearQuanZiMessageByGroupId(groupId);
                    }
                    if (resp.code == 5) {
                        ToastUtil.showShort(resp.message);
                    }
                    // 发送消息失败
                    onMessageSendFail(groupId, chat, resp.code);
                }
            }
        });
    }


    /**
     * 发送消息失败： 1、没有返回 -1  2. 服务器返回失败 resp.code != 0， 3 返回无法解析 -2
     */
    public static void onMessageSendFail(long groupId, Response078.Chat chat, int mResultcode) {
        // First passes the chat to FileUpload's failure and retry handling with the value 3, then
        // broadcasts the send-fail action.
        FileUpload.failRequestAndMakeReqestAgainLogic(groupId, chat, 3);
        broadcastRefreshGroupInfo("com.belvitec.ui.quanzi.ACTION_CHAT_MESSAGE_SEND_FAIL", groupId, chat.id, mResultcode);
    }

    /**
     * 返回代码为成功
     */
    public static void onMessageSendOK(long groupId, Response078.Chat chat, Response083.ResultMap1 resultMap, int mResultcode) {
        chat.sendState = 2;
        chat.chatid = resultMap.chatid;
        // A positive server createms is used and formatted locally. Otherwise the server's
        // createdate string is copied as is; for example, createms 0 keeps resultMap.createdate.
        if (resultMap.createms > 0) {
            chat.createms = resultMap.createms;
            chat.createdate = DateUtil.dateToString(resultMap.createms);
        } else {
            chat.createdate = resultMap.createdate;
        }
        // 如果是视频 把fileInfo 存在chat.remark 字段
        if (4 == chat.contenttype || 14 == chat.contenttype) {
            Response078.FileInfo fileInfo = new Response078.FileInfo(0, 0, 2);
            chat.remark = GsonUtils.toJson(fileInfo);
        } else if (2 == chat.contenttype) {
            // Runs before fileurl is replaced below, so for images remark keeps the previous local
            // path while fileurl becomes the server URL.
            chat.remark = chat.fileurl;
        }
        // 文件上传成功了， 替换掉本地路径
        if (!TextUtils.isEmpty(resultMap.fileurl)) {
            chat.fileurl = resultMap.fileurl;
        }
        QuanZiChatMessage m = Response078.Chat.convertToQuanZiChatMessage(chat, groupId);
        m.update(m.getId());
        // The group is looked up again by id. If it is not found, the last-message info is skipped
        // but the success broadcast is still sent.
        QuanZiGroup q = QuanZiController.getQuanZiGoup(groupId);
        if (q != null) {
            q.setDeleted(false);
            q.saveOrUpdateLastChatMessageInfo(chat);
        }
        broadcastRefreshGroupInfo("com.belvitec.ui.quanzi.ACTION_CHAT_MESSAGE_SEND_SUCCESS", groupId, chat.id, mResultcode);
    }

    /**
     * Every send-status broadcast carries the same three extras: groupId, dbChatId (the local row
     * id) and mResultcode.
     */
    private static void broadcastRefreshGroupInfo(String action, long groupId, long dbChatId, int mResultcode) {
        Intent intent = new Intent(action);
        intent.putExtra("groupId", groupId);
        intent.putExtra("dbChatId", dbChatId);
        intent.putExtra("mResultcode", mResultcode);
        MyApplication.getContext().sendBroadcast(intent);
    }

    /**
     * 另外一个线程执行视频截取
     */
    private void processCropVideo(final RedirectManager.ChatEntity entity) {
        final Response078.Chat message = entity.msgSend;
        final QuanZiGroup quanZiGroup = entity.targetQuanziGroup;
        // Built on the calling thread before the crop thread starts, so m holds the row id used to
        // record the cropped path.
        final QuanZiChatMessage m = Response078.Chat.convertToQuanZiChatMessage(message, quanZiGroup.getGroupId());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A file already ending in _crop.mp4 is uploaded without cropping again.
                if (message.fileurl.endsWith("_crop.mp4")) {
                    uploadFile(entity);
                } else {
                    // Drops the last four characters and appends _crop.mp4; for example, /a/b.mp4
                    // becomes /a/b_crop.mp4.
                    String output = message.fileurl.substring(0, message.fileurl.length() - 4);
                    output = output + "_crop.mp4";
                    int outputWidth = 480;
                    int outputHeight = 1440 / 4;
                    long beforeTime = System.currentTimeMillis();
                    boolean cropSuccess;
                    synchronized (mSyncO) {
                        cropSuccess = FfmpegUtils.cropVideoFile(message.fileurl, output, outputWidth, outputHeight, 0, 140);
                    }
                    Log.d("MessageSender", "crop time:" + String.valueOf(System.currentTimeMillis() - beforeTime));
                    // Only on success is the original deleted and both the chat and its row
                    // switched to the cropped file. On failure the original path is uploaded.
                    if (cropSuccess) {
                        File oriFile = new File(message.fileurl);
                        oriFile.delete();

                        message.fileurl = output;
                        message.localFileUrl = output;
                        m.setFileurl(output);
                        m.update(m.getId());
                    }
                    quanZiGroup.saveOrUpdateLastChatMessageInfo(message);
                    uploadFile(entity);
                }
            }
        }).start();
    }

    /**
     * 文件上传的回调
     */
    public interface UploadCallBack {
        /**
         * state selects the outcome handled in mUploadCallback; mResultcode is a failure code or
         * progress value.
         */
        void onFileUploadFinished(int state, RedirectManager.ChatEntity entity, int mResultcode);
    }

}
