/*
 * Lets the user search activities by keyword and open one from the results. A tap on the search
 * label trims the input and calls search, which posts a request. On success, search refills two
 * parallel collections: results holds the ActivityInfo objects and adapter holds only their names,
 * in the same order. A list tap uses its position to look up the matching ActivityInfo and opens a
 * detail screen chosen by its typeid.
 */
package com.belvitec.fiberhome.moudle.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.belvitec.R;
import com.belvitec.fiberhome.base.BaseActivity;
import com.belvitec.fiberhome.http.Servers;
import com.belvitec.fiberhome.http.request.Request008;
import com.belvitec.fiberhome.http.response.ResponseCommon;
import com.belvitec.fiberhome.model.ActivityInfo;
import com.belvitec.fiberhome.moudle.activity.detail.ActivityDetailInfoActivity;
import com.belvitec.fiberhome.moudle.order.OrderDetailInfoActivity;
import com.belvitec.fiberhome.util.GsonUtils;
import com.belvitec.fiberhome.util.IntentUtil;
import com.belvitec.fiberhome.util.MyHttpUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索活动：活动列表接口 APP015 带关键字 condition，点结果进活动详情（订餐活动进订单详情）
 */
public class SearchActivityActivity extends BaseActivity {

    private EditText etSearch;
    /**
     * Kept in the same order as adapter's names, so one list position indexes both. Both are
     * cleared and refilled together.
     */
    private final List<ActivityInfo> results = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_search_activity;
    }

    @Override
    protected void initView() {
        addLeftReturnMenu();
        titleView.setTitle("搜索活动");
        etSearch = (EditText) findViewById(R.id.et_search);
        findViewById(R.id.tv_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search(etSearch.getText().toString().trim());
            }
        });
        ListView listView = (ListView) findViewById(R.id.mlistview);
        // Starts with an empty list of its own. search fills it with names, and the ListView shows
        // one text row per name.
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ActivityInfo info = results.get(position);
                Bundle bundle = new Bundle();
                bundle.putString("activityId", info.id);
                // typeid is passed as a string, so 7 becomes "7". It also picks the target: 7
                // opens OrderDetailInfoActivity and any other value opens
                // ActivityDetailInfoActivity.
                bundle.putString("typeid", String.valueOf(info.typeid));
                IntentUtil.goToActivity(SearchActivityActivity.this,
                        info.typeid == 7 ? OrderDetailInfoActivity.class : ActivityDetailInfoActivity.class, bundle);
            }
        });
    }

    @Override
    protected void initData() {
    }

    private void search(String keyword) {
        // An empty or all-space keyword stops here with a prompt, because the input was trimmed,
        // so no request is sent.
        if (TextUtils.isEmpty(keyword)) {
            showToast("请输入关键字");
            return;
        }
        Request008 request = new Request008();
        request.msgId = "APP015";
        // Each search sends index "0" and replaces the list instead of appending to it.
        request.index = "0";
        request.userId = userId;
        request.department = department;
        request.condition = keyword;
        showLoadingDialog();
        MyHttpUtils.post(this, Servers.server_network, GsonUtils.toJson(request), new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String result) {
                // The dialog is dismissed before parsing, so it closes even when parsing yields
                // null.
                dismissLoadingDialog();
                ResponseCommon response = GsonUtils.fromJson(result, ResponseCommon.class);
                if (response == null) {
                    return;
                }
                // On a nonzero code the old results stay on screen and only the message is shown.
                if (response.code != 0) {
                    showToast(response.message);
                    return;
                }
                results.clear();
                adapter.clear();
                // A null activity list counts as no results and leads to the empty-result prompt
                // below.
                if (response.resultMap.activityList != null) {
                    results.addAll(response.resultMap.activityList);
                }
                for (ActivityInfo info : results) {
                    adapter.add(info.name);
                }
                if (results.isEmpty()) {
                    showToast("没有搜索到相关活动");
                }
            }
        });
    }
}
