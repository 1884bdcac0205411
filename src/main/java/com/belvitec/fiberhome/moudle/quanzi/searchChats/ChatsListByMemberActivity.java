/*
 * Lists the messages one member posted in one group, fetched from QuanZiController when the screen
 * is set up, and shows a "no results" hint when there are none. ChatsAdapter renders each message
 * with the sender's avatar, name, a brief preview and a relative time. Tapping a row opens
 * HistoryChatActivity for the group at that message's creation date. The user id and group id
 * arrive as string extras set by toActivity.
 */
package com.belvitec.fiberhome.moudle.quanzi.searchChats;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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
import com.belvitec.fiberhome.base.BaseActivity;
import com.belvitec.fiberhome.database.QuanZiChatMessage;
import com.belvitec.fiberhome.http.ResServer;
import com.belvitec.fiberhome.http.response.Response078;
import com.belvitec.fiberhome.moudle.quanzi.GroupLogoView;
import com.belvitec.fiberhome.moudle.quanzi.QuanZiController;
import com.belvitec.fiberhome.util.DateUtil;
import com.belvitec.opensource.glide.GlideCircleTransform;

import java.util.ArrayList;
import java.util.List;

public class ChatsListByMemberActivity extends BaseActivity {

    private TextView noResultsTV;

    private ListView mListView;

    private ChatsAdapter adapter;

    private String userId;

    private String groupdId;

    /**
     * Replaced wholesale in initData. It may end up null, which getCount treats as empty.
     */
    private List<QuanZiChatMessage> mSearchChatsList = new ArrayList<>();

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_chats_bymember;
    }

    @Override
    protected void initView() {
        addLeftReturnMenu();
        mListView = (ListView) findViewById(R.id.list_search_chats);
        noResultsTV = (TextView) findViewById(R.id.tx_result_hint);
        noResultsTV.setText("无结果");
    }

    @Override
    protected void initData() {
        userId = getIntent().getStringExtra("userId");
        groupdId = getIntent().getStringExtra("groupdId");
        // Fetched directly in initData rather than through the background executor used elsewhere.
        mSearchChatsList = QuanZiController.getMessageList(userId, groupdId);
        // Null and empty both show the hint. The adapter is still attached and simply reports zero
        // rows.
        if (mSearchChatsList == null || mSearchChatsList.size() == 0) {
            noResultsTV.setVisibility(View.VISIBLE);
        } else {
            noResultsTV.setVisibility(View.GONE);
        }
        adapter = new ChatsAdapter();
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The message's creation date string is passed on as the selected date.
                // Long.valueOf throws NumberFormatException if the group id extra is missing or
                // not numeric.
                QuanZiChatMessage chat = (QuanZiChatMessage) adapter.getItem(position);
                String selectDateStr = chat.getCreatedate();
                HistoryChatActivity.startActivity(context, Long.valueOf(groupdId), selectDateStr, true);
            }
        });
    }

    public static void toActivity(Context context, String userId, String groupdId) {
        // A null context is ignored and nothing is started.
        if (context != null) {
            Intent intent = new Intent(context, ChatsListByMemberActivity.class);
            intent.putExtra("userId", userId);
            intent.putExtra("groupdId", groupdId);
            context.startActivity(intent);
        }
    }

    class ChatsAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Covers the null list left by initData; getItem and getView are only called for
            // positions below this count.
            return mSearchChatsList == null ? 0 : mSearchChatsList.size();
        }

        @Override
        public Object getItem(int i) {
            return mSearchChatsList.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Positions double as ids, since rows have no id of their own here.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ChatViewHolder holder = null;
            // Inflates only when no recycled view is offered. The holder is stored in the tag so
            // reused rows skip the findViewById lookups.
            if (null == view) {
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
            TextView txTime;
            ImageView imgMessageState;
            GroupLogoView viewGroupLogo;
            ImageView avatar;
            TextView txGroupName;
            TextView txContent;
            View viewDonotDisturb;

            /**
             * Text colours are set here, once per inflated row, because they do not depend on the
             * message.
             */
            ChatViewHolder(View view) {
                viewGroupLogo = (GroupLogoView) view.findViewById(R.id.view_group_logo);
                avatar = (ImageView) view.findViewById(R.id.view_group_logo2);
                txGroupName = (TextView) view.findViewById(R.id.tx_group_name);
                txGroupName.setTextColor(Color.parseColor("#999999"));
                txTime = (TextView) view.findViewById(R.id.tx_time);
                txContent = (TextView) view.findViewById(R.id.tx_content);
                txContent.setTextColor(Color.BLACK);
                viewDonotDisturb = view.findViewById(R.id.tx_unread_donot_disturb);
                imgMessageState = (ImageView) view.findViewById(R.id.img_message_state);
            }

            public void bindView(QuanZiChatMessage item) {
                // Hides the group-oriented parts of the shared row layout and shows the single
                // avatar, so each row stands for one person rather than a group.
                viewGroupLogo.setVisibility(View.GONE);
                viewDonotDisturb.setVisibility(View.GONE);
                viewGroupLogo.setVisibility(View.GONE);
                imgMessageState.setVisibility(View.GONE);
                avatar.setVisibility(View.VISIBLE);

                // ResServer makes the avatar URL absolute, and the image is drawn as a circle with
                // a placeholder until it loads. The disk cache is skipped, so images are never
                // stored on disk.
                Glide.with(context)
                        .load(ResServer.getAbsResUrl(item.getTxpic(), true))
                        .placeholder(R.drawable.default_touxiang)
                        .bitmapTransform(new GlideCircleTransform(context))
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(avatar);
                txGroupName.setText(item.getUsername());

                // The preview is derived from both the message type and its content.
                String contentText = Response078.Chat.getChatBriefMessage(item.getType(), item.getContent());
                txContent.setText(contentText);
                // A date that does not parse as yyyy-MM-dd HH:mm:ss blanks the time instead of
                // failing. Setting "" also clears a time left over on a recycled row.
                try {
                    txTime.setText(DateUtil.timeInfo2(DateUtil.parse(item.getCreatedate(), "yyyy-MM-dd HH:mm:ss")));
                } catch (Exception e) {
                    txTime.setText("");
                }
            }
        }
    }

}
