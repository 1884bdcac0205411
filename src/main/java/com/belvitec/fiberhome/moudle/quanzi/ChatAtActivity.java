/*
 * Lets the user pick one group member to mention, or everyone at once, and returns the choice to
 * the caller as an activity result. initData loads the local group, picks a server by whether that
 * group is a company group, and requests the member list. The response fills originalList with a
 * synthetic everyone entry (id "-1") followed by the members minus the current user. dataList is
 * what the adapter shows: a copy of originalList, or a name-filtered subset when the search layout
 * reports text through onViewCallback. Callers start it with intoAtForResult and read the extras
 * in onActivityResult.
 */
package com.belvitec.fiberhome.moudle.quanzi;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belvitec.R;
import com.belvitec.fiberhome.base.BaseActivity;
import com.belvitec.fiberhome.database.QuanZiGroup;
import com.belvitec.fiberhome.http.CommonServer;
import com.belvitec.fiberhome.http.ResServer;
import com.belvitec.fiberhome.http.Servers;
import com.belvitec.fiberhome.http.request.Request007;
import com.belvitec.fiberhome.http.response.Response079;
import com.belvitec.fiberhome.http.response.Response079.QuanInfo;
import com.belvitec.fiberhome.util.GsonUtils;
import com.belvitec.fiberhome.util.MyHttpUtils;
import com.belvitec.fiberhome.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class ChatAtActivity extends BaseActivity {

    /**
     * Rows currently shown; it is cleared and refilled in place so the adapter keeps reading the
     * same list object.
     */
    private final List<QuanInfo> dataList = new ArrayList<>();

    /**
     * Full member list from the last successful response, with the everyone entry first; it stays
     * null until then, so a search before that only clears dataList.
     */
    private List<QuanInfo> originalList;

    private long groupId;
    /**
     * Local record for groupId; when it is null the common member server is queried.
     */
    private QuanZiGroup quanZiGroup;

    private ListView listView;
    private QuanZiSearchLayout layQuanZiSearch;

    /**
     * Binds dataList rows; item ids are simply positions.
     */
    private final BaseAdapter adapter = new BaseAdapter() {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            QuanInfo q = (QuanInfo) getItem(position);

            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_content_chat_member_at, parent, false);

                viewHolder = new ViewHolder();
                convertView.setTag(viewHolder);
                viewHolder.imgUserhead = (ImageView) convertView.findViewById(R.id.img_userhead);
                viewHolder.txNick = (TextView) convertView.findViewById(R.id.tx_nick);

            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // The everyone entry has no avatar URL, so it shows a bundled drawable instead of a
            // Glide load.
            if (String.valueOf(-1L).equals(q.id)) {
                viewHolder.imgUserhead.setImageResource(R.drawable.ic_head_chat_all);
            } else {
                Glide.with(parent.getContext()).load(ResServer.getAbsCommResUrl(q.txpic)).into(viewHolder.imgUserhead);
            }
            viewHolder.txNick.setText(q.name);

            return convertView;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            return dataList.get(position);
        }

        @Override
        public int getCount() {
            return dataList.size();
        }

        class ViewHolder {
            ImageView imgUserhead;
            TextView txNick;
        }
    };

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.fade_in, R.anim.slide_bottom_out);
    }

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_chat_at;
    }

    @Override
    protected void initView() {
        addLeftReturnMenu();

        layQuanZiSearch = (QuanZiSearchLayout) findViewById(R.id.lay_quanzi_search);
        layQuanZiSearch.setSearchHint("输入全称，查找更精确");

        listView = (ListView) findViewById(R.id.listView);
        listView.setAdapter(adapter);
        // Every pick returns nikename and userid; a single member also adds txpic and isenabled,
        // while the everyone entry adds atAllContent instead.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                QuanInfo selectedQI = dataList.get(position);

                // The everyone entry is dropped from any non-empty search, so it is only clickable
                // while dataList holds the full originalList; the loop therefore serialises every
                // loaded member except that entry into a JSON list of AtUser.
                if (String.valueOf(-1L).equals(selectedQI.id)) {

                    Intent intent = new Intent();
                    intent.putExtra("nikename", selectedQI.name);
                    intent.putExtra("userid", selectedQI.id);

                    List<FhAtSpanEditView.AtUser> atList = new ArrayList<>();
                    for (QuanInfo q : dataList) {
                        if (String.valueOf(-1L).equals(q.id)) continue;

                        FhAtSpanEditView.AtUser au = new FhAtSpanEditView.AtUser(q.name, Long.parseLong(q.id), q.txpic, q.isenabled);
                        atList.add(au);
                    }
                    intent.putExtra("atAllContent", GsonUtils.toJson(atList));
                    setResult(RESULT_OK, intent);
                    finish();

                    return;
                }

                Intent intent = new Intent();
                intent.putExtra("nikename", selectedQI.name);
                intent.putExtra("userid", selectedQI.id);
                intent.putExtra("txpic", selectedQI.txpic);
                intent.putExtra("isenabled", selectedQI.isenabled);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    public void onViewCallback(int action, Object... args) {
        super.onViewCallback(action, args);

        // Action 131 carries the search text as args[0]; empty text restores the full list.
        switch (action) {
            case 131:
                String searching = (String) args[0];

                dataList.clear();
                if (originalList != null) {
                    if (TextUtils.isEmpty(searching)) {
                        dataList.addAll(originalList);
                    } else {
                        for (QuanInfo q : originalList) {
                            // Matching is a case-sensitive substring test, e.g. searching "an"
                            // keeps "Zhang" but not "Anna"; members without a name never match.
                            if (!TextUtils.isEmpty(q.name) && q.name.contains(searching) && !String.valueOf(-1L).equals(q.id)) {
                                dataList.add(q);
                            }
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
                break;
        }
    }

    @Override
    protected void initData() {
        // A missing extra yields 0, which is then sent as the group id.
        groupId = getIntent().getLongExtra("groupId", 0);
        quanZiGroup = QuanZiController.getQuanZiGoup(groupId);
        requestQuanZiMember();
    }

    /**
     * The slide-in/fade-out pair used here is reversed in finish, so the screen enters and leaves
     * from the bottom.
     */
    public static void intoAtForResult(Activity context, long groupId, int requestCode) {
        Intent intent = new Intent(context, ChatAtActivity.class);
        intent.putExtra("groupId", groupId);
        context.startActivityForResult(intent, requestCode);

        context.overridePendingTransition(R.anim.slide_bottom_in, R.anim.fade_out);
    }

    /**
     * Posts an APP079 request for groupId with the current user's id in ids; the success callback
     * dismisses the loading dialog before anything else.
     */
    private void requestQuanZiMember() {
        Request007 request007 = new Request007();
        request007.msgId = "APP079";
        request007.id = String.valueOf(groupId);
        List<String> temp = new ArrayList<>();
        temp.add(userId);
        request007.ids = temp;

        showLoadingDialog("正在查询");
        String host = CommonServer.server_network_group;
        // Company groups query the Servers group host; all others, including a group with no local
        // record, query the CommonServer one.
        if (quanZiGroup != null && quanZiGroup.isCompany()) {
            host = Servers.server_network_group;
        }
        MyHttpUtils.post(true, host, request007, new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String result) {
                dismissLoadingDialog();
                // A null body or unparsable JSON leaves the list untouched and shows nothing.
                if (result == null) return;

                Response079 response = GsonUtils.fromJson(result, Response079.class);
                if (response == null) return;

                if (response.code == 0) {
                    List<QuanInfo> objList = response.resultMap.objList;
                    // A missing or empty member list also keeps the current rows.
                    if (objList != null && objList.size() > 0) {

                        // 去除自己
                        QuanInfo q = new QuanInfo("");
                        // List.remove(Object) deletes the first element equal to this probe, so
                        // the current user only disappears if QuanInfo equality matches on the id
                        // set here.
                        q.id = userId;
                        objList.remove(q);

                        originalList = new ArrayList<>();
                        // The everyone entry sits at index 0, so it is the top row whenever no
                        // search is active.
                        originalList.add(new QuanInfo(String.valueOf(-1L), false, getString(R.string.chat_at_all), ""));
                        originalList.addAll(objList);

                        dataList.clear();
                        dataList.addAll(originalList);
                        adapter.notifyDataSetChanged();
                    }
                } else if (response.code == 5) {
                    ToastUtil.showShort(response.message);
                }
            }
        });
    }
}
