/*
 * Drives the voice settings screen, then a simulated ride, to show that the saved choices change
 * what the ride service speaks. setUp clears the cached settings, grants location permissions,
 * gives media playback a fixed 500 ms length and completes the platform speech engine's start, so
 * spoken text can be read back from the last TextToSpeech shadow. The test picks a rate in a
 * two-column picker, checks the preferences and the spoken preview, and switches the voice. It
 * then starts and binds RidingService and feeds it GPS fixes on the main looper. tearDown destroys
 * the service and clears the settings again.
 */
package com.obterix.move.tts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.baidu.tts.client.SpeechSynthesizer;
import com.obterix.move.AppRun;
import com.obterix.move.R;
import com.obterix.move.riding.IRidingService;
import com.obterix.move.riding.RidingService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The voice settings screen, and the ride service speaking as they say. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.obterix.move.riding")
public class TtsSettingsTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private ServiceController<RidingService> ride;

	@Before
	public void setUp() throws Exception {
		AppRun.reset();
		// the settings are cached in a static that outlives one test: read them from this device
		TtsSettingHelper.setting = null;
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		// the host's part, as RideTest does: the chime plays half a second, the platform engine reports ready
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
		// The Baidu engine is released and initialized again for each test; onInit with SUCCESS is
		// then delivered by hand to the newest TextToSpeech instance, marking the platform engine
		// ready.
		BaiduTtsManager.release();
		BaiduTtsManager.initialize();
		shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
	}

	@After
	public void tearDown() {
		// ride is set only once a test starts a ride, so it may be null here.
		if (ride != null) {
			ride.destroy();
		}
		TtsSettingHelper.setting = null;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static List<String> spoken() {
		// Always reads the newest TextToSpeech instance, the one setUp initialized.
		return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList();
	}

	@Test
	public void theChosenRateAndVoiceAreSavedPreviewedAndFollowedDuringARide() throws Exception {
		Activity screen = AppRun.open(new Intent(app, TtsSettingActivity.class));
		// The defaults on a fresh device are a 5 km mileage rate, the female voice, and mileage
		// reports on.
		assertEquals("5公里", text(screen, R.id.tts_rate_value));
		assertEquals("普通话女生", text(screen, R.id.tts_lauguage_value));
		assertTrue(screen.findViewById(R.id.check_mileage_tts).isSelected());

		// the rate picker: "按照时间" in the first column, "5分钟" in the second, confirmed
		screen.findViewById(R.id.panel_tts_rate).performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		List<NumberPicker> columns = new ArrayList<NumberPicker>();
		collect(picker.getWindow().getDecorView(), columns);
		columns.get(0).setValue(1);
		// setValue does not fire the listener, so onValueChange is called by hand; the second
		// column then holds time choices at index 1, 10 minutes, and setting it to 0 picks 5
		// minutes.
		shadowOf(columns.get(0)).getOnValueChangeListener().onValueChange(columns.get(0), 0, 1);
		assertEquals("10分钟", columns.get(1).getDisplayedValues()[columns.get(1).getValue()]);
		columns.get(1).setValue(0);
		AppRun.findText(picker.getWindow().getDecorView(), "确定", true).performClick();

		assertEquals("5分钟", text(screen, R.id.tts_rate_value));
		android.content.SharedPreferences prefs = app.getSharedPreferences("tts_setting", 0);
		// rateType 1 is the time choice from the first column and timeRate 0 the first time entry;
		// mileageRate keeps its default of 1.
		assertEquals(1, prefs.getInt("rateType", -1));
		assertEquals(0, prefs.getInt("timeRate", -1));
		assertEquals("the other column keeps its choice", 1, prefs.getInt("mileageRate", -1));
		// the preview: the chime, then the prompt for five minutes
		assertTrue(spoken().isEmpty());
		// The chime plays first, so nothing is spoken at once; 600 ms covers its 500 ms length,
		// after which the preview prompt is spoken.
		AppRun.settle(600);
		assertEquals("骑行时间5分，骑行1.7公里，均速20.0", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());

		// the male voice
		screen.findViewById(R.id.panel_tts_lauguage).performClick();
		AppRun.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "普通话男生", true).performClick();
		assertEquals("普通话男生", text(screen, R.id.tts_lauguage_value));
		// The male voice is speaker 1 both on the Baidu synthesizer and in the saved preferences.
		assertEquals("1", SpeechSynthesizer.getInstance().getParam(SpeechSynthesizer.PARAM_SPEAKER));
		assertEquals("1", prefs.getString("speaker", null));

		// a ride: the prompt comes each five minutes ridden, and not at all once reports are off
		int before = spoken().size();
		// At about 10 m/s, 320 s of riding passes the five minute mark once, giving exactly one
		// more prompt.
		startRide();
		rideFor(320);
		assertEquals(before + 1, spoken().size());
		String prompt = spoken().get(spoken().size() - 1);
		assertTrue(prompt, prompt.startsWith("骑行时间5分，骑行"));

		// Turning reports off also hides the rate panel; a further 320 s passes a second five
		// minute mark, yet nothing more is spoken.
		screen.findViewById(R.id.check_mileage_tts).performClick();
		assertFalse(screen.findViewById(R.id.check_mileage_tts).isSelected());
		assertEquals(View.GONE, screen.findViewById(R.id.panel_tts_rate).getVisibility());
		rideFor(320);
		assertEquals(before + 1, spoken().size());
	}

	/**
	 * Walks the dialog's view tree depth first, so the pickers come out in layout order, first
	 * column first.
	 */
	private static void collect(View view, List<NumberPicker> out) {
		if (view instanceof NumberPicker) {
			out.add((NumberPicker) view);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	// the ride service as the system runs it once the ride screen binds it and starts recording
	private double lat = 39.9, lng = 116.4;

	private void startRide() throws Exception {
		Intent intent = new Intent(app, RidingService.class);
		// The service is created and started as the system would, then bound through its AIDL
		// interface; a first fix is delivered before startLocation.
		ride = Robolectric.buildService(RidingService.class, intent).create().startCommand(0, 1);
		IRidingService binder = IRidingService.Stub.asInterface(ride.get().onBind(intent));
		fix();
		binder.startLocation();
	}

	/** Rides north at about 36 km/h, a GPS fix every 4 s, for the given seconds. */
	private void rideFor(int seconds) {
		// Each 4 s step advances the main looper by 4 s and moves 0.00036 degrees north, about 40
		// m, so about 10 m/s; the last extra second lets work due at the end of the span run.
		for (int t = 0; t < seconds; t += 4) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
			lat += 0.00036;
			fix();
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private void fix() {
		// Each fix carries the current wall and elapsed times, 10 m accuracy and a fixed altitude,
		// and is delivered through the shadow LocationManager; idling the main looper runs the
		// listeners at once.
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lng);
		location.setAltitude(50);
		location.setAccuracy(10);
		location.setTime(System.currentTimeMillis());
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
