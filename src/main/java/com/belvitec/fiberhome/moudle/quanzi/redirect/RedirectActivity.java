/*
 * Screen for choosing where to forward chats or send a file. The list starts with a contacts entry
 * and a recent-chats header, and groups loaded in the background are appended below them, skipping
 * type 6. The intent decides the mode: forwarding uses redirectChats, sending a file uses srcUrl.
 * Tapping contacts opens RedirectContactsActivity with the same request code, and tapping a group
 * opens a confirm dialog through RedirectHelper. A result coming back from the contacts screen is
 * passed up to this screen's caller, and then this screen finishes.
 */
package com.belvitec.fiberhome.moudle.quanzi.redirect;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ListView;

import com.belvitec.R;
import com.belvitec.fiberhome.base.AsyncRunnable;
import com.belvitec.fiberhome.base.BGTaskExecutors;
import com.belvitec.fiberhome.base.BaseActivity;
import com.belvitec.fiberhome.common.view.YQEditTextView;
import com.belvitec.fiberhome.database.QuanZiGroup;
import com.belvitec.fiberhome.http.response.Response078;
import com.belvitec.fiberhome.moudle.quanzi.QuanZiController;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RedirectActivity extends BaseActivity implements RedirectAdapter.RedirectItemListener{
    private ListView listView;
    private List<RedirectData> redirectDatas = new ArrayList<>();
    private RedirectAdapter redirectAdapter;
    /**
     * The full group list from the background load. It stays null until that load finishes, and
     * filterName ignores non-empty queries until then.
     */
    private List<QuanZiGroup> dataSource;
    /**
     * Set only when isSendFile is false; fileURL is set only when it is true.
     */
    private List<Response078.Chat> redirectChats;
    private YQEditTextView editText;
    private boolean isSendFile;
    private String fileURL;
    /**
     * isBatch and isFromCompany are only passed on to RedirectHelper.showRedirectDialog.
     */
    private boolean isBatch;
    private boolean isFromCompany;

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_redirect;
    }

    @Override
    protected void initView() {
        listView = (ListView) findViewById(R.id.list);
        editText = (YQEditTextView) findViewById(R.id.search_edit);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Refilters after every edit, so clearing the text restores the full list.
            @Override
            public void afterTextChanged(Editable s) {
                filterName(s.toString());
            }
        });
        // The right-hand cancel text closes the screen without setting a result.
        titleView.addRightText(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }, "取消");
    }

    @Override
    protected void initData() {
        // Fixed rows: layoutType 3 is the contacts entry and 2 is the recent-chats header; group
        // rows added later use 4.
        RedirectData redirectData = new RedirectData(3, "通讯录", R.drawable.ic_enterprise);
        redirectDatas.add(redirectData);
        RedirectData redirectData1 = new RedirectData(2);
        redirectData1.title = "最近聊天";
        redirectDatas.add(redirectData1);
        redirectAdapter = new RedirectAdapter(this);
        redirectAdapter.setRedirectDatas(redirectDatas);
        redirectAdapter.setRedirectItemListener(this);
        listView.setAdapter(redirectAdapter);
        // run() loads the groups in the background. postForeground then appends one row per group,
        // except type 6, to the same list that already holds the fixed rows.
        BGTaskExecutors.executors().post(new AsyncRunnable<List<QuanZiGroup>>() {

            @Override
            public void postForeground(List<QuanZiGroup> result) {
                dataSource = result;
                for (QuanZiGroup quanZiGroup : result) {
                    if (quanZiGroup.getType() != 6) {
                        RedirectData rd = new RedirectData(4);
                        rd.quanZiGroup = quanZiGroup;
                        redirectDatas.add(rd);
                    }
                }
                redirectAdapter.setRedirectDatas(redirectDatas);
                if (listView != null) {
                    listView.post(new Runnable() {
                        @Override
                        public void run() {
                            listView.invalidate();
                        }
                    });
                }
            }

            @Override
            public List<QuanZiGroup> run() {
                return QuanZiController.getMyQuanziList();
            }
        });
        // The mode extras are read right after the load is posted; onItemClicked depends on them.
        Intent intent = getIntent();
        isSendFile = intent.getBooleanExtra("isSendFile", false);
        if (!isSendFile) {
            redirectChats = (List<Response078.Chat>) intent.getSerializableExtra("redirectChats");
        } else {
            fileURL = intent.getStringExtra("srcUrl");
        }
        isBatch = intent.getBooleanExtra("isBatch", false);
        isFromCompany = intent.getBooleanExtra("isFromCompany", false);
    }

    /**
     * Empty text shows the full list, fixed rows included. Other text shows only group rows whose
     * getCreateName contains it (String.contains, so case-sensitive); for example, "ab" keeps
     * "Lab" but not "AB". The local list shadows the field, so the full list is left untouched.
     */
    private void filterName(String name) {
        if(TextUtils.isEmpty(name)){
            redirectAdapter.setRedirectDatas(redirectDatas);
        } else{
            if(dataSource!=null){
                List<RedirectData> redirectDatas = new ArrayList<>();
                for(QuanZiGroup quanZiGroup : dataSource){
                    if(quanZiGroup.getType() != 6 && quanZiGroup.getCreateName().contains(name)){
                        RedirectData redirectData = new RedirectData(4);
                        redirectData.quanZiGroup = quanZiGroup;
                        redirectDatas.add(redirectData);
                    }
                }
                redirectAdapter.setRedirectDatas(redirectDatas);
            }

        }
    }

    @Override
    public void onItemClicked(RedirectData redirectData) {
        // The contacts row is matched by both its layoutType and its title; any other row is
        // handled as a group row through its quanZiGroup.
        if (redirectData.layoutType == 3 && "通讯录".equals(redirectData.title)) {//通讯录
            if (isSendFile) {
                RedirectContactsActivity.toActivityForSendResult(RedirectActivity.this, RedirectHelper.REDIRECT_REQUEST_CODE, fileURL);
            } else {
                RedirectContactsActivity.toActivityForResult(RedirectActivity.this, RedirectHelper.REDIRECT_REQUEST_CODE, redirectChats);
            }
        } else {
            if (isSendFile) {
                RedirectHelper.showSendFileDialog(this, fileURL, redirectData.quanZiGroup);
            } else {
                RedirectHelper.showRedirectDialog(this, redirectChats, redirectData.quanZiGroup, isBatch, isFromCompany);
            }
        }

    }

    /**
     * Only REDIRECT_REQUEST_CODE results are forwarded. The contacts screen's resultCode and data
     * are passed unchanged to this screen's caller before it closes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RedirectHelper.REDIRECT_REQUEST_CODE) {
            setResult(resultCode, data);
            finish();
        }
    }

    public static void toActivityForResult(Activity activity, int requestCode, List<Response078.Chat> chats) {
        Intent intent = new Intent(activity, RedirectActivity.class);
        // The list is stored as a Serializable extra, so its implementation and the Chat elements
        // must be serializable for the intent to carry them.
        intent.putExtra("redirectChats", (Serializable) chats);
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(R.anim.slide_bottom_in, R.anim.fade_out);
    }

    /**
     * Same as the overload above, but also passes isBatch and isFromCompany, which initData reads;
     * the shorter overload leaves both false.
     */
    public static void toActivityForResult(Activity activity, int requestCode, List<Response078.Chat> chats, boolean isBatch, boolean isFromCompany) {
        Intent intent = new Intent(activity, RedirectActivity.class);
        intent.putExtra("redirectChats", (Serializable) chats);
        intent.putExtra("isBatch", isBatch);
        intent.putExtra("isFromCompany", isFromCompany);
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(R.anim.slide_bottom_in, R.anim.fade_out);
    }

    /**
     * Starts the file-sending mode: isSendFile makes initData read srcUrl in place of
     * redirectChats.
     */
    public static void toActivityForSendResult(Activity activity, int requestCode, String srcUrl) {
        Intent intent = new Intent(activity, RedirectActivity.class);
        intent.putExtra("isSendFile", true);
        intent.putExtra("srcUrl", srcUrl);
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(R.anim.slide_bottom_in, R.anim.fade_out);
    }
}
