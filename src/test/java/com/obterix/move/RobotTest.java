package com.obterix.move;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.Location;

import com.google.gson.Gson;
import com.obterix.move.map.baidu.CoordinateUtils;
import com.obterix.move.server.ServerStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The hidden simulation screen (five taps on the about screen's title): it fetches the stand-in's
 * records, replays each one's fixes through the ride computer, uploads the ride (3003) as the
 * record's rider and reports the result.
 */
@RunWith(RobolectricTestRunner.class)
public class RobotTest {

	private static final String DATA_URL = "http://m.app.example/api/data.ashx?domain=hng";

	private ServerStore store;
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		store = AppRun.server().getStore();
		AppRun.reset();
		// the stand-in lives for the whole run: the rides other tests uploaded would be replayed too
		synchronized (store) {
			store.rides.clear();
			store.simulations.clear();
		}
	}

	@Test
	public void twoRecordsAreReplayedUploadedAndReportedAndOneWithoutFixesIsSkipped() throws Exception {
		ServerStore.User poster = store.addUser("robot1", "secret1", "robot1");
		ServerStore.User rider = store.addUser("robot2", "secret2", "robot2");
		// a record posted as RidingService writes them (WGS-84 fixes, 6 s apart), and one without fixes
		long t0 = 1500000000000L;
		List<Location> posted = fixes(39.9000, 116.4000, t0, 21);
		post(record(store.newSession(poster), t0, posted));
		post(record(store.newSession(poster), t0 + 3600000L, new ArrayList<Location>()));
		// a ride the stand-in holds, uploaded with its track in GCJ-02
		long t1 = t0 + 7200000L;
		List<Location> ridden = fixes(39.9500, 116.3000, t1, 15);
		holdRide(rider, t1, ridden);

		RobotActivity robot = openRobot();
		robot.findViewById(R.id.start).performClick();
		assertFalse(robot.findViewById(R.id.start).isEnabled());
		runUntilIdle(robot);

		assertEquals("已无数据！！！", ShadowToast.getTextOfLatestToast());
		assertTrue(robot.findViewById(R.id.check).isEnabled());
		ServerStore.Ride first = rideOf(poster), second = rideOf(rider);
		assertEquals(distance(posted), first.meters, distance(posted) * 0.01);
		assertEquals(120, first.seconds);
		assertEquals(first.meters / first.seconds, first.speed, 0.01);
		assertEquals(t0, first.startTime);
		assertEquals(distance(ridden), second.meters, distance(ridden) * 0.01);
		assertEquals(84, second.seconds);
		// both results reached the stand-in; the record without fixes is still waiting
		assertEquals(3, store.simulations.size());
		assertEquals(1, store.simulations.get(0).status);
		assertEquals("成功", store.simulations.get(0).msg);
		assertEquals(0, store.simulations.get(1).status);
		assertEquals(1, store.simulations.get(2).status);
		assertEquals(store.rides.get(0).id, store.simulations.get(2).heiNiaoId);
		assertEquals(3, store.rides.size());

		robot.findViewById(R.id.check).performClick();
		Activity list = AppRun.open(shadowOf(app).getNextStartedActivity());
		AppRun.settle(1000);
		// the list button's page tells each record's result
		String shown = AppRun.texts(list).toString();
		assertTrue(shown, shown.contains("模拟结果") && shown.contains("1 (1) 成功") && shown.contains("2 (2) 待模拟")
				&& shown.contains("3 (" + store.rides.get(0).id + ") 成功"));
	}

	@Test
	public void aRideTooShortIsNotSavedAndARefusedUploadIsReportedFailedWhileTheRunGoesOn() throws Exception {
		ServerStore.User user = store.addUser("robot3", "secret3", "robot3");
		long t0 = 1500000000000L;
		post(record(store.newSession(user), t0, fixes(39.9, 116.4, t0, 3)));
		// the rider's session is over by the time the record is replayed: the upload is refused (10006)
		String gone = store.newSession(user);
		post(record(gone, t0 + 3600000L, fixes(39.9, 116.4, t0 + 3600000L, 11)));
		synchronized (store) {
			store.sessions.remove(gone);
		}
		List<Location> good = fixes(39.9, 116.4, t0 + 7200000L, 11);
		post(record(store.newSession(user), t0 + 7200000L, good));

		RobotActivity robot = openRobot();
		robot.findViewById(R.id.start).performClick();
		runUntilIdle(robot);

		assertTrue(ShadowToast.showedToast("骑行距离太短不保存！！！"));
		assertEquals("no result for the short ride", 0, store.simulations.get(0).status);
		assertEquals(2, store.simulations.get(1).status);
		assertTrue(store.simulations.get(1).msg, store.simulations.get(1).msg.contains("失败"));
		assertEquals(1, store.simulations.get(2).status);
		assertEquals(1, store.rides.size());
		assertEquals(distance(good), rideOf(user).meters, distance(good) * 0.01);
	}

	/** The about screen as the settings open it; five taps on its title and the confirmation start the robot. */
	private RobotActivity openRobot() throws Exception {
		Activity about = AppRun.open(new Intent(app, AboutActivity.class));
		for (int i = 0; i < 5; i++) {
			about.findViewById(R.id.name_label).performClick();
		}
		android.app.Dialog dialog = ShadowDialog.getLatestDialog();
		AppRun.findText(dialog.getWindow().getDecorView(), about.getString(R.string.common_btn_confirm), true).performClick();
		Intent robot = shadowOf(app).getNextStartedActivity();
		assertNotNull(robot);
		return (RobotActivity) AppRun.open(robot);
	}

	/** Lets the replay run until the screen takes input again. */
	private static void runUntilIdle(RobotActivity robot) throws Exception {
		for (int i = 0; i < 100 && !robot.findViewById(R.id.start).isEnabled(); i++) {
			AppRun.settle(200);
		}
		assertTrue("the run ended", robot.findViewById(R.id.start).isEnabled());
	}

	/** Fixes riding north from the point: 33 m every 6 s. */
	private static List<Location> fixes(double lat, double lng, long time, int count) {
		List<Location> list = new ArrayList<Location>();
		for (int i = 0; i < count; i++) {
			Location fix = new Location("gps");
			fix.setLatitude(lat + i * 0.0003);
			fix.setLongitude(lng);
			fix.setAltitude(50);
			fix.setTime(time + i * 6000L);
			list.add(fix);
		}
		return list;
	}

	private static double distance(List<Location> fixes) {
		return fixes.get(0).distanceTo(fixes.get(fixes.size() - 1));
	}

	private static String record(String sessionId, long createTime, List<Location> fixes) {
		SimulationData data = new SimulationData();
		data.sessionid = sessionId;
		data.createtime = createTime;
		data.city = "北京";
		data.citycode = "131";
		data.record = new ArrayList<SimulationData.SimulationRecord>();
		for (Location fix : fixes) {
			SimulationData.SimulationRecord point = new SimulationData.SimulationRecord();
			point.locType = 61;
			point.lat = fix.getLatitude();
			point.lng = fix.getLongitude();
			point.height = fix.getAltitude();
			point.accuracy = 10;
			point.time = fix.getTime();
			point.sysTime = fix.getTime();
			data.record.add(point);
		}
		return new Gson().toJson(data);
	}

	private static void post(String json) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(DATA_URL).openConnection();
		connection.setDoOutput(true);
		connection.setRequestMethod("POST");
		try (OutputStream out = connection.getOutputStream()) {
			out.write(json.getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = connection.getInputStream()) {
			assertEquals(200, connection.getResponseCode());
		}
	}

	/** A ride the rider uploaded: its track "lat,lng,alt,ms,status,,,dur;" in GCJ-02, as the app sends it. */
	private void holdRide(ServerStore.User user, long start, List<Location> fixes) {
		StringBuilder track = new StringBuilder();
		for (Location fix : fixes) {
			double[] gcj = CoordinateUtils.wgs84_To_gcj02(fix.getLatitude(), fix.getLongitude());
			track.append(gcj[0]).append(',').append(gcj[1]).append(',').append(fix.getAltitude()).append(',')
					.append(fix.getTime()).append(",0,,,").append((fix.getTime() - start) / 1000.0).append(';');
		}
		ServerStore.Ride ride = new ServerStore.Ride();
		ride.uid = user.uid;
		ride.id = store.nextRideId++;
		ride.startTime = start;
		ride.json = "{\"starttime\":" + start + ",\"city\":\"北京\",\"citycode\":\"131\",\"track\":\"" + track + "\"}";
		synchronized (store) {
			store.rides.add(ride);
		}
	}

	private ServerStore.Ride rideOf(ServerStore.User user) {
		ServerStore.Ride found = null;
		for (ServerStore.Ride ride : store.rides) {
			if (user.uid.equals(ride.uid) && ride.json != null && ride.json.contains("\"distance\"")) {
				found = ride;
			}
		}
		assertNotNull("a ride uploaded for " + user.userName, found);
		return found;
	}
}
