/*
 * Shows another user's profile, or an invitation screen when no usable user id is given. initView
 * reads the "id" extra. An empty id, or the text "null", switches to invite mode, which uses the
 * "email" and "name" extras. Any other id triggers requestData, whose reply fills relationShip,
 * remark and user, after which inflateData chooses the buttons. The buttons lead to a friend
 * request, an invitation, a call, or sendMsgAction, which reuses chatGroupId or creates a chat
 * group first. Later RefreshContactEvent posts change relationShip and redraw parts of the screen.
 */
package com.belvitec.fiberhome.moudle.quanzi;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.belvitec.R;
import com.belvitec.fiberhome.base.BaseActivity;
import com.belvitec.fiberhome.base.MyApplication;
import com.belvitec.fiberhome.database.QuanZiGroup;
import com.belvitec.fiberhome.database.QuanziUser;
import com.belvitec.fiberhome.http.CommonServer;
import com.belvitec.fiberhome.http.ResServer;
import com.belvitec.fiberhome.http.Servers;
import com.belvitec.fiberhome.http.request.Request093;
import com.belvitec.fiberhome.http.request.Request096;
import com.belvitec.fiberhome.http.request.Request098;
import com.belvitec.fiberhome.http.request.Request192;
import com.belvitec.fiberhome.http.response.BaseResponse;
import com.belvitec.fiberhome.http.response.Response094;
import com.belvitec.fiberhome.http.response.Response096;
import com.belvitec.fiberhome.http.response.Response192;
import com.belvitec.fiberhome.http.response.UserInfo;
import com.belvitec.fiberhome.model.Event;
import com.belvitec.fiberhome.moudle.me.MyFragment;
import com.belvitec.fiberhome.moudle.me.ScanImageActivity;
import com.belvitec.fiberhome.moudle.quanzi.boxAndFamily.EditFamilyActvity;
import com.belvitec.fiberhome.moudle.quanzi.chat.ChatActivity;
import com.belvitec.fiberhome.moudle.register_login.control.UserSession;
import com.belvitec.fiberhome.moudle.workphone.PhoneOutPageActivity;
import com.belvitec.fiberhome.moudle.workphone.WorkPhoneUtils;
import com.belvitec.fiberhome.util.BaseUtils;
import com.belvitec.fiberhome.util.GsonUtils;
import com.belvitec.fiberhome.util.IntentUtil;
import com.belvitec.fiberhome.util.MyHttpUtils;
import com.belvitec.fiberhome.util.ToastUtil;
import com.belvitec.opensource.glide.GlideCircleTransform;
import com.zhy.http.okhttp.request.RequestCall;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户详细信息
 */
public class QuanZiInfoDetailActivity extends BaseActivity {

    private TextView quan_my_name, quan_company, quan_department, quan_mail;
    private ImageView quan_my_sex, quan_my_icon, levelIcon;
    private Button quan_btn;
    private LinearLayout view_my_item, item_person_info, item_person_dynamic;
    /**
     * id is the viewed user's id from the extras; name is a fallback display name; remark comes
     * from the server's desp field; chatGroupId stays empty until makeSingleChatGroup receives a
     * non-empty group id; email is only read in invite mode.
     */
    private String id, name, remark, chatGroupId, email;
    /**
     * Holds whichever of the APP093 query or the APP098 invitation was sent last, so that
     * onDestroy can cancel it.
     */
    private RequestCall postQueryInfo;
    private RequestCall postMakeGroup;
    private TextView addFriendBtn;
    /**
     * 0 means no relation, 1 friend and 2 family; inflateData uses it to pick the button set, and
     * updateQuanName uses it to decide whether to append relation.
     */
    private int relationShip;
    /**
     * Relation label shown in parentheses after the name, only while relationShip is 2.
     */
    private String relation;
    /**
     * Null until APP093 succeeds; several click handlers read it, and requestData2 falls back to
     * the email extra while it is null.
     */
    private UserInfo user;
    private View btnLayout;

    @Override
    protected int setContentViewResId() {
        // Asks the base class to register for events, so that onEventMainThread receives
        // RefreshContactEvent posts.
        setRegisterEvent(true);
        return R.layout.activity_quaninfo_detail;
    }

    private TextView tv_dynamic;

    @Override
    protected void initView() {
        // getExtras() is dereferenced without a check; both into helpers always supply a bundle.
        id = getIntent().getExtras().getString("id");
        name = getIntent().getExtras().getString("name");
        tv_dynamic = (TextView) findViewById(R.id.tv_dynamic);
        // On the signed-in user's own profile, the dynamic row gets a different label.
        if (id != null && id.equals(MyApplication.getApplication().getUserId_2())) {
            tv_dynamic.setText("我的悠趣动态");
        }
        addLeftReturnMenu();
        // A fully transparent title bar lets the header layout show through.
        titleView.setBackgroundColor(Color.parseColor("#00000000"));
        quan_my_name = (TextView) findViewById(R.id.quan_my_name);


        quan_my_sex = (ImageView) findViewById(R.id.quan_my_sex);
        quan_my_icon = (ImageView) findViewById(R.id.quan_my_icon);
        view_my_item = (LinearLayout) findViewById(R.id.view_my_item);
        item_person_info = (LinearLayout) findViewById(R.id.item_person_info);
        item_person_dynamic = (LinearLayout) findViewById(R.id.item_person_dynamic);

        quan_company = (TextView) findViewById(R.id.quan_company);
        quan_department = (TextView) findViewById(R.id.quan_department);
        quan_mail = (TextView) findViewById(R.id.quan_mail);
        quan_btn = (Button) findViewById(R.id.quan_btn);
        addFriendBtn = (TextView) findViewById(R.id.add_friend);
        levelIcon = (ImageView) findViewById(R.id.level_icon);

        btnLayout = findViewById(R.id.bottom_btn_layout);

        // Passes user, which is still null before the APP093 reply arrives; this row is hidden in
        // invite mode.
        item_person_dynamic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("userInfo", user);
                IntentUtil.goToActivity(QuanZiInfoDetailActivity.this, QuanZiPersonInfoActivity.class, bundle);
            }
        });

        // Invite mode: with no account id there is nothing to query, so profile rows are hidden
        // and only an invitation button and the passed name are shown.
        if (TextUtils.isEmpty(id) || id.equals("null")) {
            email = getIntent().getExtras().getString("email");
            item_person_info.setVisibility(View.GONE);
            quan_my_sex.setVisibility(View.GONE);
            item_person_dynamic.setVisibility(View.GONE);
            findViewById(R.id.company_layout).setVisibility(View.GONE);//公司固定
            findViewById(R.id.company_layout).setVisibility(View.GONE);
            findViewById(R.id.my_item_9).setVisibility(View.GONE);//邮箱
            findViewById(R.id.line1).setVisibility(View.GONE);

            addFriendBtn.setVisibility(View.VISIBLE);
            addFriendBtn.setText("邀请加入");
            addFriendBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An empty email makes the invitation button do nothing.
                    if (!TextUtils.isEmpty(email)) {
                        requestData2();
                    }
                }
            });
            if (!TextUtils.isEmpty(name)) {
                quan_my_name.setText(name);
            }
        } else {
            // In profile mode every view except the static rows waits for the APP093 reply.
            requestData();
        }
    }

    /**
     * All loading starts from initView, so this hook has nothing to do.
     */
    @Override
    protected void initData() {

    }


    /**
     * 邀请加入
     */
    private void requestData2() {
        // Sends an APP098 invitation carrying the current user's name and exactly one email
        // address. On code 0 it toasts and closes the screen; otherwise it shows the server
        // message.
        showLoadingDialog();
        Request098 request = new Request098();
        request.msgId = "APP098";
        request.name = MyApplication.getApplication().getUserInfo().getName();
        // A loaded user is a disabled account found by id, so its email is used; in invite mode
        // user is null and the email extra is sent instead.
        request.emails = new String[]{user != null ? user.email : email};
        String requestString = GsonUtils.toJson(request);
        postQueryInfo = MyHttpUtils.post(false, QuanZiInfoDetailActivity.this, Servers.server_network, requestString, new
                MyHttpUtils.RequestCallback() {
                    @Override
                    public void success(String result) {
                        dismissLoadingDialog();
                        if (result != null) {
                            BaseResponse response = GsonUtils.fromJson(result, BaseResponse.class);
                            if (response != null) {

                                if (response.code == 0) {
                                    ToastUtil.showShort("邀请成功");
                                    finish();
                                } else {
                                    ToastUtil.showShort(QuanZiInfoDetailActivity.this, response.message);
                                }

                            }
                        }
                    }
                });
    }

    /**
     * Queries the relationship between userId and the viewed id; ids holds userId first and the
     * viewed id second, and request.userId repeats the viewed id.
     */
    private void requestData() {
        showLoadingDialog();
        Request093 request = new Request093();
        request.msgId = "APP093";
        request.userId = id;
        List<String> ids = new ArrayList<>();
        ids.add(userId);
        ids.add(id);
        request.ids = ids;
        String requestString = GsonUtils.toJson(request);
        postQueryInfo = MyHttpUtils.post(true, true, QuanZiInfoDetailActivity.this, CommonServer.server_network, requestString, new
                MyHttpUtils.RequestCallback() {
                    @Override
                    public void success(String result) {
                        dismissLoadingDialog();
                        if (result != null) {
                            Response094 response = GsonUtils.fromJson(result, Response094.class);
                            if (response != null) {

                                if (response.code == 0) {
                                    // Family is checked before friend, so a reply flagged as both
                                    // yields relationShip 2; the no-relation case also clears the
                                    // title's right menu.
                                    if (response.resultMap.isFamily) {
                                        relationShip = 2;
                                        relation = response.resultMap.relation;
                                    } else if (response.resultMap.isFriend) {
                                        relationShip = 1;
                                    } else {
                                        relationShip = 0;//不往titleView添加菜单
                                        if (titleView != null) {
                                            titleView.removeAllRightMenu(false);//false默认显示菜单图标
                                        }
                                    }
                                    remark = response.resultMap.desp;
                                    user = response.resultMap.user;
                                    // Level indexes MyFragment.levelIcons; a level at or past the
                                    // array length, for example 5 with five icons, leaves the
                                    // layout's icon in place.
                                    int level = user.level;
                                    if(level < MyFragment.levelIcons.length) {
                                        levelIcon.setImageDrawable(getResources().getDrawable(
                                                MyFragment.levelIcons[level]));
                                    }
                                    // inflateData reads user, so it runs only after user and
                                    // relationShip are set above.
                                    inflateData();
                                } else {
                                    ToastUtil.showShort(QuanZiInfoDetailActivity.this, response.message);
                                }

                            }
                        }
                    }
                });
    }

    /**
     * Creates a chat group for userId and the viewed user, caches it locally, opens the chat and
     * closes this screen; nothing happens while user is null.
     */
    private void requestMakeChatGroup() {
        if (user != null) {
            Request096 req = new Request096();
            req.ids = new String[]{userId, user.id};
            String requestString = GsonUtils.toJson(req);
            showLoadingDialog("圈子创建中..");
            postMakeGroup = MyHttpUtils.post(false, QuanZiInfoDetailActivity.this, CommonServer.server_network, requestString, new
                    MyHttpUtils.RequestCallback() {
                        @Override
                        public void success(String result) {
                            dismissLoadingDialog();
                            if (result != null) {
                                Response096 response = GsonUtils.fromJson(result, Response096.class);
                                if (response != null) {
                                    if (response.code == 0) {
                                        makeSingleChatGroup(response.resultMap.groupId, response.resultMap.createdate);
                                        // After makeSingleChatGroup, chatGroupId is empty only if
                                        // the server returned an empty groupId, so the first
                                        // branch runs only in that case.
                                        if (TextUtils.isEmpty(chatGroupId)) {
                                            ChatActivity.intoChat(QuanZiInfoDetailActivity.this, Long.parseLong(response.resultMap.groupId), false);
                                        } else {
                                            ChatActivity.intoChat(QuanZiInfoDetailActivity.this, Long.parseLong(chatGroupId), false);
                                        }
                                        finish();
                                    } else {
                                        ToastUtil.showShort(getApplicationContext(), response.message);
                                    }
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Saves a type 4 QuanZiGroup under groupId, updating a stored row if one exists, with the
     * current user as owner and the viewed user's name and picture; an empty groupId saves nothing
     * and leaves chatGroupId unchanged.
     */
    private void makeSingleChatGroup(String groupId, String creatTime) {

        if (!TextUtils.isEmpty(groupId)) {
            chatGroupId = groupId;
            QuanZiGroup qzg = QuanZiController.getQuanZiGoup(Long.parseLong(groupId));
            if (qzg == null) {
                qzg = new QuanZiGroup(Long.parseLong(groupId));
            }
            qzg.setOwnerId(Long.parseLong(userId));
            qzg.setJoinDate(creatTime);
            qzg.setType(4);
            qzg.setCreateName(user.name);
            qzg.setUsersPic(user.txpic);
            qzg.saveOrUpdate();

        }

    }

    /**
     * 申请添加好友
     */
    private void requestAddFriend() {
        // Sends a contact request whose ids are userId then the viewed id, with relation preset to
        // "好友", to the contacts server.
        showLoadingDialog();
        Request192 request = new Request192();
        List<String> ids = new ArrayList<>();
        ids.add(userId);
        ids.add(id);
        request.relation = "好友";//默认为好友
        request.ids = ids;

        MyHttpUtils.post(false, CommonServer.server_network_contacts, request, new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String result) {
                dismissLoadingDialog();
                if (!TextUtils.isEmpty(result)) {
                    Response192 response = GsonUtils.fromJson(result, Response192.class);
                    if (response != null) {
                        if (response.code == 0) {
                            //type为1时直接添加成功
                            int state = 3;
                            String toastText = "已发送验证申请";
                            if (response.resultMap.type == 1) {
                                state = 1;
                            }
                            ToastUtil.showShort(getApplicationContext(), toastText);
                            // Reuses the stored type 2 contact for this id, if any, so a repeated
                            // request updates it instead of adding a second row.
                            QuanziUser contact = QuanZiController.getQuanZiUser(Long.valueOf(id), 2);
                            if (contact == null) {
                                contact = new QuanziUser();
                            }
                            contact.setUserId(BaseUtils.safeParseLong(id));
                            contact.setImgUrl(user.txpic);
                            contact.setName(user.name);
                            contact.setState(state);
                            contact.setType(2);
                            contact.setOwnerId(MyApplication.getApplication().getUserIdLong());
                            // Stored as "company>department", for example "X>Y"; a null part
                            // becomes the text "null".
                            contact.setDept(user.getCompany() + ">" + user.getDepartment());
                            contact.saveOrUpdate();
                            // Only an immediate add broadcasts a type 1 RefreshContactEvent, which
                            // this screen also receives and uses to switch to the friend layout.
                            if(state == 1) {
                                EventBus.getDefault().post(new Event.RefreshContactEvent(1, String.valueOf(id)));
                            }
                        } else {
                            ToastUtil.showShort(getApplicationContext(), response.message);
                        }
                    }
                }
            }
        });
    }

    /**
     * An enabled account gets the relation-specific buttons. A disabled account gets an invitation
     * button instead, but only when the session has entered a company. The later steps apply to
     * both cases.
     */
    public void inflateData() {
        if (user.isenabled) {
            if (relationShip == 0) {
                updateNoFriendRelationshipDisplay();
            } else {
                updateFriendRelationshipDisplay();
            }
        } else {
            if (UserSession.session().enterCompany()) {
                //必须进了公司
                view_my_item.setVisibility(View.GONE);

                addFriendBtn.setVisibility(View.VISIBLE);
                addFriendBtn.setText("邀请加入");
                addFriendBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        requestData2();
                    }
                });
            }
        }
        // Runs after the branches above, so on one's own profile it hides any buttons they just
        // showed.
        if (MyApplication.getApplication().getUserId_2().equals(user.id)) {
            quan_btn.setVisibility(View.GONE);
            //自己不能加自己为好友
            btnLayout.setVisibility(View.GONE);
            addFriendBtn.setVisibility(View.GONE);
        }
        // The company row appears only for users flagged isfiberhome.
        if (user.isfiberhome) {
            findViewById(R.id.company_layout).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.company_layout).setVisibility(View.GONE);
        }

        quan_my_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("path", user.txpic);
                IntentUtil.goToActivity(context, ScanImageActivity.class, bundle);
            }
        });
        quan_mail.setText(user.email);
        quan_company.setText(user.company);
        quan_department.setText(user.department);
        updateQuanName();
        // Only the exact string "true" selects icon_main; any other value selects icon_woman.
        if (user.sex.equals("true")) {
            quan_my_sex.setBackgroundResource(R.drawable.icon_main);
        } else {
            quan_my_sex.setBackgroundResource(R.drawable.icon_woman);
        }
        // Loads the head thumbnail URL built by ResServer, cropped to a circle, with a default
        // placeholder, caching the source image on disk.
        Glide.with(getApplicationContext()).load(ResServer.getUserHeadThumbnail(user.txpic)).centerCrop().placeholder(R.drawable
                .default_touxiang).bitmapTransform(new GlideCircleTransform
                (this)).crossFade().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(quan_my_icon);

        // This row opens QuanZiPersonDynamicActivity with the id, while item_person_dynamic opens
        // QuanZiPersonInfoActivity with the user object.
        item_person_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("id", id);
                IntentUtil.goToActivity(QuanZiInfoDetailActivity.this, QuanZiPersonDynamicActivity.class, bundle);
            }
        });

    }

    /**
     * 临时会话、添加好友、打电话
     */
    private void updateNoFriendRelationshipDisplay() {
        // Acts only when the viewed user is isfiberhome and the session has entered a company;
        // otherwise the buttons keep their previous state. The call button here calls directly,
        // with no remaining-time check.
        if (user.isfiberhome && UserSession.session().enterCompany()) {
            btnLayout.setVisibility(View.VISIBLE);

            TextView sendMstBtn = (TextView) findViewById(R.id.sendmsg_btn);
            sendMstBtn.setText("临时会话");
            sendMstBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendMsgAction();
                }
            });
            findViewById(R.id.call_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PhoneOutPageActivity.callOut(QuanZiInfoDetailActivity.this, user.getId(), user.txpic, user.getName
                            (), "");
                }
            });

            addFriendBtn.setVisibility(View.VISIBLE);
            addFriendBtn.setText("添加好友");
            addFriendBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    requestAddFriend();
                }
            });
            // Also clears a menu left by updateFriendRelationshipDisplay when a type 2 event
            // demotes a friend.
            if (titleView != null) {
                titleView.removeAllRightMenu(false);//false默认显示菜单图标
            }
        }
    }

    /**
     * 发消息、打电话，编辑，
     */
    private void updateFriendRelationshipDisplay() {
        // The title menu opens EditFamilyActvity with id, name, the numeric relationShip and
        // remark.
        addFriendBtn.setVisibility(View.GONE);
        if (titleView != null) {
            titleView.addRightDrawableMenu(this, R.drawable.ic_menu, 20, 20, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("id", id);
                    bundle.putString("name", user.name);
                    bundle.putInt("relation", relationShip);
                    bundle.putString("remark", remark);
                    IntentUtil.goToActivity(QuanZiInfoDetailActivity.this, EditFamilyActvity.class, bundle);
                }
            });
        }

        btnLayout.setVisibility(View.VISIBLE);
        TextView sendMstBtn = (TextView) findViewById(R.id.sendmsg_btn);
        sendMstBtn.setText("发消息");

        sendMstBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMsgAction();
            }
        });

        final TextView callBtn = (TextView) findViewById(R.id.call_btn);
        // Call time is fetched asynchronously. A leftTime of 0 or less shows an exhausted label on
        // a gray background and attaches no click listener; a positive value such as 60 enables
        // calling.
        WorkPhoneUtils.getLeftTime(this, new WorkPhoneUtils.LeftTimeCallback() {
            @Override
            public void callback(long leftTime) {
                if (leftTime <= 0) {
                    callBtn.setText("时长已用完");
                    callBtn.setBackgroundResource(R.drawable.btn_gray);
                } else {
                    callBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PhoneOutPageActivity.callOut(QuanZiInfoDetailActivity.this, user.getId(), user.txpic, user.getName
                                    (), "");
                        }
                    });
                }
            }
        });

    }

    /**
     * With user.name "A" and relationShip 2 with relation "家人", the shown text becomes "A (家人)".
     */
    private void updateQuanName() {
        //第一优先显示服务器返回的名称 其次显示传过来的名称
        if (!TextUtils.isEmpty(user.name)) {
            quan_my_name.setText(user.name);
        } else if (!TextUtils.isEmpty(name)) {
            quan_my_name.setText(name);
        }
        if (relationShip == 2) {
            if (!TextUtils.isEmpty(relation)) {
                SpannableString txt = new SpannableString(" (" + relation + ")");
                quan_my_name.append(txt);
            }
        }
    }

    /**
     * An existing chatGroupId opens the chat at once; otherwise a group is created first and
     * opened from its callback.
     */
    private void sendMsgAction() {
        //发消息
        if (!TextUtils.isEmpty(chatGroupId)) {
            ChatActivity.intoChat(QuanZiInfoDetailActivity.this, Long.parseLong(chatGroupId), false);
            finish();
        } else {
            requestMakeChatGroup();
        }


    }

    /**
     * The friend request from requestAddFriend is not stored, so only these two calls are
     * cancelled.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (postQueryInfo != null) {
            postQueryInfo.cancel();
        }
        if (postMakeGroup != null) {
            postMakeGroup.cancel();
        }
    }

    /**
     * Type 3 swaps friend and family, setting 2 to 1 and 1 to 2 with relation "家人", leaves 0
     * unchanged, and refreshes only the name. Types 1 and 2 redraw the buttons as friend or
     * non-friend.
     */
    public void onEventMainThread(Event.RefreshContactEvent event) {
        if (event.eventType == 3) {
            if (relationShip == 2) {
                relationShip = 1;
            } else if (relationShip == 1) {
                relationShip = 2;
                relation = "家人";
            }
            updateQuanName();
        } else if (event.eventType == 1) {//联系人增加
            relationShip = 1;
            updateFriendRelationshipDisplay();
        } else if (event.eventType == 2) {//联系人删除
            relationShip = 0;
            updateNoFriendRelationshipDisplay();
        }
    }

    /**
     * Opens the profile mode; the id alone drives the APP093 query.
     */
    public static void into(Context context, String userId) {
        Bundle bundle = new Bundle();
        bundle.putString("id", userId);
        IntentUtil.goToActivity(context, QuanZiInfoDetailActivity.class, bundle);
    }

    /**
     * An empty or "null" userId here opens invite mode, which uses the email and name passed
     * alongside it.
     */
    public static void into(Context context, String userId, String email, String name) {
        Bundle bundle = new Bundle();
        bundle.putString("id", userId);
        bundle.putString("email", email);
        bundle.putString("name", name);
        IntentUtil.goToActivity(context, QuanZiInfoDetailActivity.class, bundle);
    }
}
