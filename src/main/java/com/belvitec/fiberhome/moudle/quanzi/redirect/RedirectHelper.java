/*
 * Drives message forwarding and file sending between chat groups. The intoRedirectForResult and
 * intoSendSrcForResult entry points copy or build the chats to send. They then open the group
 * picker, or the contact picker when the user has no groups. The confirm dialogs check the chosen
 * group and the network, then send in one of three ways: one by one through RedirectManager, as
 * one batch request listing server message ids, or, for a file, by copying its OSS object into the
 * target group's storage and sending that as an image message. The successful paths set RESULT_OK
 * with extra result 1 and finish the picker. handleRedirectResult turns that result into a toast
 * or a short-lived share dialog in the calling activity.
 */
package com.belvitec.fiberhome.moudle.quanzi.redirect;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.CopyObjectRequest;
import com.alibaba.sdk.android.oss.model.CopyObjectResult;
import com.belvitec.R;
import com.belvitec.fiberhome.base.BGTaskExecutors;
import com.belvitec.fiberhome.base.BaseActivity;
import com.belvitec.fiberhome.base.MyApplication;
import com.belvitec.fiberhome.database.QuanZiChatMessage;
import com.belvitec.fiberhome.database.QuanZiGroup;
import com.belvitec.fiberhome.http.CommonServer;
import com.belvitec.fiberhome.http.ResServer;
import com.belvitec.fiberhome.http.Servers;
import com.belvitec.fiberhome.http.request.RequestBatchRedirect;
import com.belvitec.fiberhome.http.response.Response078;
import com.belvitec.fiberhome.http.response.Response083;
import com.belvitec.fiberhome.http.response.ResponseBatchRedirect;
import com.belvitec.fiberhome.model.ShareModel;
import com.belvitec.fiberhome.moudle.quanzi.GroupLogoView;
import com.belvitec.fiberhome.moudle.quanzi.QuanZiController;
import com.belvitec.fiberhome.moudle.quanzi.chat.ChatActivity;
import com.belvitec.fiberhome.moudle.quanzi.chat.ChatHelper;
import com.belvitec.fiberhome.moudle.quanzi.chat.msgread.MessagePuller;
import com.belvitec.fiberhome.moudle.register_login.control.UserSession;
import com.belvitec.fiberhome.util.BaseUtils;
import com.belvitec.fiberhome.util.DialogUtil;
import com.belvitec.fiberhome.util.GsonUtils;
import com.belvitec.fiberhome.util.MyHttpUtils;
import com.belvitec.fiberhome.util.NetUtils;
import com.belvitec.fiberhome.util.OSSAndroidUpload;
import com.belvitec.fiberhome.util.ShareUtil;
import com.belvitec.fiberhome.util.ToastUtil;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RedirectHelper {
    /**
     * Request codes given to the pickers and checked again in handleRedirectResult.
     * SHARE_REQUEST_CODE selects the share dialog and REDIRECT_REQUEST_CODE the send toast.
     */
    public static int REDIRECT_REQUEST_CODE = 1;
    public static int SHARE_REQUEST_CODE = 2;

    /**
     * Holds the share result dialog from the moment it is shown until the delayed dismissal in
     * handleRedirectResult. The two confirm dialogs declare their own local dialog, which shadows
     * this field.
     */
    private static Dialog dialog;

    /**
     * Sends one resource URL. With at least one group it opens the group picker, otherwise it goes
     * straight to the contact picker.
     */
    public static void intoSendSrcForResult(Activity context, String srcURL, int requestCode) {
        int count = QuanZiController.getAllQuanziCount();
        if (count > 0) {
            RedirectActivity.toActivityForSendResult(context, requestCode, srcURL);
        } else {
            RedirectContactsActivity.toActivityForSendResult(context, requestCode, srcURL);
        }
    }

    /**
     * Forwards a single chat through a copy, so the caller's object is not changed. chatid is set
     * on the copy explicitly, so the forwarded item keeps the source message id whatever copy()
     * carries over.
     */
    public static void intoRedirectForResult(final Activity context, Response078.Chat redirectChat, int requestCode) {
        List<Response078.Chat> reChats = new ArrayList<>();
        Response078.Chat tmp = redirectChat.copy();
        tmp.chatid = redirectChat.chatid;
        reChats.add(tmp);
        int count = QuanZiController.getAllQuanziCount();
        if (count > 0) {
            RedirectActivity.toActivityForResult(context, requestCode, reChats);
        } else {
            RedirectContactsActivity.toActivityForResult(context, requestCode, reChats);
        }
    }

    /**
     * Three-way comparison decided by the sign of the difference. For example, ids 7 and 5 give
     * delta 2 and return 1, while equal ids return 0.
     */
    private static int compareChatId(long chatid1, long chatid2){
        long delta = chatid1 - chatid2;
        int ret ;
        if(delta > 0){
            ret = 1;
        }else if (delta == 0){
            ret = 0;
        }else {
            ret = -1;
        }
        return ret;
    }
    /**
     * Batch forward. Each chat is copied with its chatid, the copies are sorted, and the picker
     * opens in batch mode. isFromCompany is passed along so the later batch request can tell
     * same-platform forwarding from cross-platform forwarding.
     */
    public static void intoRedirectForResult(final Activity context, List<Response078.Chat> redirectChats, int requestCode,
            boolean isFromCompany) {
        List<Response078.Chat> reChats = new ArrayList<>();
        for (Response078.Chat chat : redirectChats) {
            Response078.Chat tmp = chat.copy();
            tmp.chatid = chat.chatid;
            reChats.add(tmp);
        }

        // Sorts by ascending createdate and breaks ties by chatid. A chat without a createdate
        // sorts before one that has one, and two undated chats fall back to chatid. Example: equal
        // dates with chatids 9 and 4 return 1, so chat 4 comes first.
        Collections.sort(reChats, new Comparator<Response078.Chat>() {
            @Override
            public int compare(Response078.Chat chat, Response078.Chat t1) {
                int ret ;
                if(chat.createdate == null || t1.createdate == null){
                    ret = chat.createdate != null ? 1 : t1.createdate != null ? -1 : compareChatId(chat.chatid,t1.chatid);
                }else {
                    ret= chat.createdate.compareTo(t1.createdate);
                    if(ret == 0){
                        ret = compareChatId(chat.chatid,t1.chatid);
                    }
                }
               return ret;
            }
        });
        int count = QuanZiController.getAllQuanziCount();
        if (count > 0) {
            RedirectActivity.toActivityForResult(context, requestCode, reChats, true,isFromCompany);
        } else {
            RedirectContactsActivity.toActivityForResult(context, requestCode, reChats, true,isFromCompany);
        }
    }

    /**
     * Shares one ShareModel by wrapping its quanziModel as JSON in a new chat of contenttype 8.
     * That chat has no chatid of a stored message and is opened in the non-batch picker mode.
     */
    public static void intoRedirectForResult(final Activity activity, ShareModel shareModel, int requestCode) {
        List<Response078.Chat> reChats = new ArrayList<>();
        Response078.Chat shareChat = new Response078.Chat();
        shareChat.content = GsonUtils.toJson(shareModel.quanziModel);
        shareChat.contenttype = 8;
        reChats.add(shareChat);
        int count = QuanZiController.getAllQuanziCount();
        if (count > 0) {
            RedirectActivity.toActivityForResult(activity, requestCode, reChats);
        } else {
            RedirectContactsActivity.toActivityForResult(activity, requestCode, reChats);
        }
    }

    /**
     * Mixes existing chats with shares. redirectChats are added as they are, without copying or
     * sorting. They are followed by one contenttype 8 chat per ShareModel, in list order.
     */
    public static void intoRedirectForResult(final Activity context, List<ShareModel> shareModels, List<Response078.Chat> redirectChats, int requestCode) {
        List<Response078.Chat> reChats = new ArrayList<>();
        reChats.addAll(redirectChats);
        for (ShareModel shareModel : shareModels) {
            Response078.Chat shareChat = new Response078.Chat();
            shareChat.content = GsonUtils.toJson(shareModel.quanziModel);
            shareChat.contenttype = 8;
            reChats.add(shareChat);
        }
        int count = QuanZiController.getAllQuanziCount();
        if (count > 0) {
            RedirectActivity.toActivityForResult(context, requestCode, reChats);
        } else {
            RedirectContactsActivity.toActivityForResult(context, requestCode, reChats);
        }
    }


    /*******************************************************************************************************************
     *
     *	以下转发消息
     *
     ******************************************************************************************************************/
    public static void showRedirectDialog(final Activity context, final List<Response078.Chat> chats, final QuanZiGroup quanZiGroup, final boolean isBatch,boolean isFromCompany) {
        // Confirmation dialog for forwarding to quanZiGroup, showing the group's member logos and
        // its createName. On confirm, isBatch chooses between the single batch request and sending
        // each chat on its own.
        LayoutInflater factory = LayoutInflater.from(context);
        View view = factory.inflate(R.layout.dialog_chat_redirect, null);
        Dialog dialog = DialogUtil.getMenuDialog(context, view, Gravity.CENTER);
        final GroupLogoView viewGroupLogo = (GroupLogoView) dialog.findViewById(R.id.view_group_logo);
        final TextView msgView = (TextView) dialog.findViewById(R.id.tx_msg);
        Button deleteBtn = (Button) dialog.findViewById(R.id.btn_confirm);
        // The logo is set inside post() so it runs once the view is attached and laid out.
        // getUsersPic holds picture entries joined by '#'.
        viewGroupLogo.post(new Runnable() {
            @Override
            public void run() {
                viewGroupLogo.setImageDatas(quanZiGroup.getUsersPic().split("#"));
            }
        });
        deleteBtn.setText("确定");
        Button cancelBtn = (Button) dialog.findViewById(R.id.btn_cancel);
        msgView.setText(quanZiGroup.getCreateName());
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });
        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The dialog closes before the network check. With no network the user only sees
                // the toast and stays in the picker.
                dialog.dismiss();
                if (!NetUtils.hasNetwork(context)) {
                    ToastUtil.showShort("网络异常");
                } else {
                    if(isBatch){
                        batchRedirectChats(context, chats, quanZiGroup,isFromCompany);
                    }else {
                        redirectChats(context, chats, quanZiGroup);
                    }
                }
            }
        });
        dialog.show();
    }


    /**
     * 发送文件
     */
    public static void showSendFileDialog(final BaseActivity context, final String fileUrl, final QuanZiGroup quanZiGroup) {
        // Uses the same layout as showRedirectDialog. Confirm here copies the file's OSS object
        // into the target group's storage path, then sends the copy as an image message.
        LayoutInflater factory = LayoutInflater.from(context);
        View view = factory.inflate(R.layout.dialog_chat_redirect, null);
        Dialog dialog = DialogUtil.getMenuDialog(context, view, Gravity.CENTER);
        final GroupLogoView viewGroupLogo = (GroupLogoView) dialog.findViewById(R.id.view_group_logo);
        final TextView msgView = (TextView) dialog.findViewById(R.id.tx_msg);
        Button deleteBtn = (Button) dialog.findViewById(R.id.btn_confirm);
        viewGroupLogo.post(new Runnable() {
            @Override
            public void run() {
                viewGroupLogo.setImageDatas(quanZiGroup.getUsersPic().split("#"));
            }
        });
        deleteBtn.setText("确定");
        Button cancelBtn = (Button) dialog.findViewById(R.id.btn_cancel);
        msgView.setText(quanZiGroup.getCreateName());
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });
        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
                if (!NetUtils.hasNetwork(context)) {
                    ToastUtil.showShort("网络异常");
                } else {
                    String buketName;
                    // The source bucket follows the current session (company info or not), while
                    // the destination bucket s follows the target group. So a file can move
                    // between the two storages.
                    if (UserSession.session().hasCompanyInfo()) {
                        buketName = Servers.ossBucket;
                    } else {
                        buketName = CommonServer.ossBucket;
                    }

                    // Turns the URL into an object key. A URL whose path is /a/b.jpg@100w gives
                    // '/a/b.jpg' from getOssName, and dropping the leading slash leaves 'a/b.jpg'.
                    String srcOss = getOssName(fileUrl);
                    if (srcOss.startsWith("/")) {
                        srcOss = srcOss.substring(1);
                    }

                    // Only the last path segment, b.jpg in that example, is kept and placed under
                    // the group's path built by ChatFileUpload.
                    String[] strings = srcOss.split("/");
                    final String desOss = ChatFileUpload.getPicFileOssPath(quanZiGroup.getGroupId(), strings[strings.length - 1]);
                    String s = quanZiGroup.isCompany() ? Servers.ossBucket : CommonServer.ossBucket;
                    // The loading dialog stays up during the copy. On failure it is closed and the
                    // picker stays open, and on success control passes to prepareSendFile.
                    context.showLoadingDialog();
                    OSSAndroidUpload.copy(buketName, srcOss, s, desOss, new OSSCompletedCallback<CopyObjectRequest, CopyObjectResult>() {
                        @Override
                        public void onSuccess(CopyObjectRequest copyObjectRequest, CopyObjectResult copyObjectResult) {
                            prepareSendFile(context, desOss, quanZiGroup);
                        }

                        @Override
                        public void onFailure(CopyObjectRequest copyObjectRequest, ClientException e, ServiceException e1) {
                            ToastUtil.showShort(context, "发送失败");
                            context.dismissLoadingDialog();
                        }
                    });
                }
            }
        });
        dialog.show();
    }

    private static void prepareSendFile(final BaseActivity activity, String desOssUrl, QuanZiGroup target) {
        String url = ResServer.getAbsResUrl(desOssUrl, !target.isCompany());
        String infoUrl = url + "@info";
        MyHttpUtils.get(false, infoUrl, "", OSSAndroidUpload.ImageSize.class, new MyHttpUtils.SucessCallback<OSSAndroidUpload.ImageSize>() {
            @Override
            public void success(OSSAndroidUpload.ImageSize object) {
                if (object == null) {
                    ToastUtil.showShort(activity, "发送失败");
                } else {
                    int[] result = ChatActivity.calcImageSize(BaseUtils.pxToDip(object.width), BaseUtils.pxToDip(object.height));
                    // 2 = image message
                    Response078.Chat chat = ChatHelper.makeNewSendChat(2,
                            GsonUtils.toJson(new Response078.ImageInfo(result[0], result[1])), url, "", target);
                    RedirectManager.getInstance().sendMessage(chat, target, true);
                    Intent intent = new Intent();
                    intent.putExtra("result", 1);
                    activity.setResult(Activity.RESULT_OK, intent);
                    activity.finish();
                }
            }
        });
    }

    /**
     * Returns the URL path up to the first '@', which drops any suffix after it. If fileUrl is not
     * a valid URL it is returned unchanged, with any '@' suffix still in place.
     */
    private static String getOssName(String fileUrl) {
        String path;
        try {
            URL url = new URL(fileUrl);
            path = url.getPath();
            if (path.contains("@")) {
                path = path.split("@")[0];
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            path = fileUrl;
        }
        return path;
    }

    private static void batchRedirectChats(final Activity context, final List<Response078.Chat> chats, final QuanZiGroup quanZiGroup,final boolean isFromCompany) {
        // ids, failedChats and successChats are filled in one pass. Only successChats are sent by
        // server id in one request. failedChats are sent one by one with redirectChats.
        List<String> ids = new ArrayList<>();
        List<Response078.Chat> failedChats = new ArrayList<>();
        List<Response078.Chat> successChats = new ArrayList<>();
        for (Response078.Chat c : chats) {
            // own messages not yet on the server must be sent again one by one
            if (c.sendState != 2 && c.sendState != 6
                    && c.userid == Long.parseLong(MyApplication.getApplication().getUserId_2())) {
                failedChats.add(c);
            } else {
                successChats.add(c);
                ids.add(String.valueOf(c.chatid));
            }
        }

        // With nothing to batch, every chat takes the one-by-one path, which also sets the result
        // and finishes the picker.
        if (successChats.size() == 0) {
            redirectChats(context, failedChats, quanZiGroup);
        } else {
            // Each batched chat is prepared for the target group, marked sendState 1 and written
            // to the local database before the request is posted. onMessageSendOK or
            // onMessageSendFail later update these same chats.
            for (Response078.Chat c : successChats) {
                ChatSender.redirectPrepare(c, quanZiGroup);
                c.sendState = 1;
                QuanZiChatMessage m = Response078.Chat.convertToQuanZiChatMessage(c, quanZiGroup.getGroupId());
                m.update(m.getId());
            }
            // Forwarding into a group marked deleted clears that mark. Only in that case is a
            // broadcast with noticeType 5 and the groupId sent.
            boolean isDelete = quanZiGroup.isDeleted();
            quanZiGroup.setDeleted(false);
            if (isDelete) {
                Intent intent = new Intent("com.belvitec.ui.quanzi.ACTION_REFRESH_QUANZI_NEW_NOTICE");
                intent.putExtra("noticeType", 5);
                intent.putExtra("groupId", quanZiGroup.getGroupId());
                context.sendBroadcast(intent);
            }

            final long groupId = quanZiGroup.getGroupId();
            final boolean isCompany = quanZiGroup.isCompany();
            RequestBatchRedirect request = new RequestBatchRedirect();
            request.userId = MyApplication.getApplication().getUserId_2();
            request.groupId = groupId;
            request.ids = ids;
            request.crossPlatform = quanZiGroup.isCompany() != isFromCompany;// true表示跨平台转发；false表示同一平台转发

            // Company groups post to the Servers address and personal groups to CommonServer, the
            // same split used for buckets in showSendFileDialog.
            String url = Servers.server_network_group;
            if(!quanZiGroup.isCompany()){
                url = CommonServer.server_network_group;
            }
            MyHttpUtils.post(false, url, request, new MyHttpUtils.RequestCallback() {
                @Override
                public void success(String result) {
                    // Failure codes passed on are -1 for an empty body, -2 when the JSON does not
                    // parse, and otherwise the server code. In each failure case every chat in
                    // chats goes to onMessageSendFail.
                    if (TextUtils.isEmpty(result)) {
                        ToastUtil.showShort(context, "批量转发失败");
                        onMessageSendFail(context, groupId, chats, -1);
                    } else {
                        ResponseBatchRedirect resp = GsonUtils.fromJson(result, ResponseBatchRedirect.class);
                        if (resp == null) {
                            ToastUtil.showShort(context, "批量转发失败");
                            onMessageSendFail(context, groupId, chats, -2);
                        } else if (resp.code != 0 || resp.resultMap.obj == null) {
                            // Code 1 also clears the group's stored messages before the failure is
                            // reported.
                            if (resp.code == 1){
                                QuanZiController.clearQuanZiMessageByGroupId(groupId);
                            }
                            ToastUtil.showShort(context, "批量转发失败");
                            onMessageSendFail(context, groupId, chats, resp.code);
                        } else {
                            // On success the batched chats are matched to resultMap.obj by
                            // position. The remaining own chats are then sent one by one. The
                            // first result's chatid and prevChatId go to
                            // MessagePuller.checkLostMsg for this group.
                            onMessageSendOK(context, groupId, successChats, resp.resultMap.obj, resp.code);
                            redirectChats(context, failedChats, quanZiGroup);
                            Response083.ResultMap1 lastRes = resp.resultMap.obj.get(0);
                            MessagePuller.checkLostMsg(groupId, lastRes.chatid, lastRes.prevChatId, isCompany);
                        }
                    }
                }
            });

            // The result is set and the picker finished right after the request is posted,
            // independent of the reply. So the outcome reaches the user only through toasts and
            // the stored message states.
            Intent intent = new Intent();
            intent.putExtra("result", 1);
            context.setResult(Activity.RESULT_OK, intent);
            context.finish();
        }
    }

    /**
     * Queues each chat separately on RedirectManager as a redirect and reports result 1 straight
     * away. An empty list still finishes the picker with success.
     */
    private static void redirectChats(Activity context, List<Response078.Chat> chats, QuanZiGroup mSelected) {
        for (Response078.Chat c : chats) {
            RedirectManager.getInstance().sendMessage(c, mSelected, true);
        }
        Intent intent = new Intent();
        intent.putExtra("result", 1);
        context.setResult(Activity.RESULT_OK, intent);
        context.finish();
    }
    /**
     * Marks every given chat as failed in the group with the same resultCode. The activity
     * argument is not read.
     */
    public static void onMessageSendFail(Activity activity, long groupId, List<Response078.Chat> chats, int resultCode) {
        for (Response078.Chat c : chats) {
            ChatSender.onMessageSendFail(groupId, c, resultCode);
        }
    }

    /**
     * Pairs chat i with resultMap entry i. The lists must be in the same order, and resultMap must
     * have at least as many entries as chats, otherwise get(i) throws IndexOutOfBoundsException.
     */
    public static void onMessageSendOK(Activity activity, long groupId, List<Response078.Chat> chats, List<Response083.ResultMap1> resultMap, int resultCode) {
        int i = 0;
        for (Response078.Chat c : chats) {
            ChatSender.onMessageSendOK(groupId, c, resultMap.get(i), resultCode);
            i++;
        }
    }

    /**
     * 处理转发结果
     */
    public static void handleRedirectResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled, and data must then carry an int extra 'result'. For shares, 1
        // means success and 2 failure, and any other value shows no dialog. For redirects, any
        // value but 1 counts as failure.
        if (resultCode == Activity.RESULT_OK) {
            int result = data.getExtras().getInt("result");
            if (requestCode == SHARE_REQUEST_CODE) {
                switch (result) {
                    case 1:
                        dialog = DialogUtil.getCustomeDialog2(activity, "分享成功", R.drawable.ic_good);
                        ShareUtil.request(activity);
                        dialog.show();
                        break;
                    case 2:
                        dialog = DialogUtil.getCustomeDialog2(activity, "分享失败", R.drawable.ic_false);
                        dialog.show();
                        break;
                }
                // Runs on the main thread 2000 ms later and dismisses whatever dialog the static
                // field holds, then clears the field. The null and isShowing checks cover a dialog
                // that is already gone.
                BGTaskExecutors.executors().postTaskOnMainDelay(new Runnable() {
                    @Override
                    public void run() {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                            dialog = null;
                        }
                    }
                }, 2000);
            } else if (requestCode == REDIRECT_REQUEST_CODE) {
                if (result == 1) {
                    ToastUtil.showShort(activity, "发送成功");
                } else {
                    ToastUtil.showShort(activity, "发送失败");
                }
            }
        }
    }
}
