package com.belvitec.fiberhome.chat;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.belvitec.R;
import com.belvitec.fiberhome.AppTestCase;
import com.belvitec.fiberhome.moudle.activity.PhotoActivity555;
import com.belvitec.fiberhome.moudle.quanzi.chat.ChatActivity;
import com.belvitec.fiberhome.util.AESOperator;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/** Chat tests: another member's phone, talking to the stand-in directly as that member. */
public abstract class ChatTestCase extends AppTestCase {

    /** Sends a text into a circle as the user of this mobile (companyId 0: the common server); returns the reply. */
    protected static JsonObject sendAs(String mobile, long companyId, long groupId, String text) {
        // APP083 with type 1 is a text message. Only the content is encrypted, as the app sends
        // it.
        JsonObject req = new JsonObject();
        req.addProperty("msgId", "APP083");
        req.addProperty("groupId", groupId);
        req.addProperty("type", 1);
        req.addProperty("content", AESOperator.getInstance().encrypt(text));
        return post(mobile, companyId, req);
    }

    /** The texts of every row of a list, as the user sees them scrolling through it. */
    protected static List<String> rows(ListView list) {
        // getView with a null convertView builds a fresh row for every adapter position. Rows
        // scrolled off screen are counted too.
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            collect(list.getAdapter().getView(i, null, list), out);
        }
        return out;
    }

    private static void collect(View v, List<String> out) {
        // Hidden text views are skipped, so only what the user could read is collected.
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
            out.add(((TextView) v).getText().toString());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    protected static JsonObject post(String mobile, long companyId, JsonObject req) {
        return post(mobile, companyId, "/app/group/service.do", req);
    }

    /** Sends a command to this service path of the stand-in as the user of this mobile; returns the reply. */
    protected static JsonObject post(String mobile, long companyId, String path, JsonObject req) {
        try {
            // Logs the member in as a separate device and uses that token. The app under test
            // keeps its own session.
            String token = server.store().login(server.store().find("users", "mobile", mobile), "other-phone");
            // companyId 0 goes to the common server. Any other id is routed under /c/<id>, e.g. 1
            // gives "/c/1/app/group/service.do".
            HttpURLConnection http = (HttpURLConnection) new URL(server.url() + (companyId == 0 ? "" : "/c/" + companyId)
                    + path).openConnection();
            http.setDoOutput(true);
            http.setRequestProperty("YQ-Token", token);
            OutputStream out = http.getOutputStream();
            // The JSON goes form-encoded in a single "text" field. Writing a body makes the
            // connection a POST.
            out.write(("text=" + URLEncoder.encode(req.toString(), "UTF-8")).getBytes("UTF-8"));
            out.close();
            InputStream in = http.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            // read returns -1 at the end of the stream. The 4096-byte buffer is never empty, so 0
            // does not occur.
            while ((n = in.read(buf)) > 0) {
                bytes.write(buf, 0, n);
            }
            return JsonParser.parseString(bytes.toString("UTF-8")).getAsJsonObject();
        } catch (Exception e) {
            // Wrapped so that test helpers need not declare checked exceptions.
            throw new RuntimeException(e);
        }
    }

    /** Taps the first picture in the chat's rows: the viewer it opens. */
    protected static PhotoActivity555 openPicture(ChatActivity chat) {
        final ListView rows = (ListView) chat.findViewById(R.id.recycler_chat);
        // Waits for rows to be laid out; only children on screen are searched.
        waitFor(() -> rows.getChildCount() > 0);
        View picture = null;
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Once a picture is found, later rows do not replace it, so the first picture is the
            // one tapped.
            picture = picture != null ? picture : rows.getChildAt(i).findViewById(R.id.lay_picture);
        }
        picture.performClick();
        return next(PhotoActivity555.class);
    }
}
