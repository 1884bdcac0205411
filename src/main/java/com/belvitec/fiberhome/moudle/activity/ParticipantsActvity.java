/*
 * Shows the people who joined one activity as a pull-to-refresh, load-more list. requestjoinpeple
 * posts an APP042 request carrying the activityId from the launching intent and the offset held in
 * index, and its success callback parses the reply and hands it to fillData. fillData either
 * builds the adapter, replaces its rows on a refresh, or appends them on a load-more. onRefresh
 * and the activity event handler reset index to 0 before reloading, and after each non-empty page
 * index moves to the number of rows shown.
 */
package com.belvitec.fiberhome.moudle.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.belvitec.R;
import com.belvitec.fiberhome.adapter.MyBaseAdapter;
import com.belvitec.fiberhome.base.BaseActivity;
import com.belvitec.fiberhome.base.MyApplication;
import com.belvitec.fiberhome.http.ResServer;
import com.belvitec.fiberhome.http.Servers;
import com.belvitec.fiberhome.http.request.Request042;
import com.belvitec.fiberhome.http.response.Response042;
import com.belvitec.fiberhome.model.Event;
import com.belvitec.fiberhome.moudle.quanzi.QuanZiInfoDetailActivity;
import com.belvitec.fiberhome.util.GsonUtils;
import com.belvitec.fiberhome.util.IntentUtil;
import com.belvitec.fiberhome.util.LogUtil;
import com.belvitec.fiberhome.util.MyHttpUtils;
import com.belvitec.fiberhome.util.ToastUtil;
import com.belvitec.opensource.glide.GlideRoundTransform;
import com.belvitec.opensource.view.refresh.RefreshListView;

import java.util.ArrayList;
import java.util.List;

public class ParticipantsActvity extends BaseActivity implements RefreshListView.OnRefreshListener, RefreshListView.OnLoadMoreListener {

    private RefreshListView listview;
    /**
     * Holds only the most recent page returned by the server, not the whole list; the adapter
     * keeps the accumulated rows.
     */
    private List<Response042.ObjList> data = new ArrayList<>();
    private JoinPeopleAdapter joinadapter;
    /**
     * Offset sent as the request index: 0 asks for the first rows, otherwise it equals the number
     * of rows already in the adapter.
     */
    public int index = 0;
    public String activityId = "";
    public View emptyView2;

    public View.OnClickListener onBackClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onBack();
        }
    };

    @Override
    public void onBack() {
        super.onBackPressed();
    }

    @Override
    protected void initView() {
        addLeftReturnMenu();
        listview = (RefreshListView) findViewById(R.id.listview);
        emptyView2 = findViewById(R.id.empty_view2);
        // The launching intent must carry extras holding an activityId string; getExtras() returns
        // null otherwise, which would throw here.
        activityId = getIntent().getExtras().getString("activityId");
        listview.setOnRefreshListener(ParticipantsActvity.this);
        listview.setOnLoadListener(ParticipantsActvity.this);
        // Load-more starts enabled; fillData turns it off once a page comes back short or empty,
        // and turns it on again on a refresh.
        listview.setCanLoadMore(true);
    }

    public void requestjoinpeple() {
        Request042 request = new Request042();
        request.msgId = "APP042";
        // Sent as a string, e.g. "40" after two full pages of 20 rows.
        request.index = index + "";
        request.activityId = activityId;
        String requestString = gson.toJson(request);
        LogUtil.i(this, requestString);

        MyHttpUtils.post(false, true, this, Servers.server_network, requestString, new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String result) {
                dismissLoadingView();
                findViewById(R.id.loadingView).setVisibility(View.GONE);
                // A null result stops both the refresh and load-more indicators, and if nothing
                // has been shown yet the inherited emptyView is attached to the list.
                if (result == null) {
                    listview.onRefreshComplete();
                    listview.onLoadMoreComplete();
                    if (joinadapter == null) {
                        listview.setEmptyView(emptyView);
                    }
                } else {
                    Response042 resMyActivity = GsonUtils.fromJson(result, Response042.class);
                    if (resMyActivity != null) {
                        // Only code 0 carries rows; any other code shows the server message as a
                        // toast.
                        if (resMyActivity.code == 0) {
                            fillData(resMyActivity);
                        } else {
                            ToastUtil.showShort(ParticipantsActvity.this, resMyActivity.message);
                        }
                    }
                }
            }
        });
    }

    protected void fillData(Response042 resMyActivity) {
        dismissLoadingView();
        data = resMyActivity.resultMap.objList;
        if (data != null && data.size() > 0) {
            if (joinadapter == null) {
                // First non-empty reply: the adapter is built around this page, whatever index
                // was.
                listview.setAdapter(joinadapter = new JoinPeopleAdapter(ParticipantsActvity.this, data));
            } else {
                //刷新加载
                if (index == 0) {
                    // index 0 means a refresh, so the old rows are dropped and paging is
                    // re-enabled before the new page is added.
                    joinadapter.clear();
                    listview.setCanLoadMore(true);
                }

                joinadapter.addAll(data);
                listview.onRefreshComplete();
                listview.onLoadMoreComplete();
                //刷新界面
                joinadapter.notifyDataSetChanged();
            }

            // The next offset is the total row count, e.g. 20 after a first page of 20 and 33
            // after a second page of 13.
            index = joinadapter.getList().size();
            // A page under 20 rows is taken as the last one, so a page of 13 disables load-more.
            if (data != null && data.size() < 20) {
                listview.setCanLoadMore(false);
            }
        } else {
            // An empty first reply shows emptyView2; an empty later reply only stops the
            // indicators and ends paging.
            if (joinadapter == null) {
                emptyView2.setVisibility(View.VISIBLE);
            } else {
                listview.onRefreshComplete();
                listview.onLoadMoreComplete();
                listview.setCanLoadMore(false);
            }
        }

    }

    @Override
    public void dismissLoadingView() {
        // Hides the inherited loadingView only while it is visible.
        if (loadingView != null && loadingView.getVisibility() == View.VISIBLE) {
            loadingView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLoadMore() {
        requestjoinpeple();
    }

    @Override
    public void onRefresh() {
        // Restarting at offset 0 makes fillData clear the adapter before adding the fresh rows.
        index = 0;
        requestjoinpeple();
    }

    @Override
    protected int setContentViewResId() {
        setRegisterEvent(true);
        return R.layout.activity_participants;
    }

    @Override
    protected void initData() {
        requestjoinpeple();
    }

    /**
     * Reacts to Event.MyActivityEvent by reloading from the first row, the same way a
     * pull-to-refresh does.
     */
    public void onEventMainThread(Event.MyActivityEvent event) {
        index = 0;
        requestjoinpeple();
    }

    public static class JoinPeopleAdapter extends MyBaseAdapter<Response042.ObjList> {

        public JoinPeopleAdapter(Context context, List<Response042.ObjList> list) {
            super(context, list, R.layout.item_participants);
        }

        @Override
        public void onInitView(final View view, int i) {
            TextView tvName = (TextView) view.findViewById(R.id.tv_name);
            TextView tvMobile = (TextView) view.findViewById(R.id.tv_phone);
            ImageView circleImageView = (ImageView) view.findViewById(R.id.img_icon);
            final Response042.ObjList info = getItem(i);
            tvName.setText(info.name);
            tvMobile.setText(info.mobile);
            String url = info.txpic;
            Glide.with(view.getContext())
                    .load(ResServer.getUserHeadThumbnail(url))
                    .centerCrop()
                    .placeholder(R.drawable.default_touxiang)
                    .transform(new BitmapTransformation[]{new GlideRoundTransform(MyApplication.getContext(), 100)})
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .crossFade()
                    .into(circleImageView);
            // Tapping the avatar opens QuanZiInfoDetailActivity with this participant's id under
            // the key "id".
            circleImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("id", info.id);
                    IntentUtil.goToActivity(view.getContext(), QuanZiInfoDetailActivity.class, bundle);
                }
            });
        }
    }
}
