/*
 * Launches the home screen for a user whose rides or coin balance are seeded in the server's
 * store, opens the account fragment through accountTab, and taps its statistics or coins entry.
 * The statistics test compares the whole ordered text list of the statistics screen with totals
 * worked out from two rides. The coins test follows the browser screen's right-hand button across
 * three pages. Robolectric's WebView only records the URLs it is asked to load, so after each load
 * the test calls the WebView client's onPageFinished itself, which lets the screen set up the
 * button.
 */
package com.obterix.move.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.obterix.move.AppRun;
import com.obterix.move.R;
import com.obterix.move.RequestConst;
import com.obterix.move.home.AccountFragment;
import com.obterix.move.home.HomeActivity;
import com.obterix.move.riding.RidingStatisticalActivity;
import com.obterix.move.server.ServerStore;
import com.obterix.move.webview.ShowInfoBrowserActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The account tab's statistics and coins entries. */
@RunWith(RobolectricTestRunner.class)
public class AccountEntriesTest {

    private ServerStore store;

    @Before
    public void setUp() throws Exception {
        store = AppRun.server().getStore();
        AppRun.reset();
    }

    /**
     * Switches tabs through the static HomeActivity.showFragment rather than a tab click, lets the
     * app settle for a second, and returns the first AccountFragment's view; throws AssertionError
     * if none is attached.
     */
    private static View accountTab(HomeActivity home) throws Exception {
        HomeActivity.showFragment(HomeActivity.INDEX_ACCOUNT);
        AppRun.settle(1000);
        for (android.support.v4.app.Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof AccountFragment) {
                return f.getView();
            }
        }
        throw new AssertionError("no account tab");
    }

    /**
     * Depth-first search of the view tree in child order; returns the first WebView found, or null
     * when the tree has none.
     */
    private static WebView webView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = webView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Only the owner and the four figures are set; id, start time and JSON stay at their defaults.
     */
    private static ServerStore.Ride ride(ServerStore store, ServerStore.User user, double meters, long seconds, double calories, double climb) {
        ServerStore.Ride ride = new ServerStore.Ride();
        ride.uid = user.uid;
        ride.meters = meters;
        ride.seconds = seconds;
        ride.calories = calories;
        ride.climb = climb;
        synchronized (store) {
            store.rides.add(ride);
        }
        return ride;
    }

    @Test
    public void theStatisticsEntryShowsTheTotalsOfTheUsersRides() throws Exception {
        ServerStore.User me = AppRun.storeSession(store, "stat1", "secret1");
        ride(store, me, 20000, 3600, 400, 120);
        ride(store, me, 7000, 1800, 200, 30);
        HomeActivity home = (HomeActivity) AppRun.launch();
        View tab = accountTab(home);
        tab.findViewById(R.id.statistical).performClick();
        Activity stats = AppRun.follow(home);
        assertTrue(stats.getClass().getName(), stats instanceof RidingStatisticalActivity);
        List<String> texts = AppRun.texts(stats);
        // Totals of the two rides: 20000 + 7000 m gives 27 and 27.0 km, 3600 + 1800 s gives
        // 01:30:00, there are 2 rides, 400 + 200 gives 600.00 kcal, 27 km over 1.5 h gives 18.0
        // km/h, and 120 + 30 m of climb gives 150.00 m. The last two values match the first ride,
        // the larger in both distance and time.
        assertEquals(java.util.Arrays.asList("数据统计", "27", "27.0 km", "01:30:00", "2", "600.00 kcal", "18.0 km/h",
                "150.00 m", "20.0 km", "01:00:00"), texts);
    }

    @Test
    public void theCoinsEntryOpensTheExchangePagesInTheBrowserScreen() throws Exception {
        ServerStore.User me = AppRun.storeSession(store, "coin1", "secret1");
        synchronized (store) {
            // Coin balances are keyed by uid; the tab shows this one as plain 120.
            store.coins.put(me.uid, 120);
        }
        HomeActivity home = (HomeActivity) AppRun.launch();
        View tab = accountTab(home);
        assertEquals("120", ((TextView) tab.findViewById(R.id.kubi_count)).getText().toString());

        tab.findViewById(R.id.kubi).performClick();
        Activity browser = AppRun.follow(home);
        assertTrue(browser.getClass().getName(), browser instanceof ShowInfoBrowserActivity);
        // The page to open travels in the code_visit_url extra; only its prefix is checked, here
        // and for each loaded URL below.
        assertTrue(browser.getIntent().getStringExtra("code_visit_url").startsWith(RequestConst.URL_KUBI_EXCHANGE_HOME));
        WebView web = webView(browser.getWindow().getDecorView());
        String home1 = shadowOf(web).getLastLoadedUrl();
        assertTrue(home1, home1.startsWith(RequestConst.URL_KUBI_EXCHANGE_HOME));

        // each page, once loaded, offers the next: the coin details, then how to earn coins
        TextView right = browser.findViewById(R.id.btn_right);
        // Marks the first page as loaded, which puts the coin-details caption on the right button
        // and shows it.
        shadowOf(web).getWebViewClient().onPageFinished(web, home1);
        assertEquals("酷币明细", right.getText().toString());
        assertEquals(View.VISIBLE, right.getVisibility());
        right.performClick();
        String detail = shadowOf(web).getLastLoadedUrl();
        assertTrue(detail, detail.startsWith(RequestConst.URL_KUBI_EXCHANGE_DETAIL));
        shadowOf(web).getWebViewClient().onPageFinished(web, detail);
        assertEquals("如何获得酷币", right.getText().toString());
        AppRun.settle(1100);
        right.performClick();
        String help = shadowOf(web).getLastLoadedUrl();
        assertTrue(help, help.startsWith(RequestConst.URL_KUBI_EXCHANGE_HELP));
        shadowOf(web).getWebViewClient().onPageFinished(web, help);
        assertEquals("the help page offers nothing further", View.GONE, right.getVisibility());
    }
}
