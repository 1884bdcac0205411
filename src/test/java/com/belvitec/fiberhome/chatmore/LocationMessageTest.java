/*
 * Follows a location message from sender to receiver. With the device fix set through
 * CheckInTest.deviceAt, the first account opens circle 2001's chat, picks a place in
 * LocationActivity and sends it. The place is then checked in the server's stored chat after
 * decryption. The second account opens the same chat, finds the row that has a map view and clicks
 * it. ShowMapActivity's private ll field is then read by reflection to check the coordinates, and
 * the After method clears the test location.
 */
package com.belvitec.fiberhome.chatmore;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.model.LatLng;
import com.belvitec.R;
import com.belvitec.fiberhome.chat.ChatTestCase;
import com.belvitec.fiberhome.database.QuanZiChatMessage;
import com.belvitec.fiberhome.moudle.quanzi.ShowMapActivity;
import com.belvitec.fiberhome.moudle.quanzi.chat.ChatActivity;
import com.belvitec.fiberhome.moudle.quanzi.chat.map.LocationActivity;
import com.belvitec.fiberhome.util.AESOperator;
import com.belvitec.opensource.litepal.crud.DataSupport;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** C10: sending my location into a circle; the other member sees the place and opens it on the map. */
public class LocationMessageTest extends ChatTestCase {

    @After
    public void noFix() {
        LocationClient.setTestLocation(null);
    }

    @Test
    public void aLocationIsPickedSentAndOpenedOnTheMapByTheOtherMember() {
        CheckInTest.deviceAt(30.48770, 114.41530);
        loginAs("13800000001", "123456");
        ChatActivity chat = CheckInTest.openChat(2001);
        chat.findViewById(R.id.btn_location).performClick();
        // The button only records LocationActivity as started for a result. The test builds that
        // activity itself from the recorded intent and later hands its result back to the chat by
        // hand.
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        LocationActivity location = open(LocationActivity.class, pick);
        TextView address = (TextView) location.findViewById(R.id.tx_address);
        // The address field fills in from the device fix, and sending before it shows the expected
        // place would send a different one.
        waitFor(() -> "光谷软件园".equals(address.getText().toString()));
        CircleInfoTest.click(location.getWindow().getDecorView(), "发送");
        // receiveResult delivers the picker's result intent to the chat with RESULT_OK, and only
        // after that does the wait expect one sent location row.
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, shadowOf(location).getResultIntent());
        waitFor(() -> DataSupport.where("ownerId = 10001 and type = 5 and sendState = 2").count(QuanZiChatMessage.class) == 1);
        JsonObject place = JsonParser.parseString(AESOperator.getInstance().decrypt(
                server.store().find("chats", "contenttype", 5).get("content").getAsString())).getAsJsonObject();
        assertEquals("光谷软件园", place.get("address").getAsString());
        assertEquals(30.48770, place.get("lat").getAsDouble(), 1e-9);

        loginAs("13800000002", "654321");
        waitFor(() -> DataSupport.where("ownerId = 10002 and type = 5").count(QuanZiChatMessage.class) == 1);
        // Although the view id is recycler_chat, the view is used as a ListView.
        ListView rows = (ListView) CheckInTest.openChat(2001).findViewById(R.id.recycler_chat);
        waitFor(() -> rows(rows).contains("光谷软件园"));
        View map = null;
        // Rows are inflated in order until one has a lay_map view. If none does, map stays null
        // and the click below throws.
        for (int i = 0; map == null && i < rows.getAdapter().getCount(); i++) {
            map = rows.getAdapter().getView(i, null, rows).findViewById(R.id.lay_map);
        }
        map.performClick();
        // ll is private, so ReflectionHelpers reads the field from the map activity that the click
        // started.
        LatLng shown = ReflectionHelpers.getField(next(ShowMapActivity.class), "ll");
        assertEquals(30.48770, shown.latitude, 1e-9);
        assertEquals(114.41530, shown.longitude, 1e-9);
    }
}
