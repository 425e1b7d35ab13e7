/*
 * Runs the in-ride screen: a two-page table showing speed, time, distance and stats, layered over
 * a map whose bottom bar shows time and distance. Outside callers push ride state in through the
 * public do* methods. Those feed the trace helper, which draws on the map, and updateData, which
 * fills every text view. The flags canClick, isOpenMap, isResthint and gpsReady, together with the
 * Boolean tags on tableTop, tableBottom and mapBottom, gate clicks, drags and back-key handling.
 * onCreate must build the views before the animators and map helper that use them, and each
 * MapView lifecycle callback is forwarded to both map views.
 */
package com.obterix.move.riding;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.github.glomadrian.velocimeterlibrary.VelocimeterView;
import com.github.mikephil.charting.charts.LineChart;
import com.obterix.move.BaseActivity;
import com.obterix.move.R;
import com.obterix.move.chart.LineChartHelper;
import com.obterix.move.chart.RidingChartInfo;
import com.obterix.move.dialog.AlertDialog;
import com.obterix.move.gps.GpsHelper;
import com.obterix.move.gps.GpsHelper.GpsSignalType;
import com.obterix.move.home.HomeActivity;
import com.obterix.move.map.baidu.BaiduMapHelper;
import com.obterix.move.map.baidu.MyBDLocation;
import com.obterix.move.photo.PhotoProcesActivity;
import com.obterix.move.photo.RidingWatermarkInfo;
import com.obterix.move.photo.WatermarkHelper;
import com.obterix.move.road.RoadData;
import com.obterix.move.road.RoadListActivity;
import com.obterix.move.sessionmanage.SessionManage;
import com.obterix.move.sessionmanage.UserDoHelper;
import com.obterix.move.sessionmanage.UserSessionInfo;
import com.obterix.move.setting.SettingContent;
import com.obterix.move.setting.WhitelistSetting;
import com.obterix.move.systembar.SystemBarHelper;
import com.obterix.move.systembar.SystemBarTintManager;
import com.obterix.move.tts.TtsSettingActivity;
import com.obterix.move.util.DateUtils;
import com.obterix.move.util.FontsOverride;
import com.obterix.move.util.Log;
import com.obterix.move.util.MathUtils;
import com.obterix.move.util.PreferenceUtils;
import com.obterix.move.util.PreferenceUtils.ShowType;
import com.obterix.move.util.Shape;
import com.obterix.move.util.ToastHelper;
import com.obterix.move.util.Utils;
import com.obterix.move.util.storage.StorageUtils;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.Animator.AnimatorListener;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import lexun.android.support.v4.view.PagerAdapter;
import lexun.android.support.v4.view.ViewPager;
import lexun.android.support.v4.view.ViewPager.OnPageChangeListener;

/**
 * 骑行中页面
 */
public class RidingActivity extends BaseActivity implements OnClickListener {
	/**
	 * Intent extra key read in onCreate; when the extra is true, openFromRoadView shows the map
	 * and either opens it over a running ride or offers the start button.
	 */
	public static String PARAMS_IS_FROM_ROAD = "isFromRoad";
	// 数据恢复完成标记
	private boolean isDataRecoveryComplete = true;
	// 动画时长
	private long animDuration = 800;
	private VelocimeterView velocimeterView;
	private View dashboard;
	private View gpsLoadingPanel;
	private TextView countdown;
	private View dataRecoveryHint;
	// 倒数计数
	private int countdownNum = 3;
	/**
	 * Stays false until the countdown finishes or a running ride is restored; opening or closing
	 * the map, manual pause and dragging are all ignored until then.
	 */
	private boolean canClick = false;
	/**
	 * True while the table panels are slid away and the map is in front; saved in onPause under
	 * "riding_is_open_map" so doRidingUnComplete can reopen the map.
	 */
	public boolean isOpenMap = false;
	/**
	 * Set for the duration of closeAlphaAnim; canMove refuses to start a drag while it is true.
	 */
	private boolean isCloseAnim = false;
	/**
	 * Screen width and height, used to lay the panels out at their on-screen and off-screen
	 * positions.
	 */
	private Shape shape = Shape.getShape();

	// 地图View
	private MapView mMapView;
	private ImageView gpsSignal;
	private TextView mapTime;
	private TextView mapDistance;
	private ImageView btnMapType;
	private ImageView btnMapTtsSetting;
	private ImageView btnTtsSetting;
	private View btnStart;
	private View markPanel;
	private LineChart altitudeMarkChart;
	private LineChartHelper altitudeMarkLineChartHelper;
	private TextView infoTextView;

	// 列表View
	private View tableTop;
	private View tableBottom;
	private View btnPause;
	private View btnRestPanel;
	private View btnContinue;
	private View btnComplete;
	private TextView restHint;
	private ImageView gpsSignalTable;
	private ImageView circle0;
	private ImageView circle1;
	private View page0BottomPanel;
	private View circlePanel;
	private View btnUp;

	private TextView page0DashboardRate;
	private TextView page0DashboardTime;
	private TextView page0AverageRate;
	private TextView page0Distance;

	private View mapBottom;
	private ViewPager viewPager;

	private TextView page1HourSpeed;
	private TextView page1Actiivty;
	private TextView page1Time;
	private TextView page1Distance;
	private TextView page1Altitude;
	private TextView page1Climb;
	private TextView page1AverageRate;
	private TextView page1Calorie;

	private View page0;
	private View page1;

	/**
	 * Drags may only start between topY and bottomY. topHeight and bottomHeight are how far the
	 * top and bottom panels travel when the map opens.
	 */
	private int topY;
	private int bottomY;
	private int topHeight;
	private int bottomHeight;

	// 手势数据
	private float downX;
	private float downY;
	/**
	 * Becomes true once a touch is recognised as a vertical drag; while true, dispatchTouchEvent
	 * consumes every event.
	 */
	private boolean canScroll;
	/**
	 * Vertical offset of the current drag, kept at zero or below; a downward drag is clamped back
	 * to 0.
	 */
	private int curY = 0;

	/**
	 * A single instance is shared by restHint, viewPager and mapBottom so all three pulse together
	 * while paused.
	 */
	private Animation twinkleAlphaAnim;
	private AnimatorSet openAlphaAnim;
	private AnimatorSet closeAlphaAnim;

	/**
	 * Screen-side pause state, read through isRest; set by startRest and cleared by endRest.
	 */
	private boolean isResthint = false;

	private MapView mWatermarkMapView;
	private RidingWatermarkInfo mRidingWatermarkInfo;
	/**
	 * Set just before the camera is launched and read back in onActivityResult to locate the
	 * captured file.
	 */
	private String cameraPath;

	private View guidePanel;
	private ImageView guideAnimate;
	private ImageView guideCamera;

	/**
	 * False until the first doLocationChange. Until then the "locating" hint shows, and
	 * startCamera falls back to loadLocation instead of the full track.
	 */
	private boolean gpsReady = false;

	private boolean isFromRoad = false;

	private RidingTraceHelper mRidingTraceHelper;

	/**
	 * Marks that the chart already holds the loaded route's altitude profile; cleared whenever the
	 * route is replaced or deleted so the next tap rebuilds it.
	 */
	private boolean hasAltitudeChart = false;

	/**
	 * The first fix, kept as a one-point fallback track for the photo watermark before GPS is
	 * ready.
	 */
	private MyBDLocation loadLocation;

	private InfoWindow mInfoWindow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature has to be requested before setContentView, or the framework rejects
		// it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fragment_riding);
		this.disableFlingExit();
		SystemBarHelper.setSystemBarTransparent(this);// 设置状态栏透明
		SystemBarHelper.adjustNextTopMargin(findViewById(R.id.gps_signal));
		SystemBarHelper.adjustTopHeight(findViewById(R.id.table_top));
		isFromRoad = getIntent().getBooleanExtra(PARAMS_IS_FROM_ROAD, false);

		// Order matters. initView assigns mapBottom and btnTtsSetting, which the animators in
		// initAnim target. The MapViews must receive onCreate before initData hands mMapView to
		// the trace helper.
		initView();// 初始化控件
		initAnim();// 初始化动画
		mWatermarkMapView.onCreate(this, savedInstanceState);
		mMapView.onCreate(this, savedInstanceState);
		initData();// 初始化数据

		// Example at density 3 on a 1920 px tall screen: bottomY = 1920 − 324 = 1596 px, which
		// also becomes topHeight, and bottomHeight = 483 px.
		topY = SystemBarTintManager.getStatusBarHeight() + Utils.dipDimensionInteger(45);
		bottomY = shape.height - Utils.dipDimensionInteger(108);
		topHeight = bottomY;
		bottomHeight = Utils.dipDimensionInteger(161);

		boolean isStarting = false;

		// A non-null intent is treated as a ride to restore; its snapshot data, speed, position
		// and pause flag rebuild the screen without a countdown.
		Intent intent = HomeActivity.resetRidingView();
		if (intent != null) {
			RidingJsonData ridingJsonData = intent.getParcelableExtra(RidingService.KEY_RIDING_JSON);
			double speed = intent.getDoubleExtra(RidingService.KEY_CURRENT_SPEED, 0);
			double lat = intent.getDoubleExtra(RidingService.KEY_LATITUDE, 0);
			double lng = intent.getDoubleExtra(RidingService.KEY_LONGITUDE, 0);
			boolean isRest = intent.getBooleanExtra(RidingService.KEY_IS_PAUSE, false);

			// With no snapshot data, only the last position is drawn; false keeps the countdown
			// from starting.
			if (ridingJsonData == null) {
				doFirstLocationSuccess(lat, lng, false);
			}

			resetView(ridingJsonData, speed, isRest);

			isStarting = true;
		}

		// Both restore paths set isStarting, so a launch from a road opens the map over the ride
		// instead of offering the start button.
		if (HomeActivity.checkRidingUnComplete()) {
			doRidingUnComplete();

			isStarting = true;
		}

		if (isFromRoad) {
			openFromRoadView(isStarting);
		}
	}

	@Override
	protected void exitAnimation() {
		overridePendingTransition(0, 0);

	}

	@Override
	protected void enterAnimation() {
		overridePendingTransition(0, 0);

	}

	/**
	 * 初始化数据
	 * 
	 */
	private void initData() {
		// The final argument is true only when the riding service is running and the ride is
		// flagged unfinished.
		mRidingTraceHelper = new RidingTraceHelper(this, mMapView, true, Utils
				.isServiceRunning(RidingService.class) && HomeActivity.isRidingUnComplete());
		// Both signal icons start in the OPEN state until updateGpsStatusUI reports a real signal
		// type.
		GpsHelper.updateGpsStatusUI(gpsSignal, GpsHelper.GpsSignalType.OPEN);
		GpsHelper.updateGpsStatusUI(gpsSignalTable, GpsHelper.GpsSignalType.OPEN);
	}

	/**
	 * 初始化控件
	 * 
	 */
	private void initView() {
		mWatermarkMapView = (MapView) findViewById(R.id.mapWatermark);

		btnTtsSetting = (ImageView) findViewById(R.id.btn_tts_setting);
		btnTtsSetting.setOnClickListener(this);

		initMapPage();

		initTablePage();

		guidePanel = findViewById(R.id.guide_panel);
		guideCamera = (ImageView) findViewById(R.id.guide_camera);
		guideAnimate = (ImageView) findViewById(R.id.guide_animate);
		// A tap on the overlay records whichever guide was visible as seen, so it is not shown
		// again, then hides the overlay. checkGuideAnmi reaches this through performClick when the
		// back key is pressed.
		guidePanel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (guideAnimate != null && guideAnimate.getVisibility() == View.VISIBLE) {
					PreferenceUtils.setShowState(ShowType.guide_riding, true);
					guideAnimate.setVisibility(View.GONE);
				}
				if (guideCamera != null && guideCamera.getVisibility() == View.VISIBLE) {
					PreferenceUtils.setShowState(ShowType.guide_riding_camera, true);
					guideCamera.setVisibility(View.GONE);
				}
				guidePanel.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * 初始化动画
	 * 
	 */
	private void initAnim() {
		// Alpha runs from 1 to 0.2 over 800 ms and back, repeating forever, giving the pulsing
		// effect used while paused.
		twinkleAlphaAnim = new AlphaAnimation(1, 0.2f);
		twinkleAlphaAnim.setDuration(animDuration);
		twinkleAlphaAnim.setInterpolator(new LinearInterpolator());
		twinkleAlphaAnim.setRepeatCount(Animation.INFINITE);
		twinkleAlphaAnim.setRepeatMode(Animation.REVERSE);

		// Slides the map bar back to its resting translation and fades it in. At start the map
		// recenters on the rider; at end the pulse resumes if paused, and the table's TTS button
		// is hidden because the map has its own.
		openAlphaAnim = new AnimatorSet();
		openAlphaAnim.playTogether(ObjectAnimator.ofFloat(mapBottom, "translationY", 0),
				ObjectAnimator.ofFloat(mapBottom, "alpha", 0f, 1f));
		openAlphaAnim.setDuration(animDuration);
		openAlphaAnim.addListener(new AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animator) {
				if (mRidingTraceHelper != null) {
					mRidingTraceHelper.backCenter();
				}
			}

			@Override
			public void onAnimationRepeat(Animator animator) {

			}

			@Override
			public void onAnimationEnd(Animator animator) {
				if (isRest()) {
					mapBottom.startAnimation(twinkleAlphaAnim);
				}
				btnTtsSetting.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationCancel(Animator animator) {

			}
		});

		// Pushes the map bar down 95 dp while fading it out. It is started once here, before its
		// listener is attached, so the bar begins hidden.
		closeAlphaAnim = new AnimatorSet();
		closeAlphaAnim.playTogether(ObjectAnimator.ofFloat(mapBottom, "translationY", Utils
				.dipDimensionInteger(95)), ObjectAnimator.ofFloat(mapBottom, "alpha", 1f, 0f));
		closeAlphaAnim.setDuration(animDuration);
		closeAlphaAnim.start();
		closeAlphaAnim.addListener(new AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animator) {
				// Blocks drags for the duration of the close. The table's TTS button reappears
				// only on page 0 after a location fix.
				isCloseAnim = true;
				btnTtsSetting.setVisibility(HomeActivity.hasLocationSuccess()
						&& viewPager.getCurrentItem() == 0 ? View.VISIBLE : View.GONE);
			}

			@Override
			public void onAnimationRepeat(Animator animator) {

			}

			@Override
			public void onAnimationEnd(Animator animator) {
				// Clears any pause pulse left on the bar once it is hidden.
				mapBottom.clearAnimation();
				isCloseAnim = false;
			}

			@Override
			public void onAnimationCancel(Animator animator) {
			}
		});
	}

	private void initMapPage() {
		mMapView = (MapView) findViewById(R.id.map);
		gpsSignal = (ImageView) findViewById(R.id.gps_signal);
		findViewById(R.id.btn_location).setOnClickListener(this);

		mapBottom = findViewById(R.id.map_bottom);
		mapBottom.setOnClickListener(this);
		mapTime = (TextView) findViewById(R.id.map_time);
		FontsOverride.replaceNumFont(mapTime);

		mapDistance = (TextView) findViewById(R.id.map_distance);
		FontsOverride.replaceNumFont(mapDistance);

		btnMapType = (ImageView) findViewById(R.id.btn_map_type);
		btnMapType.setOnClickListener(this);
		// The map-type button shows as selected whenever the stored map type is anything other
		// than normal.
		btnMapType.setSelected(SettingContent.getInstance().getMapType() != BaiduMap.MAP_TYPE_NORMAL);

		btnMapTtsSetting = (ImageView) findViewById(R.id.btn_map_tts_setting);
		btnMapTtsSetting.setOnClickListener(this);

		findViewById(R.id.btn_road).setOnClickListener(this);
		findViewById(R.id.btn_altitude).setOnClickListener(this);

		btnStart = findViewById(R.id.btn_start);
		btnStart.setOnClickListener(this);
		// Hidden by default; only openFromRoadView shows it, and doStart hides it again.
		btnStart.setVisibility(View.GONE);

		markPanel = findViewById(R.id.markPanel);
		findViewById(R.id.markPanelClear).setOnClickListener(this);
		altitudeMarkChart = (LineChart) findViewById(R.id.altitude_mark_panel);
		altitudeMarkLineChartHelper = new LineChartHelper(this, altitudeMarkChart, 2);
	}

	private void initTablePage() {
		tableTop = findViewById(R.id.table_top);

		restHint = (TextView) findViewById(R.id.rest_hint);
		gpsSignalTable = (ImageView) findViewById(R.id.gps_signal_table);

		findViewById(R.id.back).setOnClickListener(this);

		circlePanel = findViewById(R.id.circle_panel);
		circle0 = (ImageView) findViewById(R.id.circle_0);
		circle1 = (ImageView) findViewById(R.id.circle_1);
		// This is safe before the pager exists because updateCircle only touches the indicator
		// images and btnTtsSetting, which initView assigned earlier.
		updateCircle(0);

		viewPager = (ViewPager) findViewById(R.id.viewpager);
		ViewPagerAdapter adapter = new ViewPagerAdapter();
		viewPager.setAdapter(adapter);
		viewPager.updateOffscreenPageLimit(1);
		viewPager.setDampingSupport(false);
		viewPager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				updateCircle(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		initPage0();

		initPage1();

		btnUp = findViewById(R.id.btn_up);
		btnUp.setOnClickListener(this);

		tableBottom = findViewById(R.id.table_bottom);

		btnPause = findViewById(R.id.btn_pause);
		btnPause.setOnClickListener(this);
		// Hidden until the countdown finishes or a running ride is restored.
		btnPause.setVisibility(View.GONE);

		btnRestPanel = findViewById(R.id.btn_rest_panel);

		findViewById(R.id.btn_camera).setOnClickListener(this);

		btnContinue = findViewById(R.id.btn_continue);
		btnContinue.setOnClickListener(this);

		btnComplete = findViewById(R.id.btn_complete);
		btnComplete.setOnClickListener(this);

		dataRecoveryHint = findViewById(R.id.data_recovery_hint);
		// At this point the GPS loading panel is visible, so both hints evaluate to hidden.
		setDataRecoveryHint();

		setGpsReady();
	}

	private void initPage0() {
		page0 = View.inflate(this, R.layout.layout_riding_table_page_0, null);
		velocimeterView = (VelocimeterView) page0.findViewById(R.id.velocimeter);
		dashboard = page0.findViewById(R.id.dashboard);
		gpsLoadingPanel = page0.findViewById(R.id.gps_loading_panel);
		countdown = (TextView) page0.findViewById(R.id.countdown);
		FontsOverride.replaceNumFont(countdown);
		page0BottomPanel = page0.findViewById(R.id.page0_bottom_panel);
		page0DashboardRate = (TextView) page0.findViewById(R.id.page0_dashboard_rate);
		FontsOverride.replaceNumFont(page0DashboardRate);
		page0DashboardTime = (TextView) page0.findViewById(R.id.page0_dashboard_time);
		FontsOverride.replaceNumFont(page0DashboardTime);
		page0AverageRate = (TextView) page0.findViewById(R.id.page0_average_rate);
		FontsOverride.replaceNumFont(page0AverageRate);
		page0Distance = (TextView) page0.findViewById(R.id.page0_distance);
		FontsOverride.replaceNumFont(page0Distance);
	}

	private void initPage1() {
		page1 = View.inflate(this, R.layout.layout_riding_table_page_1, null);
		page1HourSpeed = (TextView) page1.findViewById(R.id.page1_hour_speed);
		FontsOverride.replaceNumFont(page1HourSpeed);
		page1Actiivty = (TextView) page1.findViewById(R.id.page1_actiivty);
		FontsOverride.replaceNumFont(page1Actiivty);
		page1Time = (TextView) page1.findViewById(R.id.page1_time);
		FontsOverride.replaceNumFont(page1Time);
		page1Distance = (TextView) page1.findViewById(R.id.page1_distance);
		FontsOverride.replaceNumFont(page1Distance);
		page1Altitude = (TextView) page1.findViewById(R.id.page1_altitude);
		FontsOverride.replaceNumFont(page1Altitude);
		page1Climb = (TextView) page1.findViewById(R.id.page1_climb);
		FontsOverride.replaceNumFont(page1Climb);
		page1AverageRate = (TextView) page1.findViewById(R.id.page1_average_rate);
		FontsOverride.replaceNumFont(page1AverageRate);
		page1Calorie = (TextView) page1.findViewById(R.id.page1_calorie);
		FontsOverride.replaceNumFont(page1Calorie);
	}

	@Override
	public void onResume() {
		if (mWatermarkMapView != null) {
			mWatermarkMapView.onResume();
		}
		if (mMapView != null) {
			mMapView.onResume();
		}
		super.onResume();
	}

	@Override
	public void onPause() {
		if (mWatermarkMapView != null) {
			mWatermarkMapView.onPause();
		}
		if (mMapView != null) {
			mMapView.onPause();
		}

		if (viewPager != null) {
			// The page index and map state are saved so the countdown end and the restore paths
			// can reopen the same page and the map.
			PreferenceUtils.setInt(this, "riding_table_page_index", viewPager.getCurrentItem());
		}
		PreferenceUtils.setBoolean(this, "riding_is_open_map", isOpenMap);

		// Clears the "animating" tags so an animation cut short by leaving the screen cannot leave
		// checkAnimFlag blocking clicks.
		if (tableTop != null) {
			tableTop.setTag(Boolean.valueOf(false));
		}
		if (tableBottom != null) {
			tableBottom.setTag(Boolean.valueOf(false));
		}
		if (mapBottom != null) {
			mapBottom.setTag(Boolean.valueOf(false));
		}
		super.onPause();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		if (mWatermarkMapView != null) {
			mWatermarkMapView.onSaveInstanceState(outState);
		}
		if (mMapView != null) {
			mMapView.onSaveInstanceState(outState);
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onDestroy() {
		// The trace helper is torn down before the map views it draws on are destroyed and
		// released.
		if (mRidingTraceHelper != null) {
			mRidingTraceHelper.onDestroy();
		}
		if (mWatermarkMapView != null) {
			mWatermarkMapView.onDestroy();
			mWatermarkMapView = null;
		}
		if (mMapView != null) {
			mMapView.onDestroy();
			mMapView = null;
		}
		super.onDestroy();
	}

	/**
	 * Keeps the map-page and table-page signal icons in step.
	 */
	public void updateGpsStatusUI(GpsSignalType type) {
		GpsHelper.updateGpsStatusUI(gpsSignal, type);
		GpsHelper.updateGpsStatusUI(gpsSignalTable, type);
	}

	/**
	 * Null data leaves every view unchanged, and the speed argument is ignored too.
	 */
	public void updateData(RidingJsonData ridingJsonData, double speed) {
		try {
			if (ridingJsonData != null) {
				// Duration is in seconds and converted to milliseconds for formatting; for
				// example, 125.4 becomes 125400.
				String mapTimeText = DateUtils.dateFormat((long) (ridingJsonData.durationtime * 1000));
				mapTime.setText(mapTimeText);
				page0DashboardTime.setText(mapTimeText);
				page1Time.setText(mapTimeText);

				// Distance in metres becomes kilometres; for example, 12345 m becomes 12.345
				// before formatting.
				String distance = MathUtils.formatDouble(ridingJsonData.distance / 1000, true);
				mapDistance.setText(distance);
				page0Distance.setText(distance);
				page1Distance.setText(distance);

				// Speeds in m/s are multiplied by 3.6 to give km/h; for example, 5 m/s is shown as
				// 18.
				String avespeed = MathUtils.formatDouble(ridingJsonData.avgspeed * 3.6, true);
				page0AverageRate.setText(avespeed);
				page1AverageRate.setText(avespeed);

				String currentSpeed = MathUtils.formatDouble(speed * 3.6, true);
				// The dial value is parsed back from the formatted text so the dial and the digits
				// agree. If parsing throws, the catch below stops the update, and the later fields
				// keep their old values.
				velocimeterView.setValue(Float.parseFloat(currentSpeed));
				page0DashboardRate.setText(currentSpeed);
				page1HourSpeed.setText(currentSpeed);

				page1Actiivty.setText(MathUtils.formatDouble(ridingJsonData.score));
				page1Altitude.setText(MathUtils.formatDouble(ridingJsonData.endheight));
				page1Climb.setText(MathUtils.formatDouble(ridingJsonData.cumulativerise));
				page1Calorie.setText(MathUtils.formatDouble(ridingJsonData.calories));
			}
		} catch (Exception e) {
			Log.e();
		}
	}

	/*
	 * 自动休眠触发
	 */
	public void doRest() {
		btnPause.setVisibility(View.GONE);
		showRestPanel();
		velocimeterView.setValue(0);
		page0DashboardRate.setText("0");
		page1HourSpeed.setText("0");
		startRest(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		// The new type is stored in settings and then applied to the live map.
		case R.id.btn_map_type:
			if (mMapView != null) {
				int type = SettingContent.getInstance().changeMapType();
				btnMapType.setSelected(type != BaiduMap.MAP_TYPE_NORMAL);
				BaiduMapHelper.changeMapType(mMapView.getMap(), type);
			}
			break;
		case R.id.markPanelClear:// 关闭标记海拔图表
			closeMarkPanel();
			break;
		case R.id.btn_location://回到当前位置
			if (mRidingTraceHelper != null) {
				mRidingTraceHelper.backCenter();
			}
			break;
		case R.id.btn_altitude://显示海拔图表
			showAltitudeChart();
			break;
		case R.id.btn_start://启动骑行
			// The first start tap opens the whitelist settings once instead of starting. Later
			// taps check that GPS is on and then require a logged-in user before doStart runs.
			if (!PreferenceUtils.hasShow(ShowType.white_list_setting)) {
				PreferenceUtils.setShowState(ShowType.white_list_setting, true);
				startActivity(new Intent(this, WhitelistSetting.class));
			} else if (HomeActivity.isGpsOpen()) {
				UserDoHelper.getInstance().userDo(this, new UserDoHelper.OnUserDoListener() {
					@Override
					public void logined() {
						doStart();
					}
				}, null, false);
			} else {
				HomeActivity.gotoGpsSetting();
			}
			break;
		case R.id.btn_tts_setting:
		case R.id.btn_map_tts_setting:
			Intent intent = new Intent(this, TtsSettingActivity.class);
			startActivity(intent);
			break;
		case R.id.map_bottom:
			// Closing the map is refused before the countdown ends or while a panel slide is
			// running; both panels slide back in from off-screen.
			if (canClick && !checkAnimFlag()) {
				if (closeAlphaAnim != null) {
					closeAlphaAnim.start();
				}
				closeView(tableTop, true, topHeight);
				closeView(tableBottom, false, -bottomHeight);
				isOpenMap = false;
			}
			break;
		case R.id.btn_road: //路书操作
			showBtnRoadDialog();
			break;
		case R.id.btn_pause: //手动暂停骑行
			if (canClick && !checkAnimFlag()) {
				doPause();
			}
			break;
		case R.id.btn_camera: //照相
			startCamera();
			break;
		case R.id.btn_continue: //取消暂停
			if (!checkAnimFlag()) {
				doContinue();
			}
			break;
		case R.id.btn_complete: //完成骑行
			// Repeated taps within 1000 ms are ignored. The ride is paused on screen and in
			// HomeActivity before completion is requested.
			if (Utils.isActionEnable(v.hashCode(), 1000) && !checkAnimFlag()) {//防重复点击
				try {
					doPause();
					HomeActivity.completeLocation();
				} catch (Exception e) {
					Log.e(e);
				}
			}
			break;
		case R.id.btn_up: //打开地图
			// Refused while a drag is in progress, so a drag that ends over the button does not
			// also open the map.
			if (canClick && !canScroll && !checkAnimFlag()) {
				if (openAlphaAnim != null) {
					openAlphaAnim.start();
				}
				openView(tableTop, true, -topHeight);
				openView(tableBottom, false, bottomHeight);
				isOpenMap = true;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * A manual pause: it resets the displayed speed to 0 and also tells HomeActivity to pause
	 * location tracking.
	 */
	private void doPause() {
		btnPause.setVisibility(View.GONE);
		showRestPanel();
		velocimeterView.setValue(0);
		page0DashboardRate.setText("0");
		page1HourSpeed.setText("0");
		startRest(false);

		HomeActivity.pauseLocation();
	}

	/**
	 * Reverses doPause: it restores the pause button, stops the pulse and resumes tracking.
	 */
	private void doContinue() {
		btnPause.setVisibility(View.VISIBLE);
		btnRestPanel.setVisibility(View.GONE);

		endRest();

		HomeActivity.continueLocation();
	}

	private void showRestPanel() {
		btnRestPanel.setVisibility(View.VISIBLE);

		// The camera guide appears only if it has not been seen yet and the riding guide is not
		// already showing, so the two never overlap.
		if (guidePanel != null && !PreferenceUtils.hasShow(ShowType.guide_riding_camera)
				&& (guideAnimate == null || guideAnimate.getVisibility() != View.VISIBLE)) {
			guideCamera.setVisibility(View.VISIBLE);
			guidePanel.setVisibility(View.VISIBLE);
		}
	}

	private void doComplete() {
		// If the distance is long enough, the detail screen opens with the ride JSON and the
		// session user's profile, and the ride is then saved. Otherwise a confirmation dialog
		// offers to give up the ride.
		if (mRidingTraceHelper.enoughDistance()) {
			Intent intent = new Intent(this, RidingRecordDetailActivity.class);
			intent.putExtra("need_coordinate", false);
			intent.putExtra("from_riding", true);
			intent.putExtra("data", mRidingTraceHelper.getJsonDataStr());

			UserSessionInfo userInfo = SessionManage.getSessionUserInfo();
			if (userInfo != null) {
				intent.putExtra("user_id", userInfo.getUserId());
				intent.putExtra("user_img", userInfo.getuImg());
				intent.putExtra("user_name", userInfo.getNickname());
				intent.putExtra("user_level", userInfo.getLevel());
				intent.putExtra("user_age", userInfo.getAge());
				intent.putExtra("user_sex", userInfo.getGender());
			}

			startActivity(intent);

			// Saving runs after the detail screen has been started.
			HomeActivity.onPauseSave(false);

			if (mRidingTraceHelper != null) {
				mRidingTraceHelper.saveData(0);
			}
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("亲，您的骑行距离太短啦，不能保存下来，确定要结束掉吗？");
			builder.setPositiveButton(R.string.common_btn_confirm, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if (dialog != null) {
						dialog.dismiss();
					}

					// Confirming abandons the ride through HomeActivity; cancelling only closes
					// the dialog.
					HomeActivity.giveUpRiding(false, 0);
				}
			});
			builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if (dialog != null) {
						dialog.dismiss();
					}
				}
			});
			builder.create().show();
		}
	}

	/**
	 * Highlights the dot for the current page. The table TTS button appears only on page 0 and
	 * only after a location fix.
	 */
	private void updateCircle(int index) {
		if (index == 0) {
			circle0.setImageResource(R.drawable.ic_circle_sel);
			circle1.setImageResource(R.drawable.ic_circle_nor);
			btnTtsSetting.setVisibility(HomeActivity.hasLocationSuccess() ? View.VISIBLE : View.GONE);
		} else {
			circle0.setImageResource(R.drawable.ic_circle_nor);
			circle1.setImageResource(R.drawable.ic_circle_sel);
			btnTtsSetting.setVisibility(View.GONE);
		}
	}

	/**
	 * Counts 3, 2, 1, GO and then starts. Trace: "3" shows at once; after 1 s countdownNum becomes
	 * 2; at 2 s it becomes 1; at 3 s it becomes 0 and "GO" shows; at 4 s it becomes −1 and the
	 * else branch reveals the dashboard and starts location.
	 */
	private void startRecord() {
		gpsLoadingPanel.setVisibility(View.GONE);
		countdownNum = 3;
		countdown.setVisibility(View.VISIBLE);
		countdown.setText("" + countdownNum);
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				countdownNum--;
				if (countdownNum >= 0) {
					if (countdownNum == 0) {
						countdown.setText("GO");
					} else {
						countdown.setText("" + countdownNum);
					}
					sendEmptyMessageDelayed(0, 1000);
				} else {
					btnPause.setVisibility(View.VISIBLE);
					countdown.setVisibility(View.GONE);
					circlePanel.setVisibility(View.VISIBLE);
					page0BottomPanel.setVisibility(View.VISIBLE);
					// Restores the page that was showing when the screen was last paused.
					viewPager.setCurrentItem(PreferenceUtils.getInt(RidingActivity.this, "riding_table_page_index"),
							false);
					dashboard.setVisibility(View.VISIBLE);
					velocimeterView.setVisibility(View.VISIBLE);
					btnTtsSetting.setVisibility(HomeActivity.hasLocationSuccess()
							&& viewPager.getCurrentItem() == 0 ? View.VISIBLE : View.GONE);
					// The hints are re-evaluated now that the loading panel and countdown are
					// gone.
					setDataRecoveryHint();
					setGpsReady();
					HomeActivity.startLocation();
					// Taps and drags are enabled only after location has been started.
					canClick = true;

					if (guidePanel != null) {
						if (PreferenceUtils.hasShow(ShowType.guide_riding)) {
							guidePanel.setVisibility(View.GONE);
						} else {
							if (guideAnimate != null) {
								((AnimationDrawable) guideAnimate.getBackground()).start();
							}
							guideAnimate.setVisibility(View.VISIBLE);
							guidePanel.setVisibility(View.VISIBLE);
						}
					}
				}
			}
		}.sendEmptyMessageDelayed(0, 1000);
	}

	/**
	 * A drag may start only after the countdown, while the map is closed and not closing, and only
	 * from a touch strictly between topY and bottomY.
	 */
	private boolean canMove(float y) {
		return canClick && !isOpenMap && !isCloseAnim && y > topY && y < bottomY;
	}

	/**
	 * Slides the view by y with a fill-after animation, and tags it true while moving so
	 * checkAnimFlag can block clicks. Because a TranslateAnimation moves only the drawing, the end
	 * handler moves the real layout off-screen (above the top or below the bottom) and hides the
	 * view.
	 */
	public void openView(final View view, final boolean isTop, int y) {
		if (view != null) {
			view.setTag(false);
			view.clearAnimation();
			TranslateAnimation animation = new TranslateAnimation(0, 0, 0, y);
			animation.setDuration(animDuration);
			animation.setFillEnabled(true);
			animation.setFillAfter(true);
			animation.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationStart(Animation anim) {
					view.setVisibility(View.VISIBLE);
					view.setTag(true);
				}

				@Override
				public void onAnimationRepeat(Animation anim) {
				}

				@Override
				public void onAnimationEnd(Animation anim) {
					view.setTag(false);
					view.clearAnimation();
					if (isTop) {
						// The top panel ends fully above the screen, from −topHeight to 0.
						view.layout(0, -topHeight, shape.width, 0);
					} else {
						view.layout(0, shape.height, shape.width, shape.height + bottomHeight);
					}
					view.setVisibility(View.GONE);
				}
			});
			view.startAnimation(animation);
		}
	}

	/**
	 * Animates the view from its off-screen offset back to 0, then lays it out at its home
	 * position: the top panel from 0 to topHeight, the bottom panel from height − bottomHeight to
	 * height.
	 */
	public void closeView(final View view, final boolean isTop, int y) {
		if (view != null) {
			view.setTag(false);
			view.clearAnimation();
			TranslateAnimation animation = new TranslateAnimation(0, 0, isTop ? -topHeight : bottomHeight, 0);
			animation.setDuration(animDuration);
			animation.setFillEnabled(true);
			animation.setFillAfter(true);
			animation.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationStart(Animation anim) {
					view.setVisibility(View.VISIBLE);
					view.setTag(true);
				}

				@Override
				public void onAnimationRepeat(Animation anim) {
				}

				@Override
				public void onAnimationEnd(Animation anim) {
					view.setTag(false);
					view.clearAnimation();
					if (isTop) {
						view.layout(0, 0, shape.width, topHeight);
					} else {
						view.layout(0, shape.height - bottomHeight, shape.width, shape.height);
					}
					view.setVisibility(View.VISIBLE);
				}
			});
			view.startAnimation(animation);
		}
	}

	/**
	 * True if any of the three views is tagged as mid-animation; a null tag counts as not
	 * animating.
	 */
	private boolean checkAnimFlag() {
		return ((tableTop.getTag() != null && (Boolean) tableTop.getTag())
				|| (tableBottom.getTag() != null && (Boolean) tableBottom.getTag()) || (mapBottom.getTag() != null && (Boolean) mapBottom
				.getTag()));
	}

	/**
	 * Goes through the map_bar click path so the same canClick and animation guards apply.
	 */
	public void closeMap() {
		mapBottom.performClick();
	}

	private boolean isRest() {
		return isResthint;
	}

	/**
	 * Sets the paused flag and starts the shared pulse on the hint, the pager and the map bar. The
	 * hint text distinguishes automatic from manual pause.
	 */
	private void startRest(boolean isAutoRest) {
		this.isResthint = true;
		if (restHint != null) {
			restHint.setText(isAutoRest ? "自动暂停中•••" : "暂停中•••");
			restHint.setVisibility(View.VISIBLE);
			restHint.startAnimation(twinkleAlphaAnim);
		}
		if (viewPager != null) {
			viewPager.startAnimation(twinkleAlphaAnim);
		}
		if (mapBottom != null) {
			mapBottom.startAnimation(twinkleAlphaAnim);
		}
	}

	/**
	 * After clearing the pause, setGpsReady brings back the "locating" hint if no fix has arrived
	 * yet.
	 */
	private void endRest() {
		this.isResthint = false;
		if (restHint != null) {
			restHint.clearAnimation();
			restHint.setVisibility(View.INVISIBLE);
			restHint.clearAnimation();
		}

		setGpsReady();

		if (viewPager != null) {
			viewPager.clearAnimation();
		}
		if (mapBottom != null) {
			mapBottom.clearAnimation();
		}
	}

	/**
	 * Returns true only if a visible guide overlay was dismissed; the back key uses this to stop
	 * there.
	 */
	public boolean checkGuideAnmi() {
		boolean flag = false;
		if (guidePanel != null && guidePanel.getVisibility() == View.VISIBLE) {
			guidePanel.performClick();
			flag = true;
		}
		return flag;
	}

	/**
	 * Prepares a watermark and then opens the camera. The watermark map uses the full parsed track
	 * once GPS is ready, otherwise the single first-fix location, otherwise null. When the
	 * watermark code reports it must wait, the camera opens after 1 s instead of 10 ms.
	 */
	private void startCamera() {
		if (mWatermarkMapView != null && mRidingTraceHelper != null) {
			String tag = WatermarkHelper.getWatermarkTag(System.currentTimeMillis());
			List<MyBDLocation> locations = null;
			if (gpsReady) {
				locations = RidingUtils.parseTrack(mRidingTraceHelper.ridingJson.track,
						mRidingTraceHelper.ridingJson.city, mRidingTraceHelper.ridingJson.citycode);
			} else if (loadLocation != null) {
				locations = new ArrayList<>();
				locations.add(loadLocation);
			}
			boolean needWait = WatermarkHelper.cutRidingWatermark(this, tag, mWatermarkMapView, locations);
			WatermarkHelper.location(this);

			// Values default to 0 when no ride JSON exists yet, so the watermark still has
			// numbers.
			double durationtime = 0;
			double distance = 0;
			double avgspeed = 0;
			if (mRidingTraceHelper.ridingJson != null) {
				durationtime = mRidingTraceHelper.ridingJson.durationtime;
				distance = mRidingTraceHelper.ridingJson.distance;
				avgspeed = mRidingTraceHelper.ridingJson.avgspeed;
			}
			mRidingWatermarkInfo = WatermarkHelper.createRidingWatermarkInfo(tag, 0, "0", "", "0", durationtime,
					distance, avgspeed);

			new Handler() {
				@Override
				public void handleMessage(Message msg) {
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

					// The camera opens only if some app handles the capture intent; otherwise
					// nothing happens and cameraPath keeps its previous value.
					if (intent.resolveActivity(getPackageManager()) != null) {
						File file = null;
						String path = StorageUtils.getAbsolutePath("/CameraImage/", StorageUtils.DEFAULT_FILE_SIZE);
						File dir = new File(path);
						if (!dir.exists()) {
							dir.mkdirs();
						}
						// The timestamped name gives a distinct JPEG for each capture taken in a
						// different second.
						String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date());
						file = new File(dir, timeStamp + ".JPEG");
						cameraPath = file.getAbsolutePath();
						intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
						startActivityForResult(intent, 0x43);
					}
				}
			}.sendEmptyMessageDelayed(0, needWait ? 1000 : 10);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 0x43) {
				// The media scan broadcast makes the new photo visible to gallery apps. The photo
				// is processed only if the watermark info built at capture time still exists.
				sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(cameraPath))));
				ArrayList<String> paths = new ArrayList<String>();
				paths.add(cameraPath);
				if (mRidingWatermarkInfo != null) {
					PhotoProcesActivity.startProces(this, paths, 0, false, mRidingWatermarkInfo,
							mRidingWatermarkInfo.tag, true);
				}
			}
		}
	}

	/**
	 * Restores the running-ride layout without a countdown. canClick is set before the saved map
	 * state is replayed, because the btnUp click is ignored while canClick is false.
	 */
	private void doRidingUnComplete() {
		gpsLoadingPanel.setVisibility(View.GONE);
		countdown.setVisibility(View.GONE);
		btnPause.setVisibility(View.VISIBLE);
		circlePanel.setVisibility(View.VISIBLE);
		page0BottomPanel.setVisibility(View.VISIBLE);
		viewPager.setCurrentItem(PreferenceUtils.getInt(this, "riding_table_page_index"), false);
		dashboard.setVisibility(View.VISIBLE);
		velocimeterView.setVisibility(View.VISIBLE);
		canClick = true;

		if (PreferenceUtils.getBoolean(this, "riding_is_open_map")) {
			btnUp.performClick();
		}
	}

	/**
	 * While the loading panel or countdown is visible, the hint is hidden. While paused, the hint
	 * is left alone because it holds the pause text. Otherwise "locating" shows until gpsReady is
	 * true.
	 */
	public void setGpsReady() {
		if (restHint != null) {
			if ((gpsLoadingPanel.getVisibility() != View.VISIBLE) && (countdown.getVisibility() != View.VISIBLE)) {
				if (!isResthint) {
					if (gpsReady) {
						restHint.setVisibility(View.INVISIBLE);
					} else {
						restHint.setText("正在定位•••");
						restHint.setVisibility(View.VISIBLE);
					}
				}
			} else {
				restHint.setVisibility(View.INVISIBLE);
			}
		}

	}

	/**
	 * Shown only after loading and the countdown are over, and only while recovery is incomplete.
	 */
	private void setDataRecoveryHint() {
		if (dataRecoveryHint != null) {
			if ((gpsLoadingPanel.getVisibility() != View.VISIBLE) && (countdown.getVisibility() != View.VISIBLE)) {
				dataRecoveryHint.setVisibility(isDataRecoveryComplete ? View.GONE : View.VISIBLE);
			} else {
				dataRecoveryHint.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every touch passes through onTouch first. Once a vertical drag is recognised, events are
		// consumed so the pager and buttons underneath do not also react.
		boolean flag = onTouch(ev);
		return (!flag) ? super.dispatchTouchEvent(ev) : flag;
	}

	public boolean onTouch(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Start coordinates are recorded only when a drag would be allowed; otherwise they
			// stay 0, which MOVE treats as "no drag".
			if (canMove(ev.getY())) {
				downX = ev.getX();
				downY = ev.getY();
			}
			// Re-enables the open-map button, since a previous drag may have removed its listener.
			btnUp.setOnClickListener(this);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (canScroll) {
				// 速度同步
				int bY = curY * bottomHeight / topHeight;
				// Any upward drag completes the open from where the panels are. With the numbers
				// above, the top panel travels a further −1196 and the bottom panel a further 362
				// to leave the screen.
				if (curY < 0) {
					openView(tableTop, true, -(topHeight + curY));
					openView(tableBottom, false, bottomHeight + bY);
					openAlphaAnim.start();
					isOpenMap = true;
				} else {
					closeView(tableTop, true, -curY);
					closeView(tableBottom, false, -bY);
				}
			} else {
				// A tap that never became a drag leaves the button listener in place so the click
				// still opens the map.
				btnUp.setOnClickListener(this);
			}

			downX = 0;
			downY = 0;
			canScroll = false;
			break;
		case MotionEvent.ACTION_MOVE:
			int y = (int) (ev.getY() - downY);
			int x = (int) (ev.getX() - downX);
			// A zero start coordinate means no allowed down was recorded. A drag is recognised
			// when the vertical movement beats the horizontal and exceeds 50 px; the button
			// listener is removed so lifting over it does not fire a click.
			if (downX != 0 && downY != 0 && canMove(downY)) {
				if (Math.abs(x) < Math.abs(y) && Math.abs(y) > 50) {
					canScroll = true;
					btnUp.setOnClickListener(null);
				}
			}

			if (canScroll) {
				curY = y;
				// Upward drags move the top panel up by curY and push the bottom panel down
				// proportionally. A downward drag snaps both back home and clamps curY to 0.
				if (curY <= 0) {
					tableTop.layout(0, curY, shape.width, curY + topHeight);
					tableBottom.layout(0, shape.height - curY * bottomHeight / topHeight - bottomHeight, shape.width, shape.height - curY
							* bottomHeight / topHeight);
				} else {
					tableTop.layout(0, 0, shape.width, topHeight);
					tableBottom.layout(0, shape.height - bottomHeight, shape.width, shape.height);
					curY = 0;
				}
			}
			break;
		}
		return canScroll;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is handled in priority order: dismiss the guide, close the altitude panel, close
		// the map, and only then finish the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (checkGuideAnmi()) {
				return true;
			}
			if (closeMarkPanel()) {
				return true;
			}
			if (isOpenMap) {
				closeMap();
				return true;
			}
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Serves the two pre-inflated pages. The same page0 and page1 instances are added each time,
	 * so destroyItem must remove them; adding a view that still has a parent throws.
	 */
	public class ViewPagerAdapter extends PagerAdapter {
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager treat every page as removed on a data change and
			// instantiate it again.
			return POSITION_NONE;
		}

		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			if (object != null && object instanceof View) {
				View view = (View) object;
				container.removeView(view);
			}
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Object object = null;
			switch (position) {
			case 0:
				container.addView(page0);
				object = page0;
				break;
			case 1:
				container.addView(page1);
				object = page1;
				break;
			default:
				break;
			}
			return object;
		}
	}

	/**
	 * Draws the first point and keeps it as the watermark fallback; the countdown starts only when
	 * asked. onCreate passes false.
	 */
	public void doFirstLocationSuccess(double lat, double lng, boolean needStarRecord) {
		if (mRidingTraceHelper != null) {
			mRidingTraceHelper.drawFirstTrace(new LatLng(lat, lng));

			loadLocation = new MyBDLocation();
			loadLocation.setLatitude(lat);
			loadLocation.setLongitude(lng);
		}

		if (needStarRecord) {
			startRecord();
		}
	}

	public void doLocationChange(Intent intent) {
		if (mRidingTraceHelper != null) {
			// The first location update flips GPS to ready and refreshes the hint exactly once.
			if (!gpsReady) {
				gpsReady = true;
				setGpsReady();
			}
			RidingJsonData ridingJsonData = intent.getParcelableExtra(RidingService.KEY_RIDING_JSON);
			double lat = intent.getDoubleExtra(RidingService.KEY_LATITUDE, 0);
			double lng = intent.getDoubleExtra(RidingService.KEY_LONGITUDE, 0);
			double speed = intent.getDoubleExtra(RidingService.KEY_CURRENT_SPEED, 0);
			boolean isEffectivePoint = intent.getBooleanExtra(RidingService.KEY_IS_EFFECTIVE_POINT, false);
			boolean isRest = intent.getBooleanExtra(RidingService.KEY_IS_REST, false);
			boolean needResetMap = intent.getBooleanExtra(RidingService.KEY_NEED_RESET_MAP, false);
			boolean isContinuePoint = intent.getBooleanExtra(RidingService.KEY_IS_COMTINUE_POINT, false);
			// The pause flag passed to the trace helper is this screen's own state from isRest(),
			// not the intent's rest extra.
			mRidingTraceHelper.onLocationChanged(new LatLng(lat, lng), ridingJsonData, isEffectivePoint, isRest(),
					needResetMap, isContinuePoint);

			updateData(ridingJsonData, speed);

			// When the service reports movement while the screen shows any pause, the ride resumes
			// through doContinue, which also tells HomeActivity to continue.
			if (!isRest && isRest()) {
				// 恢复骑行
				doContinue();
			}
		}
	}

	public void doDrawTrace(RidingJsonData ridingJsonData) {
		if (mRidingTraceHelper != null) {
			mRidingTraceHelper.drawLastTrack(ridingJsonData);
		}
	}

	/**
	 * Updates only after the trace helper exists, which initData guarantees once onCreate has run.
	 */
	public void doUpdateData(RidingJsonData ridingJsonData, double speed) {
		if (mRidingTraceHelper != null) {
			updateData(ridingJsonData, speed);
		}
	}

	public void doMoveCamera() {
		if (mRidingTraceHelper != null) {
			mRidingTraceHelper.moveToLastLocation();
		}
	}

	/**
	 * If the intent carries a final update, it is applied as an effective, non-rest point before
	 * completing; completion runs either way.
	 */
	public void doComplete(Intent intent) {
		boolean updateComplete = intent.getBooleanExtra(RidingService.KEY_UPDATE_COMPLETE, false);
		if (updateComplete && mRidingTraceHelper != null) {
			RidingJsonData ridingJsonData = intent.getParcelableExtra(RidingService.KEY_RIDING_JSON);
			double lat = intent.getDoubleExtra(RidingService.KEY_LATITUDE, 0);
			double lng = intent.getDoubleExtra(RidingService.KEY_LONGITUDE, 0);
			double speed = intent.getDoubleExtra(RidingService.KEY_CURRENT_SPEED, 0);
			mRidingTraceHelper.onLocationChanged(new LatLng(lat, lng), ridingJsonData, true, false, false, false);

			updateData(ridingJsonData, speed);
		}

		doComplete();
	}

	public void doDataRecovery(boolean isDataRecoveryComplete) {
		this.isDataRecoveryComplete = isDataRecoveryComplete;
		setDataRecoveryHint();
	}

	/**
	 * Same layout as doRidingUnComplete, plus redrawing the stored track and refreshing the
	 * figures. Here the TTS button depends only on the page, not on a location fix.
	 */
	private void resetView(RidingJsonData ridingJsonData, double speed, boolean isRest) {
		gpsLoadingPanel.setVisibility(View.GONE);
		countdown.setVisibility(View.GONE);
		btnPause.setVisibility(View.VISIBLE);
		circlePanel.setVisibility(View.VISIBLE);
		page0BottomPanel.setVisibility(View.VISIBLE);
		viewPager.setCurrentItem(PreferenceUtils.getInt(this, "riding_table_page_index"), false);
		dashboard.setVisibility(View.VISIBLE);
		velocimeterView.setVisibility(View.VISIBLE);
		btnTtsSetting.setVisibility(viewPager.getCurrentItem() == 0 ? View.VISIBLE : View.GONE);
		setDataRecoveryHint();
		setGpsReady();
		canClick = true;
		if (mRidingTraceHelper != null) {
			mRidingTraceHelper.drawLastTrack(ridingJsonData);
		}
		updateData(ridingJsonData, speed);
		// A restored pause mirrors doPause with the manual-pause text, but without calling
		// pauseLocation again.
		if (isRest) {
			btnPause.setVisibility(View.GONE);
			showRestPanel();
			velocimeterView.setValue(0);
			page0DashboardRate.setText("0");
			page1HourSpeed.setText("0");
			startRest(false);
		}
	}

	private void openFromRoadView(boolean isStarting) {
		// For a running ride, the map is opened through btnUp, whose canClick check passes because
		// the restore set it. Before a ride starts, canClick is false, so the panels are hidden
		// and the map bar faded in directly, and the start button is offered.
		if (isStarting) {
			btnUp.performClick();
			btnStart.setVisibility(View.GONE);
		} else {
			if (!isOpenMap) {
				tableTop.setVisibility(View.GONE);
				tableBottom.setVisibility(View.GONE);
				mapBottom.setVisibility(View.VISIBLE);
				openAlphaAnim.start();
			}
			btnStart.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Plays the start or back button animation, depending on HomeActivity.isSports. After 700 ms
	 * the ride starts; 150 ms later the home button text updates, the panels return and the map
	 * bar hides.
	 */
	private void doStart() {
		if (HomeActivity.isSports()) {
			btnStart.setBackgroundResource(R.drawable.btn_sport_back_anim);
			((AnimationDrawable) btnStart.getBackground()).start();
		} else {
			btnStart.setBackgroundResource(R.drawable.btn_sport_start_anim);
			((AnimationDrawable) btnStart.getBackground()).start();
		}
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					HomeActivity.startRiding(false);
					sendEmptyMessageDelayed(1, 150);
					break;
				case 1:
					HomeActivity.upDateHomeFragmentBtnText(true);
					btnStart.setVisibility(View.GONE);
					tableTop.setVisibility(View.VISIBLE);
					tableBottom.setVisibility(View.VISIBLE);
					closeAlphaAnim.start();
					break;
				default:
					break;
				}
			}
		}.sendEmptyMessageDelayed(0, 700);
	}

	// 添加路书
	private void addRoad() {
		// The flag tells the road list that it was opened during a ride.
		Intent intent = new Intent(RidingActivity.this, RoadListActivity.class);
		intent.putExtra("isFromRiding", true);
		startActivity(intent);
	}

	// 更新路书
	public void updateRoad() {
		// Brings the map forward if it is closed, lets the trace helper load the new route, and
		// invalidates the cached chart so the next altitude tap rebuilds it.
		if (!isOpenMap) {
			btnUp.performClick();
		}

		if (mRidingTraceHelper != null) {
			mRidingTraceHelper.updateRoad();
		}

		hasAltitudeChart = false;
	}

	/********************************* 添加路书 *************************************/
	private void showBtnRoadDialog() {
		// A bottom-styled dialog built from the custom button column below.
		AlertDialog dialog = new AlertDialog.Builder(this).create();
		View view = createDialogView(dialog);
		dialog.setView(view);
		dialog.setBottomStyle(true);
		dialog.show();
	}

	/**
	 * 根据需求创建对应对话框
	 * 
	 * @param dialog
	 * @return
	 */
	private View createDialogView(final AlertDialog dialog) {
		// Builds a column of 50 dp buttons. "New road" always appears; "delete road" appears only
		// when a route is loaded, and it also drops the cached chart. Cancel comes last. The 2 dp
		// and 7 dp bottom margins separate the groups.
		LinearLayout linearLayout = new LinearLayout(this);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setBackgroundResource(R.color.common_background);
		int height = Utils.dipDimensionInteger(50);
		LinearLayout.LayoutParams buttonLayoutParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
		buttonLayoutParams1.bottomMargin = Utils.dipDimensionInteger(2);
		LinearLayout.LayoutParams buttonLayoutParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
		buttonLayoutParams2.bottomMargin = Utils.dipDimensionInteger(7);
		LinearLayout.LayoutParams buttonLayoutParams3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
		AlertDialog.createDialogBtn(this, linearLayout, buttonLayoutParams1, "使用新路书", new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialog != null) {
					dialog.dismiss();
				}
				addRoad();
			}
		});
		if (mRidingTraceHelper != null && mRidingTraceHelper.hasRoad()) {
			TextView tvRoad = (TextView) AlertDialog.createDialogBtn(this, linearLayout, buttonLayoutParams2, "删除当前路书",
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (dialog != null) {
								dialog.dismiss();
							}
							mRidingTraceHelper.deleteRoad();
							hasAltitudeChart = false;
						}
					});
			tvRoad.setTextColor(getResources().getColor(R.color.common_red));
		}
		AlertDialog.createDialogBtn(this, linearLayout, buttonLayoutParams3, R.string.cancel, new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		});
		return linearLayout;
	}

	/********************************* 海拔图表 *************************************/
	private void showAltitudeChart() {
		// With a loaded route, the chart is built once from the route data and reused. Without a
		// route, it is rebuilt from the ride's own altitude on each tap, but only after more than
		// 1000 m; otherwise a toast explains.
		if (mRidingTraceHelper != null && mRidingTraceHelper.hasRoad()) {
			if (!hasAltitudeChart) {
				if (mRidingTraceHelper != null) {
					setChart(mRidingTraceHelper.roadData);
				}
				hasAltitudeChart = true;
			}
			markPanel.setVisibility(View.VISIBLE);
		} else if (mRidingTraceHelper != null && mRidingTraceHelper.ridingJson != null && mRidingTraceHelper.ridingJson.distance > 1000) {
			RoadData.CacheData cacheData = mRidingTraceHelper.getAltitude4Riding();
			setChart(cacheData);
			markPanel.setVisibility(View.VISIBLE);
		} else {
			ToastHelper.toastView("请先骑行1公里后再查看海拔!", Gravity.CENTER, Toast.LENGTH_SHORT);
		}
	}

	/**
	 * Returns whether a visible panel was closed, so the back key can stop there.
	 */
	private boolean closeMarkPanel() {
		boolean flag = false;
		if (markPanel != null && markPanel.getVisibility() == View.VISIBLE) {
			markPanel.setVisibility(View.GONE);
			flag = true;
		}
		return flag;
	}

	/**
	 * Null data or an empty point list leaves the chart as it was. The X axis ends at the distance
	 * in km.
	 */
	private void setChart(RoadData.CacheData chartData) {
		if (altitudeMarkLineChartHelper != null && chartData != null && !chartData.ridingChartInfoList.isEmpty()) {
			altitudeMarkLineChartHelper.setRidingChartInfoList(chartData.ridingChartInfoList);
			altitudeMarkLineChartHelper.setMaxX(chartData.distance / 1000);
			double maxHeight = chartData.maxheight;
			double minHeight = chartData.minheight;
			altitudeMarkLineChartHelper.setMaxY(maxHeight);
			// Top bound is the next multiple of 10 above |max|, with the sign restored, plus 10.
			// Example: max 123.4 gives 130 and then 140; max −5 gives −10 and then 0.
			int top = ((int) (Math.abs(maxHeight) / 10) + 1) * 10;
			top = maxHeight < 0 ? -top : top;
			top = top + 10;
			// Bottom bound rounds |min| down to a multiple of 10, adding 10 first for negatives,
			// then subtracts 10. Example: min 47.6 gives 40 and then 30; min −23 gives −30 and
			// then −40.
			int bottom = (int) (((minHeight < 0 ? 10 : 0) + Math.abs(minHeight)) / 10) * 10;
			bottom = minHeight < 0 ? -bottom : bottom;
			bottom = bottom - 10;
			// Equal bounds would leave an empty range, so the top is raised by 20.
			if (top == bottom) {
				top = top + 20;
			}
			altitudeMarkLineChartHelper.setYAxisInterval(top, bottom);
			altitudeMarkLineChartHelper.setData(0, R.drawable.altitude_fade);
			altitudeMarkLineChartHelper.initXAxis(Color.GRAY, 9f, 6);
			altitudeMarkLineChartHelper.initLeftAxis(Color.GRAY, 9f, 6, false);
			altitudeMarkLineChartHelper.setOnChartListener(new LineChartHelper.OnChartListener() {
				@Override
				public void onValueSelected(RidingChartInfo chartInfo) {
					if (chartInfo != null) {
						// Selecting a chart point shows its distance to one decimal place in km at
						// that point on the map.
						showInfoWindow(chartInfo.latLng, "里程" + MathUtils.formatDouble(chartInfo.distance, new DecimalFormat("#0.0")) + "km");
					}
				}

				@Override
				public void onChartGestureStart() {
				}

				@Override
				public void onChartGestureEnd() {
				}
			});
			altitudeMarkLineChartHelper.invalidate();
		}
	}

	/**
	 * Hides any earlier window first and reuses one lazily created TextView. Nothing is shown
	 * without a map, a position and non-empty text.
	 */
	private void showInfoWindow(LatLng latLng, String str) {
		if (mRidingTraceHelper != null && mRidingTraceHelper.baiduMap != null && latLng != null && !TextUtils.isEmpty(str)) {
			mRidingTraceHelper.baiduMap.hideInfoWindow();
			if (infoTextView == null) {
				infoTextView = new TextView(this);
				infoTextView.setBackgroundResource(R.drawable.white_top_bg);
				infoTextView.setTextColor(getResources().getColor(R.color.common_black));
				infoTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f);
			}
			infoTextView.setText(str);
			mInfoWindow = new InfoWindow(infoTextView, latLng, 0);
			mRidingTraceHelper.baiduMap.showInfoWindow(mInfoWindow);
		}
	}
}
