/*
 * Walks the sign-up of event 102: the join button opens a form built from the event's fields, an
 * empty required field is refused with a toast, and a complete form leads to the list of entrants.
 * A second entrant is added through SignUpAddActivity and removed again through a confirmation
 * dialog. After submission, SignUpInfoActivity is opened with the activityInfo and fieldList the
 * detail screen loaded, an entrant is edited, and the server's join record is checked for the
 * changed name. Results between screens are passed back by hand with receiveResult, so each list
 * updates only after that call.
 */
package com.belvitec.fiberhome.events;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.EditText;

import com.belvitec.R;
import com.belvitec.fiberhome.common.view.TitleView;
import com.belvitec.fiberhome.moudle.activity.SignUpActivity;
import com.belvitec.fiberhome.moudle.activity.SignUpAddActivity;
import com.belvitec.fiberhome.moudle.activity.SignUpInfoActivity;
import com.belvitec.fiberhome.moudle.activity.SignUpListActivity;
import com.belvitec.fiberhome.moudle.activity.detail.ActivityDetailInfoActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** E3: sign up through the form built from fieldList, add and remove an entrant, then edit it later, changing an entrant's answers. */
public class SignUpTest extends EventTestCase {

    @Test
    public void signUpWithFormAndEditLater() {
        loginAs("13800000001", "123456");
        ActivityDetailInfoActivity d = openEvent("102", 2);
        d.findViewById(R.id.btn_bottom_join).performClick();
        SignUpActivity form = next(SignUpActivity.class);
        ViewGroup fields = (ViewGroup) form.findViewById(R.id.layout_edit);
        ((EditText) fields.findViewWithTag("姓名")).setText("王小明");
        form.findViewById(R.id.btn_ok).performClick();
        assertEquals("请输入电话", ShadowToast.getTextOfLatestToast()); // required, left empty
        ((EditText) fields.findViewWithTag("电话")).setText("13800000001");
        form.findViewById(R.id.btn_ok).performClick();

        SignUpListActivity list = next(SignUpListActivity.class);
        assertTrue(texts(list).toString(), texts(list).contains("姓    名：王小明"));
        // add a second entrant, then remove them again
        ((TitleView) list.findViewById(R.id.titleView)).getLayRight().getChildAt(0).performClick();
        SignUpAddActivity add = next(SignUpAddActivity.class);
        ViewGroup addFields = (ViewGroup) add.findViewById(R.id.layout_edit);
        edit(addFields, 0).setText("王大明");
        edit(addFields, 1).setText("13900000009");
        add.findViewById(R.id.btn_ok).performClick();
        // Robolectric does not deliver activity results by itself: the request the list started
        // and the result intent the add screen set are passed back explicitly.
        shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                shadowOf(add).getResultIntent());
        assertTrue(texts(list).contains("姓    名：王大明"));
        ViewGroup entrants = (ViewGroup) list.findViewById(R.id.layout_list);
        // Child 1 is the entrant just added; child 0 stays the first one, who must survive the
        // deletion.
        entrants.getChildAt(1).findViewById(R.id.btn_delete).performClick();
        // Nothing is removed until the latest dialog's confirm button is clicked.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        assertTrue(!texts(list).contains("姓    名：王大明"));

        list.findViewById(R.id.btn_ok).performClick(); // APP018 with userInfoList
        waitFor(toast(" 报名成功"));
        assertTrue(server.store().where("activityJoins", "activityId", 102).get(0).toString().contains("王小明"));

        // later, from the detail menu: SignUpInfoActivity loads the entrants (APP043) and saves (APP044)
        android.content.Intent i = new android.content.Intent();
        // Reuses what the detail screen loaded; fieldList is cast to Serializable so putExtra
        // accepts it.
        i.putExtra("activityInfo", d.getResultMap().activityInfo);
        i.putExtra("fieldList", (java.io.Serializable) d.getResultMap().fieldList);
        SignUpInfoActivity info = open(SignUpInfoActivity.class, i);
        waitFor(shows(info, "姓    名：王小明"));
        // a tap on the entrant opens the form filled with their answers
        ((ViewGroup) info.findViewById(R.id.layout_list)).getChildAt(0).findViewById(R.id.data_view).performClick();
        SignUpAddActivity change = next(SignUpAddActivity.class);
        EditText name = edit((ViewGroup) change.findViewById(R.id.layout_edit), 0);
        // The edit form must open filled with the entrant's stored answers, first field being the
        // name.
        assertEquals("王小明", name.getText().toString());
        name.setText("王晓明");
        change.findViewById(R.id.btn_ok).performClick();
        shadowOf(info).receiveResult(shadowOf(info).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                shadowOf(change).getResultIntent());
        assertTrue(texts(info).contains("姓    名：王晓明"));
        // Saving sends the edited entrant list; the toast and the stored record then both carry
        // the new name.
        info.findViewById(R.id.btn_ok).performClick();
        waitFor(toast("修改成功"));
        assertTrue(server.store().where("activityJoins", "activityId", 102).get(0).toString().contains("王晓明"));
    }

    /**
     * Returns the edit_name EditText in the field row at index; unlike the tag lookup this depends
     * on the order of the rows.
     */
    static EditText edit(ViewGroup fields, int index) {
        return (EditText) fields.getChildAt(index).findViewById(R.id.edit_name);
    }
}
