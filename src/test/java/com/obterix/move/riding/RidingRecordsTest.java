/*
 * Drives the ride-record screens through AppRun. Each test signs a user into the ServerStore that
 * AppRun.server() exposes and seeds rides with addRide. It then opens Home, the account tab and
 * the record list, or starts a screen by Intent, and checks the visible texts, adapter rows, map
 * overlays and chart data. AppRun.settle lets posted work finish, such as paging, the delayed
 * share shot and deletes, and AppRun.follow returns the activity that a click or open started.
 * Reads and writes of store.rides happen inside synchronized(store) blocks.
 */
package com.obterix.move.riding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Polyline;
import com.github.mikephil.charting.charts.LineChart;
import com.obterix.move.AppRun;
import com.obterix.move.R;
import com.obterix.move.home.HomeActivity;
import com.obterix.move.map.baidu.MyBDLocation;
import com.obterix.move.netprotocol.AccountCenterData;
import com.obterix.move.netprotocol.RidingListData;
import com.obterix.move.server.ServerStore;
import com.obterix.move.view.SpecialListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * The ride-records jobs against the backend stand-in: the list from the account tab (3002, paged),
 * a record's detail with its track and charts (from the list, and by rrid through 3006), the more
 * screen, and deleting a record (3004).
 */
@RunWith(RobolectricTestRunner.class)
public class RidingRecordsTest {

    /**
     * One day in milliseconds. Rides are dated T0 plus whole days, so their start times differ.
     */
    private static final long DAY = 24 * 3600 * 1000L;
    private static final long T0 = 1700000000000L;
    /** about 75 m of latitude: a point every 5 s at 15 m/s (54 km/h) */
    private static final double STEP_LAT = 0.000674;

    private ServerStore store;

    @Before
    public void setUp() throws Exception {
        // The store is fetched before AppRun.reset(). Each test then signs in a user with a name
        // no other test uses (records1 to records5).
        store = AppRun.server().getStore();
        AppRun.reset();
    }

    @Test
    public void theAccountTabListsTheRecordsNewestFirstAndPagesOnAtTheBottom() throws Exception {
        ServerStore.User user = AppRun.storeSession(store, "records1", "pw1");
        // Ride i covers 1000·i m in 300·i s, so the newest ride (i = 12) is 12000 m.
        for (int i = 1; i <= 12; i++) {
            addRide(user, T0 + i * DAY, 1000 * i, 300 * i, 3);
        }

        RidingRecordListActivity list = openRecordList();
        SpecialListView listView = list.findViewById(R.id.listView);
        // The first page holds 10 of the 12 records.
        assertEquals(10, records(listView));
        assertEquals(12000, item(listView, 0).distance, 0.01);
        // 12000 m is shown in km with one decimal.
        assertTrue(AppRun.texts(list).toString(), AppRun.texts(list).contains("12.0"));
        assertTrue(listView.needLoadMore);

        // Selecting the last adapter row counts as reaching the bottom and starts the next page
        // load. The settle gives that page time to arrive.
        listView.setSelection(listView.getAdapter().getCount() - 1);
        AppRun.settle(1500);

        // 10 + 2 records. The oldest, 1000 m, ends up at index 11.
        assertEquals(12, records(listView));
        assertEquals(1000, item(listView, 11).distance, 0.01);
        assertFalse("the second page was the last", listView.needLoadMore);
    }

    @Test
    public void anAccountWithNoRecordsShowsTheNoneText() throws Exception {
        AppRun.storeSession(store, "records2", "pw2");

        RidingRecordListActivity list = openRecordList();

        assertEquals(0, records((SpecialListView) list.findViewById(R.id.listView)));
        assertTrue(AppRun.texts(list).toString(), AppRun.texts(list).contains("暂无骑行记录"));
    }

    @Test
    public void aRowOpensItsDetailWithTheTrackOnTheMapAndChartsFromTheTrack() throws Exception {
        ServerStore.User user = AppRun.storeSession(store, "records3", "pw3");
        // The list is newest first, so row 1 is this older ride: 15000 m, 3000 s and 20 track
        // points.
        addRide(user, T0, 15000, 3000, 20);
        addRide(user, T0 + DAY, 8000, 1800, 4);

        RidingRecordListActivity list = openRecordList();
        RidingRecordDetailActivity detail = (RidingRecordDetailActivity) clickRow(list, 1);

        List<String> texts = AppRun.texts(detail);
        assertTrue(texts.toString(), texts.contains("15.0"));
        assertTrue(texts.toString(), texts.contains("00:50:00"));
        // The average speed is 15000 m / 3000 s = 5 m/s, shown as 18.0 km/h.
        assertTrue(texts.toString(), texts.contains("18.0"));
        // The right view is the delete control, and it is shown for the signed-in user's own
        // record.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.right_view).getVisibility());
        assertTrack(detail, 20);

        // share: the map, as tall as the screen is wide, is shot 2 s later and the share dialog opens
        detail.findViewById(R.id.btn_share).performClick();
        // 2500 ms covers the 2 s delay before the map is captured.
        AppRun.settle(2500);
        Dialog share = ShadowDialog.getLatestDialog();
        // If the dialog is missing, the latest toast's text becomes the failure message.
        assertTrue(ShadowToast.getTextOfLatestToast(), share != null && share.findViewById(R.id.share_weixin) != null);

        // speed: 19 points after the first, ~54 km/h, axis top the next ten above and at least 50
        LineChart speed = detail.findViewById(R.id.speed_panel);
        // 20 points give 19 entries, because the first point is not plotted.
        assertEquals(19, speed.getLineData().getDataSetByIndex(0).getEntryCount());
        // About 75 m per 5 s gives 15 m/s, which is 54 km/h.
        assertEquals(54, speed.getLineData().getYMax(), 0.5);
        // 54 rounds up to the next ten, 60.
        assertEquals(60f, speed.getAxisLeft().getAxisMaximum(), 0.01);
        // 19 steps of about 75 m reach about 1.42 km.
        assertEquals(1.4, speed.getLineData().getXMax(), 0.05);
        // altitude: 10 m rising 2 m a point to 48 m; axis from 0 to 60
        LineChart altitude = detail.findViewById(R.id.altitude_panel);
        // Point 19 is at 10 + 2 × 19 = 48 m.
        assertEquals(48, altitude.getLineData().getYMax(), 0.01);
        assertEquals(60f, altitude.getAxisLeft().getAxisMaximum(), 0.01);
        assertEquals(0f, altitude.getAxisLeft().getAxisMinimum(), 0.01);

        // more: the summary figures, with the rest time outside the riding time
        AppRun.findText(detail.getWindow().getDecorView(), "更多数据", true).performClick();
        Activity more = AppRun.follow(detail);
        assertTrue(more.getClass().getName(), more instanceof RidingRecordMoreActivity);
        List<String> moreTexts = AppRun.texts(more);
        // The rest is 600 s (00:10:00) and the total is 3600 s (01:00:00). containsAll does not
        // depend on the order in which the texts are listed.
        assertTrue(moreTexts.toString(), moreTexts.containsAll(java.util.Arrays.asList(
                "00:50:00", "00:10:00", "01:00:00", "18.0 km/h", "15.0 km/h", "15.0 km", "45.00 m", "300.00 kcal")));
    }

    @Test
    public void aRecordAskedByIdIsPulledFromTheStandIn() throws Exception {
        ServerStore.User rider = AppRun.storeSession(store, "records4", "pw4");
        // A second user whose nickname should appear on the detail screen of their ride.
        ServerStore.User other = store.addUser("records4b", "pw", "山风");
        addRide(rider, T0, 9000, 1800, 4);
        ServerStore.Ride ride = addRide(other, T0 + DAY, 21000, 4200, 20);
        // The id is set after addRide has put the ride in the store, so the detail screen is asked
        // for 7700.
        ride.id = 7700;
        // Launching first signs in the rider, so the record opened below belongs to someone else.
        AppRun.launch();

        // as the trail feed and the gox link open a record: by id alone
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RidingRecordDetailActivity.class);
        intent.putExtra("need_coordinate", true);
        intent.putExtra("need_pull", true);
        intent.putExtra("record_id", 7700L);
        // The Intent carries only the id and flags, not the record, so the detail screen must
        // fetch the record itself.
        Activity detail = AppRun.follow(AppRun.open(intent));

        List<String> texts = AppRun.texts(detail);
        assertTrue(texts.toString(), texts.contains("21.0"));
        assertTrue(texts.toString(), texts.contains("山风"));
        // The record belongs to another user, so the delete control is hidden.
        assertEquals("another's record cannot be deleted", View.INVISIBLE, detail.findViewById(R.id.right_view).getVisibility());
        assertTrack(detail, 20);
        LineChart speed = detail.findViewById(R.id.speed_panel);
        assertEquals(19, speed.getLineData().getDataSetByIndex(0).getEntryCount());

        // a record the stand-in no longer holds
        intent.putExtra("record_id", 7701L);
        Activity missing = AppRun.follow(AppRun.open(intent));
        assertEquals("加载失败", ShadowToast.getTextOfLatestToast());
        // No chart data and no overlays: the screen stays empty after the failed load.
        assertNull(((LineChart) missing.findViewById(R.id.speed_panel)).getLineData());
        assertTrue(overlays(missing).isEmpty());
    }

    @Test
    public void deletingARecordRemovesItFromTheStandInAndTheList() throws Exception {
        ServerStore.User user = AppRun.storeSession(store, "records5", "pw5");
        // Row 1 will be this older ride, because the list is newest first.
        ServerStore.Ride older = addRide(user, T0, 5000, 1200, 3);
        addRide(user, T0 + DAY, 6000, 1300, 3);

        RidingRecordListActivity list = openRecordList();
        Activity detail = clickRow(list, 1);
        // The right view asks for confirmation before it deletes anything.
        detail.findViewById(R.id.right_view).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        AppRun.findText(confirm.getWindow().getDecorView(), "确定", true).performClick();
        // The delete request and the refresh of the list need time to finish before the checks.
        AppRun.settle(1000);

        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertTrue(detail.isFinishing());
        // store.rides is read under the same lock that addRide uses to write it.
        synchronized (store) {
            assertFalse(store.rides.contains(older));
            assertEquals(1, ridesOf(user));
        }
        SpecialListView listView = list.findViewById(R.id.listView);
        // The list was refreshed after the delete, and only the 6000 m ride is left.
        assertEquals(1, records(listView));
        assertEquals(6000, item(listView, 0).distance, 0.01);
    }

    @Test
    public void theStatisticsScreenShowsTheAccountTotalsConvertedAndStopsAtAValueItCannotRead() throws Exception {
        // the account tab passes the account center's answer (3010) as it came
        AccountCenterData data = new AccountCenterData();
        // Every field is a string, as in the account center's answer, and the screen converts the
        // values itself.
        data.TotalExperience = "36";
        data.TotalMeters = "27000";
        data.TotalTime = "5400";
        data.RidingHistoryNnm = "2";
        data.TotalCalories = "600";
        data.TotalAverageRate = "5";
        data.TotalClimb = "90";
        data.MostDistant = "15000";
        data.MostLongTime = "3000";

        Activity screen = AppRun.open(statistics(data));
        // In order: 27000 m gives 27.0 km, 5400 s gives 01:30:00, a rate of 5 m/s gives 18.0 km/h,
        // 15000 m gives 15.0 km, and 3000 s gives 00:50:00.
        assertEquals(java.util.Arrays.asList("数据统计", "36", "27.0 km", "01:30:00", "2", "600.00 kcal", "18.0 km/h",
                "90.00 m", "15.0 km", "00:50:00"), AppRun.texts(screen));

        // A time written as h:mm:ss cannot be read as a number of seconds, so the screen shows
        // nothing from the time field onward.
        data.TotalTime = "1:30:00";
        screen = AppRun.open(statistics(data));
        assertEquals(java.util.Arrays.asList("数据统计", "36", "27.0 km"), AppRun.texts(screen));

        // With no "data" extra at all, the screen finishes at once.
        screen = AppRun.open(new Intent(RuntimeEnvironment.getApplication(), RidingStatisticalActivity.class));
        assertTrue("no totals: the screen closes", screen.isFinishing());
    }

    private static Intent statistics(AccountCenterData data) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RidingStatisticalActivity.class);
        intent.putExtra("data", data);
        return intent;
    }

    // ---- helpers

    /** Home through the stored session, the account tab, its ride-records entry. */
    private RidingRecordListActivity openRecordList() throws Exception {
        HomeActivity home = (HomeActivity) AppRun.launch();
        // showFragment is static and switches the home screen to the account tab. The settle lets
        // that switch take effect before the click.
        HomeActivity.showFragment(HomeActivity.INDEX_ACCOUNT);
        AppRun.settle(300);
        // This entry opens the record list. follow returns the activity it started.
        home.findViewById(R.id.record_list).performClick();
        Activity top = AppRun.follow(home);
        assertTrue(top.getClass().getName(), top instanceof RidingRecordListActivity);
        return (RidingRecordListActivity) top;
    }

    private Activity clickRow(RidingRecordListActivity list, int position) throws Exception {
        SpecialListView listView = list.findViewById(R.id.listView);
        // Scrolling the row into view first makes sure the row exists as a child of the list.
        listView.setSelection(position);
        AppRun.settle(100);
        // Children are indexed from the first visible position, not from the adapter start.
        View row = listView.getChildAt(position - listView.getFirstVisiblePosition());
        // The position is passed as the item id too.
        listView.performItemClick(row, position, position);
        Activity top = AppRun.follow(list);
        assertTrue(top.getClass().getName(), top instanceof RidingRecordDetailActivity);
        return top;
    }

    /** The record rows the list holds (the adapter shows one placeholder row for none). */
    private static int records(SpecialListView listView) {
        ListAdapter adapter = listView.getAdapter();
        int n = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof RidingListData.RidingRecordItem) {
                n++;
            }
        }
        return n;
    }

    private static RidingJsonData item(SpecialListView listView, int position) {
        RidingListData.RidingRecordItem item = (RidingListData.RidingRecordItem) listView.getAdapter().getItem(position);
        // SportRecordJson is URL-encoded, so it is decoded before RidingUtils.parseData reads it
        // into RidingJsonData.
        return RidingUtils.parseData(java.net.URLDecoder.decode(item.SportRecordJson));
    }

    /**
     * Called inside synchronized(store), so the count does not see the list change while it runs.
     */
    private int ridesOf(ServerStore.User user) {
        int n = 0;
        for (ServerStore.Ride r : store.rides) {
            if (user.uid.equals(r.uid)) {
                n++;
            }
        }
        return n;
    }

    private static List<Overlay> overlays(Activity detail) {
        BaiduMap map = ((MapView) detail.findViewById(R.id.map)).getMap();
        return map.getOverlays();
    }

    /** One line through every point, and the start and end markers. */
    private static void assertTrack(Activity detail, int points) {
        // A check that there is exactly one polyline with the given number of points, next to
        // exactly two markers.
        int lines = 0, markers = 0;
        for (Overlay overlay : overlays(detail)) {
            if (overlay instanceof Marker) {
                markers++;
            } else if (overlay instanceof Polyline) {
                lines++;
                assertEquals(points, ((Polyline) overlay).getPoints().size());
            }
        }
        assertEquals(1, lines);
        assertEquals(2, markers);
    }

    /**
     * A ride as the app uploads it: RidingJsonData's JSON, whose track has the given number of
     * points 5 s and ~75 m apart going north, rising 2 m a point from 10 m; ridden for the given
     * seconds with 600 s of rest, 45 m of climb and 300 kcal.
     */
    private ServerStore.Ride addRide(ServerStore.User user, long start, double meters, long seconds, int points) {
        RidingJsonData data = new RidingJsonData();
        StringBuilder track = new StringBuilder();
        // Each point is STEP_LAT (about 75 m) further north, 5 s later, and 2 m higher than the
        // one before.
        for (int i = 0; i < points; i++) {
            MyBDLocation point = new MyBDLocation();
            point.setLatitude(30.25 + i * STEP_LAT);
            point.setLongitude(120.15);
            point.setAltitude(10 + 2 * i);
            point.setSysTime(start + i * 5000L);
            // The error flag is 0 for every point, so all points count as normal ones.
            track.append(RidingUtils.getTrackStr(point, i * 5, 0));
        }
        data.track = track.toString();
        data.starttime = start;
        // The end time includes the 600 s of rest, so it is later than start plus the riding
        // seconds.
        data.endtime = start + (seconds + 600) * 1000;
        data.totaltime = seconds + 600;
        data.durationtime = seconds;
        data.distance = meters;
        // Stored in m/s. For example, 15000 m / 3000 s is 5 m/s, which the screens show as 18.0
        // km/h.
        data.avgspeed = meters / seconds;
        data.maxspeed = 15;
        data.cumulativerise = 45;
        data.minheight = 10;
        // For example, 20 points give 10 + 2 × 19 = 48 m, the last point's altitude.
        data.maxheight = 10 + 2 * (points - 1);
        data.calories = 300;
        data.score = 12;
        data.city = "杭州";
        data.maptype = "1";

        ServerStore.Ride ride = new ServerStore.Ride();
        ride.uid = user.uid;
        ride.meters = meters;
        ride.seconds = seconds;
        ride.startTime = start;
        ride.speed = data.avgspeed;
        ride.climb = data.cumulativerise;
        ride.calories = data.calories;
        // The ride keeps the full JSON that the detail screen reads, alongside the summary fields
        // the list uses.
        ride.json = RidingUtils.parseJson(data);
        // The store is shared with code serving requests, so it is written under its lock.
        synchronized (store) {
            store.rides.add(ride);
        }
        return ride;
    }
}
