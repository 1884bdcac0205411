/*
 * Lists the signed-in user's friends from the local database alphabetically under letter headers,
 * and lets the user send a family request to any friend not yet added. initData builds the rows
 * and hands them to PhoneContactListAdapter. The SideBar scrolls that list to a header, focusing
 * the search box opens FriendSearchActivity with the friend and family lists, and tapping a
 * contact opens its detail screen. familydataList holds the phone numbers already counted as
 * family; row binding, the add-request callback and the RefreshContactEvent handler each read or
 * change it in place.
 */
package com.belvitec.fiberhome.moudle.contacts.newfamily;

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
import com.belvitec.fiberhome.database.QuanziUser;
import com.belvitec.fiberhome.http.ResServer;
import com.belvitec.fiberhome.http.response.Response190;
import com.belvitec.fiberhome.model.Event;
import com.belvitec.fiberhome.moudle.contacts.SearchEditText;
import com.belvitec.fiberhome.moudle.contacts.SideBar;
import com.belvitec.fiberhome.moudle.quanzi.QuanZiInfoDetailActivity;
import com.belvitec.fiberhome.util.IntentUtil;
import com.belvitec.fiberhome.util.ToastUtil;
import com.belvitec.opensource.glide.GlideCircleTransform;
import com.belvitec.opensource.litepal.crud.DataSupport;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AddFriendActivity extends BaseActivity {

    private PhoneContactListAdapter mAdapter;
    private ListView mListView;
    private SideBar indexView;
    private SearchEditText mSearchEdit;
    private ListView mSearchResultListView;
    private TextView mNoResultText;
    private PhoneContactListAdapter mSearchResultAdapter;
    private View emptyView;
    /**
     * Reassigned in initData, where its Contact entries get firstchar rewritten; the list is then
     * passed as-is to the search screen.
     */
    private ArrayList<Response190.Contact> frienddataList = new ArrayList<>();
    /**
     * Stays null until initData finds at least one friend.
     */
    private ArrayList<String> familydataList;

    @Override
    protected int setContentViewResId() {
        // Marks this screen for event registration; onEventMainThread below handles
        // RefreshContactEvent.
        setRegisterEvent(true);
        return R.layout.activity_phone_contact;
    }

    @Override
    protected void initView() {
        addLeftReturnMenu();


        emptyView = findViewById(R.id.view_emptyview);
        titleView.setTitle("好友");
        mSearchEdit = (SearchEditText) findViewById(R.id.edit_search_layout);
        mSearchEdit.setHint("搜索好友");
        mSearchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focus moves to the title right away, so the box never keeps focus and a later
                // tap gains focus again and reopens search. familydataList is still null here when
                // initData found no friends.
                if (hasFocus) {
                    titleView.requestFocus();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("data", frienddataList);
                    bundle.putSerializable("familydataList", familydataList);
                    IntentUtil.goToActivity(AddFriendActivity.this, FriendSearchActivity.class, bundle);
                    // Zero resource ids turn off the enter and exit animation, so the search
                    // screen appears in place.
                    AddFriendActivity.this.overridePendingTransition(0,0);
                }
            }
        });

        mNoResultText = (TextView) findViewById(R.id.no_result_text);
        indexView = (SideBar) findViewById(R.id.contact_index);
        indexView.setOnTouchingLetterChangedListener(indexTouchListener);
        mListView = (ListView) findViewById(R.id.contact_list);
        mListView.setAdapter(mAdapter = new PhoneContactListAdapter());
        mSearchResultListView = (ListView) findViewById(R.id.search_list);
        mSearchResultListView.setAdapter(mSearchResultAdapter = new PhoneContactListAdapter());

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ContactItem item = mAdapter.getItem(position);
                // Header rows carry no id, so they are skipped.
                if (item.type != ContactItem.ITEM_TYPE_DIVIDE) {
                    Bundle bundle = new Bundle();
                    bundle.putString("id", item.id);
                    IntentUtil.goToActivity(AddFriendActivity.this, QuanZiInfoDetailActivity.class, bundle);
                }
            }
        });

    }

    /**
     * True only when the first character is an ASCII letter, codes 65 to 90 (A to Z) or 97 to 122
     * (a to z): "b" is 98 and passes, "#" is 35 and fails. An empty string throws, so callers must
     * pass at least one character.
     */
    public static boolean test(String str) {
        char c = str.charAt(0);
        int i = c;
        return i >= 65 && i <= 90 || i >= 97 && i <= 122;
    }

    @Override
    protected void initData() {
        frienddataList = new ArrayList<>();
        // Picks friends in state 0 or 1 whose ownerId is the current user's id, which is appended
        // to the where clause as text.
        List<QuanziUser> users = DataSupport.where("(state = 0 or state = 1 ) and ownerId = "
                + MyApplication.getApplication().getUserId_2())
                .find(QuanziUser.class);


        // With no friends the empty view is shown and nothing else is built, leaving the list
        // empty and familydataList null.
        if (users == null || users.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            return;
        }

        for (QuanziUser quanziUser : users) {
            frienddataList.add(new Response190.Contact(quanziUser.getIndexChar(), quanziUser.getUserId(), quanziUser.getDesc(), quanziUser.getName(), 2, quanziUser.getRelation(), quanziUser.getImgUrl(), quanziUser.getDept(), quanziUser.getMobile()));
        }

        /*找出是家人的*/
        familydataList = SearchUtil.getFamilyList();
        ArrayList<ContactItem> searchList = new ArrayList<>();
        String lastIndex = "";
        // Sorts by first character ignoring case, so rows with the same letter sit together before
        // headers are inserted; a null firstchar would throw here.
        Collections.sort(frienddataList, new Comparator<Response190.Contact>() {
            @Override
            public int compare(Response190.Contact lhs, Response190.Contact rhs) {
                return lhs.firstchar.toLowerCase().compareTo(rhs.firstchar.toLowerCase());
            }
        });
        for (Response190.Contact temp : frienddataList) {

            // A header is added whenever a contact's raw firstchar differs from the last header
            // key. Non-letter first characters are rewritten to "#" before becoming the key, and
            // the change is kept on the Contact itself.
            if (!lastIndex.equals(temp.firstchar)) {
                if (!test(temp.firstchar)) {//不是英文
                    temp.firstchar = "#";
                }
                lastIndex = temp.firstchar;
                // Header rows use the five-argument constructor, so their id is null; the letter
                // goes in both name and index.
                searchList.add(new ContactItem("", temp.firstchar.toLowerCase(), "", ContactItem.ITEM_TYPE_DIVIDE, temp.firstchar.toLowerCase()));
            }

            searchList.add(new ContactItem(temp.id + "", temp.txpic, temp.name, temp.mobile, ContactItem.ITEM_TYPE_CONTACT, temp.firstchar.toLowerCase()));

        }

        // Letters sort ascending, but when either side is "#" the comparison is reversed, which
        // puts "#" after every letter: for lhs "#" and rhs "b", "b".compareTo("#") is 98 - 35 =
        // 63, so "#" goes later. Collections.sort is stable, so each header stays ahead of the
        // contacts that share its index.
        Collections.sort(searchList, new Comparator<ContactItem>() {
            @Override
            public int compare(ContactItem lhs, ContactItem rhs) {
                if (!rhs.index.equalsIgnoreCase("#") && !lhs.index.equalsIgnoreCase("#")) {
                    return lhs.index.compareTo(rhs.index);
                } else {
                    return rhs.index.compareTo(lhs.index);
                }
            }
        });

        if (searchList == null || searchList.size() == 0) {
            return;
        }

        // Rows are appended to whatever the adapter already holds rather than replacing it.
        mAdapter.addList(searchList);


    }


    /**
     * Backs the friend list with a flat list of header and contact rows; each row's type is also
     * its view type.
     */
    class PhoneContactListAdapter extends BaseAdapter {

        List<ContactItem> dataList = new ArrayList<>();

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
            int type = getItemViewType(position);
            if (convertView == null) {
                if (type == ContactItem.ITEM_TYPE_DIVIDE) {
                    convertView = LayoutInflater.from(AddFriendActivity.this).inflate(R.layout.contact_index_item, parent, false);
                    holder = new DivideHolder(convertView);
                } else {
                    convertView = LayoutInflater.from(AddFriendActivity.this).inflate(R.layout.list_phone_contact_item, parent, false);
                    holder = new ContactHolder(convertView);
                }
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

        /**
         * Row types are 1 and 2, and ListView needs every view type below this count, so 3 covers
         * both.
         */
        @Override
        public int getViewTypeCount() {
            return 3;
        }

        public void updateContacterRegisterState(String userid, int alias) {
            // Only event type 3 toggles the family state of the matching contact
            if (alias == 3) {
                // Matches the first contact row with this id, toggles its phone number in
                // familydataList and redraws, so the row label flips between added and the add
                // button.
                for (ContactItem contactItem : dataList) {
                    if (contactItem.type == ContactItem.ITEM_TYPE_CONTACT && contactItem.id.equals(userid)) {
                        if (familydataList.contains(contactItem.phonenumber)) {
                            familydataList.remove(contactItem.phonenumber);
                        } else {
                            familydataList.add(contactItem.phonenumber);
                        }
                        notifyDataSetChanged();
                        return;
                    }
                }
            }
        }

        /**
         * Walks to the first row whose index equals the letter ignoring case; because each header
         * precedes its contacts, that row is the header. With headers "a" at 0 and "b" at 3,
         * touching "B" selects row 3, while an unknown letter leaves i equal to the size and
         * nothing scrolls.
         */
        public void scrollToPosition(String string) {
            int i = 0;
            for (ContactItem item : dataList) {
                if (!TextUtils.isEmpty(item.index) && item.index.equalsIgnoreCase(string)) {
                    break;
                }
                i++;
            }
            if (i < dataList.size()) {
                mListView.setSelection(i);
            }
        }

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

        public List<ContactItem> getList() {
            return dataList;
        }

        class BaseHolder {
            /**
             * No-op default; the two subclasses fill their own views.
             */
            public void bindView(ContactItem item, int pos) {

            }
        }

        class DivideHolder extends BaseHolder {

            TextView divideView;
            ContactItem item;
            int pos;

            public DivideHolder(View itemView) {
                super();
                divideView = (TextView) itemView.findViewById(R.id.index_name);
            }

            @Override
            public void bindView(ContactItem item, int pos) {
                this.item = item;
                // Indices are stored lower-case, so headers are upper-cased for display.
                divideView.setText(item.index.toUpperCase());
                this.pos = pos;
            }
        }

        class ContactHolder extends BaseHolder {

            TextView nameView;
            TextView attriView;
            ImageView avatarView;
            TextView stateSend;
            TextView stateReceive;
            ContactItem item;
            int pos;
            ImageView divideLine;
            View itemView;

            public ContactHolder(View itemView) {
                super();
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
                // The divider line is hidden when the next row is a header, so no line sits
                // directly above a section; the last row keeps its line.
                if (pos < dataList.size() - 1 && dataList.get(pos + 1).type == ContactItem.ITEM_TYPE_DIVIDE) {
                    divideLine.setVisibility(View.GONE);
                } else {
                    divideLine.setVisibility(View.VISIBLE);
                }
                // Labels are chosen in order: the user's own number shows 自己 (self), a number in
                // familydataList shows 已添加 (added), and anything else shows the 添加家人 (add family)
                // button.
                if (item.phonenumber.equals(MyApplication.getApplication().getMobile())) {
                    stateSend.setText("自己");
                    stateSend.setVisibility(View.VISIBLE);
                    stateReceive.setVisibility(View.GONE);
                } else if (familydataList.contains(item.phonenumber)) {
                    stateSend.setText("已添加");
                    stateSend.setVisibility(View.VISIBLE);
                    stateReceive.setVisibility(View.GONE);
                } else {
                    stateReceive.setText("添加家人");
                    stateReceive.setVisibility(View.VISIBLE);
                    stateSend.setVisibility(View.GONE);

                    // The listener is set only in this branch. In the other two branches
                    // stateReceive is hidden, so a listener left from an earlier binding cannot be
                    // tapped.
                    stateReceive.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // On success the number joins familydataList so later bindings show
                            // added, the labels on this holder swap at once, and a FamilyEvent
                            // with code 4 is posted on the default EventBus.
                            SearchUtil.addFamilyRequest(item.id + "", new SearchUtil.FamilyCallback() {
                                @Override
                                public void success() {

                                    familydataList.add(item.phonenumber);
                                    stateSend.setText("已添加");
                                    stateSend.setVisibility(View.VISIBLE);
                                    stateReceive.setVisibility(View.GONE);
                                    EventBus.getDefault().post(new Event.FamilyEvent(4, ""));

                                }

                                @Override
                                public void error(String errmsg) {
                                    // A failed request only shows its message; the button stays
                                    // for another try.
                                    ToastUtil.showShort(errmsg);
                                }
                            });
                        }
                    });
                }

                // Loaded with the activity as context, with the same placeholder and circle crop
                // as the other avatar rows.
                Glide.with(AddFriendActivity.this).load(ResServer.getAbsCommResUrl(item.avatarUrl))
                        .placeholder(R.drawable.default_touxiang)
                        .bitmapTransform(new GlideCircleTransform(AddFriendActivity.this))
                        .into(avatarView);
            }
        }
    }

    private SideBar.OnTouchingLetterChangedListener indexTouchListener = new SideBar.OnTouchingLetterChangedListener() {

        @Override
        public void onTouchingLetterChanged(String s) {
            // A null letter from the SideBar is ignored.
            if (s != null) {
                mAdapter.scrollToPosition(s);
            }
        }

    };

    /**
     * One row of the list, either a header or a contact; the two type constants double as adapter
     * view types.
     */
    public static class ContactItem implements Serializable {
        static final int ITEM_TYPE_CONTACT = 1;
        static final int ITEM_TYPE_DIVIDE = 2;

        static final int CONTACT_USER_STATE_TO_VERIFY = 1;
        static final int CONTACT_USER_STATE_TO_ADD = 2;

        static final int CONTACT_USER_STATE_TO_INVITE = 3;
        static final int CONTACT_USER_STATE_ADDED = 0;

        String name;
        String phonenumber;
        int type;
        String index;
        String avatarUrl;

        String id;

        /**
         * Header constructor: id stays null.
         */
        ContactItem(String avatarUrl, String name, String phonenumber, int type, String index) {
            this.name = name;
            this.type = type;
            this.phonenumber = phonenumber;
            this.index = index;
            this.avatarUrl = avatarUrl;
        }

        ContactItem(String id, String avatarUrl, String name, String phonenumber, int type, String index) {
            this.name = name;
            this.id = id;
            this.type = type;
            this.phonenumber = phonenumber;
            this.index = index;
            this.avatarUrl = avatarUrl;
        }
    }

    /**
     * greenrobot EventBus calls onEventMainThread methods on the main thread, so the adapter can
     * be changed here directly. Events that arrive before initView has created the adapter are
     * dropped.
     */
    public void onEventMainThread(Event.RefreshContactEvent event) {
        if (mAdapter != null) {
            mAdapter.updateContacterRegisterState(event.userId, event.eventType);
        }
    }
}
