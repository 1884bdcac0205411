/*
 * Sends a text file from ChatActivity through the ExFilePicker result and checks both ends. On the
 * sender's side, the non-wifi warning is confirmed and a type 9 chat is stored on the server with
 * a URL under the group's files path. On the receiver's side, the file row opens
 * FilePreviewActivity, and the download behind a second warning saves the same content locally.
 * confirm and shows find a dialog by a prefix of its text and press its "确定" button.
 */
package com.belvitec.fiberhome.chat;

import android.app.Activity;
import android.content.Intent;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ListView;

import com.belvitec.R;
import com.belvitec.fiberhome.base.MyApplication;
import com.belvitec.fiberhome.database.QuanZiChatMessage;
import com.belvitec.fiberhome.moudle.quanzi.FilePreviewActivity;
import com.belvitec.fiberhome.moudle.quanzi.chat.ChatActivity;
import com.fiberhome.filepickerlib.ExFilePickerActivity;
import com.fiberhome.filepickerlib.ExFilePickerParcelObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import com.belvitec.opensource.litepal.crud.DataSupport;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** C5: sending a file (after the mobile-data warning) and downloading it on the other member's phone. */
public class ChatFileSendTest extends ChatTestCase {
    @Test
    public void aFileIsSentAfterTheMobileDataWarningAndTheOtherMemberDownloadsIt() throws Exception {
        loginAs("13800000001", "123456");
        ChatActivity chat = ChatTest.openChat(2003);
        chat.findViewById(R.id.btn_send_file).performClick();
        // The send-file button starts the picker for a result; its intent is kept so the same
        // request can be answered.
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(ExFilePickerActivity.class.getName(), pick.getComponent().getClassName());

        File dir = MyApplication.getApplication().getCacheDir();
        FileOutputStream out = new FileOutputStream(new File(dir, "plan.txt"));
        out.write("周六八点 光谷体育馆".getBytes("UTF-8"));
        out.close();
        // The picker's answer carries a directory and file names that are joined, so the directory
        // path needs its trailing slash.
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra(ExFilePickerParcelObject.class.getCanonicalName(),
                new ExFilePickerParcelObject(dir.getPath() + "/", Collections.singletonList("plan.txt"), 1)));
        // Only a prefix is matched because the warning goes on with the file's size.
        confirm("您当前处于非wifi网络，文件大小为");
        waitFor(() -> DataSupport.where("ownerId = 10001 and type = 9 and sendState = 2").count(QuanZiChatMessage.class) == 1);
        String url = server.store().find("chats", "contenttype", 9).get("fileurl").getAsString();
        // The stored name is 20 digits followed by the original .txt extension, under the group's
        // files folder.
        assertTrue(url, url.matches("http://.*/belvitec-common/chat/2003/files/\\d{20}\\.txt"));

        loginAs("13800000004", "123456");
        waitFor(() -> DataSupport.where("ownerId = 10004 and type = 9").count(QuanZiChatMessage.class) == 1);
        ChatActivity other = ChatTest.openChat(2003);
        ListView rows = (ListView) other.findViewById(R.id.recycler_chat);
        // lay_cover exists only once the file row has been laid out, so clicking it earlier would
        // find nothing.
        waitFor(() -> rows.findViewById(R.id.lay_cover) != null);
        assertTrue(rows(rows).contains("plan.txt"));
        rows.findViewById(R.id.lay_cover).performClick();
        FilePreviewActivity preview = next(FilePreviewActivity.class);
        preview.findViewById(R.id.btn_file_download).performClick();
        confirm("您当前处于非wifi网络，是否继续下载？");
        // The download button's text changing to "用其他应用打开" is the sign that the download finished.
        waitFor(() -> "用其他应用打开".equals(((TextView) preview.findViewById(R.id.btn_file_download)).getText().toString()));
        // The local row records where the downloaded file was saved.
        String local = DataSupport.where("ownerId = 10004 and type = 9").find(QuanZiChatMessage.class).get(0).getLocalFileUrl();
        assertEquals("周六八点 光谷体育馆", new String(Files.readAllBytes(new File(local).toPath()), "UTF-8"));
    }

    static void confirm(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(text, shows(dialog.getWindow().getDecorView(), text));
        CircleSettingsTest.click(dialog.getWindow().getDecorView(), "确定");
    }

    private static boolean shows(View v, String text) {
        // startsWith lets a caller pass just the fixed start of a message whose tail varies.
        boolean found = v instanceof TextView && ((TextView) v).getText().toString().startsWith(text);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            // |= keeps walking the whole tree, and the result is true if any TextView in it starts
            // with the text.
            found |= shows(((ViewGroup) v).getChildAt(i), text);
        }
        return found;
    }
}
