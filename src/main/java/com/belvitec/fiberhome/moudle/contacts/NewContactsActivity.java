/*
 * Shows the current user's friend requests and contacts as a list, loading first from the local
 * LitePal table of QuanziUser rows and then, once per process, from the contacts server. Rows from
 * the database or FriendNode entries from the server become ContactItem objects, which
 * NewContactAdapter renders with a state label or an accept button. Server results are written
 * back to the database through saveToDb. Accepting a request sends a verify call, stores the item
 * as added and posts a refresh event. Three state encodings exist (server listtype, adapter state,
 * stored state), and the static mapping methods convert between them.
 */
package com.belvitec.fiberhome.moudle.contacts;

import android.support.annotation.NonNull;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.belvitec.fiberhome.common.view.TitleView;
import com.belvitec.fiberhome.database.QuanziUser;
import com.belvitec.fiberhome.http.CommonServer;
import com.belvitec.fiberhome.http.ResServer;
import com.belvitec.fiberhome.http.request.Request132;
import com.belvitec.fiberhome.http.request.Request193;
import com.belvitec.fiberhome.http.response.BaseResponse;
import com.belvitec.fiberhome.http.response.Response132;
import com.belvitec.fiberhome.model.Event;
import com.belvitec.fiberhome.moudle.quanzi.ContactSearchActivity;
import com.belvitec.fiberhome.moudle.quanzi.QuanZiController;
import com.belvitec.fiberhome.moudle.register_login.control.UserSession;
import com.belvitec.fiberhome.util.GsonUtils;
import com.belvitec.fiberhome.util.IntentUtil;
import com.belvitec.fiberhome.util.MyHttpUtils;
import com.belvitec.fiberhome.util.PreferenceUtils;
import com.belvitec.fiberhome.util.ToastUtil;
import com.belvitec.opensource.glide.GlideCircleTransform;
import com.belvitec.opensource.litepal.crud.DataSupport;
import com.zhy.http.okhttp.request.RequestCall;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class NewContactsActivity extends BaseActivity {

    private RecyclerView                           mListView;
    private NewContactAdapter                      mAdapter;
    private ViewGroup                              searchView;
    private View                                   emptyView;
    
    private TitleView titleView;
    @Override
    protected int setContentViewResId() {
        setRegisterEvent(true);
        return R.layout.new_contacts_list;
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void initView() {
        titleView = (TitleView) findViewById(R.id.title_view);
        titleView.addLeftDrawableMenu(this, R.drawable.ic_back, 20, 20, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewContactsActivity.this.onBackPressed();
            }
        });
        titleView.addRightText(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentUtil.goToActivity(NewContactsActivity.this, AddContactsActivity.class);
            }
        }, "添加好友");
        mListView = (RecyclerView)findViewById(R.id.new_contacts);
        linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mListView.setLayoutManager(linearLayoutManager);
        mListView.setItemAnimator(new DefaultItemAnimator());
        // The adapter is created here, so initData's database load, which writes into mAdapter,
        // depends on initView having run first.
        mListView.setAdapter(mAdapter = new NewContactAdapter());
        searchView = (ViewGroup)findViewById(R.id.search_layout);
        searchView.setOnClickListener(searchClick);
        emptyView = findViewById(R.id.empty_view);
    }

    @Override
    protected void initData() {
        // The local rows are shown first, and the network request is started only from the
        // database callback. resetRedDot then clears the unread counter for new contacts.
        readNewContactsFromDb();
        resetRedDot();
    }
    private void readNewContactsFromDb()
    {
        // run performs the database query, and its result is passed to postForeground, which
        // updates the adapter and the empty view.
        BGTaskExecutors.executors().post(new AsyncRunnable<List<QuanziUser>>() {
            
            @Override
            public void postForeground(List<QuanziUser> data) {
                // Clearing first makes a reload replace the list rather than append to it. In the
                // empty-data branch of addUserToListView nothing else clears the list, so this
                // line is what empties it.
                mAdapter.mList.clear();
                addUserToListView(data);
                // isInit is static, so the server list is fetched only on the first load in the
                // process. Later loads, including reloads triggered by RefreshContactEvent, read
                // only the database.
                if (!isInit)
                {
                    isInit = true;
                    requestNewFriendList();
                }
            }
            
            @Override
            public List<QuanziUser> run() {
                // Rows with stored state 0 are excluded; 0 is what
                // getQuanziUserStateFromContactItem returns for an unknown adapter state. The
                // newest row id comes first.
                return DataSupport.order("id desc").where("ownerId = ? and state != ?", MyApplication.getApplication().getUserId_2(), String.valueOf(0)).find(QuanziUser.class);
            }
        });
    }
    private void saveToDb(ContactItem item)
    {
        // Looks up by user id with type 2, the same type ContactItemToQuanziUser writes, so a
        // second save of the same contact updates the row instead of duplicating it.
        QuanziUser user = QuanZiController.getQuanZiUser(Long.valueOf(item.node.id),2);
        if(user != null){
            user.setImgUrl(item.node.txpic);
            user.setState(getQuanziUserStateFromContactItem(item));
            user.setIndexChar(item.node.firstchar);
            user.setDept(item.node.dept);
            user.setRelation(item.node.relation);
            // Updates the existing row by its primary key. The stored name is not refreshed here;
            // only image, state, index char, department and relation are.
            user.update(user.getId());
        }
        else {
            ContactItemToQuanziUser(item).save();
        }
    }
    private void addUserToListView(List<QuanziUser> data)
    {
        List<ContactItem> list = new ArrayList<>();
        // The empty view appears only after the first server request has been started. Before
        // that, an empty database result leaves the view hidden until the server answers.
        if (data.size() == 0 && isInit)
        {
            emptyView.setVisibility(View.VISIBLE);
            mAdapter.notifyDataSetChanged();
        }
        else 
        {
            emptyView.setVisibility(View.GONE);
            for (QuanziUser user : data) {
                list.add(new ContactItem(user));
            }
            mAdapter.setList(list);
        }
    }
    /**
     * Builds a new, unsaved row owned by the current user. Long.valueOf throws
     * NumberFormatException if node.id is not numeric.
     */
    public static QuanziUser ContactItemToQuanziUser(ContactItem item)
    {
        QuanziUser user = new QuanziUser();
        user.setImgUrl(item.node.txpic);
        user.setIndexChar(item.node.firstchar);
        user.setName(item.node.name);
        user.setRelation(item.node.relation);
        user.setDept(item.node.dept);
        user.setState(getQuanziUserStateFromContactItem(item));
        user.setType(2);
        user.setUserId(Long.valueOf(item.node.id));
        user.setOwnerId(MyApplication.getApplication().getUserIdLong());
        return user;
    }
    // Maps the adapter state of an item to the state stored in QuanziUser
    private static int getQuanziUserStateFromContactItem(ContactItem contactItem)
    {
        // Example: an item waiting for verification (adapter state 1) is stored as 3, and
        // getContactItemStateFromQuanziUserState maps 3 back to 1. Any other adapter value is
        // stored as 0, which the database query filters out.
        int state = 0;
        switch (contactItem.state) {
        case 0:
            state = 1;
            break;
        case 1:
            state = 3;
            break;
        case 2:
            state = 2;
            break;
        }
        return state;
    }
    private static int getNewContactAdapterStateFromFriendNode(Response132.FriendNode node)
    {
        // listtype 1 becomes STATE_TO_VERIFY and listtype 2 becomes STATE_TO_ACCEPT. Every other
        // value, including 0, is treated as already added.
        int state = NewContactAdapter.STATE_ADDED;
        if (node.listtype == 1)
            state = NewContactAdapter.STATE_TO_VERIFY;
        else if (node.listtype == 2)
            state = NewContactAdapter.STATE_TO_ACCEPT;
        return state;
    }
    // Maps a stored QuanziUser state back to the adapter state
    private static int getContactItemStateFromQuanziUserState(int state)
    {
        // Stored state 1, and any value other than 2 or 3, maps to STATE_ADDED.
        int local_state = NewContactAdapter.STATE_ADDED;
        if (state == 2)
            local_state = NewContactAdapter.STATE_TO_ACCEPT;
        else if (state == 3)
            local_state = NewContactAdapter.STATE_TO_VERIFY;
        return local_state;
    }
    /**
     * Pairs a server FriendNode with its adapter state, so database rows and server entries share
     * one representation.
     */
    static class ContactItem{
        public Response132.FriendNode node;
        int state;
        ContactItem(Response132.FriendNode node)
        {
            this.node =node;
            state = getNewContactAdapterStateFromFriendNode(node);      
        }
        ContactItem(@NonNull QuanziUser user)
        {
            // A FriendNode is rebuilt from the stored fields so that binding code can read
            // item.node the same way for database and server items.
            this.node = new Response132.FriendNode();
            node.txpic = user.getImgUrl();
            node.name = user.getName();
            node.id = String.valueOf(user.getUserId());
            node.relation = user.getRelation();
            node.dept = user.getDept();
            node.firstchar = user.getIndexChar();
            state = getContactItemStateFromQuanziUserState(user.getState());
        }
        
        @Override
        public boolean equals(Object o) {  
            boolean result = false;
            if (o instanceof ContactItem)
            {
                ContactItem item = (ContactItem)o;
                if (node.id.equals(item.node.id))
                    result = true;
            }
            return result;  
            
        }  
    }
    
    class NewContactAdapter extends RecyclerView.Adapter<NewContactAdapter.ContactHolder> {

        public static final int STATE_ADDED = 0;
        public static final int STATE_TO_VERIFY = 1;
        public static final int STATE_TO_ACCEPT = 2;
        /**
         * setList replaces this reference; the other methods modify it in place.
         */
        private List<ContactItem> mList = new ArrayList<ContactItem>();
        @Override
        public NewContactAdapter.ContactHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ContactHolder(LayoutInflater.from(NewContactsActivity.this).inflate(R.layout.new_contact_item,parent,false));
        }

        @Override
        public void onBindViewHolder(ContactHolder holder, int position) {
            ContactItem item = mList.get(position);
            // The avatar path is turned into an absolute URL and drawn as a circle, with the
            // default avatar shown while loading.
            Glide.with(context).load(ResServer.getAbsCommResUrl(item.node.txpic)).placeholder(R.drawable.default_touxiang)
                    .bitmapTransform(new GlideCircleTransform(context)).into(holder.avatarView);
            holder.nameView.setText(item.node.name);
             String attri = item.node.dept;
            if (!TextUtils.isEmpty(attri)) {
                holder.attriView.setText(attri);
            } 
            // The item is stored as the tag so the shared click listener can tell which contact
            // was accepted.
            holder.stateReceive.setTag(item);
            switch (mList.get(position).state)
            {
            case STATE_ADDED:
                holder.stateSend.setText("已添加");
                holder.stateSend.setVisibility(View.VISIBLE);
                holder.stateReceive.setVisibility(View.GONE);
                break;
            case STATE_TO_VERIFY:
                holder.stateSend.setText("等待验证");
                holder.stateSend.setVisibility(View.VISIBLE);
                holder.stateReceive.setVisibility(View.GONE);
                break;
            case STATE_TO_ACCEPT:
                holder.stateReceive.setText("接受");
                holder.stateReceive.setVisibility(View.VISIBLE);
                holder.stateSend.setVisibility(View.GONE);
                // A listener is attached only in the accept state, and it reads the item back from
                // the tag set above.
                holder.stateReceive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (v.getTag() != null)
                        {
                            ContactItem tmp = (ContactItem)v.getTag();
                            requestNewFriendVerify(tmp);
                        }
                    }
                });
                break;
            }
        }
        
        @Override
        public int getItemCount() {
            return mList.size();
        }
        public void setList(List<ContactItem> list) {
            if (list != null) {
                mList.clear();
                // The old list is cleared, and then the caller's list becomes the adapter's
                // backing list.
                mList = list;
                notifyDataSetChanged();
            }
        }
        
        /**
         * Each incoming item replaces the entry with the same id in place, or is inserted at the
         * top. Example: given [C, B, A], C goes to index 0, then B, then A, giving A, B, C.
         */
        public void AddOrUpdateList(List<ContactItem> list)
        {
            for (ContactItem item : list)
            {
                int pos = mList.indexOf(item);
                if (pos != -1)
                {
                    mList.set(pos, item);
                }
                else 
                    mList.add(0, item);
            }
            notifyDataSetChanged();
        }
        /**
         * Drops every pending entry, in either the to-accept or to-verify state. No notify is
         * issued here, so the caller must refresh the view afterwards.
         */
        public void removeDirtyItems()
        {
            
            Iterator<ContactItem> iterator = mList.iterator();
            while (iterator.hasNext()) {
                ContactItem item = iterator.next();
                if (item.state == STATE_TO_ACCEPT || item.state == STATE_TO_VERIFY)
                    iterator.remove();
            }
        }
        public void updateAddedContactItem(ContactItem item)
        {
            // Only the state of the existing entry is copied; its node data is left as is. An item
            // that is not in the list is ignored.
            int pos = mList.indexOf(item);
            if (pos != -1)
            {
                mList.get(pos).state = item.state;
                notifyDataSetChanged();
            }
        }
        class ContactHolder extends RecyclerView.ViewHolder {
            TextView nameView;
            android.widget.ImageView avatarView;
            TextView attriView;
            TextView stateSend, stateReceive;
            public ContactHolder(View itemView)
            {
                super(itemView);
                nameView = (TextView) itemView.findViewById(R.id.contact_name);
                avatarView = (android.widget.ImageView)itemView.findViewById(R.id.contact_avatar);
                attriView = (TextView) itemView.findViewById(R.id.contact_attri);
                stateSend = (TextView) itemView.findViewById(R.id.state_send);
                stateReceive = (TextView)itemView.findViewById(R.id.state_receive);
                
            }
        }
    }
    private View.OnClickListener searchClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Search opens only for company users; otherwise a toast explains that the feature is
            // unavailable. The zero transition disables the activity switch animation.
            if(UserSession.session().enterCompany()){
                IntentUtil.goToActivity(NewContactsActivity.this,ContactSearchActivity.class);
                overridePendingTransition(0,0);
            }else{
                ToastUtil.showShort("您不是企业用户，该功能无法使用");
            }

        }
    };

    private List<ContactItem> convertFriendNodeToContactItem(List<Response132.FriendNode> nodeList) {
        List<ContactItem> retList = new ArrayList<>();
        for (Response132.FriendNode node : nodeList)
        {
            ContactItem item = new ContactItem(node);
            retList.add(item);
        }
        return retList;

    }
    /**
     * Wraps the node in a ContactItem, whose constructor derives the state from listtype.
     */
    private ContactItem convertFriendNodeToContactItem(Response132.FriendNode node) {
        ContactItem item = null;
        if (node.listtype == 1)
        {
        }
        else if (node.listtype == 2)
        {
        }
        item = new ContactItem(node);
        return item;
    }
    private void requestNewFriendList() {
        Request132 req = new Request132();
        req.userId = userId;
        
        // Any request still in flight is cancelled, so only the latest response updates the list.
        if (mRequest != null) {
            mRequest.cancel();
            mRequest = null;
        }
        showLoadingDialog();
        mRequest = new YQNetWork(this, CommonServer.server_network_contacts);
        mRequest.postRequest(req, new YQNetCallBack<Response132>(){
            @Override
            public Response132 parse(String s) {
                return GsonUtils.fromJson(s, Response132.class);
            }
            @Override
            public void onFinish() {
                dismissLoadingDialog();
            }
            @Override
            public void onSuccess(Response132 response) {
                super.onSuccess(response);
                
                if (response.resultMap.objList != null)
                {
                    int retCount = response.resultMap.objList.size();
                    // When the server returns more entries than are shown, pending requests are
                    // purged from both the database and the adapter before the merge. Because
                    // retCount then exceeds at least 0, the list is non-empty and AddOrUpdateList
                    // performs the notify that removeDirtyItems skips.
                    if (retCount > mAdapter.getItemCount()) {
                        removeDirtyQuanziUserInfo();
                        mAdapter.removeDirtyItems();
                    }
                    List<ContactItem> list = new ArrayList<>();
                    // Walking the server list backwards, combined with AddOrUpdateList inserting
                    // new items at index 0, leaves new entries in server order at the top.
                    for (int i = retCount -1; i >= 0; i--) {
                        Response132.FriendNode node = response.resultMap.objList.get(i);
                        ContactItem item = convertFriendNodeToContactItem(node);
                        list.add(item);
                        // Each entry is persisted as it is converted, so the next database-only
                        // load shows it.
                        saveToDb(item);
                    }
                    if (list.size() > 0)
                        mAdapter.AddOrUpdateList(list);
                }
                // This is evaluated on every successful response, even when objList is null.
                if (mAdapter.mList.size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                } else
                    emptyView.setVisibility(View.GONE);
            }
        });
    }
    private void removeDirtyQuanziUserInfo() {
       QuanZiController.removeDirtyFriendRequestInfo();

    }
    YQNetWork mRequest;
    RequestCall mVerifyRequest;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Static, so it keeps its value across instances of this activity within the process; no shown
     * code resets it.
     */
    public static boolean isInit = false;
    private void requestNewFriendVerify(final ContactItem item) {
        Request193 req = new Request193();
        List<String> ids = new ArrayList<String>();
        // The request carries the current user's id followed by the requester's id.
        ids.add(userId);
        ids.add(item.node.id);
        req.ids = ids;
        if (mVerifyRequest != null) {
            mVerifyRequest.cancel();
            mVerifyRequest = null;
        }
        showLoadingDialog();
        String reqString = GsonUtils.toJson(req);
        mVerifyRequest = MyHttpUtils.post(false, context, CommonServer.server_network_contacts, reqString,
                new MyHttpUtils.RequestCallback() {

                    @Override
                    public void success(String result) {
                        dismissLoadingDialog();
                        if (result != null) {
                            BaseResponse resp = GsonUtils.fromJson(result, BaseResponse.class);
                            if (resp != null) {
                                // Only code 0 counts as success. Any other code shows the server's
                                // message, and the item stays in the accept state.
                                if (resp.code == 0) {
                                    showToast("添加成功");
                                    // The tagged item is marked added before saving, so the
                                    // database stores state 1 and updateAddedContactItem copies
                                    // the new state into the list entry.
                                    item.state = NewContactAdapter.STATE_ADDED;
                                    saveToDb(item);
                                    mAdapter.updateAddedContactItem(item);
                                    // onEventMainThread below handles this event type and reloads
                                    // from the database when it is delivered to this activity.
                                    EventBus.getDefault().post(new Event.RefreshContactEvent(1,String.valueOf(item.node.id)));
                                } else {
                                    showToast(resp.message);
                                }
                            }
                        }
                    }
                });

    }

    private void resetRedDot() {
        // Resets the stored new-contact counter to 0 and posts a red dot event with value 2.
        PreferenceUtils.setPrefInt(this, "pref_new_contact", 0);
        EventBus.getDefault().post(new Event.RedDotEvent(2));
    }
    public void onEventMainThread(Event.RefreshContactEvent event)
    {
        // mAdapter is null until initView runs; the reload reads only the database, since isInit
        // is already set after the first load.
        if (mAdapter != null)
            readNewContactsFromDb();
    }


}
