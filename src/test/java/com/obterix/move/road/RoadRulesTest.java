/*
 * Checks the rules under the road screens directly: RoutePlanHelper distances and track order,
 * AltitudeHelper batching and endpoint fallback, and RoadDB follow states. setUp registers two
 * paths on the server: /busy answers plain text, and /elev answers JSON heights derived from
 * latitude and records each batch size. configure points the zone config at those paths, and
 * tearDown clears it so the config does not carry into later tests.
 */
package com.obterix.move.road;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.utils.DistanceUtil;
import com.google.gson.Gson;
import com.obterix.move.AppRun;
import com.obterix.move.netprotocol.FollowBothCheckData;
import com.obterix.move.netprotocol.ZoneConfigData;
import com.obterix.move.server.MoveServer;
import com.obterix.move.style.StyleViewBuilder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** The rules the road jobs rest on: route distances, altitude batches and endpoints, RoadDB. */
@RunWith(RobolectricTestRunner.class)
public class RoadRulesTest {

    private MoveServer server;
    /**
     * Points per /elev request, in order of arrival; locked because the handler adds to it while
     * the test thread reads it.
     */
    private final List<Integer> batchSizes = new ArrayList<Integer>();

    @Before
    public void setUp() throws Exception {
        server = AppRun.server();
        AppRun.reset();
        // a test elevation service: 200 "busy" on one path, on the other one height per point, (lat - 48) * 10000
        server.registerPath("/busy", (request, store) -> MoveServer.Reply.raw("text/plain", "busy".getBytes(StandardCharsets.UTF_8)));
        server.registerPath("/elev", (request, store) -> {
            List<Object> results = new ArrayList<Object>();
            for (String point : request.str("locations").split("\\|")) {
                AltitudeData.AltitudeItem item = new AltitudeData.AltitudeItem();
                // For latitude 48.01 this gives (48.01 - 48) * 10000 = 100; 48.02 gives 200 and
                // 48.03 gives 300.
                item.elevation = (Double.parseDouble(point.split(",")[0]) - 48) * 10000;
                results.add(item);
            }
            synchronized (batchSizes) {
                batchSizes.add(results.size());
            }
            return MoveServer.Reply.raw("application/json", ("{\"status\":\"OK\",\"results\":" + new Gson().toJson(results) + "}").getBytes(StandardCharsets.UTF_8));
        });
    }

    @After
    public void tearDown() {
        StyleViewBuilder.setZoneConfigData(null);
    }

    @Test
    public void insertingAndDeletingAMidPointKeepsTheDistanceTheSumOfTheLegs() throws Exception {
        // A started RoadCreateActivity gives the helper a real activity to work with.
        RoadCreateActivity activity = Robolectric.buildActivity(RoadCreateActivity.class).setup().get();
        final List<Integer> done = new ArrayList<Integer>();
        RoutePlanHelper helper = new RoutePlanHelper(activity, new RoutePlanHelper.OnRoutePlanListener() {
            // onSuccess records the type it got, and onFail records -1, so the list shows every
            // outcome in order.
            public void onSuccess(PoiInfo p, int index, int type) { done.add(type); }
            public void onFail(PoiInfo p, int index, int type) { done.add(-1); }
            public void onAltitude(boolean ok, int type) { }
        });
        // m lies between a and b in latitude but further east, so inserting it lengthens the
        // route.
        LatLng a = new LatLng(48.10, 11.50), b = new LatLng(48.12, 11.50), m = new LatLng(48.11, 11.53);
        helper.updatePlan(poi(a), 0, RoutePlanHelper.TYPE_ADD_START);
        helper.updatePlan(poi(b), 0, RoutePlanHelper.TYPE_ADD_END);
        AppRun.settle(100);
        // With two points the distance is the rounded straight-line distance from a to b.
        assertEquals(Math.round(DistanceUtil.getDistance(a, b)), helper.getDistance(), 0);

        helper.updatePlan(poi(m), 0, RoutePlanHelper.TYPE_ADD_MID);
        AppRun.settle(200);
        // Each leg is rounded on its own and the two are then added, so the expected value is a
        // sum of rounded legs.
        assertEquals(Math.round(DistanceUtil.getDistance(a, m)) + Math.round(DistanceUtil.getDistance(m, b)), helper.getDistance(), 0);
        RoadData.RCJsonData sent = new Gson().fromJson(helper.getRcJson(), RoadData.RCJsonData.class);
        assertEquals(3, sent.track.size());
        // Only the first five characters are compared, so later digits of the stored latitude do
        // not matter.
        assertEquals("48.11", sent.track.get(1).infoPt.lat.substring(0, 5));
        assertTrue("the last track has no leg", sent.track.get(2).routes.isEmpty());

        // Deleting needs no place, only the index of the mid point.
        helper.updatePlan(null, 1, RoutePlanHelper.TYPE_DEL_MID);
        AppRun.settle(100);
        assertEquals(Math.round(DistanceUtil.getDistance(a, b)), helper.getDistance(), 0);
        // Expects one onSuccess per call, in call order, and no -1 from onFail.
        assertEquals("[0, 2, 1, 4]", done.toString());
    }

    @Test
    public void heightsAreAskedInBatchesOfTheConfiguredCountAndResentWhenAnEndpointFails() throws Exception {
        // The /busy endpoint comes first with a count of 4, and /elev comes second with a count of
        // 2.
        configure("http://elev.test.example/busy?", "4", "http://elev.test.example/elev?", "2");
        RoadData.RCJsonData data = new RoadData.RCJsonData();
        data.startlat = 48.01;
        data.startlng = 11.5;
        data.endlat = 48.03;
        data.endlng = 11.5;
        data.track = new ArrayList<RoadData.Track>();
        data.track.add(track(48.01, 48.02));
        data.track.add(track(48.03));

        assertTrue(new AltitudeHelper().updateAltitude(data));

        // Start, end, two track points and two route points make 6; they arrive at /elev as
        // batches of 4 and 2.
        assertEquals("6 points packed by the first endpoint's count, resent to the next", "[4, 2]", batchSizes.toString());
        assertEquals(100, data.startheight, 0.01);
        assertEquals(300, data.endheight, 0.01);
        assertEquals("100.0", data.track.get(0).infoPt.h);
        assertEquals("200.0", data.track.get(0).routes.get(0).points.get(1).h);
        // Heights are written back as strings in Double's text form.
        assertEquals("300.0", data.track.get(1).infoPt.h);
    }

    @Test
    public void heightsAreFoundOnADeviceThatWritesADecimalComma() throws Exception {
        Locale locale = Locale.getDefault();
        // The German locale writes a decimal comma; the /elev handler splits each point on ',' and
        // parses with Double.parseDouble, so heights come back right only if coordinates are sent
        // with a dot.
        Locale.setDefault(Locale.GERMANY);
        try {
            // A count of 300 holds every point in one batch.
            configure("http://elev.test.example/elev?", "300");
            RoadData.RCJsonData data = new RoadData.RCJsonData();
            data.startlat = 48.01;
            data.startlng = 11.5;
            data.endlat = 48.02;
            data.endlng = 11.5;
            data.track = new ArrayList<RoadData.Track>();
            data.track.add(track(48.01, 48.02));

            assertTrue(new AltitudeHelper().updateAltitude(data));
            assertEquals(100, data.startheight, 0.01);
            assertEquals("200.0", data.track.get(0).routes.get(0).points.get(1).h);
        } finally {
            // Restoring the default locale keeps later tests from running with a decimal comma.
            Locale.setDefault(locale);
        }
    }

    @Test
    public void roadDbKeepsOneFollowStatePerPair() {
        RoadDB db = new RoadDB(RuntimeEnvironment.getApplication());
        // Starts from an empty table.
        db.deleteAll();
        FollowBothCheckData rows = new FollowBothCheckData();
        rows.Rows = new ArrayList<FollowBothCheckData.FollowBothCheckItem>();
        rows.Rows.add(item(rows, "7", 1));
        rows.Rows.add(item(rows, "8", 2));
        assertTrue(db.insert("1", rows));
        // Updates pair (1, 7) from 1 to 3 rather than adding a second row.
        assertTrue(db.insertOrUpdate("1", "7", 3));

        assertEquals(3, db.getFollowState("1", "7"));
        assertEquals(2, db.getFollowState("1", "8"));
        // A pair that was never stored reads as 0.
        assertEquals("another user's pairs are apart", 0, db.getFollowState("2", "7"));
        assertFalse("no uid, nothing written", db.insertOrUpdate("", "9", 1));
        assertTrue(db.deleteAll());
        assertEquals(0, db.getFollowState("1", "8"));
    }

    /** A zone config naming these elevation endpoints and batch sizes, in order. */
    private static void configure(String... urlsAndCounts) {
        ZoneConfigData zone = new ZoneConfigData();
        zone.AltitudeS = new ArrayList<ZoneConfigData.AltitudeItem>();
        for (int i = 0; i < urlsAndCounts.length; i += 2) {
            // AltitudeItem is an inner class, so it is created through its zone.
            ZoneConfigData.AltitudeItem item = zone.new AltitudeItem();
            item.url = urlsAndCounts[i];
            item.maxCount = urlsAndCounts[i + 1];
            zone.AltitudeS.add(item);
        }
        StyleViewBuilder.setZoneConfigData(zone);
    }

    /** A track at the first latitude whose leg runs through the others (longitude 11.5, heights unknown). */
    private static RoadData.Track track(double... lats) {
        // The first latitude is the track's own point; with more than one, a single route runs
        // through all of them, the first included.
        RoadData.Track track = new RoadData.Track();
        track.infoPt = point(lats[0]);
        track.routes = new ArrayList<RoadData.Route>();
        if (lats.length > 1) {
            RoadData.Route route = new RoadData.Route();
            route.points = new ArrayList<RoadData.Point>();
            for (double lat : lats) {
                route.points.add(point(lat));
            }
            track.routes.add(route);
        }
        return track;
    }

    private static RoadData.Point point(double lat) {
        RoadData.Point p = new RoadData.Point();
        p.lat = String.valueOf(lat);
        p.lng = "11.5";
        // "0" stands for a height not yet known.
        p.h = "0";
        return p;
    }

    private static PoiInfo poi(LatLng at) {
        PoiInfo poi = new PoiInfo();
        poi.location = at;
        // The address is built from the coordinates so it is never empty.
        poi.address = at.latitude + "," + at.longitude;
        return poi;
    }

    private static FollowBothCheckData.FollowBothCheckItem item(FollowBothCheckData rows, String uid, int state) {
        FollowBothCheckData.FollowBothCheckItem item = rows.new FollowBothCheckItem();
        item.UID = uid;
        item.FollowState = state;
        return item;
    }
}
