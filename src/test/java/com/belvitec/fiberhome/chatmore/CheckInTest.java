/*
 * Exercises the chat panel's check-in, trip and vacation buttons in company circle 2001. deviceAt
 * sets a GPS position through LocationClient's test hook, and the @After method clears it after
 * each test. The first test sends a check-in, then opens the place-adjust screen itself from the
 * captured intent. It picks the second nearby place and returns that result to the chat, expecting
 * both the server's sign record and the chat content to change. The trip and vacation test
 * compares the user's jobstatus on the server with the badge another member sees next to the
 * message.
 */
package com.belvitec.fiberhome.chatmore;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.belvitec.R;
import com.belvitec.fiberhome.base.MyApplication;
import com.belvitec.fiberhome.chat.ChatTestCase;
import com.belvitec.fiberhome.database.QuanZiChatMessage;
import com.belvitec.fiberhome.moudle.quanzi.QuanZiController;
import com.belvitec.fiberhome.moudle.quanzi.chat.ChatActivity;
import com.belvitec.fiberhome.moudle.quanzi.chat.map.LocationAjustActivity;
import com.belvitec.fiberhome.util.AESOperator;
import com.belvitec.opensource.litepal.crud.DataSupport;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** C9: check-in (moved to a nearby place), trip and vacation in a company circle, from the chat's panel. */
public class CheckInTest extends ChatTestCase {

    /** The device is at the software park (the stand-in's places, location.json); the location SDK gives no address. */
    static void deviceAt(double lat, double lon) {
        // Only the location type, latitude and longitude are set, with no address fields, so the
        // shown place name has to come from the server side.
        BDLocation here = new BDLocation();
        here.setLocType(BDLocation.TypeGpsLocation);
        here.setLatitude(lat);
        here.setLongitude(lon);
        LocationClient.setTestLocation(here);
    }

    static ChatActivity openChat(long groupId) {
        // Same steps as ChatTest.openChat: wait for the circle, then open its chat.
        waitFor(() -> QuanZiController.getQuanZiGoup(groupId) != null);
        return open(ChatActivity.class, ChatActivity.makeChatIntent(MyApplication.getApplication(), groupId, false));
    }

    @After
    public void noFix() {
        // Clearing the test location after each test stops later tests from starting at this
        // position.
        LocationClient.setTestLocation(null);
    }

    @Test
    public void aCheckInIsSentMovedToANearbyPlaceAndSeenByTheOtherMember() {
        deviceAt(30.48770, 114.41530);
        loginAs("13800000001", "123456");
        ChatActivity chat = openChat(2001);
        ListView list = (ListView) chat.findViewById(R.id.recycler_chat);
        chat.findViewById(R.id.btn_sign).performClick();
        waitFor(() -> DataSupport.where("ownerId = 10001 and type = 6 and sendState = 2").count(QuanZiChatMessage.class) == 1);
        // The position text must match in both the chat row and the first sign record on the
        // server.
        assertTrue(rows(list).toString(), rows(list).contains("在湖北省武汉市光谷软件园签到啦！"));
        JsonObject record = server.store().list("signs").get(0);
        assertEquals("在湖北省武汉市光谷软件园签到啦！", record.get("position").getAsString());

        // within 30 s the sender may move it: the places near the point, from the stand-in's reverse geocoder
        View sign = null;
        // The loop stops at the first row that has a sign view; sign stays null if no row has one.
        for (int i = 0; sign == null && i < list.getAdapter().getCount(); i++) {
            sign = list.getAdapter().getView(i, null, list).findViewById(R.id.lay_sign);
        }
        sign.performClick();
        // The chat starts the adjust screen for a result, and the same intent is used to open it
        // here and to deliver its result.
        Intent ajust = shadowOf(chat).getNextStartedActivityForResult().intent;
        LocationAjustActivity places = open(LocationAjustActivity.class, ajust);
        ListView near = (ListView) places.findViewById(R.id.listView);
        // There are three nearby places, each shown as a name then an address, and the first has
        // an empty address.
        waitFor(() -> near.getAdapter().getCount() == 3);
        assertEquals("[光谷软件园, , 光谷软件园食堂, 湖北省武汉市洪山区关山大道1号软件园内, 光谷创业街, 湖北省武汉市洪山区光谷大道77号]", rows(near).toString());
        // Index 1 is 光谷软件园食堂. Selecting it and pressing 确定 sets the result intent that is read
        // next.
        near.performItemClick(near.getAdapter().getView(1, null, near), 1, 1);
        CircleInfoTest.click(places.getWindow().getDecorView(), "确定");
        shadowOf(chat).receiveResult(ajust, Activity.RESULT_OK, shadowOf(places).getResultIntent());
        // The wait polls the sign record until its position names the chosen place.
        waitFor(() -> record.get("position").getAsString().equals("在湖北省武汉市光谷软件园食堂签到啦！"));
        String content = server.store().byId("chats", record.get("chatId").getAsLong()).get("content").getAsString();
        // The chat message the record points to through chatId must decrypt to JSON whose address
        // changed too.
        assertEquals("在湖北省武汉市光谷软件园食堂签到啦！", JsonParser.parseString(AESOperator.getInstance().decrypt(content)).getAsJsonObject().get("address").getAsString());

        loginAs("13800000002", "654321");
        // The pattern %软件园食堂% finds the moved check-in in the second member's local table.
        waitFor(() -> DataSupport.where("ownerId = 10002 and type = 6 and content like ?", "%软件园食堂%").count(QuanZiChatMessage.class) == 1);
        ListView other = (ListView) openChat(2001).findViewById(R.id.recycler_chat);
        waitFor(() -> rows(other).contains("在湖北省武汉市光谷软件园食堂签到啦！"));
    }

    /** Standing within the radius of the company's saved sign-in address, the check-in names that address. */
    @Test
    public void aCheckInWithinASavedAddressRadiusUsesThatAddress() {
        deviceAt(30.47730, 114.41450); // some 30 m from 武汉市洪山区关山大道1号 (radius 300 m)
        loginAs("13800000001", "123456");
        ChatActivity chat = openChat(2001);
        ListView list = (ListView) chat.findViewById(R.id.recycler_chat);
        chat.findViewById(R.id.btn_sign).performClick();
        waitFor(() -> DataSupport.where("ownerId = 10001 and type = 6 and sendState = 2").count(QuanZiChatMessage.class) == 1);
        // Inside the saved address's radius, the text names that saved address rather than a
        // nearby place.
        assertTrue(rows(list).toString(), rows(list).contains("在武汉市洪山区关山大道1号签到啦！"));
        assertEquals("在武汉市洪山区关山大道1号签到啦！", server.store().list("signs").get(0).get("position").getAsString());
    }

    @Test
    public void tripAndVacationChangeMyStatusAndTheOthersSeeIt() {
        loginAs("13800000001", "123456");
        ChatActivity chat = openChat(2001);
        ListView list = (ListView) chat.findViewById(R.id.recycler_chat);
        chat.findViewById(R.id.btn_trip).performClick();
        // Waiting for the button's selected state puts the server check after the trip change; the
        // server then shows jobstatus 2.
        waitFor(() -> chat.findViewById(R.id.btn_trip).isSelected());
        assertEquals(2, server.store().byId("users", 10001).get("jobstatus").getAsInt());

        chat.findViewById(R.id.btn_vocation).performClick();
        // Vacation adds a local notice row, after which the server's jobstatus reads 3.
        waitFor(() -> rows(list).contains("你已切换为休假模式"));
        assertTrue(chat.findViewById(R.id.btn_vocation).isSelected());
        assertEquals(3, server.store().byId("users", 10001).get("jobstatus").getAsInt());

        ((android.widget.EditText) chat.findViewById(R.id.et_sendmessage)).setText("这周休假，有事电话");
        chat.findViewById(R.id.btn_send).performClick();
        waitFor(() -> DataSupport.where("ownerId = 10001 and sendState = 2 and type = 1").count(QuanZiChatMessage.class) == 1);

        loginAs("13800000002", "654321");
        // The received text must carry jobstatus 3 locally before the badge is checked.
        waitFor(() -> DataSupport.where("ownerId = 10002 and type = 1 and jobstatus = 3").count(QuanZiChatMessage.class) == 1);
        ListView other = (ListView) openChat(2001).findViewById(R.id.recycler_chat);
        waitFor(() -> rows(other).contains("这周休假，有事电话"));
        View row = null;
        for (int i = 0; i < other.getAdapter().getCount(); i++) {
            View v = other.getAdapter().getView(i, null, other);
            // Rows without a user head are skipped, and the last row containing the text is kept.
            if (v.findViewById(R.id.lay_userhead) != null && rowsOf(v).contains("这周休假，有事电话")) {
                row = v;
            }
        }
        ViewGroup head = (ViewGroup) row.findViewById(R.id.lay_userhead);
        // The badge is taken to be the last child of the head group.
        assertEquals(View.VISIBLE, head.getChildAt(head.getChildCount() - 1).getVisibility()); // the vacation badge
    }

    /**
     * Unlike ChatTestCase.collect, this collects TextViews whatever their visibility, so hidden
     * texts count too.
     */
    private static java.util.List<String> rowsOf(View v) {
        java.util.List<String> out = new java.util.ArrayList<>();
        if (v instanceof android.widget.TextView) {
            out.add(((android.widget.TextView) v).getText().toString());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.addAll(rowsOf(((ViewGroup) v).getChildAt(i)));
            }
        }
        return out;
    }
}
