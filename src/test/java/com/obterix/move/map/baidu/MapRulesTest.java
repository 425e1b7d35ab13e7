/*
 * Checks the map rules. Coordinate shifts between WGS-84, GCJ-02 and BD-09 are tested with numeric
 * tolerances, and BorderUtils is tested on four cities. LocationService is driven through
 * Robolectric's shadow LocationManager. The last test registers a listener that records fixes and
 * GPS-enabled callbacks, starts the service and feeds three simulated GPS fixes. It then turns the
 * provider off to see the signal grade fall to CLOSE.
 */
package com.obterix.move.map.baidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import com.obterix.move.AppRun;
import com.obterix.move.gps.GpsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MapRulesTest {

    @Test
    public void coordinatesShiftInsideChinaAndRoundTrip() {
        // a point in Beijing: the GCJ-02 offset there is about +0.0014 lat, +0.0062 lng
        double[] gcj = CoordinateUtils.wgs84_To_gcj02(39.90872, 116.39748);
        // Forward shifts are checked only to within 2e-4 degrees.
        assertEquals(39.91012, gcj[0], 2e-4);
        assertEquals(116.40372, gcj[1], 2e-4);
        // BD-09 adds about +0.006 lat, +0.0065 lng on top
        double[] bd = CoordinateUtils.gcj02_To_bd09(gcj[0], gcj[1]);
        assertEquals(gcj[0] + 0.0060, bd[0], 1e-3);
        assertEquals(gcj[1] + 0.0065, bd[1], 1e-3);
        // The inverse must land within 1e-5 of the GCJ-02 input, far tighter than the forward
        // check.
        double[] back = CoordinateUtils.coordinateLatlng(bd[0], bd[1], CoordinateUtils.TYPE_BD09_TO_GCJ02);
        assertEquals(gcj[0], back[0], 1e-5);
        assertEquals(gcj[1], back[1], 1e-5);
        // outside China nothing moves
        double[] paris = CoordinateUtils.wgs84_To_gcj02(48.8566, 2.3522);
        // Delta 0: outside China the conversion returns the input exactly.
        assertEquals(48.8566, paris[0], 0);
        assertEquals(2.3522, paris[1], 0);
    }

    @Test
    public void insideChinaTellsMainlandFromAbroad() {
        assertTrue(BorderUtils.isInsideChina(39.9, 116.4));   // Beijing
        assertTrue(BorderUtils.isInsideChina(22.54, 114.06)); // Shenzhen
        assertFalse(BorderUtils.isInsideChina(35.68, 139.69)); // Tokyo
        assertFalse(BorderUtils.isInsideChina(48.86, 2.35));   // Paris
    }

    @Test
    public void fixesReachTheListenerAndTheGradeFollowsTheSatellites() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        ShadowLocationManager shadow = shadowOf(manager);
        // The provider is enabled before start, so the service begins on a working GPS.
        shadow.setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        final List<Location> fixes = new ArrayList<Location>();
        final List<Boolean> enabled = new ArrayList<Boolean>();
        LocationService service = new LocationService(context, 1000);
        service.setOnMyLocationListener(new LocationService.OnMyLocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                fixes.add(location);
            }

            @Override
            public void onGpsStatus(boolean isOpen, int count) {
            }

            @Override
            public void isGpsEnabled(boolean isGpsEnabled) {
                enabled.add(isGpsEnabled);
            }
        });
        service.start();
        // Loading holds until the first fix arrives.
        assertTrue(service.isLoading());
        for (int i = 0; i < 3; i++) {
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            // Latitudes 39.900, 39.901, 39.902, so the last fix read below is 39.902.
            fix.setLatitude(39.9 + i * 0.001);
            fix.setLongitude(116.4);
            fix.setTime(System.currentTimeMillis());
            // Both timestamps are set because a Location needs wall time and elapsed-realtime time
            // to be complete.
            fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadow.simulateLocation(fix);
            AppRun.settle(1000);
        }
        assertEquals(3, fixes.size());
        assertFalse(service.isLoading());
        assertEquals(39.902, service.getLastLocation().getLatitude(), 1e-9);

        // With GPS on, the grade follows the satellite count: 0 OPEN, 4 WEAK, 5 MIDDLE, 10 STRONG.
        assertEquals(GpsHelper.GpsSignalType.OPEN, service.getGpsSignalType(0));
        assertEquals(GpsHelper.GpsSignalType.WEAK, service.getGpsSignalType(4));
        assertEquals(GpsHelper.GpsSignalType.MIDDLE, service.getGpsSignalType(5));
        assertEquals(GpsHelper.GpsSignalType.STRONG, service.getGpsSignalType(10));

        shadow.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        AppRun.settle(100);
        assertEquals(Boolean.FALSE, enabled.get(enabled.size() - 1));
        // Once the provider is off, 12 satellites still grade CLOSE, so provider state overrides
        // the count.
        assertEquals(GpsHelper.GpsSignalType.CLOSE, service.getGpsSignalType(12));
        service.stop();
    }
}
