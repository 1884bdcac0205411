/*
 * Tests uploading a photo for event 103 through the pickers, either from all pictures or from one
 * album, then captioning and committing it. Before each test a ContentProvider is registered for
 * MediaStore and answers the app's queries from PICTURES. picture() fills that list, so the
 * pickers see only the files the test adds. The upload is checked on the server: the caption in
 * activityPhotos and the file stored under a path built from the event id, the user's phone number
 * and the file name. The picker's static imagePathList is cleared before each test because it
 * outlives the screens.
 */
package com.belvitec.fiberhome.events;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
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
import com.belvitec.fiberhome.moudle.activity.XianShangActivity;
import com.belvitec.fiberhome.moudle.activity.XianShangActivity2;
import com.belvitec.fiberhome.moudle.activity.detail.ActivityDetailInfoActivity;
import com.belvitec.fiberhome.moudle.activity.xianshang.ImageGridActivity;
import com.belvitec.fiberhome.moudle.activity.xianshang.UploadImgActivity;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** E4: a photo picked from the phone's pictures (all of them, or one album's), captioned, sent to the bucket and APP018. */
public class PhotoUploadTest extends EventTestCase {

    @Test
    public void pickCaptionAndUploadPhoto() throws IOException {
        picture("desk.png", "Camera");
        loginAs("13800000001", "123456");
        ActivityDetailInfoActivity d = openEvent("103", 3);
        d.findViewById(R.id.btn_bottom_join).performClick();
        XianShangActivity2 pick = next(XianShangActivity2.class);
        ((GridView) pick.findViewById(R.id.gridview)).getChildAt(0).performClick();
        // The next button's label counts the selected pictures, so one pick shows (1).
        assertEquals("下一步(1)", ((TextView) pick.findViewById(R.id.iamge_next)).getText().toString());
        pick.findViewById(R.id.iamge_next).performClick();

        UploadImgActivity upload = next(UploadImgActivity.class);
        ((EditText) upload.findViewById(R.id.uplaod_title)).setText("我的工位");
        // The commit button is found by its text, searched among the window's touchable views.
        View commit = commit(upload);
        commit.performClick();
        // An empty caption is refused on the screen before any upload, so the toast can be read at
        // once.
        assertEquals("照片描述不能为空", ShadowToast.getTextOfLatestToast());
        caption(upload, "靠窗的位置");
        commit.performClick();
        // The server's success toast is awaited, including its leading space, before the stored
        // caption and file are read.
        waitFor(toast(" 报名成功"));
        assertEquals("靠窗的位置", server.store().find("activityPhotos", "activityId", 103).get("picDesc").getAsString());
        assertNotNull(server.store().file("belvitec-c1/activity/103/13800000001/desk.png"));

        // the sent screen, paused as it closes, keeps no draft: the upload screen opens again without the title
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(upload);
        // callActivityOnPause runs the screen's pause handling as if it were being left. A new
        // UploadImgActivity then opens with an empty title.
        assertEquals("", ((EditText) open(UploadImgActivity.class, new Intent()).findViewById(R.id.uplaod_title)).getText().toString());
    }

    /** The "相册" way: the phone's albums, one album's pictures, a pick, then the same upload. */
    @Test
    public void pickFromAnAlbumAndUpload() throws IOException {
        picture("desk.png", "Camera");
        picture("plan.png", "Screenshots");
        loginAs("13800000001", "123456");
        ActivityDetailInfoActivity d = openEvent("103", 3);
        d.findViewById(R.id.btn_bottom_join).performClick();
        next(XianShangActivity2.class).findViewById(R.id.xiangce).performClick();

        XianShangActivity albums = next(XianShangActivity.class);
        // The album screen lists both album names given to picture().
        assertTrue(texts(albums).toString(), texts(albums).containsAll(Arrays.asList("相册", "Camera", "Screenshots", "1")));
        GridView buckets = (GridView) albums.findViewById(R.id.gridview);
        // The Screenshots cell is found by its name label, since the order of the albums is not
        // relied on.
        for (int i = 0; i < buckets.getChildCount(); i++) {
            if ("Screenshots".equals(((TextView) buckets.getChildAt(i).findViewById(R.id.name)).getText().toString())) {
                buckets.performItemClick(buckets.getChildAt(i), i, i);
            }
        }

        ImageGridActivity grid = next(ImageGridActivity.class);
        GridView pictures = (GridView) grid.findViewById(R.id.gridview);
        // Only the chosen album's picture is listed, not the one from Camera.
        assertEquals(1, pictures.getCount());
        pictures.getChildAt(0).performClick();
        assertEquals("下一步(1)", ((TextView) grid.findViewById(R.id.iamge_next)).getText().toString());
        grid.findViewById(R.id.iamge_next).performClick();

        UploadImgActivity upload = next(UploadImgActivity.class);
        ((EditText) upload.findViewById(R.id.uplaod_title)).setText("方案图");
        caption(upload, "新楼层的布局");
        commit(upload).performClick();
        waitFor(toast(" 报名成功"));
        assertEquals("新楼层的布局", server.store().find("activityPhotos", "activityId", 103).get("picDesc").getAsString());
        assertNotNull(server.store().file("belvitec-c1/activity/103/13800000001/plan.png"));
    }

    private static View commit(UploadImgActivity upload) {
        View commit = null;
        // The whole window is scanned, and the last touchable view reading "提交" is returned, or
        // null.
        for (View v : upload.getWindow().getDecorView().getTouchables()) {
            commit = v instanceof TextView && "提交".equals(((TextView) v).getText().toString()) ? v : commit;
        }
        return commit;
    }

    private static void caption(UploadImgActivity upload, String text) {
        // The caption lives in the first added photo item, so its EditText is found by type inside
        // that item.
        ViewGroup item = (ViewGroup) ((ViewGroup) upload.findViewById(R.id.xianshang_addview)).getChildAt(0);
        for (int i = 0; i < item.getChildCount(); i++) {
            if (item.getChildAt(i) instanceof EditText) {
                ((EditText) item.getChildAt(i)).setText(text); // the caption (its id is replaced by the index)
            }
        }
    }

    /** A picture file put into the phone's media store (the app reads it back by MediaStore queries). */
    private static void picture(String name, String album) throws IOException {
        // Writes a short file in the cache directory, so the DATA column points at a real path.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(photo);
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
        out.close();
        ContentValues v = new ContentValues();
        v.put(MediaStore.Images.Media.DATA, photo.getPath());
        v.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, album);
        // MediaStore keeps DATE_ADDED in seconds, hence milliseconds divided by 1000.
        v.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
        // The insert goes to the provider registered in phonePictures, which adds the values to
        // PICTURES.
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
    }

    /** The phone's pictures: rows inserted, answered with the columns each query asks for. */
    private static final List<ContentValues> PICTURES = new ArrayList<>();

    @Before
    public void phonePictures() {
        // Both static lists are cleared so pictures and picks from an earlier test do not show up.
        PICTURES.clear();
        XianShangActivity2.imagePathList.clear(); // what the picker's onDestroy does after the previous test's upload
        // Registered for the MediaStore authority, so the app's image queries and the inserts from
        // picture() both reach this provider.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
            @Override
            public boolean onCreate() {
                return true;
            }

            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                // Each query gets one row per stored picture, holding just the requested columns
                // in projection order. Selection, arguments and sort order are not applied, and a
                // column a row lacks comes back null.
                MatrixCursor c = new MatrixCursor(projection);
                for (ContentValues v : PICTURES) {
                    Object[] row = new Object[projection.length];
                    for (int i = 0; i < projection.length; i++) {
                        row[i] = v.get(projection[i]);
                    }
                    c.addRow(row);
                }
                return c;
            }

            @Override
            public String getType(Uri uri) {
                return null;
            }

            @Override
            public Uri insert(Uri uri, ContentValues values) {
                PICTURES.add(values);
                // The returned URI ends in the picture's 1-based position, for example /2 for the
                // second insert.
                return Uri.withAppendedPath(uri, String.valueOf(PICTURES.size()));
            }

            @Override
            public int delete(Uri uri, String selection, String[] args) {
                // Delete and update change nothing and report zero rows.
                return 0;
            }

            @Override
            public int update(Uri uri, ContentValues values, String selection, String[] args) {
                return 0;
            }
        });
    }
}
