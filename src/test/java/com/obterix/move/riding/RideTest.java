package com.obterix.move.riding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.TextView;

import com.obterix.move.AppRun;
import com.obterix.move.R;
import com.obterix.move.home.HomeActivity;
import com.obterix.move.server.ServerStore;
import com.obterix.move.tts.BaiduTtsManager;
import com.obterix.move.tts.TtsSettingHelper;
import com.obterix.move.util.MathUtils;
import com.obterix.move.gps.GpsService;
import com.obterix.move.map.baidu.CoordinateUtils;
import com.obterix.move.map.baidu.MyBDLocation;
import com.obterix.move.server.MoveServer;
import com.obterix.move.setting.WhitelistSetting;
import com.obterix.move.watch.AlarmReceiver;
import com.obterix.move.watch.BootBroadcast;
import com.obterix.move.watch.RidingWatchAlarm;
import com.obterix.move.watch.RidingWatchService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.HashMap;

/**
 * Recording a ride from the home tab. The app's own time (System.currentTimeMillis in the riding
 * package) follows Robolectric's clock, so fixes can be fed seconds apart without waiting.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.obterix.move.riding")
public class RideTest {

	private ServerStore store;
	private Application app;
	private LocationManager locationManager;
	/** The system's side of the ride service: created when the app starts it, reached through its binder. */
	private ServiceController<RidingService> rideService;
	private final SystemBinder binder = new SystemBinder();

	@Before
	public void setUp() throws Exception {
		store = AppRun.server().getStore();
		AppRun.reset();
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RidingService.class), binder);
		// the prompt chime (res/raw/ding) plays for half a second
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
		// a fresh speech engine, as at the app's start (the engine is static and outlives one test);
		// the platform engine under the TTS stand-in reports ready
		BaiduTtsManager.release();
		BaiduTtsManager.initialize();
		shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		// each test is a new process: the statics the app keeps across screens start afresh (the GPS
		// watcher is bound to the application it first saw)
		ReflectionHelpers.setStaticField(GpsService.class, "mGpsService", null);
		HomeActivity.reset();
		com.obterix.move.ActivityManager.getInstance().finishAllActivity();
		HomeActivity.needCheckUploadData = true;
	}

	@Test
	public void aRideFromTheHomeTabIsRecordedPausedSavedAndUploaded() throws Exception {
		ServerStore.User user = AppRun.storeSession(store, "rider", "secret");
		// the rider asks for a spoken prompt every kilometre (TTS settings: mileage, rate 0)
		TtsSettingHelper.getInstance().setRateSetting(0, 0, 1);
		HomeActivity home = (HomeActivity) AppRun.launch();

		RidingActivity riding = startRide(home);
		assertTrue(RidingWatchAlarm.getState());

		// the first good fix starts the countdown (3, 2, 1, GO), then recording
		double lat = 39.9000, lng = 116.4000;
		fix(lat, lng);
		run(4500);
		double ridden = ride(lat, lng, 15);
		lat = lastFix.getLatitude();
		assertEquals(ridden, rideInDb().distance, ridden * 0.01);
		assertEquals(format(rideInDb().distance / 1000), text(riding, R.id.map_distance));

		// paused, the fixes are not counted: the 200 m ridden meanwhile stay out
		riding.findViewById(R.id.btn_pause).performClick();
		for (int i = 0; i < 6; i++) {
			run(3000);
			fix(lat += 0.0003, lng);
		}
		riding.findViewById(R.id.btn_continue).performClick();
		run(3000);
		ridden += ride(lat + 0.0003, lng, 21);
		RidingJsonData recorded = rideInDb();
		assertEquals(ridden, recorded.distance, ridden * 0.01);
		assertEquals(recorded.distance / recorded.durationtime, recorded.avgspeed, 1e-9);
		// past the first kilometre the prompt was spoken
		String spoken = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText();
		assertTrue(spoken, spoken.startsWith("骑行1.0公里，骑行时间"));

		// finish: the record screen opens with the ride; uploading stores it on the stand-in
		riding.findViewById(R.id.btn_complete).performClick();
		run(500);
		Intent detailIntent = nextActivity();
		assertEquals(RidingRecordDetailActivity.class.getName(), detailIntent.getComponent().getClassName());
		Activity detail = AppRun.open(detailIntent);
		detail.findViewById(R.id.btn_upload).performClick();
		run(300);
		AppRun.settle(1500);

		ServerStore.Ride ride = store.rides.get(store.rides.size() - 1);
		assertEquals(user.uid, ride.uid);
		assertEquals(recorded.distance, ride.meters, 0.5);
		assertEquals(Math.round(recorded.durationtime), ride.seconds);
		RidingJsonData held = RidingUtils.parseData(ride.json);
		assertEquals(recorded.info, held.info);
		assertEquals(RidingUtils.parseTrack(recorded.track, "", "").size(), RidingUtils.parseTrack(held.track, "", "").size());
		assertTrue(detail.isFinishing());
		assertTrue(riding.isFinishing());
		// home tells the result
		String result = AlertDialogShown.latest().texts.get(0);
		assertTrue(result, result.startsWith("骑行记录上传成功\n里程：" + format(recorded.distance / 1000) + "公里"));
		assertNull("the uploaded ride left the device", new RidingDB().getLastErrorData(app));
		assertFalse(RidingWatchAlarm.getState());
		// the system stops the service the app let go of, and runs its onDestroy once more
		assertEquals(RidingService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		rideService.destroy();
	}

	@Test
	public void aRideTooShortToKeepIsGivenUpWhenFinished() throws Exception {
		ServerStore.User user = AppRun.storeSession(store, "rider3", "secret3");
		HomeActivity home = (HomeActivity) AppRun.launch();
		RidingActivity riding = startRide(home);
		fix(39.9, 116.4);
		run(4500);
		ride(39.9, 116.4, 5);

		riding.findViewById(R.id.btn_complete).performClick();
		run(500);
		AlertDialogShown dialog = AlertDialogShown.latest();
		assertTrue(dialog.texts.toString(), dialog.texts.get(0).contains("骑行距离太短"));
		dialog.click(riding.getString(R.string.common_btn_confirm));
		run(1000);

		assertNull("no record screen", nextActivity());
		assertNull("the ride is not kept", new RidingDB().getLastErrorData(app));
		assertTrue(riding.isFinishing());
		for (ServerStore.Ride ride : store.rides) {
			assertFalse(user.uid.equals(ride.uid));
		}
	}

	@Test
	public void aRideFinishedWithinHalfAMinuteBringsNoWeakGpsNoticeAfterwards() throws Exception {
		AppRun.storeSession(store, "rider12", "secret12");
		HomeActivity home = (HomeActivity) AppRun.launch();
		RidingActivity riding = startRide(home);
		fix(39.9, 116.4);
		run(4500);
		ride(39.9, 116.4, 5);
		riding.findViewById(R.id.btn_complete).performClick();
		run(500);
		AlertDialogShown.latest().click(riding.getString(R.string.common_btn_confirm));
		run(1000);

		// past half a minute from the start, with the ride over
		run(15000);
		AlertDialogShown latest = AlertDialogShown.latest();
		assertTrue(latest.texts.toString(), latest.texts.get(0).contains("骑行距离太短"));
	}

	@Test
	public void aRideLeftUnfinishedIsFoundAtTheNextStartContinuedAndGivenUp() throws Exception {
		ServerStore.User user = AppRun.storeSession(store, "rider4", "secret4");
		double saved = leaveUnfinishedRide(now() - 20000).distance;

		// the next start goes straight back to the ride, past the countdown
		RidingActivity riding = (RidingActivity) AppRun.launch();
		run(500);
		assertNotNull("the ride service runs again", rideService);
		assertEquals(android.view.View.VISIBLE, riding.findViewById(R.id.btn_pause).getVisibility());

		// continued: the next fixes add to what was saved
		double ridden = ride(39.9 + 9 * 0.0003, 116.4, 9);
		double recorded = rideInDb().distance;
		assertEquals(saved + ridden, recorded, ridden * 0.1);
		assertEquals(format(recorded / 1000), text(riding, R.id.map_distance));

		// given up on the record screen: nothing kept, nothing sent, the ride is over
		riding.findViewById(R.id.btn_complete).performClick();
		run(500);
		Activity detail = AppRun.open(nextActivity());
		detail.findViewById(R.id.right_view).performClick();
		AlertDialogShown giveUp = AlertDialogShown.latest();
		assertEquals("确定不保存当前运动记录？", giveUp.texts.get(0));
		giveUp.click(riding.getString(R.string.common_btn_confirm));
		run(500);
		assertNull(new RidingDB().getLastErrorData(app));
		assertTrue(detail.isFinishing());
		assertTrue(riding.isFinishing());
		assertFalse(RidingWatchAlarm.getState());
		for (ServerStore.Ride ride : store.rides) {
			assertFalse(user.uid.equals(ride.uid));
		}
	}

	@Test
	public void aRideSavedLongAgoIsNotTakenForUnfinished() throws Exception {
		AppRun.storeSession(store, "rider6", "secret6");
		leaveUnfinishedRide(now() - 301000);

		assertTrue(AppRun.launch() instanceof HomeActivity);
		run(500);
		assertNull(rideService);
	}

	@Test
	public void anUploadThatFailsIsKeptAndSentAgainAtTheNextStart() throws Exception {
		ServerStore.User user = AppRun.storeSession(store, "rider5", "secret5");
		HomeActivity home = (HomeActivity) AppRun.launch();
		RidingActivity riding = startRide(home);
		fix(39.9, 116.4);
		run(4500);
		ride(39.9, 116.4, 15);
		RidingJsonData recorded = rideInDb();
		riding.findViewById(R.id.btn_complete).performClick();
		run(500);
		Activity detail = AppRun.open(nextActivity());

		// the stand-in cannot save rides for a while: the upload fails, is retried, fails again, is put off
		MoveServer server = AppRun.server();
		MoveServer.Action save = server.action(3003);
		server.register(3003, (request, s) -> MoveServer.Reply.error(MoveServer.SERVER_ERROR, "服务器繁忙"));
		try {
			detail.findViewById(R.id.btn_upload).performClick();
			run(300);
			AppRun.settle(1500);
			AlertDialogShown.latest().click(detail.getString(R.string.label_retry));
			AppRun.settle(1500);
			AlertDialogShown.latest().click("下次上传");
			run(500);
		} finally {
			server.register(3003, save);
		}
		assertTrue(detail.isFinishing());
		assertTrue(riding.isFinishing());
		assertNull(new RidingDB().getLastErrorData(app));
		assertEquals(1, new RidingDB().getUploadFailList(app).size());
		int rides = store.rides.size();

		// home shown again in this run does not try again
		shadowOf(Looper.getMainLooper()).idle();
		org.robolectric.Robolectric.buildActivity(HomeActivity.class).setup();
		AppRun.settle(1000);
		assertEquals(rides, store.rides.size());

		// the next start (a new process: the flag is back to its first value) sends it
		HomeActivity.needCheckUploadData = true;
		AppRun.launch();
		AppRun.settle(1500);
		ServerStore.Ride ride = store.rides.get(store.rides.size() - 1);
		assertEquals(user.uid, ride.uid);
		assertEquals(recorded.distance, ride.meters, 0.5);
		assertEquals(0, new RidingDB().getUploadFailList(app).size());
	}

	@Test
	public void theGuideTheFirstStartOpensShowsItsMainPanelUntilItsButtonIsPressed() throws Exception {
		AppRun.storeSession(store, "rider13", "secret13");
		HomeActivity home = (HomeActivity) AppRun.launch();
		home.findViewById(R.id.btn_start).performClick();
		Activity guide = AppRun.open(nextActivity());
		assertEquals(View.VISIBLE, guide.findViewById(R.id.main_layout).getVisibility());
		guide.findViewById(R.id.main_btn).performClick();
		assertEquals(View.GONE, guide.findViewById(R.id.main_layout).getVisibility());
	}

	@Test
	public void withGpsOffTheStartAsksForItAndWithNoFixTheRideIsGivenUp() throws Exception {
		AppRun.storeSession(store, "rider7", "secret7");
		HomeActivity home = (HomeActivity) AppRun.launch();
		home.findViewById(R.id.btn_start).performClick();
		assertEquals(WhitelistSetting.class.getName(), nextActivity().getComponent().getClassName());

		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		home.findViewById(R.id.btn_start).performClick();
		assertEquals(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS, nextActivity().getAction());
		run(1000);
		assertNull("no ride without GPS", rideService);

		// GPS on, but no fix in 30 s: the rider is told and the ride is given up
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		home.findViewById(R.id.btn_start).performClick();
		run(1000);
		RidingActivity riding = (RidingActivity) AppRun.open(nextActivity());
		run(29500);
		AlertDialogShown weak = AlertDialogShown.latest();
		assertTrue(weak.texts.toString(), weak.texts.get(0).startsWith("GPS信号太弱"));
		weak.click("好的");
		run(1000);
		assertTrue(riding.isFinishing());
		assertFalse(RidingWatchAlarm.getState());
		assertNull(new RidingDB().getLastErrorData(app));
	}

	@Test
	public void whenFixesStopForFiveMinutesTheRiderIsPointedToTheWhitelistGuide() throws Exception {
		AppRun.storeSession(store, "rider8", "secret8");
		HomeActivity home = (HomeActivity) AppRun.launch();
		startRide(home);
		fix(39.9, 116.4);
		run(4500);
		for (int i = 0; i < 30; i++) {
			run(10000);
		}
		Intent error = nextActivity();
		assertEquals(RidingGpsErrorDialogActivity.class.getName(), error.getComponent().getClassName());
		AppRun.open(error);
		AlertDialogShown shown = AlertDialogShown.latest();
		assertTrue(shown.texts.get(0).startsWith("发现当前运动GPS接收异常"));
		shown.click("查看解决");
		assertEquals(WhitelistSetting.class.getName(), nextActivity().getComponent().getClassName());
		assertTrue("the ride goes on", RidingWatchAlarm.getState());
	}

	@Test
	public void whenFixesStopMidRideTheRiderIsPointedToTheWhitelistGuideToo() throws Exception {
		AppRun.storeSession(store, "rider9", "secret9");
		HomeActivity home = (HomeActivity) AppRun.launch();
		startRide(home);
		fix(39.9, 116.4);
		run(4500);
		ride(39.9, 116.4, 5);
		// the last fix is replayed every 5 s meanwhile; only a real fix counts for the watchdog
		for (int i = 0; i < 31; i++) {
			run(10000);
		}
		Intent error = nextActivity();
		assertNotNull("the GPS error screen is shown", error);
		assertEquals(RidingGpsErrorDialogActivity.class.getName(), error.getComponent().getClassName());
	}

	@Test
	public void theWatchRestartsTheRideServiceOnlyWhileARideIsOn() throws Exception {
		// the device boots with a ride on: the watch starts, arms its alarm and starts the ride service
		RidingWatchAlarm.setState(true);
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setClass(app, BootBroadcast.class));
		shadowOf(Looper.getMainLooper()).idle();
		Intent watch = shadowOf(app).getNextStartedService();
		assertEquals(RidingWatchService.class.getName(), watch.getComponent().getClassName());
		Robolectric.buildService(RidingWatchService.class, watch).create().startCommand(0, 1);
		assertEquals(RidingService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		android.app.AlarmManager alarms = (android.app.AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
		assertEquals(30000, alarm.getIntervalMs());

		// the alarm goes off while the ride is on: the watch runs again
		alarm.operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(RidingWatchService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		// the ride is over: the alarm is taken back and nothing starts
		RidingWatchAlarm.setState(false);
		alarm.operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedService());
		assertNull(shadowOf(alarms).getNextScheduledAlarm());
	}

	@Test
	public void theLockScreenShowsTheLiveFigures() throws Exception {
		AppRun.storeSession(store, "rider9", "secret9");
		HomeActivity home = (HomeActivity) AppRun.launch();
		startRide(home);
		fix(39.9, 116.4);
		run(4500);
		ride(39.9, 116.4, 7);

		// the screen goes off: a second later the ride's own lock screen opens with the figures
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		run(1200);
		Intent screenIntent = nextActivity();
		assertEquals(RidingScreenActivity.class.getName(), screenIntent.getComponent().getClassName());
		Activity screen = AppRun.open(screenIntent);
		assertEquals(format(rideInDb().distance / 1000), text(screen, R.id.page0_distance));

		// and follows the ride
		double lat = lastFix.getLatitude();
		for (int i = 0; i < 4; i++) {
			run(3000);
			fix(lat += 0.0003, 116.4);
		}
		assertEquals(format(rideInDb().distance / 1000), text(screen, R.id.page0_distance));
	}

	@Test
	public void anUploadThatCrossesALevelShowsTheNewLevel() throws Exception {
		android.widget.PopupWindow popup = uploadLeftRide("rider10", 9200);
		assertTrue("a level-up popup", popup != null && popup.isShowing());
		android.widget.ImageView image = popup.getContentView().findViewById(R.id.level_img);
		assertEquals(R.drawable.level_2, shadowOf(image.getBackground()).getCreatedFromResId());
		// the account tab, tapped again to refresh it, shows the new level
		HomeActivity home = HomeActivity.mHomeActivity;
		home.findViewById(R.id.accounttab).performClick();
		home.findViewById(R.id.accounttab).performClick();
		AppRun.settle(1500);
		android.widget.ImageView level = home.findViewById(R.id.level_img);
		assertEquals(R.drawable.level_2, shadowOf(level.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void anUploadThatCrossesNoLevelShowsNoLevelUp() throws Exception {
		assertNull(uploadLeftRide("rider11", 8000));
	}

	/**
	 * A rider who rode the given metres before continues the ride left unfinished (about 550 m in
	 * all) and uploads it from its record screen; returns the popup shown then, if any.
	 */
	private android.widget.PopupWindow uploadLeftRide(String name, double before) throws Exception {
		AppRun.addRide(store, AppRun.storeSession(store, name, "secret"), before, 3600);
		leaveUnfinishedRide(now() - 20000);
		RidingActivity riding = (RidingActivity) AppRun.launch();
		run(500);
		ride(39.9 + 9 * 0.0003, 116.4, 9);
		riding.findViewById(R.id.btn_complete).performClick();
		run(500);
		AppRun.open(nextActivity()).findViewById(R.id.btn_upload).performClick();
		run(300);
		AppRun.settle(1500);
		return shadowOf(app).getLatestPopupWindow();
	}

	/** The device's clock, as the app reads it. */
	private static long now() {
		return org.robolectric.shadows.ShadowSystem.currentTimeMillis();
	}

	/**
	 * What a process that died during a ride leaves: the ride as the service saved it on its last
	 * fix (nine fixes 5 s apart northwards, the last at the given time), and the riding flag on.
	 */
	private RidingJsonData leaveUnfinishedRide(long lastFix) {
		RidingComputer computer = new RidingComputer();
		long time = lastFix - 45000;
		for (int i = 0; i < 9; i++) {
			computer.computeRecord(savedPoint(39.9 + i * 0.0003, time += 5000));
		}
		computer.ridingJson.maptype = "1";
		RidingUtils.saveData(app, null, new RidingDB(), 0, RidingUtils.getJsonDataStr(computer.ridingJson));
		RidingWatchAlarm.setState(true);
		return computer.ridingJson;
	}

	/** A point as the ride service saves it: the GPS fix (WGS-84) turned to the map's coordinates. */
	private static MyBDLocation savedPoint(double lat, long time) {
		double[] bd = CoordinateUtils.wgs84_To_bd09(lat, 116.4);
		MyBDLocation p = new MyBDLocation();
		p.setLocType(61);
		p.setAccuracy(10);
		p.setLatitude(bd[0]);
		p.setLongitude(bd[1]);
		p.setAltitude(50);
		p.setTime(time);
		p.setSysTime(time);
		return p;
	}

	/** Home's start button: the first press shows the battery whitelist hint, the second starts the ride. */
	private RidingActivity startRide(HomeActivity home) throws Exception {
		home.findViewById(R.id.btn_start).performClick();
		assertEquals(WhitelistSetting.class.getName(), nextActivity().getComponent().getClassName());
		home.findViewById(R.id.btn_start).performClick();
		run(1000);
		assertNotNull("the ride service was started", rideService);
		return (RidingActivity) AppRun.open(nextActivity());
	}

	private RidingJsonData rideInDb() {
		HashMap<String, Object> row = new RidingDB().getLastErrorData(app);
		assertNotNull("the ride is saved on every fix", row);
		return RidingUtils.parseData((String) row.get("jsonStr"));
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String format(double value) {
		return MathUtils.formatDouble(value, true);
	}

	private Location lastFix;

	/**
	 * Rides north from a standing start: 22 m in the first 3 s, then 33 m every 3 s (40 km/h), an odd
	 * number of fixes after the first. The computer keeps a point when 2 s (after a kept point 5 s) have
	 * passed, so every other fix, the last one included. Returns the distance ridden.
	 */
	private double ride(double lat, double lng, int fixes) throws Exception {
		Location first = fix(lat, lng);
		run(3000);
		fix(lat += 0.0002, lng);
		for (int i = 1; i < fixes; i++) {
			run(3000);
			lastFix = fix(lat += 0.0003, lng);
		}
		return first.distanceTo(lastFix);
	}

	/** Feeds one GPS fix (WGS-84) through the location manager, as the GPS provider would. */
	private Location fix(double lat, double lng) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lng);
		location.setAltitude(50);
		location.setAccuracy(10);
		location.setTime(System.currentTimeMillis());
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf(locationManager).simulateLocation(location);
		shadowOf(Looper.getMainLooper()).idle();
		return location;
	}

	private Intent nextActivity() {
		return shadowOf(app).getNextStartedActivity();
	}

	/** Runs the main looper for app time in small steps, answering the services the app starts. */
	private void run(long millis) throws Exception {
		for (long t = 0; t < millis; t += 100) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			startServices();
		}
	}

	/** The system's part: creates the ride service the app started; other services are recorded. */
	private void startServices() {
		Intent started;
		while ((started = shadowOf(app).getNextStartedService()) != null) {
			String name = started.getComponent().getClassName();
			if (name.equals(RidingService.class.getName()) && rideService == null) {
				rideService = Robolectric.buildService(RidingService.class, started).create().startCommand(0, 1);
				binder.target = rideService.get().onBind(started);
			} else {
				otherServices.add(name);
			}
		}
	}

	private final java.util.List<String> otherServices = new java.util.ArrayList<String>();

	/**
	 * The binder the app's connection receives: calls pass to the service's own binder, as across
	 * processes (the service is created first when the app calls before the test looked).
	 */
	private final class SystemBinder extends Binder {
		IBinder target;

		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			if (target == null) {
				startServices();
			}
			return target.transact(code, data, reply, flags);
		}
	}

	/** The dialog on top, its texts, and a click on one of its buttons. */
	private static final class AlertDialogShown {
		final android.app.Dialog dialog;
		final java.util.List<String> texts = new java.util.ArrayList<String>();

		private AlertDialogShown(android.app.Dialog dialog) {
			this.dialog = dialog;
			collect(dialog.getWindow().getDecorView());
		}

		static AlertDialogShown latest() {
			android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
			assertNotNull("a dialog is shown", dialog);
			return new AlertDialogShown(dialog);
		}

		private void collect(android.view.View view) {
			if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
				texts.add(((TextView) view).getText().toString());
			}
			if (view instanceof android.view.ViewGroup) {
				for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
					collect(((android.view.ViewGroup) view).getChildAt(i));
				}
			}
		}

		void click(String text) {
			android.view.View button = AppRun.findText(dialog.getWindow().getDecorView(), text, true);
			assertNotNull(text + " in " + texts, button);
			button.performClick();
		}
	}
}
