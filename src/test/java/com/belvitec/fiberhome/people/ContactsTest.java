/*
 * Covers the contacts features reached from the main screen's contacts tab and its related pages.
 * These are the friend and family list, the index bar, the combined search with its call-back,
 * new-friend requests, phone-book contacts, adding family, remarks and making circles. Each test
 * logs in, usually through contactsTab, and drives views by their shown text. It follows started
 * activities with next and checks results both on screen and in the server store. Most store
 * checks go through relation(a, b) records, whose state and kind fields change with each action.
 * PhoneBook.install seeds the device phone book with name, number and index-letter triples before
 * a screen reads it. phoneContacts and familyFromPhoneContacts are the shared routes into the two
 * phone-book pages.
 */
package com.belvitec.fiberhome.people;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.belvitec.R;
import com.belvitec.fiberhome.AppTestCase;
import com.belvitec.fiberhome.moudle.MainActivity;
import com.belvitec.fiberhome.moudle.contacts.AddContactsActivity;
import com.belvitec.fiberhome.moudle.contacts.add.AddLifeQuanziActivity;
import com.belvitec.fiberhome.moudle.quanzi.chat.ChatActivity;
import com.belvitec.fiberhome.moudle.contacts.AllContactSearchActivity;
import com.belvitec.fiberhome.moudle.contacts.EditRemarkActivity;
import com.belvitec.fiberhome.moudle.contacts.NewContactsActivity;
import com.belvitec.fiberhome.moudle.contacts.PhoneContactActivity;
import com.belvitec.fiberhome.moudle.contacts.SideBar;
import com.belvitec.fiberhome.moudle.contacts.newfamily.AddFriendActivity;
import com.belvitec.fiberhome.moudle.contacts.newfamily.AddPhoneContactActivity;
import com.belvitec.fiberhome.moudle.contacts.newfamily.ContactSearchFamilyActivity;
import com.belvitec.fiberhome.moudle.contacts.newfamily.FriendSearchActivity;
import com.belvitec.fiberhome.moudle.contacts.newfamily.NewAddFamilyActivity;
import com.belvitec.fiberhome.moudle.workphone.PhoneOutPageActivity;
import com.belvitec.fiberhome.moudle.workphone.WorkPhoneListActivity;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Area 5 contacts jobs (P1-P7), from the contacts tab of MainActivity. */
public class ContactsTest extends PeopleTestCase {

    @Test
    public void contactsTabListsFriendsAndFamilyFromTheServer() {
        MainActivity main = contactsTab("13800000001", "123456", "周杰");
        List<String> shown = texts(main);
        // fixed rows, the family section with the relation, the friends under their pinyin initials, a remark
        assertTrue(shown.toString(), shown.containsAll(java.util.Arrays.asList("新的好友", "企业通讯录", "家人", "陈静", "姐姐",
                "L", "李华", "Z", "周杰", "大学同学")));
        assertTrue(shown.toString(), !shown.contains("张伟")); // only asked, not yet a friend

        final ListView list = (ListView) main.findViewById(R.id.contact_list);
        // the phone icon of a friend: minutes left (APP161), then the phone's own dialler
        row(list, "李华").findViewById(R.id.call_enter).performClick();
        // The call menu appears only after a request for the remaining minutes returns, so the
        // test polls until a dialog exists and is showing.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        List<String> menu = dialogTexts();
        // The label must match exactly, including the full-width opening parenthesis and the ASCII
        // closing one.
        assertTrue(menu.toString(), menu.contains("免费商务电话（剩余100分钟)"));
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "系统拨号13800000002").performClick();
        // The second option dials through the system, so the next started activity must be
        // ACTION_CALL with a tel: URI of the friend's number.
        Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13800000002", call.getDataString());
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w320dp-h640dp")
    public void indexBarBringsALetterIntoViewOnASmallScreen() {
        final MainActivity main = contactsTab("13800000001", "123456", "新的好友");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The list is waited on until all 12 rows are loaded, so the touch below has a
                // full list to scroll.
                return ((ListView) main.findViewById(R.id.contact_list)).getCount() == 12;
            }
        });
        // On this screen 周杰 is not shown at first, so its later appearance proves the list
        // scrolled.
        assertTrue(!texts(main).contains("周杰"));
        // the index bar: touching "Z" brings the Z section into view
        final ListView list = (ListView) main.findViewById(R.id.contact_list);
        SideBar bar = (SideBar) main.findViewById(R.id.contact_index);
        // Splitting the bar into 27 equal slots, slot 25 covers 25/27 to 26/27 of its height, and
        // 25.5/27 is its centre; for a 540 px bar that is y = 510.
        float y = bar.getHeight() * 25.5f / 27;
        // An ACTION_DOWN at x = 5 is enough for the bar to select the letter under that y.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, y, 0));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A first visible position above 0 shows the list has moved away from the top.
                return list.getFirstVisiblePosition() > 0;
            }
        });
        row(list, "Z");

        waitForText(main, "周杰");
    }

    @Test
    public void combinedSearchFindsRecentCallsAndPhoneContactsAndCallsOne() {
        PhoneBook.install(new String[]{"李大爷", "13900002222", "L"}, new String[]{"王师傅", "13900003333", "W"});
        loginAs("13800000001", "123456");
        WorkPhoneListActivity calls = open(WorkPhoneListActivity.class, new Intent());
        // The recent-calls page is waited on until the entry with its call count is shown, so the
        // data is loaded before search opens.
        waitForText(calls, "李华（2）");
        calls.findViewById(R.id.search_layout).performClick();
        final AllContactSearchActivity search = next(AllContactSearchActivity.class);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return PhoneBook.reads > 0; // the screen has read the phone book before the user types
            }
        });
        ((EditText) search.findViewById(R.id.search_edit)).setText("李");
        waitForText(search, "李大爷");
        List<String> shown = texts(search);
        // A single character matches across several sections at once: recent contacts, the company
        // directory and the phone book, each under its own header.
        assertTrue(shown.toString(), shown.containsAll(java.util.Arrays.asList("最近联系", "李华", "企业通讯录", "悠趣科技-市场部", "手机通讯录")));
        // 王师傅 has no 李 in the name, so the phone-book part of the search must filter it out.
        assertTrue(shown.toString(), !shown.contains("王师傅"));

        // a phone contact found: the free call-back is placed (APP160) and can be cancelled (APP168)
        clickRow(search, "李大爷");
        PhoneOutPageActivity out = next(PhoneOutPageActivity.class);
        waitForText(out, "取消");
        // The call-back is recorded under the callee's number with status calling and the
        // phone-book name as calledName.
        JsonObject call = server.store().find("calls", "to", "13900002222");
        assertEquals("calling", call.get("status").getAsString());
        assertEquals("李大爷", call.get("calledName").getAsString());
        find(out.getWindow().getDecorView(), "取消").performClick();
        // Cancelling is asynchronous, so the same record is polled until its status becomes
        // cancelled.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "cancelled".equals(server.store().find("calls", "to", "13900002222").get("status").getAsString());
            }
        });
    }

    @Test
    public void newFriendIsAcceptedAndJoinsTheContacts() {
        MainActivity main = contactsTab("13800000001", "123456", "周杰");
        clickRow(main, "新的好友");
        NewContactsActivity newFriends = next(NewContactsActivity.class);
        waitForText(newFriends, "接受");
        // The list holds a pending request (张伟) next to one already accepted (李华 with 已添加).
        assertTrue(texts(newFriends).toString(), texts(newFriends).containsAll(java.util.Arrays.asList("张伟", "李华", "已添加")));
        find(newFriends.getWindow().getDecorView(), "接受").performClick();
        waitForToast("添加成功");
        // Accepting sets state 0 in both directions, 10001→10003 and 10003→10001, so one side
        // alone is not enough.
        assertEquals(0, relation(10001, 10003).get("state").getAsInt());
        assertEquals(0, relation(10003, 10001).get("state").getAsInt());
        waitForText(newFriends, "已添加");
        // The contacts tab of the still-open main screen must pick up the new friend without being
        // reopened.
        waitForText(main, "张伟");
    }

    @Test
    public void phoneContactsShowTheirStateAndOneIsAskedToBeAFriend() {
        // 张伟's number carries the +86 prefix, yet the request must reach user 10003, so the page
        // has to match it to the plain number; 赵敏's number has no account.
        PhoneBook.install(new String[]{"王小明", "13800000001", "W"}, new String[]{"张伟", "+8613800000003", "Z"},
                new String[]{"赵敏", "13800000005", "Z"});
        // Logging in as 13800000002 (user 10002) makes 王小明 a phone contact who is already a
        // friend.
        MainActivity main = contactsTab("13800000002", "654321", "王小明");
        PhoneContactActivity phone = phoneContacts(main);
        waitForText(phone, "未注册");
        // The page shows one row per state: registered friend, registered stranger and
        // unregistered number.
        assertTrue(texts(phone).toString(), texts(phone).containsAll(java.util.Arrays.asList("已添加", "添加")));
        find(rowOf(phone, "张伟"), "添加").performClick();
        waitForToast("已发送");
        assertTrue(texts(phone).contains("等待验证"));
        // A sent request is state 1 on the sender's side and state 2 on the receiver's side,
        // unlike the state 0 of an accepted friendship.
        assertEquals(1, relation(10002, 10003).get("state").getAsInt());
        assertEquals(2, relation(10003, 10002).get("state").getAsInt());
    }

    @Test
    public void aPhoneContactWhoHadAskedIsAddedAtOnceAndJoinsTheContacts() {
        // 张伟 has already asked user 10001, as the new-friends test shows, so adding from the phone
        // book is expected to make them friends at once.
        PhoneBook.install(new String[]{"张伟", "13800000003", "Z"});
        MainActivity main = contactsTab("13800000001", "123456", "周杰");
        PhoneContactActivity phone = phoneContacts(main);
        waitForText(phone, "添加");
        find(rowOf(phone, "张伟"), "添加").performClick();
        waitForToast("已发送");
        waitForText(phone, "已添加");
        assertEquals(0, relation(10001, 10003).get("state").getAsInt());
        assertEquals(0, relation(10003, 10001).get("state").getAsInt());
        waitForText(main, "张伟");
    }

    @Test
    public void familyIsAddedFromPhoneContactsWithinTheLimitsAndOthersAreInvited() {
        PhoneBook.install(new String[]{"华华", "13800000002", "H"}, new String[]{"赵敏", "13800000005", "Z"});
        AddPhoneContactActivity phone = familyFromPhoneContacts();

        // the other side already has 5 family members: code 7
        for (long other = 20001; other <= 20005; other++) {
            // Five family rows for 10002, with otherIds 20001 to 20005, push the other side to the
            // family limit.
            server.store().add("relations", backend.BackendServer.obj("userId", 10002, "otherId", other, "kind", "家人", "state", 0));
        }
        find(rowOf(phone, "华华"), "添加家人").performClick();
        waitForToast("对方家人数量已达上限");
        for (JsonObject r : server.store().where("relations", "userId", 10002)) {
            // Only the seeded rows, with otherId above 20000, are removed, so 10002's real
            // relations stay.
            if (r.get("otherId").getAsLong() > 20000) {
                server.store().array("relations").remove(r);
            }
        }
        find(rowOf(phone, "华华"), "添加家人").performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The relation must exist and have kind 家人; the null check guards the poll while
                // the request is still in flight.
                return relation(10001, 10002) != null && "家人".equals(relation(10001, 10002).get("kind").getAsString());
            }
        });
        // Adding family writes the kind on the reverse relation too.
        assertEquals("家人", relation(10002, 10001).get("kind").getAsString());
        waitForText(phone, "已添加");

        // not registered: the SMS invitation
        find(rowOf(phone, "赵敏"), "添加家人").performClick();
        // For a number with no account, the tap opens a dialog offering an SMS invitation instead
        // of a request.
        List<String> dialog = dialogTexts();
        assertTrue(dialog.toString(), dialog.contains("对方还未开通悠趣，是否短信邀请对方开通并邀请成为您的好友和家人?"));
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "短信邀请").performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.store().find("invitations", "mobile", "13800000005") != null;
            }
        });
        // The invitation records the inviting user (10001) against the invited mobile number.
        assertEquals("10001", server.store().find("invitations", "mobile", "13800000005").get("userId").getAsString());
    }

    @Test
    public void friendRemarkIsSavedByDoneAndByBack() {
        loginAs("13800000001", "123456");
        // The page takes the friend's id as a string and the current remark as its starting text.
        Intent i = new Intent().putExtra("userid", "10501").putExtra("remark", "大学同学");
        EditRemarkActivity edit = open(EditRemarkActivity.class, i);
        ((EditText) edit.findViewById(R.id.remark_edit)).setText("高中同学");
        // The first path saves through the 完成 button, and the store is polled until the remark,
        // stored as desp, changes.
        find(edit.getWindow().getDecorView(), "完成").performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "高中同学".equals(relation(10001, 10501).get("desp").getAsString());
            }
        });

        // The page is reopened with the saved remark as its starting value, so the back path
        // starts from a remark that already exists.
        edit = open(EditRemarkActivity.class, new Intent().putExtra("userid", "10501").putExtra("remark", "高中同学"));
        ((EditText) edit.findViewById(R.id.remark_edit)).setText("老同学");
        // Leaving with an edited remark raises a dialog; choosing 保存 there must save it just like
        // 完成.
        edit.onBackPressed();
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "保存").performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "老同学".equals(relation(10001, 10501).get("desp").getAsString());
            }
        });
    }

    @Test
    public void chosenContactsMakeASingleChatOrANewCircle() {
        loginAs("13800000001", "123456");
        AddLifeQuanziActivity pick = open(AddLifeQuanziActivity.class, new Intent());
        waitForText(pick, "周杰");
        clickRow(pick, "李华");
        // The confirm button's label carries the number of contacts chosen, so 确定(1) exists only
        // after one row is picked.
        find(pick.getWindow().getDecorView(), "确定(1)").performClick();
        Intent chat = nextStarted(ChatActivity.class);
        JsonObject single = server.store().byId("circles", chat.getLongExtra(ChatActivity.EXTRA_GROUP_ID, 0));
        // One chosen contact gives a circle of type 4 with two members: the user and the chosen
        // friend.
        assertEquals(4, single.get("type").getAsInt());
        assertEquals(2, single.getAsJsonArray("members").size());

        pick = open(AddLifeQuanziActivity.class, new Intent());
        waitForText(pick, "周杰");
        clickRow(pick, "李华");
        clickRow(pick, "周杰");
        find(pick.getWindow().getDecorView(), "确定(2)").performClick();
        chat = nextStarted(ChatActivity.class);
        JsonObject circle = server.store().byId("circles", chat.getLongExtra(ChatActivity.EXTRA_GROUP_ID, 0));
        // Two chosen contacts give type 5 with three members, plus an invitation message in the
        // new circle's chat.
        assertEquals(5, circle.get("type").getAsInt());
        assertEquals(3, circle.getAsJsonArray("members").size());
        // The message names the inviter, then the invited names joined by 、 in the order they were
        // picked.
        assertEquals("王小明邀请李华、周杰加入了圈子", server.store().find("chats", "groupId", circle.get("id").getAsLong()).get("content").getAsString());
    }

    @Test
    public void chosenContactsJoinALifeCircle() {
        loginAs("13800000001", "123456");
        open(MainActivity.class, new Intent()); // the circles are kept in the database
        // The store is polled until circle 2003 is known locally, which the picker needs before
        // adding members to it.
        waitFor(() -> com.belvitec.fiberhome.moudle.quanzi.QuanZiController.getQuanZiGoup(2003) != null);
        // QuanZiInfoActivity's "+" of the life circle 周末羽毛球
        final AddLifeQuanziActivity pick = open(AddLifeQuanziActivity.class, new Intent().putExtra("groupId", "2003").putExtra("type", 1));
        waitForText(pick, "周杰");
        clickRow(pick, "李华");
        find(pick.getWindow().getDecorView(), "确定(1)").performClick();
        // The picker finishes itself once the members are added.
        waitFor(pick::isFinishing);
        // Circle 2003 had two members before this; adding 李华 makes three, and the chat gets the
        // invitation text.
        assertEquals(3, server.store().byId("circles", 2003).getAsJsonArray("members").size());
        assertEquals("王小明邀请李华加入了圈子", server.store().find("chats", "groupId", 2003).get("content").getAsString());

        AddLifeQuanziActivity again = open(AddLifeQuanziActivity.class, new Intent().putExtra("groupId", "2003").putExtra("type", 1));
        waitForText(again, "周杰");
        clickRow(again, "李华");
        find(again.getWindow().getDecorView(), "确定(1)").performClick();
        // Picking a contact who is already in the circle sends nothing and shows this toast
        // instead.
        waitForToast("所选成员已在圈子中");
    }

    @Test
    public void friendSearchAddsAFriendAsFamily() {
        MainActivity main = contactsTab("13800000001", "123456", "周杰");
        clickRow(main, "添加家人");
        NewAddFamilyActivity family = next(NewAddFamilyActivity.class);
        find(family.getWindow().getDecorView(), "从好友中添加").performClick();
        AddFriendActivity friends = next(AddFriendActivity.class);
        friends.findViewById(R.id.edit_search_layout).requestFocus(); // its search box opens the search
        FriendSearchActivity search = next(FriendSearchActivity.class);
        ((EditText) search.findViewById(R.id.search_edit)).setText("周");
        waitForText(search, "周杰");
        find(rowOf(search, "周杰"), "添加家人").performClick();
        waitForText(search, "已添加");
        // Adding from friend search makes the family kind both ways, 10001→10501 and 10501→10001.
        assertEquals("家人", relation(10001, 10501).get("kind").getAsString());
        assertEquals("家人", relation(10501, 10001).get("kind").getAsString());
    }

    @Test
    public void phoneContactSearchAddsFamily() {
        PhoneBook.install(new String[]{"华华", "13800000002", "H"}, new String[]{"刘师傅", "13900001111", "L"});
        AddPhoneContactActivity phone = familyFromPhoneContacts();
        phone.findViewById(R.id.edit_search_layout).requestFocus(); // its search box opens the search
        ContactSearchFamilyActivity search = next(ContactSearchFamilyActivity.class);
        ((EditText) search.findViewById(R.id.search_edit)).setText("华");
        waitForText(search, "华华");
        // Typing 华 must narrow the phone-book search, so 刘师傅 disappears.
        assertTrue(!texts(search).contains("刘师傅"));
        find(rowOf(search, "华华"), "添加家人").performClick();
        waitForText(search, "已添加");
        // 华华's number belongs to user 10002, so the family relation is written against that
        // account.
        assertEquals("家人", relation(10001, 10002).get("kind").getAsString());
    }

    /** The phone-book page: the contacts tab's 添加好友, then 手机通讯录. */
    private static PhoneContactActivity phoneContacts(MainActivity main) {
        // The route is 添加好友 on the contacts tab, then the 手机通讯录 row on the add-contacts page; each
        // next waits for the page its tap started.
        find(main.getWindow().getDecorView(), "添加好友").performClick();
        clickRow(next(AddContactsActivity.class), "手机通讯录");
        return next(PhoneContactActivity.class);
    }

    /** 王小明's contacts tab -> 添加家人 -> 从手机通讯录添加, showing the phone book (华华 in it). */
    private static AddPhoneContactActivity familyFromPhoneContacts() {
        // The route logs in as 13800000001 (王小明, user 10001), so every family check in these tests
        // starts from that account.
        MainActivity main = contactsTab("13800000001", "123456", "周杰");
        clickRow(main, "添加家人");
        NewAddFamilyActivity family = next(NewAddFamilyActivity.class);
        find(family.getWindow().getDecorView(), "从手机通讯录添加").performClick();
        AddPhoneContactActivity phone = next(AddPhoneContactActivity.class);
        // Returning only after 华华 is shown means the phone book has already been read when the
        // caller starts tapping.
        waitForText(phone, "华华");
        return phone;
    }
}
