/*
 * Shows the user's joined activities as a paged, pull-to-refresh list, fetched with an APP020
 * request and drawn by an inline adapter. requestData posts the current offset, user id and filter
 * condition. fillData then replaces or appends rows, stores the server's current time in currDate
 * and sets index to the list size for the next page. The adapter derives each row's remaining-time
 * text and state badge from currDate, lets ended activities be deleted by long press through an
 * APP021 request, and opens a detail screen on tap. A top-right popup switches the filter;
 * refresh, a filter change and MyActivityEvent all restart from offset 0.
 */
package com.belvitec.fiberhome.moudle.me;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belvitec.R;
import com.belvitec.fiberhome.base.BaseActivity;
import com.belvitec.fiberhome.http.ResServer;
import com.belvitec.fiberhome.http.Servers;
import com.belvitec.fiberhome.http.request.Request008;
import com.belvitec.fiberhome.http.response.Response020;
import com.belvitec.fiberhome.http.response.ResponseCommon;
import com.belvitec.fiberhome.model.Event;
import com.belvitec.fiberhome.moudle.activity.detail.ActivityDetailInfoActivity;
import com.belvitec.fiberhome.moudle.order.OrderDetailInfoActivity;
import com.belvitec.fiberhome.util.BaseUtils;
import com.belvitec.fiberhome.util.DialogUtil;
import com.belvitec.fiberhome.util.FormatUtil;
import com.belvitec.fiberhome.util.GsonUtils;
import com.belvitec.fiberhome.util.LogUtil;
import com.belvitec.fiberhome.util.MyHttpUtils;
import com.belvitec.fiberhome.util.ToastUtil;
import com.belvitec.opensource.glide.GlideRoundTransform;
import com.belvitec.opensource.view.actionview.ActionView;
import com.belvitec.opensource.view.actionview.action.Action;
import com.belvitec.opensource.view.actionview.action.CloseAction;
import com.belvitec.opensource.view.actionview.action.DrawerAction;
import com.belvitec.opensource.view.refresh.RefreshListView;

import java.util.ArrayList;
import java.util.List;

public class MyActivityActivity2 extends BaseActivity implements RefreshListView.OnRefreshListener, RefreshListView.OnLoadMoreListener {

    /**
     * Rows shown by mAdapter: cleared on a response that is not a load-more, appended to
     * otherwise, and shortened by one after a successful delete.
     */
    private final List<Response020.ActivityInfo> list = new ArrayList<>();
    private RefreshListView mListView;
    /**
     * User id sent with both the list and delete requests; read from the intent extras, or the
     * base class userId when reading the extras throws.
     */
    private String ids;
    private String isfamily;

    /**
     * Server's current time from the last response; remaining time and badges are measured against
     * it rather than the device clock, so rows only make sense after fillData has set it.
     */
    private String currDate;
    private ActionView viewAction; // 右上角菜单Action
    private PopupWindow popRightMenu; // 整个右上角菜单
    private final Action drawerAction = new DrawerAction();
    private final Action closeAction = new CloseAction();

    /**
     * Offset sent as the request index. It is reset to 0 before any full reload and set to the
     * list size after each fill, so a load-more continues after the rows already held.
     */
    public int index = 0;

    /**
     * Binds list rows, reusing inflated views through the ViewHodler tag holder; every row reads
     * currDate, so the adapter should only be notified after fillData has stored it.
     */
    private BaseAdapter mAdapter = new BaseAdapter() {

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHodler viewHolder;
            if (convertView != null) {
                viewHolder = (ViewHodler) convertView.getTag();
            } else {
                convertView = LayoutInflater.from(MyActivityActivity2.this).inflate(R.layout.fragment_myactivity_item3, null);
                viewHolder = new ViewHodler();
                convertView.setTag(viewHolder);
                viewHolder.imgCover = (ImageView) convertView.findViewById(R.id.img_cover);
                viewHolder.imgState = (ImageView) convertView.findViewById(R.id.img_state);
                viewHolder.txJoinCount = (TextView) convertView.findViewById(R.id.tx_join_count);
                viewHolder.txTimeRemaining = (TextView) convertView.findViewById(R.id.tx_time_remaining);
                viewHolder.txActName = (TextView) convertView.findViewById(R.id.tx_title);
                viewHolder.txTimestamp = (TextView) convertView.findViewById(R.id.tx_timestamp);
                viewHolder.lay_citem = convertView.findViewById(R.id.lay_citem);
            }

            // 隐藏首项上面的空白占位view
            convertView.findViewById(R.id.view_first).setVisibility(position == 0 ? View.GONE : View.VISIBLE);

            // Final because the long-click and click listeners below capture it, together with
            // position.
            final Response020.ActivityInfo info = list.get(position);
            // Reformats the join time from the full timestamp pattern into a month/day label.
            String timeStamp = FormatUtil.formatDate(info.joinDate, "yyyy-MM-dd HH:mm:ss", "MM/dd");
            viewHolder.txTimestamp.setText(timeStamp);

            viewHolder.txJoinCount.setText(info.participant + "人参加");
            viewHolder.txActName.setText(info.title);

            // The thresholds below treat this difference as seconds; a negative value means the
            // end time is before currDate. It is final so the long-click listener can reuse it to
            // decide whether deletion is offered.
            final long remainTime = FormatUtil.timeSpcaingL(info.endTime, currDate, "yyyy-MM-dd HH:mm:ss");
            String remainInfo;
            // Worked cases: -5 gives 已结束; 1800 gives 不足一小时; 7200 gives 仅剩2小时; 90000 is at least
            // 86400, so day = 1 and the text is 还有1天结束. Integer division truncates, so 172799
            // still reads as one day.
            if (remainTime < 0) {
                remainInfo = "已结束";
            } else {
                if (remainTime < 60 * 60 /* 3600 */) {// 不足1小时
                    remainInfo = "不足一小时";
                } else if (remainTime < 60 * 60 * 24) {// 不足1天，以小时显示
                    int hour = (int) (remainTime / 3600);
                    remainInfo = "仅剩" + hour + "小时";
                } else {// 以天显示
                    int day = (int) (remainTime / 86400);
                    remainInfo = "还有" + day + "天结束";
                }
            }

            viewHolder.txTimeRemaining.setText(remainInfo);
            // The badge comes from the same end time plus the creation date and participant count;
            // see setLevel.
            setLevel(info.createDate, info.endTime, currDate, info.participant, viewHolder.imgState);

            // Only the first title image is used, with Servers.activitytag appended to its
            // absolute URL and corners rounded with a radius of 5.
            if (info.titleImage != null && info.titleImage.size() > 0) {
                Glide.with(MyActivityActivity2.this).load(ResServer.getAbsResUrl(info.titleImage.get(0)) + Servers.activitytag)
                        .centerCrop().placeholder(R.drawable.default_banner_rounded)
                        .transform(new GlideRoundTransform(MyActivityActivity2.this, 5)).crossFade()
                        .into(viewHolder.imgCover);
            }

            FormatUtil.timeSpcaing(info.endTime, currDate, "yyyy-MM-dd HH:mm:ss");
            // Long press offers deletion only for ended activities.
            viewHolder.lay_citem.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (remainTime < 0) {// 已结束
                        final Dialog dialog = DialogUtil.getMenuDialog(MyActivityActivity2.this,
                                LayoutInflater.from(context).inflate(R.layout.dialog_confirm_style_blue_update, null),
                                Gravity.CENTER);
                        TextView titleView = (TextView) dialog.findViewById(R.id.tx_title);
                        TextView msgView = (TextView) dialog.findViewById(R.id.tx_msg);
                        Button deleteBtn = (Button) dialog.findViewById(R.id.btn_confirm);
                        deleteBtn.setText("确定");
                        Button cancelBtn = (Button) dialog.findViewById(R.id.btn_cancel);

                        titleView.setText("提示");
                        msgView.setText("您确定要删除该活动吗？");

                        cancelBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                            }
                        });
                        deleteBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // position is the index this row had when it was drawn;
                                // deleteActivity removes that index from list on success.
                                deleteActivity(info.id, position);
                                dialog.dismiss();
                            }
                        });

                        dialog.show();
                    }
                    // Returning false for running activities leaves the long press unconsumed.
                    return remainTime < 0;
                }
            });


            viewHolder.lay_citem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Type 7 opens the order detail screen; every other type opens the activity
                    // detail screen, which also receives the row position. Both receive the id and
                    // the type as a string.
                    if (info.type == 7) {
                        Bundle bundle = new Bundle();
                        bundle.putString("activityId", info.id);
                        bundle.putString("typeid", String.valueOf(info.type));
                        Intent mIntent = new Intent(MyActivityActivity2.this, OrderDetailInfoActivity.class);
                        mIntent.putExtras(bundle);
                        startActivity(mIntent);
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putString("activityId", info.id);
                        bundle.putString("typeid", String.valueOf(info.type));
                        bundle.putInt("position", position);
                        Intent mIntent = new Intent(MyActivityActivity2.this, ActivityDetailInfoActivity.class);
                        mIntent.putExtras(bundle);
                        startActivity(mIntent);
                    }
                }
            });

            return convertView;
        }

        // Picks one badge in priority order: ended (grey) first, then more than 50 participants
        // (red), then created on the currdate day (new), otherwise hidden. For example, an ended
        // activity with 80 participants shows grey, and a running one with exactly 50 falls
        // through to the creation-date check.
        public void setLevel(String createdate, String enddate, String currdate, int participant, ImageView imgState) {

            long result1 = FormatUtil.timeSpcaingL(enddate, currdate, "yyyy-MM-dd HH:mm:ss");
            if (result1 < 0) {
                imgState.setVisibility(View.VISIBLE);
                imgState.setImageResource(R.drawable.tip_grey);//已结束
            } else if (participant > 50) {//活动参与人数大于50人  热门
                imgState.setVisibility(View.VISIBLE);
                imgState.setImageResource(R.drawable.tip_red);
            } else {
                // Uses the date-only pattern, so a result of 0 is taken to mean the activity was
                // created on the same day as currdate.
                long result = FormatUtil.timeSpcaing(currdate, createdate, "yyyy-MM-dd");//新活动
                if (result == 0) {//活动创建时间为当天  最新
                    imgState.setVisibility(View.VISIBLE);
                    imgState.setImageResource(R.drawable.tip_activity_new);
                } else {
                    imgState.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        // Keeps a row's child views on the convertView tag so reused rows skip findViewById.
        class ViewHodler {
            ImageView imgCover;
            ImageView imgState;
            TextView txJoinCount;
            TextView txTimeRemaining;
            TextView txActName;
            TextView txTimestamp;
            View lay_citem;
        }
    };

    /**
     * Current filter sent by requestData(boolean); the popup menu sets it to "0", "1" or "2" so
     * that later refreshes and load-mores keep the chosen filter.
     */
    private String condition = "0";
    private Dialog dlgDelete = null;

    @Override
    protected int setContentViewResId() {
        // Besides giving the layout, this opts the screen into the base class's event
        // registration, which the onEventMainThread handler relies on.
        setRegisterEvent(true);
        return R.layout.activity_myactivity;
    }

    @Override
    protected void initView() {
        mListView = (RefreshListView) findViewById(R.id.mlistview);
        // If the extras are missing or lack isfamily, the exception lands in the catch and ids
        // falls back to userId, even when an id had already been read.
        try {
            ids = getIntent().getExtras().getString("id");
            isfamily = getIntent().getExtras().getString("isfamily");
            // The isfamily value only changes the title; the list request stays the same.
            if (isfamily.equals("isfamily")) {
                titleView.setTitle(R.string.dynamics_in_belvitec);
            }
        } catch (Exception e) {
            ids = userId;
        }

        addLeftReturnMenu();
        initType6MultiAction();
        // Clears any existing right-side title views so the filter menu button is the only one
        // there.
        titleView.getLayRight().removeAllViewsInLayout();
        titleView.addRightMenu(viewAction);
        mListView.setOnRefreshListener(this);
        mListView.setOnLoadListener(this);
        mListView.setCanLoadMore(true);
        mListView.setAdapter(mAdapter);
    }


    /**
     * Deletes one ended activity with an APP021 request. Code 0 removes the row at position and
     * redraws; code 5 shows the server's message; any other code shows a generic failure. A null
     * or unparsable reply only closes the loading dialog.
     */
    private void deleteActivity(String id, final int position) {
        showLoadingDialog("删除中");
        Request008 request = new Request008();
        request.msgId = "APP021";
        request.userId = ids;
        request.activityId = id;
        String requestString = gson.toJson(request);
        MyHttpUtils.post(context, Servers.server_network, requestString, new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String result) {
                dismissLoadingDialog();
                if (result != null) {
                    ResponseCommon response = GsonUtils.fromJson(result, ResponseCommon.class);
                    if (response != null) {
                        switch (response.code) {
                            case 0:
                                ToastUtil.showShort(context, "删除成功");
                                list.remove(position);
                                mAdapter.notifyDataSetChanged();
                                break;
                            case 5:
                                ToastUtil.showShort(response.message);
                                break;
                            default:
                                ToastUtil.showShort(context, "删除失败");
                                break;
                        }
                    }
                }
            }
        });
    }


    /**
     * Handles a MyActivityEvent by reloading from offset 0 with the current filter, which replaces
     * the list.
     */
    public void onEventMainThread(Event.MyActivityEvent event) {
        index = 0;
        requestData(false);
    }


    /**
     * Applies a successful APP020 response: it stores currDate before notifying so rows bind
     * against it, clears the list unless this is a load-more, appends any objectList and records
     * the new size as the next offset.
     */
    protected void fillData(Response020 response, boolean isLoadMore) {
        dismissLoadingView();
        mListView.onRefreshComplete();
        mListView.onLoadMoreComplete();
        currDate = response.resultMap.currentDate;
        if (!isLoadMore) {
            list.clear();
        }
        // This load-more setting is overwritten at the end of the method, so the final state
        // depends only on the total list size.
        if (response.resultMap.objectList == null || response.resultMap.objectList.size() == 0) {
            mListView.setCanLoadMore(false);
        } else {
            mListView.setCanLoadMore(true);
        }

        if (response.resultMap.objectList != null) {
            list.addAll(response.resultMap.objectList);
        }
        mAdapter.notifyDataSetChanged();

        // The empty view is attached only when no rows remain.
        if (list.size() < 1) {
            mListView.setEmptyView(emptyView);
        }

        // Final rule: load-more stays on while the list holds 20 or more rows. For example, a
        // first page of 15 gives index 15 and turns it off; a first page of 20 leaves it on, and a
        // later empty page keeps it on because the size is still 20.
        mListView.setCanLoadMore(true);
        index = list.size();
        if (index < 20) {
            mListView.setCanLoadMore(false);
        }
    }

    /**
     * Uses the stored filter, so refresh and load-more repeat the last chosen condition.
     */
    public void requestData(boolean isLoadMore) {
        requestData(isLoadMore, condition);
    }


    /**
     * Posts an APP020 page request with index as the offset. On any reply the callback first ends
     * the refresh and load-more spinners and sets the empty view, then parses. Only code 0 reaches
     * fillData; other codes toast the server message, and a null or unparsable reply changes
     * nothing else.
     */
    public void requestData(final boolean isLoadMore, String condition) {
        Request008 request = new Request008();
        request.msgId = "APP020";
        request.index = "" + index;
        request.userId = ids;
        request.condition = condition;
        String requestString = gson.toJson(request);
        LogUtil.i(context, "我的活动-请求：" + "\n" + requestString);
        MyHttpUtils.post(false, true, context, Servers.server_network_new_activity, requestString, new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String result) {
                LogUtil.i(context, "我的活动-响应：" + "\n" + result);
                dismissLoadingView();
                mListView.onRefreshComplete();
                mListView.onLoadMoreComplete();
                mListView.setEmptyView(emptyView);
                if (result != null) {
                    Response020 response = GsonUtils.fromJson(result, Response020.class);
                    if (response != null) {
                        if (response.code == 0) {
                            fillData(response, isLoadMore);
                        } else {
                            ToastUtil.showShort(context, response.message);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void initData() {
        requestData(false);
    }

    @Override
    public void onLoadMore() {
        // Continues from index, which fillData left at the current list size.
        requestData(true);
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh restarts at offset 0; isLoadMore false makes fillData clear the list.
        index = 0;
        requestData(false);
    }


    // 初始化右上角筛选菜单项
    private void initType6MultiAction() {
        // Each of the three items resets the offset, stores its condition and reloads, then
        // dismisses the popup, whose dismiss listener restores the menu icon and the window
        // opacity.
        View menus = LayoutInflater.from(this).inflate(R.layout.pop_my_activity_menu, null);
        menus.findViewById(R.id.tx_pop_menu_1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                index = 0;
                condition = "0";
                requestData(false, "0");
                popRightMenu.dismiss();
            }
        });

        menus.findViewById(R.id.tx_pop_menu_2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                index = 0;
                condition = "1";
                requestData(false, "1");
                popRightMenu.dismiss();
            }
        });
        menus.findViewById(R.id.tx_pop_menu_3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                index = 0;
                condition = "2";
                requestData(false, "2");
                popRightMenu.dismiss();
            }
        });
        initMenuForMultiAction(menus);
    }

    // 初始化右上角菜单按钮及弹窗
    private void initMenuForMultiAction(View popContent) {

        // ActionView
        viewAction = new ActionView(this);
        // 大小和位置
        int size = BaseUtils.dip(this, 42);
        // A 42dp square placed left and vertically centred in its parent, with 8dp padding around
        // the drawn icon.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size, size);
        lp.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        viewAction.setLayoutParams(lp);

        // 内边距
        int padding = BaseUtils.dip(this, 8);
        viewAction.setPadding(padding, padding, padding, padding);
        viewAction.setColor(Color.WHITE);
        viewAction.setAction(drawerAction);
        viewAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Morphs the icon to the close shape, shows the popup below it and dims the window
                // to 0.7 opacity; the dismiss listener undoes both.
                viewAction.setAction(closeAction, 1);
                popRightMenu.showAsDropDown(viewAction);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
                layoutParams.alpha=0.7f;
                getWindow().setAttributes(layoutParams);
            }
        });

        // 菜单View
        popRightMenu = new PopupWindow(popContent, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // A transparent background drawable is set so that touches outside the popup dismiss it.
        popRightMenu.setBackgroundDrawable(new ColorDrawable(0));
        popRightMenu.setOutsideTouchable(true);
        popRightMenu.setAnimationStyle(R.style.Animation_PopupWindow_RightTopMenu);
        popRightMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                viewAction.setAction(drawerAction, 1);
                // Clicks stay disabled for 200 ms after dismissal, so a touch on the button that
                // closed the popup does not reopen it at once; the window opacity is restored at
                // the same moment.
                viewAction.setClickable(false);
                viewAction.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (viewAction != null) {
                            viewAction.setClickable(true);
                        }
                        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
                        layoutParams.alpha= 1f;
                        getWindow().setAttributes(layoutParams);
                    }
                }, 200);
            }
        });

    }
}
