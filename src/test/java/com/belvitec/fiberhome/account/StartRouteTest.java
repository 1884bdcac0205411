/*
 * Starts the launcher with isFirst set to false, so the guide is left out and the splash comes
 * first. One test gives the device a connected Wi-Fi network, so the splash shows an advert with a
 * skip button counting down. Skipping leads to phone entry. The other test shows that a saved
 * login takes the splash to the main screen. With isAutoLogin cleared, the splash goes to the
 * login screen with the stored number filled in.
 */
package com.belvitec.fiberhome.account;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.belvitec.R;
import com.belvitec.fiberhome.base.MyApplication;
import com.belvitec.fiberhome.moudle.DaoHangPageActivity;
import com.belvitec.fiberhome.moudle.MainActivity;
import com.belvitec.fiberhome.moudle.login.WelcomeActivity;
import com.belvitec.fiberhome.moudle.register_login.FirstPageActivity;
import com.belvitec.fiberhome.moudle.register_login.NewLoginActivity;
import com.belvitec.fiberhome.util.PreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A1: the launcher routes through the splash (with its advert) by what is stored. */
public class StartRouteTest extends AccountTestCase {

    @Before
    public void notFirstRun() {
        // Every test in this class starts as a return visit.
        PreferenceUtils.setPrefBoolean(MyApplication.getContext(), "isFirst", false);
    }

    @Test
    public void splashShowsSkippableAdvertThenPhoneEntry() {
        ConnectivityManager cm = (ConnectivityManager) MyApplication.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)); // adverts load on Wi-Fi only
        open(DaoHangPageActivity.class, new Intent());
        WelcomeActivity welcome = next(WelcomeActivity.class);
        final Button skip = (Button) welcome.findViewById(R.id.btn_jump);
        // The skip button becomes visible once the advert is shown.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return skip.getVisibility() == View.VISIBLE;
            }
        });
        // The regex keeps the single digit of the label, so 跳过3s gives 3.
        int left = Integer.parseInt(skip.getText().toString().replaceAll("跳过(\\d)s", "$1"));
        assertTrue(left > 1 && left <= 3); // the advert's 3 s, counting down
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // One second on the main looper must lower the count by one, for example from 3 to 2.
        assertEquals("跳过" + (left - 1) + "s", skip.getText().toString());
        skip.performClick();
        next(FirstPageActivity.class);
    }

    @Test
    public void savedLoginGoesToMainAndStoredUserToLogin() {
        loginAs("13800000001", "123456");
        open(DaoHangPageActivity.class, new Intent());
        next(WelcomeActivity.class);
        open(WelcomeActivity.class, new Intent());
        // loginAs left auto-login on, so a splash opened directly must go on to the main screen.
        next(MainActivity.class);

        PreferenceUtils.setPrefBoolean(MyApplication.getContext(), "isAutoLogin", false);
        open(WelcomeActivity.class, new Intent());
        NewLoginActivity login = next(NewLoginActivity.class);
        // With isAutoLogin off, the splash sends the stored user to the login screen, with the
        // number filled in.
        assertEquals("13800000001", ((EditText) login.findViewById(R.id.edit_name)).getText().toString());
    }
}
