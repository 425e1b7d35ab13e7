/*
 * Exercises the rider search screen and SearchHistoryDB. openSearch starts the search the app's
 * way and opens the first started SearchInputActivity. suggestions reaches the list's data
 * adapter, and history keeps only the history entries from it. The screen test checks the
 * empty-keyword toast, suggestions while typing, results, history order, reusing an entry and
 * clearing the history. The last test checks the database alone.
 */
package com.obterix.move.search;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.LinearLayout;

import com.obterix.move.AppRun;
import com.obterix.move.R;
import com.obterix.move.server.ServerStore;
import com.obterix.move.style.form.StyleForm9;
import com.obterix.move.style.view.StyleLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    private ServerStore store;

    @Before
    public void setUp() throws Exception {
        store = AppRun.server().getStore();
        AppRun.reset();
    }

    /** Opens the search screen as the app does (SearchHelper.toSearchUI from the screen on top). */
    private static Activity openSearch(Activity from, Bundle extras) throws Exception {
        SearchHelper.toSearchUI(from, extras);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Skips any other activities already started, taking the first intent for
        // SearchInputActivity.
        while (next != null && !next.getComponent().getClassName().equals(SearchInputActivity.class.getName())) {
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        Activity search = AppRun.open(next);
        AppRun.settle(400);
        return search;
    }

    private static ListAdapter suggestions(Activity search) {
        // The suggestion list is the first child of the container layout.
        ListView list = (ListView) ((LinearLayout) search.findViewById(R.id.container)).getChildAt(0);
        ListAdapter adapter = list.getAdapter();
        // A ListView with headers or footers wraps its adapter in HeaderViewListAdapter;
        // unwrapping makes indices refer to data items only.
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    private static List<String> history(Activity search) {
        ListAdapter adapter = suggestions(search);
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof SearchData && ((SearchData) item).type == SearchData.TYPE_HISTORY) {
                out.add(((SearchData) item).keyword);
            }
        }
        return out;
    }

    @Test
    public void searchingRidersSuggestsAsYouTypeShowsResultsAndKeepsTheHistory() throws Exception {
        // A prefix plus up to five digits from the clock keeps these names apart from riders added
        // by earlier runs.
        String token = "搜" + (System.nanoTime() % 100000);
        store.addUser("sa" + token, "pw", token + "甲");
        store.addUser("sb" + token, "pw", token + "乙");
        // The third rider's name lacks the token, so it must match neither suggestions nor
        // results.
        store.addUser("sc" + token, "pw", "无关的人");
        AppRun.storeSession(store, "searcher", "pw");
        Activity home = AppRun.launch();
        Activity search = openSearch(home, null);
        EditText input = (EditText) search.findViewById(R.id.input);

        // an empty keyword is refused with a toast
        search.findViewById(R.id.start_search).performClick();
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());

        // typing asks for related riders (5002)
        input.setText(token);
        AppRun.settle(1000);
        int riders = 0;
        for (int i = 0; i < suggestions(search).getCount(); i++) {
            riders += suggestions(search).getItem(i) instanceof StyleForm9.SearchEntity ? 1 : 0;
        }
        // Only the two riders whose names contain the token are suggested.
        assertEquals(2, riders);

        // searching shows the results (5001) and records the keyword
        search.findViewById(R.id.start_search).performClick();
        AppRun.settle(1000);
        List<String> texts = AppRun.texts(search);
        assertTrue(texts.toString(), texts.contains(token + "甲") && texts.contains(token + "乙") && !texts.contains("无关的人"));

        // a second search, then back to the history: newest first
        input.setText("不存在的名字");
        search.findViewById(R.id.start_search).performClick();
        AppRun.settle(1000);
        assertTrue(AppRun.texts(search).toString(), AppRun.texts(search).contains("没有找到相关骑友"));
        // Here clear brings back the history list, which holds both keywords, the newest first.
        search.findViewById(R.id.clear).performClick();
        AppRun.settle(200);
        assertEquals(2, history(search).size());
        assertEquals("不存在的名字", history(search).get(0));

        // reusing a history entry searches it again
        ListView list = (ListView) ((LinearLayout) search.findViewById(R.id.container)).getChildAt(0);
        // Position 1 is the older keyword, the token.
        View row = list.getAdapter().getView(1, null, list);
        list.performItemClick(row, 1, 1);
        AppRun.settle(1000);
        assertEquals(token, input.getText().toString());
        assertTrue(AppRun.texts(search).toString(), AppRun.texts(search).contains(token + "甲"));

        // clearing the history empties the list
        search.findViewById(R.id.clear).performClick();
        AppRun.settle(200);
        // Searching the token again made it the newest entry.
        assertEquals(token, history(search).get(0));
        View clear = AppRun.findText(search.getWindow().getDecorView(), "清除搜索记录", true);
        ((View) clear.getParent()).performClick();
        assertEquals(0, history(search).size());
    }

    @Test
    public void historyKeepsEachKeywordOnceNewestFirstPerSearchTypeAndClears() throws Exception {
        SearchHistoryDB db = new SearchHistoryDB();
        // Both search types are emptied so the queries see only this test's rows.
        db.deleteAll(0);
        db.deleteAll(1);
        assertTrue(db.updateOrInsert("甲", 0));
        // Pauses separate the writes in time, so the expected newest-first order cannot depend on
        // ties.
        Thread.sleep(5);
        db.updateOrInsert("乙", 0);
        Thread.sleep(5);
        db.updateOrInsert("路", 1);
        Thread.sleep(5);
        // Writing an existing keyword again moves it to the front instead of adding a duplicate.
        db.updateOrInsert("甲", 0);
        // An empty keyword is refused and nothing is written.
        assertTrue(!db.updateOrInsert("", 0));

        assertArrayEquals(new String[] { "甲", "乙" }, db.query("", 0));
        // A null filter returns the whole list of type 1, as "" does for type 0.
        assertArrayEquals(new String[] { "路" }, db.query(null, 1));
        assertArrayEquals(new String[] { "乙" }, db.query("乙", 0));

        db.delete("甲", 0);
        assertArrayEquals(new String[] { "乙" }, db.query("", 0));
        db.deleteAll(0);
        assertEquals(0, db.query("", 0).length);
        // Deleting all of type 0 leaves type 1's history untouched.
        assertArrayEquals(new String[] { "路" }, db.query("", 1));
    }
}
