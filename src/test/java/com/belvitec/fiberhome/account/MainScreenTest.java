package com.belvitec.fiberhome.account;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import com.belvitec.R;
import com.belvitec.fiberhome.base.MyApplication;
import com.belvitec.fiberhome.moudle.contacts.ContactListFragment;
import com.belvitec.fiberhome.database.QuanZiGroup;
import com.belvitec.fiberhome.model.Event;
import com.belvitec.fiberhome.moudle.DaoHangPageActivity;
import com.belvitec.fiberhome.moudle.MainActivity;
import com.belvitec.fiberhome.moudle.login.WelcomeActivity;
import com.belvitec.fiberhome.moudle.mainpage.MainpageFragment;
import com.belvitec.fiberhome.moudle.me.MyFragment;
import com.belvitec.fiberhome.moudle.quanzi.QuanZiController;
import com.belvitec.fiberhome.moudle.quanzi.QuanZiFragment;
import com.belvitec.fiberhome.moudle.register_login.control.UserSession;
import com.belvitec.fiberhome.util.PreferenceUtils;

import org.junit.Test;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A8 e-mail auto-login from outside, A9 the main screen's tabs and badges. */
public class MainScreenTest extends AccountTestCase {

    /**
     * Every tab's fragment sits in tab_content; the one not hidden is the tab shown. The looper is
     * idled first so pending tab changes have run. Returns null if no tab is shown.
     */
    private static Fragment shown(MainActivity main) {
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f != null && f.getId() == R.id.tab_content && !f.isHidden()) { // the tab shown
                return f;
            }
        }
        return null;
    }

    @Test
    public void companyEmailFromAnotherAppLogsInOnTheCircleTab() {
        // With isFirst false the start page goes on to WelcomeActivity, as asserted below.
        PreferenceUtils.setPrefBoolean(MyApplication.getContext(), "isFirst", false);
        // The mailbox address and password come Base64-encoded in the extras. That mailbox logs in
        // user 10002 with its company, and the circle tab opens first.
        open(DaoHangPageActivity.class, new Intent()
                .putExtra("username", Base64.encodeToString("lihua@yq1.example".getBytes(), Base64.DEFAULT))
                .putExtra("password", Base64.encodeToString("mail1234".getBytes(), Base64.DEFAULT)));
        next(WelcomeActivity.class);
        MainActivity main = next(MainActivity.class);
        assertTrue(shown(main) instanceof QuanZiFragment);
        assertEquals("10002", MyApplication.getApplication().getUserInfo().id);
        assertEquals("悠趣科技", UserSession.session().getCompanyInfo().name);
    }

    @Test
    public void tabsOpenAndBadgesFollowTheApp() {
        loginAs("13800000001", "123456");
        // The circle must be in the local store before its unread count can be changed and saved.
        waitFor(() -> QuanZiController.getQuanZiGoup(2002) != null);
        MainActivity main = open(MainActivity.class, new Intent());
        // Opened without extras, main starts on the main-page tab.
        assertTrue(shown(main) instanceof MainpageFragment);
        main.findViewById(R.id.menu_quanzi).performClick();
        assertTrue(shown(main) instanceof QuanZiFragment);
        main.findViewById(R.id.menu_wo).performClick();
        assertTrue(shown(main) instanceof MyFragment);

        // a new message counted in a circle, and the broadcast the message processor sends
        QuanZiGroup group = QuanZiController.getQuanZiGoup(2002);
        group.setUnread(3);
        group.save();
        // Saving the count alone is not asserted to change the badge; this broadcast is what makes
        // main re-read it, so it is sent after save.
        main.sendBroadcast(new Intent("com.belvitec.ui.quanzi.ACTION_REFRESH_QUANZI_GROUP_LIST"));
        TextView unread = (TextView) main.findViewById(R.id.tx_quanzi_unread);
        waitFor(() -> unread.getVisibility() == View.VISIBLE);
        assertEquals("3", unread.getText().toString());

        // a friend request pushed (NotificationCenter), then seen (NewContactsActivity)
        View redDot = main.findViewById(R.id.contacts_icon);
        // RedDotEvent 1 shows the contacts dot and 2 hides it, as the waits below check.
        EventBus.getDefault().post(new Event.RedDotEvent(1));
        waitFor(() -> redDot.getVisibility() == View.VISIBLE);
        main.findViewById(R.id.menu_contacts).performClick();
        assertTrue(shown(main) instanceof ContactListFragment);
        EventBus.getDefault().post(new Event.RedDotEvent(2));
        waitFor(() -> redDot.getVisibility() == View.GONE);
    }
}
