/*
 * Lists per-department statistics for one activity. request046 posts an APP046 query with the
 * activityId, userId and department from the launching intent, and on code 0 refreshUI copies the
 * returned statistics into the list behind adapter and notifies it. Each row shows the last part
 * of the department name, the number of participants, and the average score to one decimal place.
 */
package com.belvitec.fiberhome.moudle.activity;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvitec.R;
import com.belvitec.fiberhome.base.BaseActivity;
import com.belvitec.fiberhome.http.Servers;
import com.belvitec.fiberhome.http.request.Request046;
import com.belvitec.fiberhome.http.response.Response046;
import com.belvitec.fiberhome.http.response.Response046.Statistic;
import com.belvitec.fiberhome.util.GsonUtils;
import com.belvitec.fiberhome.util.LogUtil;
import com.belvitec.fiberhome.util.MyHttpUtils;

import java.util.ArrayList;
import java.util.List;

public class ParticipantsRate3Actvity extends BaseActivity {

    private TextView txBTitle;
    private ListView listView;
    private TextView txCountInfo;
    private String activityId;
    private String userId;
    private String department;

    /**
     * Backing list for adapter; it holds no rows until a reply arrives.
     */
    private final List<Statistic> statistics = new ArrayList<>();

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_participation_rate3;
    }

    @Override
    protected void initView() {
        addLeftReturnMenu();
        activityId = getIntent().getStringExtra("activityId");
        userId = getIntent().getStringExtra("userId");
        department = getIntent().getStringExtra("department");

        txBTitle = (TextView) findViewById(R.id.tx_mtitle);
        txCountInfo = (TextView) findViewById(R.id.tx_count);
        listView = (ListView) findViewById(R.id.mlistview);
        // The adapter is attached while statistics is empty, so the list stays blank until
        // refreshUI runs.
        listView.setAdapter(adapter);
    }

    @Override
    protected void initData() {
        request046();
    }

    private void request046() {
        showLoadingDialog("查询中");
        Request046 request = new Request046();
        request.msgId = "APP046";
        request.activityId = activityId;
        request.userId = userId;
        request.department = department;
        String requestString = gson.toJson(request);
        LogUtil.i("Task", requestString);

        MyHttpUtils.post(true, true, context, Servers.server_network, requestString, new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String result) {
                dismissLoadingDialog();
                // A null result only shows a "no data" toast; a non-zero code shows the server
                // message instead.
                if (result == null) {
                    Toast.makeText(context,"暂无数据",Toast.LENGTH_SHORT).show();
                } else {
                    Log.e("Task", "mytask:" + result);
                    Response046 resp046 = GsonUtils.fromJson(result, Response046.class);
                    if (resp046 != null) {
                        Log.e("Task", "mytask:" + "解析成功");
                        if (resp046.code == 0) {
                            refreshUI(resp046);
                        } else {
                            Toast.makeText(context, resp046.message, Toast.LENGTH_SHORT).show();
                        }
                    }
                }

            }
        });
    }

    private void refreshUI(Response046 resp046) {
        // Clearing first lets a repeated reply replace the rows instead of adding to them.
        statistics.clear();
        statistics.addAll(resp046.resultMap.statistics);
        adapter.notifyDataSetChanged();
    }

    private BaseAdapter adapter = new BaseAdapter() {


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(ParticipantsRate3Actvity.this).inflate(R.layout.item_participation_rate3, null);
                viewHolder = new ViewHolder();
                // The holder is stored as the row's tag, so a recycled row skips the findViewById
                // lookups below.
                convertView.setTag(viewHolder);
                viewHolder.txDeptname = (TextView) convertView.findViewById(R.id.tx_deptname);
                viewHolder.txJoincount = (TextView) convertView.findViewById(R.id.tx_joincount);
                viewHolder.txScore = (TextView) convertView.findViewById(R.id.tx_score);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            Statistic s = statistics.get(position);

            // Only the last "-"-separated segment is shown: "A-B-C" shows "C", and a name without
            // "-" is shown whole.
            String[] deInfo = s.department.split("-");
            String deName = deInfo[deInfo.length - 1];

            viewHolder.txDeptname.setText(deName);
            // For example, a joinNum of 12 gives "(12人参与)".
            String joinInfo = "(" + s.joinNum + "人参与" + ")";
            viewHolder.txJoincount.setText(joinInfo);
            // avgScore arrives as a string and is rounded to one decimal, so "86.47" shows "86.5".
            // A value that is not a number throws NumberFormatException, and the default locale
            // decides the decimal separator.
            String avgScore = String.format("%.1f",Float.valueOf(s.avgScore));
            viewHolder.txScore.setText(avgScore);

            return convertView;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            return statistics.get(position);
        }

        @Override
        public int getCount() {
            return statistics.size();
        }

        // Caches a row's three text views, kept as that row's tag.
        class ViewHolder {
            TextView txDeptname;
            TextView txJoincount;
            TextView txScore;
        }
    };

}
