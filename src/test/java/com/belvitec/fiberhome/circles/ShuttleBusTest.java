/*
 * Checks that joining a second shuttle bus moves the logged-in user out of the first bus's circle
 * and into the second's. The test confirms bus 1's circle is on the circles tab and picks a bus
 * from the sticky-header list. After checking the route details it presses 加入. It then reads
 * circles 2010 and 2002 and the chat record for 2010 from the server store.
 */
package com.belvitec.fiberhome.circles;

import android.content.Intent;
import android.widget.ListView;

import com.belvitec.R;
import com.belvitec.fiberhome.chat.ChatTestCase;
import com.belvitec.fiberhome.moudle.MainActivity;
import com.belvitec.fiberhome.moudle.quanzi.QuanZiAddShuttlebusDetailActivity;
import com.belvitec.fiberhome.moudle.quanzi.QuanZiAddShuttlebusListActivity;
import com.belvitec.fiberhome.moudle.quanzi.chat.ChatActivity;
import com.google.gson.JsonObject;

import org.junit.Test;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** C18: the company's shuttle buses (the circles page's menu), a bus's route, and joining its circle. */
public class ShuttleBusTest extends ChatTestCase {

    @Test
    public void joiningAnotherBusMovesMeToItsCircle() {
        loginAs("13800000001", "123456"); // rides bus 1 (班车1号线)
        final MainActivity main = open(MainActivity.class, new Intent());
        main.findViewById(R.id.menu_quanzi).performClick();
        waitFor(() -> main.findViewById(R.id.quanzi_list) != null && rows((ListView) main.findViewById(R.id.quanzi_list)).contains("班车1号线"));

        QuanZiAddShuttlebusListActivity buses = open(QuanZiAddShuttlebusListActivity.class, new Intent());
        final StickyListHeadersListView list = (StickyListHeadersListView) buses.findViewById(R.id.list_sticky);
        // The rows are read from the wrapped ListView because StickyListHeadersListView wraps a
        // plain list; the route text and the area header 汉口片区 both show up as rows.
        waitFor(() -> rows(list.getWrappedList()).contains("汉口火车站-江汉路-光谷广场-关山大道"));
        assertTrue(rows(list.getWrappedList()).contains("汉口片区"));
        // Position 1 is the first bus under the area header, which opens the detail for bus 2.
        list.getAdapter().getView(1, null, list.getWrappedList()).performClick();

        final QuanZiAddShuttlebusDetailActivity bus = next(QuanZiAddShuttlebusDetailActivity.class);
        waitFor(() -> texts(bus).contains("2 号班车"));
        assertTrue(texts(bus).contains("陈师傅·周师傅"));
        assertTrue(texts(bus).contains("鄂A20002·鄂A20003"));
        // The start stop matches the first stop in the route text shown in the list.
        assertEquals("汉口火车站", ((android.widget.TextView) bus.findViewById(R.id.tx_wayinfo_start)).getText().toString());
        find(bus.getWindow().getDecorView(), "加入").performClick();

        next(ChatActivity.class);
        JsonObject bus2 = server.store().byId("circles", 2010);
        // User 10001 is the first member of bus 2's circle 2010 after the join.
        assertEquals(10001, bus2.getAsJsonArray("members").get(0).getAsJsonObject().get("userId").getAsLong());
        assertEquals(1, server.store().byId("circles", 2002).getAsJsonArray("members").size()); // left bus 1
        // The join also stores a chat message in circle 2010 announcing the new member by name.
        assertEquals("王小明加入了班车圈", server.store().find("chats", "groupId", 2010).get("content").getAsString());
    }
}
