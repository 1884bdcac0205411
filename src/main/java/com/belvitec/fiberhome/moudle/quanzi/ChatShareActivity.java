/*
 * Lets the user pick one of their joined groups and forward content another app shared into this
 * one. initData reads the share intent. It turns shared images into file paths, or shared text
 * into a single string, then loads the user's groups from the local database into originalList and
 * dataList. Search callbacks rebuild dataList from originalList, and the adapter renders dataList.
 * Tapping a row stores it in mSelected and opens a confirm dialog. Confirming passes the group id,
 * type and content to ChatActivity.shareFromOtherApp and closes this screen.
 */
package com.belvitec.fiberhome.moudle.quanzi;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.belvitec.R;
import com.belvitec.fiberhome.base.BaseActivity;
import com.belvitec.fiberhome.base.MyApplication;
import com.belvitec.fiberhome.database.QuanZiGroup;
import com.belvitec.fiberhome.moudle.quanzi.chat.ChatActivity;
import com.belvitec.fiberhome.moudle.register_login.NewLoginActivity;
import com.belvitec.fiberhome.moudle.register_login.control.UserSession;
import com.belvitec.fiberhome.util.DialogUtil;
import com.belvitec.fiberhome.util.IntentUtil;
import com.belvitec.fiberhome.util.SystemUtils;
import com.belvitec.fiberhome.util.ToastUtil;
import com.belvitec.opensource.litepal.crud.DataSupport;

import java.util.ArrayList;
import java.util.List;

public class ChatShareActivity extends BaseActivity {

    /**
     * These values are passed as type to ChatActivity.shareFromOtherApp and tell it whether
     * content holds image file paths or a text string.
     */
    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_TEXT = 2;

    /**
     * Stays at the int default 0 when the MIME type is neither image nor text, or the action is
     * not a send action.
     */
    private int type;
    /**
     * The rows currently shown. It is final so the adapter always reads the same instance;
     * searches clear and refill it instead of replacing it.
     */
    private final List<QuanZiGroup> dataList = new ArrayList<>();
    /**
     * For images this holds resolved file paths, at most nine. For text it holds one element from
     * EXTRA_TEXT, which Bundle.getString returns as null when that extra is absent.
     */
    private ArrayList<String> content = new ArrayList<>();
    /**
     * The unfiltered query result. It is assigned only in requestMyJoinQuanZiGroup, which runs
     * only when the intent carries a MIME type.
     */
    private List<QuanZiGroup> originalList;
    private QuanZiSearchLayout layQuanZiSearch;
    private ListView listView;
    /**
     * The group whose row was tapped last; the dialog's confirm listener reads it at click time.
     */
    private QuanZiGroup mSelected;

    private final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public Object getItem(int position) {
            return dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final QuanZiGroup q = (QuanZiGroup) getItem(position);
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_content_chat_member_redirect, parent, false);
                viewHolder = new ViewHolder();
                convertView.setTag(viewHolder);
                viewHolder.viewGroupLogo = convertView.findViewById(R.id.view_group_logo);
                viewHolder.txNick = convertView.findViewById(R.id.tx_nick);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Rows are recycled, so the tag records which group's picture string this logo was
            // last bound to. The posted runnable draws only if the tag still matches, so a view
            // rebound to another group in the meantime is not overwritten with stale pictures.
            final GroupLogoView vgl = viewHolder.viewGroupLogo;
            vgl.setTag(q.getUsersPic());
            // Posting defers drawing the logo until the view's message queue runs, after the
            // current layout pass.
            viewHolder.viewGroupLogo.post(new Runnable() {
                @Override
                public void run() {
                    if (q.getUsersPic().equals(vgl.getTag())) {
                        // usersPic is a '#'-separated list. For example "a#b#c" splits into three
                        // entries for the combined logo.
                        vgl.setImageDatas(q.getUsersPic().split("#"));
                    }
                }
            });

            viewHolder.txNick.setText(q.getCreateName());
            return convertView;
        }

        class ViewHolder {
            GroupLogoView viewGroupLogo;
            TextView txNick;
        }
    };

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_chat_redirect;
    }

    @Override
    protected void initView() {
        // With no user id, the login screen opens and this one closes, so the list and click
        // handling are never set up.
        if (MyApplication.getApplication().getUserId_2() == null) {
            IntentUtil.goToActivity(this, NewLoginActivity.class);
            finish();
        } else {
            addLeftReturnMenu();
            layQuanZiSearch = findViewById(R.id.lay_quanzi_search);
            layQuanZiSearch.setSearchHint("输入全称，查找更精确");
            listView = findViewById(R.id.listView);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // position indexes the filtered dataList, so the selection matches the row the
                    // user saw even after a search.
                    mSelected = dataList.get(position);
                    final Dialog dialog = DialogUtil.getMenuDialog((ChatShareActivity) context
                            , LayoutInflater.from(context).inflate(R.layout.dialog_chat_redirect, null), Gravity.CENTER);
                    final GroupLogoView viewGroupLogo = dialog.findViewById(R.id.view_group_logo);
                    final TextView msgView = dialog.findViewById(R.id.tx_msg);
                    Button deleteBtn = dialog.findViewById(R.id.btn_confirm);
                    viewGroupLogo.post(new Runnable() {
                        @Override
                        public void run() {
                            viewGroupLogo.setImageDatas(mSelected.getUsersPic().split("#"));
                        }
                    });
                    // The btn_confirm button, held in deleteBtn, is relabelled to the confirm text
                    // here.
                    deleteBtn.setText("确定");
                    Button cancelBtn = dialog.findViewById(R.id.btn_cancel);
                    msgView.setText(mSelected.getCreateName());

                    cancelBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });

                    deleteBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Dismissing and finishing after the hand-off means returning from the
                            // chat screen does not land back on this picker.
                            ChatActivity.shareFromOtherApp(ChatShareActivity.this, mSelected.getGroupId(), type, content);
                            dialog.dismiss();
                            finish();
                        }
                    });
                    dialog.show();
                }
            });
        }
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // A null MIME type means nothing usable was shared; in that case no groups are loaded and
        // the list stays empty.
        String extraType = intent.getType(); //获取分享内容的类型
        if (extraType != null) {
            if (Intent.ACTION_SEND.equals(intent.getAction())) {
                // Only image types carrying an EXTRA_STREAM, or text types, fill content. Other
                // types leave type at 0 and content empty, but the group list is still loaded.
                if (extraType.startsWith("image")
                        && extras.containsKey(Intent.EXTRA_STREAM)) {
                    type = TYPE_IMAGE;
                    // 读取分享过来的信息
                    Uri uri;
                    try {
                        // A malformed extra can make getParcelable throw. Both that and a null URI
                        // return early, without loading the group list.
                        uri = extras.getParcelable(Intent.EXTRA_STREAM);
                        if (uri == null) return;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                    // The content URI is converted to a filesystem path, and null results are
                    // dropped, so content can end up empty even with type set to TYPE_IMAGE.
                    String path = SystemUtils.getRealPathFromURI(this, uri);
                    if (path != null) {
                        content.add(path);
                    }
                } else if (extraType.startsWith("text")) {
                    type = TYPE_TEXT;
                    content.add(extras.getString(Intent.EXTRA_TEXT));
                }
            } else if (Intent.ACTION_SEND_MULTIPLE.equals(intent.getAction())) {

                if (extraType.startsWith("image")
                        && extras.containsKey(Intent.EXTRA_STREAM)) {

                    type = TYPE_IMAGE;
                    ArrayList<Uri> imageUris;
                    try {
                        imageUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                        if (imageUris == null) return;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                    // More than nine images ends the share entirely. For example, ten URIs show a
                    // toast and close the screen, sharing nothing.
                    if (imageUris.size() > 9) {
                        ToastUtil.showShort("悠趣一次最多只能分享9张图片");
                        this.finish();
                        return;
                    }
                    for (Uri uri : imageUris) {
                        String path = SystemUtils.getRealPathFromURI(this, uri);
                        if (path != null) {
                            content.add(path);
                        }
                    }
                }
            }
            // This runs for any non-null MIME type, including actions other than the two send
            // actions.
            requestMyJoinQuanZiGroup();
        }
    }

    @Override
    public void onViewCallback(int action, Object... data) {
        super.onViewCallback(action, data);
        switch (action) {
            // Action 131 carries the search string in data[0]. An empty string restores the full
            // list. Otherwise String.contains keeps groups whose createName includes it,
            // case-sensitively, and skips groups with empty names; for example "ab" matches "Lab"
            // but not "AB".
            case 131: {
                String searching = (String) data[0];
                dataList.clear();
                if (TextUtils.isEmpty(searching)) {
                    dataList.addAll(originalList);
                } else {
                    for (QuanZiGroup q : originalList) {
                        if (!TextUtils.isEmpty(q.getCreateName()) && q.getCreateName().contains(searching)) {
                            dataList.add(q);
                        }
                    }
                }
                adapter.notifyDataSetChanged();
            }

            break;
        }
    }

    /**
     * Loads the current user's groups that are not deleted and whose type is not 6. Pinned groups
     * come first, then the latest message, then join date. Without a company id only groups with a
     * null companyId qualify; with one, groups of that company plus those with a null companyId
     * qualify.
     */
    private void requestMyJoinQuanZiGroup() {
        List<QuanZiGroup> mJoinGroups;

        if (TextUtils.isEmpty(UserSession.session().getCompanyId())) {
            mJoinGroups = DataSupport.order("isPlacedTop desc, lastMessageDate desc, joinDate desc")
                    .where("isDeleted = 0 and ownerId = ? and companyId is null and type != ?"
                            , MyApplication.getApplication().getUserId_2(), String.valueOf(6)).find(QuanZiGroup.class);

        } else {
            mJoinGroups = DataSupport.order("isPlacedTop desc, lastMessageDate desc, joinDate desc")
                    .where("isDeleted = 0 and ownerId = ? and (companyId = ? or companyId is null) and type != ?"
                            , MyApplication.getApplication().getUserId_2(), UserSession.session().getCompanyId(), String.valueOf(6)).find(QuanZiGroup.class);
        }
        // The same result feeds both the search source and the visible rows, so an empty search
        // shows exactly this query.
        originalList = mJoinGroups;
        dataList.clear();
        dataList.addAll(mJoinGroups);
        adapter.notifyDataSetChanged();
    }
}
