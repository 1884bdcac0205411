/*
 * Drives a first launch through its screens. The launcher hands over to the guide, whose WebView
 * must have loaded the guide page. Calling the WebView client's URL override with the
 * back-to-native link plays the part of tapping the guide's last link. The splash must then show a
 * version label, and the phone-entry screen follows.
 */
package com.belvitec.fiberhome;

import android.content.Intent;
import android.webkit.WebView;

import com.belvitec.R;
import com.belvitec.fiberhome.moudle.DaoHangPageActivity;
import com.belvitec.fiberhome.moudle.login.GuidePagesActivity;
import com.belvitec.fiberhome.moudle.login.WelcomeActivity;
import com.belvitec.fiberhome.moudle.register_login.FirstPageActivity;

import org.junit.Test;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start: the launcher routes a first run through the guide and the splash to the phone-entry screen. */
public class StartTest extends AppTestCase {

    @Test
    public void firstRunGoesThroughGuideAndSplashToPhoneEntry() {
        // isFirst is not set to false here (StartRouteTest does that), so the launcher takes the
        // first-run route to the guide.
        open(DaoHangPageActivity.class, new Intent());
        GuidePagesActivity guide = next(GuidePagesActivity.class);
        WebView page = (WebView) guide.findViewById(R.id.guidepages);
        // Only the ending is compared, so any base path in front of guidepage/index.html passes.
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("guidepage/index.html"));
        // the guide page's last link
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://belvitec-h5-back-to-native-loaded/");

        WelcomeActivity welcome = next(WelcomeActivity.class);
        // The assert's message lists every text the splash shows, so a failure shows what was
        // there instead of the version label.
        assertTrue(texts(welcome).toString(), texts(welcome).toString().contains("版本号"));
        FirstPageActivity first = next(FirstPageActivity.class);
        // The output is only a log line; the one check on the phone-entry screen is that its
        // window has a decor view.
        System.out.println("Reached " + first.getClass().getSimpleName() + ": " + texts(first));
        assertNotNull(first.getWindow().getDecorView());
    }
}
