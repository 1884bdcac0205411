package com.belvitec.fiberhome.events;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.belvitec.R;
import com.belvitec.fiberhome.moudle.activity.XianShangActivity2;
import com.belvitec.fiberhome.moudle.activity.detail.ActivityDetailInfoActivity;
import com.belvitec.fiberhome.moudle.activity.xianshang.UploadImgActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** E4: a photo picked from the phone's pictures, captioned, sent to the bucket and APP018. */
public class PhotoUploadTest extends EventTestCase {

    @Test
    public void pickCaptionAndUploadPhoto() throws IOException {
        final File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "desk.png");
        FileOutputStream out = new FileOutputStream(photo);
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
        out.close();
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() { // the phone's pictures
            @Override
            public boolean onCreate() {
                return true;
            }

            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
                c.addRow(new Object[]{photo.getPath()});
                return c;
            }

            @Override
            public String getType(Uri uri) {
                return null;
            }

            @Override
            public Uri insert(Uri uri, ContentValues values) {
                return null;
            }

            @Override
            public int delete(Uri uri, String selection, String[] args) {
                return 0;
            }

            @Override
            public int update(Uri uri, ContentValues values, String selection, String[] args) {
                return 0;
            }
        });
        loginAs("13800000001", "123456");
        ActivityDetailInfoActivity d = openEvent("103", 3);
        d.findViewById(R.id.btn_bottom_join).performClick();
        XianShangActivity2 pick = next(XianShangActivity2.class);
        ((GridView) pick.findViewById(R.id.gridview)).getChildAt(0).performClick();
        assertEquals("下一步(1)", ((TextView) pick.findViewById(R.id.iamge_next)).getText().toString());
        pick.findViewById(R.id.iamge_next).performClick();

        UploadImgActivity upload = next(UploadImgActivity.class);
        ((EditText) upload.findViewById(R.id.uplaod_title)).setText("我的工位");
        View commit = null;
        for (View v : upload.getWindow().getDecorView().getTouchables()) {
            commit = v instanceof TextView && "提交".equals(((TextView) v).getText().toString()) ? v : commit;
        }
        commit.performClick();
        assertEquals("照片描述不能为空", ShadowToast.getTextOfLatestToast());
        ViewGroup item = (ViewGroup) ((ViewGroup) upload.findViewById(R.id.xianshang_addview)).getChildAt(0);
        ((EditText) item.getChildAt(2)).setText("靠窗的位置"); // the caption (its id is replaced by the index)
        commit.performClick();
        waitFor(toast(" 报名成功"));
        assertEquals("靠窗的位置", server.store().find("activityPhotos", "activityId", 103).get("picDesc").getAsString());
        assertNotNull(server.store().file("belvitec-c1/activity/103/13800000001/desk.png"));
    }
}
