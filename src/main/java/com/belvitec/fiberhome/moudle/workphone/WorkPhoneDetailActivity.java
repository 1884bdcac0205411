/*
 * Shows one contact's business-call history. Name, avatar URL, mobile and user id come from the
 * launching intent and are displayed. On each resume the screen posts a query for call records
 * with that mobile number. The returned records are flattened into divider, date-header and detail
 * rows, and an inner adapter inflates one layout per row type. The message button asks the server
 * for a chat group between the current user and the contact, stores the group locally and opens
 * the chat. The call button gets its click listener only when the remaining call time is positive.
 */
package com.belvitec.fiberhome.moudle.workphone;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belvitec.R;
import com.belvitec.fiberhome.base.BaseActivity;
import com.belvitec.fiberhome.base.MyApplication;
import com.belvitec.fiberhome.database.QuanZiGroup;
import com.belvitec.fiberhome.http.CommonServer;
import com.belvitec.fiberhome.http.ResServer;
import com.belvitec.fiberhome.http.Servers;
import com.belvitec.fiberhome.http.request.Request096;
import com.belvitec.fiberhome.http.request.Request165;
import com.belvitec.fiberhome.http.response.Response096;
import com.belvitec.fiberhome.http.response.Response165;
import com.belvitec.fiberhome.moudle.quanzi.QuanZiController;
import com.belvitec.fiberhome.moudle.quanzi.chat.ChatActivity;
import com.belvitec.fiberhome.util.DateUtil;
import com.belvitec.fiberhome.util.GsonUtils;
import com.belvitec.fiberhome.util.MyHttpUtils;
import com.belvitec.fiberhome.util.ToastUtil;
import com.belvitec.opensource.glide.GlideCircleTransform;

import java.util.ArrayList;
import java.util.List;

public class WorkPhoneDetailActivity extends BaseActivity {
    private ImageView avatarView;
    private TextView msgBtn;
    private TextView callBtn;
    private ListView detailList;
    private DetailListAdapter detailListAdapter;
    private TextView userName;

    private String name;
    private String imgUrl;
    private String mobile;
    /**
     * Read from the intent extra "userId". When it is empty, no chat-group request is sent. It is
     * also the id passed to PhoneOutPageActivity.callOut.
     */
    private String callUserId;//被叫id
    /**
     * Set true at the end of initView and cleared on the next onResume, so only the first detail
     * request shows a loading dialog. Later resumes refresh the list without it.
     */
    private boolean isCreate = false;

    /**
     * These three values are also returned by getItemViewType, so they must stay within 0 to
     * getViewTypeCount() minus 1, which is 0..3 here.
     */
    private final static int ITEM_TYPE_DIVIDER = 1;
    private final static int ITEM_TYPE_DATE = 2;
    private final static int ITEM_TYPE_DETAIL = 3;
    /**
     * Reset at the start of every parse. It holds the date string of the previous kept record, so
     * a change starts a new date group.
     */
    private String lastDate;

    @Override
    protected int setContentViewResId() {
        return R.layout.work_phone_detail;
    }

    @Override
    protected void initView() {
        avatarView = getViewById(R.id.avatar_icon);
        msgBtn = getViewById(R.id.message_btn);
        callBtn = getViewById(R.id.call_btn);
        detailList = (ListView) getViewById(R.id.detail_list);
        userName = getViewById(R.id.user_name);
        if (titleView != null) {
            titleView.addLeftDrawableFinish(this);
        }

        msgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestMakeChatGroup();
            }
        });
        detailListAdapter = new DetailListAdapter();
        detailList.setAdapter(detailListAdapter);
        isCreate = true;
    }

    private void requestMakeChatGroup() {
        // With no callee id the user only sees a toast and nothing is posted.
        if (TextUtils.isEmpty(callUserId)) {
            ToastUtil.showShort("该用户没有注册悠趣");
        } else {
            Request096 req = new Request096();
            // The group members are the inherited userId of the current user and the contact's id.
            req.ids = new String[]{userId, callUserId};
            String requestString = GsonUtils.toJson(req);
            showLoadingDialog("圈子创建中..");
            MyHttpUtils.post(false, context, CommonServer.server_network, requestString, new MyHttpUtils.RequestCallback() {
                @Override
                public void success(String result) {
                    dismissLoadingDialog();
                    if (result != null) {
                        Response096 response = GsonUtils.fromJson(result, Response096.class);
                        if (response != null) {
                            if (response.code == 0) {
                                // Called before the empty check, but makeSingleChatGroup itself
                                // ignores an empty groupId, so nothing is stored in that case.
                                makeSingleChatGroup(response.resultMap.groupId, response.resultMap.createdate);//创建会话
                                // An empty groupId with code 0 shows the server message and
                                // returns before finish(), so the user stays on this screen.
                                if (TextUtils.isEmpty(response.resultMap.groupId)) {
                                    ToastUtil.showShort(context, response.message);
                                    return;
                                } else {
                                    // groupId must be a numeric string for Long.parseLong. The
                                    // chat screen opens before this activity finishes.
                                    ChatActivity.intoChat(context, Long.parseLong(response.resultMap.groupId), false);
                                }
                                finish();
                            } else {
                                // A non-zero code only shows the server message. A null result or
                                // an unparsable response is ignored after the dialog has been
                                // dismissed.
                                ToastUtil.showShort(context, response.message);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * 创建通话记录会话
     * 主要需要保存名称和头像
     */
    private void makeSingleChatGroup(String groupId, String createdate) {
        // Reuses the stored group with this id if one exists, otherwise creates it. The owner,
        // join date, type, display name and avatar are overwritten each time, so repeated calls
        // update one record through saveOrUpdate.
        if (!TextUtils.isEmpty(groupId)) {
            QuanZiGroup qzg = QuanZiController.getQuanZiGoup(Long.parseLong(groupId));
            if (qzg == null) {
                qzg = new QuanZiGroup(Long.parseLong(groupId));
            }
            qzg.setOwnerId(Long.parseLong(userId));
            qzg.setJoinDate(createdate);
            qzg.setType(4);
            qzg.setCreateName(name);
            qzg.setUsersPic(imgUrl);
            qzg.saveOrUpdate();
        }
    }

    @Override
    protected void initData() {
        name = getIntent().getStringExtra("name");
        userName.setText(name);
        imgUrl = getIntent().getStringExtra("imgUrl");
        // The avatar path is turned into an absolute URL by ResServer and cropped to a circle. The
        // default avatar shows while the image loads.
        Glide.with(this).load(ResServer.getAbsCommResUrl(imgUrl)).bitmapTransform(new GlideCircleTransform(this)).placeholder(R.drawable.default_touxiang).into(avatarView);

        mobile = getIntent().getStringExtra("mobile");
        callUserId = getIntent().getStringExtra("userId");
        // The callback value is in seconds. Zero or less disables the button and replaces its
        // text. Until a positive value arrives, the button has no click listener, so taps do
        // nothing.
        WorkPhoneUtils.getLeftTime(this, new WorkPhoneUtils.LeftTimeCallback() {
            @Override
            public void callback(long leftTime) {//秒
                if (leftTime <= 0) {
                    callBtn.setText("时长已用完");
                    callBtn.setEnabled(false);
                } else {
                    callBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            PhoneOutPageActivity.callOut(context, callUserId, imgUrl, name, mobile);
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A loading dialog is shown only on the first resume after initView, because isCreate is
        // consumed here.
        boolean showLoading = false;
        if (isCreate) {
            showLoading = true;
            isCreate = false;
        }
        // With a null or empty mobile no request is sent, and the list keeps whatever it showed
        // before.
        if (!TextUtils.isEmpty(mobile)) {
            requestDetailList(showLoading, mobile);
        }
    }

    private void requestDetailList(final boolean showLoading, String mobile) {
        Request165 req = new Request165();
        // The query uses the logged-in user's id from getUserId_2, not the inherited userId used
        // for chat groups.
        req.userId = MyApplication.getApplication().getUserId_2();
        req.contacterNo = mobile;
        if (showLoading) {
            showLoadingDialog();
        }
        MyHttpUtils.post(true, this, Servers.server_network_call, GsonUtils.toJson(req),
                new MyHttpUtils.RequestCallback() {
                    @Override
                    public void success(String result) {
                        // Dismissed only when this call showed the dialog, matching the
                        // showLoading check above.
                        if (showLoading) dismissLoadingDialog();
                        Response165 resp = GsonUtils.fromJson(result, Response165.class);
                        if (resp != null) {
                            if (resp.code == 0) {//记录查询成功
                                // A null resultMap or objList leaves the adapter untouched.
                                if (resp.resultMap != null && resp.resultMap.objList != null) {
                                    if (resp.resultMap.objList.size() == 0) {
                                        showEmptyLay(true);
                                    } else {
                                        parseDetailList(resp.resultMap.objList);
                                    }
                                }
                            } else if (resp.code == 5) {
                                ToastUtil.showShort(resp.message);
                            }
                        }
                    }
                });
    }

    /**
     * Builds the display rows in one pass. For example, records dated A, A, B become divider, date
     * A, detail, detail, divider, date B, detail, which is seven rows. Only the previous kept
     * record is compared, so a date that appears again after a different one gets a second header.
     */
    private void parseDetailList(List<Response165.CallDetail> list) {
        List<DetailItem> displayList = new ArrayList<>();
        lastDate = null;
        for (Response165.CallDetail item : list) {
            // Records without a date string are dropped entirely, with no header and no detail
            // row.
            if (item.datestr == null) {
                continue;
            }
            if (!item.datestr.equals(lastDate)) {
                //添加分隔线
                DetailItem deviderItem = new DetailItem();
                deviderItem.type = ITEM_TYPE_DIVIDER;
                displayList.add(deviderItem);
                //添加同通话记录日期一致的时间
                DetailItem dateItem = new DetailItem();
                dateItem.type = ITEM_TYPE_DATE;
                dateItem.date = item.datestr;
                displayList.add(dateItem);
                lastDate = item.datestr;
            }
            //添加通话记录的当前时间
            DetailItem detailItem = new DetailItem();
            detailItem.type = ITEM_TYPE_DETAIL;
            // The detail row copies the record's type, timestr and statusdes text unchanged.
            detailItem.action = item.type;
            detailItem.time = item.timestr;
            detailItem.duration = item.statusdes;
            displayList.add(detailItem);
        }
        // Replaces the adapter's whole list, so rows from an earlier response are not kept.
        detailListAdapter.setDataList(displayList);
    }

    private void showEmptyLay(boolean show) {
    }

    /**
     * Splits seconds into minutes and seconds and leaves out zero parts. For example, 125 gives
     * "2分5秒", 60 gives "1分" and 0 gives "0秒".
     */
    private String getDisplayDuration(long duration) {
        String timeStr;
        if (duration == 0)
            timeStr = "0秒";
        else {
            timeStr = new String();
            long minu = duration / 60;
            long sces = duration % 60;
            if (minu != 0)
                timeStr = timeStr + minu + "分";
            if (sces != 0)
                timeStr = timeStr + sces + "秒";

        }
        return timeStr;
    }

    /**
     * Which fields are filled depends on type. Date rows use date, detail rows use time, action
     * and duration, and divider rows use none.
     */
    static class DetailItem {
        int type;
        String time;
        String date;
        String action;
        String duration;
    }

    /**
     * Common type so getView can hold either holder in one variable. Divider rows have no holder,
     * so their tag and holder stay null.
     */
    abstract class BaseHolder {

    }

    class DetailHolder extends BaseHolder {
        TextView timeView;
        TextView actionView;
        TextView intervalView;
    }

    class DateHolder extends BaseHolder {
        TextView dateView;
    }

    class DetailListAdapter extends BaseAdapter {
        List<DetailItem> dataList = new ArrayList<>();

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public Object getItem(int i) {
            return dataList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Returning 4 makes types 1 to 3 valid. The ListView only passes a recycled view of the
         * same type, which is what makes the holder casts below match.
         */
        public int getViewTypeCount() {
            return 4;
        }

        @Override
        public int getItemViewType(int position) {
            return dataList.get(position).type;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Stays null for divider rows, whether newly inflated or recycled, and bindView does
            // nothing for them.
            BaseHolder holder = null;
            if (view == null) {
                int type = getItemViewType(i);
                if (type == ITEM_TYPE_DIVIDER) {
                    view = getLayoutInflater().inflate(R.layout.phone_detail_divider_item, viewGroup, false);
                } else if (type == ITEM_TYPE_DATE) {
                    view = getLayoutInflater().inflate(R.layout.workphone_date_item, viewGroup, false);
                    holder = new DateHolder();
                    ((DateHolder) holder).dateView = view.findViewById(R.id.date);
                    view.setTag(holder);
                } else {
                    view = getLayoutInflater().inflate(R.layout.workphone_detail_item, viewGroup, false);
                    holder = new DetailHolder();
                    ((DetailHolder) holder).timeView = view.findViewById(R.id.time);
                    ((DetailHolder) holder).actionView = view.findViewById(R.id.action);
                    ((DetailHolder) holder).intervalView = view.findViewById(R.id.time_interval);
                    view.setTag(holder);
                }
            } else {
                // The recycled view carries the holder set when it was inflated. For a divider
                // this is null.
                holder = (BaseHolder) view.getTag();
            }
            DetailItem item = dataList.get(i);
            bindView(item, holder);
            return view;
        }

        private void bindView(DetailItem item, BaseHolder holder) {
            if (item.type == ITEM_TYPE_DIVIDER) {

            } else if (item.type == ITEM_TYPE_DATE) {
                // Today's date is shown as the word for "today", and any other date is shown as
                // the raw string from the record.
                if (DateUtil.isToday(item.date)) {
                    ((DateHolder) holder).dateView.setText("今天");
                } else {
                    ((DateHolder) holder).dateView.setText(item.date);
                }
            } else if (item.type == ITEM_TYPE_DETAIL) {
                ((DetailHolder) holder).timeView.setText(item.time);
                ((DetailHolder) holder).actionView.setText(item.action);
                ((DetailHolder) holder).intervalView.setText(item.duration);
            }
        }

        public void setDataList(List<DetailItem> list) {
            // Keeps the given list itself rather than a copy, then tells the ListView to redraw.
            dataList = list;
            notifyDataSetChanged();
        }
    }
}
