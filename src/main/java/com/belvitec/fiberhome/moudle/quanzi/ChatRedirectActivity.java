/*
 * Lets the user pick one of their joined groups and forwards a batch of chat messages to it. The
 * static launchers put a single chat, a chat list, one share model or a list of share models into
 * the intent. initData turns these into one list of messages stamped with the current user's
 * details, then loads the local groups, leaving out the group the first message came from. Picking
 * a group opens a confirm dialog. Each message is then saved as a new local row and sent with an
 * asynchronous POST. The callbacks rewrite that row, update the group's last-message info and
 * broadcast success or failure.
 */
package com.belvitec.fiberhome.moudle.quanzi;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.tendcloud.tenddata.TCAgent;
import com.belvitec.R;
import com.belvitec.fiberhome.base.BaseActivity;
import com.belvitec.fiberhome.base.MyApplication;
import com.belvitec.fiberhome.database.QuanZiChatMessage;
import com.belvitec.fiberhome.database.QuanZiGroup;
import com.belvitec.fiberhome.http.CommonServer;
import com.belvitec.fiberhome.http.ResServer;
import com.belvitec.fiberhome.http.Servers;
import com.belvitec.fiberhome.http.request.Request;
import com.belvitec.fiberhome.http.request.Request083;
import com.belvitec.fiberhome.http.response.Response078;
import com.belvitec.fiberhome.http.response.Response083;
import com.belvitec.fiberhome.model.LinkModel;
import com.belvitec.fiberhome.model.ShareModel;
import com.belvitec.fiberhome.moudle.quanzi.chat.msgread.MessagePuller;
import com.belvitec.fiberhome.moudle.register_login.control.UserSession;
import com.belvitec.fiberhome.util.AESOperator;
import com.belvitec.fiberhome.util.DateUtil;
import com.belvitec.fiberhome.util.DialogUtil;
import com.belvitec.fiberhome.util.GsonUtils;
import com.belvitec.fiberhome.util.LogUtil;
import com.belvitec.fiberhome.util.MyHttpUtils;
import com.belvitec.fiberhome.util.NetUtils;
import com.belvitec.fiberhome.util.ToastUtil;
import com.belvitec.opensource.litepal.crud.DataSupport;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 转发消息到哪个全球
 */
public class ChatRedirectActivity extends BaseActivity {

    private final static int SHARE_SUCCESS = 1;
    private final static int SHARE_ERROR = 2;

    /**
     * Put under the "result" extra of the RESULT_OK intent that the confirm button returns, once
     * the send requests have been started.
     */
    private static final int RESULTCODE = 1;

    private ListView listView;
    /**
     * Rows the adapter shows. This is the search-filtered subset of originalList. It is final and
     * changed in place, so the adapter always reads the same list object.
     */
    private final List<QuanZiGroup> dataList = new ArrayList<>();

    /**
     * Messages to forward, built by initData from the intent extras. redirectChats saves and sends
     * them in list order.
     */
    private List<Response078.Chat> reChats;

    //当前群ID
    private long currentGroupId;

    //是否是公司群(公司信息中的公司社区)
    private boolean isCompany;

    private QuanZiSearchLayout layQuanZiSearch;

    private Handler handler = new Handler();

    /**
     * Single share model from the intent. It is turned into a message in initData and not read
     * after that.
     */
    private ShareModel shareModel; //分享的实际


    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.fade_in, R.anim.slide_bottom_out);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any runnables still queued on this handler so none run after the activity is gone.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_chat_redirect;
    }

    @Override
    protected void initView() {
        addLeftReturnMenu();
        layQuanZiSearch = (QuanZiSearchLayout) findViewById(R.id.lay_quanzi_search);
        layQuanZiSearch.setSearchHint("输入全称，查找更精确");
        listView = (ListView) findViewById(R.id.listView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // The tapped group is stored in a field, not passed along, because redirectChats
                // reads mSelected when the confirm button fires. The dialog therefore always
                // targets the row tapped last.
                mSelected = dataList.get(position);
                final Dialog dialog = DialogUtil.getMenuDialog(
                        (ChatRedirectActivity) context,
                        LayoutInflater.from(context).inflate(R.layout.dialog_chat_redirect, null),
                        Gravity.CENTER);
                final GroupLogoView viewGroupLogo = (GroupLogoView) dialog.findViewById(R.id.view_group_logo);
                final TextView msgView = (TextView) dialog.findViewById(R.id.tx_msg);
                final Button deleteBtn = (Button) dialog.findViewById(R.id.btn_confirm);
                // Posting to the logo view defers drawing until the view is attached. usersPic is
                // split on '#', so "a#b#c" gives three pictures.
                viewGroupLogo.post(new Runnable() {
                    @Override
                    public void run() {
                        viewGroupLogo.setImageDatas(mSelected.getUsersPic().split("#"));
                    }
                });
                deleteBtn.setText("确定");
                Button cancelBtn = (Button) dialog.findViewById(R.id.btn_cancel);
                msgView.setText(mSelected.getCreateName());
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
                        // The network check runs before any message is saved. With no network
                        // nothing is written locally and the activity stays open.
                        if (!NetUtils.hasNetwork(context)) {
                            ToastUtil.showShort("网络异常");
                            return;
                        }

                        // redirectChats only starts the requests, and the result is set and the
                        // activity finished right away. The send outcome for each message reaches
                        // other screens through the broadcasts sent from the callbacks.
                        redirectChats();

                        final Intent intent = new Intent();
                        intent.putExtra("result", RESULTCODE);
                        setResult(RESULT_OK, intent);
                        finish();

                    }
                });

                dialog.show();
            }
        });
    }

    /**
     * For each message: adjust its type, stamp the send time, insert a new local row for the
     * selected group and copy its id back. Then update the group's last message and start the
     * request that matches the type. Example: contenttype 10 with txtExt.text "hi" becomes type 1
     * with content "hi" and remark null. A type outside 1, 2, 3, 4, 5, 8 and 11 is saved locally
     * but never sent.
     */
    private void redirectChats() {
        for (Response078.Chat c : reChats) {
            if (c.contenttype == 10) {
                c.contenttype = 1;
                c.remark = null;
                Response078.TextMessageExt txtExt = c.getTxtExt();
                if (txtExt != null) {
                    c.content = txtExt.text;
                }
            } else if (c.contenttype == 11) {
                c.remark = "showLink";
            }

            // Send time uses the device clock at the moment the user confirms, not the message's
            // original time.
            c.sendTime = System.currentTimeMillis();

            // Converting with mSelected's group id files the copy under the target group, not the
            // source group.
            QuanZiChatMessage m = Response078.Chat.convertToQuanZiChatMessage(c, mSelected.getGroupId());
            m.save();
            // Later steps convert the chat again and call update(m.getId()), so chat.id must carry
            // the id of the row saved here.
            c.id = m.getId();
            c.nativeGroupId = m.getNativeGroupId();
            mSelected.saveOrUpdateLastChatMessageInfo(c);
            // Type 10 has already been rewritten to 1 above, which is why it has no case of its
            // own.
            switch (c.contenttype) {
                case 1:
                case 5:
                case 8:
                case 11:
                    requestSendTextOrLocation(c, mSelected);
                    break;
                case 2:
                case 3:
                case 4:
                    requestSendFile(c, mSelected);
                    break;
                default:
                    //其他不支持
                    break;
            }
        }
    }

    @Override
    public void onViewCallback(int action, Object... args) {
        // Action 131 carries the search text as args[0]. Empty text restores every group from
        // originalList. Otherwise only groups whose createName contains the text as a
        // case-sensitive substring are kept; "Team" matches "Team A" but not "team a".
        super.onViewCallback(action, args);
        switch (action) {
            case 131: {
                String searching = (String) args[0];
                dataList.clear();
                if (TextUtils.isEmpty(searching)) {
                    dataList.addAll(originalList);
                } else {
                    for (QuanZiGroup q : originalList) {
                        if (!TextUtils.isEmpty(q.getCreateName())
                                && q.getCreateName().contains(searching)) {
                            dataList.add(q);
                        }
                    }
                }
                adapter.notifyDataSetChanged();
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected void initData() {
        // Sources are combined in order: the "redirectChats" list, or, when that extra is absent,
        // the single "redirectChat". Then "shareModel" and every entry of "shareModels" are
        // appended. Example: two chats plus one share model give three messages, with the share
        // last.
        reChats = (List<Response078.Chat>) getIntent().getSerializableExtra("redirectChats");
        isCompany = getIntent().getBooleanExtra("isCompany", false);
        if (reChats == null) {
            reChats = new ArrayList<>();
            Response078.Chat redirectChat = (Response078.Chat) getIntent().getSerializableExtra("redirectChat");
            if (redirectChat != null) {
                reChats.add(redirectChat);
            }
        }

        //分享消息
        shareModel = (ShareModel) getIntent().getSerializableExtra("shareModel");
        if(shareModel != null){
            //将实际分享生成为消息
            Response078.Chat shareChat = new Response078.Chat();
            // A share becomes a type 8 message whose content is the JSON of its quanziModel.
            // requestSendTextOrLocation later sends that content encrypted.
            shareChat.content = GsonUtils.toJson(shareModel.quanziModel);
            shareChat.contenttype =  8; //分享特定
            reChats.add(shareChat);
        }

        //当退入了多个一起转发
        if(getIntent().getSerializableExtra("shareModels") != null){
            List<ShareModel> shareModels = (List<ShareModel>) getIntent().getSerializableExtra("shareModels");
            for(ShareModel shareModel : shareModels){
                //将实际分享生成为消息
                Response078.Chat shareChat = new Response078.Chat();
                shareChat.content = GsonUtils.toJson(shareModel.quanziModel);
                shareChat.contenttype =  8; //分享特定
                reChats.add(shareChat);
            }
        }

        // Every message, forwarded or built from a share, is restamped with the current user's id,
        // name and avatar and the current local time (milliseconds included). sendState is reset
        // to 0.
        for (Response078.Chat c : reChats) {
            c.userid = Long.parseLong(userId);
            c.username = MyApplication.getApplication().getUserInfo().getName();
            c.txpic = MyApplication.getApplication().getUserInfo().getTxpic();
            c.createdate = DateUtil.format(new Date(), "yyyy-MM-dd HH:mm:ss.SSS");
            c.sendState = 0;
        }

        // The first message's groupId is taken as the source group, which requestMyJoinQuanZiGroup
        // then removes from the choices.
        currentGroupId = reChats.get(0).groupId;

        requestMyJoinQuanZiGroup();
    }

    /**
     * 单条消息转发
     *
     * @param context
     * @param isCompanyGroup
     * @param redirectChat
     * @param requestCode
     */
    public static void intoRedirectForResult(Activity context, boolean isCompanyGroup, Response078.Chat redirectChat, int requestCode) {
        // Single-message launcher; the chat travels as the Serializable extra "redirectChat".
        final Intent intent = new Intent(context, ChatRedirectActivity.class);
        intent.putExtra("redirectChat", redirectChat);
        intent.putExtra("isCompany", isCompanyGroup);
        context.startActivityForResult(intent, requestCode);
        context.overridePendingTransition(R.anim.slide_bottom_in, R.anim.fade_out);
    }

    /**
     * 单条多选一起转发
     *
     * @param context
     * @param isCompanyGroup
     * @param redirectChats
     * @param requestCode
     */
    public static void intoRedirectForResult(Activity context, boolean isCompanyGroup, List<Response078.Chat> redirectChats, int requestCode) {
        final Intent intent = new Intent(context, ChatRedirectActivity.class);
        // The list must be Serializable at runtime for the cast to succeed; ArrayList is.
        intent.putExtra("redirectChats", (Serializable) redirectChats);
        intent.putExtra("isCompany", isCompanyGroup);
        context.startActivityForResult(intent, requestCode);
        context.overridePendingTransition(R.anim.slide_bottom_in, R.anim.fade_out);
    }

    /**
     * 分享消息转发
     *
     * @param activity
     * @param isCompany
     * @param shareModel
     * @param requestCode
     */
    public static void intoRedirectForResult(Activity activity, boolean isCompany,
                                             ShareModel shareModel, int requestCode) {
        // isCompany in the bundle comes from whether the session has company info, not from the
        // isCompany argument.
        Bundle bundle=new Bundle();
        bundle.putSerializable("shareModel", shareModel);
        bundle.putBoolean("isCompany", UserSession.session().hasCompanyInfo());

        final Intent intent = new Intent(activity, ChatRedirectActivity.class);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(R.anim.slide_bottom_in, R.anim.fade_out);
    }

    /**
     * 多选转发
     * @param context
     * @param isCompanyGroup
     * @param shareModels
     * @param redirectChats
     * @param requestCode
     */
    public static void intoRedirectForResult(Activity context, boolean isCompanyGroup,
                                             List<ShareModel> shareModels, List<Response078.Chat> redirectChats,
                                             int requestCode) {
        // Either list may be null. initData falls back to "redirectChat" when "redirectChats" is
        // absent and skips "shareModels" when it is absent.
        final Intent intent = new Intent(context, ChatRedirectActivity.class);
        intent.putExtra("redirectChats", (Serializable) redirectChats);
        //分享模型
        intent.putExtra("shareModels", (Serializable) shareModels);

        intent.putExtra("isCompany", isCompanyGroup);
        context.startActivityForResult(intent, requestCode);
        context.overridePendingTransition(R.anim.slide_bottom_in, R.anim.fade_out);
    }


    /**
     * 从本地数据库读取我加入的群（不含当前群）
     */
    private void requestMyJoinQuanZiGroup() {

        List<QuanZiGroup> mJoinGroups;
        // With no company id, only groups whose companyId is null are loaded. With a company, that
        // company's groups are loaded as well. Both queries keep groups that are not deleted and
        // are owned by the current user.
        if (TextUtils.isEmpty(UserSession.session().getCompanyId())) {
            mJoinGroups = DataSupport.where("isDeleted = 0 and ownerId = ? and companyId is null",
                    MyApplication.getApplication().getUserId_2())
                    .find(QuanZiGroup.class);
        } else {
            mJoinGroups = DataSupport.where("isDeleted = 0 and ownerId = ? and (companyId = ? or companyId is null)",
                    MyApplication.getApplication().getUserId_2(),
                    UserSession.session().getCompanyId())
                    .find(QuanZiGroup.class);
        }
        // Removal depends on QuanZiGroup equality with an instance built from currentGroupId. If
        // no group is equal, the list is left unchanged.
        mJoinGroups.remove(new QuanZiGroup(currentGroupId));
        // The unfiltered list is kept so that search can rebuild dataList from it.
        originalList = mJoinGroups;
        dataList.clear();
        for (QuanZiGroup quanZiGroup : mJoinGroups) {
            dataList.add(quanZiGroup);
        }
        adapter.notifyDataSetChanged();
    }


    private QuanZiGroup mSelected;
    private List<QuanZiGroup> originalList;
    /**
     * List adapter over dataList that reuses row views through a ViewHolder stored as the view's
     * tag.
     */
    private final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final QuanZiGroup q = (QuanZiGroup) getItem(position);
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_content_chat_member_redirect, parent, false);
                viewHolder = new ViewHolder();
                convertView.setTag(viewHolder);
                viewHolder.viewGroupLogo = (GroupLogoView) convertView.findViewById(R.id.view_group_logo);
                viewHolder.txNick = (TextView) convertView.findViewById(R.id.tx_nick);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            final GroupLogoView vgl = viewHolder.viewGroupLogo;
            // The row's picture string is stored as a tag so the posted runnable can tell if the
            // row was reused for another group before it ran. In that case the old pictures are
            // not drawn.
            vgl.setTag(q.getUsersPic());
            viewHolder.viewGroupLogo.post(new Runnable() {
                @Override
                public void run() {
                    if (q.getUsersPic().equals(vgl.getTag())) {
                        vgl.setImageDatas(q.getUsersPic().split("#"));
                    }
                }
            });
            viewHolder.txNick.setText(q.getCreateName());
            return convertView;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            return dataList.get(position);
        }

        @Override
        public int getCount() {
            return dataList.size();
        }

        class ViewHolder {
            GroupLogoView viewGroupLogo;
            TextView txNick;
        }
    };



    /**
     * 有网络进行TEXT/LOCATION消息发送
     *
     * @param chat
     */
    private void requestSendTextOrLocation(Response078.Chat chat, QuanZiGroup quanZiGroup) {
        // 更新群组表内容
        chat.sendState = 1;
        QuanZiChatMessage m = Response078.Chat.convertToQuanZiChatMessage(chat, quanZiGroup.getGroupId());
        m.update(m.getId());
        quanZiGroup.saveOrUpdateLastChatMessageInfo(chat);

        Request083 req = new Request083();
        req.isForward = true;//是否是转发
        // 用户ID
        req.userId = userId;
        req.type = chat.contenttype;
        req.isOriginal = chat.isoriginal;
        req.groupId = quanZiGroup.getGroupId();
        req.groupName = quanZiGroup.getCreateName();

        switch (chat.contenttype) {
            case 1:
            case 5:
            case 8:
            case 10:
                // Content is encrypted with AESOperator before it is sent.
                req.content = AESOperator.getInstance().encrypt(chat.content);
                break;
            case 11: {
                // For type 11 only the link's url is sent. If the content does not parse as a
                // LinkModel, the raw content is sent instead.
                LinkModel linkModel = GsonUtils.fromJson(chat.content, LinkModel.class);
                String s = linkModel == null ? chat.content : linkModel.url;
                req.content = AESOperator.getInstance().encrypt(s);
                break;
            }
            default:
                break;
        }

        // Company groups post to the Servers endpoint and other groups to the CommonServer one.
        final String url = quanZiGroup.isCompany() ?
                Servers.server_network_group : CommonServer.server_network_group;
        requestSendTextLocationSign(url, quanZiGroup.getGroupId(), chat, req, true);
    }


    /**
     * 转发文件消息
     *
     * @param chat
     * @param quanZiGroup
     */
    private void requestSendFile(final Response078.Chat chat, final QuanZiGroup quanZiGroup) {
        // With no file url the method returns before building a request, so the row saved in
        // redirectChats is not changed.
        if (TextUtils.isEmpty(chat.fileurl)) {
            return;
        }
        Request083 request = new Request083();
        request.isForward = true;//是否是转发
        // 用户ID
        request.userId = MyApplication.getApplication().getUserId_2();
        // The absolute resource url is chosen with !isCompany, so it follows the source flag from
        // the intent, not the target group.
        request.fileName = ResServer.getAbsResUrl(chat.fileurl, !isCompany);
        request.type = chat.contenttype;
        request.groupId = quanZiGroup.getGroupId();
        request.groupName = quanZiGroup.getCreateName();

        request.content = AESOperator.getInstance().encrypt(chat.content);
        request.isOriginal = chat.isoriginal;

        // The file request is serialised to a JSON string here because the file-sending overload
        // posts a string.
        final String requestString = GsonUtils.toJson(request);

        LogUtil.e("文件上传参数：" + requestString);

        // 更新群组表内容
        chat.sendState = 1;
        QuanZiChatMessage m = Response078.Chat.convertToQuanZiChatMessage(chat, quanZiGroup.getGroupId());
        m.update(m.getId());
        quanZiGroup.saveOrUpdateLastChatMessageInfo(chat);

        String url = quanZiGroup.isCompany() ? Servers.server_network_group : CommonServer.server_network_group;
        requestSendFile(url, quanZiGroup.getGroupId(), chat, requestString, true);

        // Sends an analytics event for image (2), short video (4) and voice (3) sends.
        if (2 == chat.contenttype) {
            TCAgent.onEvent(this, "图片", "图片"); //图片类型
        } else if (4 == chat.contenttype) {
            TCAgent.onEvent(this, "小视频", "小视频 ");//小视频类型
        } else if (3 == chat.contenttype) {
            TCAgent.onEvent(this, "语音", "语音 ");//语音类型
        }
    }


    /**
     * Broadcast extras: the group id, the local row id ("dbChatId") and a result code. Codes -1,
     * -2 and -3 come from local checks; any other code is the server's own code.
     */
    private void broadcastRefreshGroupInfo(String action, long groupId, long dbChatId, int resultCode) {
        Intent intent = new Intent(action);
        intent.putExtra("groupId", groupId);
        intent.putExtra("dbChatId", dbChatId);
        intent.putExtra("mResultcode", resultCode);
        sendBroadcast(intent);
    }

    /**
     * 失败请求获取补发命令逻辑 ;
     * 群组最后聊天记录修改为我的消息 ;
     * 数据库记录修改为失败
     *
     * @param groupId
     * @param chat
     * @param resultState
     */
    void failRequestAndMakeReqestAgainLogic(long groupId, Response078.Chat chat, int resultState) {
        // Called on every failure path with state 3. Video messages (type 4) also get a
        // FileInfo(0, 0, 3) remark. The group is loaded again from the database and is updated
        // only if it still exists.
        chat.sendState = resultState;
        final QuanZiChatMessage m = Response078.Chat.convertToQuanZiChatMessage(chat, groupId);

        if (4 == chat.contenttype) {
            m.setRemark(GsonUtils.toJson(new Response078.FileInfo(0L, 0L, 3)));
        }

        m.update(m.getId());

        QuanZiGroup q = QuanZiController.getQuanZiGoup(groupId);
        if (q != null) {//群组可能被删除
            q.saveOrUpdateLastChatMessageInfo(chat);
        }
    }


    /**
     * Text/Location发送
     *
     * @param url
     * @param groupId
     * @param chat
     * @param req
     * @param isRedirect
     */
    public void requestSendTextLocationSign(String url, final long groupId, final Response078.Chat chat, Request req, final boolean isRedirect) {
        // Only success is handled here. An empty body broadcasts failure code -1, and a body that
        // does not parse broadcasts -2. Server code 0 sets sendState 2 and stores the server chat
        // id. Code 1 first clears the group's local messages. Every non-zero code marks the row
        // failed and broadcasts that code.
        MyHttpUtils.post(false, url, req, new MyHttpUtils.RequestCallback() {

            @Override
            public void success(String result) {
                if (TextUtils.isEmpty(result)) {
                    failRequestAndMakeReqestAgainLogic(groupId, chat, 3);
                    broadcastRefreshGroupInfo("com.belvitec.ui.quanzi.ACTION_CHAT_MESSAGE_SEND_FAIL", groupId, chat.id, -1);
                } else {
                    Response083 resp = GsonUtils.fromJson(result, Response083.class);
                    if (resp == null) {
                        failRequestAndMakeReqestAgainLogic(groupId, chat, 3);
                        broadcastRefreshGroupInfo("com.belvitec.ui.quanzi.ACTION_CHAT_MESSAGE_SEND_FAIL", groupId, chat.id, -2);
                    } else {
                        if (resp.code == 0) {
                            chat.sendState = 2;
                            chat.chatid = resp.resultMap.chatid;

                            // The server's createms is used when it is positive and formatted into
                            // createdate. With createms 0, the server's createdate string is taken
                            // as is.
                            if (resp.resultMap.createms > 0) {
                                chat.createms = resp.resultMap.createms;
                                chat.createdate = DateUtil.dateToString(resp.resultMap.createms);
                            } else {
                                chat.createdate = resp.resultMap.createdate;
                            }

                            // 更新数据库并且通过广播更新页面
                            QuanZiChatMessage m = Response078.Chat.convertToQuanZiChatMessage(chat, groupId);
                            m.update(m.getId());
                            QuanZiGroup q = QuanZiController.getQuanZiGoup(groupId);
                            if (q != null) {
                                q.saveOrUpdateLastChatMessageInfo(chat);
                            }
                            broadcastRefreshGroupInfo("com.belvitec.ui.quanzi.ACTION_CHAT_MESSAGE_SEND_SUCCESS", groupId, chat.id, resp.code);
                            //检查是否遗漏消息
                            MessagePuller.checkLostMsg(groupId, resp.resultMap.chatid, resp.resultMap.prevChatId, q != null ? q.isCompany() : isCompany);

                        } else {
                            if (resp.code == 1) {
                                QuanZiController.clearQuanZiMessageByGroupId(groupId);
                            }
                            failRequestAndMakeReqestAgainLogic(groupId, chat, 3);
                            broadcastRefreshGroupInfo("com.belvitec.ui.quanzi.ACTION_CHAT_MESSAGE_SEND_FAIL", groupId, chat.id, resp.code);
                        }
                    }
                }
            }
        });
    }


    /**
     * file上传(音频、图片、视频)
     */
    public void requestSendFile(String url, final long groupId, final Response078.Chat chat, final String reqParams, final boolean isRedirect) {
        // File variant of the send callback. A null body gives failure code -3 and an empty one
        // -1; the rest matches requestSendTextLocationSign. On code 0 the chat is set to state 6.
        // Every caller in this class passes isRedirect as true.
        MyHttpUtils.post(this, url, reqParams, new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String result) {
                if (result == null) {
                    failRequestAndMakeReqestAgainLogic(groupId, chat, 3);
                    broadcastRefreshGroupInfo("com.belvitec.ui.quanzi.ACTION_CHAT_MESSAGE_SEND_FAIL", groupId, chat.id, -3);
                } else {
                    String response = result;
                    if (TextUtils.isEmpty(response)) {
                        failRequestAndMakeReqestAgainLogic(groupId, chat, 3);
                        broadcastRefreshGroupInfo("com.belvitec.ui.quanzi.ACTION_CHAT_MESSAGE_SEND_FAIL", groupId, chat.id, -1);
                    } else {
                        LogUtil.i("文件上传 响应 ：" + response);
                        Response083 resp = GsonUtils.fromJson(response, Response083.class);
                        if (resp == null) {
                            failRequestAndMakeReqestAgainLogic(groupId, chat, 3);
                            broadcastRefreshGroupInfo("com.belvitec.ui.quanzi.ACTION_CHAT_MESSAGE_SEND_FAIL", groupId, chat.id, -2);
                        } else {

                            if (resp.code == 0) {//文件上传成功
                                chat.chatid = resp.resultMap.chatid;
                                if (resp.resultMap.createms > 0) {
                                    chat.createms = resp.resultMap.createms;
                                    chat.createdate = DateUtil.dateToString(resp.resultMap.createms);
                                } else {
                                    chat.createdate = resp.resultMap.createdate;
                                }
                                chat.sendState = 6;

                                // 更新数据库
                                QuanZiChatMessage m = Response078.Chat.convertToQuanZiChatMessage(chat, groupId);
                                // Video (type 4) stores the server file url and a FileInfo remark
                                // whose third value is 2, or 4 when isRedirect is true.
                                if (4 == chat.contenttype) {

                                    if (!isRedirect) {
                                        m.setFileurl(resp.resultMap.fileurl); // 实际文件名称
                                        m.setRemark(GsonUtils.toJson(new Response078.FileInfo(0L, 0L, 2)));
                                    } else {
                                        m.setFileurl(resp.resultMap.fileurl);
                                        m.setRemark(GsonUtils.toJson(new Response078.FileInfo(0L, 0L, 4)));
                                    }
                                } else if (2 == chat.contenttype) {
                                    if (!isRedirect) {
                                        m.setRemark(m.getFileurl());
                                        m.setFileurl(resp.resultMap.fileurl);
                                        m.setSendState(2);
                                    } else {
                                        m.setRemark(m.getFileurl()); // 本地文件
                                        m.setSendState(2);
                                        m.setFileurl(resp.resultMap.fileurl);
                                    }
                                }
                                m.update(m.getId());
                                QuanZiGroup q = QuanZiController.getQuanZiGoup(groupId);
                                if (q != null) {
                                    q.saveOrUpdateLastChatMessageInfo(chat);
                                }

                                broadcastRefreshGroupInfo("com.belvitec.ui.quanzi.ACTION_CHAT_MESSAGE_SEND_SUCCESS", groupId, chat.id, resp.code);

                                //检查是否遗漏消息
                                MessagePuller.checkLostMsg(groupId, resp.resultMap.chatid, resp.resultMap.prevChatId, q != null ? q.isCompany() : isCompany);
                            } else {
                                if (resp.code == 1) {
                                    QuanZiController.clearQuanZiMessageByGroupId(groupId);
                                }
                                // Code 5 also shows the server's message as a toast before the
                                // failure is recorded.
                                if (resp.code == 5) {
                                    ToastUtil.showShort(resp.message);
                                }

                                failRequestAndMakeReqestAgainLogic(groupId, chat, 3);
                                broadcastRefreshGroupInfo("com.belvitec.ui.quanzi.ACTION_CHAT_MESSAGE_SEND_FAIL", groupId, chat.id, resp.code);
                            }
                        }
                    }
                }
            }
        });
    }


}
