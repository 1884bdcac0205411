/*
 * Checks the party organisation screen reached from the 党员天地 channel. A party member sees their
 * standing, then opens the organisation tree, expands a branch and taps a sub-branch to get its
 * committee dialog. A non-member sees 群众 and their department. Both tests log in first and open
 * the screen through openFromPartyChannel.
 */
package com.belvitec.fiberhome.small;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.belvitec.R;
import com.belvitec.fiberhome.moudle.mainpage.MultiColumnInfoActivity;
import com.belvitec.fiberhome.moudle.party.PartyOrgnizationActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** E14: the party organisation screen from 党员天地's "组织信息": my standing, the tree, a committee. */
@org.robolectric.annotation.Config(qualifiers = "h4000dp") // a tall phone: the lists' rows all fit on the screen
public class PartyTest extends SmallTestCase {

    @Test
    public void memberSeesStandingTreeAndBranchCommittee() {
        loginAs("13800000001", "123456");
        PartyOrgnizationActivity party = openFromPartyChannel();
        waitForText(party, "正式党员");
        List<String> texts = texts(party);
        // Branch path, role, joining date and the 是 flag are all shown on the standing tab.
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("研发党总支 研发第一支部", "组织委员", "2012-07-01", "是")));

        // Switching to the structure tab loads the tree into scroll_listview.
        party.findViewById(R.id.party_structure).performClick();
        ListView tree = (ListView) party.findViewById(R.id.scroll_listview);
        waitForText(party, "市场党支部");
        assertTrue(texts(party).contains("悠趣科技党委"));
        // Tapping a branch with children expands it, showing its sub-branches such as 研发第二支部.
        clickRow(tree, "研发党总支");
        waitForText(party, "研发第二支部");
        clickRow(tree, "研发第一支部");
        // Tapping a branch with no further levels shows its committee in a dialog, which is waited
        // for until it is showing.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog committee = ShadowDialog.getLatestDialog();
        assertEquals("研发第一支部", ((TextView) committee.findViewById(R.id.tx_title)).getText().toString());
        assertEquals("书记\n组织委员\n组织委员\n保密委员", ((TextView) committee.findViewById(R.id.tx_honor)).getText().toString());
        assertEquals("钱磊\n王小明\n赵敏\n何平", ((TextView) committee.findViewById(R.id.tx_name)).getText().toString());
    }

    @Test
    public void nonMemberIsShownAsMassesWithTheirDepartment() {
        // This account is not a party member, so its standing shows 群众 along with its department.
        loginAs("13800000002", "654321");
        PartyOrgnizationActivity party = openFromPartyChannel();
        waitForText(party, "群众");
        assertTrue(texts(party).contains("市场部"));
    }

    /** QuickEnterView's 党员天地 opens MultiColumnInfoActivity{menuId 1}; its title's "组织信息" opens the screen. */
    private static PartyOrgnizationActivity openFromPartyChannel() {
        MultiColumnInfoActivity channel = open(MultiColumnInfoActivity.class,
                new Intent().putExtra("menuId", 1).putExtra("titleName", "党员天地"));
        // 组织信息 is reached by its text, not by a view id.
        clickText(channel, "组织信息");
        return next(PartyOrgnizationActivity.class);
    }
}
