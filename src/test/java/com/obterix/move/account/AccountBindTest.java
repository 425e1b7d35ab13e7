/*
 * Walks from the home screen's account tab through settings to the bound-account screen, for a
 * user whose third-party ids are put in the server's store before launch, then reads that screen's
 * labels and icon states. openBindings is the shared path: it shows the account fragment, clicks
 * its right-hand view and then the settings bind panel, and asserts the screen type after each
 * step. The tests then tap platform panels and check that a failed bind or unbind leaves both the
 * screen and the store's id list as they were.
 */
package com.obterix.move.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.obterix.move.AppRun;
import com.obterix.move.R;
import com.obterix.move.home.AccountFragment;
import com.obterix.move.home.HomeActivity;
import com.obterix.move.server.ServerStore;
import com.obterix.move.setting.SettingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Bound accounts, from the account tab's settings: the list (2003) and what binding and unbinding
 * come to when the third-party sign-in stand-in never authorizes.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountBindTest {

    /**
     * The server's data, which the tests seed directly before launching the app; lists the app may
     * change are read under its lock.
     */
    private ServerStore store;

    @Before
    public void setUp() throws Exception {
        store = AppRun.server().getStore();
        AppRun.reset();
    }

    /**
     * Clicks the right-hand view of every AccountFragment attached to home; with none attached,
     * nothing is clicked.
     */
    private static Activity openBindings(HomeActivity home) throws Exception {
        HomeActivity.showFragment(HomeActivity.INDEX_ACCOUNT);
        AppRun.settle(800);
        for (android.support.v4.app.Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof AccountFragment) {
                f.getView().findViewById(R.id.right_view).performClick();
            }
        }
        Activity settings = AppRun.follow(home);
        assertTrue(settings.getClass().getName(), settings instanceof SettingActivity);
        settings.findViewById(R.id.panel_bind).performClick();
        Activity bind = AppRun.follow(settings);
        assertTrue(bind.getClass().getName(), bind instanceof AccountBindActivity);
        return bind;
    }

    /**
     * Throws ClassCastException if the view with that id is not a TextView.
     */
    private static String label(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void theBoundAccountsAreListedAndTheSignInStandInLeavesThemAsTheyAre() throws Exception {
        ServerStore.User me = AppRun.storeSession(store, "bind1", "secret1");
        me.nickName = "绑定车友";
        // Each entry is a platform number and an id joined by a colon; the assertions below show 2
        // as WeChat and 3 as QQ, and with no entry for it Weibo stays unbound.
        me.thirdIds.add("2:wx-bind1");
        me.thirdIds.add("3:qq-bind1");
        HomeActivity home = (HomeActivity) AppRun.launch();
        Activity bind = openBindings(home);

        // A bound platform's label shows the user's nickname and an unbound one shows the bind
        // word; a bound platform's icon is selected.
        assertEquals("绑定车友", label(bind, R.id.weixin_label));
        assertEquals("绑定车友", label(bind, R.id.qq_label));
        assertEquals("绑定", label(bind, R.id.weibo_label));
        assertTrue(bind.findViewById(R.id.qq_icon).isSelected());

        // binding Weibo needs the platform's authorization, which never comes
        bind.findViewById(R.id.panel_weibo).performClick();
        AppRun.settle(300);
        assertEquals("绑定失败", ShadowToast.getTextOfLatestToast());
        assertEquals("绑定", label(bind, R.id.weibo_label));

        // QQ may go, WeChat stays: asked first, then the platform's sign-out fails too
        bind.findViewById(R.id.panel_qq).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertNotNull(AppRun.findText(ask.getWindow().getDecorView(), "是否要解绑？", true));
        AppRun.findText(ask.getWindow().getDecorView(), bind.getString(R.string.common_btn_confirm), true).performClick();
        AppRun.settle(300);
        assertEquals("解绑失败", ShadowToast.getTextOfLatestToast());
        assertTrue(bind.findViewById(R.id.qq_icon).isSelected());
        // Two entries mean the refused unbind removed nothing from the user's ids.
        synchronized (store) {
            assertEquals(2, me.thirdIds.size());
        }
    }

    @Test
    public void theOnlyBoundAccountOfAUserWithNoMailCannotBeUnbound() throws Exception {
        ServerStore.User me = AppRun.storeSession(store, "bind2", "secret2");
        me.thirdIds.add("2:wx-bind2");
        HomeActivity home = (HomeActivity) AppRun.launch();
        Activity bind = openBindings(home);
        assertTrue(bind.findViewById(R.id.weixin_icon).isSelected());
        // Taken before the tap: had the tap shown a confirmation, the latest dialog would differ
        // afterwards. It may be null when no dialog has been shown yet.
        Dialog before = ShadowDialog.getLatestDialog();
        bind.findViewById(R.id.panel_weixin).performClick();
        AppRun.settle(300);
        assertEquals("no question asked", before, ShadowDialog.getLatestDialog());
        assertTrue(bind.findViewById(R.id.weixin_icon).isSelected());
    }
}
