/*
 * Drives a member's card three ways against the test server's store: from a circle's member list,
 * from a card opened directly by user id, and from a department in the company directory. Each
 * test logs in with the same phone number and opens an activity with the extras it reads. It then
 * waits for texts to appear and clicks through the screens. Finally it checks the screen and the
 * records the store holds afterwards: a single-chat circle, a pending friend relation or an
 * invitation.
 */
package com.belvitec.fiberhome.circles;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.belvitec.R;
import com.belvitec.fiberhome.base.MyApplication;
import com.belvitec.fiberhome.chat.ChatTestCase;
import com.belvitec.fiberhome.moudle.MainActivity;
import com.belvitec.fiberhome.moudle.quanzi.MemberSearchActivity;
import com.belvitec.fiberhome.moudle.quanzi.QuanZiAddMemberByDeptActivity;
import com.belvitec.fiberhome.moudle.quanzi.QuanZiPersonDynamicActivity;
import com.belvitec.fiberhome.moudle.quanzi.QuanZiInfoDetailActivity;
import com.belvitec.fiberhome.moudle.quanzi.QuanZiPersonInfoActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** C16: a member's card (from the member list or the company directory): details, a message, events, a friend request, an invitation. */
public class MemberInfoTest extends ChatTestCase {

    @Test
    public void memberCardShowsTheFriendAndStartsASingleChat() {
        loginAs("13800000001", "123456");
        final MainActivity main = open(MainActivity.class, new Intent());
        main.findViewById(R.id.menu_quanzi).performClick();
        // Opening the circles tab and waiting for 研发部 confirms the circle list has loaded before
        // the member list is opened directly.
        waitFor(() -> main.findViewById(R.id.quanzi_list) != null && rows((ListView) main.findViewById(R.id.quanzi_list)).contains("研发部"));

        // The extras name circle 2001, mark it as a company circle and turn delete mode off; the
        // member list reads them by these exact keys.
        MemberSearchActivity members = open(MemberSearchActivity.class, new Intent(MyApplication.getApplication(), MemberSearchActivity.class)
                .putExtra("groupId", "2001").putExtra("isCompany", true).putExtra("isDelete", false));
        final ListView list = (ListView) members.findViewById(R.id.member_list);
        waitFor(() -> rows(list).contains("李华"));
        // The adapter puts a letter header before each name group, so position 0 is L, 1 is 李华, 2
        // is W and 3 is 王小明; getView(1) therefore builds 李华's row.
        list.getAdapter().getView(1, null, list).performClick(); // [L, 李华, W, 王小明]

        final QuanZiInfoDetailActivity card = next(QuanZiInfoDetailActivity.class);
        waitFor(() -> texts(card).contains("李华") && texts(card).contains("悠趣科技") && texts(card).contains("发消息"));
        // The card also shows the member's email, which is not part of the texts waited for above.
        assertTrue(texts(card).contains("lihua@yq1.example"));

        card.findViewById(R.id.item_person_dynamic).performClick();
        QuanZiPersonInfoActivity info = next(QuanZiPersonInfoActivity.class);
        assertTrue(texts(info).contains("1992-11-02"));

        card.findViewById(R.id.sendmsg_btn).performClick();
        // Sending a message finishes the card; waiting for isFinishing lets the chat request reach
        // the server before the store is read.
        waitFor(card::isFinishing);
        boolean single = false;
        // The chat the click created is a type 4 circle with exactly two members, named after 李华;
        // the |= keeps the flag true once any circle matches.
        for (JsonObject g : server.store().where("circles", "type", 4)) {
            single |= g.getAsJsonArray("members").size() == 2 && g.get("name").getAsString().equals("李华");
        }
        assertTrue(single);
    }

    @Test
    public void colleaguesCardShowsTheirEventsAndAsksToBeFriends() {
        for (JsonObject r : server.store().where("relations", "kind", "好友")) {
            // 10001 + 10002 = 20003, so the sum matches the friend relation between the two users
            // whichever of them is stored as userId.
            if (r.get("userId").getAsLong() + r.get("otherId").getAsLong() == 20003) {
                server.store().array("relations").remove(r); // 王小明 and 李华: colleagues, not friends
            }
        }
        loginAs("13800000001", "123456");
        // 李华's card (user 10002) is opened by id while 王小明 (10001) is logged in.
        final QuanZiInfoDetailActivity card = open(QuanZiInfoDetailActivity.class, new Intent(MyApplication.getApplication(), QuanZiInfoDetailActivity.class)
                .putExtra("id", "10002"));
        // With the friend relation gone, the card offers 添加好友 and 临时会话, so waiting for both
        // confirms it loaded in the non-friend state.
        waitFor(() -> texts(card).contains("添加好友") && texts(card).contains("临时会话"));

        card.findViewById(R.id.item_person_info).performClick();
        final QuanZiPersonDynamicActivity events = next(QuanZiPersonDynamicActivity.class);
        final ListView list = (ListView) events.findViewById(R.id.mlistview);
        waitFor(() -> rows(list).contains("周末羽毛球友谊赛"));
        // The event row also shows its participant count, here one person.
        assertTrue(rows(list).contains("1人参加"));

        find(card.getWindow().getDecorView(), "添加好友").performClick();
        waitFor(() -> "已发送验证申请".equals(ShadowToast.getTextOfLatestToast()));
        JsonObject asked = server.store().find("relations", "otherId", 10002);
        // The request is stored with the sender 10001 as userId and the card's user 10002 as
        // otherId, and its state is checked to be 1.
        assertEquals(10001, asked.get("userId").getAsLong());
        assertEquals(1, asked.get("state").getAsInt());
    }

    @Test
    public void unregisteredColleagueIsInvited() {
        loginAs("13800000001", "123456");
        Bundle b = new Bundle(); // the company directory (isBrowse), department 研发部
        b.putBoolean("isBrowse", true);
        b.putString("deptId", "12");
        b.putString("deptName", "研发部");
        // The member count is passed as a string, like the department id.
        b.putString("deptMemberCount", "2");
        QuanZiAddMemberByDeptActivity dept = open(QuanZiAddMemberByDeptActivity.class,
                new Intent(MyApplication.getApplication(), QuanZiAddMemberByDeptActivity.class).putExtra("quanzi", b));
        final ListView list = (ListView) dept.findViewById(R.id.list_member);
        waitFor(() -> rows(list).contains("赵敏"));
        // performItemClick fires the list's item listener, which a click on a detached row view
        // would not; position 1 is 赵敏 in the order shown.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0); // [王小明, 赵敏]

        final QuanZiInfoDetailActivity card = next(QuanZiInfoDetailActivity.class);
        assertTrue(texts(card).contains("赵敏"));
        find(card.getWindow().getDecorView(), "邀请加入").performClick();
        waitFor(card::isFinishing);
        assertEquals("邀请成功", ShadowToast.getTextOfLatestToast());
        // The invitation is looked up by the invitee's email and must name the inviter 10001 as
        // its userId.
        assertEquals(10001, server.store().find("invitations", "email", "zhaomin@yq1.example").get("userId").getAsLong());
    }
}
