/*
 * Sends a picture from ChatActivity by answering PhotoAndVideoChooseActivity's request with a real
 * PNG. It checks that the image is uploaded to the store and sent as a type 2 chat whose URL is
 * under the group's images path. On the second account, the picture opens in PhotoActivity555 with
 * that URL, and fetching the URL over HTTP returns the PNG with image/png as its type.
 */
package com.belvitec.fiberhome.chat;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.belvitec.R;
import com.belvitec.fiberhome.base.MyApplication;
import com.belvitec.fiberhome.database.QuanZiChatMessage;
import com.belvitec.fiberhome.moudle.activity.PhotoActivity555;
import com.belvitec.fiberhome.moudle.me.photo.LocalMedia;
import com.belvitec.fiberhome.moudle.quanzi.chat.ChatActivity;
import com.belvitec.fiberhome.moudle.quanzi.chat.PhotoAndVideoChooseActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import com.belvitec.opensource.litepal.crud.DataSupport;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** C5: sending an image (uploaded through OSS, then APP083) and opening it on the other member's phone. */
public class ChatFileTest extends ChatTestCase {

    @Test
    public void aPictureIsUploadedSentAndOpensOnTheOtherPhone() throws Exception {
        loginAs("13800000001", "123456");
        ChatActivity chat = ChatTest.openChat(2003);
        chat.findViewById(R.id.btn_select_pic).performClick();
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(PhotoAndVideoChooseActivity.class.getName(), pick.getComponent().getClassName());

        File photo = new File(MyApplication.getApplication().getCacheDir(), "court.png");
        FileOutputStream out = new FileOutputStream(photo);
        // A real 64 by 48 PNG is written so that the upload and the HTTP check below deal with a
        // valid image file.
        Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        LocalMedia media = new LocalMedia(photo.getPath());
        // TYPE_PIC makes the chosen item go out as a picture rather than a video.
        media.type = LocalMedia.TYPE_PIC;
        ArrayList<LocalMedia> list = new ArrayList<>();
        list.add(media);
        // The list travels in the photo_list extra of the picker's result.
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("photo_list", list));
        waitFor(() -> DataSupport.where("ownerId = 10001 and type = 2 and sendState = 2").count(QuanZiChatMessage.class) == 1);

        JsonObject sent = server.store().find("chats", "contenttype", 2);
        String url = sent.get("fileurl").getAsString();
        assertTrue(url, url.matches("http://.*/belvitec-common/chat/2003/images/\\d{20}\\.png"));
        // The store keys files by their path from belvitec-common/ on, so the URL is cut there.
        assertNotNull(server.store().file(url.substring(url.indexOf("belvitec-common/"))));

        loginAs("13800000004", "123456");
        waitFor(() -> DataSupport.where("ownerId = 10004 and type = 2").count(QuanZiChatMessage.class) == 1);
        ChatActivity other = ChatTest.openChat(2003);
        PhotoActivity555 photos = openPicture(other);
        // The urls extra holds Response078.Chat entries, and the first must carry the same URL the
        // server stored.
        assertEquals(url, ((ArrayList<com.belvitec.fiberhome.http.response.Response078.Chat>)
                photos.getIntent().getSerializableExtra("urls")).get(0).fileurl);
        // A real HTTP request confirms the URL serves the file with the PNG content type.
        HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, http.getResponseCode());
        assertEquals("image/png", http.getContentType());
    }
}
