/*
 * Drives app screens under Robolectric against the server that AppRun provides: a pushed page is
 * opened in the browser activity, fetched over HTTP, and its xaction links are handed to the
 * WebView's client to see which activity each starts. NdAction.Entity parsing of xaction hrefs is
 * checked on its own, then the About screen's guide and hidden robot entry, then the repeating
 * local reminder's alarm and notification. Started activities are read one at a time from the
 * application shadow, so each read consumes the intent it checks and a later null means nothing
 * more was started.
 */
package com.obterix.move.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.webkit.WebView;

import com.obterix.move.AboutActivity;
import com.obterix.move.AppRun;
import com.obterix.move.PushDispatchActivity;
import com.obterix.move.R;
import com.obterix.move.RequestConst;
import com.obterix.move.RobotActivity;
import com.obterix.move.account.AccountCenterActivity;
import com.obterix.move.home.LocalNotification;
import com.obterix.move.home.RepeatNotificationReceiver;
import com.obterix.move.home.VersionGuideActivity;
import com.obterix.move.ndaction.NdAction;
import com.obterix.move.riding.RidingRecordListActivity;
import com.obterix.move.server.ServerStore;
import com.obterix.move.sessionmanage.SessionManage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class WebLinksTest {

    private ServerStore store;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        store = AppRun.server().getStore();
        AppRun.reset();
    }

    /**
     * Robolectric removes the intent it returns, so each call gives the next started activity, or
     * null once none are left.
     */
    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    /** What a WebView would fetch for the URL: the page the stand-in serves, through the proxy. */
    private static String fetch(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = c.getInputStream()) {
            // Decoded as UTF-8 so that the Chinese greeting on the page compares correctly.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** A push opens PushDispatchActivity with a Views/ page; the browser loads it with the session; its links go where their xactions say. */
    @Test
    public void aPushedPageOpensInTheBrowserAndItsLinksReachTheirScreens() throws Exception {
        // The returned user's uid is what the ride-records link is later expected to pass on as
        // user_id.
        ServerStore.User user = AppRun.storeSession(store, "webuser1", "pw1");
        AppRun.launch();
        Intent push = new Intent(app, PushDispatchActivity.class);
        push.putExtra(PushDispatchActivity.CODE_VISIT_URL, RequestConst.URL_ERROR_EXPLAIN);
        Activity dispatch = AppRun.open(push);
        // PushDispatchActivity only forwards: it finishes itself and starts the browser with the
        // pushed address.
        assertTrue(dispatch.isFinishing());
        Intent browserIntent = nextStarted();
        assertEquals(ShowInfoBrowserActivity.class.getName(), browserIntent.getComponent().getClassName());

        ShowInfoBrowserActivity browser = (ShowInfoBrowserActivity) AppRun.open(browserIntent);
        AppRun.settle(300);
        WebView web = (WebView) ((WebGroup) browser.findViewById(R.id.shop_webview)).getWebView();
        String loaded = shadowOf(web).getLastLoadedUrl();
        // The loaded URL has to begin with the pushed address and carry the current session id, so
        // the page is requested on behalf of the logged-in user.
        assertTrue(loaded, loaded.startsWith(RequestConst.URL_ERROR_EXPLAIN) && loaded.contains("sessionid=" + SessionManage.getSessionId()));
        // The greeting on the fetched page shows that the session id in the URL belongs to
        // webuser1.
        String page = fetch(loaded);
        assertTrue(page, page.contains("webuser1，你好"));

        // The hrefs are collected in page order, because the links below are addressed by index.
        List<String> hrefs = new ArrayList<String>();
        Matcher m = Pattern.compile("href=\"([^\"]+)\"").matcher(page);
        while (m.find()) {
            hrefs.add(m.group(1));
        }
        // Each href is handed to the client as if it were tapped; true means the app handled the
        // link itself instead of letting the WebView load it.
        android.webkit.WebViewClient client = shadowOf(web).getWebViewClient();
        // xaction:go(uid,1): the user's center; xaction:go(uid,3): the ride records; xaction:aspx(page): the browser again
        assertTrue(client.shouldOverrideUrlLoading(web, hrefs.get(0)));
        AppRun.settle(200);
        Intent center = nextStarted();
        assertEquals(AccountCenterActivity.class.getName(), center.getComponent().getClassName());
        assertTrue(client.shouldOverrideUrlLoading(web, hrefs.get(1)));
        AppRun.settle(200);
        Intent records = nextStarted();
        assertEquals(RidingRecordListActivity.class.getName(), records.getComponent().getClassName());
        // The records screen receives the stored user's uid, not a value taken from the page.
        assertEquals(user.uid, records.getStringExtra("user_id"));
        assertTrue(client.shouldOverrideUrlLoading(web, hrefs.get(2)));
        Intent other = nextStarted();
        assertEquals(ShowInfoBrowserActivity.class.getName(), other.getComponent().getClassName());
        // The aspx link opens another browser on the feedback address with its '?' removed, passed
        // in the code_visit_url extra.
        assertEquals(RequestConst.URL_FEEDBACK.replace("?", ""), other.getStringExtra("code_visit_url"));

        // an xaction the app does not know is not handled and opens nothing
        assertFalse(client.shouldOverrideUrlLoading(web, "xaction:fly(somewhere)"));
        // Null here shows that the refused link started nothing and that every earlier intent was
        // already consumed.
        assertNull(nextStarted());
    }

    @Test
    public void hrefsParseIntoTheirKindAndParameters() {
        // The action name is lowercased, and go's arguments are positional: the first is read as
        // id, the second as type.
        NdAction.Entity go = NdAction.Entity.parse("xaction:GO(10001,3)");
        assertEquals("go", go.getAction());
        assertEquals("10001", go.getParameter("id"));
        assertEquals("3", go.getParameter("type"));

        // Each share argument is URL-decoded on its own, so the encoded comma stays inside one
        // field instead of splitting it; the single quotes around the link arguments are removed.
        NdAction.Entity share = NdAction.Entity.parse("xaction:share(2,%E6%A0%87%E9%A2%98,a%2Cb,'http://i.example/1.png','http://s.example/x')");
        assertEquals("标题", share.getParameter("title"));
        assertEquals("a,b", share.getParameter("decription"));
        assertEquals("http://s.example/x", share.getParameter("url"));

        NdAction.Entity doWrong = NdAction.Entity.parse("xaction:do(http://a.example/x)");
        assertEquals("do", doWrong.getAction());
        assertNull("do needs url and type", doWrong.getParameter("url"));

        assertEquals("reload", NdAction.Entity.parse("xaction:reload").getAction());
        // An unclosed parenthesis still gives an entity, but one with no action, while a string
        // that does not start with xaction: gives no entity at all.
        assertNull(NdAction.Entity.parse("xaction:go(1,2").getAction());
        assertNull(NdAction.Entity.parse("http://a.example/xaction:go(1,2)"));
    }

    @Test
    public void aboutShowsTheVersionOpensTheGuideAgainAndTheHiddenRobot() throws Exception {
        Activity about = AppRun.open(new Intent(app, AboutActivity.class));
        assertTrue(AppRun.texts(about).contains("v1.0"));
        // The welcome panel reopens the version guide, with can_finish set to true.
        about.findViewById(R.id.panel_welcome).performClick();
        Intent guide = nextStarted();
        assertEquals(VersionGuideActivity.class.getName(), guide.getComponent().getClassName());
        assertTrue(guide.getBooleanExtra("can_finish", false));

        // Five taps on the name label bring up a dialog; pressing its confirm button, found by
        // text in the dialog's view tree, starts RobotActivity.
        for (int i = 0; i < 5; i++) {
            about.findViewById(R.id.name_label).performClick();
        }
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        AppRun.findText(dialog.getWindow().getDecorView(), about.getString(R.string.common_btn_confirm), true).performClick();
        assertEquals(RobotActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void theReminderIsScheduledEveryThreeDaysAndPostsItsNotification() throws Exception {
        // The reminder is a repeating alarm whose interval must be three days: 3 × 24 × 3600 ×
        // 1000 = 259,200,000 ms.
        LocalNotification.setRepeatNotification();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(android.content.Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(3L * 24 * 3600 * 1000, alarm.getIntervalMs());

        // The alarm is not fired; the intent saved in its PendingIntent is given to the receiver
        // by hand, as if the alarm had gone off.
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        new RepeatNotificationReceiver().onReceive(app, fired);
        NotificationManager notifications = (NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).size());
        // The notification is looked up with NOTIFICATION_STATE as its id, and its ticker text has
        // to contain the app name.
        assertTrue(String.valueOf(shadowOf(notifications).getNotification(LocalNotification.NOTIFICATION_STATE).tickerText)
                .contains(app.getString(R.string.app_name)));

        // Cancelling has to remove the posted notification and the scheduled alarm, so no further
        // reminder stays due.
        LocalNotification.cancelNotification();
        assertEquals(0, shadowOf(notifications).size());
        assertNull(alarms.getNextScheduledAlarm());
    }
}
