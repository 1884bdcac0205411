/*
 * Shows a pull-to-refresh list of points records, with the kind chosen by the "key" argument:
 * "jin" requests APP106 and "chu" requests APP107. Records are paged 20 at a time through a footer
 * that loads more when tapped. Views are built once, and each onActivityCreated starts an
 * automatic refresh. The refresh handler resets the offset and drops the adapter, then requestData
 * posts the page request to the points server. Its callback ends the refresh, updates the footer
 * text, and either builds a new JiFenSwipeAdapter from the first page or appends later pages to
 * the existing one. A touch listener tracks whether the finger has moved vertically past the
 * paging touch slop, and pull-to-refresh is only allowed once it has.
 */
package com.belvitec.fiberhome.moudle.shop;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewConfigurationCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.belvitec.R;
import com.belvitec.fiberhome.base.MyApplication;
import com.belvitec.fiberhome.http.Servers;
import com.belvitec.fiberhome.http.request.Request0106;
import com.belvitec.fiberhome.http.response.Response106;
import com.belvitec.fiberhome.moudle.me.SwipeListView;
import com.belvitec.fiberhome.util.BaseUtils;
import com.belvitec.fiberhome.util.GsonUtils;
import com.belvitec.fiberhome.util.LogUtil;
import com.belvitec.fiberhome.util.MyHttpUtils;
import com.belvitec.fiberhome.util.ToastUtil;
import in.srain.cube.views.ptr.PtrClassicDefaultHeader;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import com.zhy.http.okhttp.request.RequestCall;

import java.util.List;

public class JiFenFragment extends Fragment {
    /**
     * Offset of the first record to request; it is reset to 0 on refresh and advanced by pageSize
     * on each footer tap.
     */
    private int currIndex;
    /**
     * The most recent request, cancelled in onDestroy.
     */
    private RequestCall call;
    private TextView txLoadMore;

    private String type;

    private View rootView;
    private SwipeListView mListView;
    private JiFenSwipeAdapter adapter;
    /**
     * Page step in records. For example, after two footer taps currIndex is 40.
     */
    private final int pageSize = 20;
    private PtrFrameLayout mPtrFrameLayout;

    public Gson gson = new Gson();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is inflated only once and reused when the fragment's view is recreated.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_message_item, container, false);
        }
        type = getArguments().getString("key");
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are configured only once, but initData below runs on every activity creation, so
        // each one triggers a refresh.
        if (mListView == null) {
            initView();
        }
        initData();
    }

    private int mTouchSlop;
    /**
     * Set by the touch listener and read by the refresh handler's checkCanDoRefresh.
     */
    private boolean yTouchToRefresh = false;

    private void initView() {
        ViewConfiguration configuration = ViewConfiguration.get(getActivity());
        mTouchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(configuration);
        mListView = (SwipeListView) rootView.findViewById(R.id.listView);
        mListView.setOnTouchListener(new View.OnTouchListener() {

            // Zero is used as "not yet recorded". ACTION_DOWN is not handled, so the first MOVE
            // records the start position.
            private float downY;
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        // Each gesture starts over: the start point is forgotten and refresh is
                        // blocked again until the next large enough move.
                        downY = 0;
                        yTouchToRefresh = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (downY == 0) {
                            downY = event.getRawY();
                        }
                        // For example, with a slop of 16 px, a down at y 300 and a move to 320
                        // gives 20 > 16, so the flag becomes true and stays true until ACTION_UP.
                        if (!yTouchToRefresh && Math.abs(downY - event.getRawY()) > mTouchSlop) {
                            yTouchToRefresh = true;
                        }
                        LogUtil.e("yTouchToRefresh:" + yTouchToRefresh + ",downY:" + downY + ",currY:" + event.getRawY() + ",mTouchSlop:" + mTouchSlop);
                        break;
                    default:
                        break;
                }
                // Returning false leaves the event to the list, so scrolling and swiping still
                // work.
                return false;
            }
        });
        mPtrFrameLayout = (PtrFrameLayout) rootView.findViewById(R.id.material_style_ptr_frame);
        final PtrClassicDefaultHeader header = new PtrClassicDefaultHeader(getActivity());
        // 15 dp of top padding is set on the refresh header.
        header.setPadding(0, BaseUtils.dip(getActivity(), 15), 0, 0);
        // The header takes 1500 ms to close once the refresh completes.
        mPtrFrameLayout.setDurationToCloseHeader(1500);
        mPtrFrameLayout.setHeaderView(header);
        mPtrFrameLayout.addPtrUIHandler(header);

        mPtrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // 只有纵向滑动超过阈值后才允许下拉刷新
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, mListView, header) && yTouchToRefresh;
            }

            @Override
            public void onRefreshBegin(final PtrFrameLayout frame) {
                // Dropping the adapter makes the next successful response build a new one,
                // replacing the old rows instead of appending to them.
                adapter = null;
                currIndex = 0;
                if ("jin".equals(type)) {
                    requestData(currIndex, "APP106", 0, mPtrFrameLayout);
                } else if ("chu".equals(type)) {
                    requestData(currIndex, "APP107", 1, mPtrFrameLayout);
                } else {
                    // For any other key no request is sent; the header is closed after 400 ms so
                    // the refresh does not hang.
                    frame.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            frame.refreshComplete();
                        }
                    }, 400);
                }
            }
        });

        txLoadMore = new TextView(getActivity());
        txLoadMore.setText("点击加载更多");
        txLoadMore.setBackgroundResource(R.drawable.selector_normal);
        txLoadMore.setGravity(Gravity.CENTER);
        // The footer is full width and 50 dp tall.
        txLoadMore.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, BaseUtils.dip(MyApplication.getApplication(), 50)));
        txLoadMore.setTextColor(0xff787878);
        txLoadMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击加载更多
                txLoadMore.setEnabled(false);
                txLoadMore.setTextColor(0xff787878);
                // The offset is advanced before the request, e.g. from 0 to 20. The footer stays
                // disabled until the response re-enables it, so repeated taps cannot skip ahead
                // while a page is loading.
                currIndex += pageSize;
                if ("jin".equals(type)) {
                    requestData(currIndex, "APP106", 0, mPtrFrameLayout);
                } else if ("chu".equals(type)) {
                    requestData(currIndex, "APP107", 1, mPtrFrameLayout);
                }
            }
        });
        // The footer is added once, because initView only runs on the first onActivityCreated.
        mListView.addFooterView(txLoadMore);
    }

    private void initData() {
        // Posts the auto-refresh 100 ms later on the frame's message queue instead of starting it
        // directly.
        mPtrFrameLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPtrFrameLayout.autoRefresh(false);
            }
        }, 100);
    }

    /**
     * index is the offset of the first record and msgId selects which kind of record is listed.
     * Earlier pages are kept in the adapter, not here.
     */
    private void requestData(int index, String msgId, final int msgType, final PtrFrameLayout frame) {
        Request0106 req = new Request0106();
        req.index = index;
        req.msgId = msgId;
        req.userId = MyApplication.getApplication().getUserId_2();

        String requestString = gson.toJson(req);
        LogUtil.i(requestString);

        txLoadMore.setText("正在加载");
        // The request is only sent while attached to an activity; otherwise the footer keeps
        // showing the loading text and the refresh is not completed here.
        if (getActivity() != null) {
            call = MyHttpUtils.post(false, true, getActivity(), Servers.server_network_point, requestString, new MyHttpUtils.RequestCallback() {

                @Override
                public void success(String result) {

                    // The footer is re-enabled and the refresh is stopped on every success
                    // callback, before the result is parsed.
                    txLoadMore.setEnabled(true);
                    txLoadMore.setTextColor(0xff787878);
                    frame.refreshComplete();//停止刷新
                    if (result != null) {
                        LogUtil.i("result:" + result);

                        Response106 response = GsonUtils.fromJson(result, Response106.class);

                        if (response != null) {
                            if (response.code == 0) {

                                List<Response106.ObjList> list = response.resultMap.objList;
                                // An empty page disables the footer and shows the finished text.
                                // Any non-empty page, even one with fewer than 20 records, leaves
                                // the footer clickable.
                                if (list.size() != 0) {

                                    txLoadMore.setText("点击加载更多");

                                } else {
                                    txLoadMore.setEnabled(false);
                                    txLoadMore.setTextColor(0xff787878);
                                    txLoadMore.setText("数据加载完毕");
                                }

                                if (adapter == null) {
                                    // The adapter shows a plus sign for "0" and a minus sign
                                    // otherwise; any key other than "chu" maps to "0".
                                    String mType = "0";
                                    if ("jin".equals(type)) {
                                        mType = "0";
                                    } else if ("chu".equals(type)) {
                                        mType = "1";
                                    }

                                    //获取到列表后创建适配器
                                    adapter = new JiFenSwipeAdapter(JiFenFragment.this, mType, getActivity(), mListView.getRightViewWidth(), list);
                                    mListView.setAdapter(adapter);
                                } else {
                                    // Later pages are appended to the adapter's existing list.
                                    adapter.addNewData(list);
                                }
                            } else {
                                // A non-zero code only shows the server message; the footer and
                                // the list stay as they were.
                                ToastUtil.showShort(getActivity(), response.message);
                            }
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the most recent request is cancelled.
        if (call != null) {
            call.cancel();
        }
    }

}
