/*
 * Drives the home screen's community tab under Robolectric against an in-process server, filling
 * its ServerStore directly and then checking both the rendered feed and the store. setUp empties
 * the store's posts before each test, so each test sees only the posts it adds through addPost.
 * After every click the tests call AppRun.settle with a time budget before they assert anything.
 * The static helpers find the feed page (dynamicPage), climb from a shown title to its row
 * (entryView) and read the row's DynamicEntity tag (entry). ReleaseCommunityTest and
 * StyleDetailTest reuse them.
 */
package com.obterix.move.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.obterix.move.AppRun;
import com.obterix.move.R;
import com.obterix.move.home.HomeActivity;
import com.obterix.move.server.ServerStore;
import com.obterix.move.style.form.StyleForm1;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * The 3000 dp tall screen keeps many feed rows laid out at once, so rows can be found by their
 * text without scrolling the list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h3000dp")
public class CommunityFeedTest {

    /**
     * The server's own store. Tests change it directly and take its lock wherever lists or
     * counters change.
     */
    private ServerStore store;

    @Before
    public void setUp() throws Exception {
        store = AppRun.server().getStore();
        AppRun.reset();
        // Posts are cleared under the store's lock because the server reads the same list. The
        // page size goes back to 10 because one test lowers it to 2 and the store outlives each
        // test.
        synchronized (store) {
            store.posts.clear();
            store.communityPageSize = 10;
        }
    }

    /**
     * Appends a post under the store lock, so the id counter and the list change together. With
     * nextPostId at 5 the post gets id "5" and uuid "uuid-5", and the counter moves to 6. The
     * stored object itself is returned, so a test can later read the praises and comments the
     * server added to it.
     */
    static ServerStore.Post addPost(ServerStore store, ServerStore.User author, String title, long time) {
        synchronized (store) {
            ServerStore.Post post = new ServerStore.Post();
            post.id = String.valueOf(store.nextPostId++);
            post.uuid = "uuid-" + post.id;
            post.uid = author.uid;
            post.title = title;
            post.time = time;
            store.posts.add(post);
            return post;
        }
    }

    @Test
    public void theCommunityTabListsThePostsNewestFirstAndLoadsTheNextPage() throws Exception {
        ServerStore.User rider = AppRun.storeSession(store, "feedrider", "secret");
        ServerStore.User friend = store.addUser("feedfriend", "x", "骑友甲");
        // The post times rise by 100000 ms each, so newest first the order is third, second,
        // first.
        addPost(store, friend, "第一帖 江边", 1700000000000L);
        addPost(store, rider, "第二帖 山路", 1700000100000L);
        addPost(store, friend, "第三帖 夜骑", 1700000200000L);
        // With a page size of 2 the first load holds only the two newest posts. The oldest appears
        // only if the feed asks for a second page.
        store.communityPageSize = 2;

        HomeActivity home = (HomeActivity) AppRun.launch();
        home.findViewById(R.id.communitytab).performClick();
        AppRun.settle(3000);

        // the dynamic page ("最新" tab): the first page held two, the list's end asked for the third
        View dynamic = dynamicPage(home);
        List<String> texts = AppRun.texts(home);
        // Positions in the collected text list stand for on-screen order. A missing title gives
        // -1, which breaks the chain of comparisons.
        int third = texts.indexOf("第三帖 夜骑"), second = texts.indexOf("第二帖 山路"), first = texts.indexOf("第一帖 江边");
        assertTrue(texts.toString(), third >= 0 && third < second && second < first);
        // The oldest post, which could only arrive with the second page, is also bound to a row
        // whose entity carries its title.
        assertEquals("第一帖 江边", entry(dynamic, "第一帖 江边").Title);
    }

    @Test
    public void anEntryTakesAPraiseAndACommentButNotAnEmptyOne() throws Exception {
        ServerStore.User rider = AppRun.storeSession(store, "praiserider", "secret");
        ServerStore.User friend = store.addUser("praisefriend", "x", "骑友乙");
        ServerStore.Post post = addPost(store, friend, "周末环湖", 1700000000000L);
        addPost(store, friend, "早骑打卡", 1700000100000L);

        HomeActivity home = (HomeActivity) AppRun.launch();
        home.findViewById(R.id.communitytab).performClick();
        AppRun.settle(2000);
        // The row is found inside the dynamic page by its title. Both buttons below are then
        // clicked on that row.
        View row = entryView(dynamicPage(home), "周末环湖");

        // Praising records the session rider's uid as the post's only praise, and the row's text
        // changes to the one-person count.
        row.findViewById(R.id.btn_praise).performClick();
        AppRun.settle(1000);
        assertEquals(1, post.praiseUids.size());
        assertEquals(rider.uid, post.praiseUids.get(0));
        assertNotNull(AppRun.findText(row, "1人觉得赞", true));

        row.findViewById(R.id.btn_comment).performClick();
        AppRun.settle(500);
        // The comment button opens a popup. The application shadow's latest popup window is that
        // comment box.
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        EditText edit = pop.getContentView().findViewById(R.id.commentEdit);
        // A comment of spaces only counts as empty. The comment_empty toast appears and the store
        // gets no comment.
        edit.setText("   ");
        pop.getContentView().findViewById(R.id.sendComment).performClick();
        AppRun.settle(500);
        assertEquals(home.getString(R.string.comment_empty), ShadowToast.getTextOfLatestToast());
        assertEquals(0, post.comments.size());

        // The same popup and edit field are reused for the real comment.
        edit.setText("一起去");
        pop.getContentView().findViewById(R.id.sendComment).performClick();
        AppRun.settle(1000);
        assertEquals(1, post.comments.size());
        assertEquals("一起去", post.comments.get(0).content);
        assertNotNull(AppRun.findText(entryView(dynamicPage(home), "周末环湖"), "一起去", false));

        // tapping the community tab again reloads the feed from the stand-in
        home.findViewById(R.id.communitytab).performClick();
        AppRun.settle(2000);
        // The row is looked up again after the reload, so the praise count and the comment are
        // read from what the server sent.
        row = entryView(dynamicPage(home), "周末环湖");
        assertNotNull(AppRun.findText(row, "1人觉得赞", true));
        assertNotNull(AppRun.findText(row, "一起去", false));
    }

    @Test
    public void aCommentGoesUpWhileADraftNotYetPostedIsShownAboveTheEntry() throws Exception {
        ServerStore.User rider = AppRun.storeSession(store, "draftrider", "secret");
        // The rider's own post, which the follow tab lists next to the rider's local draft.
        ServerStore.Post post = addPost(store, rider, "周日爬坡", 1700000000000L);
        // a post of the rider's that has not gone up yet stays on the device as a draft
        new ReleaseCommunityDB(RuntimeEnvironment.getApplication()).insert("draft-1", "", "还没发出的帖",
                System.currentTimeMillis(), null, false, null, null, null);

        HomeActivity home = (HomeActivity) AppRun.launch();
        home.findViewById(R.id.communitytab).performClick();
        AppRun.settle(2000);
        // the follow tab shows the draft above the rider's posts
        View tab = AppRun.findText(dynamicPage(home), "关注", true);
        while (!(tab.getTag() instanceof Integer)) {
            tab = (View) tab.getParent();
        }
        tab.performClick();
        AppRun.settle(500);
        // The draft's row carries an entity marked isTemp, which sets it apart from rows for
        // server posts.
        assertTrue(entry(dynamicPage(home), "还没发出的帖").isTemp);

        // Commenting on the server post has to work while the draft row is shown above it.
        entryView(dynamicPage(home), "周日爬坡").findViewById(R.id.btn_comment).performClick();
        AppRun.settle(500);
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((EditText) pop.getContentView().findViewById(R.id.commentEdit)).setText("同去");
        pop.getContentView().findViewById(R.id.sendComment).performClick();
        AppRun.settle(1000);
        assertEquals(1, post.comments.size());
        assertEquals("同去", post.comments.get(0).content);
        assertNotNull(AppRun.findText(entryView(dynamicPage(home), "周日爬坡"), "同去", false));
    }

    /** The dynamic page of the community tab: the page whose feed address has sid=1. */
    static View dynamicPage(HomeActivity home) {
        // The community tab's fragment is found by its "home_tab_" tag plus INDEX_COMMUNITY. Its
        // child fragments are the feed pages.
        android.support.v4.app.Fragment community = home.getSupportFragmentManager().findFragmentByTag("home_tab_" + HomeActivity.INDEX_COMMUNITY);
        for (android.support.v4.app.Fragment page : community.getChildFragmentManager().getFragments()) {
            // Each page's "href" argument is its feed address. Only the dynamic page's address
            // ends in "&sid=1".
            if (page.getArguments().getString("href").endsWith("&sid=1"))
                return page.getView();
        }
        throw new AssertionError("no dynamic page");
    }

    /** The entry row showing the title. */
    static View entryView(View root, String title) {
        // The search starts from the view showing the title, then climbs until it reaches the
        // ancestor tagged with a DynamicEntity. If no ancestor has that tag, it runs out at null.
        View view = AppRun.findText(root, title, true);
        while (view != null && !(view.getTag() instanceof StyleForm1.DynamicEntity)) {
            view = (View) view.getParent();
        }
        // A title with no row fails here, with the title as the message.
        assertNotNull(title, view);
        return view;
    }

    /**
     * Returns the entity stored as the tag on the row that shows this title.
     */
    static StyleForm1.DynamicEntity entry(View root, String title) {
        return (StyleForm1.DynamicEntity) entryView(root, title).getTag();
    }
}
