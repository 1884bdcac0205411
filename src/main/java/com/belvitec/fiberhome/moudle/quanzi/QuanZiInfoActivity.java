/*
 * Runs the detail and settings screen for one chat circle, whose id arrives as the "groupid"
 * intent extra. It loads the circle's local record, then asks the server for the name,
 * introduction, member count, flags and up to 50 members, and fills a grid of avatars that ends
 * with add and remove cells. The pin and anonymous switches send requests and change local state
 * only after the server accepts them, while do-not-disturb is written straight to the local
 * record. Clearing history, quitting and the member, name, introduction and QR rows either send
 * requests or open other screens, choosing the company or life endpoint from the record's
 * isCompany flag. A broadcast receiver and a QuanEvent handler refresh the display after changes
 * made elsewhere, and the HTTP calls kept in lists are cancelled in onDestroy.
 */
package com.belvitec.fiberhome.moudle.quanzi;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.belvitec.R;
import com.belvitec.fiberhome.adapter.MyBaseAdapter;
import com.belvitec.fiberhome.base.ActivityCollector;
import com.belvitec.fiberhome.base.BaseActivity;
import com.belvitec.fiberhome.base.MyApplication;
import com.belvitec.fiberhome.common.view.CommonDialog;
import com.belvitec.fiberhome.common.view.Switch;
import com.belvitec.fiberhome.database.QuanZiGroup;
import com.belvitec.fiberhome.http.CommonServer;
import com.belvitec.fiberhome.http.ResServer;
import com.belvitec.fiberhome.http.Servers;
import com.belvitec.fiberhome.http.request.Request007;
import com.belvitec.fiberhome.http.request.Request025;
import com.belvitec.fiberhome.http.request.Request079;
import com.belvitec.fiberhome.http.request.Request095;
import com.belvitec.fiberhome.http.request.Request109;
import com.belvitec.fiberhome.http.response.Response079;
import com.belvitec.fiberhome.http.response.Response079.QuanInfo;
import com.belvitec.fiberhome.http.response.Response096;
import com.belvitec.fiberhome.http.response.ResponseCommon;
import com.belvitec.fiberhome.model.Event;
import com.belvitec.fiberhome.moudle.contacts.add.AddLifeQuanziActivity;
import com.belvitec.fiberhome.moudle.quanzi.chat.ChatActivity;
import com.belvitec.fiberhome.moudle.quanzi.searchChats.SearchChatsActivity;
import com.belvitec.fiberhome.util.DialogUtil;
import com.belvitec.fiberhome.util.GsonUtils;
import com.belvitec.fiberhome.util.IntentUtil;
import com.belvitec.fiberhome.util.MyHttpUtils;
import com.belvitec.fiberhome.util.MyTextUtils;
import com.belvitec.fiberhome.util.ToastUtil;
import com.belvitec.opensource.glide.GlideCircleTransform;
import com.zhy.http.okhttp.request.RequestCall;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

//圈子详情
//做过修改后自动刷新
public class QuanZiInfoActivity extends BaseActivity implements OnCheckedChangeListener {

    /**
     * Member grid; whether its adapter is non-null is how the quit dialog, the QR click and the
     * receiver tell that member data has loaded.
     */
    private GridView mGridView;
    private Switch quan_toggle_msg, quan_toggle_niming, quan_toggle_zhiding;
    private View quan_member_view, quan_erweima_view, quan_name_view, view_qr,
            niming_view, view_line, view_line2, quan_search_chats_view, view_bus, quan_intro_view;
    private TextView quan_member, quan_name, quan_intro;
    /**
     * Each flag swallows one onCheckedChanged callback, the one fired when requestData sets the
     * pin or anonymous switch from server state, so that loading the screen does not send the same
     * value back to the server.
     */
    private boolean isFirst1 = true, isFirst3 = true;
    private boolean isGroup;
    /**
     * Every successful requestData appends its members here without clearing the list first.
     */
    private ArrayList<QuanInfo> mMemberList = new ArrayList<>();
    /**
     * Rebuilt on each successful member load; addMemberAction does nothing while it is still null.
     */
    TypeAdapter adapter;

    /**
     * Kept as a string and parsed with Long.parseLong in several places, so a missing or
     * non-numeric extra throws when the screen opens.
     */
    private String groupid;
    /**
     * Sent by the server; used as the QR id for type 1 circles and passed on by selectPath.
     */
    private String shuttleId;
    /**
     * Set in initView to the measured height of one grid item plus the grid's vertical spacing.
     */
    private int height;
    private Button quaninfo_delete_btn;
    private ScrollView scrollview;
    /**
     * Only the first requestData shows the full loading view; later refreshes started by
     * broadcasts update the screen without it.
     */
    private boolean isFirstRequest = true;
    /**
     * 显示的圈子人数上限
     */
    private final int SHOW_QUANZI_MEMBER_COUNT_LIMIT = 50;
    /**
     * 保存每次圈子人数的刷新值
     */
    private int mLastMemberCount = 0;

    /**
     * Each RequestCall added here is cancelled in onDestroy, so callbacks stop touching views
     * after the screen is gone.
     */
    private List<RequestCall> lists = new ArrayList<>();

    @Override
    protected int setContentViewResId() {
        // Turns event registration on before the layout id is handed back, which lets
        // onEventMainThread receive QuanEvent posts.
        setRegisterEvent(true);
        return R.layout.activity_quan_info;
    }

    /**
     * Asks the server to clear this user's chat history for the circle, then resets the local
     * record's unread count and last-message fields and deletes the locally stored messages.
     */
    private void requestClearData() {
        Request095 request = new Request095();
        request.msgId = "APP095";
        request.userId = userId;
        request.groupId = groupid;
        String requestString = GsonUtils.toJson(request);
        showLoadingDialog("删除中");
        String url = Servers.server_network;
        // Company circles use the Servers endpoint and life circles use CommonServer; the same
        // split appears in the other requests.
        if (!quanZiGroup.isCompany()) {   //生活圈
            url = CommonServer.server_network;
        }
        RequestCall post = MyHttpUtils.post(false, this, url, requestString, new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String result) {
                dismissLoadingDialog();
                // A null result counts as failure; a response that cannot be parsed is dropped
                // silently.
                if (result == null) {
                    showToast("删除失败");
                } else {
                    Response096 resp = GsonUtils.fromJson(result, Response096.class);
                    if (resp != null) {
                        if (resp.code == 0) {
                            // The server's createdate becomes the new join date, and every
                            // last-message field is emptied so the list screen shows no preview.
                            quanZiGroup.setJoinDate(resp.resultMap.createdate);
                            quanZiGroup.setUnread(0);
                            quanZiGroup.setLastChatid(0);
                            quanZiGroup.setLastMessageContent("");
                            quanZiGroup.setLastMessageType(0);
                            quanZiGroup.setLastMessageDate("");
                            quanZiGroup.setLastUserName("");
                            quanZiGroup.setLastUserId(0);
                            quanZiGroup.setLastUserPic("");
                            quanZiGroup.setLastMessageSendState(0);
                            // The record is saved only after all the fields are reset, so the
                            // whole reset is written in one update.
                            quanZiGroup.update(quanZiGroup.getId());
                            QuanZiController.clearQuanZiMessageByGroupId(Long.parseLong(groupid));
                            showToast("记录删除成功");
                        } else {
                            showToast(resp.message);
                        }
                    }
                }
            }
        });
        // Tracked so that onDestroy can cancel the call if the screen closes first.
        lists.add(post);
    }

    @SuppressLint("NewApi")
    @Override
    protected void initView() {
        addLeftReturnMenu();
        groupid = getIntent().getStringExtra("groupid");
        // With no local record the screen finishes at once; the fields below then stay null, and
        // initData checks quanZiGroup before using any of them.
        quanZiGroup = QuanZiController.getQuanZiGoup(Long.parseLong(groupid));
        if (quanZiGroup == null) {
            finish();
        } else {
            scrollview = ((ScrollView) findViewById(R.id.scrollview));

            mGridView = (GridView) findViewById(R.id.mGridView);
            // Keeps the grid from taking focus away from the surrounding scroll view.
            mGridView.setFocusable(false);
            quan_member = ((TextView) findViewById(R.id.quan_member));
            quan_member_view = findViewById(R.id.quan_member_view);
            quan_member_view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the member list in browse mode; the last argument is false here and
                    // true in the remove cell.
                    MemberSearchActivity.startActivity(context, groupid, quanZiGroup.isCompany(), false);
                }
            });

            quan_toggle_msg = ((Switch) findViewById(R.id.quan_toggle_msg));
            quan_toggle_niming = ((Switch) findViewById(R.id.quan_toggle_niming));
            quan_toggle_zhiding = ((Switch) findViewById(R.id.quan_toggle_zhiding));
            quaninfo_delete_btn = (Button) findViewById(R.id.quaninfo_delete_btn);
            view_qr = findViewById(R.id.view_qr);
            quan_toggle_msg.setOnCheckedChangeListener(this);
            quan_toggle_niming.setOnCheckedChangeListener(this);
            quan_toggle_zhiding.setOnCheckedChangeListener(this);

            // The listener is already attached, so this call can fire onCheckedChanged, which just
            // writes the same value back to the local record.
            quan_toggle_msg.setChecked(quanZiGroup.isDonotDisturb());
            niming_view = findViewById(R.id.niming_view);
            view_line = findViewById(R.id.view_line);
            view_line2 = findViewById(R.id.view_line2);
            view_bus = findViewById(R.id.view_bus);
            quan_name = ((TextView) findViewById(R.id.quan_name));
            quan_intro = ((TextView) findViewById(R.id.quan_intro));
            quan_intro_view = findViewById(R.id.quan_intro_view);
            quan_erweima_view = findViewById(R.id.quan_erweima_view);
            quan_intro_view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Name and introduction can be edited only when mType is not 1, 3 or 4; mType
                    // stays 0 until requestData succeeds, so a click before loading finishes still
                    // opens the editor.
                    if (!Boolean.valueOf(mType == 1) && !Boolean.valueOf(mType == 3) && !Boolean.valueOf(mType == 4)) {
                        String temp = quan_intro.getText().toString();
                        Bundle data = new Bundle();
                        data.putString("name", temp);
                        data.putString("groupid", groupid);
                        data.putBoolean("isCompany", quanZiGroup.isCompany());
                        IntentUtil.goToActivity(context, QuanZiEditIntroActivity.class, data);
                    }
                }
            });
            quan_name_view = findViewById(R.id.quan_name_view);
            quan_name_view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!Boolean.valueOf(mType == 1) && !Boolean.valueOf(mType == 3) && !Boolean.valueOf(mType == 4)) {
                        String temp = quan_name.getText().toString();
                        Bundle data = new Bundle();
                        data.putString("groupid", groupid);
                        data.putString("name", temp);
                        data.putBoolean("isCompany", quanZiGroup.isCompany());
                        IntentUtil.goToActivity(context, QuanZiEditNameActivity.class, data);
                    }
                }
            });
            findViewById(R.id.quan_erweima_view).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle data = new Bundle();
                    // Avatar URLs are passed on only once members have loaded; before that the QR
                    // screen gets no "urls" entry.
                    if (mGridView.getAdapter() != null) {
                        data.putSerializable("urls", (Serializable) ((TypeAdapter) mGridView.getAdapter()).getImages());
                    }
                    // Type 1 circles are identified by their shuttle id for the QR code; every
                    // other type uses the group id.
                    if (mType == 1) {
                        data.putString("groupid", shuttleId);
                    } else
                        data.putString("groupid", groupid);
                    data.putInt("type", mType);
                    data.putString("group_name", quan_name.getText().toString());
                    IntentUtil.goToActivity(context, QuanZiQRcodeActivity.class, data);
                }
            });

            findViewById(R.id.search_chats).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SearchChatsActivity.startActivity(context,groupid);
                }
            });

            findViewById(R.id.quan_clear).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String hintStr;
                    if (quanZiGroup.getType() == 4) {   //类型4的圈在提示中显示创建者的名字
                        // For example, with creator name "A" the prompt reads 确认清空和A的聊天记录吗？.
                        StringBuffer buffer = new StringBuffer("确认清空和");
                        buffer.append(quanZiGroup.getCreateName());
                        buffer.append("的聊天记录吗？");
                        hintStr = buffer.toString();
                    } else {
                        hintStr = "确认清空此圈中的聊天记录吗？";
                    }
                    CommonDialog hint = new CommonDialog(QuanZiInfoActivity.this);
                    hint.setContentText(hintStr)
                            .setComfirmText("清空")
                            .setComfirmClick(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The dialog closes before the request starts, so the loading
                                    // dialog that requestClearData shows is not stacked under it.
                                    hint.dismiss();
                                    requestClearData();
                                }
                            })
                            .setCancelText("取消")
                            .show();
                }
            });

            View view = View.inflate(this, R.layout.layout_quan_info_item, null);
            // Both arguments are 0, which MeasureSpec reads as UNSPECIFIED, so the item takes its
            // natural size from the layout.
            view.measure(0, 0);

            // For example, a 90 px item with 10 px spacing gives a height of 100.
            height = view.getMeasuredHeight() + getGridVerticalSpacing(mGridView);
        }
    }

    /**
     * Shows a centered confirm dialog; only the confirm button starts the quit request.
     */
    public void exit(View v) {
        final Dialog dialog = DialogUtil.getMenuDialog((QuanZiInfoActivity) context, LayoutInflater
                .from(context).inflate(R.layout.dialog_confirm_style_blue_update, null), Gravity.CENTER);
        TextView titleView = (TextView) dialog.findViewById(R.id.tx_title);
        TextView msgView = (TextView) dialog.findViewById(R.id.tx_msg);
        Button deleteBtn = (Button) dialog.findViewById(R.id.btn_confirm);
        deleteBtn.setText("确定");
        Button cancelBtn = (Button) dialog.findViewById(R.id.btn_cancel);
        titleView.setText("提示");
        msgView.setText("删除并退出后，将不再接收此群聊信息");
        cancelBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.dismiss();

            }
        });
        deleteBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
                // Quitting goes ahead only after members have loaded; before that, confirming just
                // closes the dialog.
                if (mGridView.getAdapter() != null) {
                    requestQuitQuanzi(MyApplication.getApplication().getUserId_2());
                }
            }
        });
        dialog.show();
    }

    @Override
    protected void initData() {
        // The receiver is registered only when a local record exists, which is why onDestroy
        // catches IllegalArgumentException when it unregisters.
        if (quanZiGroup != null) {

            IntentFilter filter = new IntentFilter();
            filter.addAction("com.belvitec.ui.quanzi.ACTION_REFRESH_QUANZI_NEW_NOTICE");
            registerReceiver(mMessageReceiver, filter);

            requestData();
        }
    }

    /**
     * Type 2 events carry a new introduction text, for example after the introduction editor
     * saves; other event types are ignored here.
     */
    public void onEventMainThread(Event.QuanEvent event) {
        if (event.type == 2) {
            quan_intro.setText(event.value);
        }
    }

    /**
     * Type 4 circles leave through a Request109 sent to the group endpoint; every other type sends
     * Request007 with msgId APP080 to the company or life endpoint.
     */
    private void requestQuitQuanzi(String userid) {
        if (mType == 4) {
            Request109 request109 = new Request109();
            request109.groupId = groupid;
            request109.userId = userid;
            showLoadingDialog("退出中");
            MyHttpUtils.post(this, CommonServer.server_network_group, GsonUtils.toJson(request109), new MyHttpUtils.RequestCallback() {
                @Override
                public void success(String result) {
                    dismissLoadingDialog();
                    if (result == null) {
                        ToastUtil.showShort("退出失败");
                    } else {
                        ResponseCommon response = GsonUtils.fromJson(result, ResponseCommon.class);
                        if (response == null) {
                            ToastUtil.showShort("退出失败");
                        } else {
                            if (response.code == 0) {
                                quitQuanziSuccess();
                            } else {
                                ToastUtil.showShort(response.message);
                            }
                        }
                    }
                }
            });
            // Returns so the type 4 request is never followed by the Request007 path.
            return;
        } else {
            Request007 request007 = new Request007();
            request007.msgId = "APP080";
            request007.id = groupid;
            request007.userId = userid;
            showLoadingDialog("退出中");
            // The ids list holds only the quitting user, the same value as userId.
            List<String> temp = new ArrayList<String>();
            temp.add(userid);
            request007.ids = temp;
            String url;
            if (quanZiGroup.isCompany()) {
                url = Servers.server_network;
            } else {
                url = CommonServer.server_network;
            }
            RequestCall post = MyHttpUtils.post(false, url, request007, new MyHttpUtils.RequestCallback() {
                @Override
                public void success(String result) {
                    dismissLoadingDialog();
                    // Skips the reply when the activity has already been destroyed, so no toast
                    // appears and nothing finishes after the screen is gone.
                    if (result != null & !isActDestroyed) {
                        Response079 resp = GsonUtils.fromJson(result, Response079.class);
                        if (resp != null) {
                            if (resp.code == 0) {
                                quitQuanziSuccess();
                            } else {
                                ToastUtil.showShort(resp.message);
                            }
                        }
                    }
                }
            });
            lists.add(post);
        }
    }

    /**
     * Order matters: local messages are deleted and the circle marked exited before the chat
     * screen is closed, and the broadcast then lets other screens refresh. Its noticeType 2 is not
     * one this activity's own receiver handles, and the activity finishes right after.
     */
    private void quitQuanziSuccess() {
        ToastUtil.showShort("成功退出");
        QuanZiController.clearQuanZiMessageByGroupId(Long.parseLong(groupid));
        QuanZiController.exitQuanZiGroupId(Long.parseLong(groupid));
        ActivityCollector.finishActivity(ChatActivity.class);
        Intent intent = new Intent("com.belvitec.ui.quanzi.ACTION_REFRESH_QUANZI_NEW_NOTICE");
        intent.putExtra("noticeType", 2);
        intent.putExtra("groupId", Long.parseLong(groupid));
        MyApplication.getApplication().sendBroadcast(intent);
        finish();
    }

    /**
     * The circle's local record; the receiver may replace it with a fresh copy from
     * QuanZiController.
     */
    private QuanZiGroup quanZiGroup;

    /**
     * Fetches circle details and up to SHOW_QUANZI_MEMBER_COUNT_LIMIT members, then updates the
     * rows, switches and grid. It is called on start and again by the receiver when membership
     * changes.
     */
    private void requestData() {
        Request079 request007 = new Request079();
        request007.id = groupid;
        List<String> temp = new ArrayList<String>();
        temp.add(userId);
        request007.ids = temp;

        // The server returns at most 50 members, while groupcount still reports the true total
        // shown in the member row.
        request007.limit = SHOW_QUANZI_MEMBER_COUNT_LIMIT;

        String requestString = GsonUtils.toJson(request007);
        String url;
        // Member data comes from the group endpoints (server_network_group), unlike the settings
        // requests, which use server_network.
        if (quanZiGroup.isCompany()) {
            url = Servers.server_network_group;
        } else {
            url = CommonServer.server_network_group;
        }

        if (isFirstRequest) {
            showLoadingView();
            isFirstRequest = false;
        }

        RequestCall post = MyHttpUtils.post(true, true, this, url, requestString, new MyHttpUtils.RequestCallback() {
            @SuppressLint("NewApi")
            @Override
            public void success(String result) {
                dismissLoadingView();
                if (result != null) {
                    Response079 response = GsonUtils.fromJson(result, Response079.class);
                    if (response != null) {
                        if (response.code == 0) {
                            // Leaves without touching views if the activity is gone or the list is
                            // missing; the loading view has already been dismissed above.
                            if (isActDestroyed || response.resultMap == null || response.resultMap.objList == null) {
                                return;
                            }
                            updateQuanziMemberCountDisplay(response.resultMap.groupcount);
                            updateQuanziNameDisplay(response.resultMap.name);
                            quan_intro.setText(response.resultMap.intro);
                            List<QuanInfo> objList = response.resultMap.objList;
                            // objList keeps pointing at the same response list, so the pseudo
                            // cells added later also end up in what the adapter shows.
                            mMemberList.addAll(response.resultMap.objList);
                            isGroup = response.resultMap.isGroup;
                            mType = response.resultMap.type;
                            if (mType == 4) {
                                // Type 4 circles drop the current user, matched by a QuanInfo
                                // built from name and id, so the grid lists only the other party;
                                // how the match works depends on QuanInfo's equality.
                                objList.remove(new QuanInfo(MyApplication.getApplication().getUserInfo().getName(), MyApplication.getApplication().getUserInfo().getId()));
                                titleView.setTitle("信息");
                            }

                            shuttleId = response.resultMap.shuttleId;
                            email = response.resultMap.email;
                            // Row visibility by type: 1 shows the shuttle bus row; 4 also hides
                            // the member, QR, name and introduction rows; 3 hides the QR row and
                            // the delete button.
                            if (response.resultMap.type == 1) {
                                view_bus.setVisibility(View.VISIBLE);
                                view_line2.setVisibility(View.GONE);
                            } else if (response.resultMap.type == 2) {
                                view_bus.setVisibility(View.GONE);
                                view_line2.setVisibility(View.VISIBLE);
                            } else if (response.resultMap.type == 4) {
                                quan_member_view.setVisibility(View.GONE);
                                quan_erweima_view.setVisibility(View.GONE);
                                quan_name_view.setVisibility(View.GONE);
                                quan_intro_view.setVisibility(View.GONE);
                                view_bus.setVisibility(View.GONE);
                                view_line2.setVisibility(View.VISIBLE);
                            } else if (response.resultMap.type == 3) {
                                view_qr.setVisibility(View.GONE);
                                quaninfo_delete_btn.setVisibility(View.GONE);
                                view_bus.setVisibility(View.GONE);
                                view_line2.setVisibility(View.VISIBLE);
                            } else if (response.resultMap.type == 5) {
                                view_bus.setVisibility(View.GONE);
                                view_line2.setVisibility(View.VISIBLE);
                            }
                            // Both branches hide the anonymous row and its divider.
                            if (isGroup) {
                                niming_view.setVisibility(View.GONE);
                                view_line.setVisibility(View.GONE);
                            } else {
                                niming_view.setVisibility(View.GONE);
                                view_line.setVisibility(View.GONE);
                            }

                            if (response.resultMap.isTop) {
                                // When isTop is true, setChecked triggers the callback that
                                // consumes isFirst1. When it is false, the flag is cleared first,
                                // so it never waits for a callback in that branch.
                                quan_toggle_zhiding.setChecked(true);
                            } else {
                                isFirst1 = false;
                                quan_toggle_zhiding.setChecked(false);
                            }
                            if (response.resultMap.isNick) {
                                quan_toggle_niming.setChecked(true);
                            } else {
                                isFirst3 = false;
                                quan_toggle_niming.setChecked(false);
                            }
                            // Appends pseudo cells named "add" and "del". For example, a type 2
                            // group with 3 members shows 5 cells: 3 avatars, then add, then
                            // remove. Type 1 and 3 circles get neither, and type 4 gets only add.
                            if (objList != null && objList.size() > 0) {
                                System.out.println("objList:" + objList.size());
                                if (mType != 1 && mType != 3) {
                                    objList.add(new QuanInfo("add"));
                                    if (isGroup && mType != 4) {
                                        objList.add(new QuanInfo("del"));
                                    }
                                }
                                // A new adapter replaces the old one on every successful load, so
                                // stale recycled views are dropped.
                                adapter = new TypeAdapter(getApplicationContext(), objList);

                                mGridView.setAdapter(adapter);
                            } else {
                                // An empty member list stops here, before the second dismiss call.
                                ToastUtil.showShort("没有数据");
                                return;
                            }

                        } else {
                            ToastUtil.showShort(response.message);
                        }
                        dismissLoadingView();
                    }
                }
            }
        });
        lists.add(post);
    }

    private void updateQuanziNameDisplay(String quanziName) {
        quan_name.setText(quanziName);
    }

    /**
     * The stored count sets the receiver's thresholds; for example, 12 shows as 全部圈成员(12).
     */
    private void updateQuanziMemberCountDisplay(int memCount) {
        mLastMemberCount = memCount;
        String memberCount = "全部圈成员(" + memCount + ")";
        quan_member.setText(memberCount);
    }

    /**
     * From the server; when a type 4 circle has no email, the add cell takes the life-circle
     * invite path.
     */
    private String email;
    /**
     * The circle type from the server response, 0 until the first successful load.
     */
    private int mType;

    /**
     * Picks the add-member screen from the local record's type, which can differ from the server's
     * mType used elsewhere.
     */
    private void addMemberAction() {
        if (adapter != null) {
            if (quanZiGroup.getType() == 5) {
                Intent intent = new Intent(this, AddLifeQuanziActivity.class);
                intent.putExtra("groupId", groupid);
                intent.putExtra("type", 1);
                startActivity(intent);
            } else if (quanZiGroup.getType() == 4 && TextUtils.isEmpty(email)) {    //以列表第一个成员作为对方
                Intent intent = new Intent(this, AddLifeQuanziActivity.class);
                intent.putExtra("groupId", groupid);
                intent.putExtra("type", 2);
                // Index 0 is taken as the other party, since requestData removed the current user
                // from type 4 member lists.
                intent.putExtra("otherId", adapter.getList().get(0).id);
                intent.putExtra("otherName", adapter.getList().get(0).name);
                startActivity(intent);
            } else {
                Intent intent = new Intent(this, QuanZiAddMemberActivity.class);
                Bundle bundle = new Bundle();
                bundle.putBoolean("add", true);
                bundle.putString("groupId", groupid);
                bundle.putString("email", email);
                bundle.putInt("type", mType);
                // NEW_TASK is set on this intent only; the other branches start activities
                // normally.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Pin changes go to the server only after the first callback caused by loading has been
        // swallowed.
        if (buttonView.getId() == R.id.quan_toggle_zhiding) {
            if (isFirst1) {
                isFirst1 = false;
            } else if (isChecked) {
                request025(true);
            } else {
                request025(false);
            }
        } else if (buttonView.getId() == R.id.quan_toggle_msg) {   //消息免打扰只在本地保存
            quanZiGroup.setDonotDisturb(isChecked);
            quanZiGroup.update(quanZiGroup.getId());
        } else if (buttonView.getId() == R.id.quan_toggle_niming) {
            // Same one-time skip as the pin switch, using isFirst3.
            if (isFirst3) {
                isFirst3 = false;
            } else if (isChecked) {
                requestIsNick(true);
            } else {
                requestIsNick(false);
            }
        }

    }

    /**
     * Sends the pin state as Request025 with msgId APP088; only after the server accepts it are
     * the switch and the local placedTop flag updated.
     */
    private void request025(final boolean b) {
        showLoadingDialog("操作中");
        Request025 quest = new Request025();
        quest.msgId = "APP088";
        quest.id = groupid;
        quest.userId = userId;
        quest.isTop = b;
        String requestString = GsonUtils.toJson(quest);
        String url = Servers.server_network;
        if (!quanZiGroup.isCompany()) {
            url = CommonServer.server_network;
        }
        RequestCall post = MyHttpUtils.post(context, url, requestString, new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String result) {
                dismissLoadingDialog();
                if (result != null) {
                    ResponseCommon rc = GsonUtils.fromJson(result, ResponseCommon.class);
                    if (rc != null) {
                        if (rc.code == 0) {
                            // The switch already shows b after a user toggle, so this usually
                            // changes nothing; the local record is saved only on success.
                            quan_toggle_zhiding.setChecked(b);
                            quanZiGroup.setPlacedTop(b);
                            quanZiGroup.update(quanZiGroup.getId());
                        } else {
                            ToastUtil.showShort(context, rc.message);
                        }
                    }
                }
            }
        });
        lists.add(post);
    }

    /**
     * Sends the anonymous-name flag as Request025 with msgId APP081; on success the switch is set
     * to the requested value.
     */
    private void requestIsNick(final boolean b) {
        showLoadingDialog("操作中");
        Request025 quest = new Request025();
        quest.msgId = "APP081";
        quest.id = groupid;
        quest.isNick = b;
        String requestString = GsonUtils.toJson(quest);
        String url = Servers.server_network;
        if (!quanZiGroup.isCompany()) {
            url = CommonServer.server_network;
        }
        RequestCall post = MyHttpUtils.post(context, url, requestString, new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String result) {
                dismissLoadingDialog();
                if (result != null) {
                    ResponseCommon rc = GsonUtils.fromJson(result, ResponseCommon.class);
                    if (rc != null) {
                        if (rc.code == 0) {
                            quan_toggle_niming.setChecked(b);
                        } else {
                            ToastUtil.showShort(context, rc.message);
                        }
                    }
                }
            }
        });
        lists.add(post);
    }

    @Override
    protected void onDestroy() {
        // super.onDestroy runs first, then every tracked request is cancelled before the receiver
        // is removed.
        super.onDestroy();
        for (RequestCall handler : lists) {
            if (handler != null) {
                handler.cancel();
            }
        }
        try {
            unregisterReceiver(mMessageReceiver);
        } catch (IllegalArgumentException e) {
            // 圈子不存在时接收器未注册
        }
    }

    public void selectBus(View v) {
        // Opens the shuttle bus list through the application context.
        IntentUtil.goToActivity(MyApplication.getApplication(), QuanZiAddShuttlebusListActivity.class);
    }

    public void selectPath(View v) {
        Bundle bundle = new Bundle();
        // shuttleId is null until requestData has loaded a response that carries one.
        bundle.putString("shuttleId", shuttleId);
        IntentUtil.goToActivity(MyApplication.getApplication(), QuanZiAddShuttlebusDetailActivity.class, bundle);
    }

    private int getGridVerticalSpacing(GridView v) {
        // getVerticalSpacing exists only from API 16, so older devices, or a null grid, count the
        // spacing as 0.
        if (v != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            return v.getVerticalSpacing();
        }
        return 0;
    }

    /**
     * Grid adapter over members plus the trailing "add" and "del" pseudo entries, giving three
     * view types that UserHolder handles separately.
     */
    class TypeAdapter extends MyBaseAdapter<QuanInfo> {

        public TypeAdapter(Context context, List<QuanInfo> list) {
            super(context, list, R.layout.layout_quan_info_item);
        }

        public String getMyId() {
            // Matches by display name, not id, so it returns the id of the first member whose name
            // equals the current user's, or null if none match.
            for (QuanInfo info : getList()) {
                if (info.name.equals(MyApplication.getApplication().getUserInfo().getName())) {
                    return info.id;
                }
            }
            return null;
        }

        @Override
        public void onInitView(View view, int position) {
        }

        /**
         * Collects the non-empty avatar URLs in grid order, skipping null entries; pseudo cells
         * add a URL only if their txpic is set.
         */
        private List<String> getImages() {
            List<String> urls = new ArrayList<>();
            for (QuanInfo temp : this.getList()) {
                if (temp != null) {
                    if (!MyTextUtils.isEmpty(temp.txpic)) {
                        urls.add(temp.txpic);
                    }
                }
            }
            return urls;
        }

        public String getId(int position) {
            return getItem(position).id;
        }

        /**
         * Removes by position through the base adapter's delete.
         */
        private void deletePerson(int position) {
            delete(position);
        }

        /**
         * Removes by QuanInfo equality, then redraws.
         */
        private void deletePerson(QuanInfo info) {
            getList().remove(info);
            notifyDataSetChanged();
        }

        /**
         * Drops every entry whose id appears in ids; entries with a null id are always kept. The
         * iterator is used so that removing while looping does not throw
         * ConcurrentModificationException.
         */
        private void deleteMembers(ArrayList<String> ids) {
            Iterator<QuanInfo> iterator = getList().iterator();
            while (iterator.hasNext()) {
                QuanInfo info = iterator.next();
                if (info.id != null && ids.contains(info.id)) {
                    iterator.remove();
                }
            }
            notifyDataSetChanged();
        }

        @SuppressLint("NewApi")
        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        @Override
        public int getViewTypeCount() {
            return 3;// 元素的类型数量
        }

        @Override
        public int getItemViewType(int position) {

            QuanInfo item = getItem(position);
            // 0 is a normal member, 1 the "add" cell and 2 the "del" cell, chosen by the name
            // field.
            return "add".equals(item.name) ? 1 : "del".equals(item.name) ? 2 : 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled convertView always comes from the same view type, so the holder's fixed
            // listener still matches the item.
            QuanInfo item = getItem(position);
            int type = getItemViewType(position);
            UserHolder holder = null;
            if (convertView == null) {
                convertView = this.inflate(R.layout.layout_quan_info_item);
                holder = new UserHolder(convertView, type);
                convertView.setTag(holder);
            } else {
                holder = (UserHolder) convertView.getTag();
            }
            holder.setData(item, position);

            return convertView;
        }
    }

    class UserHolder {
        TextView name;

        ImageView icon, icon2;
        ImageView type;

        RelativeLayout quan_view;
        FrameLayout type_view;

        int position;
        int viewType;

        /**
         * The click behaviour is bound once, by view type, when the holder is built; later calls
         * to setData only swap the data the listener reads.
         */
        public UserHolder(View view, int viewType) {
            name = (TextView) view.findViewById(R.id.info_name);
            icon = (ImageView) view.findViewById(R.id.info_icon);
            icon2 = (ImageView) view.findViewById(R.id.info_icon2);
            type = (ImageView) view.findViewById(R.id.info_type);
            quan_view = (RelativeLayout) view.findViewById(R.id.quan_view);
            type_view = (FrameLayout) view.findViewById(R.id.info_type_view);
            this.viewType = viewType;
            if (viewType == 1) { // 添加符
                setAddListener();
            } else if (viewType == 2) { // 删除符
                setDelListener();
            } else {
                setDataListener();
            }

        }

        public void setAddListener() {
            icon2.setVisibility(View.VISIBLE);
            icon.setVisibility(View.GONE);
            // The add cell shows the plus icon, hides the status badge and calls addMemberAction
            // when tapped.
            icon2.setBackgroundResource(R.drawable.ic_add);
            type_view.setVisibility(View.GONE);
            name.setText("添加");
            quan_view.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    addMemberAction();
                }
            });

        }

        public void setDelListener() {
            icon2.setVisibility(View.VISIBLE);
            icon.setVisibility(View.GONE);
            icon2.setBackgroundResource(R.drawable.ic_reduce);
            type_view.setVisibility(View.GONE);
            name.setText("移除");
            quan_view.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Opens member search in removal mode (true), the same screen the member row
                    // opens for browsing.
                    MemberSearchActivity.startActivity(context, groupid, quanZiGroup.isCompany(), true);
                }
            });
        }

        public void setDataListener() {
            icon2.setVisibility(View.GONE);
            icon.setVisibility(View.VISIBLE);
            quan_view.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Reads the data field at click time, so a recycled cell opens the member it
                    // currently shows.
                    if (data != null) {
                        Bundle bundle = new Bundle();
                        bundle.putString("id", data.id);
                        IntentUtil.goToActivity(QuanZiInfoActivity.this, QuanZiInfoDetailActivity.class, bundle);
                    }
                }
            });
        }

        QuanInfo data;

        /**
         * Only member cells (viewType 0) bind an avatar, name and status; add and remove cells
         * keep what their constructor set.
         */
        public void setData(QuanInfo data, int position) {
            this.data = data;
            this.position = position;
            if (viewType == 0) {
                // Loads the thumbnail of the avatar path, cropped into a circle, with the default
                // avatar as placeholder and the source image cached on disk.
                Glide.with(QuanZiInfoActivity.this)
                        .load(ResServer.getUserHeadThumbnail(data.txpic))
                        .centerCrop()
                        .placeholder(R.drawable.default_touxiang)
                        .bitmapTransform(new GlideCircleTransform(QuanZiInfoActivity.this))
                        .crossFade()
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .into(icon);
                name.setVisibility(View.VISIBLE);
                name.setText(data.name);
                type_view.setVisibility(View.VISIBLE);
                // Being on leave (jobstatus 3) takes precedence over the sign badge.
                if (data.jobstatus == 3) { // 请假中
                    type.setVisibility(View.VISIBLE);
                    type.setBackgroundResource(R.drawable.tip_vacation);
                } else if (data.sign) {
                    type.setVisibility(View.VISIBLE);
                    type.setBackgroundResource(R.drawable.sign);
                } else {
                    // INVISIBLE rather than GONE keeps the badge space, so names stay aligned
                    // across cells.
                    type.setVisibility(View.INVISIBLE);
                }
                type.setClickable(false);
            }
        }
    }

    /**
     * 圈子名称、成员变动的通知，收到后刷新显示
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Handles notice types 1, 4 and 5 for this circle only. Type 4 shows the record's
            // createName as the title, type 5 removes deleted members, and type 1 refetches
            // members for small circles.
            if ("com.belvitec.ui.quanzi.ACTION_REFRESH_QUANZI_NEW_NOTICE".equals(intent.getAction())) {
                int noticetype = intent.getIntExtra("noticeType", 0);
                // A missing groupId extra reads as 0.
                long updateGroupId = intent.getLongExtra("groupId", 0);
                if (Long.parseLong(groupid) == updateGroupId) {        //当前message中对应的圈id和此时的id匹配
                    if (noticetype == 5 || noticetype == 1 || noticetype == 4) {
                        // Reloads the local record first, so both the name and the count below
                        // come from the updated database.
                        quanZiGroup = QuanZiController.getQuanZiGoup(Long.parseLong(groupid));
                        if (quanZiGroup != null) {
                            if(noticetype == 4){
                                updateQuanziNameDisplay(quanZiGroup.getCreateName());
                            }else {
                                if (noticetype == 5) {
                                    ArrayList<String> deletedIds = intent.getStringArrayListExtra("deletedIds");
                                    // Deletions are applied in place only when the whole circle
                                    // fits in the grid; for example, at 50 members the ids are
                                    // removed locally, while at 51, or with no id list, everything
                                    // is fetched again.
                                    if (deletedIds != null && mLastMemberCount <= SHOW_QUANZI_MEMBER_COUNT_LIMIT && mGridView.getAdapter() != null) {
                                        TypeAdapter bAdapter = (TypeAdapter) mGridView.getAdapter();
                                        bAdapter.deleteMembers(deletedIds);
                                    } else {
                                        requestData();
                                    }
                                } else if (noticetype == 1) {
                                    //人数小于50时重新请求成员
                                    if (mLastMemberCount < SHOW_QUANZI_MEMBER_COUNT_LIMIT) {
                                        // At exactly 50 members nothing is fetched again, only the
                                        // count is updated.
                                        requestData();
                                    }
                                }
                                // The count comes from the local record, not the server, and it
                                // updates mLastMemberCount for the next notice.
                                updateQuanziMemberCountDisplay(quanZiGroup.getGroupCount());
                            }
                        }
                    }
                }
            }
        }
    };
}
