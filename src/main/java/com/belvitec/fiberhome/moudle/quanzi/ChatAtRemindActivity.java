/*
 * Lists the people mentioned in a stored group chat message and offers, for each, a phone call, a
 * one-to-one chat or their profile. intoAtRemind passes the chat and group ids plus the message
 * text taken from the mention JSON; initData then loads the stored message through
 * QuanZiController and fills dataList from the JSON list kept in its remark. Tapping the chat icon
 * asks the server for a two-person group, saves it locally, opens it with the message text and
 * closes this screen. The pending create-chat request is cancelled in onDestroy.
 */
package com.belvitec.fiberhome.moudle.quanzi;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;
import com.belvitec.R;
import com.belvitec.fiberhome.base.BaseActivity;
import com.belvitec.fiberhome.database.QuanZiChatMessage;
import com.belvitec.fiberhome.database.QuanZiGroup;
import com.belvitec.fiberhome.http.CommonServer;
import com.belvitec.fiberhome.http.ResServer;
import com.belvitec.fiberhome.http.Servers;
import com.belvitec.fiberhome.http.request.Request096;
import com.belvitec.fiberhome.http.request.Request099;
import com.belvitec.fiberhome.http.response.Response078;
import com.belvitec.fiberhome.http.response.Response096;
import com.belvitec.fiberhome.http.response.Response099;
import com.belvitec.fiberhome.moudle.quanzi.chat.ChatActivity;
import com.belvitec.fiberhome.util.GsonUtils;
import com.belvitec.fiberhome.util.IntentUtil;
import com.belvitec.fiberhome.util.MyHttpUtils;
import com.belvitec.fiberhome.util.ToastUtil;
import com.belvitec.opensource.glide.GlideCircleTransform;
import com.zhy.http.okhttp.request.RequestCall;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ChatAtRemindActivity extends BaseActivity {

    /**
     * Mentioned users parsed from the message remark; the adapter reads this list directly.
     */
    private final List<FhAtSpanEditView.AtUser> dataList = new ArrayList<>();
    private long chatId;
    private long groupId;
    /**
     * Text of the mentioned message, forwarded to the new single chat; null when the extra was
     * never set.
     */
    private String atContent;
    // @提醒
    private ListView listView;

    /**
     * Handle of the latest create-chat request, kept so onDestroy can cancel it; each tap
     * overwrites it.
     */
    private RequestCall postMakeGroup;

    private final BaseAdapter adapter = new BaseAdapter() {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FhAtSpanEditView.AtUser q = (FhAtSpanEditView.AtUser) getItem(position);

            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_content_chat_member_at_remind, parent, false);

                viewHolder = new ViewHolder();
                convertView.setTag(viewHolder);
                viewHolder.imgUserhead = (ImageView) convertView.findViewById(R.id.img_userhead);
                viewHolder.txNick = (TextView) convertView.findViewById(R.id.tx_nick);
                viewHolder.imgTelephone = convertView.findViewById(R.id.img_telephone);
                viewHolder.imgTochat = convertView.findViewById(R.id.img_tochat);
                viewHolder.layUserhead = convertView.findViewById(R.id.lay_userhead);

                // Listeners are attached once per inflated row and stay with it when the row is
                // recycled; they find their user through view tags.
                viewHolder.imgTelephone.setOnClickListener(onTelephoneClickListener);
                viewHolder.imgTochat.setOnClickListener(onTochatClickListener);
                viewHolder.layUserhead.setOnClickListener(onHeadClickListener);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // The avatar is cropped to a circle, with a default image shown while it loads.
            Glide.with(parent.getContext()).load(ResServer.getAbsCommResUrl(q.txpic)).crossFade().centerCrop()
                    .placeholder(R.drawable.default_touxiang).bitmapTransform(new GlideCircleTransform(ChatAtRemindActivity.this)).into(viewHolder.imgUserhead);
            viewHolder.txNick.setText(q.name);
            // Retagging on every bind makes a recycled row act on the user it now shows, not the
            // one it was created for.
            viewHolder.imgTelephone.setTag(q);
            viewHolder.imgTochat.setTag(q);
            viewHolder.layUserhead.setTag(q);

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
            ImageView imgUserhead;
            TextView txNick;
            View imgTelephone;
            View imgTochat;
            View layUserhead;
        }

        private final View.OnClickListener onTelephoneClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FhAtSpanEditView.AtUser au = (FhAtSpanEditView.AtUser) v.getTag();
                // Clicks on a view with no bound user are ignored.
                if (au != null) {
                    requestUserPhone(au.userId);
                }
            }
        };

        private final View.OnClickListener onTochatClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FhAtSpanEditView.AtUser au = (FhAtSpanEditView.AtUser) v.getTag();
                if (au != null) {
                    requestMakeChatGroup(au);
                }
            }
        };

        private final View.OnClickListener onHeadClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FhAtSpanEditView.AtUser au = (FhAtSpanEditView.AtUser) v.getTag();
                if (au != null) {
                    Bundle bundle = new Bundle();
                    // The profile screen receives the user id as a string under the key id.
                    bundle.putString("id", String.valueOf(au.userId));
                    IntentUtil.goToActivity(v.getContext(), QuanZiInfoDetailActivity.class, bundle);
                }
            }
        };
    };

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.fade_in, R.anim.slide_bottom_out);
    }

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_chat_remind;
    }

    @Override
    protected void initView() {
        addLeftReturnMenu();

        listView = (ListView) findViewById(R.id.listView);
        listView.setAdapter(adapter);
    }

    @Override
    protected void initData() {
        // Both ids default to 0 when absent; together they select the stored message.
        chatId = getIntent().getLongExtra("chatId", 0);
        groupId = getIntent().getLongExtra("groupId", 0);
        atContent = getIntent().getStringExtra("atContent");

        initChatAtRemindMember();
    }

    // @的人群
    public static void intoAtRemind(Activity context, long chatId, long groupId, String atContent) {
        Intent intent = new Intent(context, ChatAtRemindActivity.class);
        intent.putExtra("chatId", chatId);
        intent.putExtra("groupId", groupId);

        // atContent是个json格式的字符串,json有现成的bean
        Response078.TextMessageExt atMsg = GsonUtils.fromJson(atContent, Response078.TextMessageExt.class);
        if (atMsg != null) {
            intent.putExtra("atContent", atMsg.text);
        }

        context.startActivity(intent);
        context.overridePendingTransition(R.anim.slide_bottom_in, R.anim.fade_out);
    }

    private void initChatAtRemindMember() {
        // A null remark means there is nothing to list, so the screen stays empty.
        QuanZiChatMessage qzcm = QuanZiController.getQuanZiMessage(chatId, groupId);
        String remark = qzcm.getRemark();

        if (remark == null) return;

        // remark 中是被@成员列表的json
        Type listType = new TypeToken<List<FhAtSpanEditView.AtUser>>() {
        }.getType();
        List<FhAtSpanEditView.AtUser> atList = GsonUtils.fromJson(remark, listType);
        // Unparsable remark JSON leaves dataList unchanged.
        if (atList != null) {
            dataList.clear();
            dataList.addAll(atList);
            adapter.notifyDataSetChanged();
        }
    }

    // 拨打电话
    private void requestUserPhone(long userId) {
        // 检索用户电话
        Request099 req = new Request099();
        // Asks the server for userId's phone number, then dials it directly with ACTION_CALL,
        // which on Android needs the CALL_PHONE permission; a non-zero code shows the server
        // message instead.
        req.userId = userId;

        showLoadingDialog("电话查询中..");
        MyHttpUtils.post(true, Servers.server_network, req, new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String result) {
                dismissLoadingDialog();
                if (result == null) return;

                Response099 resp = GsonUtils.fromJson(result, Response099.class);
                if (resp == null) return;

                if (resp.code == 0) {
                    String userPhone = resp.resultMap.phone;

                    Intent intentCall = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + userPhone));
                    startActivity(intentCall);
                } else {
                    showToast(resp.message);
                }
            }
        });
    }

    // 创建单聊
    private void requestMakeChatGroup(final FhAtSpanEditView.AtUser atUser) {
        Request096 req = new Request096();
        // The pair of ids, current user first, asks the server for a one-to-one group between the
        // two.
        req.ids = new String[]{userId, String.valueOf(atUser.userId)};

        String requestString = GsonUtils.toJson(req);
        showLoadingDialog("圈子创建中..");
        // Unlike the phone lookup, this posts a pre-serialised JSON string with the activity as
        // context and keeps the returned call so it can be cancelled.
        postMakeGroup = MyHttpUtils.post(false, this, CommonServer.server_network, requestString, new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String result) {
                dismissLoadingDialog();
                if (result == null) return;

                Response096 response = GsonUtils.fromJson(result, Response096.class);
                if (response == null) return;

                if (response.code == 0) {
                    // The group is stored locally before ChatActivity opens, using the other
                    // person's name and avatar as its name and picture; the response id is a
                    // string and is parsed to long for the chat screen.
                    makeSingleChatGroup(response.resultMap.groupId, response.resultMap.createdate, atUser.name, atUser.txpic);

                    ChatActivity.intoSingleChat(ChatAtRemindActivity.this, Long.parseLong(response.resultMap.groupId), atContent);

                    // Closing here plays the slide-out transition set in finish.
                    finish();
                } else {
                    ToastUtil.showShort(getApplicationContext(), response.message);
                }
            }
        });

    }

    /**
     * Creates or updates the local record for the new group, and an empty id skips storing.
     * Example: for id "57" with nothing stored, a new QuanZiGroup(57) gets owner, join date, type
     * 4, name and picture and is saved; an existing record keeps its other fields and has these
     * five overwritten.
     */
    private void makeSingleChatGroup(String groupId, String createdate, String groupName, String groupPic) {
        if (TextUtils.isEmpty(groupId)) return;

        QuanZiGroup qzg = QuanZiController.getQuanZiGoup(Long.parseLong(groupId));
        if (qzg == null) {
            qzg = new QuanZiGroup(Long.parseLong(groupId));
        }

        qzg.setOwnerId(Long.parseLong(userId));// ownerId为userId
        qzg.setJoinDate(createdate);
        qzg.setType(4);
        qzg.setCreateName(groupName);
        qzg.setUsersPic(groupPic);

        qzg.saveOrUpdate();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels an in-flight create-chat request when the screen is destroyed.
        if (postMakeGroup != null) postMakeGroup.cancel();
    }
}
