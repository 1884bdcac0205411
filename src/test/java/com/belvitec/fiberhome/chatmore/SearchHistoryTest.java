/*
 * Searches circle 2003's history in the local database in three ways, after two messages from
 * another account have arrived: by a word typed into the search box, by today's date in the
 * picker, and by one member's messages. A result picked by word or by date opens
 * HistoryChatActivity, which next picks up. The word search is first tried with a phrase that
 * matches nothing, then with part of one message. The member search is tried for a member who sent
 * both messages and for one who sent none.
 */
package com.belvitec.fiberhome.chatmore;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.belvitec.R;
import com.belvitec.fiberhome.base.MyApplication;
import com.belvitec.fiberhome.chat.ChatTestCase;
import com.belvitec.fiberhome.database.QuanZiChatMessage;
import com.belvitec.fiberhome.moudle.quanzi.searchChats.ChatsListByMemberActivity;
import com.belvitec.fiberhome.moudle.quanzi.searchChats.DateSearchChatsActivity;
import com.belvitec.fiberhome.moudle.quanzi.searchChats.HistoryChatActivity;
import com.belvitec.fiberhome.moudle.quanzi.searchChats.SearchChatsActivity;
import com.belvitec.opensource.litepal.crud.DataSupport;

import org.junit.Test;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** C12: searching a circle's history in the database, by word, by day and by member. */
public class SearchHistoryTest extends ChatTestCase {

    @Test
    public void searchByWordDayAndMemberOpensTheHistory() {
        assertEquals(0, sendAs("13800000004", 0, 2003, "周六打球吗").get("code").getAsInt());
        assertEquals(0, sendAs("13800000004", 0, 2003, "下午两点").get("code").getAsInt());
        loginAs("13800000001", "123456");
        waitFor(() -> DataSupport.where("groupId = 2003").count(QuanZiChatMessage.class) == 2);

        SearchChatsActivity search = open(SearchChatsActivity.class, new Intent(MyApplication.getApplication(), SearchChatsActivity.class)
                .putExtra("groupId", "2003"));
        ListView list = (ListView) search.findViewById(R.id.list_search_chats);
        ((EditText) search.findViewById(R.id.edit_search_layout)).setText("不存在的话");
        waitFor(() -> texts(search).contains("无结果"));
        ((EditText) search.findViewById(R.id.edit_search_layout)).setText("打球");
        // The partial word 打球 matches only the first message, so exactly one row.
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertTrue(rows(list).toString(), rows(list).contains("周六打球吗"));
        // performItemClick with a freshly inflated row at position 0 goes through the list's item
        // click listener, which must open the history screen.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        HistoryChatActivity history = next(HistoryChatActivity.class);
        waitFor(() -> texts(history).contains("周六打球吗"));

        search.findViewById(R.id.date_search).performClick();
        DateSearchChatsActivity date = next(DateSearchChatsActivity.class);
        android.support.v7.widget.RecyclerView picker = (android.support.v7.widget.RecyclerView) date.findViewById(R.id.pickerView);
        // The picker shows exactly one day, since both messages were sent during this test.
        waitFor(() -> picker.getAdapter().getItemCount() == 1);
        Calendar today = Calendar.getInstance();
        // Calendar.MONTH is zero-based and is passed on as it is; picking today must start a
        // HistoryChatActivity.
        date.onDayOfMonthSelected(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
        next(HistoryChatActivity.class);

        // The activity is called directly with the search screen as context and the user and
        // circle ids as strings.
        ChatsListByMemberActivity.toActivity(search, "10004", "2003");
        ChatsListByMemberActivity byMember = next(ChatsListByMemberActivity.class);
        ListView chats = (ListView) byMember.findViewById(R.id.list_search_chats);
        // User 10004 sent both seeded messages, so two rows; the count is asserted without a wait.
        assertEquals(2, chats.getAdapter().getCount());
        assertTrue(rows(chats).toString(), rows(chats).contains("下午两点"));
        ChatsListByMemberActivity.toActivity(search, "10002", "2003");
        // User 10002 sent nothing in 2003, so the screen shows the no-result text.
        assertTrue(texts(next(ChatsListByMemberActivity.class)).contains("无结果"));
    }
}
