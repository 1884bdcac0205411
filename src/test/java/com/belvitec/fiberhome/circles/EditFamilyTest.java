package com.belvitec.fiberhome.circles;

import android.content.Intent;
import android.widget.ToggleButton;

import com.belvitec.R;
import com.belvitec.fiberhome.base.MyApplication;
import com.belvitec.fiberhome.chat.ChatTestCase;
import com.belvitec.fiberhome.database.QuanziUser;
import com.belvitec.fiberhome.moudle.MainActivity;
import com.belvitec.fiberhome.moudle.quanzi.boxAndFamily.EditFamilyActvity;
import com.belvitec.opensource.litepal.crud.DataSupport;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** C19: a family member's settings (from the member card's menu): back to a friend, then no longer a friend. */
public class EditFamilyTest extends ChatTestCase {

    @Test
    public void undoFamilyThenUnfriend() {
        loginAs("13800000001", "123456");
        final MainActivity main = open(MainActivity.class, new Intent());
        main.findViewById(R.id.menu_contacts).performClick(); // the contacts list keeps them in the database
        waitFor(() -> DataSupport.where("ownerId = 10001 and userId = 10004").count(QuanziUser.class) == 1);
        // QuanZiInfoDetailActivity's menu for 陈静, family (relation 2) of 王小明.
        EditFamilyActvity edit = open(EditFamilyActvity.class, new Intent(MyApplication.getApplication(), EditFamilyActvity.class)
                .putExtra("id", "10004").putExtra("name", "陈静").putExtra("relation", 2).putExtra("remark", ""));
        ((ToggleButton) edit.findViewById(R.id.switch_family)).setChecked(false);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        waitFor(() -> "好友".equals(relation(10001, 10004).get("kind").getAsString()));
        assertEquals("好友", relation(10004, 10001).get("kind").getAsString());

        edit.findViewById(R.id.delete_relation).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        waitFor(() -> "成功解除关系".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(relation(10001, 10004));
        assertNull(relation(10004, 10001));
    }

    private static JsonObject relation(long userId, long otherId) {
        for (JsonObject r : server.store().where("relations", "userId", userId)) {
            if (r.get("otherId").getAsLong() == otherId) {
                return r;
            }
        }
        return null;
    }
}
