/*
 * Seeds challenges, joins and rides into the server store, then drives the trail tab, the
 * challenge detail and share screens, the medal screens and the popups. The tests check the text
 * the app shows. The helpers create challenges with times relative to now, record joins directly
 * in the store, and open or discard the activities the app starts. The last two tests check the
 * level-up popup, the level icon lookup and the countdown view on their own.
 */
package com.obterix.move.challenge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.obterix.move.AppRun;
import com.obterix.move.R;
import com.obterix.move.home.HomeActivity;
import com.obterix.move.level.LevelUtils;
import com.obterix.move.netprotocol.RidingUploadData;
import com.obterix.move.server.ServerStore;
import com.obterix.move.style.form.StyleForm10;
import com.obterix.move.view.CountdownView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ChallengeTest {

    /**
     * One day in milliseconds, used for challenge start and end offsets.
     */
    private static final long DAY = 24L * 3600 * 1000;
    /**
     * A static counter, so it keeps counting across tests. With System.nanoTime it keeps challenge
     * ids distinct within one run.
     */
    private static int nextId = 1;

    private ServerStore store;

    @Before
    public void setUp() throws Exception {
        store = AppRun.server().getStore();
        AppRun.reset();
    }

    /**
     * Creates a challenge and adds it to the store. startOffset and endOffset are added to the
     * current time, so a negative start means it is already running and a negative end means it
     * has ended. goalMeters of 50000 is shown as 50.0 km.
     */
    private ServerStore.Challenge challenge(String title, String medal, double goalMeters, long startOffset, long endOffset) {
        ServerStore.Challenge c = new ServerStore.Challenge();
        c.id = "ch" + (nextId++) + "-" + System.nanoTime();
        c.title = title;
        c.medal = medal;
        c.medalImg = "";
        c.introduction = title + "简介";
        c.successMsg = "恭喜点亮" + medal;
        c.goalMeters = goalMeters;
        long now = System.currentTimeMillis();
        c.startTime = now + startOffset;
        c.endTime = now + endOffset;
        synchronized (store) {
            store.challenges.add(c);
        }
        return c;
    }

    /**
     * Opens the next activity the app started, and fails if it started none.
     */
    private static Activity nextStarted() throws Exception {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no screen started", next);
        return AppRun.open(next);
    }

    /**
     * Discards every started activity still queued, so the next check sees only what a later click
     * starts.
     */
    private static void drain() {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
    }

    @Test
    public void trailTabListsChallengesAndJoiningOneOpensItsShareScreen() throws Exception {
        // a ends ten days from now and b three days from now. Only b's end time can give the
        // three-days-left text that is checked below.
        ServerStore.Challenge a = challenge("春季百公里", "春风勋章", 100000, -DAY, 10 * DAY);
        ServerStore.Challenge b = challenge("夏日五十公里", "夏日勋章", 50000, -DAY, 3 * DAY);
        ServerStore.User user = AppRun.storeSession(store, "trailer1", "pw1");
        // a rider of the same city with a ride, for the nearby page the tab loads beside
        ServerStore.User near = store.addUser("trailer1b", "pw", "邻居");
        user.city = near.city = "杭州";
        // A 12000 m ride by a rider in the same city appears on the nearby page as 12.0.
        AppRun.addRide(store, near, 12000, 2400);
        HomeActivity home = (HomeActivity) AppRun.launch();

        home.findViewById(R.id.trailtab).performClick();
        AppRun.settle(1500);
        List<String> texts = AppRun.texts(home);
        assertTrue(texts.toString(), texts.contains(a.title) && texts.contains(b.title));
        assertTrue(texts.toString(), texts.contains("邻居") && texts.contains("12.0"));
        assertTrue(texts.toString(), texts.contains("剩余3天"));

        drain();
        ((View) AppRun.findText(home.getWindow().getDecorView(), b.title, true).getParent()).performClick();
        AppRun.settle(500);
        Activity detail = nextStarted();
        assertTrue(detail.getClass().getName(), detail instanceof ChallengeDetailActivity);
        AppRun.settle(800);
        texts = AppRun.texts(detail);
        // Before joining, the detail shows the goal and zero participants, and the join button is
        // visible.
        assertTrue(texts.toString(), texts.contains("目标：骑行50.0公里") && texts.contains("0人参加"));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.layout_challenge_btn).getVisibility());

        detail.findViewById(R.id.btn_challenge).performClick();
        AppRun.settle(800);
        Activity share = nextStarted();
        assertTrue(share.getClass().getName(), share instanceof ChallengeShareActivity);
        assertTrue(AppRun.texts(share).toString(), AppRun.texts(share).contains(b.medal));
        // the share stand-in never succeeds: the screen stays until it is closed
        share.findViewById(R.id.share_weixin).performClick();
        AppRun.settle(300);
        assertFalse(share.isFinishing());
        share.findViewById(R.id.btn_close).performClick();
        assertTrue(share.isFinishing());

        // the detail shows the joined state, and the trail tab's list (refreshed on the join) too
        AppRun.settle(1500);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.layout_challenge_progress).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.layout_challenge_btn).getVisibility());
        assertTrue(AppRun.texts(detail).toString(), AppRun.texts(detail).contains("1人参加"));
        assertTrue(AppRun.texts(home).toString(), AppRun.texts(home).contains("1人参加"));
    }

    @Test
    public void aDetailForAnUnknownChallengeShowsTheErrorPage() throws Exception {
        AppRun.storeSession(store, "trailer2", "pw2");
        AppRun.launch();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChallengeDetailActivity.class);
        intent.putExtra(ChallengeDetailActivity.PARAMS_CHALLENGE_ID, "no-such-challenge");
        Activity detail = AppRun.open(intent);
        AppRun.settle(800);
        assertEquals(null, ((android.widget.ListView) detail.findViewById(R.id.listView)).getAdapter());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.reloadbtn).getVisibility());
        assertTrue(((View) detail.findViewById(R.id.reloadbtn).getParent()).isShown());
    }

    @Test
    public void ridesAfterJoiningFillTheProgressAndCompletingAwardsTheMedal() throws Exception {
        ServerStore.Challenge c = challenge("秋季四十公里", "秋叶勋章", 40000, -DAY, 5 * DAY);
        // A challenge that ended a day ago. Its medal must appear only on the overdue medal list.
        ServerStore.Challenge ended = challenge("去年冬训", "冬训勋章", 10000, -20 * DAY, -DAY);
        ServerStore.User user = AppRun.storeSession(store, "medalist", "pw3");
        ServerStore.User other = store.addUser("medalist2", "pw", "对手");
        join(c, other);
        join(c, user);
        // The other rider has 30 km and the user has 18 km, against the 40 km goal.
        AppRun.addRide(store, other, 30000, 3600);
        AppRun.addRide(store, user, 18000, 3600);
        HomeActivity home = (HomeActivity) AppRun.launch();
        drain();

        Intent intent = new Intent(home, ChallengeDetailActivity.class);
        intent.putExtra(ChallengeDetailActivity.PARAMS_CHALLENGE_ID, c.id);
        Activity detail = AppRun.open(intent);
        AppRun.settle(800);
        List<String> texts = AppRun.texts(detail);
        // 18 of 40 km: the bar and label read the fraction truncated to a whole percent
        assertTrue(texts.toString(), texts.contains("45%") && texts.contains("18.0公里") && texts.contains("48.0公里"));
        // the riders ranked by progress, below the header
        android.widget.ListAdapter rows = ((android.widget.ListView) detail.findViewById(R.id.listView)).getAdapter();
        // Row 0 is the header. The other rider, at 30 km, ranks above the user at 18 km.
        assertEquals("对手", ((StyleForm10.ChallengeUserEntity) rows.getItem(1)).NickName);
        assertEquals("medalist", ((StyleForm10.ChallengeUserEntity) rows.getItem(2)).NickName);
        assertEquals(45, ((android.widget.ProgressBar) detail.findViewById(R.id.progress)).getProgress());

        // 25 km more brings the user to 43 km, past the 40 km goal, so the next home data pull
        // finishes the challenge.
        AppRun.addRide(store, user, 25000, 3600);
        HomeActivity.pullHomeData();
        AppRun.settle(1000);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(popup);
        assertTrue(popup.isShowing());
        assertEquals("恭喜点亮" + c.medal, ((TextView) popup.getContentView().findViewById(R.id.popul_medal_msg)).getText().toString());
        popup.getContentView().findViewById(R.id.btn_close).performClick();
        assertFalse(popup.isShowing());
        // announced once
        HomeActivity.pullHomeData();
        AppRun.settle(1000);
        // The second pull shows no new popup, so the latest popup is still the first one.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() == popup);

        // the medal list, as the medal cells open it: the running challenge's medal earned, then the cell for the ended ones
        Intent list = new Intent(home, MedalListActivity.class);
        // false asks for the list of medals that have not expired, for the user given below.
        list.putExtra(MedalListActivity.PARAMS_IS_OVERDUE, false);
        list.putExtra(MedalListActivity.PARAMS_USER_ID, user.uid);
        Activity medals = AppRun.open(list);
        AppRun.settle(800);
        texts = AppRun.texts(medals);
        assertTrue(texts.toString(), texts.contains(c.medal) && texts.contains("已过期勋章") && !texts.contains(ended.medal));
        drain();
        ((View) AppRun.findText(medals.getWindow().getDecorView(), "已过期勋章", true).getParent()).performClick();
        Activity overdue = nextStarted();
        AppRun.settle(800);
        assertTrue(AppRun.texts(overdue).toString(), AppRun.texts(overdue).contains(ended.medal));

        ((View) AppRun.findText(medals.getWindow().getDecorView(), c.medal, true).getParent()).performClick();
        Activity medalDetail = nextStarted();
        assertTrue(medalDetail instanceof MedalDetailActivity);
        AppRun.settle(300);
        // The detail of the earned medal shows one rider who has lit it.
        assertTrue(AppRun.texts(medalDetail).toString(), AppRun.texts(medalDetail).contains("1人点亮该勋章"));
        // showing off the earned medal opens the share dialog
        AppRun.findText(medalDetail.getWindow().getDecorView(), "炫耀", true).performClick();
        AppRun.settle(300);
        assertNotNull(org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.share_weixin));
    }

    /**
     * Records a join directly in the store, timed at the current moment, without going through the
     * app.
     */
    private void join(ServerStore.Challenge c, ServerStore.User u) {
        ServerStore.ChallengeJoin j = new ServerStore.ChallengeJoin();
        j.challengeId = c.id;
        j.uid = u.uid;
        j.joinTime = System.currentTimeMillis();
        synchronized (store) {
            store.challengeJoins.add(j);
        }
    }

    @Test
    public void anUploadAnswerWithALevelToastShowsTheLevelUpPopup() throws Exception {
        AppRun.storeSession(store, "leveler", "pw4");
        HomeActivity home = (HomeActivity) AppRun.launch();
        // A parsed upload answer that carries only a level toast with its text and level 3.
        RidingUploadData data = new Gson().fromJson("{\"LevelToast\":{\"alert\":\"升到3级了\",\"LevelID\":3}}", RidingUploadData.class);

        home.showUpgradePopup(data);
        AppRun.settle(100);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertEquals("升到3级了", ((TextView) popup.getContentView().findViewById(R.id.level_text)).getText().toString());
        // it closes by itself after ten seconds
        AppRun.settle(10100);
        assertFalse(popup.isShowing());

        // Levels 3 and 18 have icons. Level 19 gives 0, meaning no icon.
        assertEquals(R.drawable.level_3, LevelUtils.getLevelResId(3));
        assertEquals(R.drawable.level_18, LevelUtils.getLevelResId(18));
        assertEquals(0, LevelUtils.getLevelResId(19));
    }

    @Test
    public void countdownShowsTheTimeLeftAndFailsForAPastOrBadEndTime() throws Exception {
        CountdownView view = new CountdownView(RuntimeEnvironment.getApplication());
        final int[] fails = new int[1];
        CountdownView.OnCountdownListener listener = new CountdownView.OnCountdownListener() {
            public void onCountdownFinish() {
            }

            public void onCountdownFail() {
                fails[0]++;
            }
        };
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        // The end time is 25 h, 61 s and 500 ms ahead. Formatting drops the milliseconds, so
        // between 25 h 60.5 s and 25 h 61.5 s remain, which shows hours "25" and minutes "01". The
        // 500 ms keeps the minutes at 01 if some time passes before setInfo.
        view.setInfo(sdf.format(new Date(System.currentTimeMillis() + 25 * 3600 * 1000L + 61 * 1000L + 500)), listener);
        assertEquals("25", ((TextView) view.findViewById(R.id.hour)).getText().toString());
        assertEquals("01", ((TextView) view.findViewById(R.id.minutes)).getText().toString());
        assertEquals(0, fails[0]);

        // An end time in the past shows zero hours and counts one failure.
        view.setInfo(sdf.format(new Date(System.currentTimeMillis() - 1000)), listener);
        assertEquals("00", ((TextView) view.findViewById(R.id.hour)).getText().toString());
        // An unparseable end time counts a second failure and also shows zero seconds.
        view.setInfo("not a time", listener);
        assertEquals(2, fails[0]);
        assertEquals("00", ((TextView) view.findViewById(R.id.seconds)).getText().toString());
    }
}
