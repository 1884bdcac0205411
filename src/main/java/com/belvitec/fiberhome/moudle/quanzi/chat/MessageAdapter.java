/*
 * Supplies a ListView with a chat conversation. Position 0 always holds a fixed loading header
 * (freshChat), and positions 1 to n hold the messages in list order. getView builds or reuses a
 * MsgViewHolder and binds the message, edit selection and a timestamp shown only after gaps longer
 * than a minute. Messages arrive through set, addMsg, addClusterMsg and addHistory; history is
 * prepended, new messages are appended. After clearSignMessage, sign messages (contenttype 6) from
 * other users are filtered out. The earliest and latest messages are then tracked in mTopMsg and
 * mLastRecMsg instead of being read from the list.
 */
package com.belvitec.fiberhome.moudle.quanzi.chat;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.belvitec.fiberhome.base.MyApplication;
import com.belvitec.fiberhome.base.MyTextSize;
import com.belvitec.fiberhome.http.response.Response078.Chat;
import com.belvitec.fiberhome.util.DateUtil;
import com.belvitec.fiberhome.util.PreferenceUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class MessageAdapter extends BaseAdapter {

    private final Context mContext;
    private final List<Chat> messageCollection;
    private final LayoutInflater mInflater;
    /**
     * Every holder ever created by getView, kept so updateItemDisplay can rebind a visible row
     * without a full refresh. Only clear empties it.
     */
    private List<MsgViewHolder> viewHolders = new ArrayList<MsgViewHolder>();
    /**
     * Header row object. Only its sendState is used: 1 while loading, 2 when loading has stopped.
     */
    private Chat freshChat = new Chat();
    private int userId;
    private MsgViewListener msgViewListener;
    private boolean isCompanyGroup;//公司专用，聊天内容特殊处理
    private int mGroupType;

    /*
     * 用于标识是否清除了签到消息
     */
    private boolean isClearSignMsg = false;

    private int sizeLevel;

    /*
     * 用于保存最后一条消息
     */
    private Chat mLastRecMsg = null;

    /**
     * Earliest message of the last history or set batch, used for paging once sign messages may
     * have been removed from the list.
     */
    private Chat mTopMsg = null;

    private boolean mEditable;

    private List<Chat> mSelectedChatList = new ArrayList<>();

    public MessageAdapter(Context context, boolean isCompanyGroup, MsgViewListener msgViewListener, int groupType) {
        mContext = context;
        messageCollection = new ArrayList<>();
        // The user id must be numeric, or parseInt throws and the adapter cannot be built.
        userId = Integer.parseInt(MyApplication.getApplication().getUserId_2());
        mInflater = LayoutInflater.from(context);
        this.msgViewListener = msgViewListener;
        this.isCompanyGroup = isCompanyGroup;
        mGroupType = groupType;

        sizeLevel = PreferenceUtils.getPrefInt(context, "textsize", MyTextSize.NORMAL.getValue());
    }


    @Override
    public int getCount() {
        // The extra row is the loading header at position 0.
        return messageCollection.size() + 1;
    }

    @Override
    public Chat getItem(int position) {
        // Messages are offset by one because of the header. For example, position 3 returns
        // messageCollection index 2.
        return position == 0 ? freshChat : messageCollection.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // The header is always type 0. Every type Chat.getViewType returns must stay below
        // getViewTypeCount, which ListView requires.
        return position == 0 ? 0 : getItem(position).getViewType(userId);
    }

    @Override
    public int getViewTypeCount() {
        return 124;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        final int mViewType = getItemViewType(position);
        final Chat msg = getItem(position);
        MsgViewHolder msgViewHolder = null;
        if (view == null) {
            // Each new holder goes into the registry used by updateItemDisplay.
            msgViewHolder = MsgViewHolderFactory.buildViewHolder(mInflater, mViewType, viewGroup, sizeLevel, msgViewListener);
            viewHolders.add(msgViewHolder);
            view = msgViewHolder.view;
        } else {
            // Expects a recycled view's tag to be the holder that was created for it.
            msgViewHolder = (MsgViewHolder) view.getTag();
        }
        msgViewHolder.isCompanyGroup = isCompanyGroup;
        msgViewHolder.groupType = mGroupType;
        msgViewHolder.setEditable(mEditable);
        // The header gets index -1, so the time branch below finds no previous message and changes
        // nothing for it.
        int msgIndex = position - 1;
        if (msg != null) {
            msgViewHolder.setMsgObj(msg, msgIndex);
            if (mEditable) {
                msgViewHolder.setSelected(mSelectedChatList.contains(msg));
            }
            if (msgViewHolder instanceof MsgTimeDelegate) {
                MsgTimeDelegate wrapper = (MsgTimeDelegate) msgViewHolder;
                // The first message always shows its time.
                if (msgIndex == 0) {
                    wrapper.showMsgTime(true);
                } else {
                    int mlast = msgIndex - 1;
                    if (mlast >= 0 && mlast < messageCollection.size()) {
                        Chat lastChat = messageCollection.get(mlast);
                        long interval;
                        // A previous message with no date counts as a long gap (999 seconds), so
                        // the time is shown.
                        if (TextUtils.isEmpty(lastChat.createdate)) {
                            interval = 999;
                        } else {
                            interval = 0;
                            try {
                                // If parsing throws, the interval stays 0 and the time is hidden.
                                interval = DateUtil.intervalSeconds(msg.createdate, lastChat.createdate, "yyyy-MM-dd HH:mm:ss");
                            } catch (Exception e) {
                            }
                        }
                        // Gaps of up to 60 seconds hide the time. For example, a 45-second gap
                        // hides it and a 61-second gap shows it.
                        if (interval <= 60) {
                            wrapper.showMsgTime(false);
                        } else {
                            wrapper.showMsgTime(true);
                        }
                    }
                }
            }
        }

        return view;
    }

    public Context getContext() {
        return mContext;
    }

    private Chat freshMsg() {
        return freshChat;
    }

    public boolean containMsg(Chat chat) {
        return messageCollection.contains(chat);
    }

    public void setEditable(boolean editable) {
        mEditable = editable;
        // Leaving edit mode drops the selection. The refresh then rebinds every row with the new
        // editable state.
        if (!editable) {
            mSelectedChatList.clear();
        }
        notifyDataSetChanged();
    }

    public void onMsgSelectedClick(Chat msg, boolean isSelected) {
        if (isSelected) {
            // The contains check keeps the selection free of duplicates.
            if (!mSelectedChatList.contains(msg)) {
                mSelectedChatList.add(msg);
            }
        } else {
            mSelectedChatList.remove(msg);
        }
    }

    /**
     * Returns the live list, so callers see later selection changes.
     */
    public List<Chat> getSelectedChatList() {
        return mSelectedChatList;
    }

    public int indexOfMsg(Chat chat) {
        return chat != null ? messageCollection.indexOf(chat) : -1;
    }

    public Chat topMsg() {
        Chat chat = null;
        if (messageCollection.size() > 0) {
            chat = messageCollection.get(0);
            // A first message of contenttype 21 is skipped when a second one exists. A list
            // holding only that message still returns it.
            if (chat.contenttype == 21 && messageCollection.size() != 1) {
                chat = messageCollection.get(1);
            }
        }
        return chat;
    }

    public Chat getTopMsgFromList(List<Chat> chatList) {
        Chat chat = null;
        if (chatList.size() > 0) {
            chat = chatList.get(0);
            if (chat.contenttype == 21 && chatList.size() != 1) {
                chat = chatList.get(1);
            }
        }
        return chat;
    }

    public String getEarlyMessageDate() {
        Chat c = null;
        // Once sign messages are cleared, the list may have lost its earliest entry. The saved
        // mTopMsg is used instead.
        if (!isClearSignMsg) {
            c = topMsg();
        } else {
            c = mTopMsg;
        }
        return (c != null ? c.createdate : null);
    }

    public long getEarlyMessageChatid() {
        Chat c = null;
        if (!isClearSignMsg) {
            c = topMsg();
        } else {
            c = mTopMsg;
        }
        // Returns -1 when there is no message to page from.
        return (c != null ? c.chatid : -1);
    }

    public String topMsgDate() {
        Chat c = topMsg();
        return c != null ? c.createdate : null;
    }

    /**
     * The last and top messages are saved before type 6 messages are removed, so paging still
     * starts from the true ends. Nothing in this class resets isClearSignMsg.
     */
    public void clearSignMessage() {
        isClearSignMsg = true;
        mLastRecMsg = getLastMessageFromCollection();
        mTopMsg = topMsg();
        for (Iterator<Chat> iterator = messageCollection.iterator(); iterator.hasNext(); ) {
            Chat msg = iterator.next();
            if (msg.contenttype == 6) {
                iterator.remove();
            }
        }
        notifyDataSetChanged();
    }

    public Chat getMsg(long chatid) {
        for (Iterator<Chat> iterator = messageCollection.iterator(); iterator.hasNext(); ) {
            Chat chat = iterator.next();
            if (chat.chatid == chatid) {
                return chat;
            }
        }
        return null;
    }

    private Chat getLastMessageFromCollection() {
        return messageCollection.size() > 0 ? messageCollection.get(messageCollection.size() - 1) : null;
    }

    /**
     * After clearing, returns the last message received, even one that was filtered out of the
     * list.
     */
    public Chat getLastMessage() {
        return isClearSignMsg ? mLastRecMsg : getLastMessageFromCollection();
    }

    public List<Chat> getImgList() {
        List<Chat> picUrls = new ArrayList<Chat>();
        for (int i = 0; i < messageCollection.size(); i++) {
            Chat c = messageCollection.get(i);
            // Only picture messages (contenttype 2) with a non-empty file URL are collected.
            if (2 == messageCollection.get(i).contenttype && !TextUtils.isEmpty(c.fileurl)) {
                picUrls.add(c);
            }
        }
        return picUrls;
    }


    public void updateItemDisplay(Chat msg) {
        if (msg == null) {
            return;
        }
        // Matching uses Chat.equals. The stored last message is replaced by the newer object.
        if (msg.equals(mLastRecMsg)) {
            mLastRecMsg = msg;
        }
        boolean finded = false;
        for (MsgViewHolder msgViewHolder : viewHolders) {
            Chat oldMsg = msgViewHolder.getMsgObj();
            // A holder still attached to a message that has left the list is skipped.
            if (msg.equals(oldMsg)) {
                int i = messageCollection.indexOf(msg);
                if (i == -1) {
                    continue;
                }
                finded = true;

                messageCollection.set(i, msg);
                // A changed content type can change the view type, so every row is rebuilt.
                // Otherwise only this holder is rebound.
                if (oldMsg.contenttype != msg.contenttype) {
                    notifyDataSetChanged();
                } else {
                    msgViewHolder.setMsgObj(msg, messageCollection.indexOf(msg));
                }
                break;
            }
        }
        // With no holder bound to the message, only the list entry is replaced. The next getView
        // shows the new data.
        if (!finded) {
            int i = messageCollection.indexOf(msg);
            if (i != -1) {
                messageCollection.set(i, msg);
            }
        }
    }

    public void addMsg(Chat msg) {
        if (msg == null) {
            return;
        } else {
            // Set even when the message is filtered out below, so getLastMessage still reports it.
            mLastRecMsg = msg;
        }
        // After clearing, sign messages are kept only when the current user sent them. Duplicates
        // are ignored.
        if (!isClearSignMsg || msg.contenttype != 6 || msg.userid == Long.parseLong(MyApplication.getApplication().getUserId_2())) {
            if (!messageCollection.contains(msg)) {
                messageCollection.add(msg);
                notifyDataSetChanged();
            }
        }
    }

    void addMsg(Chat msg, boolean needSort) {
        if (msg == null) {
            return;
        } else {
            mLastRecMsg = msg;
        }
        if (!isClearSignMsg || msg.contenttype != 6 || msg.userid == Long.parseLong(MyApplication.getApplication().getUserId_2())) {
            if (!messageCollection.contains(msg)) {
                messageCollection.add(msg);
                if (needSort) {
                    // Sorts by comparing createdate strings, with null dates last. This is
                    // chronological only for zero-padded fixed-width timestamps. The sort is
                    // stable, so equal dates keep their order.
                    Collections.sort(messageCollection, new Comparator<Chat>() {
                        @Override
                        public int compare(Chat chat, Chat t1) {
                            if (chat.createdate == null) {
                                return t1.createdate == null ? 0 : 1;
                            }
                            return t1.createdate == null ? -1 : chat.createdate.compareTo(t1.createdate);
                        }
                    });
                }
                notifyDataSetChanged();
            }
        }
    }


    /**
     * Appends without checking for duplicates or sign messages. An empty list leaves mLastRecMsg
     * unchanged but still refreshes.
     */
    public void addClusterMsg(List<Chat> chat) {
        if (chat == null) {
            return;
        } else {
            if (chat.size() > 0) {
                mLastRecMsg = chat.get(chat.size() - 1);
            }
        }
        messageCollection.addAll(chat);
        notifyDataSetChanged();
    }

    public void addHistory(List<Chat> chatList) {
        if (chatList != null && chatList.size() > 0) {
            // Taken from the batch before filtering, so it can be a duplicate or a sign message.
            mTopMsg = getTopMsgFromList(chatList);
            // Removes entries from the caller's list in place, so that list must support removal.
            for (Iterator<Chat> iChatList = chatList.iterator(); iChatList.hasNext(); ) {
                Chat hc = iChatList.next();
                if (messageCollection.contains(hc)) {
                    iChatList.remove();// 移除重复的
                } else if (isClearSignMsg) {
                    if (hc.contenttype == 6) {
                        iChatList.remove();
                    }
                }
            }
            messageCollection.addAll(0, chatList);
        }
        // This call also serves as the refresh for the prepended history, and it runs even for an
        // empty batch.
        stopLoading();
    }

    public void set(List<Chat> chatList, boolean loading) {
        // A null list leaves everything unchanged, including the loading header.
        if (chatList != null) {
            messageCollection.clear();
            if (isClearSignMsg) {
                mTopMsg = getTopMsgFromList(chatList);
                for (Chat msg : chatList) {
                    if (msg.contenttype != 6) {
                        messageCollection.add(msg);
                    }
                }
            } else {
                messageCollection.addAll(chatList);
            }
            if (chatList.size() > 0) {
                // Taken from the unfiltered list, so it can be a sign message that was not added.
                mLastRecMsg = chatList.get(chatList.size() - 1);
            }
            Chat tmpTopLoading = freshMsg();
            tmpTopLoading.sendState = loading ? 1 : 2;
            notifyDataSetChanged();
        }
    }

    public void moveToBottom(Chat chat) {
        if (chat != null) {
            // Removes the first equal entry and appends the message. A message not in the list is
            // simply appended.
            messageCollection.remove(chat);
            messageCollection.add(chat);
            mLastRecMsg = chat;
            notifyDataSetChanged();
        }
    }

    public void deleteMsg(Chat msg) {
        if (msg != null) {
            int index = messageCollection.indexOf(msg);
            if (index >= 0) {
                messageCollection.remove(index);
                notifyDataSetChanged();
            }
            // Recomputed from the list even when nothing was removed. This replaces any filtered
            // last message saved earlier.
            mLastRecMsg = getLastMessageFromCollection();
        }
    }

    public void stopLoading() {
        freshMsg().sendState = 2;
        notifyDataSetChanged();
    }

    public void startLoading() {
        freshMsg().sendState = 1;
        notifyDataSetChanged();
    }

    /**
     * The header row stays, so getCount becomes 1. Sign clearing and the saved top and last
     * messages are left as they were.
     */
    public void clear() {
        messageCollection.clear();
        viewHolders.clear();
        notifyDataSetChanged();
    }
}
