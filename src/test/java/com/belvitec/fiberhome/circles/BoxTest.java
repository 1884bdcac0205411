/*
 * Covers a user's box list, renaming a box and unbinding it. The first row of the list opens
 * MyBoxDetailActivity, whose title-bar actions sit in a PopupWindow held in the private field
 * popRightMenu. menu reads that field by reflection and finds the wanted item by id in the popup's
 * content view. A blank name must be refused with a toast, then a real name must reach the
 * server's first box as its nick. Unbinding must empty the server's boxes list.
 */
package com.belvitec.fiberhome.circles;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.belvitec.R;
import com.belvitec.fiberhome.chat.ChatTestCase;
import com.belvitec.fiberhome.moudle.quanzi.boxAndFamily.EditMyBoxNameActvity;
import com.belvitec.fiberhome.moudle.quanzi.boxAndFamily.MyBoxDetailActivity;
import com.belvitec.fiberhome.moudle.quanzi.boxAndFamily.MyBoxListActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** C19: my TV boxes: the list, renaming one and unbinding it. */
public class BoxTest extends ChatTestCase {

    @Test
    public void renameAndUnbindABox() throws Exception {
        loginAs("13800000001", "123456");
        MyBoxListActivity boxes = open(MyBoxListActivity.class, new Intent());
        final ListView list = (ListView) boxes.findViewById(R.id.mlistview);
        // The adapter may still be null before data arrives, so it is checked before rows is
        // called.
        waitFor(() -> list.getAdapter() != null && rows(list).contains("客厅的盒子"));
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);

        MyBoxDetailActivity detail = next(MyBoxDetailActivity.class);
        assertTrue(texts(detail).contains("盒子编号：00:1A:2B:3C:4D:5E"));
        menu(detail, R.id.tx_pop_menu_1).performClick();
        EditMyBoxNameActvity edit = next(EditMyBoxNameActvity.class);
        ((EditText) edit.findViewById(R.id.edit)).setText(" ");
        find(edit.getWindow().getDecorView(), "确定").performClick();
        assertEquals("盒子名称不能空", ShadowToast.getTextOfLatestToast());
        ((EditText) edit.findViewById(R.id.edit)).setText("卧室的盒子");
        find(edit.getWindow().getDecorView(), "确定").performClick();
        waitFor(edit::isFinishing);
        // The rename must reach the server, where the first entry in boxes now has the new nick.
        assertEquals("卧室的盒子", server.store().list("boxes").get(0).get("nick").getAsString());

        menu(detail, R.id.tx_pop_menu_2).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        waitFor(detail::isFinishing);
        assertEquals("解绑成功", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.store().list("boxes").size());
    }

    /** An item of the title bar's pop-up menu. */
    private static android.view.View menu(MyBoxDetailActivity detail, int id) throws Exception {
        // getDeclaredField finds only fields that MyBoxDetailActivity declares itself, not
        // inherited ones; a missing field throws NoSuchFieldException, which the test method
        // declares.
        java.lang.reflect.Field f = MyBoxDetailActivity.class.getDeclaredField("popRightMenu");
        f.setAccessible(true);
        return ((android.widget.PopupWindow) f.get(detail)).getContentView().findViewById(id);
    }
}
