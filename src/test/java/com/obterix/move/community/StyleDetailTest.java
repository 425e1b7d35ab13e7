/*
 * Tests a post's detail screen and its praise users screen by opening them from a row in the
 * community feed and reading their texts. Posts, comments and praises are put straight into
 * ServerStore. After the detail page is pulled down, the same store changes show up on screen.
 * addComment appends a comment under the store lock, and pullDown sends a synthetic downward drag.
 */
package com.obterix.move.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.obterix.move.AppRun;
import com.obterix.move.R;
import com.obterix.move.home.HomeActivity;
import com.obterix.move.server.ServerStore;
import com.obterix.move.style.StyleActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

/** A post's detail page (StyleActivity on the entry's DetailHref, xaction:byte through 4001 rdid) and its praise users page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h3000dp")
public class StyleDetailTest {

    private ServerStore store;

    @Before
    public void setUp() throws Exception {
        store = AppRun.server().getStore();
        AppRun.reset();
        synchronized (store) {
            store.posts.clear();
            store.communityPageSize = 10;
        }
    }

    /**
     * Comment ids come from store.nextCommentId, one counter for every post. Times come from the
     * real clock, so a comment added later never has an earlier time.
     */
    static void addComment(ServerStore store, ServerStore.Post post, ServerStore.User user, String content) {
        synchronized (store) {
            ServerStore.Comment c = new ServerStore.Comment();
            c.cid = String.valueOf(store.nextCommentId++);
            c.uid = user.uid;
            c.content = content;
            c.time = System.currentTimeMillis();
            post.comments.add(c);
        }
    }

    @Test
    public void anEntryOpensItsDetailWithAllCommentsAndPraiseUsersAndRefreshes() throws Exception {
        ServerStore.User rider = AppRun.storeSession(store, "detailrider", "secret");
        ServerStore.User friend = store.addUser("detailfriend", "x", "骑友丙");
        ServerStore.User other = store.addUser("detailother", "x", "骑友丁");
        ServerStore.Post post = CommunityFeedTest.addPost(store, friend, "千岛湖三日", 1700000000000L);
        CommunityFeedTest.addPost(store, other, "通勤二十公里", 1700000100000L);
        // Six comments alternate authors: even numbers by the rider, odd numbers by the other
        // user.
        for (int i = 1; i <= 6; i++)
            addComment(store, post, i % 2 == 0 ? rider : other, "评论" + i);
        post.praiseUids.add(other.uid);
        post.praiseUids.add(rider.uid);

        HomeActivity home = (HomeActivity) AppRun.launch();
        home.findViewById(R.id.communitytab).performClick();
        AppRun.settle(2000);
        View row = CommunityFeedTest.entryView(CommunityFeedTest.dynamicPage(home), "千岛湖三日");
        // the entry shows the newest five comments and a link to all six
        assertNull(AppRun.findText(row, "评论1", false));
        AppRun.findText(row, "显示全部6个评论", true).performClick();
        // Peeking leaves the started intent in place, so AppRun.follow can still open it.
        Intent detailIntent = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        assertEquals(StyleActivity.class.getName(), detailIntent.getComponent().getClassName());
        StyleActivity detail = (StyleActivity) AppRun.follow(home);
        AppRun.settle(2000);

        List<String> texts = AppRun.texts(detail);
        assertEquals("动态详情", ((android.widget.TextView) detail.findViewById(R.id.style_title)).getText().toString());
        // The detail page shows this post and its two praises, but not the other post from the
        // feed.
        assertTrue(texts.toString(), texts.contains("千岛湖三日") && texts.contains("2人觉得赞") && !texts.contains("通勤二十公里"));
        // Each comment must appear above the one before it, checking newest-first order from 6
        // down to 1.
        for (int i = 6; i > 1; i--)
            assertTrue(texts.toString(), texts.indexOf("评论" + i) < texts.indexOf("评论" + (i - 1)));

        // a new comment and praise on the stand-in show after the page is pulled down
        addComment(store, post, friend, "评论7");
        // The friend's praise goes to the front of the list, making three.
        post.praiseUids.add(0, friend.uid);
        pullDown(detail.getStyleLayout());
        AppRun.settle(2000);
        texts = AppRun.texts(detail);
        // After the refresh, the new comment sits above 评论6.
        assertTrue(texts.toString(), texts.indexOf("评论7") >= 0 && texts.indexOf("评论7") < texts.indexOf("评论6"));
        assertTrue(texts.toString(), texts.contains("3人觉得赞"));

        // the praise count opens the page of the praise users alone
        detail.findViewById(R.id.praise_layout).performClick();
        StyleActivity praisers = (StyleActivity) AppRun.follow(detail);
        texts = AppRun.texts(praisers);
        // Each of the three praisers is listed by name; the rider appears as detailrider.
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("骑友丙", "骑友丁", "detailrider")));
        // The praise page shows neither comments nor the post's title.
        assertFalse(texts.toString(), texts.contains("评论7") || texts.contains("千岛湖三日"));
    }

    /** A finger dragged down the page from its top. */
    static void pullDown(View layout) throws Exception {
        // One down-time t is shared by every event in the gesture.
        long t = SystemClock.uptimeMillis();
        // The finger goes down at y 100, moves in 50 px steps from 150 to 700 with each event's
        // time offset by its y, and lifts at 700 after 800 ms. That makes a 600 px downward drag.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int y = 150; y <= 700; y += 50)
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 800, MotionEvent.ACTION_UP, 100, 700, 0));
    }
}
