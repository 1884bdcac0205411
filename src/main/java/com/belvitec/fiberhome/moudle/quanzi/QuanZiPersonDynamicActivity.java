/*
 * Shows a paged, pull-to-refresh list of activities belonging to one user and lets the user switch
 * between three list filters from a drop-down menu in the title bar. Every fetch is an APP020 post
 * carrying the user id, the current filter and the field index as the paging offset. The response
 * goes through fillData, which appends or replaces the rows and moves index forward. Refresh, a
 * filter change or a MyActivityEvent reset index to 0 before requesting, so the next response
 * replaces the list rather than extending it. The adapter draws each row against the server time
 * taken from the latest response.
 */
package com.belvitec.fiberhome.moudle.quanzi;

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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belvitec.R;
import com.belvitec.fiberhome.base.BaseActivity;
import com.belvitec.fiberhome.base.MyApplication;
import com.belvitec.fiberhome.http.ResServer;
import com.belvitec.fiberhome.http.Servers;
import com.belvitec.fiberhome.http.request.Request008;
import com.belvitec.fiberhome.http.response.Response020;
import com.belvitec.fiberhome.http.response.ResponseCommon;
import com.belvitec.fiberhome.model.Event;
import com.belvitec.fiberhome.moudle.activity.detail.ActivityDetailInfoActivity;
import com.belvitec.fiberhome.moudle.order.OrderDetailInfoActivity;
import com.belvitec.fiberhome.util.BaseUtils;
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

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class QuanZiPersonDynamicActivity extends BaseActivity implements RefreshListView.OnRefreshListener, RefreshListView.OnLoadMoreListener {
    /**
     * Backing data for the adapter. It is cleared only when a response arrives while index is 0,
     * and is otherwise appended to page by page.
     */
    private final List<Response020.ActivityInfo> list = new ArrayList<>();
    /**
     * User whose activities are listed and whose id is sent in both the list and delete requests.
     */
    private String ids;
    private RefreshListView mListView;
    /**
     * Server-supplied current time from the last response, used as "now" for every remaining-time
     * and badge calculation, so rows follow the server clock rather than the device clock.
     */
    private String currDate;
    private BaseAdapter mAdapter = new BaseAdapter() {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Standard holder pattern: child views are looked up once when a row is inflated and
            // reused through the tag on recycled rows.
            ViewHodler viewHolder;
            if (convertView != null) {
                viewHolder = (ViewHodler) convertView.getTag();
            } else {
                convertView = LayoutInflater.from(QuanZiPersonDynamicActivity.this).inflate(R.layout.fragment_myactivity_item3, null);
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
            // The separator view is hidden on the first row only.
            convertView.findViewById(R.id.view_first).setVisibility(position == 0 ? View.GONE : View.VISIBLE);
            final Response020.ActivityInfo info = list.get(position);
            String timeStamp = FormatUtil.formatDate(info.joinDate, "yyyy-MM-dd HH:mm:ss", "MM/dd");
            viewHolder.txTimestamp.setText(timeStamp);
            viewHolder.txJoinCount.setText(info.participant + "人参加");
            viewHolder.txActName.setText(info.title);
            String timeRemaining;
            // The branches below treat this difference as seconds, and integer division truncates.
            // For example, 7200 gives "仅剩2小时" and 200000 gives 200000 / 86400 = 2, so "还有2天结束";
            // anything negative is shown as ended.
            long remainTime = FormatUtil.timeSpcaingL(info.endTime, currDate, "yyyy-MM-dd HH:mm:ss");
            if (remainTime < 0) {
                timeRemaining = "已结束";
            } else if (remainTime < 3600) {
                timeRemaining = "不足一小时";
            } else if (remainTime < 3600 * 24) {
                int remainTimeH = (int) (remainTime / 3600);
                timeRemaining = "仅剩" + remainTimeH + "小时";
            } else {
                int remainTimeD = (int) (remainTime / (3600 * 24));
                timeRemaining = "还有" + remainTimeD + "天结束";
            }
            viewHolder.txTimeRemaining.setText(timeRemaining);
            // Badge is recomputed for every bind, so a recycled row never keeps the previous row's
            // badge.
            setLevel(info.createDate, info.endTime, currDate, info.participant, viewHolder.imgState);

            // Only the first title image is loaded, with Servers.activitytag appended to its
            // absolute URL and corners rounded with radius 5. When there are no images, nothing is
            // loaded into the cover.
            if (info.titleImage != null && info.titleImage.size() > 0) {
                Glide.with(QuanZiPersonDynamicActivity.this).load(ResServer.getAbsResUrl(info.titleImage.get(0)) + Servers.activitytag).centerCrop().placeholder(R.drawable.default_banner_rounded)
                        .transform(new GlideRoundTransform(QuanZiPersonDynamicActivity.this, 5)).crossFade().into(viewHolder.imgCover);
            }
            FormatUtil.timeSpcaing(info.endTime, currDate, "yyyy-MM-dd HH:mm:ss");
            viewHolder.lay_citem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    // The detail screens read these extras. Type 7 rows open the order detail
                    // screen, and all other types open the activity detail screen.
                    bundle.putString("activityId", info.id);
                    bundle.putString("typeid", String.valueOf(info.type));
                    bundle.putInt("position", position);
                    Intent intent;
                    if (info.type == 7) {
                        intent = new Intent(QuanZiPersonDynamicActivity.this, OrderDetailInfoActivity.class);
                    } else {
                        intent = new Intent(QuanZiPersonDynamicActivity.this, ActivityDetailInfoActivity.class);
                    }
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
            return convertView;
        }

        // Picks the state badge in priority order. An ended activity gets the grey tip, more than
        // 50 participants gets the red tip, and creation on the same day as currdate (compared by
        // date only) gets the new tip. Otherwise the badge is hidden. Every branch sets visibility
        // explicitly because the ImageView is reused across rows.
        public void setLevel(String createdate, String enddate, String currdate, int participant, ImageView imgState) {

            //下面的顺序优先级从高到低
            if (FormatUtil.timeSpcaingL(enddate, currdate, "yyyy-MM-dd HH:mm:ss") < 0) {
                //已结束
                imgState.setVisibility(View.VISIBLE);
                imgState.setImageResource(R.drawable.tip_grey);
            } else if (participant > 50) {
                //爆
                imgState.setVisibility(View.VISIBLE);
                imgState.setImageResource(R.drawable.tip_red);
            } else {
                //是否第一天开始
                if (FormatUtil.timeSpcaing(currdate, createdate, "yyyy-MM-dd") == 0) {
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

        class ViewHodler {
            ImageView imgCover;
            ImageView imgState;
            TextView txActName;
            TextView txJoinCount;
            TextView txTimeRemaining;
            TextView txTimestamp;
            View lay_citem;
        }
    };
    /**
     * Paging offset sent as the request index. It is 0 for a fresh load and equals the number of
     * rows held after each page is filled.
     */
    public int index = 0;
    private PopupWindow popRightMenu;
    private ActionView viewAction;
    /**
     * Active list filter, kept so refresh and load-more repeat the filter last picked from the
     * menu.
     */
    private String condition = "0";
    private Dialog dlgDelete = null;
    /**
     * Icon states of the title-bar button: the drawer icon while the menu is closed and the close
     * icon while it is open.
     */
    private final Action drawerAction = new DrawerAction();
    private final Action closeAction = new CloseAction();

    @Override
    protected int setContentViewResId() {
        // setRegisterEvent(true) is called before the layout id is returned.
        setRegisterEvent(true);
        return R.layout.activity_quan_person_dynamic;
    }

    @Override
    protected void initView() {
        mListView = (RefreshListView) findViewById(R.id.mlistview);
        // If the intent has no extras, the lookup throws. The screen then falls back to the
        // logged-in user's id and shows the "my" title.
        try {
            ids = getIntent().getExtras().getString("id");
        } catch (Exception e) {
            ids = userId;
            titleView.setTitle("我的悠趣动态");
        }
        if (ids.equals(MyApplication.getApplication().getUserId_2())) {
            titleView.setTitle("我的悠趣动态");
        }
        addLeftReturnMenu();
        initType6MultiAction();

        // Existing right-side title views are removed so the menu button is the only right-hand
        // control.
        titleView.getLayRight().removeAllViewsInLayout();
        titleView.addRightMenu(viewAction);

        mListView.setOnRefreshListener(this);
        mListView.setOnLoadListener(this);
        // Load-more starts enabled, and fillData turns it off once a short page arrives.
        mListView.setCanLoadMore(true);
        mListView.setAdapter(mAdapter);
    }


    /**
     * APP021 删除活动
     */
    private void deleteActivity(String id, final int position) {
        showLoadingDialog("删除中");
        Request008 request = new Request008();
        request.msgId = "APP021";
        request.userId = ids;
        request.activityId = id;
        String requestString = GsonUtils.toJson(request);
        MyHttpUtils.post(context, Servers.server_network, requestString, new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String result) {
                dismissLoadingDialog();
                if (result != null) {
                    ResponseCommon response = GsonUtils.fromJson(result, ResponseCommon.class);
                    if (response != null) {
                        switch (response.code) {
                            case 0: {
                                ToastUtil.showShort(context, "删除成功");
                                list.remove(position - 1);
                                mAdapter.notifyDataSetChanged();
                                EventBus.getDefault().post(new Event.MainEvent(5));
                            }
                            break;
                            default: {
                                ToastUtil.showShort(context, response.message);
                            }
                            break;
                        }
                    }
                }

            }
        });
    }

    /**
     * greenrobot EventBus delivers MyActivityEvent here on the main thread, and it reloads the
     * first page with the current filter.
     */
    public void onEventMainThread(Event.MyActivityEvent event) {
        index = 0;
        requestData(false);
    }


    /**
     * APP020
     */
    protected void fillData(Response020 response) {
        dismissLoadingView();
        mListView.onRefreshComplete();
        mListView.onLoadMoreComplete();
        currDate = response.resultMap.currentDate;
        if (index == 0) {
            list.clear();
        }
        list.addAll(response.resultMap.objectList);
        mAdapter.notifyDataSetChanged();
        if (list.size() < 1) {
            mListView.setEmptyView(emptyView);
        }
        mListView.setCanLoadMore(true);
        index = list.size();
        if (response.resultMap.objectList.size() < 20) {
            mListView.setCanLoadMore(false);
        }
    }

    /**
     * 入口
     */
    public void requestData(boolean useCache) {
        requestData(false, condition);
    }

    /**
     * APP020
     */
    public void requestData(boolean useCache, String condition) {
        Request008 request = new Request008();
        request.msgId = "APP020";
        request.index = index + "";
        request.userId = ids;
        request.condition = condition;
        String requestString = GsonUtils.toJson(request);
        LogUtil.i(context, "我的活动-请求：\n" + requestString);
        MyHttpUtils.post(useCache, context, Servers.server_network_new_activity, requestString, new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String result) {
                LogUtil.i(context, "我的活动-响应：\n" + result);
                dismissLoadingView();
                mListView.onRefreshComplete();
                mListView.onLoadMoreComplete();
                mListView.setEmptyView(emptyView);
                if (result != null) {
                    Response020 response = GsonUtils.fromJson(result, Response020.class);
                    if (response != null) {
                        if (response.code == 0) {
                            fillData(response);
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
        requestData(true);
    }

    @Override
    public void onLoadMore() {
        requestData(false);
    }

    @Override
    public void onRefresh() {
        index = 0;
        requestData(false);
    }

    /**
     * 右侧三按钮popWindow
     */
    private void initType6MultiAction() {
        View menus = LayoutInflater.from(this).inflate(R.layout.pop_my_activity_menu, null);
        View tx_already = menus.findViewById(R.id.tx_pop_menu_1);
        View tx_and = menus.findViewById(R.id.tx_pop_menu_2);
        View tx_create = menus.findViewById(R.id.tx_pop_menu_3);

        tx_already.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                index = 0;
                condition = "0";
                requestData(false, "0");
                popRightMenu.dismiss();
            }
        });

        tx_and.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                index = 0;
                condition = "1";
                requestData(false, "1");
                popRightMenu.dismiss();
            }
        });

        tx_create.setOnClickListener(new View.OnClickListener() {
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

    /**
     * Creates the 42 dp title-bar button with 8 dp padding and the popup it opens. Opening
     * switches the icon to the close action, shows the popup below the button and dims the window
     * to alpha 0.7.
     */
    private void initMenuForMultiAction(View popContent) {
        viewAction = new ActionView(this);
        int size = BaseUtils.dip(this, 42);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size, size);
        lp.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
        viewAction.setLayoutParams(lp);
        int padding = BaseUtils.dip(this, 8);
        viewAction.setPadding(padding, padding, padding, padding);
        viewAction.setColor(Color.WHITE);
        viewAction.setAction(drawerAction);
        viewAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                viewAction.setAction(closeAction, 1);
                popRightMenu.showAsDropDown(viewAction);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 0.7f;
                getWindow().setAttributes(lp);

            }
        });

        popRightMenu = new PopupWindow(popContent, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popRightMenu.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // A non-null background together with outside-touchable lets a tap outside the popup
        // dismiss it, which runs the dismiss listener.
        popRightMenu.setOutsideTouchable(true);
        popRightMenu.setAnimationStyle(R.style.Animation_PopupWindow_RightTopMenu);
        popRightMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // On dismiss the drawer icon comes back and the button ignores clicks for 200 ms.
                // After that delay, clicks are re-enabled and the window alpha is restored to 1.
                viewAction.setAction(drawerAction, 1);
                viewAction.setClickable(false);
                viewAction.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (viewAction != null) {
                            viewAction.setClickable(true);
                        }
                        WindowManager.LayoutParams lp = getWindow().getAttributes();
                        lp.alpha = 1f;
                        getWindow().setAttributes(lp);
                    }
                }, 200);
            }
        });
    }

}
