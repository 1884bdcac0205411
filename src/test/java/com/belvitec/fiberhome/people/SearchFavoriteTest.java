/*
 * Checks the favourites search screen against a favourite seeded into the test server's store.
 * Each test adds a type-3 favourite carrying a chat message, logs in, opens
 * SearchFavoriteActivity, selects the message condition and waits for the message's title. The
 * second test then submits a keyword nothing matches and checks that the first results are gone.
 */
package com.belvitec.fiberhome.people;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.belvitec.R;
import com.belvitec.fiberhome.moudle.me.favorite.SearchFavoriteActivity;

import org.junit.Test;

import static backend.BackendServer.obj;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** P9 favourites: searching my favourites by a kind (消息: the chat messages I kept). */
public class SearchFavoriteTest extends PeopleTestCase {

    @Test
    public void chatFavouritesAreFoundByTheMessageCondition() {
        // Seeded before logging in and opening the screen, so the first search can already find
        // it; the nested chat object supplies the sender name 李华 checked below.
        server.store().add("favorites", obj("userId", 10001, "type", 3, "title", "周末去爬山", "createdate", "2017-06-05 10:00:00",
                "chat", obj("name", "李华", "type", 10, "content", "周末去爬山", "txpic", "avatar/10002.png")));
        loginAs("13800000001", "123456");
        SearchFavoriteActivity search = open(SearchFavoriteActivity.class, new Intent());
        // Choosing the message condition is what lists the chat favourite here; no keyword has
        // been typed yet.
        search.findViewById(R.id.condition_news).performClick();
        waitForText(search, "周末去爬山");
        // The sender's name from the nested chat object is shown along with the title.
        assertTrue(texts(search).contains("李华"));
    }

    /** Finds a chat favourite, then searches a title nothing has: only "暂无匹配结果" is shown, not the earlier result. */
    @Test
    public void aSearchWithNoResultsClearsTheEarlierResults() {
        server.store().add("favorites", obj("userId", 10001, "type", 3, "title", "周末去爬山", "createdate", "2017-06-05 10:00:00",
                "chat", obj("name", "李华", "type", 10, "content", "周末去爬山", "txpic", "avatar/10002.png")));
        loginAs("13800000001", "123456");
        SearchFavoriteActivity search = open(SearchFavoriteActivity.class, new Intent());
        search.findViewById(R.id.condition_news).performClick();
        waitForText(search, "周末去爬山");
        EditText box = (EditText) search.findViewById(R.id.search_edit);
        box.setText("看电影");
        // The keyword is submitted through the keyboard's search action, not by setting the text
        // alone.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Waiting for the no-result message first lets the second search finish before asserting
        // that the old title and sender are absent.
        waitForText(search, "暂无匹配结果");
        assertFalse(texts(search).toString(), texts(search).contains("周末去爬山"));
        assertFalse(texts(search).contains("李华"));
    }
}
