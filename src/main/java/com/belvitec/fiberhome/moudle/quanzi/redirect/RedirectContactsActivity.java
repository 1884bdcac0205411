/*
 * Screen where the user picks whom to forward chat messages or a file to. It shows a fixed entry
 * that opens the circle picker, followed by the user's contacts grouped under divider rows, and
 * fills that list first from the local store and, when that is empty, from the contacts service. A
 * search box narrows the contacts and a side letter bar jumps to a divider. Tapping a contact asks
 * the server for the one-to-one chat group, saves it locally and opens the forward or send-file
 * dialog. A result from the circle picker is passed straight back to the caller and the screen
 * closes.
 */
package com.belvitec.fiberhome.moudle.quanzi.redirect;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ListView;

import com.belvitec.R;
import com.belvitec.fiberhome.base.AsyncRunnable;
import com.belvitec.fiberhome.base.BGTaskExecutors;
import com.belvitec.fiberhome.base.BaseActivity;
import com.belvitec.fiberhome.base.MyApplication;
import com.belvitec.fiberhome.base.network.YQNetCallBack;
import com.belvitec.fiberhome.base.network.YQNetWork;
import com.belvitec.fiberhome.common.view.YQEditTextView;
import com.belvitec.fiberhome.database.QuanZiGroup;
import com.belvitec.fiberhome.database.QuanziUser;
import com.belvitec.fiberhome.http.CommonServer;
import com.belvitec.fiberhome.http.request.Request096;
import com.belvitec.fiberhome.http.request.RequestUserId;
import com.belvitec.fiberhome.http.response.Response078;
import com.belvitec.fiberhome.http.response.Response096;
import com.belvitec.fiberhome.http.response.Response190;
import com.belvitec.fiberhome.moudle.contacts.ContactListFragment;
import com.belvitec.fiberhome.moudle.contacts.ContactUtils;
import com.belvitec.fiberhome.moudle.contacts.SideBar;
import com.belvitec.fiberhome.moudle.quanzi.QuanZiController;
import com.belvitec.fiberhome.util.GsonUtils;
import com.belvitec.fiberhome.util.MyHttpUtils;
import com.belvitec.fiberhome.util.ToastUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RedirectContactsActivity extends BaseActivity implements RedirectAdapter.RedirectItemListener {

    /**
     * Full row list in display order; filterContacts shows other lists for a while and hands this
     * one back to the adapter when the query is cleared.
     */
    private List<RedirectData> redirectDatas = new ArrayList<>();
    private ListView listView;
    private RedirectAdapter redirectAdapter;
    private boolean isBatch;

    private List<Response078.Chat> redirectChats;
    private boolean isFromCompany;

    /**
     * Contacts in sorted order, kept for search; null until local or network loading has finished.
     */
    private List<QuanziUser> quanziUsers;


    private YQEditTextView editText;
    private SideBar sideBar;
    /**
     * Mobile numbers of family contacts from the last network load.
     */
    private ArrayList<String> familydataList = new ArrayList<String>();
    private ArrayList<Response190.Contact> frienddataList;

    private boolean isSendFile;
    private String fileURL;

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_redirect;
    }

    @Override
    protected void initView() {
        addLeftReturnMenu();
        this.listView = (ListView) findViewById(R.id.list);
        this.editText = (YQEditTextView) findViewById(R.id.search_edit);
        sideBar = (SideBar) findViewById(R.id.contact_index);
        sideBar.setVisibility(View.VISIBLE);
        sideBar.setOnTouchingLetterChangedListener(indexTouchListener);
        // Letters shown on the side bar; a touched letter is matched against divider titles by
        // scrollToPosition.
        sideBar.setCharIndex(new String[]{"@", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
                "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"});
        listenerSoftInput();
    }

    @Override
    protected void initData() {
        // The first row is the fixed title that onItemClicked recognises by its layoutType of 3
        // and this exact text, so both must stay in step.
        RedirectData redirectData = new RedirectData(3, "我的圈子", R.drawable.ic_mycircle);
        redirectDatas.add(redirectData);
        redirectAdapter = new RedirectAdapter(this);
        redirectAdapter.setRedirectDatas(redirectDatas);
        redirectAdapter.setRedirectItemListener(this);
        listView.setAdapter(redirectAdapter);

        // Reads all stored contacts of the current user off the UI thread, then builds the rows in
        // postForeground.
        BGTaskExecutors.executors().post(new AsyncRunnable<List<QuanziUser>>() {
            @Override
            public void postForeground(List<QuanziUser> result) {
                if (result != null && result.size() != 0) {
                    // Rows are added in sorted order: family users (type 1) get a single "家人"
                    // header the first time one appears, and every other user gets a new letter
                    // header whenever its index character changes.
                    ContactUtils.sortUserList(result);
                    quanziUsers = result;
                    String firstChar = "";
                    boolean hasAddFamilyTitle = false;
                    for (QuanziUser quanziUser : result) {
                        if (quanziUser.getType() == 1) {
                            if (!hasAddFamilyTitle) {
                                RedirectData rdChar = new RedirectData(2);
                                rdChar.title = "家人";
                                redirectDatas.add(rdChar);
                                hasAddFamilyTitle = true;
                            }
                        } else {
                            // Example: users with index characters a, a, b give headers A and B,
                            // with two contacts under A and one under B.
                            if (!quanziUser.getIndexChar().equals(firstChar)) {
                                firstChar = quanziUser.getIndexChar();
                                RedirectData rdChar = new RedirectData(2);
                                rdChar.title = firstChar.toUpperCase();
                                redirectDatas.add(rdChar);
                            }
                        }
                        RedirectData rd = new RedirectData(1);
                        rd.quanziUser = quanziUser;
                        redirectDatas.add(rd);
                    }
                    redirectAdapter.setRedirectDatas(redirectDatas);

                } else {
                    // With no local contacts, the list is fetched from the network, unless the
                    // contacts screen has already loaded it once.
                    if (!ContactListFragment.isInit) {
                        requestContactList(false);
                    }
                }
            }

            @Override
            public List<QuanziUser> run() {
                return QuanZiController.getAllUser(MyApplication.getApplication().getUserId_2());
            }
        });

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Filters again on every edit, so clearing the box brings back the full list.
                filterContacts(s.toString());
            }
        });

        Intent intent = getIntent();
        // A send-file launch carries a file URL in place of the chat list, and isSendFile decides
        // which of the two later paths and dialogs are used.
        isSendFile = intent.getBooleanExtra("isSendFile", false);
        if (!isSendFile) {
            this.redirectChats = (List<Response078.Chat>) intent.getSerializableExtra("redirectChats");
        } else {
            this.fileURL = intent.getStringExtra("srcUrl");
        }
        this.isBatch = intent.getBooleanExtra("isBatch", false);
        this.isFromCompany = intent.getBooleanExtra("isFromCompany", false);
    }

    /**
     * Loads friends and family from the contacts service; isUpdate true means a quiet refresh
     * without the loading dialog and without touching the list or the local store.
     */
    private void requestContactList(final boolean isUpdate) {
        RequestUserId req = new RequestUserId();
        req.userId = MyApplication.getApplication().getUserId_2();
        req.msgId = "APP190";
        // Without a user id no request is sent and no loading dialog is shown.
        if (TextUtils.isEmpty(req.userId)) {
            return;
        } else {
            if (!isUpdate)
                showLoadingDialog();
        }

        YQNetWork yqNetWork = new YQNetWork(this, CommonServer.server_network_contacts);
        yqNetWork.postRequest(req, new YQNetCallBack<Response190>() {
            @Override
            public void onFinish() {
                if (!isUpdate) {
                    dismissLoadingDialog();
                }
            }

            @Override
            public void onSuccess(Response190 result) {
                super.onSuccess(result);
                // Friends and family are joined into one list for display and storage, while
                // family mobiles and the friend list are also kept apart.
                List<Response190.Contact> dataList = ContactListFragment.JointFrientFamily(result.resultMap.friend, result.resultMap.family);
                familydataList.clear();
                for (int i = 0; i < result.resultMap.family.size(); i++) {
                    Response190.Contact temp = result.resultMap.family.get(i);
                    familydataList.add(temp.mobile);
                }
                // Marks the shared contacts load as done so later screens read the local store and
                // skip this request.
                ContactListFragment.isInit = true;
                frienddataList = result.resultMap.friend;
                if (!isUpdate) {
                    addContactToListView(dataList);
                    ContactListFragment.saveToDb(dataList);
                }
            }

            @Override
            public Response190 parse(String jsonStr) {
                return GsonUtils.fromJson(jsonStr, Response190.class);
            }
        });
    }

    /**
     * Sorts network contacts by relation type and then first character, appends divider and
     * contact rows to the full list, and rebuilds quanziUsers for search.
     */
    private void addContactToListView(List<Response190.Contact> dataList) {
        Collections.sort(dataList, new Comparator<Response190.Contact>() {
            @Override
            public int compare(Response190.Contact lhs, Response190.Contact rhs) {
                // A lower relation type sorts first, so family (1) comes before friends (2); ties
                // go by lowercase first character with null treated as "".
                int co = lhs.relationtype - rhs.relationtype;
                if (co == 0) {
                    co = (lhs.firstchar == null ? "" : lhs.firstchar.toLowerCase()).
                            compareTo(rhs.firstchar == null ? "" : rhs.firstchar.toLowerCase());
                }
                return co;
            }
        });

        String lastIndex = "";
        quanziUsers = new ArrayList<>();
        boolean hasAddFamilyTitle = false;
        for (Response190.Contact c : dataList) {
            if (c.relationtype == 1) {
                if (!hasAddFamilyTitle) {
                    RedirectData rdChar = new RedirectData(2);
                    rdChar.title = "家人";
                    redirectDatas.add(rdChar);
                    hasAddFamilyTitle = true;
                }
            } else if (c.relationtype == 2 && !TextUtils.isEmpty(c.firstchar)) {
                // Only the first character counts, so "bob" and "Bill" both fall under B.
                String firstChar = c.firstchar.substring(0, 1).toLowerCase();
                if (!lastIndex.equals(firstChar)) {
                    lastIndex = firstChar;
                    RedirectData rdChar = new RedirectData(2);
                    rdChar.title = firstChar.toUpperCase();
                    redirectDatas.add(rdChar);
                }
            }

            RedirectData rd = new RedirectData(1);
            rd.quanziUser = ContactListFragment.contactToUser(c);
            quanziUsers.add(rd.quanziUser);
            redirectDatas.add(rd);
        }

        // Rows were appended after the existing title row, so calling this twice would list the
        // contacts twice.
        redirectAdapter.setRedirectDatas(redirectDatas);

    }


    @Override
    public void onItemClicked(RedirectData redirectData) {
        // Only the circle title opens the circle picker; divider rows cannot be clicked, so any
        // other row here is a contact.
        if (redirectData.layoutType == 3 && "我的圈子".equals(redirectData.title)) {
            if (isSendFile) {
                RedirectQuanziActivity.toActivityForSendResult(this, RedirectHelper.REDIRECT_REQUEST_CODE, this.fileURL);
            } else {
                RedirectQuanziActivity.toActivityForResult(this, RedirectHelper.REDIRECT_REQUEST_CODE,this.redirectChats);
            }
        } else
            redirectChats(redirectData.quanziUser);
    }

    private SideBar.OnTouchingLetterChangedListener indexTouchListener = new SideBar.OnTouchingLetterChangedListener() {
        @Override
        public void onTouchingLetterChanged(String s) {
            if (s != null) {
                scrollToPosition(s);
            }
        }
    };

    /**
     * Scans from row 1 to pass over the fixed title row and selects the first divider whose title
     * matches the touched letter, ignoring case; with no match the list does not move.
     */
    private void scrollToPosition(String index) {
        if (redirectAdapter != null) {
            int i = -1;
            for (int j = 1; j < redirectAdapter.getCount(); j++) {
                RedirectData rd = redirectAdapter.getItem(j);
                if (rd.layoutType == 2) {
                    if (index.equalsIgnoreCase(rd.title)) {
                        i = j;
                        break;
                    }
                }
            }

            if (i >= 0) {
                listView.setSelection(i);
            }
        }
    }

    /**
     * Watches layout changes of the root view to find out whether the soft keyboard is open.
     */
    private void listenerSoftInput() {
        final View activityRootView = findViewById(R.id.root);
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // hide the index bar while the soft keyboard takes up space
                int heightDiff = activityRootView.getRootView().getHeight() - activityRootView.getHeight();
                // A gap of over 100 pixels between the window's root height and this view's height
                // is taken as the keyboard being open.
                if (heightDiff > 100) {
                    sideBar.setVisibility(View.INVISIBLE);
                } else {
                    // When the gap closes, the bar comes back after a 200 ms pause on a background
                    // thread, so it reappears only after the layout has settled.
                    BGTaskExecutors.executors().post(new AsyncRunnable<Void>() {
                        @Override
                        public void postForeground(Void result) {
                            sideBar.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public Void run() {
                            try {
                                Thread.sleep(200);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            return null;
                        }
                    });

                }
            }
        });

    }

    /**
     * Asks the server for the chat group of the current user and the chosen contact, then opens
     * the forward or send-file dialog with that group.
     */
    private void redirectChats(final QuanziUser quanziUser) {
        Request096 req = new Request096();
        // The two ids sent are the current user's id first and the contact's id second.
        req.ids = new String[]{MyApplication.getApplication().getUserId_2(), quanziUser.getUserId() + ""};
        String requestString = GsonUtils.toJson(req);
        showLoadingDialog();
        MyHttpUtils.post(false, this, CommonServer.server_network, requestString, new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String result) {
                dismissLoadingDialog();
                if (result != null) {
                    Response096 response = GsonUtils.fromJson(result, Response096.class);
                    if (response != null) {
                        if (response.code == 0) {
                            // The returned group id is parsed to a long; an existing local group
                            // is reused, and otherwise a new one is made with that id.
                            QuanZiGroup qzg = QuanZiController.getQuanZiGoup(Long.parseLong(response.resultMap.groupId));
                            if (qzg == null) {
                                qzg = new QuanZiGroup(Long.parseLong(response.resultMap.groupId));
                            }
                            qzg.setOwnerId(Long.parseLong(userId));
                            qzg.setJoinDate(response.resultMap.createdate);
                            // The group is saved as type 4 and takes the contact's name and
                            // picture, so it shows as that person wherever groups are listed.
                            qzg.setType(4);
                            qzg.setCreateName(quanziUser.getName());
                            qzg.setUsersPic(quanziUser.getImgUrl());
                            qzg.saveOrUpdate();
                            if (isSendFile) {
                                RedirectHelper.showSendFileDialog(RedirectContactsActivity.this, fileURL, qzg);
                            } else {
                                RedirectHelper.showRedirectDialog(RedirectContactsActivity.this, redirectChats, qzg, isBatch, isFromCompany);
                            }
                        } else {
                            // A non-zero code shows the server's message; an empty or unparsable
                            // reply only closes the loading dialog.
                            ToastUtil.showShort(getApplicationContext(), response.message);
                        }
                    }
                }
            }
        });
    }

    /**
     * Builds a separate row list for the query and leaves the full list untouched.
     */
    private void filterContacts(String name) {
        if (TextUtils.isEmpty(name)) {
            redirectAdapter.setRedirectDatas(redirectDatas);
            return;
        }

        if (quanziUsers != null) {
            List<RedirectData> redirectDatas = new ArrayList<>();
            String firstChar = "";
            for (QuanziUser quanziUser : quanziUsers) {
                // A user matches if the name contains the query (case-sensitive) or the query
                // equals the index character ignoring case; for example "b" lists every B contact
                // plus any whose name contains "b".
                if (quanziUser.getName().contains(name) || name.equalsIgnoreCase(quanziUser.getIndexChar())) {
                    // Headers come from index characters only, so matching family users get a
                    // letter header here, and neither the family header nor the circle title row
                    // is shown.
                    if (!quanziUser.getIndexChar().equals(firstChar)) {
                        firstChar = quanziUser.getIndexChar();
                        RedirectData rdChar = new RedirectData(2);
                        rdChar.title = firstChar.toUpperCase();
                        redirectDatas.add(rdChar);
                    }
                    RedirectData rd = new RedirectData(1);
                    rd.quanziUser = quanziUser;
                    redirectDatas.add(rd);
                }
            }
            // With quanziUsers still null nothing is filtered and the current rows stay on screen.
            redirectAdapter.setRedirectDatas(redirectDatas);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The circle picker's outcome becomes this screen's result, so the caller sees one result
        // for the whole pick.
        if (requestCode == RedirectHelper.REDIRECT_REQUEST_CODE) {
            setResult(resultCode, data);
            finish();
        }
    }

    /**
     * Forwards chats with isBatch and isFromCompany left at their default of false.
     */
    public static void toActivityForResult(Activity activity, int requestCode, List<Response078.Chat> redirectChats) {
        Intent intent = new Intent(activity, RedirectContactsActivity.class);
        intent.putExtra("redirectChats", (Serializable) redirectChats);
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(R.anim.slide_bottom_in, R.anim.fade_out);
    }

    /**
     * Forwards chats and passes on the batch and company flags, which reach the forward dialog.
     */
    public static void toActivityForResult(Activity activity, int requestCode, List<Response078.Chat> redirectChats, boolean isBatch, boolean isFromCompany) {
        Intent intent = new Intent(activity, RedirectContactsActivity.class);
        intent.putExtra("redirectChats", (Serializable) redirectChats);
        intent.putExtra("isBatch", isBatch);
        intent.putExtra("isFromCompany", isFromCompany);
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(R.anim.slide_bottom_in, R.anim.fade_out);
    }

    /**
     * Opens the picker in send-file mode: the file URL goes in place of a chat list, and choosing
     * a contact or circle sends that file.
     */
    public static void toActivityForSendResult(Activity activity, int requestCode, String fileURL) {
        Intent intent = new Intent(activity, RedirectContactsActivity.class);
        intent.putExtra("isSendFile", true);
        intent.putExtra("srcUrl", fileURL);
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(R.anim.slide_bottom_in, R.anim.fade_out);
    }

}
