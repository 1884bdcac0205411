/*
 * Loads the current user's groups from the local database on a background executor each time the
 * screen resumes, then shows them in a RecyclerView. The loaded groups are split into three
 * sections: type 5, type 1, and every other type. Each section is sorted with groupInfoComparator,
 * and the result is flattened into a list of QuanziItem rows, each section a header row followed
 * by its group rows. MyQuanziAdapter turns these rows into two view types keyed by
 * QuanziItem.type. Tapping a group row opens its chat, and tapping the search bar opens the group
 * search screen.
 */
package com.belvitec.fiberhome.moudle.contacts;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvitec.R;
import com.belvitec.fiberhome.base.AsyncRunnable;
import com.belvitec.fiberhome.base.BGTaskExecutors;
import com.belvitec.fiberhome.base.BaseActivity;
import com.belvitec.fiberhome.base.MyApplication;
import com.belvitec.fiberhome.common.Font.FontSizeManager;
import com.belvitec.fiberhome.database.QuanZiGroup;
import com.belvitec.fiberhome.http.Servers;
import com.belvitec.fiberhome.moudle.quanzi.GroupLogoView;
import com.belvitec.fiberhome.moudle.quanzi.SearchQuanziActivity;
import com.belvitec.fiberhome.moudle.quanzi.chat.ChatActivity;
import com.belvitec.fiberhome.moudle.register_login.control.UserSession;
import com.belvitec.fiberhome.util.IntentUtil;
import com.belvitec.fiberhome.util.LogUtil;
import com.belvitec.fiberhome.util.SystemUtils;
import com.belvitec.opensource.litepal.crud.DataSupport;
import com.belvitec.opensource.view.recycler.DividerItemDecoration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MyQuanziListActivity extends BaseActivity {


    private RecyclerView mListView;
    private WebView mWebView;
    private WebSettings settings;

    private LinearLayoutManager linearLayoutManager;
    /**
     * Created once in initView and kept, so each later setGroupList call replaces the rows of this
     * same adapter instead of building a new one.
     */
    private MyQuanziAdapter adapter;
    private FrameLayout searchLayout;

    @Override
    protected int setContentViewResId() {
        return R.layout.my_quanzi_list;
    }


    @Override
    protected void initView() {
        mListView = (RecyclerView) findViewById(R.id.quanzi_list);
        mWebView = (WebView) findViewById(R.id.webview);
        // The adapter is assigned to the field in the same expression so that setGroupList, called
        // after every background load, reaches the instance the list is bound to.
        mListView.setAdapter(adapter = new MyQuanziAdapter());
        mListView.addItemDecoration(new DividerItemDecoration(this, 1));
        // A null item animator turns off RecyclerView item animations, so the notifyDataSetChanged
        // issued on every reload redraws rows without animated changes.
        mListView.setItemAnimator(null);
        linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mListView.setLayoutManager(linearLayoutManager);
        // Only QuanziHolder rows forward clicks, so the callback receives group rows only;
        // position is the index in the flat list, section headers included.
        adapter.setOnRecyclerViewListener(new OnRecyclerViewListener() {
            @Override
            public void onItemClick(int position, QuanZiGroup q) {
                // Opens the chat for the tapped group by its group id and passes along the group's
                // lucky-draw flag.
                ChatActivity.intoChat(MyQuanziListActivity.this, q.getGroupId(), q.isLuckyDraw());
            }
        });

        searchLayout = (FrameLayout) findViewById(R.id.search_layout);
        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle b = new Bundle();
                // The search screen is opened with "isAll" set to true, and the zero transition
                // arguments on the next call suppress the enter and exit animations for that
                // switch.
                b.putBoolean("isAll", true);
                IntentUtil.goToActivity(MyQuanziListActivity.this, SearchQuanziActivity.class, b);
                overridePendingTransition(0, 0);
            }
        });

        addLeftReturnMenu();

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume, not only once in initData, picks up groups added, removed or
        // updated while another screen was in front; the query itself runs off the main thread.
        freshQuanziListFromDbAync();
    }

    private void freshQuanziListFromDbAync() {
        // run performs the database query and returns a List<QuanZiGroup>; postForeground receives
        // a list of that type and hands it to setGroupList, which builds the rows and updates the
        // adapter.
        BGTaskExecutors.executors().post(new AsyncRunnable<List<QuanZiGroup>>() {
            @Override
            public void postForeground(List<QuanZiGroup> quanZiList) {
                setGroupList(quanZiList);
            }

            @Override
            public List<QuanZiGroup> run() {
                List<QuanZiGroup> groupsInfo = null;
                // Both branches keep only groups owned by the current user and drop types 4, 6 and
                // 7. Without a company id, only groups whose companyid is null are kept. With a
                // company id, groups of that company and groups with a null companyid are both
                // kept. The database ordering by pin flag and last message date is redone per
                // section in setGroupList anyway.
                if (TextUtils.isEmpty(UserSession.session().getCompanyId())) {
                    groupsInfo = DataSupport.order("isPlacedTop desc, lastMessageDate desc").
                            where("ownerId = ? and type != ? and type != ? and type != ? and companyid is null",
                                    MyApplication.getApplication().getUserId_2()
                                    ,String.valueOf(4)
                                    ,String.valueOf(6)
                                    ,String.valueOf(7)).find(QuanZiGroup.class);
                } else {
                    groupsInfo = DataSupport.order("isPlacedTop desc, lastMessageDate desc").
                            where("ownerId = ? and type != ? and type != ? and type != ? and (companyid = ? or companyid is null) "
                            , MyApplication.getApplication().getUserId_2(),
                                    String.valueOf(4),
                                    String.valueOf(6),
                                    String.valueOf(7),
                                    UserSession.session().getCompanyId()).find(QuanZiGroup.class);
                }

                // setGroupList also accepts null here and treats it as an empty result, clearing
                // the list.
                return groupsInfo;
            }
        });
    }


    /**
     * Orders pinned groups before unpinned ones. Within the same pin state it orders by newest
     * last message date, falling back to newest join date when neither group has a message date.
     * It starts from -1, so every branch that assigns nothing places q1 first.
     */
    private Comparator<QuanZiGroup> groupInfoComparator = new Comparator<QuanZiGroup>() {
        @Override
        public int compare(QuanZiGroup q1, QuanZiGroup q2) {
            int i = -1;
            if ((q1.isPlacedTop() && q2.isPlacedTop()) ||
                    (!q1.isPlacedTop() && !q2.isPlacedTop())) {
                if (!TextUtils.isEmpty(q1.getLastMessageDate())
                        && !TextUtils.isEmpty(q2.getLastMessageDate())) {

                    // The dates are compared as strings and the result is negated, so the value
                    // that sorts later in character order comes first; if q1's string sorts after
                    // q2's, compareTo is positive, the negation makes it negative, and q1 is
                    // placed before q2. Equal strings give 0.
                    i = q1.getLastMessageDate().compareTo(q2.getLastMessageDate()) * -1;

                } else {
                    if (TextUtils.isEmpty(q1.getLastMessageDate()) && TextUtils.isEmpty(q2.getLastMessageDate())) {
                        // Neither group has a message date. If both have join dates, they sort
                        // newest first in the same negated string order. If q1 lacks a join date
                        // it goes after q2; if only q2 lacks one, the default -1 keeps q1 first.
                        if (!TextUtils.isEmpty(q1.getJoinDate()) && !TextUtils.isEmpty(q2.getJoinDate()))
                            i = q1.getJoinDate().compareTo(q2.getJoinDate()) * -1;
                        else if (TextUtils.isEmpty(q1.getJoinDate())) {
                            i = 1;
                        }
                    } else if (TextUtils.isEmpty(q1.getLastMessageDate())) {
                        // Exactly one group has a message date: q1 without one goes after (1), and
                        // q2 without one leaves the default -1, so the group with a message always
                        // comes first.
                        i = 1;
                    }
                }
            } else if (q1.isPlacedTop() == false) {
                // The pin states differ here: an unpinned q1 goes after (1), and a pinned q1 keeps
                // the default -1 and comes first.
                i = 1;
            }

            return i;
        }

    };

    /**
     * Builds the flat row list the adapter shows. Sections always appear in the fixed order 工作圈,
     * 生活圈, 班车圈, and a section is added only if it has at least one group, so no header ever stands
     * alone. Example: groups of types 5, 2, 1, 3 give [工作圈 header, the type 2 and type 3 groups
     * sorted, 生活圈 header, the type 5 group, 班车圈 header, the type 1 group], seven rows in all. A
     * null input leaves the list empty.
     */
    private void setGroupList(List<QuanZiGroup> groupList) {
        List<QuanziItem> mCurrDataList = new ArrayList<>();

        if (groupList != null) {

            {//按类型分组
                List<QuanZiGroup> workList = new ArrayList<>();
                List<QuanZiGroup> lifeList = new ArrayList<>();
                List<QuanZiGroup> busList = new ArrayList<>();
                for (QuanZiGroup groupInfo : groupList) {
                    // Type 5 goes to the life section and type 1 to the bus section. Any other
                    // type that survived the query's exclusions falls into the work section.
                    if (groupInfo.getType() == 5) {//生活圈子
                        lifeList.add(groupInfo);
                    } else if (groupInfo.getType() == 1) {
                        //班车圈子
                        busList.add(groupInfo);
                    } else {//工作圈子
                        workList.add(groupInfo);
                    }
                }

                if (workList.size() > 0) {
                    Collections.sort(workList, groupInfoComparator);
                    // Header rows carry a null group, type 1 and the section title; group rows
                    // carry the group, type 2 and an empty title, matching ITEM_TYPE_DIVIDE and
                    // ITEM_TYPE_QUANZI.
                    mCurrDataList.add(new QuanziItem(null, 1, "工作圈"));
                    for (
                            QuanZiGroup group : workList) {
                        mCurrDataList.add(new QuanziItem(group, 2, ""));
                    }
                }

                if (lifeList.size() > 0) {
                    Collections.sort(lifeList, groupInfoComparator);
                    mCurrDataList.add(new QuanziItem(null, 1, "生活圈"));
                    for (
                            QuanZiGroup group : lifeList) {
                        mCurrDataList.add(new QuanziItem(group, 2, ""));
                    }
                }

                if (busList.size() > 0) {
                    Collections.sort(busList, groupInfoComparator);
                    mCurrDataList.add(new QuanziItem(null, 1, "班车圈"));
                    for (
                            QuanZiGroup group : busList) {
                        mCurrDataList.add(new QuanziItem(group, 2, ""));
                    }
                }

            }
        }
        // The adapter keeps this new list as its data and notifies a full data change, which also
        // covers the empty case when groupList was null.
        adapter.setGroupList(mCurrDataList);

        if (mListView != null) {
            // Posting the invalidate schedules a redraw of the list on a later pass of the main
            // thread's message queue, after the current data change has been handled.
            mListView.post(new Runnable() {
                @Override
                public void run() {
                    mListView.invalidate();
                }
            });
        }

    }

    private void showNoDataPage() {
        mWebView.setVisibility(View.VISIBLE);

        if (settings == null) {
            settings = mWebView.getSettings();

            settings.setJavaScriptEnabled(true);
            settings.setJavaScriptCanOpenWindowsAutomatically(true);
            settings.setLoadWithOverviewMode(true);

            mWebView.setWebViewClient(new WebViewClient() {
                //重写shouldOverrideUrlLoading方法，使点击链接后不使用其他的浏览器打开。
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    view.loadUrl(url);
                    return true;
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    super.onReceivedError(view, errorCode, description, failingUrl);
                }

                @Override
                public void
                onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                    handler.cancel();
                }

            });
        }
        SystemUtils.removeUnsafeJsIntf(mWebView);

        String url = Servers.server_network_webview;
        mWebView.loadUrl(url);
    }

    /**
     * Maps the user's font level 1 to 5 onto group-name sizes of 17, 19, 21, 24 and 30 sp, since
     * TextView.setTextSize(float) uses sp. Any other level matches no case and leaves the size
     * unchanged, so a recycled holder keeps the size it was last given.
     */
    private static void ajustQuanziSize(MyQuanziAdapter.QuanziHolder viewHolder) {
        switch (FontSizeManager.getIns().getFontSize()) {
            case 1:
                viewHolder.txGroupName.setTextSize(17);
                break;
            case 2:
                viewHolder.txGroupName.setTextSize(19);
                break;
            case 3:
                viewHolder.txGroupName.setTextSize(21);
                break;
            case 4:
                viewHolder.txGroupName.setTextSize(24);
                break;
            case 5:
                viewHolder.txGroupName.setTextSize(30);
                break;
        }
    }

    /**
     * One row of the list. Header rows have a null quanzi and a title in divideText; group rows
     * have the group and an empty divideText. type holds ITEM_TYPE_DIVIDE or ITEM_TYPE_QUANZI and
     * is returned directly as the adapter view type.
     */
    static class QuanziItem {

        QuanZiGroup quanzi;
        int type;//1表示分组标题，2表示圈子数据
        String divideText;//分组标题文字

        QuanziItem(QuanZiGroup quanzi, int type, String divideText) {
            this.quanzi = quanzi;
            this.type = type;
            this.divideText = divideText;
        }

    }

    /**
     * These values equal QuanziItem.type: getItemViewType returns that type as is, and
     * onCreateViewHolder compares it against ITEM_TYPE_QUANZI.
     */
    static final int ITEM_TYPE_DIVIDE = 1;
    static final int ITEM_TYPE_QUANZI = 2;

    static class ComparatorQuanziItem implements Comparator<QuanziItem> {

        @Override
        public int compare(QuanziItem item1, QuanziItem item2) {
            int i = -1;

            if (item1.type == ITEM_TYPE_DIVIDE && item2.type == ITEM_TYPE_DIVIDE) {
                if (item1.divideText.equals("工作圈")) {
                    return -1;
                } else {
                    return 1;
                }
            } else if (item1.type == ITEM_TYPE_DIVIDE && item2.type == ITEM_TYPE_QUANZI) {
                if (!item1.divideText.equals("工作圈") && item2.quanzi.getType() != 1) {
                    return 1;
                } else {
                    return -1;
                }
            } else if (item1.type == ITEM_TYPE_QUANZI && item2.type == ITEM_TYPE_DIVIDE) {
                if (item2.divideText.equals("工作圈")) {
                    return 1;
                } else {
                    if (item1.quanzi.getType() == 1) {
                        return 1;
                    } else {
                        return -1;
                    }
                }
            } else {//ITEM_TYPE_QUANZI && ITEM_TYPE_QUANZI

                {//这里是两个都是圈子的情况
                    QuanZiGroup q1 = item1.quanzi, q2 = item2.quanzi;
                    if (q1.getType() == 1) {
                        i = 1;
                    } else if (q2.getType() == 1) {
                        i = -1;
                    } else if ((q1.isPlacedTop() && q2.isPlacedTop()) ||
                            (!q1.isPlacedTop() && !q2.isPlacedTop())) {
                        if (!TextUtils.isEmpty(q1.getLastMessageDate())
                                && !TextUtils.isEmpty(q2.getLastMessageDate())) {

                            i = q1.getLastMessageDate().compareTo(q2.getLastMessageDate()) * -1;

                        } else {
                            if (TextUtils.isEmpty(q1.getLastMessageDate()) && TextUtils.isEmpty(q2.getLastMessageDate())) {
                                if (!TextUtils.isEmpty(q1.getJoinDate()) && !TextUtils.isEmpty(q2.getJoinDate()))
                                    i = q1.getJoinDate().compareTo(q2.getJoinDate()) * -1;
                                else if (TextUtils.isEmpty(q1.getJoinDate())) {
                                    i = 1;
                                }
                            } else if (TextUtils.isEmpty(q1.getLastMessageDate())) {
                                i = 1;
                            }
                        }
                    } else if (q1.isPlacedTop() == false) {
                        i = 1;
                    }
                }
            }
            return i;
        }


    }

    /**
     * Shows the flat header and group rows built by setGroupList, using one view type per
     * QuanziItem.type. Group rows report taps through onRecyclerViewListener.
     */
    static class MyQuanziAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private OnRecyclerViewListener onRecyclerViewListener;
        private List<QuanziItem> groupList = new ArrayList<>();
        private final ComparatorQuanziItem quanziItemComparator = new ComparatorQuanziItem();

        public void setOnRecyclerViewListener(OnRecyclerViewListener onRecyclerViewListener) {
            this.onRecyclerViewListener = onRecyclerViewListener;
        }

        /**
         * Stores the caller's list reference as is, not a copy, then redraws everything, so the
         * caller must not change that list later without notifying the adapter again.
         */
        public void setGroupList(List<QuanziItem> list) {
            groupList = list;
            notifyDataSetChanged();
        }

        @Override
        public int getItemViewType(int position) {
            QuanziItem c = groupList.get(position);
            return c.type;
        }

        @Override
        public int getItemCount() {
            return groupList.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            RecyclerView.ViewHolder holder = null;
            // Only ITEM_TYPE_QUANZI gets the group layout; every other view type value gets the
            // header layout with a DivideHolder.
            if (i == ITEM_TYPE_QUANZI) {
                View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.my_quanzi_item, viewGroup, false);
                holder = new QuanziHolder(view);
            } else {
                View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.contact_index_item, viewGroup, false);
                holder = new DivideHolder(view);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            // Skips binding for a position beyond the current list size.
            if (i < groupList.size()) {
                final QuanziItem item = groupList.get(i);
                // The cast is sound because getItemViewType returned this same item's type, so a
                // type 2 row always arrives with a QuanziHolder and any other row with a
                // DivideHolder.
                if (item.type == 2) {
                    QuanziHolder holder = (QuanziHolder) viewHolder;
                    holder.quanziItem = item;
                    // The row title is set from the group's getCreateName value.
                    holder.txGroupName.setText(item.quanzi.getCreateName());

                    // Types 6 and 7 show a fixed drawable in viewLogo2. Every other type hides
                    // viewLogo2 and draws member pictures in the GroupLogoView instead.
                    if (item.quanzi.getType() == 6) {
                        holder.viewLogo2.setVisibility(View.VISIBLE);
                        holder.viewLogo2.setImageResource(R.drawable.ic_horn);
                    } else if (item.quanzi.getType() == 7) {
                        holder.viewLogo2.setVisibility(View.VISIBLE);
                        holder.viewLogo2.setImageResource(R.drawable.ic_file_helper);
                    } else {
                        holder.viewLogo2.setVisibility(View.GONE);
                        final GroupLogoView vgl = holder.viewGroupLogo;
                        // The view is tagged with the picture string of the group being bound now,
                        // and the posted task draws only if the tag still matches its own group's
                        // string. If the holder was rebound before the task ran, or the string is
                        // empty, the task clears the images, and the later binding's own task
                        // draws the right ones. A string like "a#b#c" is split on '#' into three
                        // entries.
                        vgl.setTag(item.quanzi.getUsersPic());

                        holder.viewGroupLogo.post(new Runnable() {
                            @Override
                            public void run() {

                                String pic = item.quanzi.getUsersPic();
                                if (!TextUtils.isEmpty(pic) && pic.equals(vgl.getTag()))
                                    vgl.setImageDatas(item.quanzi.getUsersPic().split("#"), false);
                                else
                                    vgl.setImageDatas(null);
                            }
                        });
                    }

                    // The work icon is hidden for types 1, 5, 6 and 7 and made visible for every
                    // other type. Setting it back to VISIBLE is needed because a recycled holder
                    // may still have it GONE from an earlier group.
                    if (item.quanzi.getType() == 1 || item.quanzi.getType() == 5 || item.quanzi.getType() == 6 || item.quanzi.getType() == 7) {
                        holder.workIcon.setVisibility(View.GONE);
                    } else if (holder.workIcon.getVisibility() == View.GONE) {
                        holder.workIcon.setVisibility(View.VISIBLE);
                    }

                    // Applied on every bind so rows keep up with the current font level, including
                    // recycled ones.
                    ajustQuanziSize(holder);
                } else {
                    // Header rows only show their section title.
                    DivideHolder holder = (DivideHolder) viewHolder;
                    holder.indexName.setText(item.divideText);
                }
            }
        }

        /**
         * The whole row view is the click target. quanziItem is reassigned on each bind, so a
         * click always refers to the group currently shown.
         */
        class QuanziHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            int currViewSize;
            GroupLogoView viewGroupLogo;
            ImageView viewLogo2;
            TextView txGroupName;
            QuanziItem quanziItem;
            View itemView;
            ImageView workIcon;

            public QuanziHolder(View view) {
                super(view);
                viewGroupLogo = (GroupLogoView) view.findViewById(R.id.view_group_logo);
                viewLogo2 = (ImageView) view.findViewById(R.id.view_group_logo2);
                txGroupName = (TextView) view.findViewById(R.id.tx_group_name);
                view.setOnClickListener(this);
                itemView = view;
                workIcon = (ImageView) view.findViewById(R.id.work_icon);
            }


            @Override
            public void onClick(View v) {
                QuanziItem u = quanziItem;
                // QuanziItem does not override equals, so indexOf finds the row by reference.
                // After setGroupList has swapped in a new list, an item bound from the old list
                // gives -1 and the click is only logged.
                int position = groupList.indexOf(u);
                if (position < 0 || u.type != 2) {
                    LogUtil.e("RecyclerAdapter 错误的 position[" + position + "]");
                } else {
                    if (onRecyclerViewListener != null) {
                        onRecyclerViewListener.onItemClick(position, u.quanzi);
                    }
                }
            }

        }

        /**
         * Holds the title view of a section header row, filled from QuanziItem.divideText.
         */
        class DivideHolder extends RecyclerView.ViewHolder {

            TextView indexName;

            public DivideHolder(View view) {
                super(view);
                indexName = (TextView) view.findViewById(R.id.index_name);
            }


        }

    }



    /**
     * Receives taps on group rows: position is the index in the flat row list, headers included,
     * and q is the tapped group.
     */
    public interface OnRecyclerViewListener {
        void onItemClick(int position, QuanZiGroup q);
    }

}
