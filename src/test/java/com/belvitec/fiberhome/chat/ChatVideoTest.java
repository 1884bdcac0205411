/*
 * Sends a picked video from one phone and receives it on another. The test answers the chat's
 * picker request with a prepared LocalMedia and waits for the local row to reach sendState 2. It
 * then checks the server record: the file URL's pattern, the stored bytes and the cover named in
 * the decrypted content. Logging in as the second member syncs the message. Tapping its cover,
 * after the size warning, opens the player with a downloaded copy equal to the original bytes.
 */
package com.belvitec.fiberhome.chat;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.belvitec.R;
import com.belvitec.fiberhome.base.MyApplication;
import com.belvitec.fiberhome.database.QuanZiChatMessage;
import com.belvitec.fiberhome.http.response.Response078;
import com.belvitec.fiberhome.moudle.me.photo.LocalMedia;
import com.belvitec.fiberhome.moudle.quanzi.ChatPlayVideoActivity;
import com.belvitec.fiberhome.moudle.quanzi.chat.ChatActivity;
import com.belvitec.fiberhome.util.AESOperator;
import com.belvitec.opensource.litepal.crud.DataSupport;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** C5: a picked video (type 14): uploaded with its cover through OSS, sent, downloaded and played on the other phone. */
public class ChatVideoTest extends ChatTestCase {

    @Test
    public void aPickedVideoIsUploadedWithItsCoverAndPlaysOnTheOtherPhone() throws Exception {
        loginAs("13800000001", "123456");
        ChatActivity chat = ChatTest.openChat(2003);
        chat.findViewById(R.id.btn_select_pic).performClick();
        // The picker's intent is kept so that the result can be delivered against the same
        // request.
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;

        File video = new File(MyApplication.getApplication().getCacheDir(), "match.mp4");
        // 3000 bytes all set to 7 give a known file that the uploaded and downloaded copies are
        // compared with byte for byte.
        byte[] bytes = new byte[3000];
        Arrays.fill(bytes, (byte) 7);
        Files.write(video.toPath(), bytes);
        // The metadata shadow gets a 640×360 frame at time 1 for this path, so a cover image can
        // be taken from the video.
        ShadowMediaMetadataRetriever.addFrame(video.getPath(), 1, Bitmap.createBitmap(640, 360, Bitmap.Config.ARGB_8888));
        LocalMedia media = new LocalMedia(video.getPath());
        media.type = LocalMedia.TYPE_VIDEO;
        media.duration = 12;
        media.size = bytes.length;
        ArrayList<LocalMedia> list = new ArrayList<>();
        list.add(media);
        // The selection comes back as a one-item list under the photo_list extra.
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("photo_list", list));
        waitFor(() -> DataSupport.where("ownerId = 10001 and type = 14 and sendState = 2").count(QuanZiChatMessage.class) == 1);
        JsonObject sent = server.store().find("chats", "contenttype", 14);
        String url = sent.get("fileurl").getAsString();
        // The expected URL is the chat folder for group 2003, a video subfolder, and a 20-digit
        // file name ending in .mp4.
        assertTrue(url, url.matches("http://.*/belvitec-common/chat/2003/video/\\d{20}\\.mp4"));
        // The storage key is the URL from belvitec-common/ onward, and the bytes stored under it
        // must equal the picked file.
        assertArrayEquals(bytes, server.store().file(url.substring(url.indexOf("belvitec-common/"))));
        // The encrypted content decrypts to VideoInfo JSON, and its coverThumnail URL must also
        // name a stored file.
        Response078.VideoInfo info = new Gson().fromJson(
                AESOperator.getInstance().decrypt(sent.get("content").getAsString()), Response078.VideoInfo.class);
        assertNotNull(server.store().file(info.coverThumnail.substring(info.coverThumnail.indexOf("belvitec-common/"))));

        loginAs("13800000004", "123456");
        waitFor(() -> DataSupport.where("ownerId = 10004 and type = 14").count(QuanZiChatMessage.class) == 1);
        ChatActivity other = ChatTest.openChat(2003);
        ListView rows = (ListView) other.findViewById(R.id.recycler_chat);
        waitFor(() -> rows.findViewById(R.id.lay_cover) != null);
        rows.findViewById(R.id.lay_cover).performClick();
        // This non-Wi-Fi warning text is passed to ChatFileSendTest.confirm before the player is
        // expected.
        ChatFileSendTest.confirm("您当前处于非wifi网络，文件较大是否继续下载？");
        ChatPlayVideoActivity play = next(ChatPlayVideoActivity.class);
        // The player gets the chat as a serializable extra, and its localFileUrl must hold the
        // whole downloaded video.
        String local = ((Response078.Chat) play.getIntent().getSerializableExtra("chat")).localFileUrl;
        assertArrayEquals(bytes, Files.readAllBytes(new File(local).toPath()));
    }
}
