/*
 * Covers the my-roads list, road search, road detail and delete screens. Roads are seeded straight
 * into ServerStore with addRoad, and the screens are opened through AppRun. A road's card is found
 * by the rcid text it shows and then tapped. The tests check that the detail shows the title and
 * the drawn route, and that right_view deletes for the owner but is invisible to others.
 */
package com.obterix.move.road;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Polyline;
import com.google.gson.Gson;
import com.obterix.move.AppRun;
import com.obterix.move.R;
import com.obterix.move.search.SearchInputActivity;
import com.obterix.move.server.ServerStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** My roads (3013), road search (5003), road detail (3014) and delete (3015). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class RoadListTest {

    /**
     * The server's store, which addRoad fills and the tests inspect after a delete.
     */
    private ServerStore store;

    @Before
    public void setUp() throws Exception {
        store = AppRun.server().getStore();
        AppRun.reset();
    }

    @Test
    public void myRoadsListOpensTheDetailWhoseOwnerDeletesIt() throws Exception {
        ServerStore.User me = AppRun.storeSession(store, "lister", "pw3");
        ServerStore.User other = store.addUser("otherlister", "pw", "other");
        ServerStore.Road hills = addRoad(me, "香山爬坡", 39.99, 116.19, 39.98, 116.20, 39.97, 116.22);
        ServerStore.Road lake = addRoad(me, "环湖路线", 30.25, 120.14, 30.26, 120.15);
        // Another user's road must not appear in this user's list.
        addRoad(other, "别人的路书", 31.20, 121.40, 31.21, 121.41);
        Activity home = AppRun.launch();

        Activity list = AppRun.open(new Intent(home, RoadListActivity.class));
        AppRun.settle(1000);
        List<String> texts = AppRun.texts(list);
        assertTrue(texts.toString(), texts.contains("香山爬坡") && texts.contains("环湖路线"));
        assertFalse(texts.toString(), texts.contains("别人的路书"));

        // clickCard finds the card by the rcid text it shows.
        clickCard(list, hills.rcid);
        RoadDetailActivity detail = (RoadDetailActivity) AppRun.follow(list);
        assertEquals("香山爬坡", ((TextView) detail.findViewById(R.id.name_label)).getText().toString());
        // The owner sees right_view; pressing it below deletes the road and closes the screen.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.right_view).getVisibility());
        assertTrue("the route is drawn", hasLine(detail));

        detail.findViewById(R.id.right_view).performClick();
        AppRun.settle(1000);
        assertTrue(detail.isFinishing());
        // Only the opened road leaves the store; the owner's other road stays.
        assertFalse(store.roads.contains(hills));
        assertTrue(store.roads.contains(lake));
    }

    @Test
    public void searchFindsRoadsByTitleAndOpensOneNotOwnedWithoutDelete() throws Exception {
        ServerStore.User me = AppRun.storeSession(store, "searcher", "pw4");
        ServerStore.User other = store.addUser("rider9", "pw", "rider9");
        ServerStore.Road river = addRoad(other, "滨江绿道", 30.20, 120.20, 30.21, 120.22);
        addRoad(me, "钱塘绿道夜骑", 30.24, 120.17, 30.25, 120.18);
        addRoad(other, "山间小路", 30.10, 120.00, 30.11, 120.01);
        Activity home = AppRun.launch();
        Activity list = AppRun.open(new Intent(home, RoadListActivity.class));
        list.findViewById(R.id.right_view).performClick();
        SearchInputActivity search = (SearchInputActivity) AppRun.follow(list);

        ((EditText) search.findViewById(R.id.input)).setText("绿道");
        // Settling after typing lets the input's own handling finish before the search button is
        // pressed.
        AppRun.settle(600);
        search.findViewById(R.id.start_search).performClick();
        AppRun.settle(1000);
        List<String> texts = AppRun.texts(search);
        assertTrue(texts.toString(), texts.contains("滨江绿道") && texts.contains("钱塘绿道夜骑"));
        assertFalse(texts.toString(), texts.contains("山间小路"));

        clickCard(search, river.rcid);
        RoadDetailActivity detail = (RoadDetailActivity) AppRun.follow(search);
        assertEquals("滨江绿道", ((TextView) detail.findViewById(R.id.name_label)).getText().toString());
        // A road owned by someone else shows right_view only as INVISIBLE.
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.right_view).getVisibility());
    }

    /** A road the stand-in holds, with its route JSON shaped as RoutePlanHelper.getRcJson writes it. */
    private ServerStore.Road addRoad(ServerStore.User owner, String title, double... latLngs) {
        // Reads latLngs as (lat, lng) pairs, one track per pair; height is 50 + i * 10 with i the
        // array index, so three pairs give 50, 70 and 90. Every track but the last gets one route
        // with two points, its own and the next; the next point's height is 60 + i * 10. With six
        // numbers, i = 0 and 2 get a route and i = 4 does not.
        RoadData.RCJsonData data = new RoadData.RCJsonData();
        data.track = new ArrayList<RoadData.Track>();
        for (int i = 0; i < latLngs.length; i += 2) {
            RoadData.Track track = new RoadData.Track();
            track.infoPt = point(latLngs[i], latLngs[i + 1], 50 + i * 10);
            track.routes = new ArrayList<RoadData.Route>();
            if (i + 2 < latLngs.length) {
                RoadData.Route route = new RoadData.Route();
                route.points = new ArrayList<RoadData.Point>();
                route.points.add(point(latLngs[i], latLngs[i + 1], 50 + i * 10));
                route.points.add(point(latLngs[i + 2], latLngs[i + 3], 60 + i * 10));
                track.routes.add(route);
            }
            data.track.add(track);
        }
        ServerStore.Road road = new ServerStore.Road();
        // Locking the store makes taking nextRoadId and adding the road one step for any other
        // code that locks the store.
        synchronized (store) {
            road.rcid = String.valueOf(store.nextRoadId++);
            road.uid = owner.uid;
            road.title = title;
            road.rcJson = new Gson().toJson(data);
            // The image path is only a name; nothing is put into ossObjects for it.
            road.imgUrl = "road/" + owner.uid + "/" + road.rcid + ".jpg";
            road.distance = 1500;
            store.roads.add(road);
        }
        return road;
    }

    private static RoadData.Point point(double lat, double lng, double h) {
        RoadData.Point p = new RoadData.Point();
        // Coordinates and height are stored as strings, as RoadData.Point holds them.
        p.lat = String.valueOf(lat);
        p.lng = String.valueOf(lng);
        p.h = String.valueOf(h);
        return p;
    }

    /** Taps the road card (StyleRoadFormView) showing the road id. */
    private static void clickCard(Activity activity, String rcid) {
        View view = AppRun.findText(activity.getWindow().getDecorView(), rcid, true);
        // Climbs from the matched text view to the nearest ancestor with a click listener, which
        // is the card.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    private static boolean hasLine(Activity detail) {
        MapView map = detail.findViewById(R.id.map);
        // True as soon as any overlay on the map is a Polyline.
        for (Object overlay : map.getMap().getOverlays()) {
            if (overlay instanceof Polyline) {
                return true;
            }
        }
        return false;
    }
}
