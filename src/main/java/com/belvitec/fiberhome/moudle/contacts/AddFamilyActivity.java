/*
 * Lists the current user's locally stored contacts so that a non-family contact can be made
 * family. readAllContacts queries the local database on a background executor, sorts the results
 * and sets readContactFinish; on the foreground, setData turns them into adapter rows with section
 * headers. Typing in the search box filters allLocalContactList by name or mobile into
 * searchContactList and shows a flat list with the side index hidden; clearing the text restores
 * the sectioned list. Adding family posts to the server and, on success, updates the record and
 * broadcasts a RefreshContactEvent. The activity also listens for these events from elsewhere and
 * toggles the matching listed user between family and friend.
 */
package com.belvitec.fiberhome.moudle.contacts;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.belvitec.R;
import com.belvitec.fiberhome.base.AsyncRunnable;
import com.belvitec.fiberhome.base.BGTaskExecutors;
import com.belvitec.fiberhome.base.BaseActivity;
import com.belvitec.fiberhome.base.MyApplication;
import com.belvitec.fiberhome.common.view.CommonDialog;
import com.belvitec.fiberhome.database.QuanziUser;
import com.belvitec.fiberhome.http.CommonServer;
import com.belvitec.fiberhome.http.ResServer;
import com.belvitec.fiberhome.http.request.Request195;
import com.belvitec.fiberhome.http.response.ResponseCommon;
import com.belvitec.fiberhome.model.Event;
import com.belvitec.fiberhome.moudle.quanzi.ContactSearchActivity;
import com.belvitec.fiberhome.moudle.quanzi.QuanZiInfoDetailActivity;
import com.belvitec.fiberhome.util.GsonUtils;
import com.belvitec.fiberhome.util.IntentUtil;
import com.belvitec.fiberhome.util.MyHttpUtils;
import com.belvitec.fiberhome.util.ToastUtil;
import com.belvitec.fiberhome.util.ViewUtils;
import com.belvitec.opensource.glide.GlideCircleTransform;
import com.belvitec.opensource.litepal.crud.DataSupport;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AddFamilyActivity extends BaseActivity {

    /**
     * Adapter view types: contact rows and section-header rows. Both values must stay below
     * getViewTypeCount.
     */
    private static final int TYPE_SEARCH_CONTACT = 2;
    private static final int TYPE_ITEM_DEVIDE = 3;
    private SearchEditText mSearchEdit;
    private ListView addFamilyList;
    /**
     * Replaced as a whole by the background load; it is read by search filtering and by setData.
     */
    private List<QuanziUser> allLocalContactList = new ArrayList<>();
    private List<QuanziUser> searchContactList = new ArrayList<>();
    private SideBar indexView;
    private AddFamilyAdapter mAdapter;
    private String mSearchStr;
    /**
     * Set by the background load once the list is sorted. Until then, searches find nothing,
     * because the filter loop is skipped.
     */
    private boolean readContactFinish = false;
    /**
     * Holds the last event this activity posted, so that onEventMainThread can recognise and
     * ignore it by reference.
     */
    private Event.RefreshContactEvent selfSendEvent = null;

    @Override
    protected int setContentViewResId() {
        setRegisterEvent(true);//监听某人变成家人
        return R.layout.activity_add_family;
    }

    @Override
    protected void initView() {
        mSearchEdit = (SearchEditText) getViewById(R.id.edit_search_layout);
        mSearchEdit.setOnTextChangeListener(new SearchEditText.OnTextChangeListener() {
            @Override
            public void doTextChange(Editable s) {
                mSearchStr = s.toString();
                // Empty search text rebuilds the full sectioned list and shows the letter index
                // again.
                if (TextUtils.isEmpty(s)) {//搜索内容为空
                    mAdapter.setData();
                    indexView.setVisibility(View.VISIBLE);
                } else {
                    searchContactList.clear();
                    if (readContactFinish) {//本地通讯录已经加载完成
                        for (QuanziUser item : allLocalContactList) {
                            // A contact with a null name or null mobile is never matched.
                            // Otherwise, a case-sensitive substring of either field is enough; for
                            // example, "138" matches the mobile "13800001111".
                            if (item.getName() != null && item.getMobile() != null && (item.getName().contains(mSearchStr) || item.getMobile().contains(mSearchStr))) {
                                searchContactList.add(item);
                            }
                        }
                    }
                    mAdapter.refreshSearchData();
                    indexView.setVisibility(View.GONE);
                }
            }
        });
        addFamilyList = (ListView) getViewById(R.id.add_family_list);
        mAdapter = new AddFamilyAdapter();
        addFamilyList.setAdapter(mAdapter);
        if (titleView != null) {
            titleView.addLeftDrawableFinish(this);
        }
        // Touching a letter scrolls to the header whose index equals that letter; see
        // scrollToPosition.
        indexView = (SideBar) findViewById(R.id.contact_index);
        indexView.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                if (s != null) {
                    mAdapter.scrollToPosition(s);
                }
            }
        });
    }

    @Override
    protected void initData() {
        readAllContacts();
    }

    /**
     * 获取我的所有通讯录
     */
    private void readAllContacts() {
        BGTaskExecutors.executors().post(new AsyncRunnable<Object>() {
            @Override
            public Object run() {
                // Loads only contacts owned by the current user and skips those whose state is 2
                // or 3; the id is concatenated straight into the where clause.
                allLocalContactList = DataSupport.where("ownerId = " + MyApplication.getApplication().getUserId_2() + " and state != 2 and state != 3").find(QuanziUser.class);
                Collections.sort(allLocalContactList, new Comparator<QuanziUser>() {
                    @Override
                    public int compare(QuanziUser lhs, QuanziUser rhs) {//先按类型再按indexChar排序 家人、好友、其它
                        // Ascending type puts type 1 (family) before type 2. Ties are ordered by
                        // indexChar, with null treated as "" so it sorts first.
                        int co = lhs.getType() - rhs.getType();
                        if (co == 0) {
                            co = (lhs.getIndexChar() == null ? "" : lhs.getIndexChar()).compareTo(rhs.getIndexChar() == null ? "" : rhs.getIndexChar());
                        }
                        return co;
                    }
                });
                readContactFinish = true;
                return null;
            }

            @Override
            public void postForeground(Object result) {
                mAdapter.setData();
            }
        });
    }

    class AddFamilyAdapter extends BaseAdapter {

        private List<ContactItem> dataList = new ArrayList<>();

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public int getViewTypeCount() {
            // ListView requires every getItemViewType result to be less than this count; the types
            // used are 2 and 3.
            return 7;
        }

        @Override
        public int getItemViewType(int position) {
            return dataList.get(position).type;
        }

        @Override
        public Object getItem(int position) {
            return dataList.size() == 0 ? null : dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BaseHolder holder;
            // New views get a holder matching their type and keep it in the tag. Recycled views
            // reuse that tag, which works because ListView only recycles views of the same type.
            if (convertView == null) {
                int t = getItemViewType(position);
                int viewId = getItemViewLayoutId(t);
                convertView = LayoutInflater.from(AddFamilyActivity.this.context).inflate(viewId, parent, false);
                switch (t) {
                    case TYPE_SEARCH_CONTACT:
                        holder = new ContactHolder(convertView);
                        break;
                    case TYPE_ITEM_DEVIDE:
                        holder = new DividerHolder(convertView);
                        break;
                    default:
                        holder = new ContactHolder(convertView);
                        break;
                }
                convertView.setTag(holder);
            } else {
                holder = (BaseHolder) convertView.getTag();
            }
            holder.bindView(dataList.get(position));
            return convertView;
        }

        public int getItemViewLayoutId(int viewType) {
            int viewId;
            switch (viewType) {
                case TYPE_ITEM_DEVIDE:
                    viewId = R.layout.contact_index_item;
                    break;
                default:
                    viewId = R.layout.new_contact_item;
                    break;
            }
            return viewId;
        }

        /**
         * 设置数据列表
         */
        public void setDataList(List<ContactItem> contactList) {
            dataList = contactList;
        }

        /**
         * 根据本地通讯录刷新数据
         */
        public void setData() {
            dataList.clear();
            // Walks the sorted contacts and inserts headers. Example: [A type 1, B type 1, C type
            // 2 "li", D type 2 "lu", E type 2 "wang"] becomes [family header "$", A, B, header
            // "l", C, D, header "w", E]. The family header is added only before the first type 1
            // contact, and contacts of any other type are added with no header.
            boolean first = true;
            String lastIndexStr = "";
            for (QuanziUser item : allLocalContactList) {
                if (first && item.getType() == 1) {
                    dataList.add(new ContactItem("家人", "$"));
                    first = false;
                } else {
                    if (item.getType() == 2) {
                        if (!TextUtils.isEmpty(item.getIndexChar()) && item.getIndexChar().length() >= 1) {
                            // Headers are keyed by the lower-cased first character, so "Li" and
                            // "lu" share the header "l".
                            String indexStr = item.getIndexChar().substring(0, 1).toLowerCase();
                            if (!lastIndexStr.equals(indexStr)) {
                                lastIndexStr = indexStr;
                                dataList.add(new ContactItem(indexStr, indexStr));
                            }
                        } else {
                            // A type 2 contact with an empty indexChar is skipped entirely and
                            // never listed.
                            continue;
                        }
                    }
                }
                dataList.add(new ContactItem(item));
            }
            if (dataList.size() == 0) {
                showEmptyView(true, "没有好友哦, 先加为好友才能添加家人。");
            } else {
                showEmptyView(false, "");
            }
            notifyDataSetChanged();
        }

        /**
         * 从用户输入关键字中获取数据后使用
         */
        public void refreshSearchData() {
            // Search results are flat, with no section headers.
            dataList.clear();
            for (QuanziUser item : searchContactList) {
                dataList.add(new ContactItem(item));
            }
            if (dataList.size() == 0) {
                showEmptyView(true, "没有搜到与“" + mSearchStr + "”相关的结果");
            } else {
                showEmptyView(false, "");
            }
            notifyDataSetChanged();
        }

        /**
         * Scans only the rows currently shown, so during a search it finds only matching results.
         * Headers are skipped because their user is null. Ids are compared as strings, and the
         * returned object is the same instance the row draws from, so changing it changes the row.
         */
        public QuanziUser getQuanziUserByUserId(String userid) {
            if (userid == null) {
                return null;
            } else {
                for (ContactItem contactItem : dataList) {
                    if (contactItem.type == TYPE_ITEM_DEVIDE) {
                        continue;
                    }
                    String tempId = String.valueOf(contactItem.user.getUserId());
                    if (tempId.equals(userid)) {
                        return contactItem.user;
                    }
                }
                return null;
            }
        }

        /**
         * 滚动位置
         */
        public void scrollToPosition(String targetStr) {
            // Finds the first row whose index equals the letter, ignoring case. Contact rows also
            // carry their full indexChar as index, so a contact whose indexChar is exactly that
            // letter can match too. If nothing matches, targetIndex ends at the list size and no
            // scroll happens.
            int targetIndex = 0;
            for (ContactItem item : dataList) {
                if (!TextUtils.isEmpty(item.index) && item.index.equalsIgnoreCase(targetStr)) {
                    break;
                } else {
                    targetIndex++;
                }
            }
            if (targetIndex < dataList.size()) {
                addFamilyList.setSelection(targetIndex);
            }
        }

        class ContactHolder extends BaseHolder {

            TextView nameView, subNameView;
            TextView addedView, inviteView;
            ImageView avatarView;
            ImageView lineView;

            public ContactHolder(View view) {
                nameView = (TextView) view.findViewById(R.id.contact_name);
                avatarView = (ImageView) view.findViewById(R.id.contact_avatar);
                subNameView = (TextView) view.findViewById(R.id.contact_attri);
                addedView = (TextView) view.findViewById(R.id.state_send);
                inviteView = (TextView) view.findViewById(R.id.state_receive);
                lineView = (ImageView) view.findViewById(R.id.divide_line);
            }

            @Override
            public void bindView(ContactItem contact) {
                final QuanziUser item = contact.user;
                // While a search is active, the name is shown with the search string highlighted.
                if (TextUtils.isEmpty(mSearchStr)) {
                    nameView.setText(item.getName());
                } else {
                    nameView.setText(ContactSearchActivity.getSpannableString(item.getName(), mSearchStr));
                }
                // Loads the avatar cropped to a circle and bypasses the disk cache, so each bind
                // fetches it again.
                Glide.with(AddFamilyActivity.this).load(ResServer.getAbsCommResUrl(item.getImgUrl()))
                        .bitmapTransform(new GlideCircleTransform(AddFamilyActivity.this)).placeholder(R.drawable.default_touxiang)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(avatarView);
                avatarView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putString("id", String.valueOf(item.getUserId()));
                        IntentUtil.goToActivity(AddFamilyActivity.this, QuanZiInfoDetailActivity.class, bundle);
                    }
                });
                if (TextUtils.isEmpty(item.getDesc())) {
                    subNameView.setVisibility(View.GONE);
                } else {
                    subNameView.setVisibility(View.VISIBLE);
                    subNameView.setText(item.getDesc());
                }
                // Type 1 shows the "added" label. Any other type shows the add-family button,
                // whose listener is set again on each bind because holders are reused for
                // different users.
                if (item.getType() == 1) {
                    addedView.setText("已添加");
                    addedView.setVisibility(View.VISIBLE);
                    inviteView.setVisibility(View.GONE);
                } else {
                    inviteView.setText("添加家人");
                    addedView.setVisibility(View.GONE);
                    inviteView.setVisibility(View.VISIBLE);
                    inviteView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            addFamily(item);
                        }
                    });
                }
                lineView.setVisibility(View.GONE);
            }
        }

        class DividerHolder extends BaseHolder {

            TextView divideView;
            ImageView divideImage;
            ContactItem item;

            public DividerHolder(View view) {
                divideView = (TextView) view.findViewById(R.id.index_name);
                divideImage = (ImageView) view.findViewById(R.id.index_image);
            }

            @Override
            public void bindView(ContactItem item) {
                this.item = item;
                if (!TextUtils.isEmpty(item.index)) {
                    // The "$" header shows its name ("家人"). Letter headers show the upper-cased
                    // first character of their name, so "l" is shown as "L".
                    String tempStr = item.index.equals("$") ? item.name : item.name.substring(0, 1).toUpperCase();
                    divideView.setText(tempStr);
                }
                divideImage.setVisibility(View.GONE);
            }
        }

        /**
         * Default binding does nothing; each row holder overrides it.
         */
        abstract class BaseHolder {
            public void bindView(ContactItem item) {
            }
        }
    }

    /**
     * Looks up the empty view on every call. A null tip shows empty text, and the tip is left
     * unchanged when the view is hidden.
     */
    private void showEmptyView(boolean showEmpty, String tip) {
        TextView tv_empty = (TextView) findViewById(R.id.empty_view);
        if (showEmpty) {
            if (tip != null) {
                tv_empty.setText(tip);
            } else {
                tv_empty.setText("");
            }
        }
        ViewUtils.setVisible(tv_empty, showEmpty);
    }

    /**
     * 监听添加家人事件
     */
    public void onEventMainThread(Event.RefreshContactEvent event) {
        // Reacts only to event type 3 and skips the event this activity posted itself. It flips
        // the listed user's type and relation in memory only; the local database is not written
        // here.
        if (mAdapter != null && event.eventType == 3 && event != selfSendEvent) {
            QuanziUser familyUser = mAdapter.getQuanziUserByUserId(event.userId);
            if (familyUser != null) {
                if (familyUser.getType() == 1) {
                    familyUser.setType(2);
                    familyUser.setRelation("好友");
                    mAdapter.notifyDataSetChanged();//不需要再重新读本地库刷新
                } else if (familyUser.getType() == 2) {
                    familyUser.setType(1);
                    familyUser.setRelation("家人");
                    mAdapter.notifyDataSetChanged();//不需要再重新读本地库刷新
                }
            }
        }
    }

    private void addFamily(@NonNull final QuanziUser user) {
        showLoadingDialog("添加家人中");
        Request195 request = new Request195();
        final String userId = String.valueOf(user.getUserId());
        // The server receives the pair [own user id, target user id].
        request.ids = new String[]{MyApplication.getApplication().getUserId_2(), userId};
        String commandJson = gson.toJson(request);
        MyHttpUtils.post(context, CommonServer.server_network_contacts, commandJson, new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String result) {
                dismissLoadingDialog();
                // If the result is null or cannot be parsed, the loading dialog is closed and
                // nothing else is shown.
                if (result != null) {
                    ResponseCommon response = GsonUtils.fromJson(result, ResponseCommon.class);
                    if (response != null) {
                        if (response.code == 0) {//请求成功,更新本地数据库
                            user.setType(1);
                            user.setRelation("家人");
                            // Saves the new type and relation to the local database record
                            // identified by getId.
                            user.update(user.getId());
                            mAdapter.notifyDataSetChanged();
                            // The event is stored before posting so that this activity's own
                            // handler, which is registered for these events, sees the identical
                            // reference and ignores it.
                            selfSendEvent = new Event.RefreshContactEvent(3, userId);
                            EventBus.getDefault().post(selfSendEvent);
                        } else if (response.code == 6) {
                            CommonDialog.newIns(AddFamilyActivity.this).setContentText("你添加的家人数量已经达到上限，请移除部分家人再试！").setOneBtnText("好的").show();
                        } else if (response.code == 7) {
                            CommonDialog.newIns(AddFamilyActivity.this).setTitleText("添加失败").setContentText("对方家人数量已经达到上限。").setOneBtnText("好的").show();
                        } else {
                            ToastUtil.showShort(AddFamilyActivity.this.context, response.message);
                        }
                    }
                }
            }
        });
    }

    /**
     * An adapter row: contact rows carry the user and use its indexChar as index, while header
     * rows carry a name and an index and leave user null.
     */
    static class ContactItem {
        int type;
        String index;
        QuanziUser user;
        String name;

        public ContactItem(QuanziUser user) {
            this.user = user;
            type = TYPE_SEARCH_CONTACT;
            this.index = user.getIndexChar();
        }

        public ContactItem(String name, String index) {
            this.name = name;
            type = TYPE_ITEM_DEVIDE;
            this.index = index;
        }
    }
}
