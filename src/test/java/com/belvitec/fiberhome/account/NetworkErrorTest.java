package com.belvitec.fiberhome.account;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.belvitec.R;
import com.belvitec.fiberhome.base.MyApplication;
import com.belvitec.fiberhome.common.activity.NetworkErrorActivity;
import com.belvitec.fiberhome.moudle.MainActivity;

import org.junit.Test;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A14: the circles tab's "not connected" bar opens the network-error page, which counts new messages. */
public class NetworkErrorTest extends AccountTestCase {

    @Test
    public void lostNetworkBarOpensTheErrorPage() {
        loginAs("13800000001", "123456");
        MainActivity main = open(MainActivity.class, new Intent());
        main.findViewById(R.id.menu_quanzi).performClick();
        // Waits until the circle tab's views, and with them the error bar, exist.
        waitFor(() -> main.findViewById(R.id.network_error_layout) != null);

        Context app = MyApplication.getContext();
        // With no active network, the connectivity broadcast makes the tab show its not-connected
        // title.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> texts(main).contains("圈子（未连接）"));
        main.findViewById(R.id.network_error_layout).performClick();
        NetworkErrorActivity error = next(NetworkErrorActivity.class);

        // Two new-message broadcasts while the error page is open must show as "(2)".
        for (int i = 0; i < 2; i++) {
            app.sendBroadcast(new Intent("com.belvitec.ui.quanzi.ACTION_REFRESH_QUANZI_NEW_MESSAGE"));
        }
        waitFor(() -> "(2)".equals(((TextView) error.findViewById(R.id.unread_count)).getText().toString()));
        error.findViewById(R.id.back_lay).performClick();
        // Back only finishes this page.
        assertTrue(error.isFinishing());
    }
}
