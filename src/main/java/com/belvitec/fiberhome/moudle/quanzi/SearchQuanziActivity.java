/*
 * Searches the locally stored group records as the user types and lists the matches with the
 * keyword highlighted. Each text change builds a where clause from the trimmed keyword, the isAll
 * intent extra, the session's company id and the current user id. It queries QuanZiGroup rows
 * through DataSupport, pinned first and then newest message, and hands them to the inner adapter,
 * which is created on the first non-empty result. The adapter reads the activity's key field to
 * colour matches and its own sizeLevel, refreshed in onResume, to size rows. Tapping a row opens
 * that group's chat and closes the search screen without a transition animation.
 */
package com.belvitec.fiberhome.moudle.quanzi;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belvitec.R;
import com.belvitec.fiberhome.base.BaseActivity;
import com.belvitec.fiberhome.base.MyApplication;
import com.belvitec.fiberhome.base.MyBaseAdapter;
import com.belvitec.fiberhome.base.MyTextSize;
import com.belvitec.fiberhome.database.QuanZiGroup;
import com.belvitec.fiberhome.moudle.quanzi.chat.ChatActivity;
import com.belvitec.fiberhome.moudle.register_login.control.UserSession;
import com.belvitec.fiberhome.util.BaseUtils;
import com.belvitec.fiberhome.util.DateUtil;
import com.belvitec.fiberhome.util.GsonUtils;
import com.belvitec.fiberhome.util.KeyBoardUtils;
import com.belvitec.fiberhome.util.PreferenceUtils;
import com.belvitec.opensource.litepal.crud.DataSupport;
import com.belvitec.opensource.litepal.exceptions.DataSupportException;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 描述 : 圈子搜索界面
 */
public class SearchQuanziActivity extends BaseActivity implements AdapterView.OnItemClickListener , View.OnClickListener {


    @Override
    protected int setContentViewResId() {
        return R.layout.activity_search_quanzi;
    }


    private EditText editText;


    private ActivityAdapter mAdapter;
    private ListView mListView;

    private ImageView icon_delete;

    private TextView tv_cancel;




    @Override
    public void onClick(View v) {
        // Clearing the text also fires afterTextChanged with an empty key, which restores the hint
        // and icon; the delete icon is hidden here because that empty branch never hides it.
        switch (v.getId()){
            //删除文本框中的文字
            case R.id.icon_delete:
                editText.getText().clear();
                icon_delete.setVisibility(View.GONE);
                if(mAdapter != null)
                    mAdapter.clearData();
                break;

            case R.id.tv_cancel:
                //关闭键盘
                KeyBoardUtils.closeKeybordByEditText(editText,context);
                finish();
                break;
        }
    }

    private View empty_view;
    private TextView hintView;
    private ImageView emptyIcon;
    /**
     * Last non-empty trimmed keyword, read by the adapter when highlighting; it is not reset when
     * the box is emptied, but the list is cleared then, so no row is bound with the old value.
     */
    private String key;
    /**
     * Taken from the EXTR_ALL_SEARCH extra: false limits results to groups with isDeleted = 0,
     * true includes deleted ones but excludes type 4.
     */
    private boolean isAll;

    @Override
    protected void onResume() {
        super.onResume();
        // The text-size preference may change while this screen is hidden; storing it lets
        // resetUISize see a level different from each holder's currViewSize and resize rows as
        // they are next bound.
        if(mAdapter != null){
            int mTextSizeLevel = PreferenceUtils.getPrefInt(this, "textsize", MyTextSize.NORMAL.getValue());
            mAdapter.sizeLevel = mTextSizeLevel;
        }
    }

    @Override
    protected void initView() {



        editText = (EditText) findViewById(R.id.et_search);
        icon_delete = (ImageView) findViewById(R.id.icon_delete);
        View empty_view = findViewById(R.id.empty_view);
        icon_delete.setOnClickListener(this);

        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        tv_cancel.setOnClickListener(this);

        mListView = (ListView) findViewById(R.id.mlistview);
        // The list shows empty_view while it has no adapter or the adapter is empty, so the hint
        // and icon below are what the user sees before and between results.
        mListView.setEmptyView(empty_view);

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            /**
             *当输入的编辑框值发生改变时 触发
             *
             * @param s
             */
            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, including the clear() from the delete icon; surrounding
                // spaces are ignored, so "  " counts as empty.
                String key = s.toString().trim();
                if(TextUtils.isEmpty(key)){
                    hintView.setText("搜索更多内容");
                    emptyIcon.setVisibility(View.VISIBLE);
                    if(mAdapter != null)
                        mAdapter.clearData();
                }else{
                    //展示x
                    icon_delete.setVisibility(View.VISIBLE);
                    SearchQuanziActivity.this.key = key;

                    // The two placeholders are both bound to likeKey below, e.g. typing " ab "
                    // gives "%ab%", which matches a createName of "Tab team" or a member list
                    // containing "Abby" only if case matches.
                    String where = "(createName like ? or groupMemberNames like ?)";
                    if(!isAll)
                         where += " and isDeleted = 0";
                    else
                        where += " and type != 4";

                    // Without a company id only groups with a null companyid match; with one, that
                    // company's groups and company-less groups both match.
                    if(TextUtils.isEmpty(UserSession.session().getCompanyId())){
                        where += " and companyid is null";
                    }else{
                        where += " and (companyid = " + UserSession.session().getCompanyId() + " or companyid is null)";
                    }

                    where += " and ownerId = " + MyApplication.getApplication().getUserId_2();

                    String likeKey = "%" + s.toString().trim() + "%";
                    List<QuanZiGroup> newList = null;
                    try {
                         // Pinned groups come first, then the ones with the most recent message.
                         newList = DataSupport.order("isPlacedTop desc, lastMessageDate desc").where(where, likeKey, likeKey).find(QuanZiGroup.class);
                    }catch(DataSupportException e){
                        // On a query failure the previous results stay on screen unchanged.
                        return;
                    }
                    // The first non-empty result creates and attaches the adapter; later results
                    // only swap its list.
                    if(newList != null && newList.size() > 0){
                        if( mAdapter != null){
                            mAdapter.setData(newList);
                        }else{
                            mAdapter = new ActivityAdapter(SearchQuanziActivity.this,newList);
                            mListView.setAdapter(mAdapter);
                            // The size level must be read here too, because onResume ran before
                            // any adapter existed.
                            int mTextSizeLevel = PreferenceUtils.getPrefInt(SearchQuanziActivity.this, "textsize", MyTextSize.NORMAL.getValue());
                            mAdapter.sizeLevel = mTextSizeLevel;
                        }
                    }else{
                        // With no match the list is emptied so the empty view shows, with the "no
                        // results" hint and no icon.
                        if(mAdapter != null)
                            mAdapter.clearData();
                        hintView.setText("没有搜索到相关结果");
                        emptyIcon.setVisibility(View.GONE);
                    }
                }

            }
        });


        mListView.setOnItemClickListener(this);


        // Read after the watcher is attached; that is enough because the watcher only reads isAll
        // when text changes.
        isAll = getIntent().getBooleanExtra(EXTR_ALL_SEARCH,false);

        // These must be assigned before any text change reaches the watcher, which dereferences
        // both.
        hintView = (TextView) getViewById(R.id.search_hint);
        emptyIcon = getViewById(R.id.empty_icon);

    }

    /**
     * Intent extra key for the boolean that widens the search to deleted groups.
     */
    public static  final String EXTR_ALL_SEARCH = "isAll" ;

    @Override
    protected void initData() {


    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


        // Items come from the adapter's current list, so position matches the rows just shown;
        // finishing keeps the search screen out of the back stack.
        ChatActivity.intoChat(this, mAdapter.getItem(position).getGroupId(), mAdapter.getItem(position).isLuckyDraw());
        finish();
    }

    @Override
    public void finish() {
        // Passing 0 for both animations right after finish suppresses the exit transition.
        super.finish();

        //Activity退出的时候不要动画
        overridePendingTransition(0, 0);
    }

    /**
     * Caches one row's views; currViewSize records the size level last applied to this row,
     * starting at 0, so sizing and logo refresh happen only when the level differs.
     */
    class ViewHolder {

        int currViewSize;



        View itemView;
        TextView txGroupName;
        TextView txContent;
        TextView txTime;
        TextView txUnread;
        GroupLogoView viewGroupLogo;

        View viewDonotDisturb;
        ImageView imgGroupState;
        ImageView imgMessageState;


        QuanZiGroup quanziGroup;
    }

    /**
     * Binds QuanZiGroup rows for the search list, using the inherited list field and context.
     */
    class ActivityAdapter extends MyBaseAdapter<QuanZiGroup> {


        /**
         * One LayoutParams object shared by every row's logo view; resetUISize mutates it and
         * assigns it, so all logos end up with the most recently applied size.
         */
        private  FrameLayout.LayoutParams lpGroupIcon = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);



        public ActivityAdapter(Context context,List<QuanZiGroup> list) {
            super(context,list);
        }

        public void setData(List<QuanZiGroup> dataList) {
            // Replaces the list reference, so later clearData calls clear the query result list
            // itself.
            this.list = dataList;
            notifyDataSetChanged();
        }

        public void clearData() {
            // Clears in place; the ListView then falls back to its empty view.
            list.clear();
            notifyDataSetChanged();
        }

        /**
         * Set from the outer activity, both on creation and in onResume.
         */
        private int sizeLevel;

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder viewHolder;
            // A recycled row reuses its holder from the tag; a new row inflates the layout and
            // looks up each view once.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = View.inflate(context, R.layout.recylcer_quanzi_group, null);
                viewHolder.viewGroupLogo = (GroupLogoView) convertView.findViewById(R.id.view_group_logo);

                viewHolder.itemView = convertView.findViewById(R.id.itemView);
                viewHolder.txGroupName = (TextView) convertView.findViewById(R.id.tx_group_name);
                viewHolder.txTime = (TextView) convertView.findViewById(R.id.tx_time);
                viewHolder.txContent = (TextView) convertView.findViewById(R.id.tx_content);
                viewHolder.txUnread = (TextView) convertView.findViewById(R.id.tx_unread);
                viewHolder.viewDonotDisturb = convertView.findViewById(R.id.tx_unread_donot_disturb);
                viewHolder.imgGroupState = (ImageView) convertView.findViewById(R.id.img_group_state);
                viewHolder.imgMessageState = (ImageView) convertView.findViewById(R.id.img_message_state);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            final QuanZiGroup group = list.get(position);
            viewHolder.quanziGroup = group;


            viewHolder.quanziGroup = group;

            // Colours each literal occurrence of the keyword inside the creator name.
            viewHolder.txGroupName.setText(matcherSearchTitle(Color.parseColor("#017AFF"), group.getCreateName(), key));

            try {
                // Any failure, such as a null or differently formatted date, leaves the time blank
                // instead of breaking the row.
                viewHolder.txTime.setText(DateUtil.timeInfo2(DateUtil.parse(group.getLastMessageDate(), "yyyy-MM-dd HH:mm:ss")));
            } catch (Exception e) {

                viewHolder.txTime.setText("");
            }


            {

                final GroupLogoView logoView =  viewHolder.viewGroupLogo;
                // Tagging the logo with the pic string lets the posted runnable detect that a
                // recycled view now belongs to another group: the stale runnable clears the logo
                // and the newer one draws it.
                logoView.setTag(group.getUsersPic());


                // Computed before resetUISize at the end of this method updates currViewSize;
                // after that call the two would always be equal.
                final  boolean refreshLogo = viewHolder.currViewSize != sizeLevel;
                viewHolder.viewGroupLogo.post(new Runnable() {
                    @Override
                    public void run() {
                        String pic = group.getUsersPic();
                        if(TextUtils.isEmpty(pic)  || !pic.equals(logoView.getTag())){
                            logoView.setImageDatas(null);
                        }else{
                            // The pic string holds several image entries joined by '#', split here
                            // into an array for the composite logo.
                            logoView.setImageDatas(group.getUsersPic().split("#"),refreshLogo);
                        }
                    }
                });

            }



            // Recycled rows may still show a previous group's state, so these are reset on every
            // bind.
            viewHolder.imgMessageState.setVisibility(View.GONE);
            viewHolder.viewDonotDisturb.setVisibility(View.GONE);
            viewHolder.txUnread.setVisibility(View.GONE);

            // Member line with the keyword highlighted, or null when no member name contains the
            // keyword.
            SpannableString txtContent =  matcherGroupMemberNames(Color.parseColor("#017AFF"), group.getGroupMemberNames(), key);
            if(txtContent != null){
                viewHolder.txContent.setText(txtContent);
            }else{
                viewHolder.txContent.setText("");

            }

            if(group.isDonotDisturb()){
                viewHolder.imgGroupState.setVisibility(View.VISIBLE);
            }else {
                viewHolder.imgGroupState.setVisibility(View.INVISIBLE);
            }

            {
                // The stored last-message info may override the member line: type 1 replaces it
                // with HTML content, type 2 shows the editing icon and the draft text, type 3
                // prepends content to it; other types keep the member line.
                if (!TextUtils.isEmpty(group.getLastMessageContentInfo())) {
                    QuanZiController.MessageContentInfo mMessageContentInfo = GsonUtils.fromJson(group.getLastMessageContentInfo(), QuanZiController.MessageContentInfo.class);
                    // If the value is not JSON it is wrapped as type 0, which no case handles, so
                    // the member line stays.
                    if(mMessageContentInfo == null){//有可能直接保存的是文本
                        mMessageContentInfo = new QuanZiController.MessageContentInfo(0,group.getLastMessageContentInfo());
                    }
                    viewHolder.imgMessageState.setVisibility(View.GONE);
                    switch (mMessageContentInfo.type) {
                        case 1:
                            viewHolder.txContent.setText(Html.fromHtml(mMessageContentInfo.content));
                            break;
                        case 2://draft
                            viewHolder.imgMessageState.setVisibility(View.VISIBLE);
                            viewHolder.imgMessageState.setImageResource(R.drawable.ic_chat_editing);
                            FhAtSpanEditView.DraftGson draft = GsonUtils.fromJson(mMessageContentInfo.content, FhAtSpanEditView.DraftGson.class);
                            // If the draft content does not parse, the member line set above
                            // remains.
                            if(draft != null){
                                viewHolder.txContent.setText(draft.content);
                            }
                            break;
                        case 3:
                            // String concatenation turns the highlighted member line into plain
                            // text before HTML parsing, so its colour spans are not kept.
                            viewHolder.txContent.setText(Html.fromHtml(mMessageContentInfo.content + viewHolder.txContent.getText()));
                            break;


                    }
                }
            }

            // Pinned groups get a different background selector.
            viewHolder.itemView.setBackgroundResource(group.isPlacedTop() ? R.drawable.selector_quanzi_istop : R.drawable.selector_quanzi_normal);

            // Runs last so every text set above receives the row's current size.
            resetUISize(viewHolder);
            return convertView;
        }

        /**
         * 前 关键字匹配过滤
         *
         * @param colorId
         * @param text
         * @param matcherText
         * @return
         */
        public SpannableString matcherSearchTitle(int colorId, String text, String matcherText) {
            // Pattern.quote makes the keyword literal, so "." or "(" match themselves; matching is
            // case-sensitive, e.g. text "abcab" with key "ab" gets spans [0,2) and [3,5).
            SpannableString s = new SpannableString(text);
            Pattern p = Pattern.compile(Pattern.quote(matcherText));
            //按字面文本生成一个pattern
            Matcher m = p.matcher(s);
            //通过pattern.matcher(msg);方法生成一个 matcher对象，接下来就可以使用这个对象进行一系列的匹配查找工作
            while (m.find()) {
                //使用find()方法查找下一个匹配的对象
                int start = m.start();
                //使用start()方法获取该对象的开始位置
                int end = m.end();
                s.setSpan(new ForegroundColorSpan(colorId), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                //使用end()方法获取该对象的结束位置，Spanned.SPAN_EXCLUSIVE_EXCLUSIVE 表示在开始和结束位置插入的文字都不会具有该样式。
            }
            return s;
            //最后得到的 s 就是一个 SpannableString对象，我们可以直接把它应用于TextView中。
        }


        /**
         * 匹配联系人列表
         *
         * @param colorId
         * @param matcherText 匹配的关键字
         * @return
         */
        public SpannableString matcherGroupMemberNames(int colorId, String contacMemberNames, String matcherText) {



            if(!TextUtils.isEmpty(contacMemberNames)){
                SpannableString result;
                // Names are split on single spaces and only the first one containing the keyword
                // is shown, e.g. "Li Alan Bob" with key "la" gives "包含: Alan".
                String names[] = contacMemberNames.split(" ");
                for( String item : names){
                    if(item.indexOf(matcherText) != -1){
                        String prefix = "包含: ";
                        StringBuffer str = new StringBuffer(prefix);
                        str.append(item);
                        String name = str.toString();
                        result = new SpannableString(name);
                        //只在前缀之后的名字部分标记关键字
                        int end;
                        // Searching starts after the prefix so its characters are never coloured;
                        // continuing from end gives non-overlapping matches, e.g. "包含: Alan" with
                        // "la" colours [5,7).
                        for (int start = name.indexOf(matcherText, prefix.length()); start != -1; start = name.indexOf(matcherText, end)) {
                            end = start + matcherText.length();
                            if (end > name.length()) {
                                return result;
                            }
                            result.setSpan(new ForegroundColorSpan(colorId), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                        return result;
                    }
                }
            }

            // Null for empty names or no containing name; the caller then shows an empty line.
            return null;

        }


        /**
         * 重置ui大小
         * @param viewHolder
         */
        private void resetUISize(ViewHolder viewHolder){

                // Work is skipped when this row was already sized for the current level; otherwise
                // the level is recorded first so the next bind skips it.
                if(viewHolder.currViewSize != sizeLevel) {
                    viewHolder.currViewSize = sizeLevel;

                    // The shared params get a 12-unit right margin on every resize, then width and
                    // height are set equal per level below.
                    lpGroupIcon.setMargins(0, 0, BaseUtils.dip(12), 0);

                    if(sizeLevel == MyTextSize.LARGER.getValue()){

                        viewHolder.itemView.setMinimumHeight(BaseUtils.dip(75));

                        lpGroupIcon.width=BaseUtils.dip(52);
                        lpGroupIcon.height=lpGroupIcon.width;
                        viewHolder.viewGroupLogo.setLayoutParams(lpGroupIcon);

                        viewHolder.txGroupName.setTextSize(18);
                        viewHolder.txContent.setTextSize(15);
                        viewHolder.txTime.setTextSize(13);


                    }else if(sizeLevel == MyTextSize.LARGEST.getValue()){

                        viewHolder.itemView.setMinimumHeight(BaseUtils.dip(81));

                        lpGroupIcon.width=BaseUtils.dip(55);
                        lpGroupIcon.height=lpGroupIcon.width;
                        viewHolder.viewGroupLogo.setLayoutParams(lpGroupIcon);

                        viewHolder.txGroupName.setTextSize(19);
                        viewHolder.txContent.setTextSize(16);
                        viewHolder.txTime.setTextSize(13);

                    }else if(sizeLevel == MyTextSize.SMALLER.getValue()){

                        viewHolder.itemView.setMinimumHeight(BaseUtils.dip(64));

                        lpGroupIcon.width=BaseUtils.dip(45);
                        lpGroupIcon.height=lpGroupIcon.width;
                        viewHolder.viewGroupLogo.setLayoutParams(lpGroupIcon);

                        viewHolder.txGroupName.setTextSize(16);
                        viewHolder.txContent.setTextSize(13);
                        viewHolder.txTime.setTextSize(11);

                    }else{

                        // Covers NORMAL and any unrecognised level value with the default row
                        // size.
                        viewHolder.itemView.setMinimumHeight(BaseUtils.dip(69));

                        lpGroupIcon.width=BaseUtils.dip(48);
                        lpGroupIcon.height=lpGroupIcon.width;
                        viewHolder.viewGroupLogo.setLayoutParams(lpGroupIcon);

                        viewHolder.txGroupName.setTextSize(17);
                        viewHolder.txContent.setTextSize(14);
                        viewHolder.txTime.setTextSize(12);

                    }

                }
        }
    }

}
