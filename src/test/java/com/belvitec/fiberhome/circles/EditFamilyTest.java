/*
 * Two tests on relations between users, checked in the fake server's relations collection through
 * relation. The first turns a family member back into a friend with the switch, then removes the
 * relation, and checks both directions each time. The second submits a family request, first with
 * no relation chosen to get the refusal toast, then with one. It then checks the requester's entry
 * and the waiting state on the other side.
 */
package com.belvitec.fiberhome.circles;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ToggleButton;

import com.belvitec.R;
import com.belvitec.fiberhome.base.MyApplication;
import com.belvitec.fiberhome.chat.ChatTestCase;
import com.belvitec.fiberhome.database.QuanziUser;
import com.belvitec.fiberhome.moudle.MainActivity;
import com.belvitec.fiberhome.moudle.contacts.AddContactsActivity;
import com.belvitec.fiberhome.moudle.quanzi.boxAndFamily.AddFamilyDetailActvity;
import com.belvitec.fiberhome.moudle.quanzi.boxAndFamily.EditFamilyActvity;
import com.belvitec.opensource.litepal.crud.DataSupport;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** C19: a family member's settings (from the member card's menu): back to a friend, then no longer a friend; asking to be family. */
public class EditFamilyTest extends ChatTestCase {

    @Test
    public void undoFamilyThenUnfriend() {
        loginAs("13800000001", "123456");
        final MainActivity main = open(MainActivity.class, new Intent());
        main.findViewById(R.id.menu_contacts).performClick(); // the contacts list keeps them in the database
        // The settings screen opens only after the contact row is in the local QuanziUser table.
        waitFor(() -> DataSupport.where("ownerId = 10001 and userId = 10004").count(QuanziUser.class) == 1);
        // QuanZiInfoDetailActivity's menu for 陈静, family (relation 2) of 王小明.
        EditFamilyActvity edit = open(EditFamilyActvity.class, new Intent(MyApplication.getApplication(), EditFamilyActvity.class)
                .putExtra("id", "10004").putExtra("name", "陈静").putExtra("relation", 2).putExtra("remark", ""));
        ((ToggleButton) edit.findViewById(R.id.switch_family)).setChecked(false);
        // Switching off brings up a confirm dialog, and its confirm button is pressed.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        // The wait covers one direction, and the reverse is asserted straight after, so both must
        // change together.
        waitFor(() -> "好友".equals(relation(10001, 10004).get("kind").getAsString()));
        assertEquals("好友", relation(10004, 10001).get("kind").getAsString());

        edit.findViewById(R.id.delete_relation).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        waitFor(() -> "成功解除关系".equals(ShadowToast.getTextOfLatestToast()));
        // After removal neither direction has an entry, so relation returns null for both.
        assertNull(relation(10001, 10004));
        assertNull(relation(10004, 10001));
    }

    @Test
    public void askingAUserToBeFamily() {
        loginAs("13800000002", "654321");
        // 李华 asks 张伟, whom the app knows (isExit), to be family.
        AddFamilyDetailActvity add = open(AddFamilyDetailActvity.class, new Intent(MyApplication.getApplication(), AddFamilyDetailActvity.class)
                .putExtra("isExit", true).putExtra("userId", "10003").putExtra("name", "张伟").putExtra("sex", true));
        assertTrue(texts(add).contains("申请加为家人"));
        ((EditText) add.findViewById(R.id.ev_impression)).setText("热心的邻居");
        // Submitting with no relation chosen must fail at once with the toast.
        add.findViewById(R.id.btn_submit).performClick();
        assertEquals("请选择关系", ShadowToast.getTextOfLatestToast());

        // Clicking tv_family_er chooses the relation that the server then stores as 儿子.
        add.findViewById(R.id.tv_family_er).performClick();
        add.findViewById(R.id.btn_submit).performClick();
        // On success the screen starts AddContactsActivity, which next picks up, and the toast
        // reads 添加成功.
        next(AddContactsActivity.class);
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        JsonObject mine = relation(10002, 10003);
        assertEquals("家人", mine.get("kind").getAsString());
        assertEquals("儿子", mine.get("relation").getAsString());
        assertEquals("热心的邻居", mine.get("desp").getAsString());
        assertEquals(2, relation(10003, 10002).get("state").getAsInt()); // waiting for 张伟 in his new contacts
    }

    /**
     * Scans the entries whose userId matches and returns the first with the given otherId, or null
     * when none has it; if there are duplicates, the first wins.
     */
    private static JsonObject relation(long userId, long otherId) {
        for (JsonObject r : server.store().where("relations", "userId", userId)) {
            if (r.get("otherId").getAsLong() == otherId) {
                return r;
            }
        }
        return null;
    }
}
