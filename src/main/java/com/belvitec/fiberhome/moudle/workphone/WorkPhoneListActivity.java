/*
 * Shows the current user's recent business-call records, lets a row be called, opened in detail or
 * deleted, and shows the remaining free call time on the call button. Each onResume fetches the
 * record list with an APP164 request and asks WorkPhoneUtils for the left time. The loading dialog
 * appears only when initData has set isCreated, which onResume then clears. EventBus events of
 * type 1 and 3 trigger the same refreshes later. A successful delete removes the row locally
 * instead of refetching, and registration in initView is paired with unregistration in onDestroy.
 */
package com.belvitec.fiberhome.moudle.workphone;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belvitec.R;
import com.belvitec.fiberhome.base.BaseActivity;
import com.belvitec.fiberhome.base.MyApplication;
import com.belvitec.fiberhome.common.view.CommonDialog;
import com.belvitec.fiberhome.http.ResServer;
import com.belvitec.fiberhome.http.Servers;
import com.belvitec.fiberhome.http.request.Request165;
import com.belvitec.fiberhome.http.request.RequestUserId;
import com.belvitec.fiberhome.http.response.BaseResponse;
import com.belvitec.fiberhome.http.response.Response164;
import com.belvitec.fiberhome.model.Event;
import com.belvitec.fiberhome.moudle.contacts.AllContactSearchActivity;
import com.belvitec.fiberhome.moudle.register_login.control.UserSession;
import com.belvitec.fiberhome.util.DateUtil;
import com.belvitec.fiberhome.util.DialogUtil;
import com.belvitec.fiberhome.util.GsonUtils;
import com.belvitec.fiberhome.util.IntentUtil;
import com.belvitec.fiberhome.util.MyHttpUtils;
import com.belvitec.fiberhome.util.ToastUtil;
import com.belvitec.fiberhome.util.ViewUtils;
import com.belvitec.opensource.glide.GlideCircleTransform;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class WorkPhoneListActivity extends BaseActivity {

    private TextView callText;
    private FrameLayout searchLay;
    private ListView listView;
    private PhoneListAdapter adapter;
    private ViewGroup emptyLay;

    /**
     * Kept so the menu's own delete item can close the menu before it opens the confirm dialog.
     */
    private Dialog dlgMessageMenu;
    /**
     * Set by initData and cleared by the next onResume, so only that resume shows a loading
     * dialog.
     */
    private boolean isCreated = false;

    @Override
    protected int setContentViewResId() {
        return R.layout.work_phone_list;
    }

    @Override
    protected void initView() {
        // Needed for onEventMainThread to receive RefreshWorkPhone events; must stay paired with
        // the unregister in onDestroy or the activity keeps receiving events after it is gone.
        EventBus.getDefault().register(this);

        searchLay = getViewById(R.id.search_layout);
        searchLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Non-company users only get a toast and stay here; company users get the search
                // screen.
                if (!UserSession.session().enterCompany()) {
                    ToastUtil.showShort("您不是企业用户，该功能无法使用");
                } else {
                    // The bar is hidden while the search screen is shown and made visible again by
                    // onResume.
                    searchLay.setVisibility(View.GONE);
                    IntentUtil.goToActivity(WorkPhoneListActivity.this, AllContactSearchActivity.class);
                    // Zero resource ids turn off the enter and exit animations for this switch.
                    overridePendingTransition(0, 0);
                }
            }
        });
        listView = getViewById(R.id.call_list);
        adapter = new PhoneListAdapter();
        listView.setAdapter(adapter);
        callText = getViewById(R.id.call_btn);

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The row is looked up by its list position in the adapter's current data.
                final Response164.CallRecord record = (Response164.CallRecord) adapter.getItem(i);
                if(record != null) {
                    List<DialogUtil.CenterMenuBuidler.Menu> menuList = new ArrayList<>();
                    menuList.add(new DialogUtil.CenterMenuBuidler.Menu("删除", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Closes the menu first so the confirm dialog is not stacked on top of
                            // it.
                            if (dlgMessageMenu != null) dlgMessageMenu.dismiss();

                            final CommonDialog delDialog = new CommonDialog(context);
                            delDialog.setContentText("是否删除与“"+record.name+"”的最近通话？").setCancelText("取消").setComfirmText("确定")
                                    .setComfirmClick(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    delDialog.dismiss();
                                    // The server request and the local removal both use the
                                    // record's mobile number, not its position.
                                    deleteRecord(record.mobile);
                                }
                            }).show();
                        }
                    }));
                    dlgMessageMenu = showOperationDialog(menuList);
                }

                // Returning true consumes the long press, so the item click listener does not also
                // fire.
                return true;
            }
        });
        emptyLay = (ViewGroup) getViewById(R.id.empty_lay);

        if (titleView != null)
            titleView.addLeftDrawableFinish(this);

        callText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IntentUtil.goToActivity(context, ContactPickActivity.class);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Response164.CallRecord record = (Response164.CallRecord) adapter.getItem(i);
                // A plain tap starts a call to the record's number, passing its avatar and name
                // along.
                PhoneOutPageActivity.callOut(WorkPhoneListActivity.this, "", record.txpic, record.name, record.mobile);
            }
        });
    }

    private Dialog showOperationDialog(List<DialogUtil.CenterMenuBuidler.Menu> menuList) {

        return DialogUtil.CenterMenuBuidler.init(this)
                .create(menuList, true, true)
                .show();
    }

    /**
     * Sends an APP167 request for one contact number. On code 0 it posts RefreshWorkPhone(2) and
     * removes the row from the adapter; this activity's own handler ignores type 2. A nonzero code
     * shows the server message, and an unparsable reply only closes the loading dialog.
     */
    private void deleteRecord(final String number) {
        Request165 req = new Request165();
        req.msgId = "APP167";
        req.userId = MyApplication.getApplication().getUserId_2();
        req.contacterNo = number;

        showLoadingDialog("删除中");
        MyHttpUtils.post(true, this, Servers.server_network_call, GsonUtils.toJson(req), new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String result) {
                dismissLoadingDialog();
                BaseResponse resp = GsonUtils.fromJson(result, BaseResponse.class);
                if (resp != null) {
                    if (resp.code == 0) {
                        EventBus.getDefault().post(new Event.RefreshWorkPhone(2));
                        adapter.deleteRecord(number);
                    } else {
                        ToastUtil.showShort(resp.message);
                    }
                }
            }
        });
    }

    @Override
    protected void initData() {
        isCreated = true;
    }

    /**
     * Treats time as seconds and shows whole minutes if there is at least one, otherwise seconds.
     * Example: 125 gives "2分钟", 45 gives "45秒". For 0 or the unknown value -1 from WorkPhoneUtils,
     * -1/60 is 0 and -1%60 is -1, so showTime stays null. The button then reads as used up, turns
     * gray and is disabled.
     */
    private void setLeftTimeText(long time) {
        if(callText != null) {
            String showTime = null;
            long mins = time/60;
            if (mins > 0) {
                showTime = mins + "分钟";
            } else {
                long secs = time%60;
                if (secs > 0)
                    showTime = secs + "秒";
            }
            if (showTime == null) {
                callText.setText("本月免费时长已用完");
                callText.setBackgroundResource(R.drawable.btn_gray);
                callText.setEnabled(false);
            } else {
                callText.setText("免费商务电话（剩余"+showTime+"）");
                callText.setBackgroundResource(R.drawable.btn_blue);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restores the search bar hidden when the search screen was opened.
        searchLay.setVisibility(View.VISIBLE);
        boolean showLoading = false;
        if(isCreated) {
            showLoading = true;
            isCreated = false;
        }
        requestLatestRecord(showLoading);
        refreshLeftTime();
    }

    private void refreshLeftTime() {
        WorkPhoneUtils.getLeftTime(this, new WorkPhoneUtils.LeftTimeCallback() {
            @Override
            public void callback(long leftTime) {
                setLeftTimeText(leftTime);
            }
        });
    }

    /**
     * Loads the recent call list. On code 0 with a list present, an empty list shows the empty
     * layout and a non-empty list replaces the adapter data. Code 5 shows the server message.
     * Other codes, or a reply without a list, leave the screen unchanged.
     */
    private void requestLatestRecord(final boolean showLoading) {
        RequestUserId request = new RequestUserId();
        request.msgId = "APP164";
        request.userId = MyApplication.getApplication().getUserId_2();

        if(showLoading) showLoadingDialog();
        MyHttpUtils.post(true, this, Servers.server_network_call, GsonUtils.toJson(request), new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String result) {
                // Dismisses only when this call showed the dialog, so silent refreshes never close
                // another dialog.
                if(showLoading) dismissLoadingDialog();
                Response164 resp = GsonUtils.fromJson(result, Response164.class);
                if (resp != null) {
                    if (resp.code == 0) {
                        if(resp.resultMap != null && resp.resultMap.objList != null) {
                            if (resp.resultMap.objList.size() == 0) {
                                showEmptyLay(true);
                            } else {
                                showEmptyLay(false);
                                adapter.setData(resp.resultMap.objList);
                            }
                        }
                    } else if (resp.code == 5) {
                        ToastUtil.showShort(resp.message);
                    }
                }

            }
        });
    }

    private void showEmptyLay(boolean visible) {
        ViewUtils.setVisible(emptyLay, visible);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Type 1 reloads the list without a loading dialog and type 3 reloads the left time. Any other
     * type, including the 2 posted after a delete, is ignored here.
     */
    public void onEventMainThread(Event.RefreshWorkPhone event) {
        if(event.type == 1) {
            boolean showLoading = false;
            requestLatestRecord(showLoading);
        } else if(event.type == 3) {
            refreshLeftTime();
        }
    }

    /**
     * Caches a row's child views in its tag, so recycled rows skip the findViewById lookups.
     */
    static class ItemHolder {
        ImageView avatarView;
        TextView nameView;
        TextView timeView;
        ImageView detailView;
    }

    /**
     * Starts with an empty list. setData stores the caller's list itself, and deleteRecord removes
     * entries from that same list.
     */
    class PhoneListAdapter extends BaseAdapter {

        List<Response164.CallRecord> dataList = new ArrayList<>();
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
            // Positions double as ids, so ids are not stable across data changes.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ItemHolder holder;
            // A null view means there is no recycled row, so one is inflated and given a holder.
            // Otherwise the existing holder is reused.
            if(view == null) {
                view = getLayoutInflater().inflate(R.layout.workphone_list_item, viewGroup, false);
                holder = new ItemHolder();
                holder.avatarView = (ImageView) view.findViewById(R.id.avatar_icon);
                holder.nameView = (TextView) view.findViewById(R.id.name);
                holder.timeView = (TextView) view.findViewById(R.id.call_time);
                holder.detailView = (ImageView) view.findViewById(R.id.enter_arrow);
                view.setTag(holder);
            } else {
                holder = (ItemHolder) view.getTag();
            }
            bindView(holder, dataList.get(i));

            return view;
        }

        private void bindView(ItemHolder holder, final Response164.CallRecord item) {
            Glide.with(WorkPhoneListActivity.this)
                    .load(ResServer.getAbsCommResUrl(item.txpic))
                    .bitmapTransform(new GlideCircleTransform(context))
                    .placeholder(R.drawable.default_touxiang)
                    .into(holder.avatarView);

            // Resets the color first because a recycled row may still be red from a previous item
            // with missed calls.
            holder.nameView.setTextColor(0xff3d3d3d);
            String callName;
            // A missed count wins over the total count. Examples: missednum 2 and num 5 give
            // "name（2）" in red; missednum 0 and num 3 give "name（3）" in default color; num 1 gives
            // the bare name.
            if(item.missednum > 0) {
                callName = item.name+"（"+item.missednum+"）";
                holder.nameView.setTextColor(0xFFff3e3e);
            } else if(item.num > 1) {
                callName = item.name+"（"+item.num+"）";
            } else {
                callName = item.name;
            }
            holder.nameView.setText(callName);
            // Any parse or formatting failure falls back to showing the raw date string.
            try {
                holder.timeView.setText(DateUtil.timeInfo2(DateUtil.parse(item.datecreated, "yyyy-MM-dd HH:mm:ss")));
            } catch(Exception e) {
                holder.timeView.setText(item.datecreated);
            }
            // The arrow opens the detail page with the record's name, image, mobile and contact id
            // as extras.
            holder.detailView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle b = new Bundle();
                    b.putString("name", item.name);
                    b.putString("imgUrl", item.txpic);
                    b.putString("mobile", item.mobile);
                    b.putString("userId", item.contacterid);
                    IntentUtil.goToActivity(WorkPhoneListActivity.this, WorkPhoneDetailActivity.class, b);
                }
            });
        }

        public void setData(List<Response164.CallRecord> list) {
            this.dataList = list;
            notifyDataSetChanged();

        }

        /**
         * Removes only the first record with a matching mobile number. The break is required,
         * because continuing the for-each after remove would throw
         * ConcurrentModificationException. An emptied list shows the empty layout.
         */
        public void deleteRecord(String number) {
            for(Response164.CallRecord record : dataList) {
                if(record.mobile.equals(number)) {
                    dataList.remove(record);
                    notifyDataSetChanged();
                    break;
                }
            }
            if(dataList.size() == 0)
                showEmptyLay(true);
        }
    }

    /**
     * Starts this screen from the given activity with no extras.
     */
    public static void into (Activity context) {
        Intent i = new Intent(context, WorkPhoneListActivity.class);
        context.startActivity(i);
    }

}
