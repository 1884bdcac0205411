/*
 * Shows the server's activity list 20 items at a time, with pull-to-refresh, load-more and
 * EventBus-driven reloads, and opens a detail screen when an item is tapped. onResume, onRefresh,
 * PushEvent and ReFreshEvent all reset index to 0 before calling requestData, while load-more
 * calls it with the current index. The response callback either builds the adapter or clears and
 * appends to it, then moves index on by 20. The server's currentDate is kept in a field and in
 * preferences, and setLevel compares item end times against it. MainEvent with type 2 edits one
 * row's participant count in place.
 */
package com.belvitec.fiberhome.moudle.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.belvitec.R;
import com.belvitec.fiberhome.adapter.MyBaseAdapter;
import com.belvitec.fiberhome.base.BaseFragment;
import com.belvitec.fiberhome.base.MyApplication;
import com.belvitec.fiberhome.http.ResServer;
import com.belvitec.fiberhome.http.Servers;
import com.belvitec.fiberhome.http.request.Request008;
import com.belvitec.fiberhome.http.response.ResponseCommon;
import com.belvitec.fiberhome.model.ActivityInfo;
import com.belvitec.fiberhome.model.Event;
import com.belvitec.fiberhome.moudle.activity.detail.ActivityDetailInfoActivity;
import com.belvitec.fiberhome.moudle.order.OrderDetailInfoActivity;
import com.belvitec.fiberhome.util.FormatUtil;
import com.belvitec.fiberhome.util.GsonUtils;
import com.belvitec.fiberhome.util.IntentUtil;
import com.belvitec.fiberhome.util.MyHttpUtils;
import com.belvitec.fiberhome.util.PreferenceUtils;
import com.belvitec.fiberhome.util.ToastUtil;
import com.belvitec.opensource.view.refresh.RefreshListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ActivityFragment extends BaseFragment
        implements AdapterView.OnItemClickListener, RefreshListView.OnRefreshListener,
        RefreshListView.OnLoadMoreListener {
    /**
     * Created in initView; requestData's callback and the scroll-to-top handler use it.
     */
    private RefreshListView mListView;
    /**
     * Offset sent as request.index: 0 asks for the first page and each non-empty page adds 20.
     */
    private int index;
    /**
     * Server date from the last successful response; null until the first one arrives, and
     * setLevel passes it to FormatUtil.activityIsFinish.
     */
    private String currentDate;
    private ActivityAdapter mAdapter;
    /**
     * Set while a first-page reload is pending, so onRefresh ignores repeated pulls; cleared in
     * the success callback.
     */
    private boolean isRefresh;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the EventBus registration made in setContentViewResId, so events stop reaching
        // this fragment once its views are gone.
        EventBus.getDefault().unregister(this);
    }

    /**
     * A push event for list position 2 reloads from the first page, the same way a pull-to-refresh
     * does.
     */
    public void onEventMainThread(Event.PushEvent event) {
        if(event.position == 2){
            isRefresh = true;
            index = 0;
            requestData();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every return to this fragment throws away paging and fetches the first page again.
        isRefresh = true;
        index = 0;
        requestData();//请求信息
        EventBus.getDefault().post(new Event.MainEvent(2));
    }

    @Override
    protected int setContentViewResId() {
        // Registration happens when the layout id is asked for, which is before any
        // onEventMainThread handler can be called.
        EventBus.getDefault().register(this);
        return R.layout.fragment_activity;
    }

    @Override
    protected void initView() {
        mListView = (RefreshListView) rootView
                .findViewById(R.id.mlistview);
        titleView.addRightDrawableMenu(getActivity(),
                R.drawable.serch, 20, 20,
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        IntentUtil.goToActivity(getActivity(), SearchActivityActivity.class);
                    }
                });
        mListView.setOnItemClickListener(this);
        mListView.setOnRefreshListener(this);
        mListView.setOnLoadListener(this);
        mListView.setCanLoadMore(true);
    }

    /**
     * 设置等级
     */
    public void setLevel(String createdate, final int participant, final ImageView level, String endtime) {
        // Badge priority is finished, then hot, then new, then hidden; for example, an unfinished
        // item with 51 participants gets the hot badge, but one with exactly 50 falls through to
        // the created-today check.
        boolean isFinish = FormatUtil.activityIsFinish(currentDate, endtime);
        if (isFinish) {
            level.setVisibility(View.VISIBLE);
            level.setImageResource(R.drawable.tip_over);
        } else if (participant > 50) {
            level.setVisibility(View.VISIBLE);
            level.setImageResource(R.drawable.tip_hot);
        } else if (DateUtils.isToday(FormatUtil.getLongTime(createdate))) {
            level.setVisibility(View.VISIBLE);
            level.setImageResource(R.drawable.tip_new);
        } else {
            level.setVisibility(View.GONE);
        }
    }

    /**
     * Sends request APP015 for the page at index; the callback uses the captured mIndex, not the
     * field, to decide whether this was a first-page load.
     */
    public void requestData() {
        Request008 request = new Request008();
        request.msgId = "APP015";
        request.index = "" + index;
        request.userId = MyApplication.getApplication().getUserId_2();
        request.department = MyApplication.getApplication().getDepartment();
        // Captured before the asynchronous post, so the value the request was sent with is still
        // known when the response arrives, even if index has changed by then.
        final int mIndex = index;
        request.adminId = MyApplication.getApplication().getAdminId();
        String requestString = gson.toJson(request);
        MyHttpUtils.post(false,true, context, Servers.server_network, requestString, new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String result) {
                // Both the refresh and load-more indicators are stopped before the result is
                // checked, so they stop even when the response holds no items or an error code.
                mListView.onRefreshComplete();
                mListView.onLoadMoreComplete();
                loadingView.setVisibility(View.GONE);
                isRefresh = false;
                if (result != null) {
                    ResponseCommon response = GsonUtils.fromJson(result, ResponseCommon.class);
                    if (response != null) {
                        if (response.code == 0) {
                            ArrayList<ActivityInfo> activityList = response.resultMap.activityList;
                            // An empty page turns off load-more and returns early: existing rows
                            // stay as they are and index does not advance.
                            if (activityList == null || activityList.size() == 0) {
                                mListView.setCanLoadMore(false);
                                return;
                            }
                            // The first non-empty response creates the adapter, whatever mIndex
                            // was.
                            if (mAdapter == null) {
                                currentDate = response.resultMap.currentDate;
                                mAdapter = new ActivityAdapter(context, activityList);
                                mListView.setAdapter(mAdapter);
                                mListView.setCanLoadMore(true);
                                PreferenceUtils.setPrefString(context, "currentDate", currentDate);
                            } else {
                                // A first-page response replaces the old rows instead of
                                // appending, and load-more is turned back on in case an earlier
                                // empty page turned it off.
                                if (mIndex == 0) {
                                    mAdapter.clear();
                                    mListView.setCanLoadMore(true);
                                }
                                currentDate = response.resultMap.currentDate;
                                mAdapter.addAll(activityList);
                                PreferenceUtils.setPrefString(context, "currentDate", currentDate);
                                mListView.onRefreshComplete();
                                mListView.onLoadMoreComplete();
                            }
                            // Moves the offset to the next page; for example, after the first page
                            // index goes from 0 to 20, and the next load-more sends "20".
                            index += 20;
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
    }

    class ActivityAdapter extends MyBaseAdapter<ActivityInfo> {

        public ActivityAdapter(Context context, List<ActivityInfo> list) {
            super(context, list, R.layout.fragment_activity_item2);
        }

        /**
         * Shortens an end time to 16 characters. In the current year, characters 5 to 15 are kept,
         * which drops the four-digit year and the character after it; otherwise characters 0 to 15
         * are kept. The string must have at least 16 characters, or substring throws.
         */
        private String getEndTime2(String time) {
            String year = Calendar.getInstance().get(Calendar.YEAR) + "";
            if (year.equals(time.substring(0, 4))) {
                time = time.substring(5, 16);
            } else {
                time = time.substring(0, 16);
            }
            return time;
        }

        @Override
        public void onInitView(View view, int position) {
            TextView count = get(view, R.id.activity_item_count);
            ImageView level = get(view, R.id.activity_item_level);
            TextView name = get(view, R.id.activity_item_name);
            TextView time = get(view, R.id.activity_item_time);
            TextView address = get(view, R.id.activity_item_address);
            View view_address = get(view, R.id.view_address);
            ImageView image = get(view, R.id.activity_item_image);

            ActivityInfo activitys = getItem(position);

            // Each row shows the participant count, a badge from setLevel, the name, an address
            // line hidden when the address is empty, the shortened end time and a title image.
            count.setText(activitys.participant + "人参加");
            setLevel(activitys.createdate, activitys.participant, level, activitys.endtime);
            name.setText(activitys.name);
            if (TextUtils.isEmpty(activitys.address)) {
                view_address.setVisibility(View.GONE);
            } else {
                view_address.setVisibility(View.VISIBLE);
                address.setText(activitys.address);
            }
            time.setText("截止 " + getEndTime2(activitys.endtime));
            // The image URL is the absolute resource URL with Servers.activitytag appended; the
            // placeholder shows until Glide finishes loading.
            Glide.with(getActivity()).load(ResServer.getAbsResUrl(activitys.titleimage) + Servers.activitytag)
                    .centerCrop().placeholder(R.drawable.default_banner_rounded).diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .crossFade().into(image);
        }
    }

    @Override
    public void onLoadMore() {
        // Asks for the page at the current index, which the last non-empty response already
        // advanced by 20.
        requestData();
    }

    @Override
    public void onRefresh() {
        // Ignored while a first-page reload is pending, so repeated pulls cannot start overlapping
        // requests.
        if(!isRefresh){
            isRefresh = true;
            index = 0;
            requestData();
            EventBus.getDefault().post(new Event.MainEvent(2));
        }
    }

    /**
     * The adapter item is read at position - 1. Type 7 opens the order detail screen and any other
     * type opens the activity detail screen; both get the same three extras.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        //typeid为7时进入订单详情，其余进入活动详情
        if(mAdapter.getItem(position - 1).typeid==7){
            Bundle bundle = new Bundle();
            bundle.putInt("position", position - 1);
            bundle.putString("activityId", mAdapter.getItem(position - 1).id);
            bundle.putString("typeid", String.valueOf(mAdapter.getItem(position - 1).typeid));
            IntentUtil.goToActivity(activity, OrderDetailInfoActivity.class, bundle);
        }else {
            Bundle bundle = new Bundle();
            bundle.putInt("position", position - 1);
            bundle.putString("activityId", mAdapter.getItem(position - 1).id);
            bundle.putString("typeid", String.valueOf(mAdapter.getItem(position - 1).typeid));
            IntentUtil.goToActivity(activity, ActivityDetailInfoActivity.class, bundle);
        }
    }

    /**
     * 重新加载列表
     *
     * @param event
     */
    public void onEventMainThread(Event.ReFreshEvent event) {
            // Reloads from the first page like onRefresh, but leaves isRefresh unchanged.
            if (event.type == 2) {
                index = 0;
                requestData();
            }
    }

    /**
     * 列表滚动到顶部
     *
     * @param event
     */
    public void onEventMainThread(Event.changeEvent event) {
        if (event.type == 2) {
            // Skipped if the list view has not been created yet.
            if (mListView != null) {
                mListView.smoothScrollToPosition(0);
            }
        }
    }

    /**
     * 用于刷新活动列表
     *
     * @param event
     */
    public void onEventMainThread(Event.MainEvent event) {
        // A position of -1 means no row to update. With value -1 the count goes up by 1 when plus
        // is set and down by 1 when it is not; for example, 10 becomes 11 or 9. Any other value
        // replaces the count directly. The adapter must exist, and event.position indexes the
        // adapter list with no offset.
        if (event.type == 2) {
            if (event.position != -1) {
                if (event.plus) {
                    if (event.value == -1) {
                        mAdapter.getList().get(event.position).participant += 1;
                    } else {
                        mAdapter.getList().get(event.position).participant = event.value;
                    }
                } else {
                    if (event.value == -1) {
                        mAdapter.getList().get(event.position).participant -= 1;
                    } else {
                        mAdapter.getList().get(event.position).participant = event.value;
                    }
                }
                mAdapter.notifyDataSetChanged();
            }
        }
    }
}
