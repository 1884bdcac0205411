package com.belvitec.fiberhome.circles;

import android.content.Intent;
import android.widget.ListView;

import com.belvitec.R;
import com.belvitec.fiberhome.base.MyApplication;
import com.belvitec.fiberhome.chat.ChatTestCase;
import com.belvitec.fiberhome.moudle.MainActivity;
import com.belvitec.fiberhome.moudle.quanzi.MemberSearchActivity;
import com.belvitec.fiberhome.moudle.quanzi.QuanZiInfoDetailActivity;
import com.belvitec.fiberhome.moudle.quanzi.QuanZiPersonInfoActivity;
import com.google.gson.JsonObject;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

/** C16: a member's card, opened from the circle's member list, with its details and "send a message". */
public class MemberInfoTest extends ChatTestCase {

    @Test
    public void memberCardShowsTheFriendAndStartsASingleChat() {
        loginAs("13800000001", "123456");
        final MainActivity main = open(MainActivity.class, new Intent());
        main.findViewById(R.id.menu_quanzi).performClick();
        waitFor(() -> main.findViewById(R.id.quanzi_list) != null && rows((ListView) main.findViewById(R.id.quanzi_list)).contains("研发部"));

        MemberSearchActivity members = open(MemberSearchActivity.class, new Intent(MyApplication.getApplication(), MemberSearchActivity.class)
                .putExtra("groupId", "2001").putExtra("isCompany", true).putExtra("isDelete", false));
        final ListView list = (ListView) members.findViewById(R.id.member_list);
        waitFor(() -> rows(list).contains("李华"));
        list.getAdapter().getView(1, null, list).performClick(); // [L, 李华, W, 王小明]

        final QuanZiInfoDetailActivity card = next(QuanZiInfoDetailActivity.class);
        waitFor(() -> texts(card).contains("李华") && texts(card).contains("悠趣科技") && texts(card).contains("发消息"));
        assertTrue(texts(card).contains("lihua@yq1.example"));

        card.findViewById(R.id.item_person_dynamic).performClick();
        QuanZiPersonInfoActivity info = next(QuanZiPersonInfoActivity.class);
        assertTrue(texts(info).contains("1992-11-02"));

        card.findViewById(R.id.sendmsg_btn).performClick();
        waitFor(card::isFinishing);
        boolean single = false;
        for (JsonObject g : server.store().where("circles", "type", 4)) {
            single |= g.getAsJsonArray("members").size() == 2 && g.get("name").getAsString().equals("李华");
        }
        assertTrue(single);
    }
}
