/*
 * Records, sends and plays a voice message under Robolectric. The RecordingMediaRecorder shadow,
 * installed through @Config, writes the fixed VOICE bytes to the recorder's output path on start,
 * so the upload has known content. The test holds the talk button for over two seconds of
 * wall-clock time and then waits for the sent row. It checks the server record's URL, the stored
 * bytes and the decrypted length. The second member's phone then plays the message, and the file
 * saved in the voice folder must equal VOICE.
 */
package com.belvitec.fiberhome.chat;

import android.media.MediaRecorder;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.belvitec.R;
import com.belvitec.fiberhome.database.QuanZiChatMessage;
import com.belvitec.fiberhome.moudle.quanzi.chat.ChatActivity;
import com.belvitec.fiberhome.moudle.quanzi.chat.VoiceControl;
import com.belvitec.fiberhome.util.AESOperator;
import com.belvitec.fiberhome.util.SoundMeter;
import com.belvitec.opensource.litepal.crud.DataSupport;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

/** C5: a voice message (hold to talk): recorded, uploaded through OSS, sent (APP083 type 3), played on the other phone. */
@Config(shadows = ChatVoiceTest.RecordingMediaRecorder.class)
public class ChatVoiceTest extends ChatTestCase {

    /** The AMR bytes the microphone "records". */
    static final byte[] VOICE = "#!AMR\n voice of the test".getBytes();

    /** A recorder that writes what it records to its output file, as the device's does. */
    @Implements(MediaRecorder.class)
    public static class RecordingMediaRecorder extends ShadowMediaRecorder {
        /**
         * Keeps the shadow's own start behaviour, then writes VOICE to the path the app set. A
         * failing write fails the test as a RuntimeException.
         */
        @Implementation
        @Override
        protected void start() {
            super.start();
            try {
                // getOutputPath is the file the app chose before start, so the upload later reads
                // VOICE from it.
                FileOutputStream out = new FileOutputStream(getOutputPath());
                out.write(VOICE);
                out.close();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    @Test
    public void aVoiceMessageIsRecordedSentAndPlayedOnTheOtherPhone() throws Exception {
        loginAs("13800000001", "123456");
        ChatActivity chat = ChatTest.openChat(2003);
        // Switching the panel to voice input must make the press-to-speak button visible.
        chat.findViewById(R.id.btn_voice).performClick();
        View speak = chat.findViewById(R.id.btn_pressed_speak);
        assertTrue(speak.isShown());
        // The event times of 0 do not matter here, because the recording length comes from the
        // real clock below.
        speak.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        final long pressed = System.currentTimeMillis();
        // the user holds the button for two seconds of the phone's wall clock, which the recorder's length is taken from
        waitFor(() -> System.currentTimeMillis() - pressed >= 2100);
        speak.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        waitFor(() -> DataSupport.where("ownerId = 10001 and type = 3 and sendState = 2").count(QuanZiChatMessage.class) == 1);
        JsonObject sent = server.store().find("chats", "contenttype", 3);
        String url = sent.get("fileurl").getAsString();
        // The expected URL is the chat folder for group 2003, a voice subfolder, and a 20-digit
        // name ending in .amr.
        assertTrue(url, url.matches("http://.*/belvitec-common/chat/2003/voice/\\d{20}\\.amr"));
        assertArrayEquals(VOICE, server.store().file(url.substring(url.indexOf("belvitec-common/"))));
        // The voice content decrypts to a whole number of seconds, which must be at least 2 after
        // the hold above.
        assertTrue(Integer.parseInt(AESOperator.getInstance().decrypt(sent.get("content").getAsString())) >= 2);

        loginAs("13800000004", "123456");
        waitFor(() -> DataSupport.where("ownerId = 10004 and type = 3").count(QuanZiChatMessage.class) == 1);
        ChatActivity other = ChatTest.openChat(2003);
        ListView rows = (ListView) other.findViewById(R.id.recycler_chat);
        waitFor(() -> rows.findViewById(R.id.lay_voice) != null);
        // The player shadow is given media info for this URL, 2000 ms long, before the click, so
        // the player can prepare the source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(2000, 0));
        rows.findViewById(R.id.lay_voice).performClick();
        // Playback has started right after the click, while the local file is checked only later.
        assertTrue(VoiceControl.myControl().isPlaying());
        // The saved file is named after the URL's last path segment, inside SoundMeter's voice
        // folder.
        File local = new File(SoundMeter.getChatVoiceSavePath(), url.substring(url.lastIndexOf('/') + 1));
        // The wait is on the full length, because the download may still be writing.
        waitFor(() -> local.length() == VOICE.length);
        assertArrayEquals(VOICE, Files.readAllBytes(local.toPath()));
    }
}
