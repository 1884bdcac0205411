/*
 * Shows a photo vote in which each topic from the launching intent becomes a row with a title and
 * a grid of options, and submits the chosen options to the server. initView reads the topics and
 * settings from the intent extras. initData then builds one row per topic and tags each grid with
 * its row index, so getSelectCount, onClick and onActivityResult can find it again with
 * findViewWithTag. Tapping a cell opens PhotoActivity3 with that row's option list, and the list
 * it returns replaces the adapter's list for that row. Submitting gathers the selected options
 * from every adapter, checks the total against selectcount and posts them, opening
 * TouPiaoResultActivity on success.
 */
package com.belvitec.fiberhome.moudle.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belvitec.R;
import com.belvitec.fiberhome.base.BaseActivity;
import com.belvitec.fiberhome.common.view.TitleView;
import com.belvitec.fiberhome.http.Servers;
import com.belvitec.fiberhome.http.request.Request008;
import com.belvitec.fiberhome.http.response.ResponseCommon;
import com.belvitec.fiberhome.model.Topic;
import com.belvitec.fiberhome.util.GsonUtils;
import com.belvitec.fiberhome.util.IntentUtil;
import com.belvitec.fiberhome.util.LogUtil;
import com.belvitec.fiberhome.util.MyHttpUtils;
import com.belvitec.fiberhome.util.ToastUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TouPiaoActivity extends  BaseActivity implements View.OnClickListener {
    private TextView title;
    private LinearLayout viewHolder;
    /**
     * After initData this holds the loop counter's last value, topicList.size() - 1, and every
     * cell click sends it as the request code; onActivityResult finds the row from the result's
     * "position" extra instead.
     */
    private int index = -1;
    private List<Topic> topicList;

    private String name;
    private String activityId;
    private TitleView titleView;
    /**
     * Read from the "urlType" extra with a default of -1, and also handed to each ImageAdapter.
     */
    private int urlType;
    private ScrollView mScrollView;
    private String digest;
    /**
     * Upper limit on selected options summed across all topics, parsed from the "selectcount"
     * string extra.
     */
    private int selectcount;
    private View vSubmit;


    @Override
    protected int setContentViewResId() {
        return R.layout.activity_activity_toupiao;
    }

    /**
     * Once the current total reaches the limit it shows the limit toast and returns false, so one
     * more selection is allowed only while the total is below it; with selectcount 3 and three
     * already chosen it refuses.
     */
    public boolean isCanSelect() {
        int total = getSelectCount();
        if (total >= selectcount) {
            ToastUtil.showShort(context, "最多只能选择" + selectcount + "张");
            return false;
        }
        return true;
    }

    /**
     * 获取总共选择的数量
     *
     * @return
     */
    public int getSelectCount() {
        int total = 0;
        // Row i of viewHolder matches topic i because initData adds the rows in topicList order.
        for (int i = 0; i < topicList.size(); i++) {
            // For a topic with exactly one option the flag is read from the topic model; any other
            // topic is counted from its grid adapter's list, which onActivityResult may have
            // replaced with the list PhotoActivity3 returned.
            if (topicList.get(i).optionList.size() == 1) {
                for (int j = 0; j < topicList.get(i).optionList.size(); j++) {
                    if (topicList.get(i).optionList.get(j).isSelect) {
                        total++;
                    }
                }
            } else {
                LinearLayout childView = (LinearLayout) viewHolder.getChildAt(i);
                // The tag is the boxed row index set in initData, so findViewWithTag(i) returns
                // the grid of row i.
                GridView gridView = (GridView) childView.findViewWithTag(i);
                ImageAdapter adapter = (ImageAdapter) gridView.getAdapter();
                List<Topic.Option> list = adapter.getList();
                for (int j = 0; j < list.size(); j++) {
                    Topic.Option option = list.get(j);
                    if (option.isSelect) {
                        total++;
                    }
                }
            }
        }
        return total;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_outdoor_commit:
                List<Topic.Answer> answerList = new ArrayList<>();
                int total = 0;
                // Iterates over the built rows rather than topicList and reads each row's current
                // adapter list; the two line up because initData adds one row per topic.
                for (int i = 0; i < viewHolder.getChildCount(); i++) {
                    LinearLayout childView = (LinearLayout) viewHolder.getChildAt(i);
                    GridView gridView = (GridView) childView.findViewWithTag(i);
                    ImageAdapter adapter = (ImageAdapter) gridView.getAdapter();
                    List<Topic.Option> list = adapter.getList();
                    for (int j = 0; j < list.size(); j++) {
                        Topic.Option option = list.get(j);
                        if (option.isSelect) {
                            total++;
                            // Each Answer carries the topic id, the option id and a type value of
                            // 1; the text vote screen sends 2.
                            answerList.add(new Topic.Answer(topicList.get(i).id + "", option.id + "", 1));
                        }
                    }
                }
                // Submitting stops when nothing is chosen; with selectcount 2, three chosen photos
                // are stopped by the next check.
                if (total == 0) {
                    ToastUtil.showShort(context, "请先选择照片");
                    return;
                }
                if (total > selectcount) {
                    ToastUtil.showShort(context, "最多只能选择" + selectcount + "张");
                    return;
                }

                requestData(answerList);
                break;
            default:
                break;
        }
    }

    public void requestData(List<Topic.Answer> answerList) {
        // Disabled before the request so repeated taps cannot send the vote twice; it is
        // re-enabled on a null result or a non-zero code, and the screen finishes on success.
        vSubmit.setEnabled(false);
        Request008 request = new Request008();
        // The request uses the userId and gson instance inherited from BaseActivity.
        request.msgId = "APP018";
        request.userId = userId;
        request.activityId = activityId;
        request.answerList = answerList;
        String requestString = gson.toJson(request);
        LogUtil.i(context, requestString);
        MyHttpUtils.post(context, Servers.server_network, requestString, new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String result) {
                if (result == null) {
                    if (vSubmit != null) {
                        vSubmit.setEnabled(true);
                    }
                } else {
                    LogUtil.i(context, result);
                    ResponseCommon response = GsonUtils.fromJson(result, ResponseCommon.class);
                    if (response != null) {
                        if (response.code == 0) {
                            ToastUtil.showShort(context, "投票成功");
                            Bundle bundle = new Bundle();
                            bundle.putString("activityId", activityId);
                            bundle.putString("name", name);
                            bundle.putString("digest", digest);
                            // selectcount is passed on as a string, the same form in which it was
                            // read.
                            bundle.putString("selectcount",selectcount+"");
                            IntentUtil.goToActivity(context, TouPiaoResultActivity.class, bundle);
                            finish();
                        } else {
                            if (vSubmit != null) {
                                vSubmit.setEnabled(true);
                            }
                            ToastUtil.showShort(context, response.message);
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void initView() {
        title = (TextView) findViewById(R.id.activity_toupiao_title);
        titleView = (TitleView) findViewById(R.id.titleView);
        mScrollView = (ScrollView) findViewById(R.id.scrollview);
        viewHolder = (LinearLayout) findViewById(R.id.toupiao_tupian_view);
        vSubmit = findViewById(R.id.activity_outdoor_commit);
        vSubmit.setOnClickListener(this);
        // All later setup depends on this list; when it is missing the method stops before reading
        // the other extras.
        topicList = (List<Topic>) getIntent().getSerializableExtra("list");
        if (topicList == null) {
            ToastUtil.showShort(context, "数据异常");
            return;
        }
        // Integer.parseInt throws NumberFormatException if the extra is absent or not numeric.
        selectcount = Integer.parseInt(getIntent().getExtras().getString("selectcount"));
        activityId = getIntent().getExtras().getString("activityId");
        digest = getIntent().getExtras().getString("digest");
        name = getIntent().getExtras().getString("name");
        urlType = getIntent().getIntExtra("urlType", -1);
        // The literal text "null" is treated like an empty digest, so the title falls back to the
        // activity name.
        if (TextUtils.isEmpty(digest) || "null".equals(digest)) {
            digest = name;
        }
        // The suffix marks single choice when the limit is 1 and otherwise states the maximum,
        // shown in blue through Html.fromHtml.
        if (selectcount == 1) {
            title.setText(Html.fromHtml(digest + "<font color = #0079FE>(单选)</font>"));
        } else {
            title.setText(Html.fromHtml(digest + "<font color = #0079FE>(最多选" + selectcount + "项)</font>"));
        }
        mScrollView.smoothScrollTo(0, 10);
        addLeftReturnMenu();

    }

    @Override
    protected void initData() {
        for (int i = 0; i < topicList.size(); i++) {
            index = i;
            View convertView = View.inflate(context, R.layout.activity_activity_toupiao_item, null);
            final GridView gridView = (GridView) convertView.findViewById(R.id.toupiao_item_noScrollgridview);
            // urlType 0 gives a two-column grid; any other value, including the default of -1,
            // gives one column.
            if (urlType == 0) {
                gridView.setNumColumns(2);
            } else {
                gridView.setNumColumns(1);
            }
            TextView name = (TextView) convertView.findViewById(R.id.toupiao_item_name);
            name.setText(topicList.get(i).title);
            final ImageAdapter adapter = new ImageAdapter(gridView, this, topicList.get(i).optionList, selectcount, urlType);
            // The tag must be the Integer row index, because getSelectCount, onClick and
            // onActivityResult look the grid up with findViewWithTag using that index.
            gridView.setTag(i);
            gridView.setAdapter(adapter);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("position", position);
                    // myPosition comes from the grid's tag to identify the row being edited, and
                    // getSelectCount passes the current total across all rows alongside the limit.
                    bundle.putInt("myPosition", (Integer) gridView.getTag());
                    bundle.putInt("selectcount", selectcount);
                    bundle.putInt("getSelectCount", getSelectCount());
                    bundle.putSerializable("list", (Serializable) adapter.getList());
                    // The request code is the field index, not this row's i.
                    IntentUtil.gotoActivityForResult(TouPiaoActivity.this, PhotoActivity3.class, index, bundle);
                }
            });
            viewHolder.addView(convertView);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.i(context, requestCode + "");
        // The row is picked by the returned intent's "position" extra, and its "list" extra
        // replaces that row's option list before the grid is refreshed; requestCode is only
        // logged.
        int position = data.getExtras().getInt("position");
        LinearLayout childView = (LinearLayout) viewHolder.getChildAt(position);
        GridView gridView = (GridView) childView.findViewWithTag(position);
        ImageAdapter adapter = (ImageAdapter) gridView.getAdapter();
        List<Topic.Option> dataList = (List<Topic.Option>) data.getExtras().getSerializable("list");
        adapter.setList(dataList);
        adapter.notifyDataSetChanged();
        super.onActivityResult(requestCode, resultCode, data);
    }

}
