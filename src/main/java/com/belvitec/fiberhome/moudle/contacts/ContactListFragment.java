/*
 * Builds the contacts tab: a fixed set of entry rows, followed by family and friend rows that are
 * grouped under letter headers. initData adds the entry rows, then readContactsFromDb loads cached
 * QuanziUser rows for the current owner. If any are cached they are shown, and a silent server
 * refresh runs once per process, guarded by the static isInit flag. If none are cached, the full
 * list is fetched with a loading dialog, shown and saved. Server friend and family lists are
 * merged by JointFrientFamily, and updateContactList either patches rows in place or wipes the
 * cache and rebuilds through initData. EventBus handlers run on the main thread between
 * registration in onCreate and removal in onDestroy, and they reload the list, drop family rows,
 * update remarks and toggle the new-contact red dot.
 */
package com.belvitec.fiberhome.moudle.contacts;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.belvitec.R;
import com.belvitec.fiberhome.base.AsyncRunnable;
import com.belvitec.fiberhome.base.BGTaskExecutors;
import com.belvitec.fiberhome.base.BaseFragment;
import com.belvitec.fiberhome.base.MyApplication;
import com.belvitec.fiberhome.base.network.YQNetCallBack;
import com.belvitec.fiberhome.base.network.YQNetWork;
import com.belvitec.fiberhome.common.view.TitleView;
import com.belvitec.fiberhome.database.QuanziUser;
import com.belvitec.fiberhome.http.CommonServer;
import com.belvitec.fiberhome.http.request.RequestUserId;
import com.belvitec.fiberhome.http.response.Response190;
import com.belvitec.fiberhome.http.response.Response190.Contact;
import com.belvitec.fiberhome.model.Event;
import com.belvitec.fiberhome.model.Event.FamilyEvent;
import com.belvitec.fiberhome.moudle.contacts.SideBar.OnTouchingLetterChangedListener;
import com.belvitec.fiberhome.moudle.contacts.newfamily.NewAddFamilyActivity;
import com.belvitec.fiberhome.moudle.mainpage.CommonNavWindow;
import com.belvitec.fiberhome.moudle.quanzi.ContactSearchActivity;
import com.belvitec.fiberhome.moudle.quanzi.QuanZiAddMemberActivity;
import com.belvitec.fiberhome.moudle.quanzi.QuanZiController;
import com.belvitec.fiberhome.moudle.quanzi.QuanZiInfoDetailActivity;
import com.belvitec.fiberhome.moudle.quanzi.boxAndFamily.MyBoxListActivity;
import com.belvitec.fiberhome.moudle.register_login.control.UserSession;
import com.belvitec.fiberhome.util.BaseUtils;
import com.belvitec.fiberhome.util.GsonUtils;
import com.belvitec.fiberhome.util.IntentUtil;
import com.belvitec.fiberhome.util.PreferenceUtils;
import com.belvitec.fiberhome.util.ToastUtil;
import com.belvitec.opensource.litepal.crud.DataSupport;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 
 * @Description: 联系人tab
 *
 */
public class ContactListFragment extends BaseFragment{
    /**
     * Prompt shown as the second text line of the add-family row that initData adds for enterprise
     * users.
     */
    private static final String ADD_FAMILY_STR = "添加家人后，对方可以查看\n我的公司的悠趣内容哦！";

    private ListView mListView;
    private ContactListAdapter mAdapter;
    private TitleView titleView;
    private View mSearchView;
    private SideBar indexView;

    /**
     * Static, so once set it stays true for every later instance of this fragment in the same
     * process, and later cache hits skip the background server refresh.
     */
    public static boolean isInit = false;
    /**
     * Mobile numbers of family members, rebuilt from each successful server response and passed to
     * the add-family screen.
     */
    private ArrayList<String> familydataList = new ArrayList<String>();	//家人列表
    /**
     * Null until a server response arrives. It holds the same list object that JointFrientFamily
     * appends family entries to.
     */
    private ArrayList<Contact> frienddataList;

    @Override
    protected int setContentViewResId() {
        return R.layout.contacts_list;
    }

    @Override
    protected void initView() {
        indexView = (SideBar) getViewById(R.id.contact_index);
        indexView.setOnTouchingLetterChangedListener(indexTouchListener);
        mListView = (ListView) getViewById(R.id.contact_list);
        mAdapter = new ContactListAdapter(activity);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Entry rows are matched first by their icon resource id. Other rows are matched
                // by type: 1 or 2 is a person row and 4 is the add-family row. Type 3 headers
                // match no branch and do nothing.
                ContactItem item = (ContactItem) mAdapter.getItem(position);
                if (item.resId == R.drawable.ic_newfriends) {	//新的朋友
                    IntentUtil.goToActivity(activity, NewContactsActivity.class);
                } else if (item.resId == R.drawable.ic_enterprise) {
                    Bundle b = new Bundle();
                    b.putBoolean("isBrowse", true);
                    IntentUtil.goToActivity(activity, QuanZiAddMemberActivity.class, b);//企业通讯录
                } else if (item.resId == R.drawable.ic_smarthome) {
                    IntentUtil.goToActivity(activity, MyBoxListActivity.class);
                } else if (item.resId == R.drawable.ic_mycircle) {
                    IntentUtil.goToActivity(activity, MyQuanziListActivity.class);
                } else if (item.resId == R.drawable.ic_assistant) {
                    IntentUtil.goToActivity(activity,
                            MyAssistantActivity.class);
                } else if (item.type == 2 || item.type == 1) {
                    Bundle b = new Bundle();
                    // Relies on item.user being set for person rows, as it is for rows built from
                    // a QuanziUser or patched in updateContactList.
                    b.putString("id", String.valueOf(item.user.getUserId()));
                    IntentUtil.goToActivity(getActivity(),
                            QuanZiInfoDetailActivity.class, b);
                } else if (item.type == 4) {//添加家人页面
                    Bundle bundle = new Bundle();
                    // frienddataList may still be null here if no server response has arrived yet.
                    bundle.putSerializable("familydataList", familydataList);
                    bundle.putSerializable("frienddataList", frienddataList);
                    IntentUtil.goToActivity(getActivity(), NewAddFamilyActivity.class, bundle);
                }
            }
        });

        mSearchView = getViewById(R.id.search_layout);
        mSearchView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // 判断是否是企业用户，如果是则进入搜索页面
                if (UserSession.session().enterCompany()) {
                    IntentUtil.goToActivity(getActivity(),
                            ContactSearchActivity.class);
                    // Passing zero for both animations turns off the screen transition.
                    getActivity().overridePendingTransition(0, 0);
                } else {
                    ToastUtil.showShort("您不是企业用户，该功能无法使用");
                }

            }
        });
        titleView = (TitleView) getViewById(R.id.titleView);
        titleView.addRightText(getActivity(), new OnClickListener() {

            @Override
            public void onClick(View view) {
                IntentUtil.goToActivity(getActivity(), AddContactsActivity.class);
            }
        }, "添加好友");
    }

    private OnTouchingLetterChangedListener indexTouchListener = new OnTouchingLetterChangedListener() {

        @Override
        public void onTouchingLetterChanged(String indc) {
            // A null letter from the SideBar is ignored, so the list does not scroll.
            if (indc != null) {
                scrollToPosition(indc);
            }
        }
    };

    @Override
    protected void initData() {
        // This only sets the adapter flag. Redraw happens when rows are added to the adapter.
        checkRedDot();

        List<ContactItem> l = new ArrayList<ContactItem>();
        // The index values "@" and "$" let scrollToPosition jump to these rows. Rows with an empty
        // index are never scroll targets.
        l.add(new ContactItem(R.drawable.ic_newfriends, "新的好友", 1, "@"));
        if(UserSession.session().enterCompany()){
            l.add(new ContactItem(R.drawable.ic_enterprise, "企业通讯录", 1, ""));
        }
        l.add(new ContactItem(R.drawable.ic_smarthome, "智慧家庭", 1, ""));
        l.add(new ContactItem(R.drawable.ic_mycircle,"我的圈子", 1, ""));
        l.add(new ContactItem(R.drawable.ic_assistant, "悠趣小助手", 1, ""));

        // 只有企业用户需要显示家人部分
        if(UserSession.session().enterCompany()){
            l.add(new ContactItem(0, "家人", 3, "$"));
            l.add(new ContactItem(R.drawable.btn_plus, "添加家人", ADD_FAMILY_STR, 4, ""));
        }

        mAdapter.addList(l);

        // Runs in the background, so the contact rows arrive after the entry rows have been handed
        // to the adapter.
        readContactsFromDb();

        if(UserSession.session().enterCompany()){
            CommonNavWindow.displayNav(activity, 4);
        }

    }

    private void readContactsFromDb() {
        AsyncRunnable<List<QuanziUser>> getUserListTask = new AsyncRunnable<List<QuanziUser>>() {
            @Override
            public List<QuanziUser> run() {
                // This filter (current owner, state not 2 or 3) is repeated in both deleteAll
                // calls, so the deletes remove exactly the rows this query can read.
                return DataSupport.where("ownerId = "
                                + MyApplication.getApplication().getUserId_2()
                                + " and state != 2 and state != 3")
                        .find(QuanziUser.class);
            }

            @Override
            public void postForeground(List<QuanziUser> dataList) {
                // A null or empty cache leads to a full load with the dialog and saveToDb, instead
                // of a silent comparison.
                if (dataList != null && dataList.size() > 0) {
                    addUserToListView(dataList);

                    // 数据库读取成功后再请求数据更新
                    // 第一次进入时isInit为false
                    if (isInit == false) {
                        // Set before the request is sent. Even if the request fails, later cache
                        // hits in this process will not refresh again; only the add-family event
                        // requests again.
                        isInit = true;
                        requestContactList(true);
                    }
                } else {
                    // 初始化
                    requestContactList(false);
                }
            }
        };

        // run() performs the query and its result is handed to postForeground, which updates the
        // adapter.
        BGTaskExecutors.executors().post(getUserListTask);
    }

    /**
     * With isUpdate true, the server list is compared against the rows already shown. With false,
     * it is a first load: a dialog is shown, and the rows are displayed and saved.
     */
    private void requestContactList(final boolean isUpdate) {
        RequestUserId req = new RequestUserId();
        req.userId = MyApplication.getApplication().getUserId_2();
        req.msgId = "APP190";
        // Returns before any dialog is shown, so an empty user id cannot leave a loading dialog
        // open.
        if (TextUtils.isEmpty(req.userId)) {
            return;
        }

        if (isUpdate == false) {
            // Shown and dismissed under the same condition, so each dialog shown is paired with
            // the dismiss in onFinish.
            showLoadingDialog();
        }
        YQNetWork yqNetWork = new YQNetWork(this,
                CommonServer.server_network_contacts);
        yqNetWork.postRequest(req, new YQNetCallBack<Response190>() {
            @Override
            public void onFinish() {
                if (isUpdate == false) {
                    dismissLoadingDialog();
                }
            }

            @Override
            public Response190 parse(String jsonStr) {
                return GsonUtils.fromJson(jsonStr, Response190.class);
            }

            @Override
            public void onSuccess(Response190 result) {
                super.onSuccess(result);
                // Friend entries are tagged 2 and family entries 1. The result is null when both
                // lists are null.
                final List<Contact> dataList = JointFrientFamily(result.resultMap.friend,result.resultMap.family);
                familydataList.clear();

                if (result.resultMap.family != null) {
                    for(Contact temp:result.resultMap.family){
                        // Only mobile numbers are kept for family members, for use by the
                        // add-family screen.
                        familydataList.add(temp.mobile);
                    }
                }
                frienddataList = result.resultMap.friend;
                if (dataList == null || dataList.size() == 0) {
                    // 服务器取回的数据为空，清空本地的数据库数据
                    if (mAdapter != null && mAdapter.dataList.size() > 0) {
                        Runnable deleteContactTask = new Runnable() {

                            @Override
                            public void run() {
                                DataSupport
                                        .deleteAll(
                                                QuanziUser.class,
                                                " ownerId = "
                                                        + MyApplication
                                                        .getApplication()
                                                        .getUserId_2()
                                                        + " and state != 2 and state != 3");
                            }
                        };
                        BGTaskExecutors.executors().postBg(
                                deleteContactTask);
                    }

                } else if (isUpdate) {
                    // Patches rows in place, or wipes the cache and rebuilds the list when the set
                    // of contacts differs.
                    updateContactList(dataList);
                } else {
                    addContactToListView(dataList);
                    // Saving happens in the background after the rows are shown.
                    saveToDb(dataList);
                }
            }
        });
    }

    /**
     * For example, 3 friends and 2 family members give the friend list itself, now holding 5
     * entries: the three friends tagged 2 and then the two family members tagged 1.
     */
    public static List<Contact> JointFrientFamily(List<Contact> frients,List<Contact> family){


        List<Contact> dataList = null;


        if (frients != null) {
            for(Contact frient:frients){
                frient.relationtype = 2;
            }
            dataList = frients;
        }

        if(family != null){
            for(Contact familyitem:family){
                familyitem.relationtype = 1;
            }

            // When only family is present, the family list object itself is returned.
            if(dataList == null){
                dataList = family;
            }else {
                // Appends into the caller's friend list, so that list object now also holds the
                // family entries.
                dataList.addAll(family);
            }
        }


        return dataList;
    }

    private void addUserToListView(List<QuanziUser> dataList) {
        // Sorts by type, family (1) before friends (2), then by lower-cased index char. A null
        // index char sorts as empty, ahead of every letter.
        Collections.sort(dataList, new Comparator<QuanziUser>() {

            @Override
            public int compare(QuanziUser lhs, QuanziUser rhs) {
                int co = lhs.getType() - rhs.getType();
                if (co == 0) {
                    return lowerOrEmpty(lhs.getIndexChar())
                            .compareTo(lowerOrEmpty(rhs.getIndexChar()));
                }

                return co;
            }
        });

        // lastIndex holds the lower-cased first letter of the last friend header, so indexes
        // "Amy", "anna" and "Bob" give header "Amy", two rows, header "Bob", one row.
        List<ContactItem> itemList = new ArrayList<ContactItem>();
        String lastIndex = "";
        boolean hasFamily = false;

        for (QuanziUser u : dataList) {

            // 非企业用户时，列表中默认插入一个家人的头部
            if (UserSession.session().enterCompany() == false
                    && hasFamily == false
                    && u.getType() == 1) {
                itemList.add(new ContactItem(0, "家人", 3, "$"));
                hasFamily = true;
            }
            else if (u.getType() == 2) {
                String indexChars = u.getIndexChar();
                // Friends without an index char get no header. Since they sort first among
                // friends, they sit directly after the family rows.
                if (TextUtils.isEmpty(indexChars) || indexChars.length() < 1) {
                    itemList.add(new ContactItem(u));
                    continue;
                }
                String firstChar = indexChars.substring(0, 1).toLowerCase();
                if (!lastIndex.equals(firstChar)) {
                    lastIndex = firstChar;
                    // The header text is the full index string of the first user in the group, not
                    // just its first letter.
                    itemList.add(new ContactItem(0, u.getIndexChar(),
                            3, u.getIndexChar()));
                }
            }

            // Every user gets exactly one row, whatever headers were added before it.
            itemList.add(new ContactItem(u));
        }

        mAdapter.addList(itemList);
    }

    private void addContactToListView(List<Contact> dataList) {
        // Uses the same ordering and header rules as addUserToListView, applied to server contacts
        // that are converted with contactToUser.
        Collections.sort(dataList, new Comparator<Contact>() {

            @Override
            public int compare(Contact lhs, Contact rhs) {
                int co = lhs.relationtype - rhs.relationtype;
                if (co == 0) {
                    return lowerOrEmpty(lhs.firstchar).compareTo(
                            lowerOrEmpty(rhs.firstchar));
                }

                return co;
            }
        });

        List<ContactItem> itemList = new ArrayList<ContactItem>();
        String lastIndex = "";
        boolean hasFamily = false;

        for (Contact c : dataList) {

            // 非企业用户时，列表中默认插入一个家人的头部
            if (UserSession.session().enterCompany() == false
                    && hasFamily == false
                    && c.relationtype == 1) {
                itemList.add(new ContactItem(0, "家人", 3, "$"));
                hasFamily = true;
            }
            else if (c.relationtype == 2) {
                if (TextUtils.isEmpty(c.firstchar) || c.firstchar.length() < 1) {
                    itemList.add(new ContactItem(contactToUser(c)));
                    continue;
                }
                String firstChar = c.firstchar.substring(0, 1).toLowerCase();
                if (!lastIndex.equals(firstChar)) {
                    lastIndex = firstChar;
                    itemList.add(new ContactItem(0, c.firstchar,
                            3, c.firstchar));
                }
            }
            itemList.add(new ContactItem(contactToUser(c)));
        }

        mAdapter.addList(itemList);
    }

    private static String lowerOrEmpty(String s) {
        // Used by both sorts so that a null index char does not throw.
        return s == null ? "" : s.toLowerCase();
    }

    private static int ContactTypeToUserType(int contactType) {
        // Uses the same mapping as contactToUser and updateDb: family (1) stays 1 and every other
        // relation becomes 2. This lets server ids be matched to cached rows of the same type.
        switch (contactType) {
            case 1:
                return 1;
            default:
                return 2;
        }
    }

    private void updateContactList(List<Contact> dataList) {
        boolean needReload = false;

        // A different contact count alone is enough to force a full reload.
        int contactCount = mAdapter.getContactCount();

        if (contactCount != dataList.size()) {
            needReload = true;
        }

        for (Contact newItem : dataList) {
            // i counts the rows with a user that did not match. Rows without a user are skipped
            // without counting. When no row matches, the loop ends without a break and i is
            // compared with contactCount.
            int i = 0;
            for (ContactItem item : mAdapter.dataList) {
                if (item.user == null) {
                    continue;
                }
                // A row matches on both user id and type, so the same id can appear once as a
                // friend and once as family.
                if (item.user.getUserId() == newItem.id
                        && item.user.getType() == ContactTypeToUserType(
                        newItem.relationtype)) {
                    item.user = contactToUser(newItem);
                    // Family rows get item type 2 and friends get 1. Both values route a click to
                    // the detail screen.
                    item.type = (newItem.relationtype == 1) ? 2 : 1;
                    break;
                }
                else {
                    i++;
                }
            }
            if (i == contactCount) {
                // 服务器取回的某个好友不在本地存在，需要重新刷新界面加载
                needReload = true;
            }
        }

        if (needReload) {
            // The deletes empty the cache. initData then finds no cached rows, so
            // requestContactList(false) runs, and the fresh list is shown and saved again.
            AsyncRunnable<Object> clearTask = new AsyncRunnable<Object>() {
                @Override
                public void postForeground(Object result) {
                    mAdapter.dataList.clear();
                    initData();
                }

                @Override
                public Object run() {
                    DataSupport.deleteAll(QuanziUser.class, " ownerId = "
                            + MyApplication.getApplication().getUserId_2()
                            + " and state != 2 and state != 3");
                    return null;
                }
            };
            BGTaskExecutors.executors().post(clearTask);
        }
        else {
            // Nothing was added or removed, so it is enough to redraw the patched rows and copy
            // the new fields into the cached rows.
            mAdapter.notifyDataSetChanged();
            updateDb(dataList);
        }
    }

    /**
     * Each contact becomes a new unsaved QuanziUser that is inserted in the background. This is
     * reached from the initial-load path after the cached query returned no rows.
     */
    public static void saveToDb(final List<Contact> dataList) {
        Runnable saveTask = new Runnable() {
            @Override
            public void run() {
                for (Contact item : dataList) {
                    QuanziUser user = contactToUser(item);
                    user.save();
                }
            }
        };

        BGTaskExecutors.executors().postBg(saveTask);
    }

    private void updateDb(final List<Contact> dataList) {
        Runnable saveTask = new Runnable() {
            @Override
            public void run() {
                for (Contact item : dataList) {
                    int userType;
                    if (item.relationtype == 1) {
                        userType = 1;
                    }
                    else {
                        userType = 2;
                    }
                    // Looks up the cached row by server id and type. Contacts that have no cached
                    // row are skipped, not inserted.
                    QuanziUser user = QuanZiController.getQuanZiUser(item.id,
                            userType);
                    if (user != null) {
                        // 返回的数据和数据库做比较，进行更新
                        user.setType(userType);
                        user.setImgUrl(item.txpic);
                        user.setIndexChar(item.firstchar);
                        user.setRelation(item.relation);
                        user.setDept(item.dept);
                        user.setDesc(item.desp);
                        user.setMobile(item.mobile);

                        // Rows in state 2 or 3 are excluded by the list queries, so resetting them
                        // to 1 makes them readable again on the next load.
                        if (user.getState() == 2
                                || user.getState() == 3) {
                            // 和服务器同步后重置状态
                            user.setState(1);
                        }

                        // The update is keyed by the database id of the looked-up row, not by the
                        // server id.
                        user.update(user.getId());
                    }
                }
            }
        };

        BGTaskExecutors.executors().postBg(saveTask);
    }

    /**
     * Builds a fresh, unsaved entity owned by the current user, with state 0. Family (relationtype
     * 1) maps to type 1 and anything else to type 2.
     */
    public static QuanziUser contactToUser(Contact c) {
        QuanziUser user = new QuanziUser();
        user.setImgUrl(c.txpic);
        user.setIndexChar(c.firstchar);
        user.setName(c.name);
        user.setRelation(c.relation);
        user.setDept(c.dept);
        user.setMobile(c.mobile);
        user.setDesc(c.desp);
        user.setState(0);
        user.setType(c.relationtype == 1 ? 1
                : 2);
        user.setUserId(c.id);
        user.setOwnerId(MyApplication.getApplication().getUserIdLong());
        return user;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (mAdapter != null) {
            // Runs on every resume, so a changed font setting shows when the tab is shown again.
            mAdapter.changeFontSize();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration is paired with the unregister in onDestroy. The onEventMainThread methods
        // below receive events on the main thread only while the fragment is registered.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);

    }

    /**
     * Scans the rows in order for the first one whose non-empty index starts with the touched
     * letter, ignoring case. Touching "B" jumps to a friend header "bob". With no match, the list
     * does not scroll.
     */
    private void scrollToPosition(String indc) {
        if (mAdapter != null) {
            List<ContactItem> dataList = mAdapter.getDataList();
            int i = 0;
            for (ContactItem item : dataList) {
                if (TextUtils.isEmpty(item.index) == false
                        && item.index.substring(0, 1).equalsIgnoreCase(indc)) {
                    break;
                }
                i++;
            }

            if (i < dataList.size()) {
                mListView.setSelection(i);
            }
        }
    }

    public void onEventMainThread(FamilyEvent event) {
        // Event type 1 removes one family row locally. Type 4 starts a silent server refresh,
        // which may rebuild the whole list through updateContactList.
        if (event.eventType == 1 && mAdapter != null) {
            // 删除了某个家人
            mAdapter.deleteFamily(event.familyId);
        }
        if(event.eventType == 4){
            //添加家人
            requestContactList(true);
        }
    }

    /**
     * 判断红点
     */
    private void checkRedDot() {
        int prefValue = PreferenceUtils.getPrefInt(getActivity(),
                "pref_new_contact", 0);
        // Values 1 and 2 show the dot. Any other value, including the default 0, hides it.
        if (prefValue == 1 || prefValue == 2) {
            if (mAdapter != null) {
                mAdapter.setHasNewContact(true);
            }
        }
        else {
            if (mAdapter != null) {
                mAdapter.setHasNewContact(false);
            }
        }
    }

    /**
     * 显示或取消联系人红点
     *
     * @param event 事件类
     */
    public void onEventMainThread(Event.RedDotEvent event) {
        // Event type 1 shows the dot and every other type hides it. Unlike checkRedDot, this
        // handler redraws the list itself.
        if (event.eventType == 1) {

            if (mAdapter != null) {
                mAdapter.setHasNewContact(true);
            }

        }
        else {
            if (mAdapter != null) {
                mAdapter.setHasNewContact(false);
            }
        }

        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 联系人列表变化时重新加载列表
     */
    public void onEventMainThread(Event.RefreshContactEvent event) {

        if (mAdapter != null) {
            // Clears the adapter rows before initData adds the entry rows again, so they are not
            // duplicated. Since isInit is already true, only an empty cache triggers a server
            // request.
            mAdapter.dataList.clear();
            initData();
        }

    }

    public void clickBottom() {
        if (mListView != null) {
            mListView.smoothScrollToPosition(0);// 跳到顶端
        }
    }

    /**
     * 接收更新好友备注的通知，然后更新界面
     */
    public void onEventMainThread(Event.UpdateRemarkEvent event) {
        if (mAdapter != null) {
            // Only the first row whose user id matches the parsed id is updated. The cached row in
            // the database is not changed here.
            for (ContactItem item : mAdapter.dataList) {
                if (item.user != null
                        && item.user.getUserId() == BaseUtils.safeParseLong(event.userId)) {
                    item.user.setDesc(event.remark);

                    mAdapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    }
}
