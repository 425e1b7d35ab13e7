/*
 * Seeds a logged-in user's rides, dynamics and follow links straight into the server's store,
 * launches the home screen and checks what the account tab, its dynamics paging and another
 * rider's account center show. The package-visible helpers dynamic, follow and follows write to or
 * scan the store, and the writes are made under its lock. Each test moves through the UI with
 * HomeActivity.showFragment, tab and button clicks or the RefreshGroup's header and footer refresh
 * calls, and lets the app settle after each step before reading the visible texts.
 */
package com.obterix.move.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.obterix.move.AppRun;
import com.obterix.move.R;
import com.obterix.move.home.HomeActivity;
import com.obterix.move.server.ServerStore;
import com.obterix.move.view.RefreshGroup;
import com.obterix.move.webview.ShowInfoBrowserActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The account tab against the stand-in: the user's own center, and another rider's. */
@RunWith(RobolectricTestRunner.class)
public class AccountTabTest {

    private ServerStore store;

    @Before
    public void setUp() throws Exception {
        store = AppRun.server().getStore();
        AppRun.reset();
    }

    /**
     * Takes the next dynamic id and bumps it under the store's lock, so ids rise in the order the
     * dynamics are created.
     */
    static ServerStore.Dynamic dynamic(ServerStore store, ServerStore.User user, String title, double meters, long seconds) {
        ServerStore.Dynamic d = new ServerStore.Dynamic();
        synchronized (store) {
            d.id = store.nextDynamicId++;
            d.uid = user.uid;
            d.title = title;
            d.meters = meters;
            d.seconds = seconds;
            store.dynamics.add(d);
        }
        return d;
    }

    /**
     * Adds one directed link; a mutual follow needs a second call with the users swapped, as the
     * first test does for the user and fan1.
     */
    static void follow(ServerStore store, ServerStore.User from, ServerStore.User to) {
        ServerStore.Follow f = new ServerStore.Follow();
        f.fromUid = from.uid;
        f.toUid = to.uid;
        synchronized (store) {
            store.follows.add(f);
        }
    }

    /**
     * Linear scan that takes no lock of its own; the caller below holds the store's lock while it
     * runs.
     */
    static boolean follows(ServerStore store, ServerStore.User from, ServerStore.User to) {
        for (ServerStore.Follow f : store.follows) {
            if (f.fromUid.equals(from.uid) && f.toUid.equals(to.uid)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void theAccountTabShowsTheUsersFiguresDynamicsAndNewFans() throws Exception {
        ServerStore.User me = AppRun.storeSession(store, "acct1", "secret1");
        ServerStore.User fan1 = store.addUser("fan1", "x", "车友甲");
        ServerStore.User fan2 = store.addUser("fan2", "x", "车友乙");
        me.sign = "慢慢骑";
        // 12400 m over an hour; the tab shows the distance as 12.4km.
        AppRun.addRide(store, me, 12400, 3600);
        dynamic(store, me, "环湖一圈", 12400, 3600);
        dynamic(store, me, "早上通勤", 8000, 1800);
        follow(store, fan1, me);
        follow(store, fan2, me);
        // fan1 and fan2 follow the user and the user follows fan1 back, so the user has two fans,
        // the 2 on the fans badge.
        follow(store, me, fan1);

        HomeActivity home = (HomeActivity) AppRun.launch();
        assertEquals("new fans: red dot on the account tab", View.VISIBLE, home.findViewById(R.id.account_point).getVisibility());

        HomeActivity.showFragment(HomeActivity.INDEX_ACCOUNT);
        AppRun.settle(1500);
        List<String> texts = AppRun.texts(home);
        assertTrue(texts.toString(), texts.contains("acct1"));
        assertTrue(texts.toString(), texts.contains("慢慢骑"));
        assertTrue(texts.toString(), texts.contains("12.4km"));
        assertTrue(texts.toString(), texts.contains("2"));
        assertEquals("fans badge", "2", ((android.widget.TextView) home.findViewById(R.id.fans_count)).getText().toString());

        // the user tab is shown; the community tab lists both dynamics, newest first
        home.findViewById(R.id.tab_community_layout).performClick();
        AppRun.settle(200);
        texts = AppRun.texts(home);
        // 早上通勤 was created second, so it is the newer dynamic and must come first.
        assertTrue(texts.toString(), texts.indexOf("早上通勤") >= 0 && texts.indexOf("早上通勤") < texts.indexOf("环湖一圈"));

        // the fans entry opens the fan list page and clears the dot; the page marks the fans seen
        home.findViewById(R.id.fans_panel).performClick();
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ShowInfoBrowserActivity.class.getName(), page.getComponent().getClassName());
        // The fan list page is addressed by the user's uid in its URL.
        assertTrue(page.getExtras().toString(), page.getStringExtra("code_visit_url").contains("fans.aspx?uid=" + me.uid));
        assertEquals(View.GONE, home.findViewById(R.id.account_point).getVisibility());
    }

    /** Pulled down on the user tab after a second page of dynamics, the next page loaded is the second again. */
    @Test
    public void afterARefreshTheDynamicsGoOnFromTheSecondPage() throws Exception {
        ServerStore.User me = AppRun.storeSession(store, "acct3", "secret3");
        // 25 dynamics, from 动态1 (oldest) to 动态25 (newest). At ten a page, page one holds 动态25 to
        // 动态16, page two 动态15 to 动态6, and page three 动态5 to 动态1.
        for (int i = 1; i <= 25; i++) {
            dynamic(store, me, "动态" + i, 1000, 600);
        }
        HomeActivity home = (HomeActivity) AppRun.launch();
        HomeActivity.showFragment(HomeActivity.INDEX_ACCOUNT);
        AppRun.settle(1500);
        View tab = null;
        for (android.support.v4.app.Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof com.obterix.move.home.AccountFragment) {
                tab = f.getView();
            }
        }
        RefreshGroup refresh = tab.findViewById(R.id.refreshGroup);

        // newest first, ten a page: a pull up on the dynamics brings 动态15 to 动态6
        tab.findViewById(R.id.tab_community_layout).performClick();
        refresh.doFooterViewRefresh();
        AppRun.settle(1000);
        assertTrue(AppRun.texts(home).toString(), AppRun.texts(home).contains("动态6"));

        tab.findViewById(R.id.tab_user_layout).performClick();
        // Reloads from the user tab, after which the community list holds page one again.
        refresh.doHeaderViewRefresh();
        AppRun.settle(1000);
        tab.findViewById(R.id.tab_community_layout).performClick();
        refresh.doFooterViewRefresh();
        AppRun.settle(1000);
        List<String> texts = AppRun.texts(home);
        // 动态16 closes page one and 动态15 opens page two; a pull up that went on to page three would
        // bring 动态5 to 动态1 and leave 动态15 out.
        assertTrue(texts.toString(), texts.contains("动态16") && texts.contains("动态15"));
    }

    @Test
    public void anotherRidersCenterFollowsThroughTheFollowButton() throws Exception {
        ServerStore.User me = AppRun.storeSession(store, "acct2", "secret2");
        ServerStore.User other = store.addUser("other2", "x", "山路车友");
        dynamic(store, other, "爬坡训练", 30000, 7200);
        // The other rider already follows the user, so following back makes the link mutual.
        follow(store, other, me);
        HomeActivity home = (HomeActivity) AppRun.launch();

        // Opens the other rider's center through its static entry point, passing the rider's uid.
        AccountCenterActivity.gotoAccountCenter(home, other.uid);
        Activity center = AppRun.follow(home);
        assertTrue(center.getClass().getName(), center instanceof AccountCenterActivity);
        List<String> texts = AppRun.texts(center);
        assertTrue(texts.toString(), texts.contains("山路车友"));
        assertTrue("another rider's page opens on the dynamics", texts.contains("爬坡训练"));

        View followBtn = center.findViewById(R.id.followBtn);
        assertEquals(View.VISIBLE, followBtn.getVisibility());
        followBtn.performClick();
        AppRun.settle(1000);
        assertTrue("now both ways", AppRun.texts(center).contains(center.getString(R.string.follow_eachother)));
        synchronized (store) {
            assertTrue(follows(store, me, other));
        }
        // The device's follow table for the pair also changes, to the value 2 this test expects,
        // and the home screen's static update flag is raised.
        assertEquals(2, new com.obterix.move.openim.BindFollowDB(center).getFollowState(me.uid, other.uid));
        assertTrue(HomeActivity.needUpdateAccountCenter);
    }
}
