/*
 * Searches the phone's contacts for the text typed into the search box and lists the matches, with
 * the typed text highlighted in each name and number. Each text change first asks
 * AddPhoneContactActivity.generateQueryResults for matches and falls back to an asynchronous
 * SearchUtil phone-contact query when that returns null. The inner adapter looks up each row's
 * registration node by phone number in the static AddPhoneContactActivity.mRegisteredState map.
 * From that node and the family list loaded in initView, it chooses the row's label, its add or
 * invite action and its avatar source. The search text in key and the familydataList list are
 * activity state that the adapter reads while binding rows.
 */
package com.belvitec.fiberhome.moudle.contacts.newfamily;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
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
import com.belvitec.fiberhome.model.Event;
import com.belvitec.fiberhome.moudle.contacts.SearchEditText;
import com.belvitec.fiberhome.moudle.quanzi.QuanZiInfoDetailActivity;
import com.belvitec.fiberhome.util.DialogUtil;
import com.belvitec.fiberhome.util.IntentUtil;
import com.belvitec.fiberhome.util.KeyBoardUtils;
import com.belvitec.fiberhome.util.KeywordUtil;
import com.belvitec.fiberhome.util.ShareUtil;
import com.belvitec.fiberhome.util.ToastUtil;
import com.belvitec.opensource.glide.GlideCircleTransform;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

//手机通讯录 搜索
public class ContactSearchFamilyActivity extends BaseActivity implements View.OnClickListener,View.OnTouchListener{

    private ImageView mBack;
    private SearchEditText mSearchEdit;
    private TextView mCancel;
    private TextView mSearchStrTextView;
    private ListView mSearchResultListView;
    private View mEmptyView;
    private TextView mNoResultText;
    private PhoneContactListAdapter mSearchResultAdapter;

    /**
     * Raw text from the last edit, or the "key" intent extra at startup.
     */
    private String mSearchStr;
    /**
     * Search text used by ContactHolder to highlight matches; it is assigned only when a text
     * change brings non-empty text.
     */
    private String key;
    /**
     * Phone numbers of family members already added, filled from SearchUtil.getFamilyList() in
     * initView and appended to after a successful add, so rebound rows show "已添加".
     */
    private ArrayList<String> familydataList;

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_contact_search_family;
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onClick(View v) {
        // Both buttons close the screen; only cancel hides the soft keyboard first.
        switch (v.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.cancel:
                KeyBoardUtils.hideKeyboard(this);
                finish();
                break;
        }
    }

    @Override
    protected void initView() {
        //已添加的家人列表
        familydataList=SearchUtil.getFamilyList();
        mBack= (ImageView) findViewById(R.id.back);
        mSearchEdit= (SearchEditText) findViewById(R.id.search_edit);
        mSearchEdit.setHint("搜索手机通讯录");//TODO 搜索的是手机通讯
        mCancel= (TextView) findViewById(R.id.cancel);
        mBack.setOnClickListener(this);
        mBack.setVisibility(View.VISIBLE);
        mBack.setBackgroundResource(R.drawable.ic_arrow_left);
        mCancel.setOnClickListener(this);
        mSearchStrTextView= (TextView) findViewById(R.id.search_str_text);
        mSearchResultListView= (ListView) findViewById(R.id.search_list);
        mSearchResultListView.setAdapter(mSearchResultAdapter=new PhoneContactListAdapter());
        mSearchResultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping a row opens the profile only when the contact has a registration node
                // with a non-empty userId; unregistered contacts do nothing here.
                AddPhoneContactActivity.ContactItem contactItem =mSearchResultAdapter.getItem(position);
                AddPhoneContactActivity.ContacterRegisteredNode node = getContactRegisteredStateNode(contactItem.phonenumber);
                if (node == null) return;
                String userid = node.userId;
                if (!TextUtils.isEmpty(userid)){
                    Bundle bundle=new Bundle();
                    bundle.putString("id",userid);
                    IntentUtil.goToActivity(ContactSearchFamilyActivity.this, QuanZiInfoDetailActivity.class,bundle);
                }
            }
        });
        //无结果页面
        mEmptyView=findViewById(R.id.empty_view);
        mNoResultText= (TextView) findViewById(R.id.no_result_text);

        // Recomputes the result list on every edit. Empty text shows the empty view and leaves the
        // previous rows in the adapter.
        mSearchEdit.setOnTextChangeListener(new SearchEditText.OnTextChangeListener() {
            public void doTextChange(Editable s) {

                mSearchStr=s.toString();
                // Hidden on every change so a "no result" message from an earlier query does not
                // linger over new results.
                mNoResultText.setVisibility(View.GONE);
                if (TextUtils.isEmpty(s.toString())) {
                    mEmptyView.setVisibility(View.VISIBLE);
                } else {
                    mEmptyView.setVisibility(View.GONE);
                    key=mSearchStr;
                    // A null return means no preloaded result is available, which triggers the
                    // async phone-contact query; an empty list is a real "no matches" and shows
                    // the no-result text.
                    List<AddPhoneContactActivity.ContactItem> queryList = AddPhoneContactActivity.generateQueryResults(mSearchStr);
                    if (queryList==null){
                        //在手机通讯录里面找
                        SearchUtil.queryInThePhoneContactActivity(ContactSearchFamilyActivity.this, mSearchStr, new SearchUtil.PhoneContactQueryCallback() {
                            @Override
                            public void onQuerySuccess(List<AddPhoneContactActivity.ContactItem> ret) {
                                // An empty callback list shows the no-result text, and the adapter
                                // is still reset so stale rows are removed.
                                if (ret.size()==0){
                                    mNoResultText.setVisibility(View.VISIBLE);
                                }
                                mSearchResultAdapter.resetList(ret);
                            }
                        });
                    }else {
                        if (queryList.size()==0){
                            mNoResultText.setVisibility(View.VISIBLE);
                        }
                        mSearchResultAdapter.resetList(queryList);
                    }
                }
            }

        });
        // The "key" extra lets a caller open this screen with a search already filled in.
        mSearchStr=getIntent().getStringExtra("key");

        if (!TextUtils.isEmpty(mSearchStr)){
            mSearchEdit.setText(mSearchStr);
            //输入框的光标
            mSearchEdit.setSelection(mSearchStr.length());
            // The startup query goes straight to the phone-contact search, without trying
            // generateQueryResults first.
            SearchUtil.queryInThePhoneContactActivity(ContactSearchFamilyActivity.this, mSearchStr, new SearchUtil.PhoneContactQueryCallback() {
                @Override
                public void onQuerySuccess(List<AddPhoneContactActivity.ContactItem> ret) {
                    if (ret.size()==0){
                        mNoResultText.setVisibility(View.VISIBLE);
                    }
                    mSearchResultAdapter.resetList(ret);
                }
            });
        }
    }

    //触摸输入框以外的控件时隐藏键盘
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returns false in every case, so the touch is never consumed and the view's normal
        // handling still runs after the keyboard is hidden.
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                if (v.getId() != R.id.search_edit) {
                    KeyBoardUtils.hideKeyboard(this);
                }
                break;
        }
        return false;
    }

    private void clearSearchResult() {
        mSearchResultAdapter.clear();
    }
    /**
     * Returns the node stored for this exact phone number string, or null when the map has no
     * entry; callers treat null as an unregistered contact.
     */
    public AddPhoneContactActivity.ContacterRegisteredNode getContactRegisteredStateNode(String contactPhoneNumber){
        return AddPhoneContactActivity.mRegisteredState.get(contactPhoneNumber);
    }

    /**
     * Shows a mixed list of index headers and contact rows, picking the layout and holder for each
     * row from ContactItem.type.
     */
    class PhoneContactListAdapter extends BaseAdapter {

        private List<AddPhoneContactActivity.ContactItem> dataList = new ArrayList<>();
        /**
         * Message text put into the SMS invitation after the share link.
         */
        String content="帅的人已经下载，而丑的人还在犹豫";
        /**
         * Heading line put first in the SMS invitation.
         */
        String title="下载悠趣APP，工作生活更有趣！";
        /**
         * Shared by every row's invite action, so the dismiss calls act on the dialog created most
         * recently.
         */
        Dialog dialog;

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public AddPhoneContactActivity.ContactItem getItem(int position) {
            return dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Type 2 rows inflate the index layout with DivideHolder, and every other type
            // inflates the contact layout with ContactHolder. A recycled view keeps its holder in
            // its tag, and ListView only recycles within the same view type.
            BaseHolder holder = null;
            int type = getItemViewType(position);
            if (convertView == null) {
                if (type == 2) {
                    convertView = LayoutInflater.from(ContactSearchFamilyActivity.this).inflate(R.layout.contact_index_item, parent, false);
                    holder = new DivideHolder(convertView);
                } else {
                    convertView = LayoutInflater.from(ContactSearchFamilyActivity.this).inflate(R.layout.list_phone_contact_item2, parent, false);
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
            // Must stay within 0..2, because getViewTypeCount reports 3 types and ListView keeps
            // its recycled views per type.
            return dataList.get(position).type;
        }

        @Override
        public int getViewTypeCount() {
            return 3;
        }

        /**
         * Maps the incoming state to a stored one: 1 becomes 0, 2 stays 2, and any other value
         * returns without changes. For example, state 1 for user "u7" finds the first type 1 row
         * whose node.userId is "u7" and sets node.state to 0. Only that first match is changed,
         * then the list refreshes.
         */
        public void updateContacterRegisterState(String userId, int state) {
            int regisState = 0;
            if (state == 0x1) {
                regisState = 0x0;
            } else if (state == 0x2) {
                regisState = 0x2;
            } else {
                return;
            }

            for (AddPhoneContactActivity.ContactItem contactItem : dataList) {
                // Only type 1 rows are checked against registration nodes; other rows are skipped.
                if (contactItem.type != 1) continue;
                //修改注册信息
                AddPhoneContactActivity.ContacterRegisteredNode node = getContactRegisteredStateNode(contactItem.phonenumber);
                // userId.equals is called on the argument, so a null userId would throw once a
                // node is found.
                if (node != null && userId.equals(node.userId)) {
                    node.state = regisState;
                    notifyDataSetChanged();//TODO 区分删除和改变多个
                    break;
                }
            }
        }
        //查找索引对应的位置
        public void scrollToPosition(String index) {
            // Walks the rows until the first whose index matches, ignoring case, and counts the
            // rows passed on the way.
            Iterator<AddPhoneContactActivity.ContactItem> iterator = dataList.iterator();
            int indexPosition=0;
            while (iterator.hasNext()){
                AddPhoneContactActivity.ContactItem next = iterator.next();
                if (!TextUtils.isEmpty(next.index)&&next.index.equalsIgnoreCase(index)){
                    break;
                }
                indexPosition++;
            }
        }

        /**
         * Appends to the current rows, while resetList replaces them; both refresh the list.
         */
        public void addList(List<AddPhoneContactActivity.ContactItem> list) {
            dataList.addAll(list);
            notifyDataSetChanged();
        }

        public void clear() {
            dataList.clear();
            notifyDataSetChanged();
        }

        /**
         * Clears the list before copying, so passing the adapter's own getList() result would
         * leave it empty.
         */
        public void resetList(List<AddPhoneContactActivity.ContactItem> list) {
            dataList.clear();
            dataList.addAll(list);
            notifyDataSetChanged();
        }

        public List<AddPhoneContactActivity.ContactItem> getList() {
            // Returns the live backing list, not a copy, so callers that change it must call
            // notifyDataSetChanged themselves.
            return dataList;
        }

        /**
         * Default holder whose bindView does nothing; each subclass fills in its own views.
         */
        class BaseHolder {
            public void bindView(AddPhoneContactActivity.ContactItem contactItem, int pos) {

            }
        }

        class DivideHolder extends BaseHolder {

            AddPhoneContactActivity.ContactItem item;
            TextView divideView;
            int pos;

            public DivideHolder(View itemView) {
                divideView = (TextView) itemView.findViewById(R.id.index_name);
            }

            @Override
            public void bindView(AddPhoneContactActivity.ContactItem item, int pos) {
                this.item = item;
                // Headers show the index in upper case, and a null index would throw here.
                divideView.setText(item.index.toUpperCase());
                this.pos = pos;
            }
        }
         class ContactHolder extends BaseHolder {
            ImageView avatarView;
            TextView nameView, attriView,stateReceive,stateSend;
            ImageView divideLine;
            View itemView;

            AddPhoneContactActivity.ContactItem item;
            int pos;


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
            public void bindView(AddPhoneContactActivity.ContactItem item, int pos) {
                this.item = item;
                //显示搜索匹配关键字高亮
                nameView.setText(KeywordUtil.matcherSearchTitle(Color.parseColor("#017AFF"),item.name,key));
                attriView.setText(KeywordUtil.matcherSearchTitle(Color.parseColor("#017AFF"),item.phonenumber,key));
                this.pos = pos;
                // Hides the bottom divider when the next row is a header. With rows [contact,
                // header], position 0 < 2 - 1 and row 1 has type 2, so the line is GONE. The last
                // row always fails the first check and keeps its line.
                if (pos < dataList.size() - 1 && dataList.get(pos + 1).type == 2) {
                    divideLine.setVisibility(View.GONE);
                } else {
                    divideLine.setVisibility(View.VISIBLE);
                }

                final AddPhoneContactActivity.ContacterRegisteredNode node = getContactRegisteredStateNode(item.phonenumber);
                // With no node, the row shows no state label, clears the add listener left by a
                // recycled row, loads the contact's own avatar and stops.
                if(node == null) {
                    stateSend.setVisibility(View.GONE);
                    stateReceive.setVisibility(View.GONE);
                    stateReceive.setOnClickListener(null);
                    Glide.with(ContactSearchFamilyActivity.this).load(ResServer.getAbsCommResUrl(item.avatarUrl)).placeholder(R.drawable.default_touxiang).bitmapTransform(new GlideCircleTransform(ContactSearchFamilyActivity.this)).
                            into(avatarView);
                    return;
                }
                // Checks are made in order: the user's own number shows "自己", a number already in
                // the family list shows "已添加", and only then is the add or invite button offered.
                if (item.phonenumber.equals(MyApplication.getApplication().getMobile())){
                    stateSend.setText("自己");
                    stateSend.setVisibility(View.VISIBLE);
                    stateReceive.setVisibility(View.GONE);
                }else if (familydataList.contains(item.phonenumber)){//家人列表中已添加 显示已添加
                    stateSend.setText("已添加");
                    stateSend.setVisibility(View.VISIBLE);
                    stateReceive.setVisibility(View.GONE);
                } else {
                    //添加家人
                    stateReceive.setText("添加家人");
                    stateReceive.setVisibility(View.VISIBLE);
                    stateSend.setVisibility(View.GONE);
                    stateReceive.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A node with an empty userId is a contact without an account, so
                            // tapping offers an SMS invitation instead of a family request.
                            if (TextUtils.isEmpty(node.userId)){
                                //去邀请 1.调接口 2 短信邀请
                                dialog = DialogUtil.DialogBuidler.init().create(((ContactSearchFamilyActivity) context), false).
                                        setConfirmTeet("短信邀请").setCancelText("取消").setTitleVisible(View.GONE).
                                        setContent("对方还未开通悠趣，是否短信邀请对方开通并邀请成为您的好友和家人?")

                                        .setConfirmListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        dialog.dismiss();
                                                        // The SMS joins the title, the download link and the
                                                        // message on separate lines. The invite request runs
                                                        // next, and its result is ignored because both
                                                        // callbacks are empty.
                                                        ShareUtil.sendSMS(title+"\n"+ CommonServer.share_down+"\n"+content, ContactSearchFamilyActivity.this);
                                                        SearchUtil.yaoqingRequest(item.phonenumber, item.name, new SearchUtil.FamilyCallback() {
                                                            @Override
                                                            public void success() {

                                                            }
                                                            @Override
                                                            public void error(String err) {

                                                            }
                                                        });
                                                    }
                                                }
                                        ).setCancelListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                dialog.dismiss();
                                            }
                                        }).show();
                            }else {
                                //已经开通 可以添加家人
                                SearchUtil.addFamilyRequest(node.userId, new SearchUtil.FamilyCallback() {
                                    @Override
                                    public void success() {
                                        familydataList.add(item.phonenumber);
                                        stateSend.setText("已添加");
                                        stateSend.setVisibility(View.VISIBLE);
                                        stateReceive.setVisibility(View.GONE);
                                        //通知家人列表刷新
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
                // Avatar choice: the node's txpic is used when it is set, otherwise the contact's
                // avatarUrl. Either value goes through ResServer.getAbsCommResUrl, with the
                // default avatar as placeholder and a circle crop.
                if (TextUtils.isEmpty(node.txpic)){

                Glide.with(ContactSearchFamilyActivity.this).load(ResServer.getAbsCommResUrl(item.avatarUrl)).placeholder(R.drawable.default_touxiang).bitmapTransform(new GlideCircleTransform(ContactSearchFamilyActivity.this)).
                        into(avatarView);
                }else {

                Glide.with(ContactSearchFamilyActivity.this).load(ResServer.getAbsCommResUrl(node.txpic)).placeholder(R.drawable.default_touxiang).bitmapTransform(new GlideCircleTransform(ContactSearchFamilyActivity.this)).
                        into(avatarView);
                }
            }
        }
    }
}
