/*
 * Shows a list of people the user can call through the work-phone feature. initData first adds one
 * or two entry rows: phone contacts, plus company contacts for company users only.
 * readContactsFromDb then loads cached users in the background. If none are cached,
 * requestContactList asks the server, appends the sorted result and saves it back to the local
 * store. Both load paths sort by relation type, then index text, and insert divider rows before
 * the family block and before each new letter group. ContactListAdapter picks one of three row
 * layouts from each item's type. Tapping an entry row opens another contact screen, and tapping a
 * person starts a call through PhoneOutPageActivity.callOut.
 */
package com.belvitec.fiberhome.moudle.workphone;

import android.os.Bundle;
import android.support.annotation.NonNull;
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
import com.bumptech.glide.load.engine.DiskCacheStrategy;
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
import com.belvitec.fiberhome.http.request.RequestUserId;
import com.belvitec.fiberhome.http.response.Response190;
import com.belvitec.fiberhome.moudle.contacts.AllContactSearchActivity;
import com.belvitec.fiberhome.moudle.contacts.ContactListFragment;
import com.belvitec.fiberhome.moudle.contacts.PhoneContactActivity;
import com.belvitec.fiberhome.moudle.contacts.SideBar;
import com.belvitec.fiberhome.moudle.quanzi.QuanZiAddMemberActivity;
import com.belvitec.fiberhome.moudle.register_login.control.UserSession;
import com.belvitec.fiberhome.util.GsonUtils;
import com.belvitec.fiberhome.util.IntentUtil;
import com.belvitec.fiberhome.util.ToastUtil;
import com.belvitec.fiberhome.util.ViewUtils;
import com.belvitec.opensource.glide.GlideCircleTransform;
import com.belvitec.opensource.litepal.crud.DataSupport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ContactPickActivity extends BaseActivity {
    /**
     * Bundle key set to true in the extras passed to the phone-contact and company-contact screens
     * opened from this list.
     */
    public static final String IS_FROMCALL = "isFromCall";
    private ListView mListView;
    private ContactListAdapter mAdapter;
    private View mSearchView;
    private SideBar indexView;

    @Override
    protected int setContentViewResId() {
        return R.layout.contacts_list;
    }

    @Override
    protected void initView() {
        mListView = (ListView) getViewById(R.id.contact_list);
        indexView = (SideBar) getViewById(R.id.contact_index);
        // INVISIBLE rather than GONE keeps the sidebar's layout space while hiding it.
        indexView.setVisibility(View.INVISIBLE);
        mSearchView = getViewById(R.id.search_layout);
        mSearchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Search is open to company users only; everyone else gets a toast and stays on
                // this screen.
                if (!UserSession.session().enterCompany()) {
                    ToastUtil.showShort("您不是企业用户，该功能无法使用");
                } else {
                    // The title bar is hidden before search opens with no transition animation;
                    // onResume makes it visible again on return.
                    ViewUtils.setVisible(titleView, false);
                    IntentUtil.goToActivity(ContactPickActivity.this, AllContactSearchActivity.class);
                    overridePendingTransition(0, 0);
                }
            }
        });
        // mAdapter must exist before addList is called from initData or from either load callback.
        mListView.setAdapter(mAdapter = new ContactListAdapter());
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Entry rows are told apart by their icon resource, not their type, because both
                // entries use ITEM_TYPE_CONTACT just like real contacts.
                ContactItem item = (ContactItem) mAdapter.getItem(position);
                if (item.resId == R.drawable.ic_phone_gree) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean(IS_FROMCALL, true);
                    IntentUtil.goToActivity(context, PhoneContactActivity.class, bundle);
                } else if (item.resId == R.drawable.ic_enterprise) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean(IS_FROMCALL, true);
                    IntentUtil.goToActivity(context, QuanZiAddMemberActivity.class, bundle);
                }else if(item.type == ContactItem.ITEM_TYPE_FAMILY || item.type==ContactItem.ITEM_TYPE_CONTACT){
                    PhoneOutPageActivity.callOut(ContactPickActivity.this,
                            String.valueOf(item.user.getUserId()),
                            item.user.getImgUrl(),item.user.getName(),"");
                }
            }
        });
        if (titleView != null) {
            titleView.setTitle("选择联系人");
            titleView.addLeftDrawableFinish(this);
        }
    }

    @Override
    protected void initData() {
        // Entry rows are added before the asynchronous load starts, so contact rows appended later
        // always follow them.
        List<ContactItem> contactList = new ArrayList<>();
        contactList.add(new ContactItem(R.drawable.ic_phone_gree, "手机通讯录",ContactItem.ITEM_TYPE_CONTACT,"@"));
        if(UserSession.session().enterCompany())
            contactList.add(new ContactItem(R.drawable.ic_enterprise, "企业通讯录",ContactItem.ITEM_TYPE_CONTACT,""));
        mAdapter.addList(contactList);
        readContactsFromDb();
    }

    private void readContactsFromDb(){
        // run() queries the local store, and its result goes to postForeground, which updates the
        // adapter.
        BGTaskExecutors.executors().post(
                new AsyncRunnable<List<QuanziUser>>() {
                    @Override
                    public void postForeground(List<QuanziUser> userList) {
                        // A null or empty cache triggers a server fetch. Once the cache holds
                        // rows, this screen reads only from the cache and never asks the server
                        // again.
                        if(userList!=null && userList.size()>0)
                            addUserToListView(userList);
                        else
                            requestContactList();
                    }

                    @Override
                    public List<QuanziUser> run() {
                        // Limits the query to rows owned by the current user and excludes rows
                        // whose state is 2 or 3.
                        return DataSupport.where("ownerId = " + MyApplication.getApplication().getUserId_2()+
                                                     " and state != 2 and state != 3").find(QuanziUser.class);
                    }
                });
    }
    /**
     * 联系人(包括好友和亲友)显示到列表
     *
     * @param dataList 合并后的数据列表
     */
    private void addContactToListView(List<Response190.Contact> dataList) {
        // Sorts by relationtype ascending, so family (1) comes before friends (2). Within a type
        // it sorts by firstchar, with null treated as "" so such rows sort first.
        Collections.sort(dataList, new Comparator<Response190.Contact>() {
            @Override
            public int compare(Response190.Contact lhs, Response190.Contact rhs) {
                int co = lhs.relationtype- rhs.relationtype;
                if(co == 0)
                    co =  (lhs.firstchar == null ? "" : lhs.firstchar).compareTo(rhs.firstchar == null ? "" : rhs.firstchar);
                return co;
            }
        });
        List<ContactItem> itemList = new ArrayList<>();
        boolean hasFamily = false;
        String lastIndex = "";
        for (Response190.Contact c:dataList) {
            // Only the first family contact gets the "家人" header. Its "$" index makes DivideHolder
            // show the full name and the header image.
            if (!hasFamily && c.relationtype == 1) {
                itemList.add(new ContactItem(0,"家人",ContactItem.ITEM_TYPE_DIVIDE,"$"));
                hasFamily = true;
            } else if (c.relationtype == 2){
                // Friends without an index get no header and skip the shared add below through
                // continue, so they are not added twice. Because "" sorts first, they sit between
                // the family block and the first letter header.
                if(TextUtils.isEmpty(c.firstchar) ||c.firstchar.length() < 1){
                    itemList.add(new ContactItem(ContactListFragment.contactToUser(c)));
                    continue;
                }
                // Headers group by first character: "zhang" and "zhao" share one header. The
                // header keeps the full firstchar string, but DivideHolder displays only "Z".
                String firstChar = c.firstchar.substring(0,1);
                if(!lastIndex.equals(firstChar)){
                    lastIndex = firstChar;
                    itemList.add(new ContactItem(0,c.firstchar,ContactItem.ITEM_TYPE_DIVIDE,c.firstchar));
                }
            }
            // Every contact is converted to a QuanziUser, so server rows and cached rows bind
            // through the same holders.
            itemList.add(new ContactItem(ContactListFragment.contactToUser(c)));
        }
        // Appends to the rows already shown rather than replacing them.
        mAdapter.addList(itemList);
    }


    /**
     * 从服务器获取好友列表
     * */
    private void requestContactList(){
        // The dialog is closed in onFinish.
        showLoadingDialog();
        RequestUserId req = new RequestUserId();
        req.msgId = "APP190";
        req.userId = MyApplication.getApplication().getUserId_2();
        YQNetWork yqNetWork = new YQNetWork(this, CommonServer.server_network_contacts);
        yqNetWork.postRequest(req, new YQNetCallBack<Response190>(){
            @Override
            public Response190 parse(String jsonStr) {
                return GsonUtils.fromJson(jsonStr,Response190.class);
            }

            @Override
            public void onSuccess(Response190 result) {
                super.onSuccess(result);
                // Merges the friend and family lists. A null result shows and saves nothing.
                List<Response190.Contact> relationList = ContactListFragment.JointFrientFamily(
                                                         result.resultMap.friend,
                                                         result.resultMap.family);
                if(relationList != null) {
                    addContactToListView(relationList);
                    // Saving after display means the next visit is served by readContactsFromDb's
                    // cache path.
                    saveToDb(relationList);
                }
            }

            @Override
            public void onFinish() {
                dismissLoadingDialog();
            }
        });
    }
    private void saveToDb(final List<Response190.Contact> dataList) {
        // Each contact is converted and saved one at a time on a background thread.
        BGTaskExecutors.executors().postBg(new Runnable() {
            @Override
            public void run() {
                for (Response190.Contact item:dataList) {
                    QuanziUser user = ContactListFragment.contactToUser(item);
                    user.save();
                }
            }
        });
    }
    private void addUserToListView(List<QuanziUser> dataList){
        // Mirrors addContactToListView for cached rows, using getType and getIndexChar in place of
        // relationtype and firstchar. Keep the two in step so cached and fresh lists look the
        // same.
        Collections.sort(dataList, new Comparator<QuanziUser>() {
            @Override
            public int compare(QuanziUser lhs, QuanziUser rhs) {
                int co = lhs.getType() - rhs.getType();
                if(co == 0)
                    co =  (lhs.getIndexChar() == null ? "" : lhs.getIndexChar()).compareTo(rhs.getIndexChar() == null ? "" : rhs.getIndexChar());
                return co;
            }
        });
        List<ContactItem> itemList = new ArrayList<>();
        boolean hasFamily = false;
        String lastIndex = "";
        for (QuanziUser u:dataList) {
            if (!hasFamily && u.getType() == 1) {
                itemList.add(new ContactItem(0,"家人",ContactItem.ITEM_TYPE_DIVIDE,"$"));
                hasFamily = true;
            } else if (u.getType() == 2){
                String indexChars = u.getIndexChar();
                if(TextUtils.isEmpty(indexChars) || indexChars.length() < 1){
                    itemList.add(new ContactItem(u));
                    continue;
                }
                String firstChar = indexChars.substring(0,1);
                if(!lastIndex.equals(firstChar)){
                    lastIndex = firstChar;
                    // The header carries the whole index string; DivideHolder trims it to one
                    // uppercase letter.
                    itemList.add(new ContactItem(0,u.getIndexChar(),ContactItem.ITEM_TYPE_DIVIDE,u.getIndexChar()));
                }
            }
            itemList.add(new ContactItem(u));
        }
        mAdapter.addList(itemList);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restores the title bar that was hidden when search opened.
        ViewUtils.setVisible(titleView, true);
    }

    /**
     * One list row: an entry row (non-zero resId and a name), a divider (type ITEM_TYPE_DIVIDE,
     * with name and index), or a person (user set, resId 0).
     */
    static class ContactItem {
        static final int ITEM_TYPE_CONTACT = 1;
        static final int ITEM_TYPE_FAMILY = 2;
        static final int ITEM_TYPE_DIVIDE = 3;
        int resId;
        String name;
        int type;
        String index;
        QuanziUser user;

        ContactItem(@NonNull QuanziUser user) {
            this.user = user;
            // A user of type 1 gets the family layout; any other type gets the plain contact
            // layout.
            this.type = (user.getType() == 1 ? ITEM_TYPE_FAMILY : ITEM_TYPE_CONTACT);
            this.index = "";
            this.resId = 0;
        }

        /**
         * Used for entry and divider rows, whose user stays null. An entry row must keep a resId
         * matched by the click handler, or the person branch would read that null user.
         */
        ContactItem(int resId, String name, int type, String index) {
            this.name = name;
            this.type = type;
            this.index = index;
            this.resId = resId;
        }
    }

    class ContactListAdapter extends BaseAdapter {
        /**
         * These values must equal ContactItem's constants, since getView compares item types
         * against them.
         */
        static final int ITEM_TYPE_CONTACT = 1;
        static final int ITEM_TYPE_FAMILY = 2;
        static final int ITEM_TYPE_DIVIDE = 3;
        /**
         * Only ever grows through addList; nothing here removes rows.
         */
        List<ContactItem> dataList = new ArrayList<>();

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns null only for an empty list; any other out-of-range index throws.
            return dataList.size() == 0 ? null : dataList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public int getItemViewType(int position) {
            // The row's type (1 to 3) doubles as its view type.
            return dataList.get(position).type;
        }

        @Override
        public int getViewTypeCount() {
            // View types must lie in 0 to count-1, so 4 is needed to cover type 3; slot 0 is never
            // used.
            return 4;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            int type = getItemViewType(i);
            BaseHolder holder;
            // The list recycles views only within the same view type, so a tagged holder always
            // matches its layout.
            if (view == null) {
                if (type == ITEM_TYPE_DIVIDE) {
                    view = LayoutInflater.from(context).inflate(R.layout.contact_index_item, viewGroup, false);
                    holder = new DivideHolder(view);
                } else if (type == ITEM_TYPE_CONTACT) {
                    view = LayoutInflater.from(context).inflate(R.layout.contact_pick_item, viewGroup, false);
                    holder = new ContactHolder(view);
                } else {
                    view = LayoutInflater.from(context).inflate(R.layout.contact_family_item, viewGroup, false);
                    holder = new FamilyHolder(view);
                }
                view.setTag(holder);
            } else {
                holder = (BaseHolder) view.getTag();
            }
            holder.bindView(dataList.get(i), i);
            return view;
        }

        public void addList(List<ContactItem> list) {
            for (ContactItem item : list) {
                dataList.add(item);
            }
            // Called once per batch, so the list refreshes once rather than once per row.
            notifyDataSetChanged();
        }

        class BaseHolder {
            public void bindView(ContactItem data, int pos) {

            }
        }

        class ContactHolder extends BaseHolder {
            ImageView avatarView;
            TextView nameView;
            ImageView divideLine;
            ImageView enterView;
            View itemView;
            ContactItem item;
            int pos;

            public ContactHolder(View itemView) {
                this.avatarView = (ImageView) itemView.findViewById(R.id.contact_avatar);
                this.nameView = (TextView) itemView.findViewById(R.id.contact_name);
                this.divideLine = (ImageView) itemView.findViewById(R.id.divide_line);
                enterView = (ImageView) itemView.findViewById(R.id.enter_arrow);
                this.itemView = itemView;
            }

            @Override
            public void bindView(final ContactItem data, int pos) {
                this.item = data;
                // A non-zero resId marks an entry row: it shows a local icon, skips the disk cache
                // and shows the arrow.
                if (data.resId != 0) {
                    nameView.setText(data.name);
                    Glide.with(context).load(data.resId).diskCacheStrategy(DiskCacheStrategy.NONE).into(avatarView);
                    enterView.setVisibility(View.VISIBLE);
                } else {
                    enterView.setVisibility(View.GONE);
                    nameView.setText(data.user.getName());
                    // Person rows load the avatar from the resource server, cropped to a circle,
                    // with a default placeholder.
                    Glide.with(context).load(ResServer.getAbsCommResUrl(data.user.getImgUrl()))
                            .placeholder(R.drawable.default_touxiang)
                            .bitmapTransform(new GlideCircleTransform(context))
                            .into(avatarView);
                }

                this.pos = pos;
                // Hides the bottom line when the next row is a header, so a header never sits
                // under a separator. The last row always keeps its line.
                if (pos < (dataList.size() - 1) && dataList.get(pos + 1).type == ITEM_TYPE_DIVIDE)
                    divideLine.setVisibility(View.GONE);
                else
                    divideLine.setVisibility(View.VISIBLE);
            }
        }

        class FamilyHolder extends BaseHolder {
            ImageView avatarView;
            TextView nameView;
            TextView attriView;
            ImageView divideLine;
            View itemView;
            ContactItem item;
            int pos;

            public FamilyHolder(View itemView) {
                this.avatarView = (ImageView) itemView.findViewById(R.id.contact_avatar);
                this.nameView = (TextView) itemView.findViewById(R.id.contact_name);
                this.attriView = (TextView) itemView.findViewById(R.id.contact_attri);
                this.divideLine = (ImageView) itemView.findViewById(R.id.divide_line);
                this.itemView = itemView;
            }

            @Override
            public void bindView(final ContactItem data, int pos) {
                this.item = data;
                Glide.with(context).load(ResServer.getAbsCommResUrl(data.user.getImgUrl()))
                        .placeholder(R.drawable.default_touxiang)
                        .bitmapTransform(new GlideCircleTransform(context))
                        .into(avatarView);
                nameView.setText(data.user.getName());
                // Hidden when empty, so a recycled view does not keep the previous row's relation
                // text.
                if (!TextUtils.isEmpty(data.user.getRelation())) {
                    attriView.setText(data.user.getRelation());
                    attriView.setVisibility(View.VISIBLE);
                } else {
                    attriView.setVisibility(View.GONE);
                }
                this.pos = pos;
                if (pos < (dataList.size() - 1) && dataList.get(pos + 1).type == ITEM_TYPE_DIVIDE)
                    divideLine.setVisibility(View.GONE);
                else
                    divideLine.setVisibility(View.VISIBLE);
            }
        }

        class DivideHolder extends BaseHolder {
            TextView divideView;
            ImageView divideImage;
            ContactItem item;
            int pos;

            public DivideHolder(View itemView) {
                divideView = (TextView) itemView.findViewById(R.id.index_name);
                divideImage = (ImageView) itemView.findViewById(R.id.index_image);
            }

            @Override
            public void bindView(final ContactItem data, int pos) {
                this.item = data;
                if (!TextUtils.isEmpty(data.name)) {
                    String name ;
                    // "$" headers show the full name ("家人"). Other headers show the first
                    // character uppercased, e.g. "zhang" shows "Z".
                    if(data.index.equals("$")){
                        name = data.name;
                    }else {
                        name = data.name.substring(0, 1).toUpperCase();
                    }
                    divideView.setText(name);
                }
                // Only "$" headers show the image; other headers hide it because a recycled view
                // may have shown it.
                if(data.index.equals("$"))
                    divideImage.setVisibility(View.VISIBLE);
                else if(divideImage.getVisibility() == View.VISIBLE)
                    divideImage.setVisibility(View.GONE);
                this.pos = pos;
            }
        }
    }
}
