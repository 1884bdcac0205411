/*
 * Shows a list of users that match a search text, and lets the user refine the search or open one
 * result. Intent extras supply the initial text and, optionally, results found earlier; only when
 * no results are supplied does the screen send its own request. Each text change refreshes the
 * views. Non-empty text triggers a new request, and each new request cancels the one before it.
 * Result lists go into mSearchResult and are then copied into the adapter, which reads the static
 * mSearchStr when it builds each row's name. Tapping a row either places a call or opens the
 * member detail screen, depending on the isFromCall extra.
 */
package com.belvitec.fiberhome.moudle.quanzi;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.belvitec.R;
import com.belvitec.fiberhome.base.BaseActivity;
import com.belvitec.fiberhome.base.network.YQNetCallBack;
import com.belvitec.fiberhome.base.network.YQNetWork;
import com.belvitec.fiberhome.http.ResServer;
import com.belvitec.fiberhome.http.Servers;
import com.belvitec.fiberhome.http.request.Request075;
import com.belvitec.fiberhome.http.response.Response073;
import com.belvitec.fiberhome.moudle.contacts.SearchEditText;
import com.belvitec.fiberhome.moudle.workphone.PhoneOutPageActivity;
import com.belvitec.fiberhome.util.GsonUtils;
import com.belvitec.fiberhome.util.IntentUtil;
import com.belvitec.opensource.glide.GlideCircleTransform;

import java.util.ArrayList;
import java.util.List;

public class ContactSearchMoreResultActivity extends BaseActivity implements View.OnTouchListener, View.OnClickListener {

    private RecyclerView mCompanySearchRecyclerView;
    private ListView mSearchMemberListView;
    private MemberSearchAdapter mSearchMemberAdapter;
    private ImageView mBack;
    private SearchEditText mSearchEdit;
    private TextView mCancel;
    private View mEmptyView;
    private TextView mNoResultText;
    /**
     * Static so that the static adapter can read it in getView; it is also shared by every
     * instance of this activity, so the most recently updated search text wins.
     */
    private static String mSearchStr;
    /**
     * Taken from the "isFromCall" extra; when true, a row tap places a call instead of opening the
     * detail screen.
     */
    private boolean isFromCall;
    /**
     * Holds the request in flight so that a newer search, or cleared text, can cancel it; null
     * when no request is pending.
     */
    private YQNetWork searchRequest = null;
    /**
     * The activity's own result list. The adapter keeps a separate copy, so changes made here
     * appear only after refreshDataList is called.
     */
    private List<Response073.UserInfo> mSearchResult = new ArrayList<>();

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_contact_search_more_result;
    }

    @Override
    protected void initView() {

        mBack = (ImageView) findViewById(R.id.back);
        mSearchEdit = (SearchEditText) findViewById(R.id.search_edit);
        mCancel = (TextView) findViewById(R.id.cancel);

        mBack.setOnClickListener(this);
        mCancel.setOnClickListener(this);

        mEmptyView = findViewById(R.id.empty_view);
        mNoResultText = (TextView) findViewById(R.id.no_result_text);
        mSearchMemberListView = (ListView) findViewById(R.id.contact_search_more);
        // The adapter copies the list, which is still empty at this point; rows appear only after
        // the refreshDataList calls in initData or onSuccess.
        mSearchMemberAdapter = new MemberSearchAdapter(this, mSearchResult);
        mSearchMemberListView.setAdapter(mSearchMemberAdapter);
        mSearchMemberListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes mSearchResult safely because every change to that list is
                // followed by refreshDataList, which keeps the adapter's copy the same length and
                // order.
                Response073.UserInfo userInfo = mSearchResult.get(position);

                // The call path passes id, txpic and name, plus an empty string as the last
                // argument, then returns so that the detail screen is not opened as well.
                if (isFromCall) {
                    PhoneOutPageActivity.callOut(ContactSearchMoreResultActivity.this, userInfo.id, userInfo.txpic, userInfo.name, "");
                    return;
                }

                Bundle bundle = new Bundle();
                String userId = userInfo.id;

                // The detail screen receives the tapped user's id under the key "id".
                bundle.putString("id", userId);
                Log.e("zzzz", "onItemClick id: " + id);
                IntentUtil.goToActivity(ContactSearchMoreResultActivity.this, QuanZiInfoDetailActivity.class, bundle);



            }
        });
    }

    @Override
    protected void initData() {

        // Expects the starting intent to carry extras. Without any, getExtras returns null and the
        // next line throws.
        Bundle bundle = getIntent().getExtras();
        mSearchStr = bundle.getString("searchStr", "");
        isFromCall = bundle.getBoolean("isFromCall", false);
        mSearchEdit.setText(mSearchStr);
        mSearchEdit.setIconLeft(true);
        // Runs on every text change. The views are updated first, which for empty text cancels the
        // pending request and clears the list. Only non-empty text then sends a new request.
        mSearchEdit.setOnTextChangeListener(new SearchEditText.OnTextChangeListener() {
            @Override
            public void doTextChange(Editable editable) {
                updateViewAfterSetSearchStr(editable.toString());
                if (!TextUtils.isEmpty(editable.toString())) {
                    requestMemberByName(editable.toString());
                }
            }
        });
        // Touching the list hides the soft keyboard; see onTouch.
        mSearchMemberListView.setOnTouchListener(this);
        updateViewAfterSetSearchStr(mSearchStr);

        // Results found by an earlier screen are shown directly, and then no request is sent. With
        // none, or an empty list, a request is sent with the initial text, even when that text is
        // empty.
        ArrayList<Response073.UserInfo> tmp = (ArrayList<Response073.UserInfo>) bundle.getSerializable("searchResult");
        if (tmp != null && tmp.size() != 0) {
            mSearchResult.addAll(tmp);
            mSearchMemberAdapter.refreshDataList(mSearchResult);
        } else {
            requestMemberByName(mSearchStr);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.cancel:
                finish();
                break;
        }
    }


    private void clearSearchResult() {
        mSearchResult.clear();
        mSearchMemberAdapter.refreshDataList(mSearchResult);
    }


    /**
     * When a finger lifts over any view other than the search box, the keyboard is hidden from the
     * focused view's window. Returning false lets the list still scroll and handle row taps.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_UP:
                if (view.getId() != R.id.search_edit) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    View focus = getCurrentFocus();
                    if (focus != null) {
                        imm.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
                break;
        }
        return false;
    }

    /**
     * Stores the text in the static field so that rows rebuilt later compare against it. Hides the
     * no-result label on every change. Empty text cancels any pending request, clears the results
     * and shows the empty view; non-empty text hides the empty view.
     */
    private void updateViewAfterSetSearchStr(String searchStr) {
        mSearchStr = searchStr;
        mNoResultText.setVisibility(View.GONE);
        if (TextUtils.isEmpty(searchStr)) {
            if (searchRequest != null) {
                searchRequest.cancel();
                searchRequest = null;
            }
            clearSearchResult();
            mEmptyView.setVisibility(View.VISIBLE);
        } else {
            mEmptyView.setVisibility(View.GONE);
        }
    }


    /**
     * Builds a Request075 carrying the name, posts it to Servers.server_network, and parses the
     * reply string into a Response073 with GsonUtils.
     */
    public void requestMemberByName(String memberName) {

        Request075 req = new Request075();
        req.name = memberName;
        GsonUtils.toJson(req);

        // Cancels the earlier search so that only the latest query's request is held in
        // searchRequest.
        if (searchRequest != null) {
            searchRequest.cancel();
            searchRequest = null;
        }
        searchRequest = new YQNetWork(this, Servers.server_network);
        searchRequest.postRequest(req, new YQNetCallBack<Response073>() {

            @Override
            public Response073 parse(String s) {
                Response073 res = GsonUtils.fromJson(s, Response073.class);

                return res;
            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onSuccess(Response073 response) {
                super.onSuccess(response);
                // A null objList leaves the current rows as they are. A non-null list replaces
                // them, and if that list is empty the no-result label is shown; for example, zero
                // matches for "abc" empties the list and shows the label.
                if (response.resultMap.objList != null) {
                    mSearchResult.clear();
                    mSearchResult.addAll(response.resultMap.objList);
                    mSearchMemberAdapter.refreshDataList(mSearchResult);
                    if (mSearchResult.size() == 0) {
                        mNoResultText.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    /**
     * Static, so it cannot reach the activity's instance fields. It keeps its own copy of the
     * users and reads only the static mSearchStr.
     */
    static class MemberSearchAdapter extends BaseAdapter {

        private List<Response073.UserInfo> memberList = new ArrayList<>();

        private Context mContext;

        public MemberSearchAdapter(Context context, List<Response073.UserInfo> list) {
            this.mContext = context;
            memberList.addAll(list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Inflates a row only when no recycled view exists, and stores the child views in a
            // ViewHolder tag so that recycled rows skip the findViewById calls.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_contact_search_member_by_detail, null);
                viewHolder = new ViewHolder();
                convertView.setTag(viewHolder);
                viewHolder.imgState = (ImageView) convertView.findViewById(R.id.img_state);
                viewHolder.txMemberName = (TextView) convertView.findViewById(R.id.tx_member_name);
                viewHolder.txMemberDept = (TextView) convertView.findViewById(R.id.tx_member_dept);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            Response073.UserInfo data = memberList.get(position);

            // Loads the avatar from the URL that ResServer builds from txpic, shows a placeholder
            // while loading, crops it to a circle and skips the disk cache.
            Glide.with(mContext).load(ResServer.getAbsCommResUrl(data.txpic))
                    .placeholder(R.drawable.default_touxiang)
                    .bitmapTransform(new GlideCircleTransform(mContext))
                    .crossFade()
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(viewHolder.imgState);

            // The name text comes from ContactSearchActivity.getSpannableString, given the user's
            // name and the current static search text.
            viewHolder.txMemberName.setText(ContactSearchActivity.getSpannableString(data.name, mSearchStr));
            viewHolder.txMemberDept.setText(data.department);
            return convertView;
        }

        @Override
        public long getItemId(int position) {
            // Item ids are simply positions; the click handler reads the position, not this id.
            return position;
        }

        @Override
        public Object getItem(int position) {
            return memberList.get(position);
        }

        @Override
        public int getCount() {
            return memberList.size();
        }


        /**
         * Copies the given list instead of keeping a reference to it, so later changes to the
         * caller's list need another call before they show.
         */
        public void refreshDataList(List<Response073.UserInfo> list) {
            memberList.clear();
            memberList.addAll(list);
            notifyDataSetChanged();
        }

        public class ViewHolder {
            ImageView imgState;
            TextView txMemberName;
            TextView txMemberDept;
        }

    }
}
