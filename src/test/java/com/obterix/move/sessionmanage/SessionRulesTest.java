/*
 * Tests two things the account code relies on: the login session saved on the device and the
 * password sent to the server. Sessions are saved and read back through UserSessionInfoService,
 * including after the session database has been deleted. The password test calls the private
 * encryptPwd by reflection, then registers and logs in against the server store. Each test fetches
 * the store and then calls AppRun.reset before it touches either.
 */
package com.obterix.move.sessionmanage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.obterix.move.AppRun;
import com.obterix.move.server.ServerStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * What the account jobs rest on: the session the device keeps, and the password on its way to the
 * server.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionRulesTest {

    private ServerStore store;
    private Context context;

    @Before
    public void setUp() throws Exception {
        // The store reference is taken before AppRun.reset, and the tests later read users from
        // it.
        store = AppRun.server().getStore();
        AppRun.reset();
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void theLastSessionSavedIsReadBackAndOutlivesALostDatabase() throws Exception {
        save("301", "token-a", "session-a", true);
        // The short pauses keep the saves a few milliseconds apart in time, so which save is the
        // latest is never a tie.
        Thread.sleep(5);
        save("302", "token-b", "session-b", true);
        UserSessionInfo last = UserSessionInfoService.getLastLoginUserSessionInfo(context);
        assertEquals("302", last.getUserId());
        assertEquals("token-b", last.getToken());
        assertTrue(last.isLogined());

        // the same user again updates its row and comes first
        Thread.sleep(5);
        // User 301 is saved again with new token, session and logined false, and the read-back
        // must return exactly these values.
        save("301", "token-a2", "session-a2", false);
        last = UserSessionInfoService.getLastLoginUserSessionInfo(context);
        assertEquals("301", last.getUserId());
        assertEquals("session-a2", last.getSessionId());
        assertFalse(last.isLogined());

        // the card keeps a copy that the app restores when its database is gone
        assertTrue(context.deleteDatabase("userSessionInfoDB"));
        // deleteDatabase returned true, so the database existed and is now gone; this read can
        // only find user 301 and token-a2 through the copy kept outside it.
        last = UserSessionInfoService.getLastLoginUserSessionInfo(context);
        assertEquals("301", last.getUserId());
        assertEquals("token-a2", last.getToken());
    }

    @Test
    public void thePasswordTravelsDesEncryptedAndTheServerReadsItBack() throws Exception {
        // The password mixes non-ASCII characters with +, &, = and /, so the round trip covers
        // characters that carry meaning in form and URL encoding.
        String password = "骑行 pw+&=/1";
        UserSessionInfoNetUtil util = new UserSessionInfoNetUtil(context);
        // encryptPwd is private, so it is reached by reflection; the test only requires its output
        // to differ from the input.
        Method encrypt = UserSessionInfoNetUtil.class.getDeclaredMethod("encryptPwd", String.class);
        encrypt.setAccessible(true);
        assertNotEquals(password, encrypt.invoke(util, password));

        // Mail login type 1 registers the user, and the store then holds the password exactly as
        // typed, so the server side recovers the plain text from what was sent.
        assertEquals(UserSessionInfoNetUtil.OPERATE_CODE_SUCCESS, login("des@ride.example", password, 1));
        assertEquals(password, store.userByMail("des@ride.example").password);

        // A plain login, type 0, with the mail in a different case must still succeed against the
        // user registered above.
        assertEquals(UserSessionInfoNetUtil.OPERATE_CODE_SUCCESS, login("DES@ride.example", password, 0));
    }

    /**
     * Builds a session with only the four fields the first test checks and saves it through the
     * service.
     */
    private void save(String userId, String token, String sessionId, boolean logined) {
        UserSessionInfo info = new UserSessionInfo();
        info.setUserId(userId);
        info.setToken(token);
        info.setSessionId(sessionId);
        info.setLogined(logined);
        UserSessionInfoService.saveUserSessionInfo(info, context);
    }

    /** A mail login or register (isreg 1) as AutoLoginAction runs it: off the main thread. */
    private int login(String mail, String password, int isReg) throws Exception {
        final UserSessionInfo info = new UserSessionInfo();
        info.setLoginType(5);
        info.setMailId(mail);
        info.setPassword(password);
        info.setMailLoginType(isReg);
        FutureTask<Integer> task = new FutureTask<Integer>(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                return new UserSessionInfoNetUtil(context).login(info, false);
            }
        });
        new Thread(task).start();
        // AppRun.settle is called in 50 ms steps until the task finishes, instead of blocking at
        // once on task.get(); afterwards get returns straight away, or rethrows a failure from the
        // login as an ExecutionException.
        while (!task.isDone()) {
            AppRun.settle(50);
        }
        return task.get();
    }
}
