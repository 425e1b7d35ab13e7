/*
 * Checks where the app lands at launch for each kind of stored session. With no session it ends on
 * LoginActivity; a session the server accepts opens HomeActivity showing the user's rides; a
 * session whose token the server no longer matches ends logged out on LoginActivity. The last test
 * switches tabs through the static showFragment and finds the single visible fragment.
 */
package com.obterix.move.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.obterix.move.AppRun;
import com.obterix.move.login.LoginActivity;
import com.obterix.move.server.ServerStore;
import com.obterix.move.sessionmanage.SessionManage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    private ServerStore store;

    @Before
    public void setUp() throws Exception {
        store = AppRun.server().getStore();
        AppRun.reset();
    }

    @Test
    public void withNoStoredSessionTheAppEndsOnLogin() throws Exception {
        Activity top = AppRun.launch();
        assertTrue(top.getClass().getName(), top instanceof LoginActivity);
        assertFalse(SessionManage.isLogined());
    }

    @Test
    public void aStoredSessionTheServerHoldsOpensHomeWithItsRides() throws Exception {
        ServerStore.User user = AppRun.storeSession(store, "rider1", "secret1");
        // Two rides are added, of 12400 m and 8000 m.
        AppRun.addRide(store, user, 12400, 3600);
        AppRun.addRide(store, user, 8000, 1800);

        Activity top = AppRun.launch();

        assertTrue(top.getClass().getName(), top instanceof HomeActivity);
        assertTrue(SessionManage.isLogined());
        assertEquals(user.uid, SessionManage.getUserId());
        // 12400 + 8000 = 20400 m, which the home screen shows as 20.4.
        assertTrue(AppRun.texts(top).toString(), AppRun.texts(top).contains("20.4"));
    }

    @Test
    public void aStoredSessionTheServerRefusesEndsLoggedOutOnLogin() throws Exception {
        ServerStore.User user = AppRun.storeSession(store, "rider2", "secret2");
        // Changing the server-side token after the session is stored means the stored token no
        // longer matches.
        user.token = "revoked";

        Activity top = AppRun.launch();

        assertTrue(top.getClass().getName(), top instanceof LoginActivity);
        assertFalse(SessionManage.isLogined());
    }

    @Test
    public void showFragmentSwitchesTheVisibleTab() throws Exception {
        AppRun.storeSession(store, "rider3", "secret3");
        HomeActivity home = (HomeActivity) AppRun.launch();

        // showFragment is static, so it acts on the HomeActivity that is running.
        HomeActivity.showFragment(HomeActivity.INDEX_ACCOUNT);
        AppRun.settle(200);
        assertEquals(AccountFragment.class, visibleFragment(home));

        HomeActivity.showFragment(HomeActivity.INDEX_TOP);
        AppRun.settle(200);
        assertEquals(TopFragment.class, visibleFragment(home));
    }

    private static Class<?> visibleFragment(HomeActivity home) {
        Class<?> shown = null;
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment.isVisible()) {
                // The check fails as soon as a second visible fragment is found, and null is
                // returned if none is visible.
                assertEquals("one tab at a time", null, shown);
                shown = fragment.getClass();
            }
        }
        return shown;
    }
}
