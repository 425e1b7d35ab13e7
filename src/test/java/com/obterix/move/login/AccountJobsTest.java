/*
 * Runs the account flows under Robolectric the way the app would open them. Each test fills
 * EditTexts, clicks views and calls tap(), which follows the app to the activity it settles on. It
 * then checks toasts, dialogs, SessionManage and the server store's users and sessions. setUp
 * resets the app before every test, so each starts logged out. mailUser seeds mail accounts. The
 * local assertSame shows that a refused action leaves the app on the same screen.
 */
package com.obterix.move.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import java.util.LinkedList;

import com.obterix.move.AppRun;
import com.obterix.move.R;
import com.obterix.move.account.AccountEditActivity;
import com.obterix.move.account.AvatarNameEditActivity;
import com.obterix.move.home.HomeActivity;
import com.obterix.move.server.ServerStore;
import com.obterix.move.sessionmanage.SessionManage;
import com.obterix.move.sessionmanage.UserSessionInfo;
import com.obterix.move.sessionmanage.UserSessionInfoService;
import com.obterix.move.setting.SettingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The account jobs, each from the screen the app opens for it, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    private ServerStore store;

    @Before
    public void setUp() throws Exception {
        store = AppRun.server().getStore();
        AppRun.reset();
    }

    @Test
    public void registerByMailCreatesTheAccountAndOpensTheProfileEditor() throws Exception {
        // An account already holds this address, so the first submit must be refused.
        mailUser("taken@ride.example", "secret11", "老骑手");
        Activity register = tap(openLogin(), R.id.btn_register);
        assertTrue(register.getClass().getName(), register instanceof MailRegisterActivity);

        // a second entry left empty keeps the button off
        type(register, R.id.input_mail, "taken@ride.example");
        type(register, R.id.input_password, "secret22");
        assertFalse(register.findViewById(R.id.btn_next).isEnabled());

        type(register, R.id.input_check_password, "secret22");
        // The refusal keeps the register screen on top and logs nobody in.
        assertSame(register, tap(register, R.id.btn_next));
        assertEquals("该邮箱已注册", ShadowToast.getTextOfLatestToast());
        assertFalse(SessionManage.isLogined());

        // Mixed case on purpose. The store lookup below uses the lowercase form of the address.
        type(register, R.id.input_mail, "New.Rider@ride.example");
        Activity top = tap(register, R.id.btn_next);

        assertTrue(top.getClass().getName(), top instanceof AvatarNameEditActivity);
        ServerStore.User created = store.userByMail("new.rider@ride.example");
        assertNotNull(created);
        assertEquals("secret22", created.password);
        assertEquals(created.uid, SessionManage.getUserId());
        // A new mail account is flagged for the profile edit, matching the editor that opened.
        assertTrue(SessionManage.needShowEdit());
        // The session id the app keeps must map back to the new user in the store.
        assertEquals(created, store.userBySession(SessionManage.getSessionId()));
    }

    @Test
    public void registerByPhoneLogsInAndOpensAccountEdit() throws Exception {
        // nothing in the app starts the phone form; it is opened as its own code expects
        Activity register = AppRun.open(new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class));

        // Ten digits keep the button disabled even with password and code filled. The eleven-digit
        // number typed next enables it.
        type(register, R.id.input_phone, "1380013800");
        type(register, R.id.input_password, "phone123");
        type(register, R.id.input_code, "4821");
        assertFalse("ten digits", register.findViewById(R.id.btn_next).isEnabled());

        type(register, R.id.input_phone, "13800138000");
        Activity top = tap(register, R.id.btn_next);

        assertTrue(top.getClass().getName(), top instanceof AccountEditActivity);
        // The phone number becomes the account's user name.
        ServerStore.User created = store.userByName("13800138000");
        assertEquals("phone123", created.password);
        assertEquals(created.uid, SessionManage.getUserId());
        // The form finishes once the account editor is up.
        assertTrue(register.isFinishing());
    }

    @Test
    public void mailLoginRefusesWrongPasswordAndUnknownAccountThenOpensHome() throws Exception {
        ServerStore.User anna = mailUser("anna@ride.example", "annapass", "安娜");
        mailUser("bo@ride.example", "bopass99", "阿波");
        Activity mail = tap(openLogin(), R.id.btn_login);
        assertTrue(mail.getClass().getName(), mail instanceof MailLoginActivity);

        type(mail, R.id.input_mail, "anna@ride.example");
        assertFalse("no password yet", mail.findViewById(R.id.btn_next).isEnabled());

        // Another account's password is refused for this address, so passwords are checked per
        // account.
        type(mail, R.id.input_password, "bopass99");
        assertSame(mail, tap(mail, R.id.btn_next));
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());

        // The password is still filled, so this submit tests only the unknown address.
        type(mail, R.id.input_mail, "nobody@ride.example");
        assertSame(mail, tap(mail, R.id.btn_next));
        assertEquals("帐号不存在", ShadowToast.getTextOfLatestToast());
        assertFalse(SessionManage.isLogined());

        type(mail, R.id.input_mail, "anna@ride.example");
        type(mail, R.id.input_password, "annapass");
        Activity top = tap(mail, R.id.btn_next);

        assertTrue(top.getClass().getName(), top instanceof HomeActivity);
        assertTrue(SessionManage.isLogined());
        assertEquals(anna.uid, SessionManage.getUserId());
        // The last-login record saved by the app names the same user.
        assertEquals(anna.uid, UserSessionInfoService.getLastLoginUserSessionInfo(top).getUserId());
    }

    @Test
    public void forgetPasswordMailsAKnownAddressAndRefusesAnUnknownOne() throws Exception {
        mailUser("cai@ride.example", "caipass1", "小蔡");
        Activity mail = tap(openLogin(), R.id.btn_login);
        // A partial address is typed here so the next screen can be shown to inherit it.
        type(mail, R.id.input_mail, "cai@");
        Activity forget = tap(mail, R.id.btn_forget);
        assertTrue(forget.getClass().getName(), forget instanceof ForgetPasswordActivity);
        assertEquals("cai@", text(forget, R.id.input_mail));

        // "cai@" is refused by the forget screen, which stays open.
        assertSame(forget, tap(forget, R.id.btn_next));
        assertEquals("请输入正确的邮箱地址", ShadowToast.getTextOfLatestToast());

        type(forget, R.id.input_mail, "dai@ride.example");
        tap(forget, R.id.btn_next);
        assertEquals("该邮箱未注册", ShadowToast.getTextOfLatestToast());
        // An unknown address gets only a toast and no dialog.
        assertNull(ShadowDialog.getLatestDialog());

        type(forget, R.id.input_mail, "cai@ride.example");
        tap(forget, R.id.btn_next);
        // A reset entry is kept under the address. The confirm dialog shows that address, and its
        // button finishes the screen.
        assertTrue(store.passwordResets.containsKey("cai@ride.example"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(AppRun.findText(dialog.getWindow().getDecorView(), "cai@ride.example", false));
        AppRun.findText(dialog.getWindow().getDecorView(), "确定", true).performClick();
        AppRun.settle(500);
        assertTrue(forget.isFinishing());
    }

    @Test
    public void thirdPartySignInNeverSucceedsAndStaysLoggedOut() throws Exception {
        // Taken first, so the last assertion proves no sign-in attempt created an account.
        int accounts = store.users.size();
        Activity login = openLogin();
        for (int id : new int[] { R.id.login_weixin, R.id.login_xinlang, R.id.login_qq }) {
            // Cleared per provider, so the toast read belongs to this click, not the previous one.
            ShadowToast.reset();
            assertSame(login, tap(login, id));
            assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
        }
        assertFalse(login.isFinishing());
        assertFalse(SessionManage.isLogined());
        assertFalse(ThirdLoginHelper.isThirdLogin());
        assertEquals(accounts, store.users.size());
    }

    @Test
    public void autoLoginThenLogoutEndsTheSessionAndTheNextLoginReturnsHome() throws Exception {
        // Dan has a stored session, so launch lands on home without a login. Eve is only used for
        // the login after logout.
        ServerStore.User dan = AppRun.storeSession(store, "dan", "danpass1");
        ServerStore.User eve = mailUser("eve@ride.example", "evepass1", "伊芙");
        Activity home = AppRun.launch();
        assertTrue(home.getClass().getName(), home instanceof HomeActivity);
        assertEquals(dan, store.userBySession(SessionManage.getSessionId()));

        // Account tab, then settings through right_view, then the logout panel, whose confirm
        // dialog must be accepted.
        home.findViewById(R.id.accounttab).performClick();
        Activity setting = tap(home, R.id.right_view);
        assertTrue(setting.getClass().getName(), setting instanceof SettingActivity);
        setting.findViewById(R.id.panel_login).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        AppRun.findText(confirm.getWindow().getDecorView(), "确定", true).performClick();
        Activity login = AppRun.follow(setting);

        assertTrue(login.getClass().getName(), login instanceof LoginActivity);
        assertTrue(home.isFinishing());
        assertFalse(SessionManage.isLogined());
        // The store no longer holds a session for dan, so logout reached the server side.
        assertFalse(store.sessions.containsValue(dan.uid));
        assertFalse(UserSessionInfoService.getLastLoginUserSessionInfo(login).isLogined());

        Activity mail = tap(login, R.id.btn_login);
        type(mail, R.id.input_mail, "eve@ride.example");
        type(mail, R.id.input_password, "evepass1");
        Activity top = tap(mail, R.id.btn_next);

        assertTrue(top.getClass().getName(), top instanceof HomeActivity);
        // The new home is live, unlike the first one that logout finished.
        assertFalse(top.isFinishing());
        assertEquals(eve.uid, SessionManage.getUserId());
    }

    /** LoginActivity as the start opens it with no session (SplashActivity's intent). */
    private static Activity openLogin() throws Exception {
        return AppRun.open(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)
                .putExtra(LoginActivity.PARAMS_IS_HOMEPAE, true));
    }

    private ServerStore.User mailUser(String mail, String password, String nickName) {
        // Created with a null user name, so these accounts are reached only through the mail
        // address set next.
        ServerStore.User user = store.addUser(null, password, nickName);
        user.mailAddress = mail;
        return user;
    }

    /** Clicks the view as a user does and follows the app to where it rests. */
    static Activity tap(Activity on, int id) throws Exception {
        on.findViewById(id).performClick();
        // Returns the activity left on top, which may be the same one when the app refuses the
        // action.
        return AppRun.follow(on);
    }

    /**
     * setText fires the field's TextWatchers, so the enabled state of btn_next updates as if the
     * user had typed.
     */
    static void type(Activity on, int id, String text) {
        ((EditText) on.findViewById(id)).setText(text);
    }

    private static String text(Activity on, int id) {
        return ((EditText) on.findViewById(id)).getText().toString();
    }

    /**
     * A local helper, not JUnit's: activities are compared with equals, and the message names the
     * screen expected to stay.
     */
    private static void assertSame(Activity expected, Activity actual) {
        assertEquals(expected.getClass().getName() + " stays", expected, actual);
    }
}
