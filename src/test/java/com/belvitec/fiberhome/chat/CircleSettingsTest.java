/*
 * Edits a circle's name and intro, then checks the length limits, the server's circle record and
 * what another member sees. Name edits open QuanZiEditNameActivity directly with its extras, while
 * intro edits go through the circle's info screen. Both save by clicking the view whose text is
 * 保存, found by the recursive click helper. After each save the test waits for the editor to finish
 * before reading the toast and the server.
 */
package com.belvitec.fiberhome.chat;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.belvitec.R;
import com.belvitec.fiberhome.base.MyApplication;
import com.belvitec.fiberhome.database.QuanZiChatMessage;
import com.belvitec.fiberhome.moudle.quanzi.QuanZiController;
import com.belvitec.fiberhome.moudle.quanzi.QuanZiEditIntroActivity;
import com.belvitec.fiberhome.moudle.quanzi.QuanZiEditNameActivity;
import com.belvitec.fiberhome.moudle.quanzi.QuanZiInfoActivity;
import com.belvitec.opensource.litepal.crud.DataSupport;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** C13/C14: circle settings and editing a circle. */
public class CircleSettingsTest extends ChatTestCase {

    @Test
    public void renamingACircleChecksTheLengthAndReachesTheOtherMembers() {
        loginAs("13800000001", "123456");
        QuanZiEditNameActivity edit = open(QuanZiEditNameActivity.class, new Intent(MyApplication.getApplication(), QuanZiEditNameActivity.class)
                .putExtra("groupid", "2001").putExtra("name", "研发部").putExtra("isCompany", true));
        EditText name = (EditText) edit.findViewById(R.id.edit);
        name.setText("研发部第一小组软件开发组");
        save(edit);
        // A 12-character name is refused with the over-10 toast, and the editor stays open for a
        // second try.
        assertEquals("圈名称长度不能大于10位", ShadowToast.getTextOfLatestToast());

        // 研发一部 has 4 characters, within the limit.
        name.setText("研发一部");
        save(edit);
        waitFor(edit::isFinishing);
        assertEquals("修改圈名称成功", ShadowToast.getTextOfLatestToast());
        assertEquals("研发一部", server.store().byId("circles", 2001).get("name").getAsString());

        loginAs("13800000002", "654321");
        // The other member's phone must hold one type-7 message for group 2001 before its circles
        // tab shows the rename notice.
        waitFor(() -> DataSupport.where("ownerId = 10002 and groupId = 2001 and type = 7").count(QuanZiChatMessage.class) == 1);
        assertTrue(rows(CirclesTest.circlesTab("研发一部")).contains("王小明修改圈名称为“研发一部”"));
    }

    @Test
    public void theIntroIsCutTo30CharactersSavedAndSeenByTheOtherMember() {
        loginAs("13800000001", "123456");
        QuanZiInfoActivity info = openInfo(2003);
        info.findViewById(R.id.quan_intro_view).performClick();
        QuanZiEditIntroActivity edit = next(QuanZiEditIntroActivity.class);
        EditText intro = (EditText) edit.findViewById(R.id.edit);
        intro.setText("每周六下午两点在光谷体育馆打羽毛球，自带球拍，费用AA，欢迎新朋友");
        // Typing 33 characters triggers the toast, and the field keeps only the first 30, ending
        // in 欢迎.
        assertEquals("请限制在30字内", ShadowToast.getTextOfLatestToast());
        assertEquals("每周六下午两点在光谷体育馆打羽毛球，自带球拍，费用AA，欢迎", intro.getText().toString());

        intro.setText("每周六下午两点，光谷体育馆");
        click(edit.getWindow().getDecorView(), "保存");
        waitFor(edit::isFinishing);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // The info screen opened earlier must show the new intro after the editor closes.
        assertTrue(texts(info).contains("每周六下午两点，光谷体育馆"));
        assertEquals("每周六下午两点，光谷体育馆", server.store().byId("circles", 2003).get("intro").getAsString());

        loginAs("13800000004", "123456");
        assertTrue(texts(openInfo(2003)).contains("每周六下午两点，光谷体育馆"));
    }

    /**
     * Waits for the circle locally, then opens its info screen with the id as a string extra. It
     * also waits until 周末羽毛球 shows, so it only returns for a circle displaying that text; both
     * callers pass 2003.
     */
    private static QuanZiInfoActivity openInfo(long groupId) {
        waitFor(() -> QuanZiController.getQuanZiGoup(groupId) != null);
        QuanZiInfoActivity info = open(QuanZiInfoActivity.class, new Intent(MyApplication.getApplication(), QuanZiInfoActivity.class)
                .putExtra("groupid", String.valueOf(groupId)));
        waitFor(() -> texts(info).contains("周末羽毛球"));
        return info;
    }

    private static void save(QuanZiEditNameActivity edit) {
        click(edit.getWindow().getDecorView(), "保存");
    }

    /**
     * Walks the view tree depth first and clicks every TextView whose text equals the given text
     * exactly, not only the first match.
     */
    static void click(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            v.performClick();
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                click(((ViewGroup) v).getChildAt(i), text);
            }
        }
    }
}
