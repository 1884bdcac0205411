/*
 * Runs a friend search over locally stored users and shows the matches as a list that can add
 * family members. Each edit of the search box runs a LIKE query on QuanziUser rows owned by the
 * current user in state 0 or 1, turns the matches into ContactItem rows and hands them to the
 * inner adapter. While binding, each row highlights the static search text in its name and number
 * and compares its phone number with the family list from SearchUtil to show a self, added or add
 * label. initData reads mSearchEdit, so it depends on initView having assigned it first.
 */
package com.belvitec.fiberhome.moudle.contacts.newfamily;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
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
import com.belvitec.fiberhome.moudle.quanzi.QuanZiInfoDetailActivity;
import com.belvitec.fiberhome.util.IntentUtil;
import com.belvitec.fiberhome.util.KeyBoardUtils;
import com.belvitec.fiberhome.util.KeywordUtil;
import com.belvitec.fiberhome.util.ToastUtil;
import com.belvitec.opensource.glide.GlideCircleTransform;
import com.belvitec.opensource.litepal.crud.DataSupport;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Listens for clicks on back and cancel, and for touches on the search box to catch taps on its
 * clear icon.
 */
public class FriendSearchActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {
    @Override
    protected int setContentViewResId() {
        // Layout resource handed to the base class as this screen's content view.
        return R.layout.activity_contact_search_family;
    }

    private View mEmptyView;
    private TextView mNoResultText;
    private ListView mSearchResultListView;
    private EditText mSearchEdit;
    private TextView mSearchStrTextView;
    /**
     * Clear icon drawn at the right end of the search box; it is shown or hidden by swapping it in
     * and out of the right drawable slot.
     */
    private Drawable mDrawableDel;
    /**
     * Text the holders highlight in names and numbers; because it is static, every instance of
     * this activity shares one value.
     */
    private static String mSearchStr;

    /**
     * Keeps the left, top and bottom drawables and replaces only the right slot, so passing false
     * removes the icon by setting that slot to null.
     */
    protected void setClearIconVisible(boolean visible) {
        Drawable drawable = null;
        if (visible)
            drawable = mDrawableDel;
        // getCompoundDrawables returns left, top, right, bottom in that order, so index 2 is the
        // right slot.
        mSearchEdit.setCompoundDrawables(mSearchEdit.getCompoundDrawables()[0], mSearchEdit.getCompoundDrawables()[1],
                drawable, mSearchEdit.getCompoundDrawables()[3]);
    }

    @Override
    protected void initData() {
        // Uses the right drawable from the layout if there is one and falls back to the btn_cha
        // resource.
        mDrawableDel = mSearchEdit.getCompoundDrawables()[2];
        if (mDrawableDel == null) {
            mDrawableDel = getResources().getDrawable(R.drawable.btn_cha);
        }
        int w = mDrawableDel.getIntrinsicWidth();
        int h = mDrawableDel.getIntrinsicHeight();
        // setCompoundDrawables draws at the bounds a drawable already has, so the icon needs
        // bounds before setClearIconVisible can show it.
        mDrawableDel.setBounds(0, 0, w, h);
        // Hidden until text is typed.
        setClearIconVisible(false);
        // The launching intent must carry extras, since getExtras returns null without them and
        // this line would then throw.
        frienddataList = (ArrayList<Response190.Contact>) getIntent().getExtras().getSerializable("data");
        // Phone numbers of family members; ContactHolder checks row numbers against it to pick the
        // added or add label.
        familydataList = SearchUtil.getFamilyList();
    }

    private ImageView mBack;
    private TextView mCancel;
    private PhoneContactListAdapter mSearchResultAdapter;
    private ArrayList<Response190.Contact> frienddataList;
    private ArrayList<String> familydataList;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Hides the soft keyboard before closing so it does not stay up over the previous
            // screen.
            case R.id.cancel: {
                KeyBoardUtils.hideKeyboard(this);
                finish();
            }
            break;
            case R.id.back: {
                finish();
            }
            break;
            default:break;
        }
    }

    @Override
    protected void initView() {
        mBack = (ImageView) findViewById(R.id.back);
        mSearchEdit = (EditText) findViewById(R.id.search_edit);
        mSearchEdit.setHint("搜索好友");
        mCancel = (TextView) findViewById(R.id.cancel);
        mBack.setOnClickListener(this);
        mBack.setVisibility(View.VISIBLE);
        mBack.setBackgroundResource(R.drawable.ic_arrow_left);
        mCancel.setOnClickListener(this);
        mSearchStrTextView = (TextView) findViewById(R.id.search_str_text);
        mSearchResultListView = (ListView) findViewById(R.id.search_list);
        // The adapter field is set inline here so the item listener below can read it.
        mSearchResultListView.setAdapter(mSearchResultAdapter = new PhoneContactListAdapter());
        mSearchResultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens the detail screen with the row's id under "id"; rows built by serachKey
                // carry the user id as text.
                ContactItem item = mSearchResultAdapter.getItem(position);
                Bundle bundle=new Bundle();
                bundle.putString("id", item.id);
                IntentUtil.goToActivity(FriendSearchActivity.this, QuanZiInfoDetailActivity.class,bundle );
            }
        });
        mEmptyView = findViewById(R.id.empty_view);
        mNoResultText = (TextView) findViewById(R.id.no_result_text);
        mDrawableDel = FriendSearchActivity.this.getResources().getDrawable(R.drawable.btn_cha);
        mSearchEdit.setOnTouchListener(this);
        mSearchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeps the raw text for highlighting, while the query below uses the trimmed
                // text.
                mSearchStr = s.toString();
                mNoResultText.setVisibility(View.GONE);
                // Empty text only brings back the empty view; emptying the list and hiding the
                // icon happen in clearSearchResult, reached from onTouch.
                if (TextUtils.isEmpty(s.toString())) {
                    mEmptyView.setVisibility(View.VISIBLE);
                } else {
                    mEmptyView.setVisibility(View.GONE);
                    setClearIconVisible(true);
                    // For example, typing " 138 " queries for "138", while holders highlight " 138
                    // ".
                    serachKey(s.toString().trim());
                }
            }
        });
        // An optional "key" extra pre-fills the box; setText fires the watcher above, which also
        // runs a search.
        mSearchStr = getIntent().getStringExtra("key");
        if (!TextUtils.isEmpty(mSearchStr)) {
            mSearchEdit.setText(mSearchStr);
            // Places the cursor at length minus one, so for "abc" it lands between b and c.
            mSearchEdit.setSelection(mSearchStr.length() - 1);
            serachKey(mSearchStr);
        }
    }

    /**
     * Builds a LitePal where clause whose two placeholders both take the same pattern, so for "li"
     * the pattern is "%li%" and a row matches when either its name or its mobile contains li. The
     * owner id is appended to the clause as text. Only rows in state 0 or 1 owned by the current
     * user are returned.
     */
    private void serachKey(String s) {
        String condition = "(name like ? or mobile like ?)";
        condition += " and  ( state =0 or state = 1 ) and ownerId = " + MyApplication.getApplication().getUserId_2();
        String pattern = "%" + s + "%";
        List<QuanziUser> list = DataSupport.where(condition, pattern, pattern).find(QuanziUser.class);

        List<ContactItem> ret = new ArrayList<ContactItem>();

        for (QuanziUser temp : list) {
            // Each match becomes a contact row of type 1 (ITEM_TYPE_CONTACT) with its user id
            // converted to String by concatenation.
            ret.add(new ContactItem("" + temp.getUserId(), temp.getImgUrl(), temp.getName(), temp.getMobile(), 1, temp.getIndexChar()));
        }

        // An empty result shows the no-result text; afterTextChanged hides it again before each
        // new search, and resetList still runs so old rows are replaced.
        if (ret.size() == 0) {
            mNoResultText.setVisibility(View.VISIBLE);
        }
        mSearchResultAdapter.resetList(ret);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only ACTION_UP is handled, so the clear icon reacts when the finger lifts.
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP: {
                int x = (int) event.getX();
                int y = (int) event.getY();

                // A tap on the clear icon empties the search box
                if (v.getId() == R.id.search_edit
                        && mSearchEdit.getCompoundDrawables()[2] != null
                        && event.getX() > mSearchEdit.getWidth()
                        - mSearchEdit.getTotalPaddingRight()
                        && event.getX() < mSearchEdit.getWidth()
                        - mSearchEdit.getPaddingRight()) {
                    // The hit strip lies between the total right padding, which includes the icon,
                    // and the plain right padding. The event is consumed only when there is text;
                    // with an empty box the tap falls through to normal EditText handling.
                    if (!TextUtils.isEmpty(mSearchEdit.getText())) {
                        mSearchEdit.setText("");
                        clearSearchResult();
                        return true;
                    }
                }
                // Touches on any other view hide the keyboard.
                if (v.getId() != R.id.search_edit) {
                    KeyBoardUtils.hideKeyboard(this);
                }
            }
        }
        // Returning false lets the EditText go on handling the touch for focus and cursor
        // placement.
        return false;
    }

    /**
     * The caller has already cleared the text; this hides the icon and empties the list.
     */
    private void clearSearchResult() {
        setClearIconVisible(false);
        mSearchResultAdapter.clear();
    }

    /**
     * Serializable row model; type selects the row layout and doubles as the adapter view type.
     */
    public static class ContactItem implements Serializable {
        static final int CONTACT_USER_STATE_ADDED = 0;
        static final int CONTACT_USER_STATE_TO_VERIFY = 1;
        static final int CONTACT_USER_STATE_TO_ADD = 2;
        static final int CONTACT_USER_STATE_TO_INVITE = 3;

        /**
         * Values 1 and 2 stay below getViewTypeCount's 3, because view types must lie from 0 to
         * count minus one.
         */
        static final int ITEM_TYPE_CONTACT = 1;
        static final int ITEM_TYPE_DIVIDE = 2;
        String avatarUrl;
        String name;
        String phonenumber;
        String id;
        String index;
        int type;

        /**
         * This constructor leaves id null, so such rows open the detail screen without an id.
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

    class PhoneContactListAdapter extends BaseAdapter {
        List<ContactItem> dataList = new ArrayList<ContactItem>();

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
            // The row position serves as the item id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // getItemViewType gives recycled views of the same type, so a recycled convertView
            // always holds the matching holder class.
            int type = getItemViewType(position);

            BaseHolder holder;
            if (convertView == null) {
                // Divider rows use the index layout; every other type uses the contact layout.
                if (type == ContactItem.ITEM_TYPE_DIVIDE) {
                    convertView = LayoutInflater.from(FriendSearchActivity.this).inflate(R.layout.contact_index_item,
                            parent, false);
                    holder = new DivideHolder(convertView);
                } else {
                    convertView = LayoutInflater.from(FriendSearchActivity.this).inflate(
                            R.layout.list_phone_contact_item2, parent, false);
                    holder = new ContactHolder(convertView);
                }
                // The holder is stored in the view's tag so recycled views skip the findViewById
                // lookups.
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
            // Three slots cover types 0 to 2, of which 1 and 2 are used.
            return 3;
        }

        public void updateContacterRegisterState(String userid, int state) {

        }

        /**
         * Finds the first row whose index equals searchIndex ignoring case, so "a" matches a row
         * indexed "A". If nothing matches, index ends equal to the list size and no scroll
         * happens.
         */
        public void scrollToPosition(String searchIndex) {
            int index = 0;
            for (ContactItem item : dataList) {
                if (!TextUtils.isEmpty(item.index) && item.index.equalsIgnoreCase(searchIndex)) {
                    break;
                }
                index++;
            }
            if (index < dataList.size()) {
                mSearchResultListView.setSelection(index);
            }
        }

        /**
         * Appends to the current rows, while resetList replaces them.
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
         * Returns the adapter's own list, so changes to it skip notifyDataSetChanged.
         */
        public List<ContactItem> getList() {
            return dataList;
        }

        /**
         * The default bind does nothing; subclasses fill their views.
         */
        class BaseHolder {
            public void bindView(ContactItem item, int pos) {
            }
        }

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
                // Divider rows need a non-null index, shown upper-cased, for example "b" as "B".
                divideView.setText(item.index.toUpperCase());
                this.pos = pos;
            }
        }

        class ContactHolder extends BaseHolder {
            View itemView;
            ImageView avatarView;
            TextView nameView;
            TextView attriView;
            ImageView divideLine;
            TextView stateSend;
            TextView stateReceive;
            ContactItem item;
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
            public void bindView(ContactItem item, int pos) {
                this.item = item;
                // Marks every part of the name and number that matches the current search text in
                // blue.
                nameView.setText(KeywordUtil.matcherSearchTitle(Color.parseColor("#017AFF"), item.name, mSearchStr));
                attriView.setText(KeywordUtil.matcherSearchTitle(Color.parseColor("#017AFF"), item.phonenumber, mSearchStr));
                this.pos = pos;
                // Hides this row's bottom line when the next row is a divider, so a divider is not
                // doubled by a line; the last row always keeps its line.
                if ((pos < dataList.size() - 1) && (dataList.get(pos + 1).type == ContactItem.ITEM_TYPE_DIVIDE)) {
                    divideLine.setVisibility(View.GONE);
                } else {
                    divideLine.setVisibility(View.VISIBLE);
                }

                // phonenumber must be non-null. A row matching the logged-in user's mobile is
                // labelled as self and shows no add button.
                if (item.phonenumber.equals(MyApplication.getApplication().getMobile())) {
                    stateSend.setText("自己");
                    stateSend.setVisibility(View.VISIBLE);
                    stateReceive.setVisibility(View.GONE);
                } else {
                    // A number already in the family list shows the added label; otherwise the add
                    // button appears.
                    if (familydataList.contains(item.phonenumber)) {
                        stateSend.setText("已添加");
                        stateSend.setVisibility(View.VISIBLE);
                        stateReceive.setVisibility(View.GONE);
                    } else {
                        stateReceive.setText("添加家人");
                        stateReceive.setVisibility(View.VISIBLE);
                        stateSend.setVisibility(View.GONE);
                        // The listener is set on every bind because holders are reused for other
                        // rows; it reads the item passed to this bind, not a field that later
                        // binds overwrite.
                        stateReceive.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                SearchUtil.addFamilyRequest("" + item.id, new SearchUtil.FamilyCallback() {
                                    @Override
                                    public void success() {
                                        // Recording the number keeps later rebinds of this row in
                                        // the added state; the event with code 4 tells EventBus
                                        // subscribers the family list changed.
                                        familydataList.add(item.phonenumber);
                                        stateSend.setText("已添加");
                                        stateSend.setVisibility(View.VISIBLE);
                                        stateReceive.setVisibility(View.GONE);
                                        EventBus.getDefault().post(new Event.FamilyEvent(4, ""));
                                    }

                                    @Override
                                    public void error(String err) {
                                        // The error text from the request is shown as a short
                                        // toast.
                                        ToastUtil.showShort(err);
                                    }
                                });

                            }
                        });
                    }
                }

                // Loads the avatar from the absolute resource URL, with a default placeholder and
                // a circular crop.
                Glide.with(FriendSearchActivity.this)
                        .load(ResServer.getAbsCommResUrl(item.avatarUrl))
                        .placeholder(R.drawable.default_touxiang)
                        .bitmapTransform(new GlideCircleTransform(FriendSearchActivity.this))
                        .into(avatarView);

            }
        }
    }


}
