/*
 * Lets the user pick a circle group as the target for forwarding chat messages or for sending a
 * file. The group list is loaded off the UI thread and turned into a flat list of section-header
 * rows and group rows for RedirectAdapter. Typing in the search box swaps the adapter to a
 * filtered list, and clearing the box restores the full one. Intent extras set by the static
 * launchers decide the mode: with isSendFile a tap opens the send-file dialog for srcUrl;
 * otherwise it opens the forward dialog for the passed chats, along with the batch and company
 * flags.
 */
package com.belvitec.fiberhome.moudle.quanzi.redirect;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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

public class RedirectQuanziActivity extends BaseActivity implements RedirectAdapter.RedirectItemListener {
    private ListView listView;
    private YQEditTextView editText;
    private RedirectAdapter redirectAdapter;
    /**
     * Full display list, including section headers. Filtering leaves it intact, so an empty search
     * can show it again.
     */
    private List<RedirectData> redirectDatas = new ArrayList<>();
    /**
     * Raw groups from the background load. It is null until that load finishes, so a search typed
     * earlier changes nothing.
     */
    private List<QuanZiGroup> dataSource;
    /**
     * Chooses the mode: true sends the file at fileURL, false forwards redirectChats. Only the
     * extra for the chosen mode is read from the intent.
     */
    private boolean isSendFile;
    private String fileURL;
    private List<Response078.Chat> redirectChats;
    private boolean isBatch;
    private boolean isFromCompany;


    @Override
    protected int setContentViewResId() {
        return R.layout.activity_redirect;
    }

    @Override
    protected void initView() {
        addLeftReturnMenu();
        listView = (ListView) findViewById(R.id.list);
        editText = (YQEditTextView) findViewById(R.id.search_edit);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Filtering runs after every edit, so s always holds the whole current query.
                filterName(s.toString());
            }
        });
    }

    @Override
    protected void initData() {
        redirectAdapter = new RedirectAdapter(this);
        // The adapter starts on the still-empty list and is given it again once the background
        // load has appended rows.
        redirectAdapter.setRedirectDatas(redirectDatas);
        redirectAdapter.setRedirectItemListener(this);
        listView.setAdapter(redirectAdapter);
        BGTaskExecutors.executors().post(new AsyncRunnable<List<QuanZiGroup>>() {
            @Override
            public void postForeground(List<QuanZiGroup> result) {
                // Kept for filterName, which searches the raw groups rather than the display rows.
                RedirectQuanziActivity.this.dataSource = result;
                // A header row (kind 2) is added whenever a group's type differs from the previous
                // group's, so each run of equal types gets one header. For types [2, 2, 4] the
                // rows are header 工作圈, group, group, header 单聊, group. A type that reappears after
                // another type gets a second header, and types with no branch below get no header.
                int type = -1;
                for (QuanZiGroup quanZiGroup : result) {
                    if (type != quanZiGroup.getType()) {
                        type = quanZiGroup.getType();
                        if (type == 1) {
                            RedirectData rd = new RedirectData(2);
                            rd.title = "班车圈";
                            redirectDatas.add(rd);
                        } else if (type == 2) {
                            RedirectData rd = new RedirectData(2);
                            rd.title = "工作圈";
                            redirectDatas.add(rd);
                        } else if (type == 5) {
                            RedirectData rd = new RedirectData(2);
                            rd.title = "生活圈";
                            redirectDatas.add(rd);
                        } else if (type == 3) {
                            RedirectData rd = new RedirectData(2);
                            rd.title = "固定圈";
                            redirectDatas.add(rd);
                        } else if (type == 4) {
                            RedirectData rd = new RedirectData(2);
                            rd.title = "单聊";
                            redirectDatas.add(rd);
                        }
                    }
                    // Groups of type 6 are never added as group rows (kind 4), here or in
                    // filterName.
                    if (quanZiGroup.getType() != 6) {
                        RedirectData rd = new RedirectData(4);
                        rd.quanZiGroup = quanZiGroup;
                        redirectDatas.add(rd);
                    }
                }
                // Hands the filled list back to the adapter after the rows have been appended.
                redirectAdapter.setRedirectDatas(redirectDatas);
            }

            @Override
            public List<QuanZiGroup> run() {
                // Runs on the background executor; its result is delivered to postForeground
                // above.
                return QuanZiController.getAllQuanziList();
            }
        });

        // The extras are read at once, while the group list may still be loading.
        Intent intent = getIntent();
        isSendFile = intent.getBooleanExtra("isSendFile", false);
        if (!isSendFile) {
            // Unchecked cast: the extra must be the chat list put in by a toActivityForResult
            // launcher.
            redirectChats = (List<Response078.Chat>) intent.getSerializableExtra("redirectChats");
        } else {
            fileURL = intent.getStringExtra("srcUrl");
        }
        isBatch = intent.getBooleanExtra("isBatch", false);
        isFromCompany = intent.getBooleanExtra("isFromCompany", false);
    }

    private void filterName(String name) {
        // An empty or null query shows the full list with its headers again.
        if (TextUtils.isEmpty(name)) {
            redirectAdapter.setRedirectDatas(redirectDatas);
        } else {
            if (dataSource != null) {
                // This local list shadows the field, so the full list stays untouched, and the
                // filtered results carry no headers. Matching is a case-sensitive substring test
                // on getCreateName: for the name "abcd", the query "bc" matches but "BC" does not.
                List<RedirectData> redirectDatas = new ArrayList<>();
                for (QuanZiGroup quanZiGroup : dataSource) {
                    if (quanZiGroup.getType() != 6 && quanZiGroup.getCreateName().contains(name)) {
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
        // Both dialogs get the clicked row's group as the target; the mode fixed in initData
        // decides which dialog opens.
        if (isSendFile) {
            RedirectHelper.showSendFileDialog(RedirectQuanziActivity.this, fileURL, redirectData.quanZiGroup);
        } else {
            RedirectHelper.showRedirectDialog(RedirectQuanziActivity.this, redirectChats, redirectData.quanZiGroup, isBatch, isFromCompany);
        }
    }

    /**
     * Forwards the chats with isBatch and isFromCompany left at their false defaults. The
     * Serializable cast throws ClassCastException if the list implementation is not serializable.
     */
    public static void toActivityForResult(Activity activity, int requestCode, List<Response078.Chat> chats) {
        Intent intent = new Intent(activity, RedirectQuanziActivity.class);
        intent.putExtra("redirectChats", (Serializable) chats);
        activity.startActivityForResult(intent, requestCode);
        // Applied right after starting, so the new screen slides in from the bottom while the
        // caller fades out.
        activity.overridePendingTransition(R.anim.slide_bottom_in, R.anim.fade_out);
    }

    public static void toActivityForResult(Activity activity, int requestCode, List<Response078.Chat> chats, boolean isBatch, boolean isFromCompany) {
        Intent intent = new Intent(activity, RedirectQuanziActivity.class);
        intent.putExtra("redirectChats", (Serializable) chats);
        intent.putExtra("isBatch", isBatch);
        intent.putExtra("isFromCompany", isFromCompany);
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(R.anim.slide_bottom_in, R.anim.fade_out);
    }

    /**
     * Starts in send-file mode. No chats are passed, so redirectChats stays null in the new
     * screen.
     */
    public static void toActivityForSendResult(Activity activity, int requestCode, String srcUrl) {
        Intent intent = new Intent(activity, RedirectQuanziActivity.class);
        intent.putExtra("isSendFile", true);
        intent.putExtra("srcUrl", srcUrl);
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(R.anim.slide_bottom_in, R.anim.fade_out);
    }
}
