/*
 * Edits the sign and the nickname starting from the account tab and checks that an empty value is
 * refused on each screen. Accepted values are checked on the server record, in the session and on
 * the reloaded tab. The nickname passes from its own screen to the edit screen through the static
 * AccountEditActivity.newName and is sent when the edit screen saves.
 */
package com.obterix.move.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.obterix.move.AppRun;
import com.obterix.move.R;
import com.obterix.move.home.HomeActivity;
import com.obterix.move.server.ServerStore;
import com.obterix.move.sessionmanage.SessionManage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Editing the profile from the account tab: each change is posted (2002) and the stand-in keeps it. */
@RunWith(RobolectricTestRunner.class)
public class ProfileEditTest {

    /**
     * Set in setUp. Each test's user record is read here to see what was saved.
     */
    private ServerStore store;

    @Before
    public void setUp() throws Exception {
        store = AppRun.server().getStore();
        AppRun.reset();
    }

    @Test
    public void signAndNicknameAreSavedAndAnEmptySignIsRefused() throws Exception {
        ServerStore.User me = AppRun.storeSession(store, "edit1", "secret1");
        HomeActivity home = (HomeActivity) AppRun.launch();
        HomeActivity.showFragment(HomeActivity.INDEX_ACCOUNT);
        AppRun.settle(1000);

        home.findViewById(R.id.head_sign).performClick();
        Activity edit = AppRun.follow(home);
        assertTrue(edit.getClass().getName(), edit instanceof AccountEditActivity);

        // the sign: empty is refused on the screen, a new one is stored
        edit.findViewById(R.id.sign_text).performClick();
        Activity sign = AppRun.follow(edit);
        EditText signEdit = sign.findViewById(R.id.edit);
        // An empty sign must be refused with a toast, and the screen must stay open.
        signEdit.setText("");
        sign.findViewById(R.id.right_view).performClick();
        AppRun.settle(300);
        assertEquals(sign.getString(R.string.sign_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(sign.isFinishing());
        AppRun.settle(1000);
        // A non-empty sign is saved by the sign screen itself and closes it.
        signEdit.setText("山高路远");
        sign.findViewById(R.id.right_view).performClick();
        AppRun.settle(1000);
        assertTrue(sign.isFinishing());
        assertEquals("山高路远", me.sign);
        assertEquals("山高路远", SessionManage.getSessionUserInfo().getUsign());

        // the nickname through its own screen, then saved with the rest of the profile
        edit.findViewById(R.id.account_name_panel).performClick();
        Activity name = AppRun.follow(edit);
        ((EditText) name.findViewById(R.id.edit)).setText("骑行侠");
        // Confirming the name screen only closes it. The nickname reaches the server once the edit
        // screen's save is clicked.
        name.findViewById(R.id.btn_next).performClick();
        AppRun.settle(300);
        assertTrue(name.isFinishing());
        edit.findViewById(R.id.right_view).performClick();
        AppRun.settle(1000);
        assertEquals("骑行侠", me.nickName);
        assertTrue(edit.isFinishing());

        // back on the account tab (its resume) it reloads, as needUpdateAccountCenter asks
        assertTrue(HomeActivity.needUpdateAccountCenter);
        // Resumes the account fragment by hand. With needUpdateAccountCenter set, it reloads and
        // shows the new nickname and sign.
        for (android.support.v4.app.Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof com.obterix.move.home.AccountFragment) {
                f.onResume();
            }
        }
        AppRun.settle(1000);
        assertTrue(AppRun.texts(home).toString(), AppRun.texts(home).contains("骑行侠"));
        assertTrue(AppRun.texts(home).contains("山高路远"));
    }

    @Test
    public void anEmptyNicknameIsRefusedWhenSaving() throws Exception {
        ServerStore.User me = AppRun.storeSession(store, "edit2", "secret2");
        HomeActivity home = (HomeActivity) AppRun.launch();
        // Clears the static name before the screen opens, so no value left from an earlier test is
        // present when it is created.
        AccountEditActivity.newName = null;
        Activity edit = AppRun.open(new android.content.Intent(home, AccountEditActivity.class));
        // Set after the screen opens, so the save sees an empty nickname whatever onCreate put
        // into the field.
        AccountEditActivity.newName = "";
        edit.findViewById(R.id.right_view).performClick();
        AppRun.settle(300);
        assertEquals(edit.getString(R.string.nickname_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
        // The record keeps the nickname it was created with, so nothing was sent.
        assertEquals("edit2", me.nickName);
    }
}
