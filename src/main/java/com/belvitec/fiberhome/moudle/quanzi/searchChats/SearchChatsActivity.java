/*
 * Searches one group's stored chat messages by keyword, and links to date-based and member-based
 * search screens. initView wires the views and the text listener, and initData resolves the group
 * from the groupId extra, closing the screen when none is found; initData uses mListView, so
 * initView has to run first. Each non-empty text change posts a database query to a background
 * executor. The main-thread callback copies the results into mSearchChatsList, the list the
 * adapter reads. Tapping a result opens HistoryChatActivity at that message's creation date with
 * the highlight turned on.
 */
package com.belvitec.fiberhome.moudle.quanzi.searchChats;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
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
import com.belvitec.fiberhome.database.QuanZiChatMessage;
import com.belvitec.fiberhome.database.QuanZiGroup;
import com.belvitec.fiberhome.http.ResServer;
import com.belvitec.fiberhome.http.response.Response078;
import com.belvitec.fiberhome.moudle.contacts.SearchEditText;
import com.belvitec.fiberhome.moudle.quanzi.ContactSearchActivity;
import com.belvitec.fiberhome.moudle.quanzi.GroupLogoView;
import com.belvitec.fiberhome.moudle.quanzi.MemberSearchActivity;
import com.belvitec.fiberhome.moudle.quanzi.QuanZiController;
import com.belvitec.fiberhome.util.DateUtil;
import com.belvitec.fiberhome.util.GsonUtils;
import com.belvitec.fiberhome.util.KeyBoardUtils;
import com.belvitec.opensource.glide.GlideCircleTransform;

import java.util.ArrayList;
import java.util.List;

public class SearchChatsActivity extends BaseActivity{

    private SearchEditText mSearchEdit;
    /**
     * Latest query text, read by the background query, by the result callback and by the adapter
     * when it binds rows.
     */
    private String mSearchStr;
    private String mGroupId;
    private ListView mListView;
    private QuanZiGroup mQuanZiGroup;
    private SearchChatAdapter adapter;
    private TextView mSearchHint;
    /**
     * Backing list for SearchChatAdapter; it is changed only in postForeground, on the main
     * thread, followed by notifyDataSetChanged.
     */
    private List<QuanZiChatMessage> mSearchChatsList = new ArrayList<>();
    private View mSearchIconView;

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_search_chats;
    }

    /**
     * groupId must be numeric, because initData parses it with Long.parseLong, which throws
     * NumberFormatException otherwise.
     */
    public static void startActivity(Context context, String groupId){

        Intent intent = new Intent(context, SearchChatsActivity.class);
        intent.putExtra("groupId", groupId);
        context.startActivity(intent);
    }

    @Override
    protected void initView() {
        mSearchHint = (TextView) findViewById(R.id.tx_result_hint);
        mSearchIconView = findViewById(R.id.view_search_icon);
        mListView = (ListView) findViewById(R.id.list_search_chats);
        adapter = new SearchChatAdapter();
        mListView.setAdapter(adapter);

        findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyBoardUtils.hideKeyboard(SearchChatsActivity.this);
                finish();
            }
        });
        findViewById(R.id.date_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DateSearchChatsActivity.startActivity(context, mGroupId);
            }
        });

        findViewById(R.id.member_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Relies on mQuanZiGroup, which initData assigns.
                MemberSearchActivity.startActivityForSearchChats(SearchChatsActivity.this, mGroupId, mQuanZiGroup.isCompany());
            }
        });

        mSearchEdit = (SearchEditText) findViewById(R.id.edit_search_layout);
        mSearchEdit.setOnTextChangeListener(new SearchEditText.OnTextChangeListener() {
            @Override
            public void doTextChange(Editable s) {
                mSearchStr = s.toString();
                mSearchHint.setVisibility(View.GONE);
                // Clearing the text hides the list and shows the search icon again; the result
                // hint is hidden on every change, whatever the text.
                if(TextUtils.isEmpty(mSearchStr)){
                    mListView.setVisibility(View.GONE);
                    mSearchIconView.setVisibility(View.VISIBLE);
                }else
                    searchChatsFromHistoryMessageAsync();
            }
        });
    }

    /**
     * One query is posted per text change, and run reads mSearchStr when it executes, so it
     * searches whatever text is current at that moment.
     */
    private void searchChatsFromHistoryMessageAsync() {
        BGTaskExecutors.executors().post(new AsyncRunnable<List<QuanZiChatMessage>>() {
            @Override
            public void postForeground(List<QuanZiChatMessage> result) {

                mSearchChatsList.clear();
                mSearchChatsList.addAll(result);
                // If the query was cleared while the search ran, the list data is still replaced
                // but the list stays hidden.
                if(!TextUtils.isEmpty(mSearchStr)){
                    mListView.setVisibility(View.VISIBLE);
                    mSearchIconView.setVisibility(View.GONE);
                    // An empty result shows the 无结果 hint above the now empty list; otherwise the
                    // hint stays hidden as doTextChange left it.
                    if(mSearchChatsList.size() == 0){
                        mSearchHint.setVisibility(View.VISIBLE);
                        mSearchHint.setText("无结果");
                        adapter.notifyDataSetChanged();
                    }else{
                        adapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public List<QuanZiChatMessage> run() {
                List<QuanZiChatMessage> ret = QuanZiController.queryHistoryMessage(mQuanZiGroup.getId(), mSearchStr);
                return ret;
            }
        });
    }


    @Override
    protected void initData() {
        mGroupId = getIntent().getStringExtra("groupId");
        mQuanZiGroup = QuanZiController.getQuanZiGoup(Long.parseLong(mGroupId));
        if(mQuanZiGroup == null){
            finish();
        }else {
            if (mQuanZiGroup.getType() == 4 || mQuanZiGroup.getType() == 7) {
                findViewById(R.id.member_search).setVisibility(View.GONE);
            }
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The click position indexes mSearchChatsList directly, since the adapter maps
                    // positions one to one.
                    QuanZiChatMessage chat = (QuanZiChatMessage)adapter.getItem(position);
                    String selectDateStr = chat.getCreatedate();
                    // Passing true makes HistoryChatActivity mark the first message from the
                    // selected date.
                    HistoryChatActivity.startActivity(context, Long.valueOf(mGroupId), selectDateStr, true);
                }
            });
        }
    }

    /**
     * Reads the outer mSearchChatsList directly, so any change to that list must be followed by
     * notifyDataSetChanged.
     */
    class SearchChatAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return mSearchChatsList.size();
        }

        @Override
        public Object getItem(int i) {
            return mSearchChatsList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ChatViewHolder holder;
            // Rows are recycled: a new row is inflated only when none is supplied, and the holder
            // is kept in the view tag.
            if (view == null) {
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.recylcer_quanzi_group, viewGroup, false);
                holder = new ChatViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (ChatViewHolder) view.getTag();
            }
            holder.bindView(mSearchChatsList.get(i));
            return view;
        }


        class ChatViewHolder {
            GroupLogoView viewGroupLogo;           // 头像

            TextView txGroupName;        // 群组名称

            TextView txTime;
            TextView txContent;

            View viewDonotDisturb;

            ImageView imgMessageState;

            ImageView avatar;

            /**
             * Reuses the group-list row layout, and hides the work icon once when the row is
             * created.
             */
            ChatViewHolder(View view) {
                viewGroupLogo = (GroupLogoView) view.findViewById(R.id.view_group_logo);
                avatar = (ImageView) view.findViewById(R.id.view_group_logo2);
                txGroupName = (TextView) view.findViewById(R.id.tx_group_name);

                txTime = (TextView)view.findViewById(R.id.tx_time);

                txContent = (TextView) view.findViewById(R.id.tx_content);

                viewDonotDisturb = view.findViewById(R.id.tx_unread_donot_disturb);

                imgMessageState = (ImageView) view.findViewById(R.id.img_message_state);

                view.findViewById(R.id.work_icon).setVisibility(View.GONE);
            }

            public void  bindView(QuanZiChatMessage item){

                // Group-only widgets are hidden on every bind because recycled rows may come from
                // other layouts' state.
                viewGroupLogo.setVisibility(View.GONE);  //不显示分组图标
                viewDonotDisturb.setVisibility(View.GONE);

                viewGroupLogo.setVisibility(View.GONE);
                imgMessageState.setVisibility(View.GONE);

                //显示头像
                avatar.setVisibility(View.VISIBLE);
                // The sender's avatar loads as a circle with a placeholder image and without disk
                // caching.
                Glide.with(context).load(ResServer.getAbsResUrl(item.getTxpic(), true)).placeholder(R.drawable.default_touxiang).bitmapTransform(new GlideCircleTransform(context)).diskCacheStrategy(DiskCacheStrategy.NONE).into(avatar);

                // Both the sender name and the content go through
                // ContactSearchActivity.getSpannableString with the current query.
                txGroupName.setText(ContactSearchActivity.getSpannableString(item.getUsername(), mSearchStr));

                String contentText = item.getContent();
                // Type 10 content is JSON; its text field is shown instead, and the raw content
                // stays if parsing returns null.
                if(item.getType() == 10) {
                    //从扩展消息中取出文本内容
                    Response078.TextMessageExt txtExt = GsonUtils.fromJson(item.getContent(), Response078.TextMessageExt.class);
                    if(txtExt != null){
                        contentText = txtExt.text;
                    }
                }
                txContent.setText(ContactSearchActivity.getSpannableString(contentText, mSearchStr));

                // A missing or differently formatted creation date, or any other exception, leaves
                // the time blank rather than failing the bind.
                try{
                    txTime.setText(DateUtil.timeInfo2(DateUtil.parse(item.getCreatedate(), "yyyy-MM-dd HH:mm:ss")));
                }catch (Exception e){
                    txTime.setText("");
                }
            }
        }
    }

}
