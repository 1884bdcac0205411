/*
 * Shows a group's chat history positioned at a searched date, reusing the chat screen but ignoring
 * chat-state refresh events and skipping the unread-message view. startActivity packs the group
 * id, the date and an animation flag into the intent. loadHistoryMsgAsync reads the date and flag
 * back, loads the messages before and after that date on a background executor, and merges them
 * into one list. The main-thread callback then replaces the adapter contents and scrolls to the
 * boundary between the two parts.
 */
package com.belvitec.fiberhome.moudle.quanzi.searchChats;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.belvitec.fiberhome.base.AsyncRunnable;
import com.belvitec.fiberhome.base.BGTaskExecutors;
import com.belvitec.fiberhome.database.QuanZiChatMessage;
import com.belvitec.fiberhome.http.response.Response078;
import com.belvitec.fiberhome.model.Event;
import com.belvitec.fiberhome.moudle.quanzi.QuanZiController;
import com.belvitec.fiberhome.moudle.quanzi.chat.ChatActivity;
import com.belvitec.fiberhome.moudle.quanzi.chat.VoiceControl;

import java.util.ArrayList;
import java.util.List;

public class HistoryChatActivity extends ChatActivity {

    /**
     * The searchCreateDate and showAnimation keys must match the ones loadHistoryMsgAsync reads
     * back; renaming either side makes those lookups fall back to null and false.
     */
    public static void startActivity(Context context, long groupId, String searchDate, boolean showSearchAnimation){

        Bundle bundle = new Bundle();
        Intent intent = new Intent(context, HistoryChatActivity.class);
        intent.putExtra("groupid", groupId);
        intent.putExtra("searchCreateDate", searchDate);
        intent.putExtra("showAnimation", showSearchAnimation);

        context.startActivity(intent);

    }


    @Override
    public void initView() {
        super.initView();
        // Runs after super.initView so that it removes the right-hand menu items the parent screen
        // has already added.
        titleView.removeAllRightMenu(false);
    }

    @Override
    public void onEventMainThread(Event.RefreshChatState event) {
        //历史聊天，不处理聊天状态刷新
    }


    @Override
    protected void initUnreadView() {
        //历史聊天，不处理未读消息
    }

    @Override
    protected void loadHistoryMsgAsync() {
        final String searchDate = getIntent().getStringExtra("searchCreateDate");
        final boolean showAnim = getIntent().getBooleanExtra("showAnimation", false);
        BGTaskExecutors.executors().post(new AsyncRunnable<SearchedChatsClass>() {
            @Override
            public void postForeground(SearchedChatsClass result) {
                isCanOrNeedPullToRefresh = true;
                adapter.set(result.chatList, false);
                int goToPos = result.movePos;
                // movePos is the count of earlier messages, so with 5 of them the first message
                // from the searched date sits at adapter index 5, and the selection passed here is
                // 6.
                listChat.setSelection(goToPos+1); //注意要加1跳到下一个位置
            }

            @Override
            public SearchedChatsClass run() {
                List<Response078.Chat>  temporaryChatList = new ArrayList<Response078.Chat>();
                List<QuanZiChatMessage> dbMsgBeforeList = QuanZiController.getHistoryMessageBefore(quanZiGroup.getId(), searchDate, -1L);
                for(QuanZiChatMessage m:dbMsgBeforeList){
                    final Response078.Chat c = Response078.Chat.convertByQuanZiChatMessage(m);
                    temporaryChatList.add(c);
                }

                // The later messages are appended after the earlier ones, so the boundary index
                // equals the size of dbMsgBeforeList.
                List<QuanZiChatMessage> dbMsgAfterList = QuanZiController.getHistoryMessageAfter(quanZiGroup.getId(), searchDate);
                int i=0;
                for(QuanZiChatMessage m:dbMsgAfterList){
                    Response078.Chat c = Response078.Chat.convertByQuanZiChatMessage(m);
                    temporaryChatList.add(c);
                    // Only the first message of the later list is marked, and only when the caller
                    // asked for the animation.
                    if(i==0 && showAnim){
                        //高亮第一个
                        c.displayState= 102;
                    }
                    i++;
                }
                SearchedChatsClass retChats = new SearchedChatsClass();
                retChats.chatList = temporaryChatList;
                retChats.movePos = dbMsgBeforeList.size();
                return retChats;
            }
        });
    }

    @Override
    protected void onResumeAsync() {

        VoiceControl.myControl().onResume();
    }

    /**
     * Carries the merged list and the scroll target from the background run back to
     * postForeground.
     */
    private static class SearchedChatsClass{
        List<Response078.Chat> chatList;
        int movePos;
    }

}
