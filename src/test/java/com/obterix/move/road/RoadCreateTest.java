/*
 * Drives the road-creation screen under Robolectric. Each test stores a logged-in user in the
 * server's ServerStore, opens RoadCreateActivity, feeds simulated GPS fixes and map drags, and
 * presses the add-point button. It then saves through the naming dialog and reads back the road
 * the store now holds. The helpers fix, addPointHere, drag and save each end with AppRun.settle,
 * so queued work runs before the next step reads the screen.
 */
package com.obterix.move.road;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.google.gson.Gson;
import com.obterix.move.AppRun;
import com.obterix.move.R;
import com.obterix.move.server.ServerStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Creating a road: points picked on the map, route, altitudes, title, upload. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class RoadCreateTest {

    /**
     * The server's store; tests seed users into it and read uploaded roads and objects straight
     * from its lists.
     */
    private ServerStore store;

    @Before
    public void setUp() throws Exception {
        store = AppRun.server().getStore();
        AppRun.reset();
        // Fine location is granted to the application so the screen's location requests are
        // allowed when it asks for fixes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @Test
    public void threePointsPickedOnTheMapAreSavedAndUploaded() throws Exception {
        // The returned user's uid is what the uploaded road must carry.
        ServerStore.User user = AppRun.storeSession(store, "roadmaker", "pw1");
        Activity home = AppRun.launch();
        Activity list = AppRun.open(new Intent(home, RoadListActivity.class));
        list.findViewById(R.id.addRoad).performClick();
        // follow returns the activity that the click started; the cast fails if any other screen
        // opened.
        RoadCreateActivity create = (RoadCreateActivity) AppRun.follow(list);

        fix(39.9000, 116.4000);
        addPointHere(create);
        // Each drag moves the map's centre, so the next point added lies at a new place rather
        // than on the previous one.
        drag(create, 0, -400);
        addPointHere(create);
        drag(create, -400, 0);
        addPointHere(create);
        String shown = ((TextView) create.findViewById(R.id.roads_title)).getText().toString();
        // The title counts the points added so far, then continues with the total.
        assertTrue(shown, shown.startsWith("已添加3个坐标点 共"));

        save(create, "西山环线");

        // The newest road is the last one in store.roads.
        ServerStore.Road road = store.roads.get(store.roads.size() - 1);
        assertEquals(user.uid, road.uid);
        assertEquals("西山环线", road.title);
        // The legs between the three points must add up to more than 300.
        assertTrue(road.distance > 300);
        // Decoding as ISO-8859-1 maps each byte to one char, so the stored object's first four
        // bytes can be compared with the PNG signature.
        assertTrue("the uploaded picture is the map's PNG", new String(store.ossObjects.get(road.imgUrl), "ISO-8859-1").startsWith("\u0089PNG"));
        RoadData.RCJsonData sent = new Gson().fromJson(road.rcJson, RoadData.RCJsonData.class);
        assertEquals(3, sent.track.size());
        // A start height other than zero shows altitudes were filled in before the upload.
        assertNotEquals("altitudes come from the elevation stand-in", 0, sent.startheight, 0);
        for (RoadData.Track track : sent.track) {
            // "0" is the height a point carries while it is still unknown.
            assertNotEquals("0", track.infoPt.h);
            // the route to the next point: its steps' distances make up its length
            double steps = 0;
            for (RoadData.Route route : track.routes) {
                steps += route.distance;
            }
            // The tolerance is the number of steps, allowing a difference of up to one per step;
            // for example, three steps may differ from routeDistance by 3.
            assertEquals(track.routeDistance, steps, track.routes.size());
        }
    }

    @Test
    public void savingWithOnePointAsksToFinishThePlanAndSendsNothing() throws Exception {
        ServerStore.User user = AppRun.storeSession(store, "roadmaker2", "pw2");
        Activity home = AppRun.launch();
        RoadCreateActivity create = (RoadCreateActivity) AppRun.open(new Intent(home, RoadCreateActivity.class));
        fix(31.2300, 121.4700);
        addPointHere(create);

        create.findViewById(R.id.btn_save).performClick();
        AppRun.settle(300);

        assertEquals("请先完成路书规划!", ShadowToast.getTextOfLatestToast());
        // This checks by uid rather than by list size, since the store can already hold other
        // users' roads.
        for (ServerStore.Road road : store.roads) {
            assertNotEquals(user.uid, road.uid);
        }
    }

    @Test
    public void aRoadUpASlopeGetsTheClimbOfItsPoints() throws Exception {
        AppRun.storeSession(store, "roadclimber", "pw5");
        Activity home = AppRun.launch();
        RoadCreateActivity create = (RoadCreateActivity) AppRun.open(new Intent(home, RoadCreateActivity.class));
        // about 1 km north, from near the foot to near the top of a slope of the stand-in's terrain
        fix(39.8925, 116.4000);
        addPointHere(create);
        AppRun.settle(2000); // the screen asks for a fix every 2 s
        // The second fix is about 0.009 degrees of latitude north of the first, and btn_location
        // is pressed with it before the second point is added.
        fix(39.9015, 116.4000);
        create.findViewById(R.id.btn_location).performClick();
        addPointHere(create);
        save(create, "北坡");

        ServerStore.Road road = store.roads.get(store.roads.size() - 1);
        RoadData.RCJsonData sent = new Gson().fromJson(road.rcJson, RoadData.RCJsonData.class);
        double rise = sent.endheight - sent.startheight;
        // More than 60 of rise is required between the first and second point's heights.
        assertTrue("the road rises: " + rise, rise > 60);
        // On a steady slope the climb should nearly equal the net rise; with a rise of 80 this
        // accepts 72 to 88.
        assertEquals(rise, sent.cumulativerise, rise * 0.1);
        Activity mine = AppRun.open(new Intent(home, RoadListActivity.class));
        AppRun.settle(1000);
        // The list screen's climb field must show the same climb that was uploaded.
        assertEquals(rise, Double.parseDouble(((TextView) mine.findViewById(R.id.climb)).getText().toString()), rise * 0.1);
    }

    /** Names the road in the save dialog and waits for the screen to close. */
    private static void save(RoadCreateActivity create, String name) throws Exception {
        create.findViewById(R.id.btn_save).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog's name field is the first EditText found under its decor view.
        find(dialog.getWindow().getDecorView(), EditText.class).setText(name);
        AppRun.findText(dialog.getWindow().getDecorView(), "保存", true).performClick();
        // This polls at most 60 times at 200 ms, so it settles for up to 12 s before the assert
        // below fails.
        for (int i = 0; i < 60 && !create.isFinishing(); i++) {
            AppRun.settle(200);
        }
        assertTrue("the screen closes once the stand-in holds the road", create.isFinishing());
    }

    /** A GPS fix, as the device's location provider gives it. */
    private static void fix(double lat, double lng) throws Exception {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        // Accuracy, wall time and elapsed time are all set, so the fix carries every field Android
        // requires of a complete Location.
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(lm).simulateLocation(location);
        // Settling lets the listeners of the location manager receive the fix.
        AppRun.settle(500);
    }

    /** Presses "添加坐标" under the address of the map's centre. */
    private static void addPointHere(Activity create) throws Exception {
        AppRun.settle(300);
        TextView address = create.findViewById(R.id.address_info);
        // The centre's address must be shown before the add button is pressed.
        assertTrue("the centre's address is shown", address.getText().length() > 0);
        create.findViewById(R.id.btn_add_info).performClick();
        AppRun.settle(400);
    }

    /** Drags the map by (dx, dy) pixels. */
    private static void drag(Activity create, float dx, float dy) throws Exception {
        MapView map = create.findViewById(R.id.map);
        // The drag starts at the centre of the map view.
        float x = map.getWidth() / 2f, y = map.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // One ACTION_MOVE jumps the whole distance; the events are 50 ms apart and share the down
        // time t.
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        AppRun.settle(300);
    }

    /**
     * Searches depth-first in child order and returns the first view of the given type, or null
     * when the subtree has none.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
