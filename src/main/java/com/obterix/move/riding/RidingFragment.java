/*
 * Runs the live riding screen: a map trace, a two-page data table that slides over the map, and
 * pause, continue and complete buttons. onCreateView builds the views and animations, starts and
 * binds RidingService, and registers RidingReceiver for ACTION_RIDING broadcasts. Once connected,
 * the service either reports a ride already in progress, which sets ready at once, or is asked to
 * start a countdown. The COUNTDOWN broadcast runs a three-second countdown that ends by setting
 * ready. Later broadcasts feed the map controller and the text fields, and FINISH opens the record
 * detail. The flags ready, expanded and touchLocked, plus each sliding view's Boolean tag, decide
 * which taps and key presses are acted on.
 */
package com.obterix.move.riding;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.c.a.m;
import com.github.glomadrian.velocimeterlibrary.VelocimeterView;
import com.obterix.move.R;
import com.obterix.move.dialog.CommonDialog;
import com.obterix.move.gps.GpsSignalHelper;
import com.obterix.move.home.BaseFragment;
import com.obterix.move.home.HomeActivity;
import com.obterix.move.systembar.StatusBar;
import com.obterix.move.systembar.SystemBarHelper;
import com.obterix.move.user.SessionManager;
import com.obterix.move.user.UserInfo;
import com.obterix.move.util.Dimens;
import com.obterix.move.util.LogUtil;
import com.obterix.move.util.NumberFormatter;
import com.obterix.move.util.PrefUtil;
import com.obterix.move.util.ScreenInfo;
import com.obterix.move.util.ServiceBinder;
import com.obterix.move.util.TextViewFactory;
import com.obterix.move.util.TimeFormatter;

import lexun.android.support.v4.view.ViewPager;

public class RidingFragment extends BaseFragment implements View.OnClickListener {

	private MapView mapView; // 地图控件

	HomeActivity homeActivity; // 主Activity句柄
	/**
	 * Null until onServiceConnected wraps the binder. It is cleared again on disconnect and in
	 * onDestroy.
	 */
	com.obterix.move.riding.RidingServiceApi ridingService; // 骑行服务

	RidingTraceHelper mapController; // 地图控制器

	// 地图信息框
	View mapBottom; // 底部框
	private ImageView gpsSignal; // GPS信号强度
	private ImageView gpsSignalTable; // 信息表中的GPS信号强度
	private TextView mapTime, mapDistance; // 时间 & 距离

	// 弹出信息表
	View tableTop, tableBottom; // 上部分, 下部分

	// 环形指示器
	View circlePanel; // 整个指示器控件
	private ImageView circleZero; // 环形1
	private ImageView circleOne; // 环形2

	// 图标表ViewPager
	ViewPager viewPager; // 滑动切换
	private View pageZero; // 首页
	TextView countdownText; // 开始骑行倒计时
	VelocimeterView velocimeter; // 首页车速表
	View dashboard; // 首页仪表盘(用于调整透明度)
	private View gpsLoadingPanel; // 首页定位信号
	private View restHint;

	View pageZeroBottomPanel; // 首页底部框
	private TextView pageZeroDashboardRate; // 首页车速
	private TextView pageZeroDashboardTime; // 首页时间
	private TextView pageZeroAverageRate; // 首页平均速度
	private TextView pageZeroDistance; // 首页距离
	private View tablePageOne; // 第二张图表
	private TextView pageOneHourSpeed; // 实时速度
	private TextView pageOneActivity; // 骑行活动量(积分)
	private TextView pageOneTime; // 骑行时间
	private TextView pageOneDistance; // 骑行距离
	private TextView pageOneAltitude; // 当前海拔
	private TextView pageOneClimb; // 累计爬升
	private TextView pageOneAverageRate; // 平均速度
	private TextView pageOneCalorie; // 热量

	// 底部按钮
	private View pauseButton; // 暂停按钮
	private View continueButton; // 继续按钮
	private View completeButton; // 完成按钮

	// 广播接收器
	private RidingReceiver receiver = null;

	/**
	 * Set true as soon as the bind is requested, before any connection arrives. stopRidingService
	 * unbinds only while it is true and then clears it, which keeps bind and unbind paired.
	 */
	private boolean serviceBound; // 是否已经绑定返回true
	private CommonDialog gpsDialog; // GPS信号弱弹框

	// 动画相关变量
	private long animationDuration = 800;
	Animation blinkAnimation; // 闪动
	com.c.a.d revealAnimator; // 下方底部向上动画
	private com.c.a.d hideAnimator; // 下方底部向下消失
	/**
	 * Reset to 3 by each startCountdown and lowered by one per tick; the countdown ends when it
	 * reaches 0.
	 */
	int countdownValue = 3; // 准备骑行倒计时
	/**
	 * Set after the first EVENT_COUNTDOWN broadcast so later ones do not restart the countdown;
	 * nothing in this class sets it back to false.
	 */
	boolean countdownStarted = false; // 运动开启前倒计时
	/**
	 * Set in onCreateView to status bar height plus 45dp; with a 60px bar at density 3 that is 60
	 * + 135 = 195.
	 */
	private int minY; // 最小滑动高度
	/**
	 * Set to screen height minus 108dp; at 1920px and density 3 that is 1920 - 324 = 1596.
	 * tableOffset takes the same value.
	 */
	private int maxY; // 最大滑动高度
	/**
	 * Distance for the table-top slides: slideViewOut moves tableTop to -tableOffset, and
	 * slideViewIn starts it from -tableOffset.
	 */
	int tableOffset; // 表的动画距离
	/**
	 * 161dp in pixels, e.g. 322px at density 2; used as the slide distance of tableBottom in both
	 * directions.
	 */
	int bottomOffset; // 底部框动画距离
	/**
	 * Stays false until the countdown ends or the connected service reports an ongoing ride. Until
	 * then map_bottom, btn_up, btn_pause, the back key and the drag zone are all ignored.
	 */
	boolean ready = false; // 是否可进行操作
	/**
	 * Set true by btn_up and false by map_bottom and by the back key; the back key acts only while
	 * it is true.
	 */
	public boolean expanded = false; // 是否展开
	/**
	 * Set true when the tableTop slide-in ends and false when a top slide-out ends. The back key
	 * sets it right away so a second press is ignored until its slide finishes.
	 */
	boolean touchLocked = false; // 是否锁定触摸
	float startX; // 起始点X坐标
	float startY; // 起始点Y坐标
	/**
	 * Read by isInDragZone; the end of the countdown sets it false.
	 */
	boolean dragLocked = false;

	// 全局屏幕信息
	ScreenInfo screenSize = ScreenInfo.getInstance();

	int state = 0;

	// 主Activity事件监听
	private HomeActivity.ActivityListener activityListener = new HomeActivity.ActivityListener() {

		@Override
		public void onActivityStop(HomeActivity activity) {
			// 关闭GPS弹出框
			if (homeActivity.gpsGuard != null) {
				homeActivity.gpsGuard.hide();
			}
		}

		@Override
		public void onKeyDown(HomeActivity activity, int keyCode, KeyEvent event) {
			// 如果弹出信息表格展开则收起
			if (dismissGuide()) {
				return;
			}
			// Needs the ride ready, input unlocked, expanded set by btn_up and no slide running.
			// It dims the dashboard to 32% alpha and repeats btn_up's slide-out.
			if (keyCode == KeyEvent.KEYCODE_BACK && ready && !touchLocked
					&& expanded && !isAnimating()) {
				if (dashboard != null) {
					dashboard.setAlpha(0.32f);
				}
				if (revealAnimator != null) {
					revealAnimator.a();
				}
				slideViewOut(tableTop, true, -tableOffset);
				slideViewOut(tableBottom, false, bottomOffset);
				touchLocked = true;
				expanded = false;
			}
		}
	};

	private ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			ridingService = null;
		}

		@Override
		public void onServiceConnected(ComponentName arg0, IBinder arg1) {
			// Wraps the raw binder. A null result goes to the else branch, which stops and unbinds
			// the service.
			ridingService = com.obterix.move.riding.RidingServiceApi.createInstance(arg1);
			try {
				// 如果已经进入开始骑行状态, 直接跳过
				if (ridingService != null) {
					// A ride already running, for example when the fragment is rebuilt mid-ride,
					// skips the countdown. No GPS check is queued in that case.
					if (ridingService.isRiding()) {
						ready = true;
						return;
					}

					// 通知服务启动跑步倒计时
					ridingService.startCountdown();
					// 延迟10秒判断GPS是否开启
					if (handler != null) {
						// Queues message 0 for the handler below. If the countdown broadcast
						// arrives within the 10 seconds, startCountdown removes this message and
						// the GPS dialog is never shown.
						handler.sendEmptyMessageDelayed(0, 10000);
					}
				} else {
					stopRidingService();
					LogUtil.error();
				}
			} catch (Exception e) {
				// Any failure while talking to the service tears down both the started and the
				// bound service.
				stopRidingService();
				LogUtil.error(e);
			}
		}
	};

	// 延迟启动Handler
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				// The message can arrive after the activity has started finishing; showing a
				// dialog then would use a dead window, so it returns early.
				if (homeActivity == null || homeActivity.isFinishing()) {
					return;
				}
				// 如果已经修改了传感器权限
				if (ridingService == null || !ridingService.getIsSensorReady()) {
					// 通知传感器就绪
					if (ridingService != null) {
						ridingService.setSensorReady(true);
					}
					if (ridingService == null || !ridingService.isRiding()) {
						// 如果GPS弱, 显示提示框
						if (gpsDialog == null) {
							showGpsWeakDialog();
						}
					}
				}
			} catch (Exception e) {
				LogUtil.error(e);
			}
		}
	};

	/**
	 * Must be called before onCreateView, which uses homeActivity for inflating pages, registering
	 * the listener and receiver, and starting the service.
	 */
	public void attachActivity(HomeActivity activity) {
		homeActivity = activity;
		super.fragmentName = "RidingFragment";
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@android.support.a.z ViewGroup container,
			@android.support.a.z Bundle savedInstanceState) {
		rootView = inflater
				.inflate(R.layout.fragment_riding, container, false);

		SystemBarHelper
				.applyStatusBarPaddingTop(rootView.findViewById(R.id.gps_signal));
		SystemBarHelper
				.applyStatusBarPadding(rootView.findViewById(R.id.table_top));

		// Order matters: initAnimations targets mapBottom, and setupMapController needs mapView,
		// both found in initMainViews. mapView.onCreate must come after the map controller is
		// built from it.
		initMainViews();
		initAnimations();
		setupMapController();
		mapView.onCreate(savedInstanceState);

		homeActivity.addListener(activityListener);

		// minY and maxY bound the vertical drag zone checked by isInDragZone.
		minY = StatusBar.getHeight() + Dimens.dpToPx(45);
		maxY = screenSize.height - Dimens.dpToPx(108);
		tableOffset = maxY;// 由于是移入动画, 这里的值为maxY
		bottomOffset = Dimens.dpToPx(161);

		// 启动后台服务
		startRidingService();

		// 注册广播接收器
		receiver = new RidingReceiver();
		// The receiver is registered on the activity, not the fragment, so onDestroy must
		// unregister it through homeActivity.
		IntentFilter filter = new IntentFilter();
		filter.addAction(RidingService.ACTION_RIDING);
		homeActivity.registerReceiver(receiver, filter);

		return rootView;
	}

	private void setupMapController() {
		// The GPS icons are set to OPEN only when gpsGuard exists and checkGps(false) passes.
		// Otherwise they keep their layout state until updateGpsSignal is called.
		mapController = new RidingTraceHelper(homeActivity, mapView.getMap());
		if (homeActivity.gpsGuard != null
				&& homeActivity.gpsGuard.checkGps(false)) {
			GpsSignalHelper.setState(gpsSignal, GpsSignalHelper.State.OPEN);
			GpsSignalHelper.setState(gpsSignalTable, GpsSignalHelper.State.OPEN);
		}
	}

	/** 地图信息框界面元素初始化 */
	private void initMainViews() {
		// 地图信息框
		initMapViews();
		// 底部弹出信息
		initTableViews();

		// 新手指引
		guidePanel = rootView.findViewById(R.id.guide_panel);
		guideAnimate = (ImageView) rootView.findViewById(R.id.guide_animate);
		guidePanel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Slides the guide up by 70% of the screen height, e.g. 1920 * 7 / 10 = 1344px. As
				// a top slide, it ends with the panel GONE and touchLocked cleared.
				slideViewOut(guidePanel, true, -(screenSize.height * 7 / 10));
			}
		});
	}

	/** 动画的初始化 */
	private void initAnimations() {
		// 闪动的透明度
		blinkAnimation = new AlphaAnimation(1f, 0.2f);
		blinkAnimation.setDuration(800);
		blinkAnimation.setInterpolator(new LinearInterpolator());

		// 重复次数无限
		blinkAnimation.setRepeatCount(Animation.INFINITE);
		blinkAnimation.setRepeatMode(Animation.REVERSE);

		// 下方底部向上动画
		revealAnimator = new com.c.a.d();
		// Built from mapBottom with a "translationY" value of 0 and "alpha" values 0 and 1,
		// lasting animationDuration, with MapBottomShowListener attached. Its a() is called
		// wherever the table slides out.
		revealAnimator.a(
				m.a(mapBottom, "translationY", new float[] { 0 }),
				m.a(mapBottom, "alpha",
						new float[] { 0, 1 }));
		revealAnimator.c(animationDuration);
		revealAnimator.a(new MapBottomShowListener(this));

		// 地图底部信息框向下消失动画
		hideAnimator = new com.c.a.d();
		// Mirror of revealAnimator: mapBottom "translationY" 95dp and "alpha" 1 to 0, with
		// MapBottomHideListener attached. Its a() is called when map_bottom is tapped and the
		// table slides in.
		hideAnimator
				.a(m.a(mapBottom, "translationY",
						new float[] { Dimens.dpToPx(95) }),
						m.a(mapBottom,
								"alpha", new float[] { 1, 0 }));
		hideAnimator.c(animationDuration);
		hideAnimator.a();
		// 动画结束监听
		hideAnimator.a(new MapBottomHideListener(this));
	}

	/** 地图及相关地图信息框界面元素初始化 */
	private void initMapViews() {
		// mapView must be assigned here before setupMapController and mapView.onCreate run in
		// onCreateView.
		mapView = (MapView) rootView.findViewById(R.id.map);

		// 地图左上方GPS信号标识
		gpsSignal = (ImageView) rootView.findViewById(R.id.gps_signal);

		// 左下方定位按钮
		rootView.findViewById(R.id.btn_location).setOnClickListener(this);

		// 底部地图信息框
		mapBottom = rootView.findViewById(R.id.map_bottom);
		mapBottom.setOnClickListener(this);
		// 底部地图信息框中的骑行时间
		mapTime = (TextView) rootView.findViewById(R.id.map_time);
		TextViewFactory.applyTypeface(mapTime);
		// 底部地图信息框中的骑行距离
		mapDistance = (TextView) rootView.findViewById(R.id.map_distance);
		TextViewFactory.applyTypeface(mapDistance);
	}

	/** 信息表及下方按钮界面元素初始化 */
	private void initTableViews() {
		// 数据列表上半部分
		tableTop = rootView.findViewById(R.id.table_top);
		// 休息提示
		restHint = rootView.findViewById(R.id.rest_hint);
		// 信息列表上部分的GPS信号标识
		gpsSignalTable = (ImageView) rootView.findViewById(R.id.gps_signal_table);
		// 骑行界面返回首页的按钮
		rootView.findViewById(R.id.back).setOnClickListener(this);

		// 循环指示器
		circlePanel = rootView.findViewById(R.id.circle_panel);
		// 循环指示器(0)
		circleZero = (ImageView) rootView.findViewById(R.id.circle_0);
		// 循环指示器(1)
		circleOne = (ImageView) rootView.findViewById(R.id.circle_1);
		// 更新循环指示器信息
		updateCircleIndicator(0);

		// ViewPager
		viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
		viewPager.setAdapter(new TablePagerAdapter());
		viewPager.a(1);
		viewPager.setDampingSupport(false);
		// Keeps the two indicator circles in step with the page shown; the initial call above
		// selects the first circle.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int index) {
				// 更新循环指示器信息
				updateCircleIndicator(index);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

		// 初始化首页信息框
		initDashboardPage();
		// 初始化详细信息表
		initDetailPage();

		// 上拉
		rootView.findViewById(R.id.btn_up).setOnClickListener(this);

		// 骑行界面底部信息框
		tableBottom = rootView.findViewById(R.id.table_bottom);

		// 暂停骑行按钮
		pauseButton = rootView.findViewById(R.id.btn_pause);
		pauseButton.setOnClickListener(this);
		// 继续骑行按钮
		continueButton = rootView.findViewById(R.id.btn_continue);
		continueButton.setOnClickListener(this);
		// 完成骑行按钮
		completeButton = rootView.findViewById(R.id.btn_complete);
		completeButton.setOnClickListener(this);
	}

	/** 第一张信息框表初始化 */
	private void initDashboardPage() {
		// 加载"首页"
		pageZero = View.inflate(homeActivity,
				R.layout.layout_riding_table_page_0, null);
		// 速度仪表盘
		velocimeter = (VelocimeterView) pageZero.findViewById(R.id.velocimeter);
		// 仪表盘(用于调整透明度)
		dashboard = pageZero.findViewById(R.id.dashboard);
		// 首页用于显示定位信息, 使用中转view, 切换界面的时候提示信息能够重现显示
		gpsLoadingPanel = pageZero.findViewById(R.id.gps_loading_panel);
		// 倒计时
		countdownText = (TextView) pageZero.findViewById(R.id.countdown);
		TextViewFactory.applyTypeface(countdownText);

		// 骑行界面底部关键数据的框
		pageZeroBottomPanel = pageZero.findViewById(R.id.page0_bottom_panel);

		// 首页底部信息车速
		pageZeroDashboardRate = (TextView) pageZero
				.findViewById(R.id.page0_dashboard_rate);
		TextViewFactory.applyTypeface(pageZeroDashboardRate);

		// 首页底部信息时间
		pageZeroDashboardTime = (TextView) pageZero
				.findViewById(R.id.page0_dashboard_time);
		TextViewFactory.applyTypeface(pageZeroDashboardTime);

		// 首页底部信息平均速度
		pageZeroAverageRate = (TextView) pageZero
				.findViewById(R.id.page0_average_rate);
		TextViewFactory.applyTypeface(pageZeroAverageRate);

		// 首页底部信息距离
		pageZeroDistance = (TextView) pageZero.findViewById(R.id.page0_distance);
		TextViewFactory.applyTypeface(pageZeroDistance);
	}

	/** 第二张详细信息表初始化 */
	private void initDetailPage() {
		// 加载layout布局文件 "page_1"
		tablePageOne = View.inflate(homeActivity,
				R.layout.layout_riding_table_page_1, null);
		// 时速
		pageOneHourSpeed = (TextView) tablePageOne
				.findViewById(R.id.page1_hour_speed);
		TextViewFactory.applyTypeface(pageOneHourSpeed);
		// 积分
		pageOneActivity = (TextView) tablePageOne
				.findViewById(R.id.page1_actiivty);
		TextViewFactory.applyTypeface(pageOneActivity);
		// 骑行时间
		pageOneTime = (TextView) tablePageOne.findViewById(R.id.page1_time);
		TextViewFactory.applyTypeface(pageOneTime);
		// 骑行距离
		pageOneDistance = (TextView) tablePageOne
				.findViewById(R.id.page1_distance);
		TextViewFactory.applyTypeface(pageOneDistance);
		// 海拔
		pageOneAltitude = (TextView) tablePageOne
				.findViewById(R.id.page1_altitude);
		TextViewFactory.applyTypeface(pageOneAltitude);
		// 累计爬升
		pageOneClimb = (TextView) tablePageOne.findViewById(R.id.page1_climb);
		TextViewFactory.applyTypeface(pageOneClimb);
		// 平均速度
		pageOneAverageRate = (TextView) tablePageOne
				.findViewById(R.id.page1_average_rate);
		TextViewFactory.applyTypeface(pageOneAverageRate);
		// 消耗热量
		pageOneCalorie = (TextView) tablePageOne.findViewById(R.id.page1_calorie);
		TextViewFactory.applyTypeface(pageOneCalorie);
	}

	@Override
	public void onResume() {
		super.onResume();
		// MapView needs the host's lifecycle calls forwarded to it, as onPause,
		// onSaveInstanceState and onDestroy do below.
		mapView.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		mapView.onPause();
		if (mapController != null) {
			mapController.pause();
		}
		if (viewPager != null) {
			// Stores viewPager.c() under the key "riding_table_page_index" each time the fragment
			// pauses.
			PrefUtil.putInt(homeActivity, "riding_table_page_index",
					viewPager.c());
		}
		if (tableTop != null) {
			// Resetting the tags to true means a slide whose end callback did not run before the
			// pause cannot keep isAnimating() returning true.
			tableTop.setTag(true);
		}
		if (tableBottom != null) {
			tableBottom.setTag(true);
		}
		if (mapBottom != null) {
			mapBottom.setTag(true);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	public void onDestroy() {
		// Teardown order: drop the activity listener, then release the map, then stop and unbind
		// the service, then unregister the receiver.
		homeActivity.removeListener(activityListener);

		// 清理地图组件
		mapView.onDestroy();
		if (mapController != null) {
			mapController.release();
		}

		// 停止后台服务
		if (ridingService != null || serviceBound) {
			// The service is stopped and unbound if it was bound or connected. The receiver is
			// unregistered afterwards regardless.
			stopRidingService();
			ridingService = null;
		}

		// 注销广播接收器
		if (receiver != null) {
			homeActivity.unregisterReceiver(receiver);
			receiver = null;
		}

		super.onDestroy();
	}


	/** 判断是否可进行动画(满足MapBottom,TableTop,tableBottom全在拉长)的方法 */
	private boolean isAnimating() {
		// A view counts as animating while its tag is Boolean false. The slide methods set the tag
		// to false when a slide starts and to true in onAnimationEnd. onPause resets all three
		// tags to true. A missing tag reads as not animating.
		if ((tableTop.getTag() != null && !(Boolean) tableTop.getTag())
				|| (tableBottom.getTag() != null && !(Boolean) tableBottom
						.getTag())
				|| (mapBottom.getTag() != null && !(Boolean) mapBottom.getTag())) {
			return true;
		}
		return false;
	}

	public void triggerMapBottomClick() {
		// Goes through onClick's map_bottom case, so the ready and isAnimating checks still apply.
		mapBottom.performClick();
	}

	/**
	 * 启动后台服务
	 */
	private void startRidingService() {
		Intent intent = new Intent(homeActivity.getApplicationContext(),
				RidingService.class);
		// The service is started as well as bound, so stopRidingService must both stop it and
		// unbind it.
		homeActivity.startService(intent);
		if (!serviceBound) {
			ServiceBinder.getInstance().bind(homeActivity,
					RidingService.class, null, serviceConnection,
					Context.BIND_AUTO_CREATE, true);
			serviceBound = true;
		}
		// 延迟启动服务, 如果服务没有初始完成, 默认提示GPS弱, 无法连接
		if (handler != null) {
			// Fallback timer: if the service has not reached the countdown within 25 s, the
			// handler shows the GPS-weak dialog. startCountdown cancels this message.
			handler.sendEmptyMessageDelayed(0, 25000);
		}
	}

	/**
	 * 停止后台服务
	 */
	private void stopRidingService() {
		Intent intent = new Intent(homeActivity.getApplicationContext(),
				RidingService.class);
		// Called after a failed connection, from the GPS-weak dialog's button, and from onDestroy.
		homeActivity.stopService(intent);
		if (serviceBound) {
			ServiceBinder.getInstance().unbind(homeActivity, RidingService.class,
					serviceConnection, true);
			serviceBound = false;
		}
	}

	/** 结束骑行的方法 */
	public void finishRide(Boolean record, int rating) {
		// 如果满足记录成绩
		if (record) {
			// 保存骑行记录
			if (mapController != null) {
				mapController.saveRecord(rating);
			}
		}
		// 切换页面
		homeActivity.switchPage(2);

		// 通知主页面骑行结束
		homeActivity.onRideStopped();

		// 关闭GPS提示
		if (homeActivity.gpsGuard != null) {
			homeActivity.gpsGuard.hide();
		}

		// 通知后台服务骑行结束
		try {
			if (ridingService != null) {
				ridingService.stopRiding();
			}
		} catch (Exception e) {
			LogUtil.error(e);
		}
	}

	/** 更新GPS信号强度 */
	public void updateGpsSignal(GpsSignalHelper.State state) {
		// Both icons get the same state so the map view and the expanded table always agree.
		GpsSignalHelper.setState(gpsSignal, state);
		GpsSignalHelper.setState(gpsSignalTable, state);
	}

	/** 更新行程数据 */
	public void updateRideData(RidingJsonData data, double speed) {
		if (data == null) {
			return;
		}
		try {
			// durationtime is treated as seconds and passed to TimeFormatter in milliseconds, e.g.
			// 125.5 becomes 125500.
			String duration = TimeFormatter.format((long) (data.durationtime * 1000));
			mapTime.setText(duration);
			pageZeroDashboardTime.setText(duration);
			pageOneTime.setText(duration);

			// Distance goes in as metres and is shown as kilometres, e.g. 2350 becomes 2.35 before
			// formatting.
			String totalDistance = NumberFormatter.format(data.distance / 1000d, true);
			mapDistance.setText(totalDistance);
			pageZeroDistance.setText(totalDistance);
			pageOneDistance.setText(totalDistance);

			// Speeds are multiplied by 3.6, the factor from metres per second to kilometres per
			// hour, e.g. 5 becomes 18.
			String averageSpeed = NumberFormatter.format(data.avgspeed * 3.6, true);
			pageZeroAverageRate.setText(averageSpeed);
			pageOneAverageRate.setText(averageSpeed);

			String actualSpeed = NumberFormatter.format(speed * 3.6, true);
			// The velocimeter gets the formatted string parsed back, so the dial and the text show
			// the same rounded number. If parsing throws, the catch skips every field after this
			// point for this update.
			velocimeter.setValue(Float.parseFloat(actualSpeed));
			pageZeroDashboardRate.setText(actualSpeed);
			pageOneHourSpeed.setText(actualSpeed);

			String scoreStr = NumberFormatter.format(data.score);
			pageOneActivity.setText(scoreStr);

			String heightStr = NumberFormatter.format(data.endheight);
			pageOneAltitude.setText(heightStr);

			String climbStr = NumberFormatter.format(data.cumulativerise);
			pageOneClimb.setText(climbStr);

			String calorieStr = NumberFormatter.format(data.calories);
			pageOneCalorie.setText(calorieStr);
		} catch (Exception e) {
			LogUtil.error();
		}
	}

	/** 把当前显示状态改为暂停状态 */
	public void showPausedState() {
		pauseButton.setVisibility(View.GONE);
		continueButton.setVisibility(View.VISIBLE);
		completeButton.setVisibility(View.VISIBLE);
		pageZeroDashboardRate.setText("0");
		pageOneHourSpeed.setText("0");
		showRestHint();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.map_bottom:
			// Slides the table top and bottom in over the map. At the end mapBottom is hidden and
			// touchLocked is set.
			if (ready && !isAnimating()) {
				if (hideAnimator != null) {
					hideAnimator.a();
				}
				slideViewIn(tableTop, true, tableOffset);
				slideViewIn(tableBottom, false, -bottomOffset);
				expanded = false;
			}
			break;
		case R.id.btn_up:
			// touchLocked blocks this until the back key or a top slide-out has cleared it.
			if (ready && !touchLocked && !isAnimating()) {
				if (revealAnimator != null) {
					revealAnimator.a();
				}
				slideViewOut(tableTop, true, -tableOffset);
				slideViewOut(tableBottom, false, bottomOffset);
				expanded = true;
			}
			break;
		case R.id.btn_location:
			if (mapController != null) {
				mapController.locateMe();
			}
			break;
		case R.id.back:
			homeActivity.switchPage(2);
			break;
		case R.id.btn_complete:
			// Acts only when Dimens.isDebounced allows this button's hashCode within a 1000 ms
			// window and no slide is running.
			if (!Dimens.isDebounced(v.hashCode(), 1000) || isAnimating()) {
				return;
			}
			try {
				ridingService.completeRiding();
			} catch (Exception e) {
				LogUtil.error(e);
			}
			break;
		case R.id.btn_continue:
			// Unlike pause, continue does not check ready; only a running slide blocks it.
			if (isAnimating()) {
				return;
			}
			resumeRide();
			break;
		case R.id.btn_pause:
			if (ready && !isAnimating()) {
				pauseRide();
			}
			break;
		}
	}

	private void pauseRide() {
		// The UI switches to paused first. A RemoteException from the service is logged and the
		// paused UI stays.
		pauseButton.setVisibility(View.GONE);
		continueButton.setVisibility(View.VISIBLE);
		completeButton.setVisibility(View.VISIBLE);

		pageZeroDashboardRate.setText("0");
		pageOneHourSpeed.setText("0");
		showRestHint();

		try {
			ridingService.pauseRiding();
		} catch (RemoteException e) {
			LogUtil.error(e);
		}
	}

	private void resumeRide() {
		// Also called by the receiver when the service reports not running while the rest hint
		// shows, and by the cancel button of the too-short dialog.
		pauseButton.setVisibility(View.VISIBLE);
		continueButton.setVisibility(View.GONE);
		completeButton.setVisibility(View.GONE);
		hideRestHint();

		try {
			ridingService.resumeRiding();
		} catch (RemoteException e) {
			LogUtil.error(e);
		}
	}

	/** 打开骑行记录详情 */
	private void openRecordDetail() {
		// When canSave is false, a dialog offers two choices: confirm ends the ride without
		// saving, and cancel resumes riding. Nothing is opened in that case.
		boolean valid = mapController.canSave();
		if (!valid) {
			CommonDialog.Builder builder = new CommonDialog.Builder(homeActivity);
			builder.setMessage("\u4eb2\uff0c\u60a8\u7684\u9a91\u884c\u8ddd\u79bb\u592a\u77ed\u5566\uff0c\u4e0d\u80fd\u4fdd\u5b58\u4e0b\u6765\uff0c\u786e\u5b9a\u8981\u7ed3\u675f\u6389\u5417\uff1f");
			builder.setPositiveButton(R.string.common_btn_confirm,new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finishRide(false, 0);
				}
			});
			
			builder.setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					resumeRide();
					dialog.dismiss();
				}
			});
			
			CommonDialog ad = builder.create();
			ad.show();
			return;
		}
		Intent intent = new Intent(homeActivity, RidingRecordDetailActivity.class);
		intent.putExtra("from_riding", true);
		intent.putExtra("data", mapController.getRecordData());
		// User extras are added only when a session user exists; the detail activity then gets the
		// record data alone.
		UserInfo user = SessionManager.getCurrentUser();
		if (user != null) {
			intent.putExtra("user_id", user.getId());
			intent.putExtra("user_img", user.getImage());
			intent.putExtra("user_name", user.getName());
			intent.putExtra("user_level", user.getLevel());
			intent.putExtra("user_age", user.getAge());
			intent.putExtra("user_sex", user.getSex());
		}
		homeActivity.startActivity(intent);
		// 清理骑行相关的按钮等
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				finishRide(false, 0);
			}
		}.sendEmptyMessageDelayed(0, 500);
	}

	/** 更新循环指示器 */
	private void updateCircleIndicator(int index) {
		// Index 0 selects the first circle; any other index selects the second.
		if (index == 0) {
			circleZero.setImageResource(R.drawable.ic_circle_sel);
			circleOne.setImageResource(R.drawable.ic_circle_nor);
		} else {
			circleZero.setImageResource(R.drawable.ic_circle_nor);
			circleOne.setImageResource(R.drawable.ic_circle_sel);
		}
	}

	/**
	 * 开始运动前数字倒计时
	 */
	private void startCountdown() {
		if (handler != null) {
			// Cancels both pending GPS checks (the 10 s and 25 s messages) and closes any GPS-weak
			// dialog already showing.
			handler.removeMessages(0);
			// 关闭GPS弱提示框
			if (gpsDialog != null) {
				gpsDialog.dismiss();
				gpsDialog = null;
			}
		}

		// 隐藏定位动画
		gpsLoadingPanel.setVisibility(View.GONE);
		// 显示倒计时数字
		countdownValue = 3;
		countdownText.setVisibility(View.VISIBLE);
		// Trace: 3 is shown now; after 1 s the value drops to 2, after 2 s to 1, and after 3 s it
		// reaches 0. At 0 the text hides and ready becomes true, about three seconds after the
		// call.
		countdownText.setText(countdownValue + "");
		// 延迟一秒刷新
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				countdownValue--;
				if (countdownValue > 0) {
					countdownText.setText(countdownValue + "");
					sendEmptyMessageDelayed(0, 1000);
				} else {
					// 隐藏倒计时后显示表数据
					countdownText.setVisibility(View.GONE);
					// 允许滑动
					dragLocked = false;
					ready = true;
				}
			}
		}.sendEmptyMessageDelayed(0, 1000);
	}

	/** 是否在数据框拉伸范围内 */
	private boolean isInDragZone(float y) {
		// The y bounds are exclusive: with minY 195 and maxY 1596, y = 195 fails and y = 196
		// passes.
		if (homeActivity.pageId == 99 && ready
				&& !expanded && !dragLocked && y > minY && y < maxY) {
			return true;
		}
		return false;
	}

	/***
	 * 滑动隐藏动画
	 * 
	 * @param view
	 *            View
	 * @param top
	 *            boolean
	 * @param offset
	 *            int
	 */
	public void slideViewOut(final View view, final boolean top, int offset) {
		if (view != null) {
			// 避免快速点击出现bugs
			view.setTag(false);
			view.clearAnimation();
			TranslateAnimation ta = new TranslateAnimation(0, 0, 0, offset);
			ta.setDuration(animationDuration);
			ta.setFillEnabled(true);
			ta.setFillAfter(true);
			ta.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation arg0) {
				}

				@Override
				public void onAnimationRepeat(Animation arg0) {
				}

				@Override
				public void onAnimationEnd(Animation arg0) {
					// A top slide-out ends with the view GONE and input unlocked; a bottom
					// slide-out brings mapBottom back.
					if (top) {
						view.setVisibility(View.GONE);
						touchLocked = false;
					} else {
						mapBottom.setVisibility(View.VISIBLE);
					}
					view.setTag(true);
				}
			});
			view.startAnimation(ta);
		}
	}

	/***
	 * 滑动显示动画
	 * 
	 * @param view
	 *            View
	 * @param top
	 *            boolean
	 * @param offset
	 *            int
	 */
	public void slideViewIn(final View view, final boolean top, int offset) {
		if (view != null) {
			// 避免快速点击出现bugs
			view.setTag(false);
			view.clearAnimation();
			// The start position is chosen by top: -tableOffset for the table top, bottomOffset
			// otherwise, and the view slides back to 0.
			int offsetY = top ? -tableOffset : bottomOffset;
			TranslateAnimation ta = new TranslateAnimation(0, 0, offsetY, 0);
			ta.setDuration(animationDuration);
			ta.setFillEnabled(true);
			ta.setFillAfter(true);
			ta.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation arg0) {
				}

				@Override
				public void onAnimationRepeat(Animation arg0) {
				}

				@Override
				public void onAnimationEnd(Animation arg0) {
					// A top slide-in ends with the view VISIBLE and touchLocked set; a bottom
					// slide-in hides mapBottom.
					if (top) {
						view.setVisibility(View.VISIBLE);
						touchLocked = true;
					} else {
						mapBottom.setVisibility(View.GONE);
					}
					view.setTag(true);
				}
			});
			view.startAnimation(ta);
		}
	}

	/** 指引面板 */
	View guidePanel;
	ImageView guideAnimate;

	/**
	 * Passed to mapController.updateTrack and used by the receiver to decide whether to switch the
	 * UI back out of the paused state.
	 */
	final boolean isRestHintVisible() {
		return restHint != null
				&& restHint.getVisibility() == View.VISIBLE;
	}
	
	private void showRestHint() {
		if (restHint != null) {
			restHint.setVisibility(View.VISIBLE);
			// The same blinkAnimation runs on both the hint and the pager, so hideRestHint clears
			// both.
			restHint.startAnimation(blinkAnimation);
		}
		if (viewPager != null) {
			viewPager.startAnimation(blinkAnimation);
		}
	}

	private void hideRestHint() {
		if (restHint != null) {
			restHint.clearAnimation();
			restHint.setVisibility(View.INVISIBLE);
		}
		if (viewPager != null) {
			viewPager.clearAnimation();
		}
	}

	public boolean dismissGuide() {
		if (guidePanel != null && guidePanel.getVisibility() == View.VISIBLE) {
			// performClick runs the guide panel's listener, which slides the panel away. The true
			// result stops the key handler from acting further.
			guidePanel.performClick();
			return true;
		}
		return false;
	}

	/** 广播接收器 */
	public class RidingReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (RidingService.ACTION_RIDING.equals(intent.getAction())) {
				// A missing event type reads as -1.
				int eventType = intent.getIntExtra(RidingService.EXTRA_EVENT_TYPE,
						-1);
				if (eventType == RidingService.EVENT_COUNTDOWN) {
					// Only the first countdown broadcast starts the countdown.
					if (!countdownStarted) {
						startCountdown();
						countdownStarted = true;
					}
				} else if (eventType == RidingService.EVENT_UPDATE) {
					if (mapController == null) {
						return;
					}
					RidingJsonData data = intent.getParcelableExtra(RidingService.EXTRA_RIDE_DATA);
					// Missing coordinates or speed read as 0 and missing flags as false, so a bare
					// update still reaches updateTrack with point (0, 0).
					double lat = intent.getDoubleExtra(RidingService.EXTRA_LATITUDE, 0);
					double lng = intent.getDoubleExtra(RidingService.EXTRA_LONGITUDE, 0);
					double speed = intent.getDoubleExtra(RidingService.EXTRA_SPEED, 0);
					boolean paused = intent.getBooleanExtra(RidingService.EXTRA_PAUSED, false);
					boolean running = intent.getBooleanExtra(RidingService.EXTRA_RUNNING, false);
					// 补点
					boolean completion = intent.getBooleanExtra(RidingService.EXTRA_COMPLETION, false);
					boolean first = intent.getBooleanExtra(RidingService.EXTRA_FIRST, false);
					mapController.updateTrack(new LatLng(lat, lng), data, paused, isRestHintVisible(), completion, first);
					// 更新数据
					updateRideData(data, speed);
					// If the service reports not running while the rest hint shows, the UI returns
					// to the riding state; resumeRide also calls resumeRiding on the service.
					if(!running && isRestHintVisible()) {
						resumeRide();
					}
				} else if (eventType == RidingService.EVENT_LOCATION) {
					if (mapController == null) {
						return;
					}
					double lat = intent.getDoubleExtra(RidingService.EXTRA_LATITUDE, 0);
					double lng = intent.getDoubleExtra(RidingService.EXTRA_LONGITUDE, 0);
					// 加点
					mapController.addLocation(new LatLng(lat, lng));
				} else if (eventType == RidingService.EVENT_DATA) {
					RidingJsonData data = intent.getParcelableExtra(RidingService.EXTRA_RIDE_DATA);
					double speed = intent.getDoubleExtra(RidingService.EXTRA_SPEED, 0);
					// 更新数据
					updateRideData(data, speed);
				} else if (eventType == RidingService.EVENT_PAUSE) {
					// 暂停时画面切换
					showPausedState();
				} else if (eventType == RidingService.EVENT_RESUME) {
					if (mapController != null) {
						mapController.reset();
					}
				} else if (eventType == RidingService.EVENT_FINISH) {
					// A final point is recorded as paused, with completion and first false, only
					// when EXTRA_SAVE_POINT is set. The record detail opens in every case.
					if (intent.getBooleanExtra(RidingService.EXTRA_SAVE_POINT, false)
							&& mapController != null) {
						// 保存点
						RidingJsonData data = intent.getParcelableExtra(RidingService.EXTRA_RIDE_DATA);
						double lat = intent.getDoubleExtra(RidingService.EXTRA_LATITUDE, 0);
						double lng = intent.getDoubleExtra(RidingService.EXTRA_LONGITUDE, 0);
						double speed = intent.getDoubleExtra(RidingService.EXTRA_SPEED, 0);
						mapController.updateTrack(new LatLng(lat, lng), data, true, false, false, false);
						// 更新数据
						updateRideData(data, speed);
					}
					// 打开详细页
					openRecordDetail();
				} else if (eventType == RidingService.EVENT_GPS_ERROR) {
					// GPS errors are shown in a separate dialog-styled activity started from
					// homeActivity.
					Intent d = new Intent(homeActivity,RidingGpsErrorDialogActivity.class);
					homeActivity.startActivity(d);
				}
			}
		}
	}

	/** 图标表滑动切换 */
	public class TablePagerAdapter extends lexun.android.support.v4.view.f {
		@Override
		public boolean a(View view, Object arg1) {
			return view == arg1;
		}

		@Override
		public int a(Object object) {
			// 始终重建页面
			return -2;
		}

		@Override
		public int a() {
			return 2;
		}

		@Override
		public void a(ViewGroup container, int position, Object object) {
			if (object != null && object instanceof View) {
				// The page views are long-lived fields that get added again later. They must be
				// detached here, because adding a view that still has a parent throws
				// IllegalStateException.
				container.removeView((View) object);
			}
		}

		@Override
		public Object a(ViewGroup container, int position) {
			View view = null;
			// Position 0 attaches pageZero and position 1 attaches tablePageOne; any other
			// position adds nothing and returns null.
			switch (position) {
			case 0:
				container.addView(pageZero);
				view = pageZero;
				break;
			case 1:
				container.addView(tablePageOne);
				view = tablePageOne;
				break;
			default:
				break;
			}
			return view;
		}
	}

	/** 提示GPS弱 */
	final void showGpsWeakDialog() {
		// The dialog is kept in gpsDialog so the handler does not show a second one and
		// startCountdown can dismiss it. Its positive button stops the service and switches page.
		CommonDialog.Builder builder = new CommonDialog.Builder(homeActivity);
		builder.setMessage("GPS\u4fe1\u53f7\u592a\u5f31\uff0c\u8bf7\u79fb\u52a8\u4e0b\u5f53\u524d\u4f4d\u7f6e\uff0c\u5c3d\u91cf\u5230\u7a7a\u65f7\u7684\u4f4d\u7f6e\u518d\u91cd\u8bd5\u5f00\u59cb\u8fd0\u52a8\u3002");
		builder.setPositiveButton("\u597d\u7684", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 关闭后台服务
				stopRidingService();
				// 关闭当前页面
				homeActivity.switchPage(2);
			}
		});
		gpsDialog = builder.create();
		gpsDialog.show();
	}
}
