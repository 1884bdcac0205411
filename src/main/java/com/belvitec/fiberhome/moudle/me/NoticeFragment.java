/*
 * Shows a paged list of messages inside a pull-to-refresh frame, where the "key" argument
 * ("system" or "reply") picks the request id and the adapter type. initData triggers an automatic
 * refresh. The refresh handler resets the offset and the adapter, then calls requestData. The
 * footer view advances the offset and calls requestData again. Each response either builds the
 * adapter for a first page or appends to it. A touch listener sets the shared yTouchToRefresh
 * flag, which gates whether a pull may start a refresh. The adapter's "del" click opens
 * showDeleteDialog, whose confirm button calls requestDel.
 */
package com.belvitec.fiberhome.moudle.me;

import android.app.Dialog;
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
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.belvitec.R;
import com.belvitec.fiberhome.adapter.MessageSwipeAdapter;
import com.belvitec.fiberhome.base.MyApplication;
import com.belvitec.fiberhome.http.Servers;
import com.belvitec.fiberhome.http.request.Request066;
import com.belvitec.fiberhome.http.request.Request067;
import com.belvitec.fiberhome.http.response.Response066;
import com.belvitec.fiberhome.util.BaseUtils;
import com.belvitec.fiberhome.util.DialogUtil;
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

public class NoticeFragment extends Fragment {

    /**
     * Read from the "key" argument; any value other than "system" or "reply" makes a refresh
     * complete after a delay without sending a request.
     */
    private String type;

    /**
     * Offset sent as req.index; reset to 0 on refresh and raised by 20 per footer click, so after
     * two clicks it is 40.
     */
    private int currIndex;
    public Gson gson = new Gson();
    private View rootView;
    private SwipeListView mListView;

    /**
     * Null means the next successful response creates a new adapter and sets it on the list, so a
     * refresh replaces the list rather than appending to it.
     */
    private MessageSwipeAdapter adapter;
    /**
     * Holds only the list request from requestData, so onDestroy can cancel it; delete requests
     * are not stored here.
     */
    private RequestCall call;
    private int mTouchSlop;
    /**
     * Written by the list's touch listener and read by checkCanDoRefresh, so a pull only refreshes
     * after a move larger than mTouchSlop.
     */
    private boolean yTouchToRefresh = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in a field and reused when the fragment's view is recreated.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_message_item, container, false);
        }
        // Throws if the fragment was created without an arguments bundle.
        type = getArguments().getString("key");
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The list and header setup runs once per fragment instance, but a refresh is scheduled on
        // every call.
        if (mListView == null) {
            initView();
        }
        initData();
    }

    private TextView txLoadMore;

    private void initView() {
        ViewConfiguration configuration = ViewConfiguration.get(getActivity());
        mTouchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(configuration);

        mListView = (SwipeListView) rootView.findViewById(R.id.listView);
        mListView.setOnTouchListener(new View.OnTouchListener() {

            private float downY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        // Zero marks "no start yet", so the first MOVE of a gesture records its
                        // start; ACTION_DOWN is not handled.
                        if (downY == 0) {
                            downY = event.getRawY();
                        }
                        // The distance ignores direction: with a slop of 16, a start of 300 and a
                        // current position of 320, the distance is 20, which is greater than 16,
                        // so the flag is set.
                        if (!yTouchToRefresh && Math.abs(downY - event.getRawY()) > mTouchSlop) {
                            yTouchToRefresh = true;
                        }
                        LogUtil.e("yTouchToRefresh:" + yTouchToRefresh + ",downY:" + downY + ",currY:" + event.getRawY() + ",mTouchSlop:" + mTouchSlop);
                        break;
                    case MotionEvent.ACTION_UP:
                        // Clears the start and the flag so the next gesture has to exceed the slop
                        // again.
                        downY = 0;
                        yTouchToRefresh = false;
                        break;
                }
                // Returning false leaves the event to the list's own scrolling and swiping.
                return false;
            }
        });
        mPtrFrameLayout = (PtrFrameLayout) rootView.findViewById(R.id.material_style_ptr_frame);
        PtrClassicDefaultHeader header = new PtrClassicDefaultHeader(getActivity());
        header.setPadding(0, BaseUtils.dip(getActivity(), 15), 0, 0);

        mPtrFrameLayout.setDurationToCloseHeader(1500);
        mPtrFrameLayout.setHeaderView(header);
        mPtrFrameLayout.addPtrUIHandler(header);

        mPtrFrameLayout.setPtrHandler(new PtrHandler() {

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Both conditions must hold: the list is scrolled to its top and the current
                // gesture has moved past the slop.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, mListView, header) && yTouchToRefresh;
            }

            @Override
            public void onRefreshBegin(final PtrFrameLayout frame) {
                adapter = null;
                currIndex = 0;
                if ("system".equals(type)) {
                    requestData(currIndex, "APP066", 0, mPtrFrameLayout);
                } else if ("reply".equals(type)) {
                    requestData(currIndex, "APP141", 1, mPtrFrameLayout);
                } else {
                    // Without a matching type nothing is loaded, so the header is closed after 400
                    // ms instead of staying open.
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
        // The width of -1 matches the parent, and the height is 50 dp.
        txLoadMore.setLayoutParams(new AbsListView.LayoutParams(-1, BaseUtils.dip(MyApplication.getApplication(), 50)));
        txLoadMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The footer stays disabled and greyed until the success callback enables it
                // again, so repeated taps cannot send overlapping page requests.
                txLoadMore.setEnabled(false);
                txLoadMore.setTextColor(0xff787878);
                currIndex += 20;
                if ("system".equals(type)) {
                    requestData(currIndex, "APP066", 0, mPtrFrameLayout);
                } else if ("reply".equals(type)) {
                    requestData(currIndex, "APP141", 1, mPtrFrameLayout);
                }
            }
        });
        // The footer is added only once, because initView runs once per fragment instance.
        mListView.addFooterView(txLoadMore);

    }

    private PtrFrameLayout mPtrFrameLayout;

    private void initData() {
        // The 100 ms delay lets the frame lay out first; autoRefresh(false) leads to
        // onRefreshBegin, which sends the first request.
        mPtrFrameLayout.postDelayed(new Runnable() {

            @Override
            public void run() {
                mPtrFrameLayout.autoRefresh(false);
            }
        }, 100);
    }

    private final int pageSize = 20;

    /**
     * The caller sets index, the request id and msgType (0 for system, 1 for reply); the adapter
     * type is derived again from the type field in the callback.
     */
    private void requestData(final int index, String msgId, int msgType, final PtrFrameLayout frame) {
        Request066 req = new Request066();
        req.index = index;
        req.msgId = msgId;
        // The stored user id is parsed as an integer, so a non-numeric id throws
        // NumberFormatException.
        req.userID = Integer.valueOf(MyApplication.getApplication().getUserId_2());
        String requestString = gson.toJson(req);
        LogUtil.i(requestString);
        txLoadMore.setText("正在加载");
        // When the fragment is detached, no request is sent and call keeps its previous value.
        if (getActivity() != null)
            call = MyHttpUtils.post(false, true, getActivity(), Servers.server_network_user, requestString, new MyHttpUtils.RequestCallback() {
                @Override
                public void success(String result) {

                    // The footer is enabled and the refresh is completed before parsing, so this
                    // happens for any result, including a null result or an error code.
                    txLoadMore.setEnabled(true);
                    txLoadMore.setTextColor(0xff3d3d3d);
                    frame.refreshComplete();
                    if (result != null) {
                        LogUtil.i("result:" + result);
                        Response066 response = GsonUtils.fromJson(result, Response066.class);
                        if (response != null) {
                            if (response.code == 0) {
                                List<Response066.Message> list = response.resultMap.messageList;
                                // An empty page marks the end of the data: the footer is disabled
                                // and its text changes, so no more pages are requested.
                                if (list.size() != 0) {
                                    txLoadMore.setText("点击加载更多");
                                } else {
                                    txLoadMore.setEnabled(false);
                                    txLoadMore.setTextColor(0xff787878);
                                    txLoadMore.setText("数据加载完毕");
                                }
                                if (adapter == null) {
                                    // Types other than "system" and "reply" fall back to "0".
                                    String mType = "0";
                                    if ("system".equals(type)) {
                                        mType = "0";
                                    } else if ("reply".equals(type)) {
                                        mType = "1";
                                    }
                                    adapter = new MessageSwipeAdapter(NoticeFragment.this, mType, getActivity(), mListView.getRightViewWidth(), new MessageSwipeAdapter.IOnItemRightClickListener() {
                                        @Override
                                        public void onRightClick(View v, String type, int messageId, String messageType, int position) {
                                            if ("del".equals(type)) {
                                                showDeleteDialog(messageId, messageType, position);
                                            }
                                        }
                                    }, list);
                                    mListView.setAdapter(adapter);
                                } else {
                                    adapter.addNewData(list);
                                }
                            } else {
                                // A non-zero code leaves the list unchanged and shows the server's
                                // message.
                                ToastUtil.showShort(getActivity(), response.message);
                            }
                        }
                    }
                }
            });
    }


    /**
     * Uses request id APP068 on server_network rather than the list's server, and passes the user
     * id without parsing it.
     */
    private void requestDel(int messageID, String MessageType, final int position) {
        Request067 req = new Request067();
        req.msgId = "APP068";
        req.messageID = messageID;
        req.messageType = MessageType;
        req.userID = MyApplication.getApplication().getUserId_2();
        String requestString = gson.toJson(req);
        LogUtil.i(getActivity(), "消息 请求：\n" + requestString);
        MyHttpUtils.post(getActivity(), Servers.server_network, requestString, new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String result) {
                if (result != null) {
                    LogUtil.i(getActivity(), "消息 响应：\n" + result);
                    Response066 response = GsonUtils.fromJson(result, Response066.class);
                    if (response != null) {
                        if (response.code == 0) {
                            // Closes the swiped-open row before removing the item at the position
                            // captured when the dialog was opened.
                            mListView.hiddenLastOpenedItem();
                            adapter.removeItem(position);
                        } else {
                            ToastUtil.showShort(getActivity(), response.message);
                        }
                    }
                }
            }
        });

    }

    /**
     * The host activity is cast to MyMessage2Activity, so this throws ClassCastException when the
     * fragment is hosted by any other activity.
     */
    public void showDeleteDialog(final int messageId, final String messgeType, final int position) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_confirm_style_blue_update, null);
        final Dialog dialog = DialogUtil.getMenuDialog((MyMessage2Activity) getActivity(), view, Gravity.CENTER);
        TextView txTitle = (TextView) dialog.findViewById(R.id.tx_title);
        TextView txContent = (TextView) dialog.findViewById(R.id.tx_msg);
        Button dialogBtnOK = (Button) dialog.findViewById(R.id.btn_confirm);
        dialogBtnOK.setText("删除");
        Button dialogBtnCancel = (Button) dialog.findViewById(R.id.btn_cancel);
        txTitle.setText("提示");
        txContent.setText("确认删除该消息吗?");
        dialogBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialogBtnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog closes at once, and the row is removed only when the server reports
                // success.
                dialog.dismiss();
                requestDel(messageId, messgeType, position);
            }
        });
        dialog.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the pending list request so its callback cannot update views after destruction.
        if (call != null)
            call.cancel();
    }
}
