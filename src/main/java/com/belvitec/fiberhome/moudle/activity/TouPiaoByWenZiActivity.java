/*
 * Shows a text vote for the first topic passed in the intent: it lists that topic's options with a
 * selected or unselected icon and submits the chosen ones to the server. All setup happens in
 * initView. It reads the extras, builds MyAdapter over the topic's option list and installs a
 * click listener that toggles each option's isSelect flag within the limit held in selectcount.
 * onClick collects the flagged options into answers, and commitData posts them, opening
 * TouPiaoResultActivity and finishing when the server returns code 0.
 */
package com.belvitec.fiberhome.moudle.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belvitec.R;
import com.belvitec.fiberhome.base.BaseActivity;
import com.belvitec.fiberhome.base.MyBaseAdapter;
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

import java.util.ArrayList;
import java.util.List;

public class TouPiaoByWenZiActivity extends BaseActivity implements View.OnClickListener {
    private TextView title;
    private TextView activity_outdoor_commit;
    private ListView mListView;
    private List<Topic> topicList;
    /**
     * Kept as the raw string extra; it is compared with "1" for the title and parsed with
     * Integer.parseInt on every click, so it must hold an integer.
     */
    private String selectcount;
    private String activityId; // 每个活动的id
    private MyAdapter myAdapter;
    /**
     * The first entry of topicList; any further topics are neither shown nor submitted.
     */
    private Topic topic;
    private TitleView titleView;
    private ScrollView mScrollView;
    private String name;
    private String digest;

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_activity_toupiao_wenzi;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_outdoor_commit:
                List<Topic.Answer> answerList = new ArrayList<>();
                // Each selected option becomes an Answer with type value 2, filed under the single
                // topic's id.
                for (int i = 0; i < myAdapter.list.size(); i++) {
                    Topic.Option option = myAdapter.list.get(i);
                    if (option.isSelect) {
                        answerList.add(new Topic.Answer(topic.id + "", option.id + "", 2));
                    }
                    // The empty check runs on the last pass, after every option has been examined;
                    // with nothing selected the toast shows and the button stays enabled.
                    if (i + 1 == myAdapter.list.size()) {
                        if (answerList.size() == 0) {
                            ToastUtil.showShort(context, "还没有选择");
                            return;
                        }
                    }
                }
                // Stays disabled until the request's callback runs, which re-enables it as its
                // first step, so a second tap cannot send while a request is pending.
                activity_outdoor_commit.setEnabled(false);
                commitData(answerList);
                break;
        }
    }

    /**
     * 提交数据的方法
     *
     * @param answerList
     */
    private void commitData(List<Topic.Answer> answerList) {
        Request008 request = new Request008();
        request.msgId = "APP018";
        request.userId = userId;
        // Concatenating with "" turns a null activityId into the string "null".
        request.activityId = activityId + "";
        request.answerList = answerList;
        String requestString = gson.toJson(request);
        LogUtil.i(context, requestString);
        MyHttpUtils.post(context, Servers.server_network, requestString, new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String result) {
                activity_outdoor_commit.setEnabled(true);
                if (result == null) {
                    // A null result is reported as a network error.
                    ToastUtil.showShort(context, R.string.net_error);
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
                            // selectcount is forwarded unchanged, as the string it was read as.
                            bundle.putString("selectcount", selectcount);
                            IntentUtil.goToActivity(context, TouPiaoResultActivity.class, bundle);
                            finish();
                        } else {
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
        activity_outdoor_commit = (TextView) findViewById(R.id.activity_outdoor_commit);
        mListView = (ListView) findViewById(R.id.activity_toupiao_mlistView);

        titleView = (TitleView) findViewById(R.id.titleView);
        mScrollView = (ScrollView) findViewById(R.id.scrollview);

        activity_outdoor_commit.setOnClickListener(this);
        topicList = (List<Topic>) getIntent().getSerializableExtra("list");
        digest = getIntent().getExtras().getString("digest");
        // A missing list leaves the submit button disabled and skips the rest of the setup; digest
        // is read first, so it is set either way.
        if (topicList == null) {
            activity_outdoor_commit.setEnabled(false);
            ToastUtil.showShort(context, "数据异常");
            return;
        }
        selectcount = getIntent().getExtras().getString("selectcount");
        activityId = getIntent().getExtras().getString("activityId");
        name = getIntent().getExtras().getString("name");
        mScrollView.smoothScrollTo(0, 10);
        addLeftReturnMenu();
        List<Topic.Option> list = new ArrayList<>();
        // An empty topic list is handled the same way, since topicList.get(0) below needs at least
        // one entry.
        if (topicList == null || topicList.size() == 0) {
            activity_outdoor_commit.setEnabled(false);
            ToastUtil.showShort(context, "数据异常");
            return;
        }
        topic = topicList.get(0);
        // The literal text "null" counts as empty, so the title falls back to the activity name.
        if (TextUtils.isEmpty(digest) || "null".equals(digest)) {
            digest = name;
        }
        if (selectcount.equals("1")) {
            title.setText(Html.fromHtml(digest + "<font color = #0079FE>(单选)</font>"));
        } else {
            title.setText(Html.fromHtml(digest + "<font color = #0079FE>(最多选" + selectcount + "项)</font>"));
        }
        myAdapter = new MyAdapter(context, topic.optionList);
        mListView.setAdapter(myAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With a limit of 1 the list acts like radio buttons: every flag is cleared and
                // the tapped one is set to the opposite of its previous state, so tapping the
                // chosen option leaves none selected.
                if (Integer.parseInt(selectcount) == 1) {
                    boolean select = myAdapter.list.get(position).isSelect;
                    for (Topic.Option option : myAdapter.list) {
                        option.isSelect = false;
                    }
                    myAdapter.list.get(position).isSelect = !select;
                    myAdapter.notifyDataSetChanged();
                } else {
                    // count stays 0 when the tapped option is already selected, so deselecting is
                    // always allowed; otherwise it is the number already selected plus this one.
                    // With a limit of 3 and three chosen, tapping a fourth gives 4, which is over
                    // the limit, so the toast shows and no flag changes.
                    int count = 0;
                    boolean select = myAdapter.list.get(position).isSelect;
                    if(!select){
                        for(Topic.Option option :myAdapter.list ){
                            if(option.isSelect){
                                count++;
                            }
                        }
                        ++count;
                    }
                    if (count>Integer.parseInt(selectcount)) {
                        ToastUtil.showShort(context, "最多能选择" + selectcount + "项");
                    }else {
                        myAdapter.list.get(position).isSelect = !select;
                        myAdapter.notifyDataSetChanged();
                    }
                }
            }
        });


    }


    @Override
    protected void initData() {

    }

    /**
     * Adapter over the topic's options; list and context come from MyBaseAdapter, and the click
     * listener edits the same list entries directly before calling notifyDataSetChanged.
     */
    class MyAdapter extends MyBaseAdapter<Topic.Option> {

        public MyAdapter(Context context, List<Topic.Option> optionList) {
            super(context, optionList);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A view is inflated only when no recycled row is given; otherwise the holder stored
            // in its tag is reused.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(context, R.layout.activity_activity_toupiao_wenzi_item, null);
                holder.icon = (ImageView) convertView.findViewById(R.id.toupiao_wenzi_item_icon);
                holder.question = (TextView) convertView.findViewById(R.id.toupiao_wenzi_item_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }


            holder.question.setText(list.get(position).content);
            // The icon is set on every bind in both branches, so a recycled row never keeps the
            // previous option's state.
            if (list.get(position).isSelect) {
                holder.icon.setImageResource(R.drawable.ic_select_01);
            } else {
                holder.icon.setImageResource(R.drawable.ic_unselect_01);
            }

            return convertView;
        }

        class ViewHolder {
            private TextView question;
            private ImageView icon;
        }
    }

}
