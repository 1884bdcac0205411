/*
 * Searches four contact sources for the text in the search box and shows all matches in one list.
 * Tapping a contact starts a call through PhoneOutPageActivity.callOut, and tapping a "more" row
 * opens a fuller result page. Recent calls and the company directory are queried over the network
 * for each search. Phone-book and local contacts are loaded once in the background and then
 * filtered in memory. startSearch clears four finished flags and starts all four searches; each
 * search sets its own flag and calls refreshSearchResult, which rebuilds the list only when all
 * four are done, while searchStrList queues text typed during a running search so only the newest
 * text is searched next.
 */
package com.belvitec.fiberhome.moudle.contacts;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belvitec.R;
import com.belvitec.fiberhome.base.AsyncRunnable;
import com.belvitec.fiberhome.base.BGTaskExecutors;
import com.belvitec.fiberhome.base.BaseActivity;
import com.belvitec.fiberhome.base.MyApplication;
import com.belvitec.fiberhome.base.network.YQNetCallBack;
import com.belvitec.fiberhome.base.network.YQNetWork;
import com.belvitec.fiberhome.database.QuanziUser;
import com.belvitec.fiberhome.http.CommonServer;
import com.belvitec.fiberhome.http.ResServer;
import com.belvitec.fiberhome.http.Servers;
import com.belvitec.fiberhome.http.request.Request075;
import com.belvitec.fiberhome.http.request.Request139;
import com.belvitec.fiberhome.http.request.Request164;
import com.belvitec.fiberhome.http.response.Response073;
import com.belvitec.fiberhome.http.response.Response139;
import com.belvitec.fiberhome.http.response.Response164;
import com.belvitec.fiberhome.moudle.quanzi.ContactSearchMoreResultActivity;
import com.belvitec.fiberhome.moudle.workphone.PhoneOutPageActivity;
import com.belvitec.fiberhome.util.GsonUtils;
import com.belvitec.fiberhome.util.IntentUtil;
import com.belvitec.fiberhome.util.KeyBoardUtils;
import com.belvitec.fiberhome.util.MyHttpUtils;
import com.belvitec.fiberhome.util.ToastUtil;
import com.belvitec.fiberhome.util.ViewUtils;
import com.belvitec.opensource.glide.GlideCircleTransform;
import com.belvitec.opensource.litepal.crud.DataSupport;
import com.belvitec.opensource.view.recycler.DividerItemDecoration;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 搜索全部联系人：最近通话、企业通讯录、手机通讯录、本地联系人，点击结果发起呼叫
 */
public class AllContactSearchActivity extends BaseActivity implements View.OnClickListener, TextWatcher, View.OnTouchListener {

    private EditText mSearchEdit;

    private TextView mCancel;
    /**
     * Static so the static getSpannableString can read it; set from the box in afterTextChanged
     * before any search or highlight uses it.
     */
    private static String mSearchStr;//搜索内容
    private Drawable mDrawableDel;//搜索输入框的X，清空输入框内容
    private RecyclerView mSearchRecyclerView;
    private SearchResultAdapter mSearchAdapter;

    /**
     * 当作全局缓存起来，只查询一次，后面只要做匹配工作就行
     */
    private List<QuanziUser> allLocalContactList;
    /**
     * Both full lists are filled on the background thread by initlocalData and stay null until
     * then; the filters treat null like an empty list. updatePhoneAvatar writes avatar paths into
     * these same phone items.
     */
    private List<PhoneContactActivity.ContactItem> allPhoneContactList;

    /**
     * 需要做匹配工作，生成的searchResultItem
     */
    private List<Response164.CallRecord> latestRecordList = new ArrayList<>();
    /**
     * These four lists feed setDataList. The two network lists are replaced outright by the list
     * from a successful response, while the two filtered lists are cleared and refilled in place.
     */
    private List<Response073.UserInfo> companyUserList = new ArrayList<>();
    private List<PhoneContactActivity.ContactItem> phoneContactList = new ArrayList<>();
    private List<QuanziUser> localContactList = new ArrayList<>();

    /**
     * Texts entered since the running search began. Size 1 means one search is running with
     * nothing newer; extra entries are newer keystrokes. For example, typing "a" starts a search
     * with ["a"], and typing "ab" and "abc" before it ends gives ["a","ab","abc"];
     * refreshSearchResult then keeps only "abc" and searches again.
     */
    private List<String> searchStrList = new ArrayList<>();

    /**
     * One flag per source. startSearch clears all four; each source sets its own when it ends, the
     * network ones in onFinish, so refreshSearchResult waits for the slowest.
     */
    private boolean latestQueryFinished = false;


    private boolean companyQueryFinished = false;
    private boolean phoneFilterFinished = false;
    private boolean localFilterFinished = false;

    /**
     * Set on the background thread only after the local list is loaded and sorted, so
     * filterLocalList never works on an unsorted list; before that it reports no local matches.
     */
    private Boolean initLocalFinished = false;

    /**
     * 搜索请求
     */
    private YQNetWork companySearchRequest = null;//搜索通讯录
    private YQNetWork phoneRecordRequest;//搜索最近通话

    /**
     * Maps a phone number to the avatar path returned by the registration query. Friend entries
     * are stored after registered entries, so a number in both lists keeps the friend's avatar.
     */
    Map<String, String> phoneAvatarMap = new HashMap();

    @Override
    protected int setContentViewResId() {
        return R.layout.contact_search_all;
    }


    @Override
    protected void initView() {
        mSearchEdit = (EditText) findViewById(R.id.search_edit);
        mCancel = (TextView) findViewById(R.id.cancel);
        mCancel.setOnClickListener(this);
        // The activity is both the text watcher, whose afterTextChanged drives searching, and the
        // touch listener, which handles taps on the clear icon.
        mSearchEdit.addTextChangedListener(this);
        mSearchEdit.setOnTouchListener(this);

        mSearchRecyclerView = (RecyclerView) findViewById(R.id.company_search_list);
        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(this);
        mLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mSearchRecyclerView.setLayoutManager(mLinearLayoutManager);
        mSearchRecyclerView.setHasFixedSize(true);
        mSearchRecyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));// 设置分隔线
        mSearchRecyclerView.setItemAnimator(null);

        mSearchAdapter = new SearchResultAdapter();
        mSearchRecyclerView.setAdapter(mSearchAdapter);
        // Routes a tapped row by its type. The position is the one captured when the row was
        // bound, and it indexes the adapter's dataList. Divider rows get no click listener in
        // onBindViewHolder, so they never reach here.
        mSearchAdapter.setOnItemClickLitener(new OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
                SearchResultItem item = mSearchAdapter.getItem(position);
                switch (item.type) {
                    case TYPE_LATEST_CONTACT:
                        // A recent call is dialled by its mobile number with an empty id.
                        PhoneOutPageActivity.callOut(context, "", item.latestRecord.txpic, item.latestRecord.name, item.latestRecord.mobile);

                        break;

                    case TYPE_COMPANY_CONTACT:
                        // A company contact is called by id with an empty number.
                        PhoneOutPageActivity.callOut(context, item.companyContact.id, item.companyContact.txpic, item.companyContact.name, "");

                        break;

                    case TYPE_PHONE_CONTACT:
                        // A phone-book contact is dialled by number; avatarUrl may have been
                        // filled in by updatePhoneAvatar.
                        PhoneOutPageActivity.callOut(context, "", item.phoneContact.avatarUrl, item.phoneContact.name, item.phoneContact.phonenumber);
                        break;
                    case TYPE_FAMILY:

                        // Family and other local contacts are both called by their numeric user id
                        // turned into a string, with no number.
                        PhoneOutPageActivity.callOut(context, String.valueOf(item.localContact.getUserId()), item.localContact.getImgUrl(), item.localContact.getName(), "");
                        break;
                    case TYPE_LOCAL_CONTACT:
                        PhoneOutPageActivity.callOut(context, String.valueOf(item.localContact.getUserId()), item.localContact.getImgUrl(), item.localContact.getName(), "");
                        break;

                    case TYPE_MORE_COMPANY_CONTACT:
                        Bundle bundle = new Bundle();
                        // 结果数量不多时才通过Intent传递整个列表
                        if (companyUserList.size() <= AllContactSearchActivity.TRANSFORM_SEARCH_RESULT_MAX_SIZE) {
                            bundle.putSerializable("searchResult", (Serializable) companyUserList);
                        }
                        // searchStr is always sent, but the list is attached only when it holds at
                        // most 20 entries; with 25 company matches, the next page gets the text
                        // alone.
                        bundle.putString("searchStr", mSearchStr);
                        bundle.putBoolean("isFromCall", true);

                        IntentUtil.goToActivity(AllContactSearchActivity.this, ContactSearchMoreResultActivity.class, bundle);
                        break;

                    case TYPE_MORE_PHONE_CONTACT:
                        Bundle b = new Bundle();
                        b.putString("searchStr", mSearchStr);
                        // Same size rule as the company case: the phone matches are attached only
                        // when there are at most 20.
                        if (phoneContactList.size() <= AllContactSearchActivity.TRANSFORM_SEARCH_RESULT_MAX_SIZE) {
                            b.putSerializable("searchResult", (Serializable) phoneContactList);
                        }
                        b.putBoolean("isFromCall", true);
                        IntentUtil.goToActivity(AllContactSearchActivity.this, PhoneContactActivity.class, b);
                        break;

                }
            }
        });


    }

    /**
     * 避免搜索无结果的时候界面完全空白，搞一个“没有搜索到相关信息的”
     *
     * @param visible
     */
    private void showEmptyView(boolean visible) {
        // Called from setDataList on every rebuild. When the box is empty the text is blanked, so
        // clearing the box leaves an empty area instead of a "no results" message.
        TextView emptyView = (TextView) findViewById(R.id.empty_view);
        if (visible) {
            if (!TextUtils.isEmpty(mSearchStr)) {
                emptyView.setText("没有搜到与“" + mSearchStr + "”相关的结果");
            } else {
                emptyView.setText("");
            }
        }
        ViewUtils.setVisible(emptyView, visible);
    }

    @Override
    protected void initData() {
        // Index 2 of getCompoundDrawables is the right-hand drawable; the layout's icon is used if
        // set, and btn_cha is the fallback.
        mDrawableDel = mSearchEdit.getCompoundDrawables()[2];
        if (mDrawableDel == null) {
            mDrawableDel = getResources().getDrawable(R.drawable.btn_cha);
        }
        int w = mDrawableDel.getIntrinsicWidth();
        int h = mDrawableDel.getIntrinsicHeight();
        // Bounds must be set because setCompoundDrawables, unlike the WithIntrinsicBounds variant,
        // uses each drawable's own bounds, and a drawable with no bounds would not show.
        mDrawableDel.setBounds(0, 0, w, h);

        // The clear icon starts hidden and is shown again once text is typed.
        setClearIconVisible(false);

        // The result list shares onTouch, which hides the keyboard when the list is touched.
        mSearchRecyclerView.setOnTouchListener(this);

        // Starts the one-time background load; searches typed before it completes see no phone or
        // local matches.
        initlocalData();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                // Hides the keyboard before closing, then finish runs the activity's override with
                // no transition animation.
                KeyBoardUtils.hideKeyboard(this);
                finish();
                break;
        }
    }

    /**
     * 当输入框内容变化前的回调函数
     *
     * @param s
     * @param start
     * @param count
     * @param after
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * 当输入框内容变化后的回调函数
     *
     * @param s
     */
    @Override
    public void afterTextChanged(Editable s) {
        // Stored first, because every search step and the highlighting read the static field
        // rather than the Editable.
        mSearchStr = s.toString();
        if (TextUtils.isEmpty(s.toString())) {//搜索内容是空，不需要更新搜索结果，需要取消请求，并且取消搜索的流程
            // Clearing the queue lets the next typed text start a search at once, since the list
            // size will be 1 again.
            searchStrList.clear();
            cancelLastRequest();
            clearSearchResult();
        } else {
            setClearIconVisible(true);
            searchStrList.add(mSearchStr);
            if (searchStrList.size() == 1) {//没有进行中的搜索时直接开始；否则取消请求，结束后用最后一个关键字重新搜索
                startSearch();
            } else {
                // Only the network requests are cancelled here. The queued text is searched by
                // refreshSearchResult once all four finished flags are set.
                cancelLastRequest();
            }
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }


    protected void setClearIconVisible(boolean visible) {
        // getCompoundDrawables returns left, top, right and bottom, so only the right slot is
        // swapped and the other three are kept.
        Drawable right = visible ? mDrawableDel : null;
        mSearchEdit.setCompoundDrawables(mSearchEdit.getCompoundDrawables()[0],
                mSearchEdit.getCompoundDrawables()[1], right, mSearchEdit.getCompoundDrawables()[3]);
    }


    /**
     * 点击输入框的X清空内容；触摸搜索结果列表则收起键盘
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Only the finger-up event is handled, so a tap on the icon clears the box once the finger
        // is lifted.
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                int x = (int) event.getX();
                int y = (int) event.getY();
                if (v.getId() == R.id.search_edit && mSearchEdit.getCompoundDrawables()[2] != null) {
                    // True when x lies inside the right padding band, where the drawable sits. For
                    // example, width 600, total right padding 80 and plain right padding 20 give a
                    // hit for x between 520 and 580.
                    boolean touchable = event.getX() > (mSearchEdit.getWidth()
                            - mSearchEdit.getTotalPaddingRight())
                            && (event.getX() < ((mSearchEdit.getWidth() - mSearchEdit.getPaddingRight())));
                    if (touchable && !TextUtils.isEmpty(mSearchEdit.getText())) {
                        // setText("") also fires afterTextChanged with empty text, which clears
                        // the queue and cancels requests. Returning true keeps the EditText's own
                        // touch handling from getting this up event.
                        mSearchEdit.setText("");
                        clearSearchResult();
                        return true;
                    }
                }

                //搜索结果点击收起键盘
                if (v.getId() != R.id.search_edit) {
                    KeyBoardUtils.hideKeyboard(this);
                }
                break;
        }
        // Returning false lets the view go on with its normal touch handling, such as scrolling
        // the list.
        return false;
    }

    /**
     * Empties all four result lists and rebuilds the adapter, which then shows the empty view. It
     * does not touch searchStrList or the finished flags.
     */
    private void clearSearchResult() {
        setClearIconVisible(false);
        latestRecordList.clear();
        companyUserList.clear();
        localContactList.clear();
        phoneContactList.clear();
        mSearchAdapter.setDataList();
    }

    //高亮名字中与搜索内容匹配的部分
    public static SpannableString getSpannableString(String name) {
        SpannableString spannableString = new SpannableString(name);
        int start = name.indexOf(mSearchStr);
        while (start != -1) {
            int end = start + mSearchStr.length();
            if (end > name.length()) {
                break;
            }
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#007aff")), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            start = name.indexOf(mSearchStr, end);
        }
        return spannableString;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both network requests are cancelled when the screen is destroyed.
        if (companySearchRequest != null) {
            companySearchRequest.cancel();
            companySearchRequest = null;
        }
        if (phoneRecordRequest != null) {
            phoneRecordRequest.cancel();
            phoneRecordRequest = null;
        }
    }

    /**
     * Does nothing until all four sources report finished. With one queued text, it clears the
     * queue and shows the results. With more, it drops the stale ones and searches the newest
     * without showing the in-between results. With an empty queue, because the box was cleared
     * mid-search, it does nothing.
     */
    private void refreshSearchResult() {
        if (latestQueryFinished && companyQueryFinished && phoneFilterFinished && localFilterFinished) {
            if (searchStrList.size() == 1) {
                searchStrList.clear();
                mSearchAdapter.setDataList();
            } else if (searchStrList.size() > 1) {
                String lastStr = searchStrList.get(searchStrList.size() - 1);
                searchStrList.clear();
                searchStrList.add(lastStr);
                startSearch();
            }
        }
    }


    /**
     * Cancels only the two network requests; the in-memory filters and the finished flags are left
     * as they are.
     */
    private void cancelLastRequest() {
        if (companySearchRequest != null) {
            companySearchRequest.cancel();
            companySearchRequest = null;
        }
        if (phoneRecordRequest != null) {
            phoneRecordRequest.cancel();
            phoneRecordRequest = null;
        }
    }

    private void startSearch() {
        // Flags are cleared before any search starts. The two in-memory filters finish inside this
        // call and call refreshSearchResult at once, and the cleared network flags stop that from
        // showing results early.
        latestQueryFinished = false;
        companyQueryFinished = false;
        phoneFilterFinished = false;
        localFilterFinished = false;
        requestLatestRecord();
        requestCompanySearch();
        filterPhoneList();
        filterLocalList();
    }

    /**
     * 后台加载本地联系人和手机通讯录，完成后请求手机联系人的注册状态
     */
    private void initlocalData() {
        // run does the loading and sorting; its return value, the phone-book list, is handed to
        // postForeground.
        BGTaskExecutors.executors().post(new AsyncRunnable<List<PhoneContactActivity.ContactItem>>() {
            @Override
            public List<PhoneContactActivity.ContactItem> run() {
                // Loads the current user's local contacts, leaving out rows whose state is 2 or 3.
                allLocalContactList = DataSupport.where("ownerId = " + MyApplication.getApplication().getUserId_2() + " and state != 2 and state != 3").find(QuanziUser.class);
                allPhoneContactList = PhoneContactActivity.queryAllContactSync(AllContactSearchActivity.this);

                /** 排序：先按类型，再按索引字符 */
                Collections.sort(allLocalContactList, new Comparator<QuanziUser>() {
                    @Override
                    public int compare(QuanziUser lhs, QuanziUser rhs) {
                        // Sorts by type, then by index text, with null treated as "". For example,
                        // (2,"B"), (1,"Z") and (2,"A") become (1,"Z"), (2,"A") and (2,"B").
                        // setDataList depends on this order to group family first and to add one
                        // divider per starting letter.
                        int co = lhs.getType() - rhs.getType();
                        if (co == 0) {
                            co = (lhs.getIndexChar() == null ? "" : lhs.getIndexChar()).compareTo(rhs.getIndexChar() == null ? "" : rhs.getIndexChar());
                        }
                        return co;
                    }
                });

                // Set only after sorting, so a search started meanwhile skips local contacts
                // rather than reading a half-sorted list.
                initLocalFinished = true;
                return allPhoneContactList;
            }

            @Override
            public void postForeground(List<PhoneContactActivity.ContactItem> result) {
                // isActDestroyed guards against starting the registration query after the screen
                // has gone.
                if (!isActDestroyed) {
                    //手机通讯录，需要进一步请求头像
                    requestContacterRegisteState(result);
                }

            }
        });


    }

    private void filterLocalList() {
        // Before the background load ends, the source is marked done with no matching, so the
        // other searches are not held up.
        if (!initLocalFinished) {
            localFilterFinished = true;
            refreshSearchResult();
            return;
        }
        localContactList.clear();

        if (allLocalContactList == null || allLocalContactList.size() == 0) {
            localFilterFinished = true;
            refreshSearchResult();
            return;
        }

        for (QuanziUser item : allLocalContactList) {
            // Plain case-sensitive substring match on the name; contacts with a null name are
            // skipped. Matches keep the sorted order.
            if (item.getName() != null && item.getName().contains(mSearchStr)) {
                localContactList.add(item);
            }
        }
        localFilterFinished = true;
        refreshSearchResult();
    }

    private void filterPhoneList() {
        phoneContactList.clear();
        // With no phone book loaded yet, or an empty one, the source is marked done with no
        // matches.
        if (allPhoneContactList == null || allPhoneContactList.size() == 0) {
            phoneFilterFinished = true;
            refreshSearchResult();
            return;
        }
        for (PhoneContactActivity.ContactItem item : allPhoneContactList) {
            // Same substring rule as local contacts; a match holds the same item object, so avatar
            // updates reach these rows too.
            if (item.name != null && item.name.contains(mSearchStr)) {
                phoneContactList.add(item);
            }
        }
        phoneFilterFinished = true;
        refreshSearchResult();
    }


    /**
     * Queries the company directory by name. A previous request is cancelled and replaced, so only
     * the newest one writes companyUserList.
     */
    public void requestCompanySearch() {
        Request075 req = new Request075();
        req.name = mSearchStr;
        GsonUtils.toJson(req);
        if (companySearchRequest != null) {
            companySearchRequest.cancel();
        }
        companySearchRequest = new YQNetWork(this, Servers.server_network);
        companySearchRequest.postRequest(req, new YQNetCallBack<Response073>() {
            @Override
            public Response073 parse(String jsonStr) {
                return GsonUtils.fromJson(jsonStr, Response073.class);
            }


            @Override
            public void onSuccess(Response073 result) {
                super.onSuccess(result);
                // The response list replaces companyUserList, which setDataList and the "more" row
                // then read.
                companyUserList = result.resultMap.objList;
            }

            @Override
            public void onFinish() {
                // Set in onFinish, so the search counts as done whatever the outcome of the
                // request.
                companyQueryFinished = true;
                refreshSearchResult();
            }
        });
    }

    /**
     * Queries recent calls for the current user, with the search text sent as the condition.
     */
    private void requestLatestRecord() {
        Request164 request = new Request164();
        request.msgId = "APP164";
        request.userId = MyApplication.getApplication().getUserId_2();
        request.condition = mSearchStr;
        if (phoneRecordRequest != null) {
            phoneRecordRequest.cancel();
        }
        phoneRecordRequest = new YQNetWork(this, Servers.server_network_call);
        phoneRecordRequest.postRequest(request, new YQNetCallBack<Response164>() {
            @Override
            public Response164 parse(String jsonStr) {
                return GsonUtils.fromJson(jsonStr, Response164.class);
            }

            @Override
            public void onSuccess(Response164 result) {
                super.onSuccess(result);
                // Replaces the recent-call list with the server's matches, all of which
                // setDataList shows.
                latestRecordList = result.resultMap.objList;
            }

            @Override
            public void onFinish() {
                // Set in onFinish, like the company search, so refreshSearchResult can go on.
                latestQueryFinished = true;
                refreshSearchResult();
            }

        });
    }

    /**
     * These values are used both as RecyclerView view types and as the keys for routing clicks.
     */
    private static final int TYPE_DIVIDER = 1;
    private static final int TYPE_LATEST_CONTACT = 2;
    private static final int TYPE_COMPANY_CONTACT = 3;
    private static final int TYPE_PHONE_CONTACT = 4;
    private static final int TYPE_FAMILY = 5;
    private static final int TYPE_LOCAL_CONTACT = 6;
    private static final int TYPE_MORE_COMPANY_CONTACT = 7;
    private static final int TYPE_MORE_PHONE_CONTACT = 8;


    /**
     * One list row. Only the field that matches type is set; divider and "more" rows carry just a
     * display name.
     */
    private static class SearchResultItem {

        public Response164.CallRecord latestRecord;
        public Response073.UserInfo companyContact;
        public PhoneContactActivity.ContactItem phoneContact;
        public QuanziUser localContact;
        public String name;
        public int type;

        public SearchResultItem(Response164.CallRecord latestRecord) {
            this.latestRecord = latestRecord;
            this.type = TYPE_LATEST_CONTACT;
        }

        public SearchResultItem(Response073.UserInfo companyContact) {
            this.companyContact = companyContact;
            this.type = TYPE_COMPANY_CONTACT;
        }

        public SearchResultItem(PhoneContactActivity.ContactItem phoneContact) {
            this.phoneContact = phoneContact;
            this.type = TYPE_PHONE_CONTACT;
        }

        /**
         * Used for local contacts, with type TYPE_FAMILY or TYPE_LOCAL_CONTACT chosen by
         * setDataList.
         */
        public SearchResultItem(QuanziUser localContact, int type) {
            this.localContact = localContact;
            this.type = type;
        }

        public SearchResultItem(String name, int type) {
            this.name = name;
            this.type = type;
        }
    }

    /**
     * Shows dataList, which setDataList rebuilds in full from the activity's four result lists on
     * each refresh.
     */
    public class SearchResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private OnItemClickLitener mOnItemClickListener;
        private List<SearchResultItem> dataList = new ArrayList<>();

        public SearchResultAdapter() {
        }

        public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
            this.mOnItemClickListener = mOnItemClickLitener;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            // The layout comes from getItemViewLayoutId. Company, family and phone rows share one
            // layout and its view ids, and recent and local rows share another.
            View itemView = LayoutInflater.from(AllContactSearchActivity.this).inflate(getItemViewLayoutId(viewType), viewGroup, false);

            switch (viewType) {
                case TYPE_DIVIDER:
                    DividerHolder dividerHolder = new DividerHolder(itemView);
                    dividerHolder.name = (TextView) itemView.findViewById(R.id.index_name);
                    return dividerHolder;
                case TYPE_LATEST_CONTACT:
                    LatestContactHolder latestContactHolder = new LatestContactHolder(itemView);
                    latestContactHolder.avatar = (ImageView) itemView.findViewById(R.id.contact_avatar);
                    latestContactHolder.name = (TextView) itemView.findViewById(R.id.contact_name);
                    latestContactHolder.callEnter = (ImageView) itemView.findViewById(R.id.call_enter);
                    return latestContactHolder;
                case TYPE_COMPANY_CONTACT:
                    CompanyContactHolder companyContactHolder = new CompanyContactHolder(itemView);
                    companyContactHolder.avatar = (ImageView) itemView.findViewById(R.id.img_state);
                    companyContactHolder.name = (TextView) itemView.findViewById(R.id.tx_member_name);
                    companyContactHolder.attri = (TextView) itemView.findViewById(R.id.tx_member_dept);
                    return companyContactHolder;
                case TYPE_PHONE_CONTACT:
                    PhoneContactHolder phoneContactHolder = new PhoneContactHolder(itemView);
                    phoneContactHolder.avatar = (ImageView) itemView.findViewById(R.id.img_state);
                    phoneContactHolder.name = (TextView) itemView.findViewById(R.id.tx_member_name);
                    phoneContactHolder.attri = (TextView) itemView.findViewById(R.id.tx_member_dept);
                    return phoneContactHolder;
                case TYPE_FAMILY:
                    FamilyHolder familyHolder = new FamilyHolder(itemView);
                    familyHolder.avatar = (ImageView) itemView.findViewById(R.id.img_state);
                    familyHolder.name = (TextView) itemView.findViewById(R.id.tx_member_name);
                    familyHolder.attri = (TextView) itemView.findViewById(R.id.tx_member_dept);
                    return familyHolder;

                case TYPE_LOCAL_CONTACT:
                    LocalContactHolder localContactHolder = new LocalContactHolder(itemView);
                    localContactHolder.avatar = (ImageView) itemView.findViewById(R.id.contact_avatar);
                    localContactHolder.name = (TextView) itemView.findViewById(R.id.contact_name);
                    return localContactHolder;

                case TYPE_MORE_COMPANY_CONTACT:
                    MoreCompanyContactHolder moreCompanyContactHolder = new MoreCompanyContactHolder(itemView);
                    moreCompanyContactHolder.name = (TextView) itemView.findViewById(R.id.tx_member_search_more);
                    return moreCompanyContactHolder;
                case TYPE_MORE_PHONE_CONTACT:
                    MorePhoneContactHolder morePhoneContactHolder = new MorePhoneContactHolder(itemView);
                    morePhoneContactHolder.name = (TextView) itemView.findViewById(R.id.tx_member_search_more);
                    return morePhoneContactHolder;
                default:
                    // Unknown types fall back to a divider holder.
                    DividerHolder holder = new DividerHolder(itemView);
                    holder.name = (TextView) itemView.findViewById(R.id.index_name);
                    return holder;

            }

        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            final int type = getItemViewType(position);
            SearchResultItem item = getItem(position);
            // The bound position is captured for the click listener, which reports it to the
            // activity's listener.
            final int tmpPos = position;
            switch (type) {
                case TYPE_DIVIDER:
                    DividerHolder dividerHolder = (DividerHolder) holder;
                    dividerHolder.name.setText(item.name);
                    break;
                case TYPE_LATEST_CONTACT:
                    final LatestContactHolder latestContactHolder = (LatestContactHolder) holder;
                    latestContactHolder.name.setText(AllContactSearchActivity.getSpannableString(item.latestRecord.name));
                    Glide.with(context).load(ResServer.getAbsResUrl(item.latestRecord.txpic, true))
                            .bitmapTransform(new GlideCircleTransform(context)).placeholder(R.drawable.default_touxiang).into(latestContactHolder.avatar);
                    latestContactHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mOnItemClickListener != null) {
                                mOnItemClickListener.onItemClick(v, tmpPos);
                            }
                        }
                    });

                    // The call icon in the shared contact layout is hidden for recent-call rows.
                    latestContactHolder.callEnter.setVisibility(View.GONE);

                    break;
                case TYPE_COMPANY_CONTACT:
                    final CompanyContactHolder companyContactHolder = (CompanyContactHolder) holder;
                    companyContactHolder.name.setText(AllContactSearchActivity.getSpannableString(item.companyContact.name));
                    Glide.with(context).load(ResServer.getAbsResUrl(item.companyContact.txpic, true)).bitmapTransform(new GlideCircleTransform(context))
                            .placeholder(R.drawable.default_touxiang).into(companyContactHolder.avatar);
                    companyContactHolder.attri.setText(item.companyContact.department);
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mOnItemClickListener != null) {
                                mOnItemClickListener.onItemClick(v, tmpPos);
                            }
                        }
                    });
                    break;

                case TYPE_LOCAL_CONTACT:
                    LocalContactHolder localContactHolder = (LocalContactHolder) holder;
                    final QuanziUser phone = item.localContact;
                    // Local contacts build the avatar address with getAbsCommResUrl, while the
                    // other rows use getAbsResUrl with true.
                    Glide.with(context).load(ResServer.getAbsCommResUrl(phone.getImgUrl())).placeholder(R.drawable.default_touxiang)
                            .bitmapTransform(new GlideCircleTransform(context)).into(localContactHolder.avatar);
                    localContactHolder.name.setText(AllContactSearchActivity.getSpannableString(phone.getName()));
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mOnItemClickListener != null) {
                                mOnItemClickListener.onItemClick(v, tmpPos);
                            }
                        }
                    });
                    break;

                case TYPE_FAMILY:
                    FamilyHolder familyHolder = (FamilyHolder) holder;
                    final QuanziUser family = item.localContact;
                    Glide.with(context).load(ResServer.getAbsResUrl(family.getImgUrl(), true)).placeholder(R.drawable.default_touxiang)
                            .bitmapTransform(new GlideCircleTransform(context)).into(familyHolder.avatar);
                    familyHolder.name.setText(AllContactSearchActivity.getSpannableString(family.getName()));
                    // Family rows show the relation in the second text line.
                    familyHolder.attri.setText(family.getRelation());
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mOnItemClickListener != null) {
                                mOnItemClickListener.onItemClick(v, tmpPos);
                            }
                        }
                    });
                    break;
                case TYPE_PHONE_CONTACT:
                    PhoneContactHolder phoneContactHolder = (PhoneContactHolder) holder;
                    phoneContactHolder.name.setText(AllContactSearchActivity.getSpannableString(item.phoneContact.name));
                    Glide.with(context).load(ResServer.getAbsResUrl(item.phoneContact.avatarUrl, true)).placeholder(R.drawable.default_touxiang)
                            .bitmapTransform(new GlideCircleTransform(context)).into(phoneContactHolder.avatar);

                    // Phone-book rows show the phone number in the second text line.
                    phoneContactHolder.attri.setText(item.phoneContact.phonenumber);
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mOnItemClickListener != null) {
                                mOnItemClickListener.onItemClick(v, tmpPos);
                            }
                        }
                    });
                    break;
                case TYPE_MORE_PHONE_CONTACT:
                    MorePhoneContactHolder morePhoneContactHolder = (MorePhoneContactHolder) holder;
                    // "More" row labels also pass through the highlighter, which colours them only
                    // if they contain the search text.
                    morePhoneContactHolder.name.setText(AllContactSearchActivity.getSpannableString(item.name));
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mOnItemClickListener != null) {
                                mOnItemClickListener.onItemClick(v, tmpPos);
                            }
                        }
                    });
                    break;
                case TYPE_MORE_COMPANY_CONTACT:
                    MoreCompanyContactHolder moreCompanyContactHolder = (MoreCompanyContactHolder) holder;
                    moreCompanyContactHolder.name.setText(AllContactSearchActivity.getSpannableString(item.name));
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mOnItemClickListener != null) {
                                mOnItemClickListener.onItemClick(v, tmpPos);
                            }
                        }
                    });
                    break;
            }
        }


        public SearchResultItem getItem(int pos) {
            return dataList.get(pos);
        }

        @Override
        public int getItemCount() {

            return dataList.size();
        }


        @Override
        public int getItemViewType(int position) {
            // The view type is the item's own type, so it always matches the holder built in
            // onCreateViewHolder.
            return dataList.get(position).type;
        }

        public int getItemViewLayoutId(int viewType) {
            // Unmatched types fall through to the footer layout at the default case.
            int resId = R.layout.contact_item;
            switch (viewType) {
                case TYPE_DIVIDER:
                    resId = R.layout.contact_index_item;
                    break;
                case TYPE_LATEST_CONTACT:
                    resId = R.layout.contact_item;
                    break;
                case TYPE_COMPANY_CONTACT:
                    resId = R.layout.list_contact_search_member_by_detail;
                    break;
                case TYPE_LOCAL_CONTACT:
                    resId = R.layout.contact_item;
                    break;
                case TYPE_FAMILY:
                    resId = R.layout.list_contact_search_member_by_detail;
                    break;
                case TYPE_PHONE_CONTACT:
                    resId = R.layout.list_contact_search_member_by_detail;
                    break;
                case TYPE_MORE_COMPANY_CONTACT:
                    resId = R.layout.list_contact_search_result_footer;
                    break;
                case TYPE_MORE_PHONE_CONTACT:
                default:
                    resId = R.layout.list_contact_search_result_footer;
                    break;
            }
            return resId;
        }

        class LatestContactHolder extends RecyclerView.ViewHolder {

            private ImageView avatar;//用户头像
            private TextView name; //用户名字
            private TextView date;

            private ImageView callEnter;

            public LatestContactHolder(View itemView) {
                super(itemView);
            }
        }

        class CompanyContactHolder extends RecyclerView.ViewHolder {

            private ImageView avatar;//用户头像
            private TextView name; //用户名字
            private TextView attri;//部门


            public CompanyContactHolder(View itemView) {
                super(itemView);
            }
        }


        class PhoneContactHolder extends RecyclerView.ViewHolder {

            private ImageView avatar;//用户头像
            private TextView name; //用户名字
            private TextView attri;//电话号码

            public PhoneContactHolder(View itemView) {
                super(itemView);
            }
        }

        class LocalContactHolder extends RecyclerView.ViewHolder {

            private ImageView avatar;//用户头像
            private TextView name; //用户名字


            public LocalContactHolder(View itemView) {
                super(itemView);
            }
        }

        class FamilyHolder extends RecyclerView.ViewHolder {
            private ImageView avatar;//用户头像
            private TextView name; //用户名字
            private TextView attri;//亲友关系

            public FamilyHolder(View itemView) {
                super(itemView);
            }
        }


        class DividerHolder extends RecyclerView.ViewHolder {

            private TextView name; //分组名

            public DividerHolder(View itemView) {
                super(itemView);
            }
        }

        class MorePhoneContactHolder extends RecyclerView.ViewHolder {

            private TextView name;

            public MorePhoneContactHolder(View itemView) {
                super(itemView);
            }
        }

        class MoreCompanyContactHolder extends RecyclerView.ViewHolder {

            private TextView name;

            public MoreCompanyContactHolder(View itemView) {
                super(itemView);
            }
        }


        /**
         * Builds rows in a fixed order: all recent calls, then up to 3 company and up to 3 phone
         * matches, each followed by a "more" row when there are over 3, then all local contacts.
         * For example, 5 company matches give a divider, 3 rows and one "more" row.
         */
        public void setDataList() {
            dataList.clear();
            if (latestRecordList.size() > 0) {
                dataList.add(new SearchResultItem("最近联系", TYPE_DIVIDER));
                for (Response164.CallRecord item : latestRecordList) {
                    dataList.add(new SearchResultItem(item));
                }
            }

            if (companyUserList.size() > 0) {
                dataList.add(new SearchResultItem("企业通讯录", TYPE_DIVIDER));
                int cnt = 0;
                for (Response073.UserInfo item : companyUserList) {
                    // Caps the section at three contacts; the rest are reached through the "more"
                    // row.
                    if (cnt >= 3) break;
                    dataList.add(new SearchResultItem(item));
                    cnt++;
                }
                if (companyUserList.size() > 3) {
                    dataList.add(new SearchResultItem("更多企业通讯录", TYPE_MORE_COMPANY_CONTACT));
                }
            }

            if (phoneContactList.size() > 0) {
                dataList.add(new SearchResultItem("手机通讯录", TYPE_DIVIDER));
                int cnt = 0;
                for (PhoneContactActivity.ContactItem item : phoneContactList) {
                    if (cnt >= 3) break;
                    dataList.add(new SearchResultItem(item));
                    cnt++;
                }
                if (phoneContactList.size() > 3) {
                    dataList.add(new SearchResultItem("更多手机通讯录", TYPE_MORE_PHONE_CONTACT));
                }
            }

            /**
             * 必定全部显示，前提localContactList本身是正确排序的
             * 联系人类型：1 家人，2 其他本地联系人
             */
            boolean hasFamily = false;
            // A letter divider is added each time the first index character changes, which groups
            // letters only because allLocalContactList was sorted by index text.
            String lastIndex = "";
            for (QuanziUser item : localContactList) {
                // Type 1 rows come first and go under a single "家人" divider; local contacts of any
                // type other than 1 or 2 are left out.
                if (item.getType() == 1) {
                    if (!hasFamily) {
                        dataList.add(new SearchResultItem("家人", TYPE_DIVIDER));
                        hasFamily = true;
                    }
                    dataList.add(new SearchResultItem(item, TYPE_FAMILY));
                } else if (item.getType() == 2) {
                    String indexChars = item.getIndexChar();
                    // Local contacts with empty or null index text sort first within type 2, so
                    // they appear right after the family rows with no letter divider.
                    if (TextUtils.isEmpty(indexChars) || indexChars.length() < 1) {
                        dataList.add(new SearchResultItem(item, TYPE_LOCAL_CONTACT));
                    } else {
                        String firstChar = indexChars.substring(0, 1);
                        if (!lastIndex.equals(firstChar)) {
                            lastIndex = firstChar;
                            dataList.add(new SearchResultItem(firstChar, TYPE_DIVIDER));
                        }
                        dataList.add(new SearchResultItem(item, TYPE_LOCAL_CONTACT));
                    }
                }
            }

            // An empty list shows the empty view; any rows hide it.
            if (dataList.size() == 0) {
                showEmptyView(true);
            } else {
                showEmptyView(false);
            }

            // The whole list is redrawn, since rows may shift between sections.
            notifyDataSetChanged();

        }
    }


    public interface OnItemClickLitener {
        void onItemClick(View view, int position);
    }

    /**
     * Passing 0 and 0 right after finish removes the closing transition animation.
     */
    @Override
    public void finish() {
        super.finish();
        //去掉页面切换动画
        overridePendingTransition(0, 0);
    }

    /**
     * The largest result list handed to the "more" pages through the Bundle; larger lists send
     * only the search text.
     */
    public static final int TRANSFORM_SEARCH_RESULT_MAX_SIZE = 20;

    /**
     * Sends every phone-book number in one query and stores avatar paths for registered numbers
     * and friends. A non-zero code shows the server's message as a toast.
     */
    private void requestContacterRegisteState(List<PhoneContactActivity.ContactItem> list) {
        //根据电话号码查询是否注册，取得头像
        Request139 request = new Request139();
        request.userId = userId;//自己的id
        List<String> mobiles = new ArrayList<>();
        for (PhoneContactActivity.ContactItem item : list) {
            mobiles.add(item.phonenumber);
        }
        request.mobiles = mobiles;
        MyHttpUtils.post(false, CommonServer.server_network_user, request, new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String result) {
                // An empty reply, or a screen that is already gone, is ignored.
                if (TextUtils.isEmpty(result) || isActDestroyed) {
                    return;
                }
                Response139 response = GsonUtils.fromJson(result, Response139.class);
                if (response != null) {
                    if (response.code == 0) {
                        if (response.resultMap.registerList != null) {
                            for (Response139.RegisteredNode node : response.resultMap.registerList) {
                                phoneAvatarMap.put(node.mobile, node.txpic);
                            }
                        }

                        if (response.resultMap.friendList != null) {
                            for (Response139.RegisteredFriendNode node : response.resultMap.friendList) {
                                phoneAvatarMap.put(node.mobile, node.txpic);
                            }
                        }

                        // Only updates the model objects. Rows show the new avatar the next time
                        // they are bound, since no redraw is requested here.
                        updatePhoneAvatar();
                    } else {
                        ToastUtil.showShort(getApplicationContext(), response.message);
                    }
                }
            }
        });
    }


    /**
     * Copies stored avatar paths onto phone-book items whose number matches a key exactly as a
     * string; unmatched items keep their avatar.
     */
    private void updatePhoneAvatar() {
        for (PhoneContactActivity.ContactItem item : allPhoneContactList) {
            if (phoneAvatarMap.containsKey(item.phonenumber)) {
                item.avatarUrl = phoneAvatarMap.get(item.phonenumber);
            }
        }
    }

}
