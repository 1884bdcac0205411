/*
 * Collects an emoticon from a picture and deletes it again. A 120 by 100 PNG is written to the
 * app's cache directory, and its path is handed to EmotionSelectActivity. The 使用 button must add
 * one server emoji whose emojiurl contains emoji/. The collector grid that opens next shows the
 * add tile plus the new emoticon. In edit mode the emoticon at position 1 is selected and
 * delete_all is confirmed, after which the grid must show only the add tile and the server must
 * hold no emojis.
 */
package com.belvitec.fiberhome.circles;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.GridView;

import com.belvitec.R;
import com.belvitec.fiberhome.chat.ChatTestCase;
import com.belvitec.fiberhome.moudle.emojiExpre.EditEmotionCollectorActivity;
import com.belvitec.fiberhome.moudle.emojiExpre.EmotionSelectActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** C20: collecting an emoticon from a picture, listing and deleting the collected ones. */
public class EmotionTest extends ChatTestCase {

    @Test
    public void collectListAndDeleteEmoticon() throws Exception {
        loginAs("13800000001", "123456");
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "smile.png");
        FileOutputStream out = new FileOutputStream(png);
        // The bitmap is blank, and PNG is lossless, so the quality of 100 has no effect.
        Bitmap.createBitmap(120, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        // The stream is closed before the activity opens, so the file is complete when it is read.
        out.close();

        // SelectImageActivity hands the chosen picture's path on.
        Activity select = open(EmotionSelectActivity.class, new Intent().putExtra("path", png.getAbsolutePath()));
        find(select.getWindow().getDecorView(), "使用").performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.store().list("emojis").size() == 1;
            }
        });
        assertTrue(server.store().list("emojis").get(0).get("emojiurl").getAsString().contains("emoji/"));

        final EditEmotionCollectorActivity collector = next(EditEmotionCollectorActivity.class);
        final GridView grid = (GridView) collector.findViewById(R.id.grid_collector);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The count must be 2 before deleting, and the deletion is checked by the same
                // count dropping to 1.
                return grid.getAdapter().getCount() == 2; // the "+" and the new emoticon
            }
        });

        find(collector.getWindow().getDecorView(), "编辑").performClick();
        // Position 0 is the add tile, so position 1 is the emoticon; in edit mode the freshly
        // inflated view's own click is the selection.
        grid.getAdapter().getView(1, null, grid).performClick();
        collector.findViewById(R.id.delete_all).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return grid.getAdapter().getCount() == 1;
            }
        });
        // Once the grid shows only the add tile, the server must also hold no emojis.
        assertEquals(0, server.store().list("emojis").size());
    }
}
