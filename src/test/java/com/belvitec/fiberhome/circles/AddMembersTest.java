/*
 * Adds a department member to company circle 2001 through the add-member screens, then checks that
 * adding the same person again is turned away. First the second member is removed from the
 * server's members array, so the person is in the department but not in the circle. The test keeps
 * that same JsonArray and watches it grow back to two. The department tree is opened one level at
 * a time by item clicks, and the chosen department's members open in
 * QuanZiAddMemberByDeptActivity. deptIntent rebuilds that screen's extras for the second attempt.
 */
package com.belvitec.fiberhome.circles;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.belvitec.R;
import com.belvitec.fiberhome.base.MyApplication;
import com.belvitec.fiberhome.chat.ChatTestCase;
import com.belvitec.fiberhome.moudle.MainActivity;
import com.belvitec.fiberhome.moudle.quanzi.QuanZiAddMemberActivity;
import com.belvitec.fiberhome.moudle.quanzi.QuanZiAddMemberByDeptActivity;
import com.google.gson.JsonArray;

import org.junit.Test;

import java.util.Arrays;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** C15: adding members to a company circle from the department tree and a department of the company's staff. */
public class AddMembersTest extends ChatTestCase {

    @Test
    public void addingADepartmentMemberToTheCircle() {
        // The test reads this same array object later, so its size shows entries the server has
        // added since.
        JsonArray members = server.store().byId("circles", 2001).getAsJsonArray("members");
        members.remove(1); // 李华 left 研发部 earlier
        loginAs("13800000001", "123456");
        final MainActivity main = open(MainActivity.class, new Intent());
        main.findViewById(R.id.menu_quanzi).performClick();
        waitFor(() -> main.findViewById(R.id.quanzi_list) != null && rows((ListView) main.findViewById(R.id.quanzi_list)).contains("研发部"));

        // QuanZiInfoActivity's "+" for a company circle; the department tree, a level at a time.
        Bundle b = new Bundle();
        b.putBoolean("add", true);
        b.putString("groupId", "2001");
        b.putInt("type", 3);
        // Here the extras go straight onto the intent; deptIntent instead nests the same keys in a
        // Bundle under quanzi.
        QuanZiAddMemberActivity add = open(QuanZiAddMemberActivity.class, new Intent().putExtras(b));
        final ListView tree = (ListView) add.findViewById(R.id.list_tree);
        waitFor(() -> rows(tree).contains("悠趣科技"));
        // Clicking position 1 expands the tree. Afterwards the rows must be exactly the four
        // listed, so position 3 below is the last of them, 市场部.
        tree.performItemClick(tree.getAdapter().getView(1, null, tree), 1, 0);
        waitFor(() -> rows(tree).equals(Arrays.asList("我所在的部门", "悠趣科技", "研发部", "市场部")));
        tree.performItemClick(tree.getAdapter().getView(3, null, tree), 3, 0);

        final QuanZiAddMemberByDeptActivity dept = next(QuanZiAddMemberByDeptActivity.class);
        final ListView list = (ListView) dept.findViewById(R.id.list_member);
        waitFor(() -> rows(list).contains("李华"));
        View row = list.getAdapter().getView(0, null, list);
        list.performItemClick(row, 0, 0);
        // find locates the button by its label, which carries the number of members selected: one
        // here.
        find(dept.getWindow().getDecorView(), "确定(1)").performClick();
        waitFor(() -> members.size() == 2);
        // The entry appended at index 1 must be user 10002.
        assertEquals(10002, members.get(1).getAsJsonObject().get("userId").getAsLong());

        // Once more: already in the circle.
        QuanZiAddMemberByDeptActivity again = open(QuanZiAddMemberByDeptActivity.class, deptIntent());
        final ListView list2 = (ListView) again.findViewById(R.id.list_member);
        waitFor(() -> rows(list2).contains("李华"));
        list2.performItemClick(list2.getAdapter().getView(0, null, list2), 0, 0);
        find(again.getWindow().getDecorView(), "确定(1)").performClick();
        waitFor(() -> "所选成员已在圈子中".equals(ShadowToast.getTextOfLatestToast()));
        // The size stays at 2, so no duplicate entry was added.
        assertTrue(members.size() == 2);
    }

    /** As QuanZiAddMemberActivity starts it for a click on the department 市场部 when adding to 研发部. */
    private static Intent deptIntent() {
        Bundle b = new Bundle();
        b.putBoolean("add", true);
        b.putString("groupId", "2001");
        b.putInt("type", 3);
        // The department id and the member count are passed as strings.
        b.putString("deptId", "13");
        b.putString("deptName", "市场部");
        b.putString("deptMemberCount", "1");
        // All the keys travel as one Bundle under the extra quanzi, not as separate extras on the
        // intent.
        return new Intent(MyApplication.getApplication(), QuanZiAddMemberByDeptActivity.class).putExtra("quanzi", b);
    }
}
