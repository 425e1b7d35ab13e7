/*
 * Drives the community feed's paging from first load to last page. The server's page size is cut
 * to 2 with five posts, and a wrapper on action 4001 records the parameters of each dynamic-page
 * request (sid=1). The test opens the community tab and lets the list load until it stops. It then
 * checks that pages were requested in order, each with PageIndex, PageSize and the id of the last
 * row held so far as Tag, and that one more loadMore past the last page requests nothing. The
 * finally block puts the original handler back, so later tests see the 4001 handler unwrapped.
 */
package com.obterix.move.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obterix.move.AppRun;
import com.obterix.move.R;
import com.obterix.move.home.HomeActivity;
import com.obterix.move.server.MoveServer;
import com.obterix.move.server.ServerStore;
import com.obterix.move.style.StylePagination;
import com.obterix.move.style.view.StyleLayout;
import com.obterix.move.style.view.StyleListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** The feed's paging through StylePagination and StyleMoreObserver, as the stand-in sees it asked. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h3000dp")
public class StylePaginationTest {

    private ServerStore store;

    @Before
    public void setUp() throws Exception {
        store = AppRun.server().getStore();
        AppRun.reset();
        synchronized (store) {
            // Clearing the posts and resetting the page size to 10 gives each test a known feed.
            store.posts.clear();
            store.communityPageSize = 10;
        }
    }

    @Test
    public void eachNextPageIsAskedAfterTheLastRowHeldAndTheLastPageStops() throws Exception {
        AppRun.storeSession(store, "pagerider", "secret");
        ServerStore.User friend = store.addUser("pagefriend", "x", "骑友戊");
        List<ServerStore.Post> posts = new ArrayList<ServerStore.Post>();
        for (int i = 0; i < 5; i++)
            posts.add(0, CommunityFeedTest.addPost(store, friend, "第" + i + "页帖", 1700000000000L + i * 1000));
        // The page size is set after the posts exist. Five posts at 2 per page make pages 1 to 3,
        // holding 2, 2 and 1 posts.
        store.communityPageSize = 2;

        // what the app asks 4001 for, for the dynamic page
        final List<Map<String, String>> asked = new ArrayList<Map<String, String>>();
        MoveServer server = AppRun.server();
        // The original handler is kept so the wrapper can delegate to it and so it can be restored
        // afterwards.
        final MoveServer.Action list = server.action(4001);
        server.register(4001, (request, s) -> {
            if ("1".equals(request.param("sid"))) {
                synchronized (asked) {
                    // A TreeMap copy keeps the parameters as they were at that request and prints
                    // them in sorted order. The asked list is locked both here and where the test
                    // reads it.
                    asked.add(new TreeMap<String, String>(request.params));
                }
            }
            return list.handle(request, s);
        });
        try {
            HomeActivity home = (HomeActivity) AppRun.launch();
            home.findViewById(R.id.communitytab).performClick();
            // 4000 ms lets the first pull and every follow-up page load run to completion.
            AppRun.settle(4000);

            StyleLayout layout = (StyleLayout) CommunityFeedTest.dynamicPage(home).findViewById(R.id.styleLayout);
            StylePagination page = layout.getPageInfo();
            assertEquals(5, page.styleForm.Rows.size());
            // After three pages pageIndex is 3 and hasNext is false, so the list no longer wants
            // more.
            assertEquals(3, page.pageIndex);
            assertFalse(page.hasNext());
            assertFalse(((StyleListView) layout.getStyleListView()).needLoadMore);

            // the first pull has no page; then page 2 after the second post, page 3 after the fourth
            synchronized (asked) {
                assertEquals(asked.toString(), 3, asked.size());
                assertEquals(null, asked.get(0).get("PageIndex"));
                for (int p = 2; p <= 3; p++) {
                    Map<String, String> next = asked.get(p - 1);
                    assertEquals("0", next.get("tab"));
                    assertEquals(String.valueOf(p), next.get("PageIndex"));
                    assertEquals("2", next.get("PageSize"));
                    // Worked example: p=2 expects posts.get(1), the second row; p=3 expects
                    // posts.get(3), the fourth row.
                    assertEquals(posts.get(2 * p - 3).id, next.get("Tag"));
                }
            }
            // at the end of the last page nothing more is asked
            layout.mOnListScrollListener.loadMore();
            AppRun.settle(1000);
            assertEquals(3, asked.size());
            assertEquals(5, page.styleForm.Rows.size());
        } finally {
            server.register(4001, list);
        }
    }
}
