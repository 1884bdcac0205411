/*
 * Covers news search from ZiXunSearchActivity against the test backend. It waits for the hot-word
 * grid and rejects a keyword that is too long. Tapping a hot word, or running a typed search,
 * opens InfoActivity with the results as feed rows. The history list and the backend's hot-word
 * counts are then checked after three typed searches. The local shows helper polls the activity's
 * text and reports the latest toast when it fails.
 */
package com.belvitec.fiberhome.newsmore;

import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.belvitec.R;
import com.belvitec.fiberhome.AppTestCase;
import com.belvitec.fiberhome.moudle.mainpage.InfoActivity;
import com.belvitec.fiberhome.moudle.zixun.ZiXunSearchActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** N9: search news from the home search bar: hot words, a too long keyword, results as feed rows, 3 terms of history. */
public class NewsSearchTest extends AppTestCase {

    @Test
    public void hotWordsHistoryAndResults() {
        loginAs("13800000001", "123456");
        final ZiXunSearchActivity search = open(ZiXunSearchActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ZiXunSearchActivity.class));
        final GridView hot = (GridView) search.findViewById(R.id.hot_serach_content);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The grid's adapter is set only once the hot words have arrived, so its presence
                // marks the load.
                return hot.getAdapter() != null;
            }
        });
        // the six most searched words
        assertEquals(6, hot.getAdapter().getCount());
        assertTrue(texts(search).toString(), texts(search).contains("年会"));
        assertFalse(texts(search).contains("停电"));

        EditText input = (EditText) search.findViewById(R.id.et_search);
        // This keyword has 7 characters, one more than the six allowed, so the search is refused
        // with a toast and opens nothing.
        input.setText("园区班车时刻表");
        search.findViewById(R.id.zixun_search).performClick();
        assertEquals("您输入的搜索内容过长,必须在六个字符以内", ShadowToast.getTextOfLatestToast());

        hot.performItemClick(hot.getChildAt(0), 0, 0);
        final InfoActivity result = next(InfoActivity.class);
        shows(result, "年会精彩瞬间");

        // Each typed search opens a results screen; next below takes the one for 通知.
        for (String word : new String[]{"班车", "食堂", "通知"}) {
            input.setText(word);
            search.findViewById(R.id.zixun_search).performClick();
        }
        final InfoActivity found = next(InfoActivity.class); // the latest search
        shows(found, "园区班车时刻调整通知");
        // a row is as high as its picture once that has loaded: scroll down to the second result
        final ListView rows = (ListView) found.findViewById(R.id.list);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Rows change height as their pictures load, so the scroll to the second result
                // (headers + 1) is redone on every poll rather than once.
                rows.setSelection(rows.getHeaderViewsCount() + 1);
                return texts(found).contains("通知公告第22号");
            }
        });
        ListView history = (ListView) search.findViewById(R.id.lv_history_search);
        // History keeps the typed terms newest first: 通知, last typed, at 0 and 班车, first typed, at
        // 2.
        assertEquals(3, history.getAdapter().getCount());
        assertEquals("通知", history.getAdapter().getItem(0));
        assertEquals("班车", history.getAdapter().getItem(2));
        // each search counts for the hot words
        assertEquals(43, server.store().find("hotWords", "name", "年会").get("count").getAsInt());
        // Each search adds one to the word's count on the backend, so 通知, searched once here,
        // stands at 1.
        assertEquals(1, server.store().find("hotWords", "name", "通知").get("count").getAsInt());
    }

    /** Waits until the activity shows the text (failing with what it shows). */
    static void shows(final android.app.Activity a, final String text) {
        try {
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return texts(a).toString().contains(text);
                }
            });
        } catch (AssertionError e) {
            // The latest toast is added to the failure message because an error toast is often why
            // no results appear.
            throw new AssertionError(text + " not in " + texts(a) + " toast " + ShadowToast.getTextOfLatestToast());
        }
    }
}
