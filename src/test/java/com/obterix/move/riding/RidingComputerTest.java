package com.obterix.move.riding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obterix.move.map.baidu.MyBDLocation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** RidingComputer's filter: time between kept points, speed at most 18 m/s, acceleration, pauses. */
@RunWith(RobolectricTestRunner.class)
public class RidingComputerTest {

	/** 0.0001 degree of latitude, in metres */
	private static final double STEP = 11.12;

	private final RidingComputer computer = new RidingComputer();
	private long time = 1000000;
	private double lat = 39.9;

	/** A GPS point so many seconds after the last, so many 0.0001 degrees further north. */
	private boolean point(double seconds, double steps) {
		time += (long) (seconds * 1000);
		lat += steps * 0.0001;
		MyBDLocation p = new MyBDLocation();
		p.setLocType(61);
		p.setAccuracy(10);
		p.setLatitude(lat);
		p.setLongitude(116.4);
		p.setAltitude(50);
		p.setTime(time);
		p.setSysTime(time);
		return computer.computeRecord(p);
	}

	private List<MyBDLocation> track() {
		return RidingUtils.parseTrack(computer.ridingJson.track, "", "");
	}

	@Test
	public void keptPointsAddDistanceAndTimeAndPointsTooSoonAreSkipped() {
		assertTrue(point(0, 0));
		assertTrue("2 s after the start", point(2, 1));
		assertFalse("3 s after a kept point", point(3, 3));
		assertTrue("5 s after it", point(2, 2));
		assertEquals(3, track().size());
		assertEquals(6 * STEP, computer.ridingJson.distance, 0.1);
		assertEquals(7, computer.ridingJson.durationtime, 1e-9);
		assertEquals(computer.ridingJson.distance / 7, computer.ridingJson.avgspeed, 1e-9);
		assertEquals(5 * STEP / 5, computer.ridingJson.maxspeed, 0.1);
	}

	@Test
	public void overSpeedIsTrackedUncountedAndAJumpIsDropped() {
		point(0, 0);
		point(2, 1);
		point(5, 5);
		double distance = computer.ridingJson.distance;
		// 100 m in 5 s (20 m/s): kept in the track as an overspeed point, its distance not counted
		assertTrue(point(5, 9));
		assertEquals(distance, computer.ridingJson.distance, 1e-9);
		assertFalse(track().get(track().size() - 1).isEffective());
		// 1 km in 5 s: a drifted fix, dropped
		int points = track().size();
		assertFalse(point(5, 90));
		assertEquals(points, track().size());
		assertEquals(distance, computer.ridingJson.distance, 1e-9);
	}

	@Test
	public void aStartTooFastIsNotCountedAndStandingStillRests() {
		point(0, 0);
		// 0 to 16.7 m/s in 2 s is more than 3 m/s²: in the track, not in the distance
		assertTrue(point(2, 3));
		assertEquals(0, computer.ridingJson.distance, 1e-9);
		// two fixes at the same place: resting (auto pause is on by default)
		point(2, 0);
		assertFalse(computer.isRest);
		point(2, 0);
		assertTrue(computer.isRest);
		assertEquals(0, computer.mCurrentSpeed, 1e-9);
	}

	@Test
	public void afterAPauseTheNextPointContinuesWithoutTheGap() {
		point(0, 0);
		point(2, 1);
		point(5, 5);
		double distance = computer.ridingJson.distance;
		computer.pauseLocation();
		time += 600000;
		lat += 0.01;
		computer.startLocation(true);
		assertTrue(point(3, 0));
		assertTrue(computer.isContinuePoint);
		assertTrue(track().get(track().size() - 1).isContinue());
		assertEquals(distance, computer.ridingJson.distance, 1e-9);
		assertTrue(point(2, 1));
		assertEquals(distance + STEP, computer.ridingJson.distance, 0.1);
	}

	@Test
	public void aRestoredRideWhoseFirstFixIsCoarseContinuesAtTheNextGoodFix() {
		MyBDLocation last = new MyBDLocation();
		last.setLocType(61);
		last.setAccuracy(10);
		last.setLatitude(lat);
		last.setLongitude(116.4);
		last.setTime(time);
		last.setSysTime(time);
		computer.setLastErrorData(new RidingJsonData(), last);
		time += 600000;
		lat += 0.01;
		MyBDLocation coarse = new MyBDLocation();
		coarse.setLocType(61);
		coarse.setAccuracy(500);
		coarse.setLatitude(lat);
		coarse.setLongitude(116.4);
		coarse.setTime(time);
		coarse.setSysTime(time);
		assertFalse(computer.computeRecord(coarse));

		assertTrue(point(3, 0));
		assertTrue(computer.isContinuePoint);
		assertTrue(track().get(track().size() - 1).isContinue());
		assertEquals(0, computer.ridingJson.distance, 1e-9);
	}
}
