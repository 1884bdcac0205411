/*
 * Removes a member from circle 2003 through the delete mode of MemberSearchActivity. The screen is
 * started with the extras that the info screen's minus button would pass. The list is grouped
 * under A-Z letters, so letter headers take up rows. The row at position 1 is taken to be the
 * first member under the first header, and its selection view is clicked. After confirming, the
 * server's members array must hold one entry and the newest stored chat must announce the removal.
 */
package com.belvitec.fiberhome.circles;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.belvitec.R;
import com.belvitec.fiberhome.base.MyApplication;
import com.belvitec.fiberhome.chat.ChatTestCase;
import com.belvitec.fiberhome.moudle.MainActivity;
import com.belvitec.fiberhome.moudle.quanzi.MemberSearchActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** C15: the A-Z member list of a circle and removing a member from it. */
public class CircleMembersTest extends ChatTestCase {

    @Test
    public void removingAMemberLeavesTheCircle() {
        loginAs("13800000001", "123456");
        final MainActivity main = open(MainActivity.class, new Intent());
        main.findViewById(R.id.menu_quanzi).performClick();
        waitFor(() -> main.findViewById(R.id.quanzi_list) != null && rows((ListView) main.findViewById(R.id.quanzi_list)).contains("周末羽毛球"));

        // QuanZiInfoActivity's "-": MemberSearchActivity.startActivity(context, groupId, isCompany, true)
        final MemberSearchActivity members = open(MemberSearchActivity.class, new Intent(MyApplication.getApplication(), MemberSearchActivity.class)
                .putExtra("groupId", "2003").putExtra("isCompany", false).putExtra("isDelete", true));
        final ListView list = (ListView) members.findViewById(R.id.member_list);
        waitFor(() -> rows(list).contains("陈静"));
        assertTrue(rows(list).contains("C") && !rows(list).contains("王小明")); // A-Z; me left out of the list to delete from

        // The click goes to the selected_state view of a freshly inflated row; no item click on
        // the list is involved.
        list.getAdapter().getView(1, null, list).findViewById(R.id.selected_state).performClick();
        // The button label carries the number selected, 1.
        find(members.getWindow().getDecorView(), "删除(1)").performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        waitFor(members::isFinishing);
        assertEquals(1, server.store().byId("circles", 2003).getAsJsonArray("members").size());
        // The last chat in the store is checked, not a search by content, so the removal notice
        // must be the newest chat written.
        assertTrue(server.store().list("chats").get(server.store().list("chats").size() - 1).get("content").getAsString()
                .contains("将陈静移出了圈子"));
    }
}
