/*
 * Shows the phone's contacts with each number's registration state from the server, and lets the
 * user add registered contacts as family or invite unregistered ones by SMS. initData loads the
 * family number list and asks SearchUtil for contacts with an empty query.
 * requestContacterRegisteState then posts every non-divider number in one Request139. On code 0
 * the reply fills the static mRegisteredState map, keyed by phone number, and the whole list goes
 * to the adapter. Each row bind reads that map and familydataList. The static adapter and map are
 * also read by generateQueryResults and emptied in onDestroy.
 */
package com.belvitec.fiberhome.moudle.contacts.newfamily;

import android.app.Dialog;
import android.os.Bundle;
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
import com.belvitec.fiberhome.base.MyApplication;
import com.belvitec.fiberhome.http.CommonServer;
import com.belvitec.fiberhome.http.ResServer;
import com.belvitec.fiberhome.http.request.Request139;
import com.belvitec.fiberhome.http.response.Response139;
import com.belvitec.fiberhome.model.Event;
import com.belvitec.fiberhome.moudle.contacts.SearchEditText;
import com.belvitec.fiberhome.moudle.contacts.SideBar;
import com.belvitec.fiberhome.moudle.quanzi.QuanZiInfoDetailActivity;
import com.belvitec.fiberhome.util.DialogUtil;
import com.belvitec.fiberhome.util.GsonUtils;
import com.belvitec.fiberhome.util.IntentUtil;
import com.belvitec.fiberhome.util.LogUtil;
import com.belvitec.fiberhome.util.MyHttpUtils;
import com.belvitec.fiberhome.util.ShareUtil;
import com.belvitec.fiberhome.util.ToastUtil;
import com.belvitec.opensource.glide.GlideCircleTransform;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/*******************************************
 * 功能说明:
 *  通讯录邀请
 *******************************************/
public class AddPhoneContactActivity extends BaseActivity {

    private ListView mListView;

    private SideBar indexView;

    private SearchEditText mSearchEdit;

    private TextView mNoResultText;

    /**
     * Static so that the static generateQueryResults can reach the loaded rows. It is assigned in
     * initView, and onDestroy only clears its rows, so the reference itself outlives the activity.
     */
    private static PhoneContactListAdapter mAdapter;

    private PhoneContactListAdapter mSearchResultAdapter;

    /**
     * Phone number to registration node, filled from the server reply and read on every row bind
     * and click. Because it is static, all instances of this screen share it, and onDestroy of any
     * one of them empties it.
     */
    public static HashMap<String, ContacterRegisteredNode> mRegisteredState = new HashMap<>();

    /**
     * Numbers already added as family. A row whose number is in this list shows 已添加 instead of the
     * add button, and a successful add appends to it so later binds agree.
     */
    private ArrayList<String> familydataList;

    @Override
    protected int setContentViewResId() {
        // Enables event registration before the layout is returned, which onEventMainThread below
        // relies on to receive refresh events.
        setRegisterEvent(true);
        return R.layout.activity_phone_contact;
    }

    @Override
    protected void initView() {
        addLeftReturnMenu();

        mSearchEdit = (SearchEditText) findViewById(R.id.edit_search_layout);

        // Focusing the box opens the search screen without a transition, then moves focus to the
        // title. Without that move the box would keep focus, and the next tap on returning would
        // fire no focus change.
        mSearchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    Bundle bundle = new Bundle();
                    IntentUtil.goToActivity(AddPhoneContactActivity.this,
                            ContactSearchFamilyActivity.class, bundle);
                    overridePendingTransition(0, 0);
                    titleView.requestFocus();
                }
            }
        });

        mNoResultText = (TextView) findViewById(R.id.no_result_text);

        indexView = (SideBar) findViewById(R.id.contact_index);

        indexView.setOnTouchingLetterChangedListener(indexTouchListener);

        mListView = (ListView) findViewById(R.id.contact_list);

        mAdapter = new PhoneContactListAdapter();

        mListView.setAdapter(mAdapter);

        // Only contact rows whose node carries a non-empty userId open the detail screen. Divider
        // rows, numbers with no node, and unregistered numbers (nodes built with a state only) do
        // nothing.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ContactItem item = mAdapter.getItem(position);
                if (item.type != ContactItem.ITEM_TYPE_DIVIDE) {
                    ContacterRegisteredNode node = getContactRegisteredStateNode(item.phonenumber);
                    String userid = node != null ? node.userId : null;
                    if (!TextUtils.isEmpty(userid)) {
                        Bundle bundle = new Bundle();
                        bundle.putString("id", userid);
                        IntentUtil.goToActivity(AddPhoneContactActivity.this, QuanZiInfoDetailActivity.class, bundle);
                    }
                }
            }
        });
    }

    @Override
    protected void initData() {
        mSearchEdit.setHint("搜索手机通讯录");
        // Loaded before the contact query so that it is ready when the first rows are bound.
        familydataList = SearchUtil.getFamilyList();
        readPhoneContactsFromDB();
    }


    private void readPhoneContactsFromDB() {
        showLoadingDialog();
        SearchUtil.queryInThePhoneContactActivity(this, "",
                new SearchUtil.PhoneContactQueryCallback() {
                    @Override
                    public void onQuerySuccess(List<ContactItem> ret) {
                        // An empty result is treated as a sign that contact permission is off. The
                        // request still goes out, with an empty mobile list.
                        if(ret.size()==0){
                            ToastUtil.showShort(AddPhoneContactActivity.this,"请确定已打开悠趣读取通讯录的权限！");
                        }
                        requestContacterRegisteState(ret);
                    }
                });
    }

    /**
     * Returns null for numbers the server did not return, and for every number before the reply
     * has arrived.
     */
    public ContacterRegisteredNode getContactRegisteredStateNode(String phoneNum) {
        return mRegisteredState.get(phoneNum);
    }


    /**
     * 刷新通讯录状态
     *
     * @param event
     */
    public void onEventMainThread(Event.RefreshContactEvent event) {
        if (mAdapter != null) {
            mAdapter.updateContacterRegisterState(event.userId, event.eventType);
        }
    }

    private void requestContacterRegisteState(final List<ContactItem> list) {
        Request139 request139 = new Request139();

        // The request carries the current user's id and every contact number in list order.
        // Divider rows are skipped, and duplicate numbers are sent as they are.
        request139.userId = userId;
        List<String> mobiles = new ArrayList<>();
        for (ContactItem item : list) {
            if (item.type != ContactItem.ITEM_TYPE_DIVIDE)
                mobiles.add(item.phonenumber);
        }
        request139.mobiles = mobiles;

        MyHttpUtils.post(false, CommonServer.server_network_user, request139,
                new MyHttpUtils.RequestCallback() {
                    @Override
                    public void success(String result) {
                        if (!TextUtils.isEmpty(result)) {
                            LogUtil.i(result);
                            Response139 response =
                                    GsonUtils.fromJson(result, Response139.class);
                            if (response != null) {
                                // The loading dialog closes as soon as a reply parses, whether its
                                // code is 0 or not.
                                dismissLoadingDialog();

                                if (response.code == 0) {
                                    // registration states: 0 friend, 1 to verify, 2 to add, 3 to invite
                                    if (response.resultMap.noRegisterList != null) {
                                        for (String number : response.resultMap.noRegisterList) {
                                            mRegisteredState.put(number,
                                                    new ContacterRegisteredNode(3));
                                        }
                                    }
                                    if (response.resultMap.registerList != null) {
                                        for (Response139.RegisteredNode node : response.resultMap.registerList) {
                                            mRegisteredState.put(node.mobile,
                                                    new ContacterRegisteredNode(2,
                                                            node.id, node.name,node.txpic,node.dept));
                                        }
                                    }
                                    if (response.resultMap.friendList != null) {
                                        for (Response139.RegisteredFriendNode node : response.resultMap.friendList) {
                                            // Friend type 1 maps to state 0 (friend) and type 2 to
                                            // state 1 (to verify). Any other type is skipped,
                                            // which leaves whatever entry an earlier list put for
                                            // that number.
                                            if (node.type == 1) {
                                                mRegisteredState.put(node.mobile,
                                                        new ContacterRegisteredNode(0,
                                                                node.id, node.name,node.txpic,node.dept));
                                                continue;
                                            }
                                            if (node.type == 2) {
                                                mRegisteredState.put(node.mobile,
                                                        new ContacterRegisteredNode(1,
                                                                node.id, node.name,node.txpic,node.dept));
                                            }
                                        }
                                    }

                                    // Rows, dividers included, are appended only after the map is
                                    // filled, so the first bind already sees the states. On a
                                    // non-zero code the list is never shown.
                                    mAdapter.addList(list);
                                } else {
                                    ToastUtil.showShort(
                                            getApplicationContext(), response.message);
                                }

                            }
                        }
                    }
                });
    }

    /**
     * Holds divider and contact rows in one list, in query order. The dialog field keeps the
     * invite dialog so that its own button listeners can dismiss it.
     */
    class PhoneContactListAdapter extends BaseAdapter {
        Dialog dialog;
        List<ContactItem> dataList = new ArrayList<>();
        /**
         * Text for the invite SMS, which is sent as title, download link and content on separate
         * lines.
         */
        String content = "帅的人已经下载，而丑的人还在犹豫";
        String title = "下载悠趣APP，工作生活更有趣！";

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public ContactItem getItem(int position) {
            return dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BaseHolder holder;
            // The view type is the item's type, 1 for contact or 2 for divider. ListView needs
            // each type below getViewTypeCount, which is why the count is 3 even though only two
            // layouts exist.
            int type = getItemViewType(position);
            if (convertView == null) {
                if (type == ContactItem.ITEM_TYPE_DIVIDE) {
                    convertView = LayoutInflater.from(AddPhoneContactActivity.this).
                            inflate(R.layout.contact_index_item, parent, false);
                    holder = new DivideHolder(convertView);
                } else {
                    convertView = LayoutInflater.from(AddPhoneContactActivity.this).
                            inflate(R.layout.list_phone_contact_item, parent, false);
                    holder = new ContactHolder(convertView);
                }
                // The holder is kept on the row view. ListView hands back recycled views only for
                // the same view type, so the cast below gets the matching holder class.
                convertView.setTag(holder);
            } else {
                holder = (BaseHolder) convertView.getTag();
            }
            holder.bindView(dataList.get(position), position);

            return convertView;
        }

        @Override
        public int getItemViewType(int position) {
            return dataList.get(position).type;
        }

        @Override
        public int getViewTypeCount() {
            return 3;
        }

        public void updateContacterRegisterState(String userid, int type) {
            // Event type 2 maps to state 2 (to add) and type 1 to state 0 (friend). Every other
            // type returns early. Only the first contact whose node has this userId is changed;
            // for example, type 1 for user u1 sets that node's state to 0 and refreshes the list.
            int updateState = -1;
            switch (type) {
                case 2:
                    updateState = 2;
                    break;
                case 1:
                    updateState = 0;
                    break;
            }
            if (updateState == -1)
                return;
            ContacterRegisteredNode node;
            for (ContactItem item : dataList) {
                if (item.type != ContactItem.ITEM_TYPE_CONTACT)
                    continue;
                node = getContactRegisteredStateNode(item.phonenumber);
                if (node != null && userid.equals(node.userId)) {
                    node.state = updateState;
                    notifyDataSetChanged();
                    break;
                }
            }
        }

        /**
         * A no-op base, so that getView can bind either row kind through one reference.
         */
        class BaseHolder {
            public void bindView(ContactItem item, int pos) {

            }
        }

        /**
         * ********************** 以下为分区listview item的布局 *******************************
         */
        class DivideHolder extends BaseHolder {
            TextView divideView;
            ContactItem item;
            int pos;

            public DivideHolder(View itemView) {
                divideView = (TextView) itemView.findViewById(R.id.index_name);
            }

            @Override
            public void bindView(ContactItem item, int pos) {
                this.item = item;
                // Divider rows must carry a non-null index, or this call throws.
                divideView.setText(item.index.toUpperCase());
                this.pos = pos;
            }
        }

        /**
         * ********************** 以下为联系人item的布局 *******************************
         */
        class ContactHolder extends BaseHolder {

            ImageView avatarView;
            TextView nameView;
            TextView attriView;
            TextView stateSend;
            TextView stateReceive;
            ContactItem item;
            int pos;
            ImageView divideLine;
            View itemView;


            public ContactHolder(View itemView) {
                avatarView = (ImageView) itemView.findViewById(R.id.contact_avatar);
                nameView = (TextView) itemView.findViewById(R.id.contact_name);
                attriView = (TextView) itemView.findViewById(R.id.contact_attri);
                stateSend = (TextView) itemView.findViewById(R.id.state_send);
                stateReceive = (TextView) itemView.findViewById(R.id.state_receive);
                divideLine = (ImageView) itemView.findViewById(R.id.divide_line);
                this.itemView = itemView;
            }

            @Override
            public void bindView(final ContactItem item, int pos) {
                this.item = item;
                nameView.setText(item.name);
                attriView.setText(item.phonenumber);
                this.pos = pos;
                // Hides the bottom line when the next row is a divider, so the last contact of a
                // section has none. The very last row of the list keeps its line.
                if (pos < dataList.size() - 1 && dataList.get(pos + 1).type == ContactItem.ITEM_TYPE_DIVIDE) {
                    divideLine.setVisibility(View.GONE);
                } else {
                    divideLine.setVisibility(View.VISIBLE);
                }

                final ContacterRegisteredNode node = getContactRegisteredStateNode(
                        item.phonenumber);
                // Rows without a node show no state and have their click listener cleared. This is
                // needed because recycled views may still carry the listener of a previous
                // contact.
                if(node!=null) {
                    // Precedence is the user's own number, then an existing family member, then
                    // the add button.
                    if(item.phonenumber.equals(MyApplication.getApplication().getMobile())) {
                        stateSend.setText("自己");
                        stateSend.setVisibility(View.VISIBLE);
                        stateReceive.setVisibility(View.GONE);
                    }else if (familydataList.contains(item.phonenumber)) {
                        stateSend.setText("已添加");
                        stateSend.setVisibility(View.VISIBLE);
                        stateReceive.setVisibility(View.GONE);
                    }else{
                        stateReceive.setText("添加家人");
                        stateReceive.setVisibility(View.VISIBLE);
                        stateSend.setVisibility(View.GONE);
                        // The listener is attached again on each bind, capturing this row's item
                        // and node.
                        stateReceive.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // An empty userId means the node came from the unregistered list,
                                // which was built with a state only. Such a number gets the SMS
                                // invite dialog; a registered number gets a direct family add.
                                if (TextUtils.isEmpty(node.userId)) {
                                    dialog = DialogUtil.DialogBuidler
                                            .init()
                                            .create(((AddPhoneContactActivity) AddPhoneContactActivity.this.context),false)
                                            .setConfirmTeet("短信邀请")
                                            .setCancelText("取消")
                                            .setTitleVisible(View.GONE)
                                            .setContent("对方还未开通悠趣，是否短信邀请对方开通并邀请成为您的好友和家人?")
                                            .setConfirmListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    dialog.dismiss();
                                                    // Sends the invite SMS with request code 1002, then
                                                    // reports the invite through yaoqingRequest. Both of
                                                    // that call's callbacks are empty, so its result is
                                                    // ignored.
                                                    ShareUtil.sendSMS(title + "\n" +
                                                            CommonServer.share_down + "\n" + content,
                                                            item.phonenumber, AddPhoneContactActivity.this, 1002);

                                                SearchUtil.yaoqingRequest(item.phonenumber, item.name, new SearchUtil.FamilyCallback() {
                                                    @Override
                                                    public void success() {

                                                    }
                                                    @Override
                                                    public void error(String err) {

                                                    }
                                                });
                                                }
                                            })
                                            .setCancelListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    dialog.dismiss();
                                                }
                                            })
                                            .show();
                                } else {

                                    // On success the number joins familydataList and this row
                                    // switches to 已添加 at once. A FamilyEvent with code 4 is posted
                                    // for other listeners.
                                    SearchUtil.addFamilyRequest(node.userId, new SearchUtil.FamilyCallback() {
                                        @Override
                                        public void success() {
                                            familydataList.add(item.phonenumber);
                                            stateSend.setText("已添加");
                                            stateSend.setVisibility(View.VISIBLE);
                                            stateReceive.setVisibility(View.GONE);
                                            EventBus.getDefault().post(new Event.FamilyEvent(4,""));
                                        }

                                        @Override
                                        public void error(String err) {
                                            ToastUtil.showShort(err);
                                        }
                                    });
                                }
                            }
                        });
                    }

                    // Prefers the server's avatar for the user and falls back to the contact's own
                    // avatarUrl. Either path uses the same placeholder and circle transform.
                    if (TextUtils.isEmpty(node.txpic)){
                        Glide.with(AddPhoneContactActivity.this)
                                .load(ResServer.getAbsCommResUrl(item.avatarUrl))
                                .placeholder(R.drawable.default_touxiang)
                                .bitmapTransform(new GlideCircleTransform(AddPhoneContactActivity.this))
                                .into(avatarView);
                    }else {
                        Glide.with(AddPhoneContactActivity.this)
                                .load(ResServer.getAbsCommResUrl(node.txpic))
                                .placeholder(R.drawable.default_touxiang)
                                .bitmapTransform(new GlideCircleTransform(AddPhoneContactActivity.this))
                                .into(avatarView);
                    }
                } else {
                    stateSend.setVisibility(View.GONE);
                    stateReceive.setVisibility(View.GONE);
                    stateReceive.setOnClickListener(null);
                    Glide.with(AddPhoneContactActivity.this)
                            .load(ResServer.getAbsCommResUrl(item.avatarUrl))
                            .placeholder(R.drawable.default_touxiang)
                            .bitmapTransform(new GlideCircleTransform(AddPhoneContactActivity.this))
                            .into(avatarView);
                }
            }
        }

        /**
         * Scans the list from the top for the first row whose index equals the letter, ignoring
         * case, and selects it. If nothing matches, the list is not moved.
         */
        public void scrollToPosition(String index) {
            int i = 0;
            while (i < dataList.size()) {
                ContactItem item = dataList.get(i);
                if (!TextUtils.isEmpty(item.index)) {
                    if (item.index.equalsIgnoreCase(index)) {
                        break;
                    }
                }
                i++;
            }
            if (i < dataList.size()) {
                mListView.setSelection(i);
            }
        }

        /**
         * Appends rather than replaces, so calling it twice with the same contacts shows every row
         * twice.
         */
        public void addList(List<ContactItem> list) {
            dataList.addAll(list);
            notifyDataSetChanged();
        }

        public void clear() {
            dataList.clear();
            notifyDataSetChanged();
        }

        public void resetList(List<ContactItem> list) {
            dataList.clear();
            dataList.addAll(list);
            notifyDataSetChanged();
        }

        /**
         * Returns the live backing list, not a copy; generateQueryResults iterates it directly.
         */
        public List<ContactItem> getList() {
            return dataList;
        }


    }

    private SideBar.OnTouchingLetterChangedListener indexTouchListener =
            new SideBar.OnTouchingLetterChangedListener() {
                @Override
                public void onTouchingLetterChanged(String s) {
                    // Null letters from the side bar are ignored; any other letter jumps to its
                    // section.
                    if (s != null) {
                        mAdapter.scrollToPosition(s);
                    }
                }
            };

    /**
     * Returns null when no adapter exists and an empty list when it has no rows. Otherwise it
     * returns contact rows whose name or number contains searchStr as a case-sensitive substring;
     * dividers are skipped. The name is tested first, so a match on both adds the row only once.
     * For example, "138" matches number 13800001111.
     */
    public static List<ContactItem> generateQueryResults(String searchStr) {
        List<ContactItem> allContacts = null;
        if (mAdapter != null) {
            allContacts = mAdapter.getList();
        }

        List<ContactItem> queryRes = null;
        if (allContacts == null) {
            return queryRes;
        }
        queryRes = new ArrayList<>();

        if (allContacts == null || allContacts.size() == 0)
            return queryRes;
        for (ContactItem item : allContacts) {
            if (item.type == ContactItem.ITEM_TYPE_DIVIDE)
                continue;
            if (item.name.indexOf(searchStr) != -1) {
                queryRes.add(item);
            } else if (item.phonenumber.indexOf(searchStr) != -1) {
                queryRes.add(item);
            }
        }

        return queryRes;
    }

    /**
     * A number's server state (0 to 3, as in ContactItem) plus the user fields. The one-argument
     * constructor leaves userId null, and clicks rely on that to tell an unregistered number
     * apart.
     */
    public static class ContacterRegisteredNode implements Serializable {
        int state;
        String userId;
        String userName;
        String txpic;
        int type;
        String department;
        public ContacterRegisteredNode(int state) {
            this.state = state;
        }

        public ContacterRegisteredNode(int state, String userId, String userName,String pic,String dept) {
            this.state = state;
            this.userId = userId;
            this.userName = userName;
            this.txpic = pic;
            this.department = dept;
        }
    }

    /**
     * One list row: type 1 is a contact and type 2 is a section divider whose index holds the
     * letter. The state constants use the same 0 to 3 codes stored in
     * ContacterRegisteredNode.state.
     */
    public static class ContactItem implements Serializable {
        static final int ITEM_TYPE_CONTACT = 1;
        static final int ITEM_TYPE_DIVIDE = 2;

        static final int CONTACT_USER_STATE_ADDED = 0;
        static final int CONTACT_USER_STATE_TO_VERIFY = 1;
        static final int CONTACT_USER_STATE_TO_ADD = 2;
        static final int CONTACT_USER_STATE_TO_INVITE = 3;

        //通讯录id
        int contactId;
        String avatarUrl;
        String index;
        String name;
        String phonenumber;
        int type;

        ContactItem(int contactid, String name, String phonenumber, int type, String index) {
            this.name = name;
            this.type = type;
            this.phonenumber = phonenumber;
            this.index = index;
            this.contactId = contactid;
        }
    }

    @Override
    protected void onDestroy() {
        // Empties the adapter rows and the shared state map, so the next opening starts from a
        // fresh query. The static adapter reference itself is kept.
        super.onDestroy();
        if (mAdapter != null) {
            mAdapter.clear();
        }
        mRegisteredState.clear();
    }

}
