/*
 * Runs a search screen for adding family members, matching the typed text against locally stored
 * circle users and the phone's contacts. Each text change queries the local LitePal table into a
 * friends list, then asks SearchUtil for matching phone contacts; non-empty contact results are
 * posted to the server to learn each number's registration state. The shared mRegisteredState map
 * and mSearchStr field connect the text watcher to that async reply, which rebuilds the contacts
 * list only while the search text is unchanged. CompanySearchResultAdapter flattens both lists
 * into header, item and footer rows, and each item row can add a family member directly or offer
 * an SMS invite.
 */
package com.belvitec.fiberhome.moudle.contacts.newfamily;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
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
import com.belvitec.fiberhome.base.MyApplication;
import com.belvitec.fiberhome.database.QuanziUser;
import com.belvitec.fiberhome.http.CommonServer;
import com.belvitec.fiberhome.http.ResServer;
import com.belvitec.fiberhome.http.request.Request139;
import com.belvitec.fiberhome.http.response.Response139;
import com.belvitec.fiberhome.model.Event;
import com.belvitec.fiberhome.moudle.contacts.SearchEditText;
import com.belvitec.fiberhome.moudle.quanzi.ContactSearchActivity;
import com.belvitec.fiberhome.moudle.quanzi.QuanZiInfoDetailActivity;
import com.belvitec.fiberhome.util.DialogUtil;
import com.belvitec.fiberhome.util.GsonUtils;
import com.belvitec.fiberhome.util.IntentUtil;
import com.belvitec.fiberhome.util.KeyBoardUtils;
import com.belvitec.fiberhome.util.KeywordUtil;
import com.belvitec.fiberhome.util.LogUtil;
import com.belvitec.fiberhome.util.MyHttpUtils;
import com.belvitec.fiberhome.util.ShareUtil;
import com.belvitec.fiberhome.util.ToastUtil;
import com.belvitec.opensource.glide.GlideCircleTransform;
import com.belvitec.opensource.litepal.crud.DataSupport;
import com.belvitec.opensource.view.recycler.DividerItemDecoration;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NewAddFamilyActivity extends BaseActivity implements View.OnClickListener,View.OnTouchListener{
    public static final int TRANSFORM_SEARCH_RESULT_MAX_SIZE = 20;
    /**
     * Cache from mobile number to server-reported state, filled in by
     * requestContacterRegisteState: 3 for numbers in noRegisterList, 2 for registerList, and 0 or
     * 1 for friendList entries of type 1 or 2. Entries are overwritten on later replies but never
     * removed, so numbers seen in earlier searches stay cached.
     */
    private HashMap<String, AddPhoneContactActivity.ContacterRegisteredNode> mRegisteredState = new HashMap<String, AddPhoneContactActivity.ContacterRegisteredNode>();
    private SearchEditText mSearchEdit;
    private TextView mCancel;
    private View view_menu;
    private TextView mNoResultText;
    /**
     * Latest search text. The async server callback reads it to drop replies for an older keyword,
     * and the view holders pass it to the highlighting call.
     */
    private String mSearchStr;
    private RecyclerView mCompanySearchRecyclerView;
    /**
     * Friend rows from the local database for the current keyword, shown in the first section.
     */
    private final List<ContactItem> mCompanySearchResultList = new ArrayList<ContactItem>();
    /**
     * Phone-contact rows built after the server reply, shown in the second section.
     */
    private final List<ContactItem> mCompanySearchResultList2 = new ArrayList<ContactItem>();
    private CompanySearchResultAdapter mCompanySearchAdapter;


    /**
     * Returns null for any number the server has not reported yet, or that was never sent because
     * its contact item had type 2.
     */
    public AddPhoneContactActivity.ContacterRegisteredNode getContactRegisteredStateNode(String phoneNum) {
        AddPhoneContactActivity.ContacterRegisteredNode node = mRegisteredState.get(phoneNum);
        return node;
    }

    private void requestContacterRegisteState(final List<AddPhoneContactActivity.ContactItem> list) {
        // Captures the keyword at request time so the reply can tell whether the user has typed
        // something else since.
        final String requestKeyword = mSearchStr;
        Request139 request = new Request139();
        request.userId = userId;
        List<String> mobiles = new ArrayList<>();
        for (AddPhoneContactActivity.ContactItem item:list) {
            // Contact items with type 2 are left out of the request, but they are still turned
            // into rows below, using a cached state if one exists.
            if (item.type==2) {
                continue;
            } else {
                mobiles.add(item.phonenumber);
            }
        }
        request.mobiles = mobiles;
        MyHttpUtils.post(false, CommonServer.server_network_user, request, new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String result) {
                if (!TextUtils.isEmpty(result)) {
                    LogUtil.i(result);
                    Response139 response = GsonUtils.fromJson(result, Response139.class);
                    // A null parse result or a nonzero code leaves both the lists and the adapter
                    // as they were; only the nonzero code shows the server message.
                    if (response == null) {

                    } else if (response.code != 0) {
                        ToastUtil.showShort(getApplicationContext(), response.message);
                    } else {
                        // The three loops run in a fixed order, so a number listed in both
                        // registerList and friendList ends up with the friend state (0 or 1),
                        // because the later put replaces the earlier one.
                        if (response.resultMap.noRegisterList != null) {
                            for (String number : response.resultMap.noRegisterList) {
                                mRegisteredState.put(number, new AddPhoneContactActivity.ContacterRegisteredNode(3));
                            }
                        }
                        if (response.resultMap.registerList != null) {
                            for (Response139.RegisteredNode node : response.resultMap.registerList) {
                                mRegisteredState.put(node.mobile, new AddPhoneContactActivity.ContacterRegisteredNode(2, node.id, node.name, node.txpic,node.dept));
                            }
                        }
                        if (response.resultMap.friendList != null) {
                            for (Response139.RegisteredFriendNode node : response.resultMap.friendList) {
                                if (node.type == 1) {
                                    mRegisteredState.put(node.mobile, new AddPhoneContactActivity.ContacterRegisteredNode(0, node.id, node.name, node.txpic,node.dept));
                                } else if (node.type == 2) {
                                    mRegisteredState.put(node.mobile, new AddPhoneContactActivity.ContacterRegisteredNode(1, node.id, node.name, node.txpic,node.dept));
                                }
                            }
                        }

                        // The map has already been updated at this point, so a stale reply still
                        // feeds the cache; only the visible list is protected from showing results
                        // for an old keyword.
                        if (!TextUtils.equals(requestKeyword, mSearchStr)) {
                            return;
                        }
                        mCompanySearchResultList2.clear();
                        for (AddPhoneContactActivity.ContactItem temp : list) {
                            AddPhoneContactActivity.ContacterRegisteredNode node = getContactRegisteredStateNode(temp.phonenumber);
                            ContactItem item;
                            // Without a cached node or with an empty server avatar, the row keeps
                            // the phone contact's own avatar and gets an empty id. An empty id is
                            // what later makes the add button offer an SMS invite instead of a
                            // direct add.
                            if (node==null||TextUtils.isEmpty(node.txpic)) {
                             item=new ContactItem("",temp.avatarUrl,temp.name,temp.phonenumber,2,1);
                            } else {
                                // A registered number takes the server user id and avatar, but
                                // keeps the name and number from the phone contact.
                                item=new ContactItem(node.userId,node.txpic,temp.name,temp.phonenumber,2,1);
                            }
                            mCompanySearchResultList2.add(item);
                        }
                        notifyCompanySearchDataChanged2();
                    }
                }
            }
        });

    }
    /**
     * One display row. The full constructor is always called here with type 2 and state 1, so row
     * meaning comes from which list the row sits in, not from these fields.
     */
    public static class ContactItem implements Serializable {
        static final int STATE_FAMILY = 1;
        static final int STATE_FRIEND = 2;
        String id;
        String name;
        String phonenumber;
        String avatarUrl;
        int state;
        int type;
        /**
         * Used only for header and footer marker rows, where type picks the section: 2 for
         * friends, 1 for phone contacts.
         */
        ContactItem(int type) {
            this.type = type;
        }
        ContactItem(String id,String avatarUrl,String name, String phonenumber, int type, int state) {
            this.name = name;
            this.id = id;
            this.type = type;
            this.phonenumber = phonenumber;
            this.state = state;
            this.avatarUrl = avatarUrl;
        }
    }
    @Override
    protected int setContentViewResId() {
        return R.layout.activity_add_family_new;
    }
    /**
     * Phone numbers already in the family, loaded once in initView. It grows when an add succeeds,
     * and a row is labelled as added when its number is in this list.
     */
    private ArrayList<String> familydataList;
    @Override
    protected void initView() {
        familydataList= SearchUtil.getFamilyList();
        mSearchEdit = (SearchEditText) findViewById(R.id.search_edit);
        view_menu = findViewById(R.id.view_menu);
        mNoResultText = (TextView) findViewById(R.id.no_result_text);
        mSearchEdit.setHint("搜索好友,手机通讯录");
        mCancel = (TextView) findViewById(R.id.cancel);
        mCancel.setOnClickListener(this);
        mSearchEdit.setOnTextChangeListener(new SearchEditText.OnTextChangeListener() {
            @Override
            public void doTextChange(Editable s) {
                // Saved before any branch, so both the stale-reply check and the highlighting see
                // the new text.
                mSearchStr = s.toString();
                if (TextUtils.isEmpty(mSearchStr)) {
                    clearSearchResult();
                    view_menu.setVisibility(View.VISIBLE);
                } else {
                    view_menu.setVisibility(View.GONE);
                    mNoResultText.setVisibility(View.GONE);
                    // Wraps the trimmed text in SQL LIKE wildcards, e.g. typing " 138 " gives
                    // "%138%", which matches names or mobiles containing 138 anywhere.
                    String keyword = "%" + s.toString().trim() + "%";
                    String condition = "(name like ? or mobile like ?)";
                    // The keyword goes in through placeholders, while the owner id is appended as
                    // text. Only rows in state 0 or 1 that belong to the current user are
                    // returned.
                    condition += " and  ( state =0 or state = 1 ) and ownerId = " + MyApplication.getApplication().getUserId_2();
                    List<QuanziUser> list = DataSupport.where(condition, keyword, keyword).find(QuanziUser.class);
                    List<ContactItem> ret = new ArrayList<>();
                    for (QuanziUser temp : list) {
                        ret.add(new ContactItem(temp.getUserId()+"",temp.getImgUrl(),temp.getName(), temp.getMobile(), 2, 1));
                    }
                    // Replaces the friend list without notifying the adapter; it reaches the
                    // screen only when the phone-contact callback below triggers a refresh.
                    mCompanySearchResultList.clear();
                    mCompanySearchResultList.addAll(ret);
                    SearchUtil.queryInThePhoneContactActivity(NewAddFamilyActivity.this, mSearchStr, new SearchUtil.PhoneContactQueryCallback() {
                        @Override
                        public void onQuerySuccess(List<AddPhoneContactActivity.ContactItem> ret) {
                            // Clears the old contacts section first. That way, if this search
                            // finds no contacts, the refresh with only the friend list does not
                            // show leftover rows.
                            mCompanySearchResultList2.clear();
                            if (ret.size() > 0) {
                                requestContacterRegisteState(ret);
                            } else {
                                // No contacts matched, so there is no server round trip, and only
                                // the friends section is rebuilt from mCompanySearchResultList.
                                notifyCompanySearchDataChanged();
                            }
                        }

                    });

                }
            }
        });

        mCompanySearchRecyclerView = (RecyclerView) findViewById(R.id.company_search_list);
        LinearLayoutManager verticalLayoutManager = new LinearLayoutManager(this);
        verticalLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mCompanySearchRecyclerView.setLayoutManager(verticalLayoutManager);
        mCompanySearchRecyclerView.setHasFixedSize(true);
        mCompanySearchRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL_LIST));
        // With no item animator, the full notifyDataSetChanged refreshes used on every keystroke
        // redraw rows without change animations.
        mCompanySearchRecyclerView.setItemAnimator(null);
        // The adapter copies the list into its own row list at construction; later changes reach
        // it only through the notify methods.
        mCompanySearchRecyclerView.setAdapter(mCompanySearchAdapter = new CompanySearchResultAdapter(this, mCompanySearchResultList));
        mCompanySearchAdapter.setOnItemClickLitener(new ContactSearchActivity.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
                Bundle bundle=getIntent().getExtras();
                SearchResultItem item = mCompanySearchAdapter.getItem(position);
                // mType is the adapter row type: 1 is a contact row that opens the detail screen
                // when it has a user id, 2 is a "more" footer that opens the full friend or
                // contact search. Header rows (0) do nothing.
                if (item.mType == 1) {
                    if (!TextUtils.isEmpty(item.item.id)) {
                        // The incoming intent extras are reused and given the selected user's id
                        // before being passed on.
                        bundle.putString("id", item.item.id);
                        IntentUtil.goToActivity(NewAddFamilyActivity.this, QuanZiInfoDetailActivity.class,bundle);
                    }

                } else if (item.mType == 2) {
                    // The footer's marker type tells which section it ends: 1 opens the
                    // phone-contact screen, anything else opens the friend screen.
                    if (item.item.type == 1) {
                        IntentUtil.goToActivity(NewAddFamilyActivity.this, AddPhoneContactActivity.class,bundle);
                    } else {
                        IntentUtil.goToActivity(NewAddFamilyActivity.this, AddFriendActivity.class,bundle);
                    }

                }
            }
        });
    }
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                if (v.getId() != R.id.search_edit) {
                    KeyBoardUtils.hideKeyboard(NewAddFamilyActivity.this);
                }
                break;
        }
        return false;
    }

    /**
     * Clears both sections so an emptied search box shows no rows. The single-list refresh is
     * enough because both lists are empty.
     */
    private void clearSearchResult() {
        mCompanySearchResultList.clear();
        mCompanySearchResultList2.clear();
        notifyCompanySearchDataChanged();
    }

    @Override
    protected void initData() {

    }
    /**
     * Opens the friend search screen with the same extras this screen was started with;
     * searchAddressbook does the same for phone contacts.
     */
    public void  searchFirend(View v){
        Class toClass=AddFriendActivity.class;
        Bundle bundle=getIntent().getExtras();
        IntentUtil.goToActivity(NewAddFamilyActivity.this, toClass,bundle);
    }
    public void  searchAddressbook(View v){
        Class toClass=AddPhoneContactActivity.class;
        Bundle bundle=getIntent().getExtras();
        IntentUtil.goToActivity(NewAddFamilyActivity.this, toClass,bundle);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                KeyBoardUtils.hideKeyboard(this);
                finish();
                break;
            default:
                break;
        }
    }
    /**
     * Rebuilds the rows from the friend list only; the contacts section disappears even if
     * mCompanySearchResultList2 has content.
     */
    private void notifyCompanySearchDataChanged() {
        mCompanySearchAdapter.updateSearchResultList(mCompanySearchResultList);
        mCompanySearchAdapter.notifyDataSetChanged();
    }
    /**
     * Rebuilds rows from both lists, friends first and then phone contacts.
     */
    private void notifyCompanySearchDataChanged2() {
        mCompanySearchAdapter.updateSearchResultList(mCompanySearchResultList, mCompanySearchResultList2);
        mCompanySearchAdapter.notifyDataSetChanged();
    }
    /**
     * Pairs a contact with the adapter view type it is drawn with.
     */
    private static class SearchResultItem {
        public ContactItem item;
        public int mType;

        public SearchResultItem(ContactItem contactItem, int type) {
            item = contactItem;
            mType = type;
        }
    }
    /**
     * Turns the two result lists into one flat row list, giving each section a header, at most
     * MAX_LIST_SIZE items, and a footer when more matches exist.
     */
    public class CompanySearchResultAdapter extends RecyclerView.Adapter<CompanySearchResultAdapter.SearchViewHolder> {

        private static final int TYPE_HEADER = 0;
        private static final int TYPE_ITEM = 1;
        private static final int TYPE_FOOTER = 2;
        /**
         * Rows shown per section; any extra results are reached only through the footer.
         */
        public static final int MAX_LIST_SIZE = 3;
        private Context mContext;
        private ContactSearchActivity.OnItemClickLitener mOnItemClickListener;
        private List<SearchResultItem> mDatas = new ArrayList<SearchResultItem>();

        public CompanySearchResultAdapter(Context context, List<ContactItem> datas) {
            mContext = context;
            updateSearchResultList(datas);
        }

        public void setOnItemClickLitener(ContactSearchActivity.OnItemClickLitener listener) {
            this.mOnItemClickListener = listener;
        }


        @Override
        public SearchViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View view = LayoutInflater.from(mContext)
                    .inflate(getItemViewLayoutId(viewType), viewGroup, false);
            SearchViewHolder holder = new SearchViewHolder(view);
            setListener(viewGroup, holder, viewType);
            return holder;
        }

        /**
         * Holds the current invite dialog so its button listeners can dismiss it. A later dialog
         * replaces the reference.
         */
        Dialog dialog;
        String content = "帅的人已经下载，而丑的人还在犹豫";
        String title = "下载悠趣APP，工作生活更有趣！";

        @Override
        public void onBindViewHolder(SearchViewHolder searchViewHolder, int position) {
            int type = getItemViewType(position);
            final SearchResultItem searchResultItem = mDatas.get(position);
            // Header and footer rows take their label from the marker item's type: 2 gives the
            // friends titles, 1 gives the phone-contact titles.
            if (type == TYPE_HEADER || type == TYPE_FOOTER) {
                if (type == TYPE_HEADER) {
                    if (searchResultItem.item.type == 2) {
                        searchViewHolder.setText(R.id.id_item_list_title, "好友");
                    } else if (searchResultItem.item.type == 1) {
                        searchViewHolder.setText(R.id.id_item_list_title, "手机通讯录");
                    }
                } else if (type == TYPE_FOOTER) {
                    if (searchResultItem.item.type == 2) {
                        searchViewHolder.setText(R.id.tx_member_search_more, "更多好友");
                    } else if (searchResultItem.item.type == 1) {
                        searchViewHolder.setText(R.id.tx_member_search_more, "更多手机通讯录");
                    }
                }
            } else {
                // Avatars skip the disk cache, so each bind loads from the URL built by ResServer.
                ImageView img = searchViewHolder.getView(R.id.contact_avatar);
                Glide.with(mContext).load(ResServer.getAbsCommResUrl(searchResultItem.item.avatarUrl)).placeholder(R.drawable.default_touxiang).bitmapTransform(new GlideCircleTransform(mContext)).crossFade().diskCacheStrategy(DiskCacheStrategy.NONE).into(img);
                searchViewHolder.setText2(R.id.contact_name, searchResultItem.item.name);
                searchViewHolder.setText2(R.id.contact_attri, searchResultItem.item.phonenumber);
                final TextView state_send = searchViewHolder.getView(R.id.state_send);
                final TextView state_receive =  searchViewHolder.getView(R.id.state_receive);
                // The checks run in order: the user's own number shows as self before the family
                // check. Only rows that pass neither get the add button.
                if (searchResultItem.item.phonenumber.equals(MyApplication.getApplication().getMobile())) {
                    state_receive.setVisibility(View.GONE);
                    state_send.setVisibility(View.VISIBLE);
                    state_send.setText("自己");
                } else if (familydataList.contains(searchResultItem.item.phonenumber)) {
                    state_receive.setVisibility(View.GONE);
                    state_send.setVisibility(View.VISIBLE);
                    state_send.setText("已添加");
                } else {
                    state_send.setVisibility(View.GONE);
                    state_receive.setVisibility(View.VISIBLE);
                    state_receive.setText("添加家人");
                    // The click listener is set again on every bind, because recycled holders must
                    // act on the row now bound and not on an earlier one.
                    state_receive.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // An empty id means the number has no known user account, so the user
                            // is asked to send an SMS invite instead of making a direct add
                            // request.
                            if (TextUtils.isEmpty( searchResultItem.item.id)){
                                dialog = DialogUtil.DialogBuidler.init().create((NewAddFamilyActivity) context, false)
                                        .setConfirmTeet("短信邀请").setCancelText("取消").setTitleVisible(View.GONE)
                                        .setContent("对方还未开通悠趣，是否短信邀请对方开通并邀请成为您的好友和家人?")
                                        .setConfirmListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                dialog.dismiss();
                                                // The SMS body is the title, the share download link
                                                // and the content text, joined by newlines. The
                                                // invite request is then sent with empty success and
                                                // error handlers.
                                                ShareUtil.sendSMS(title + "\n" + CommonServer.share_down + "\n" + content, NewAddFamilyActivity.this);
                                                SearchUtil.yaoqingRequest( searchResultItem.item.phonenumber,searchResultItem.item.name, new SearchUtil.FamilyCallback() {
                                                    @Override
                                                    public void success() {

                                                    }
                                                    @Override
                                                    public void error(String err) {

                                                    }
                                                });
                                            }
                                        }).setCancelListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                dialog.dismiss();
                                            }
                                        }).show();
                            }else {
                                // A known user id is added to the family directly through
                                // SearchUtil.
                                SearchUtil.addFamilyRequest( searchResultItem.item.id, new SearchUtil.FamilyCallback() {
                                    @Override
                                    public void success() {
                                        // Recording the number keeps the row marked as added when
                                        // it is bound again, since later binds check
                                        // familydataList.
                                        familydataList.add(searchResultItem.item.phonenumber);
                                        state_send.setText("已添加");
                                        state_send.setVisibility(View.VISIBLE);
                                        state_receive.setVisibility(View.GONE);
                                        // Broadcasts a family event of kind 4 on the default
                                        // EventBus so other subscribers can react to the new
                                        // member.
                                        EventBus.getDefault().post(new Event.FamilyEvent(4,""));



                                    }
                                    @Override
                                    public void error(String err) {
                                       // On failure, only the server's error text is shown; the
                                       // row keeps its add button so the user can try again.
                                       ToastUtil.showShort(err);
                                    }
                                });
                            }
                        }
                    });
                }
            }

        }

        /**
         * With a null or empty list the rows stay empty and no header is added. Otherwise a
         * friends header, up to three items and, when more exist, a footer are added.
         */
        public void updateSearchResultList(List<ContactItem> datas) {
            mDatas.clear();
            if (null != datas && 0 != datas.size()) {
                mDatas.add(new SearchResultItem(new ContactItem(2), TYPE_HEADER));
                int resultCount = datas.size();
                int listViewCount;
                if (resultCount > MAX_LIST_SIZE) {
                    listViewCount = MAX_LIST_SIZE;
                } else {
                    listViewCount = resultCount;
                }
                for (int i = 0; i < listViewCount; i++) {
                    mDatas.add(new SearchResultItem(datas.get(i), TYPE_ITEM));
                }
                if (resultCount > MAX_LIST_SIZE) {
                    mDatas.add(new SearchResultItem(new ContactItem(2), TYPE_FOOTER));
                }
            }
        }

        /**
         * Builds each section independently. For example, 5 friends and 2 contacts give: friends
         * header, 3 items, friends footer, contacts header, 2 items, for 8 rows; an empty first
         * list leaves only the contacts section.
         */
        public void updateSearchResultList(List<ContactItem> datas, List<ContactItem> datas2) {
            mDatas.clear();
            if (null != datas && datas.size() > 0) {
                mDatas.add(new SearchResultItem(new ContactItem(2), TYPE_HEADER));
                int resultCount = datas.size();
                int listViewCount;
                if (resultCount > MAX_LIST_SIZE) {
                    listViewCount = MAX_LIST_SIZE;
                } else {
                    listViewCount = resultCount;
                }
                for (int i = 0; i < listViewCount; i++) {
                    mDatas.add(new SearchResultItem(datas.get(i), TYPE_ITEM));
                }
                if (resultCount > MAX_LIST_SIZE) {
                    mDatas.add(new SearchResultItem(new ContactItem(2), TYPE_FOOTER));
                }

            }
            if (datas2 != null && datas2.size() > 0) {
                mDatas.add(new SearchResultItem(new ContactItem(1), TYPE_HEADER));
                int resultCount2 = datas2.size();
                int listViewCount2;
                if (resultCount2 > MAX_LIST_SIZE) {
                    listViewCount2 = MAX_LIST_SIZE;
                } else {
                    listViewCount2 = resultCount2;
                }
                for (int i = 0; i < listViewCount2; i++) {
                    mDatas.add(new SearchResultItem(datas2.get(i), TYPE_ITEM));
                }
                if (resultCount2 > MAX_LIST_SIZE) {
                    mDatas.add(new SearchResultItem(new ContactItem(1), TYPE_FOOTER));
                }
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
            // The row's stored mType doubles as the RecyclerView view type, so headers, items and
            // footers each inflate their own layout.
            return mDatas.get(position).mType;
        }

        public int getItemViewLayoutId(int viewType) {
            // Any view type other than header or footer gets the contact item layout.
            return viewType == TYPE_HEADER ? R.layout.list_contact_seach_result_header :
                    (viewType == TYPE_FOOTER ? R.layout.list_contact_search_result_footer :
                            R.layout.new_contact_item2);
        }

        /**
         * Always true, so every row, including headers, gets the click listener.
         */
        protected boolean isEnabled(int viewType) {
            return true;
        }

        protected void setListener(final ViewGroup parent, final SearchViewHolder viewHolder, int viewType) {
            if (isEnabled(viewType)) {
                viewHolder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnItemClickListener != null) {
                            // The position is read when the click happens, not when the row was
                            // bound, so it refers to the current row list after refreshes.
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


         /**
          * Caches child views per holder so each id is looked up with findViewById once.
          */
         class SearchViewHolder extends RecyclerView.ViewHolder {
            private SparseArray<View> mViews = new SparseArray<View>();
            private View mConvertView;

            public SearchViewHolder(View itemView) {
                super(itemView);
                mConvertView = itemView;
            }

            public View getConvertView() {
                return mConvertView;
            }

            public SearchViewHolder setText(int viewId, CharSequence text) {
                TextView tv = getView(viewId);
                // Passes the display text, a fixed color and the current search string to
                // KeywordUtil. Unlike setText2, it is called with text it assumes is present.
                tv.setText(KeywordUtil.matcherSearchTitle(Color.parseColor("#017AFF"), text.toString(), mSearchStr));
                return this;
            }

            public SearchViewHolder setText2(int viewId, CharSequence text) {
                TextView tv = getView(viewId);
                // Null or empty text is skipped, so the view keeps whatever text it already had.
                if (!TextUtils.isEmpty(text)) {
                    tv.setText(KeywordUtil.matcherSearchTitle(Color.parseColor("#017AFF"), text.toString(), mSearchStr));
                }
                return this;
            }
            public SearchViewHolder setImageResource(int viewId, int resId) {
                ImageView view = getView(viewId);
                view.setImageResource(resId);
                return this;
            }
            /**
             * The cast is unchecked: a caller asking for the wrong view type fails only when the
             * result is used. An id that is not found is cached as null, so it is looked up again
             * next time.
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
    /**
     * Same single-method click callback shape as the adapter's listener type from
     * ContactSearchActivity.
     */
    public interface OnItemClickLitener {
        void onItemClick(View view, int position);
    }
}
