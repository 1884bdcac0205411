/*
 * Searches colleagues by name as the user types and shows a short result list. Each text change
 * stores the text in the static mSearchStr, cancels any earlier request and posts a Request075. A
 * successful reply replaces mCompanySearchResultList, from which the adapter builds a header, up
 * to three member rows and, when there are more, a footer. Tapping a member opens its detail page
 * and tapping the footer opens the full result page, while the adapter reads mSearchStr to
 * highlight matches in names. An empty query clears the list and shows the empty view instead.
 */
package com.belvitec.fiberhome.moudle.quanzi;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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
import com.belvitec.fiberhome.util.GsonUtils;
import com.belvitec.fiberhome.util.IntentUtil;
import com.belvitec.fiberhome.util.KeyBoardUtils;
import com.belvitec.fiberhome.util.ToastUtil;
import com.belvitec.opensource.glide.GlideCircleTransform;
import com.belvitec.opensource.view.recycler.DividerItemDecoration;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ContactSearchActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {

    /**
     * Largest result list that is handed to the more-results page inside the bundle.
     */
    public static final int TRANSFORM_SEARCH_RESULT_MAX_SIZE = 20;

    private ImageView mBack;
    private SearchEditText mSearchEdit;
    private TextView mCancel;
    private TextView mSearchStrTextView;
    private View mEmptyView;
    private RecyclerView mCompanySearchRecyclerView;
    private CompanySearchResultAdapter mCompanySearchAdapter;
    /**
     * Holds the full server result; the adapter shows only a slice of it, but a footer click
     * passes the whole list on.
     */
    private final List<Response073.UserInfo> mCompanySearchResultList = new ArrayList<Response073.UserInfo>();
    /**
     * Static so the static adapter can read the current query for highlighting; it is rewritten on
     * every text change.
     */
    private static String mSearchStr;
    private TextView mNoResultText;
    /**
     * The in-flight search, kept so that a newer query, clearing the text or destroying the
     * activity can cancel it.
     */
    private YQNetWork searchRequest = null;

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_contact_search;
    }

    @Override
    protected void initView() {
        mBack = (ImageView) findViewById(R.id.back);
        mSearchEdit = (SearchEditText) findViewById(R.id.search_edit);
        mCancel = (TextView) findViewById(R.id.cancel);

        mBack.setOnClickListener(this);
        mCancel.setOnClickListener(this);

        mSearchEdit.setOnTextChangeListener(new SearchEditText.OnTextChangeListener() {
            @Override
            public void doTextChange(Editable s) {
                mSearchStr = s.toString();
                mSearchStrTextView.setText(mSearchStr);
                // Hidden on every keystroke; only an empty reply for the new text shows it again.
                mNoResultText.setVisibility(View.GONE);
                if (TextUtils.isEmpty(s.toString())) {
                    // An empty query needs no reply, so the pending request is cancelled and
                    // dropped before the list is cleared.
                    if (searchRequest != null) {
                        searchRequest.cancel();
                        searchRequest = null;
                    }
                    clearSearchResult();
                    mEmptyView.setVisibility(View.VISIBLE);
                } else {
                    mEmptyView.setVisibility(View.GONE);
                    requestMemberByName(s.toString());
                }
            }
        });

        mSearchStrTextView = (TextView) findViewById(R.id.search_str_text);
        mEmptyView = findViewById(R.id.empty_view);
        mNoResultText = (TextView) findViewById(R.id.no_result_text);
        mCompanySearchRecyclerView = (RecyclerView) findViewById(R.id.company_search_list);
        LinearLayoutManager verticalLayoutManager = new LinearLayoutManager(this);
        verticalLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mCompanySearchRecyclerView.setLayoutManager(verticalLayoutManager);
        mCompanySearchRecyclerView.setHasFixedSize(true);
        mCompanySearchRecyclerView.addItemDecoration(new DividerItemDecoration(this, 1));
        mCompanySearchRecyclerView.setItemAnimator(null);
        mCompanySearchRecyclerView.setAdapter(mCompanySearchAdapter = new CompanySearchResultAdapter(this, mCompanySearchResultList));
        mCompanySearchAdapter.setOnItemClickLitener(new OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
                Bundle bundle = new Bundle();
                // 区分成员和"更多", 跳转到不同的页面
                if (position == RecyclerView.NO_POSITION) {
                    // getAdapterPosition yields NO_POSITION when the row no longer maps to a
                    // position, for example during a data refresh, and getItem would fail on that
                    // index.
                    return;
                }
                SearchResultItem item = mCompanySearchAdapter.getItem(position);
                // Positions index the adapter's row list, which includes the header row, so the
                // lookup goes through the adapter rather than mCompanySearchResultList.
                if (item.mType == CompanySearchResultAdapter.TYPE_ITEM) {
                    String id = item.mUser.id;
                    bundle.putString("id", id);
                    bundle.putString("email", item.mUser.email);
                    IntentUtil.goToActivity(ContactSearchActivity.this, QuanZiInfoDetailActivity.class, bundle);
                } else if (item.mType == CompanySearchResultAdapter.TYPE_FOOTER) {
                    // The list is an ArrayList, which is Serializable, so the cast holds. Past
                    // TRANSFORM_SEARCH_RESULT_MAX_SIZE entries only the search text goes along.
                    if (mCompanySearchResultList.size() <= TRANSFORM_SEARCH_RESULT_MAX_SIZE) {
                        bundle.putSerializable("searchResult", (Serializable) mCompanySearchResultList);
                    }
                    bundle.putString("searchStr", mSearchStr);
                    IntentUtil.goToActivity(ContactSearchActivity.this, ContactSearchMoreResultActivity.class, bundle);
                }
            }
        });
    }

    @Override
    protected void initData() {
        // Touches on the result list hide the keyboard on finger-up, as handled in onTouch.
        mCompanySearchRecyclerView.setOnTouchListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.cancel:
                // Cancel hides the soft keyboard before closing, while back closes straight away.
                KeyBoardUtils.hideKeyboard(this);
                finish();
                break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_UP:
                if (v.getId() != R.id.search_edit) {
                    KeyBoardUtils.hideKeyboard(this);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                break;
        }
        // Returning false leaves the event unconsumed, so the list still scrolls and its rows
        // still receive clicks.
        return false;
    }

    private void clearSearchResult() {
        mCompanySearchResultList.clear();
        notifyCompanySearchDataChanged();
    }

    /**
     * Colours every non-overlapping occurrence of searchStr in text blue, matching case exactly.
     * For text "abab" and search "ab", matches start at 0 and 2, giving spans 0..2 and 2..4;
     * indexOf from 4 then returns -1 and the loop ends. Null text yields an empty string, and an
     * empty query returns the text unstyled.
     */
    public static SpannableString getSpannableString(String text, String searchStr) {
        SpannableString searchRes = null;
        if (text == null) {
            searchRes = new SpannableString("");
            return searchRes;
        }
        searchRes = new SpannableString(text);
        if (TextUtils.isEmpty(searchStr)) {
            return searchRes;
        }
        int start = text.indexOf(searchStr);
        while (start != -1) {
            int end = start + searchStr.length();
            if (end > text.length()) {
                return searchRes;
            }
            searchRes.setSpan(new ForegroundColorSpan(Color.parseColor("#007aff")), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // 设置下一次搜索的开始位置
            start = text.indexOf(searchStr, end);
        }
        return searchRes;
    }

    private void notifyCompanySearchDataChanged() {
        // The adapter keeps its own row list derived from the results, so that list must be
        // rebuilt before notifyDataSetChanged.
        mCompanySearchAdapter.updateSearchResultList(mCompanySearchResultList);
        mCompanySearchAdapter.notifyDataSetChanged();
    }

    /**
     * One adapter row: a member row carries its user, while header and footer rows carry null.
     */
    private static class SearchResultItem {
        public Response073.UserInfo mUser;
        public int mType;

        public SearchResultItem(Response073.UserInfo user, int type) {
            mUser = user;
            mType = type;
        }
    }

    /**
     * Turns the result list into rows: a header, at most MAX_LIST_SIZE members, and a footer when
     * results were cut off. Each row type inflates its own layout.
     */
    public static class CompanySearchResultAdapter extends RecyclerView.Adapter<CompanySearchResultAdapter.SearchViewHolder> {
        public static final int MAX_LIST_SIZE = 3;
        private static final int TYPE_HEADER = 0;
        private static final int TYPE_ITEM = 1;
        private static final int TYPE_FOOTER = 2;
        private OnItemClickLitener mOnItemClickListener;
        private List<SearchResultItem> mDatas = new ArrayList<SearchResultItem>();
        private Context mContext;

        public CompanySearchResultAdapter(Context context, List<Response073.UserInfo> datas) {
            mContext = context;
            updateSearchResultList(datas);
        }

        public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
            this.mOnItemClickListener = mOnItemClickLitener;
        }

        @Override
        public SearchViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(getItemViewLayoutId(viewType), viewGroup, false);
            SearchViewHolder holder = new SearchViewHolder(view);
            setListener(viewGroup, holder, viewType);
            return holder;
        }

        @Override
        public void onBindViewHolder(SearchViewHolder searchViewHolder, int position) {
            int type = getItemViewType(position);
            // Header and footer layouts are static, so nothing is bound into them.
            if (type == TYPE_HEADER || type == TYPE_FOOTER) {
                return;
            }
            Response073.UserInfo userInfo = mDatas.get(position).mUser;
            ImageView img = (ImageView) searchViewHolder.getView(R.id.img_state);
            // The avatar loads as a circle with a placeholder and with disk caching turned off.
            Glide.with(mContext).
                    load(ResServer.getAbsCommResUrl(userInfo.txpic))
                    .placeholder(R.drawable.default_touxiang)
                    .bitmapTransform(new GlideCircleTransform(mContext))
                    .crossFade()
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(img);
            // The name highlights the current query through the shared static mSearchStr.
            searchViewHolder.setText(R.id.tx_member_name, getSpannableString(userInfo.name, mSearchStr));
            searchViewHolder.setText(R.id.tx_member_dept, userInfo.department);
        }

        /**
         * With 5 results the rows are header, three members and footer, 5 rows in all; with 2 they
         * are header and two members, 3 rows. A null or empty list leaves no rows at all, not even
         * the header.
         */
        public void updateSearchResultList(List<Response073.UserInfo> datas) {
            mDatas.clear();
            if (datas == null) {
                return;
            }
            int listViewCount;
            if (datas.size() == 0) {
                return;
            }
            mDatas.add(new SearchResultItem(null, TYPE_HEADER));
            int resultCount = datas.size();
            if (resultCount > MAX_LIST_SIZE) {
                listViewCount = MAX_LIST_SIZE;
            } else {
                listViewCount = resultCount;
            }
            for (int i = 0; i < listViewCount; i++) {
                mDatas.add(new SearchResultItem(datas.get(i), TYPE_ITEM));
            }
            if (resultCount > MAX_LIST_SIZE) {
                mDatas.add(new SearchResultItem(null, TYPE_FOOTER));
            }
        }

        public SearchResultItem getItem(int pos) {
            return mDatas.get(pos);
        }

        @Override
        public int getItemCount() {
            return mDatas.size();
        }

        @Override
        public int getItemViewType(int position) {
            return mDatas.get(position).mType;
        }

        public int getItemViewLayoutId(int viewType) {
            return (viewType == TYPE_HEADER) ? R.layout.list_contact_seach_result_header :
                    ((viewType == TYPE_FOOTER) ? R.layout.list_contact_search_result_footer :
                            R.layout.list_contact_search_member_by_detail);
        }

        protected boolean isEnabled(int viewType) {
            return true;
        }


        /**
         * The click listener is attached once per holder, when it is created. It reads the
         * position at click time, so it stays correct after rows are rebound or moved.
         */
        protected void setListener(final ViewGroup parent, final SearchViewHolder viewHolder, int viewType) {
            if (isEnabled(viewType)) {
                viewHolder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnItemClickListener != null) {
                            int position = getPosition(viewHolder);
                            mOnItemClickListener.onItemClick(v, position);
                        }
                    }
                });

            }
        }

        protected int getPosition(RecyclerView.ViewHolder viewHolder) {
            return viewHolder.getAdapterPosition();
        }

        class SearchViewHolder extends RecyclerView.ViewHolder {
            private SparseArray<View> mViews;
            private View mConvertView;

            public SearchViewHolder(View itemView) {
                super(itemView);
                mViews = new SparseArray<>();
                mConvertView = itemView;
            }

            public View getConvertView() {
                return mConvertView;
            }

            public SearchViewHolder setText(int viewId, CharSequence text) {
                TextView tv = getView(viewId);
                tv.setText(text);
                return this;
            }

            public SearchViewHolder setImageResource(int viewId, int resId) {
                ImageView view = getView(viewId);
                view.setImageResource(resId);
                return this;
            }

            /**
             * Caches each findViewById result per id in mViews, so repeated binds skip the lookup.
             * The view is cast unchecked to whatever type the caller assigns it to.
             */
            public <T extends View> T getView(int viewId) {
                View view = mViews.get(viewId);
                if (view == null) {
                    view = mConvertView.findViewById(viewId);
                    mViews.put(viewId, view);
                }
                return (T) view;
            }

        }
    }

    public interface OnItemClickLitener {
        void onItemClick(View view, int position);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A search still pending when the activity is destroyed is cancelled and released.
        if (searchRequest != null) {
            searchRequest.cancel();
            searchRequest = null;
        }
    }

    public void requestMemberByName(String memberName) {
        Request075 req = new Request075();
        req.name = memberName;
        // Only the newest query is kept: the previous request is cancelled before the new one is
        // posted.
        if (searchRequest != null) {
            searchRequest.cancel();
            searchRequest = null;
        }
        searchRequest = new YQNetWork(this, Servers.server_network);
        searchRequest.postSilent(req, new YQNetCallBack<Response073>() {

            @Override
            public Response073 parse(String jsonStr) {
                return GsonUtils.fromJson(jsonStr, Response073.class);
            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onError(int code, String message) {
                // Errors only show a toast, and the list keeps whatever it showed before.
                ToastUtil.showShort(message);
            }

            @Override
            public void onSuccess(final Response073 result) {
                super.onSuccess(result);
                // A null objList leaves the previous results on screen, while an empty one clears
                // them and shows the no-result text.
                if (result.resultMap.objList != null) {
                    mCompanySearchResultList.clear();
                    mCompanySearchResultList.addAll(result.resultMap.objList);
                    notifyCompanySearchDataChanged();
                    if (mCompanySearchResultList.size() == 0) {
                        mNoResultText.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        // Passing 0 and 0 turns off the exit transition animation for this activity.
        overridePendingTransition(0, 0);
    }

}
