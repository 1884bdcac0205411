/*
 * Builds the same department participation list as the "APP055" screen, but sends message id
 * "APP047" and adds an empty-state view. Intent extras feed a single request in initData. A
 * successful reply with a non-empty "statistics" list is bound to MyAdapter, which renders each
 * department row with a short name, counts and a progress bar. A null reply, an empty resultMap,
 * an empty map or list, or a nonzero code makes emptyView visible instead; a nonzero code also
 * toasts the server message.
 */
package com.belvitec.fiberhome.moudle.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.belvitec.R;
import com.belvitec.fiberhome.base.BaseActivity;
import com.belvitec.fiberhome.http.Servers;
import com.belvitec.fiberhome.http.request.Request008;
import com.belvitec.fiberhome.model.ParticipantsRateInfo;
import com.belvitec.fiberhome.util.GsonUtils;
import com.belvitec.fiberhome.util.LogUtil;
import com.belvitec.fiberhome.util.MyHttpUtils;
import com.belvitec.fiberhome.util.MyTextUtils;
import com.belvitec.fiberhome.util.ToastUtil;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 参与人比例
 */
public class ParticipantsRateActvity extends BaseActivity {
    private ListView listView;
    private View emptyView;
    private String activityId;
    private String userId;
    private String department;

    @Override
    protected void initView() {
        addLeftReturnMenu();
        // These extras are copied into the request by requestData, so they must be read before
        // initData triggers it; absent extras remain null.
        activityId = getIntent().getStringExtra("activityId");
        userId = getIntent().getStringExtra("userId");
        department = getIntent().getStringExtra("department");
        // Hidden or shown only by the callback below; nothing here sets it visible at start.
        emptyView = findViewById(R.id.emptyview);
        listView = (ListView) findViewById(R.id.mlistview);
    }

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_participation_rate;
    }

    @Override
    protected void initData() {
        requestData();
    }

    private void requestData() {
        showLoadingDialog("查询中");
        Request008 request = new Request008();
        // Selects the server query; the request object and reply shape are otherwise identical to
        // the "APP055" screen.
        request.msgId = "APP047";
        request.activityId = activityId;
        request.userId = userId;
        request.department = department;
        String requestString = gson.toJson(request);
        LogUtil.i(context, requestString);
        MyHttpUtils.post(true, true, context, Servers.server_network, requestString, new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String result) {
                dismissLoadingDialog();
                // A null reply shows the empty view rather than leaving a blank list.
                if (result == null) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    LogUtil.i(context, result);
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        Integer code = jsonObject.getInt("code");
                        // Only code 0 is parsed further; any other code shows the empty view and
                        // the server's "message". A missing "code" throws into the catch.
                        if (null != code && code == 0) {
                            String json = jsonObject.getString("resultMap");
                            if (MyTextUtils.isEmpty(json)) {
                                emptyView.setVisibility(View.VISIBLE);
                            } else {
                                // The anonymous TypeToken subclass keeps the generic type
                                // Map<String, List<ParticipantsRateInfo>> at runtime so Gson can
                                // build typed lists.
                                Map<String, List<ParticipantsRateInfo>> data = GsonUtils.fromJson(json, new TypeToken<Map<String, List<ParticipantsRateInfo>>>() {}.getType());
                                if (data != null && data.size() > 0) {
                                    // Every branch that does not set an adapter shows emptyView,
                                    // so the user sees either rows or the empty state.
                                    if (data.get("statistics") != null && data.get("statistics").size() > 0) {
                                        MyAdapter adapter = new MyAdapter(data.get("statistics"));
                                        listView.setAdapter(adapter);
                                    }else {
                                        emptyView.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    emptyView.setVisibility(View.VISIBLE);
                                }
                            }
                        } else {
                            emptyView.setVisibility(View.VISIBLE);
                            ToastUtil.showShort(context, jsonObject.getString("message"));
                        }
                    } catch (JSONException e) {
                        // A malformed reply is only printed; unlike the other failure paths,
                        // emptyView stays as it was.
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * 列表适配器
     */
    class MyAdapter extends BaseAdapter {
        private List<ParticipantsRateInfo> data;

        public MyAdapter(List<ParticipantsRateInfo> data) {
            this.data = data;
        }

        @Override
        public int getCount() {
            // Zero rows when the list is null, so the ListView shows nothing instead of throwing.
            return null == data ? 0 : data.size();
        }

        @Override
        public Object getItem(int poistion) {
            return null == data ? null : data.get(poistion);
        }

        @Override
        public long getItemId(int id) {
            // Positions double as row ids.
            return id;
        }

        @Override
        public View getView(int poistion, View view, ViewGroup parentView) {
            ViewHolder viewHolder = null;
            // A new row is inflated and its views cached in a holder only when the ListView has no
            // view to recycle; otherwise the tag supplies the cached holder.
            if (view == null) {
                view = LayoutInflater.from(ParticipantsRateActvity.this).inflate(R.layout.item_participation_rate, null);
                viewHolder = new ViewHolder();
                viewHolder.deptName = (TextView) view.findViewById(R.id.tv_deptname);
                viewHolder.tvDesc = (TextView) view.findViewById(R.id.tv_desc);
                viewHolder.viewProgress = (ProgressView) view.findViewById(R.id.view_progress);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            ParticipantsRateInfo info = data.get(poistion);
            // 只显示最后一个“-”之后的部门名称
            String dept = info.department;
            // Strips any dash-separated prefix, e.g. "X-Y" gives "Y"; a name without a dash is
            // kept whole because lastIndexOf returns -1.
            dept = dept.substring(dept.lastIndexOf("-") + 1);
            viewHolder.deptName.setText(dept);
            // The percentage is truncated toward zero, e.g. joinPecent 0.999 gives 99, so "99%" is
            // shown until the fraction reaches 1.
            viewHolder.tvDesc.setText(String.format(getString(R.string.percent), info.joinNum, info.totalNum, (int) (info.joinPecent * 100) + "%"));
            // Converting through a string turns the fraction into a float with the same digits,
            // e.g. 0.5 becomes 0.5f.
            viewHolder.viewProgress.setProgress(Float.parseFloat(info.joinPecent + ""));

            return view;
        }
    }

    // 复用
    class ViewHolder {
        public TextView deptName;
        public TextView tvDesc;
        public ProgressView viewProgress;
    }
}
