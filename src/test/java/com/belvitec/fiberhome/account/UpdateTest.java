/*
 * Seeds the fake backend with a version 2.0 entry and its package file, then drives UpdateChecker
 * through ForceUpdateActivity and UpdateProgressDialog. One test follows the confirmed download to
 * the install intent and compares the saved bytes with the served ones. The other replaces the
 * stored package after the offer screen has opened. The download then fails, and the dialog shows
 * its failure text and button. Both tests depend on the @Before having mounted external storage
 * and added the version entry.
 */
package com.belvitec.fiberhome.account;

import android.content.Intent;
import android.os.Environment;
import android.view.View;

import com.belvitec.R;
import com.belvitec.fiberhome.moudle.upgrade.ForceUpdateActivity;
import com.belvitec.fiberhome.moudle.upgrade.UpdateChecker;
import com.belvitec.fiberhome.moudle.upgrade.UpdateProgressDialog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static backend.BackendServer.obj;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A11: APP014 offers a newer version; the update screen shows it, downloads the package and checks its MD5. */
public class UpdateTest extends AccountTestCase {

    /**
     * These are the bytes served for the package and the bytes the installed file must equal
     * exactly.
     */
    private static final byte[] APK = "belvitec 2.0 package".getBytes(StandardCharsets.UTF_8);

    @Before
    public void newerVersion() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the package goes to the SD card
        // The file is stored under the same path that the version entry's downloadaddr names, so
        // the download resolves to it.
        server.store().putFile("app/belvitec-2.0.apk", APK, null);
        server.store().array("versions").add(obj("versionname", "2.0", "lastcode", 42, "isneed", false,
                "downloadaddr", "app/belvitec-2.0.apk", "log", "新增企业邮箱登录"));
    }

    private UpdateProgressDialog confirmUpdate() {
        UpdateChecker.checkAndUpdate(); // as ActivityDetailInfoActivity asks on an unknown activity type
        ForceUpdateActivity offer = next(ForceUpdateActivity.class);
        // The size line shows 0.00MB because the package is 20 bytes: 20 / 1048576 ≈ 0.00002,
        // which rounds to 0.00.
        assertTrue(texts(offer).toString(), texts(offer).contains("检查到最新版本 2.0, 是否更新?")
                && texts(offer).contains("更新包大小为：0.00MB") && texts(offer).contains("新增企业邮箱登录"));
        offer.findViewById(R.id.btn_confirm).performClick();
        return next(UpdateProgressDialog.class);
    }

    @Test
    public void downloadsAndInstallsTheNewPackage() throws Exception {
        confirmUpdate();
        Intent install = null;
        // The download runs off the main thread, so the loop polls for up to 20 seconds. Each
        // round idles through waitFor and then takes the next activity the application started.
        long end = System.currentTimeMillis() + 20000;
        while (install == null && System.currentTimeMillis() < end) {
            waitFor(() -> true);
            Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // Any other started activity is skipped; only an ACTION_VIEW intent counts as the
            // install request.
            install = i != null && Intent.ACTION_VIEW.equals(i.getAction()) ? i : null;
            Thread.sleep(20);
        }
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The install intent's data path points at the downloaded file, whose bytes must match APK
        // one for one.
        assertArrayEquals(APK, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
    }

    @Test
    public void packageChangedOnTheWayIsRefused() {
        UpdateChecker.checkAndUpdate();
        ForceUpdateActivity offer = next(ForceUpdateActivity.class);
        // Swapping the stored bytes after the offer is shown but before confirming means the
        // downloaded package no longer matches the one the offer was made for.
        server.store().putFile("app/belvitec-2.0.apk", "belvitec 2.0 broken".getBytes(StandardCharsets.UTF_8), null);
        offer.findViewById(R.id.btn_confirm).performClick();
        UpdateProgressDialog progress = next(UpdateProgressDialog.class);
        waitFor(() -> texts(progress).contains("下载失败，文件不完整"));
        // The button in the progress dialog becomes visible once the download has been refused.
        assertEquals(View.VISIBLE, progress.findViewById(R.id.update_progress_btn).getVisibility());
    }
}
