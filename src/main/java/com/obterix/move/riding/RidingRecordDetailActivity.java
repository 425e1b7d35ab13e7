/*
 * Shows one riding record: the rider header, a map with the coloured track and start/end markers,
 * summary figures, speed and altitude charts, and actions to delete or give up, upload, share and
 * watermark-share. The record comes either from the intent's JSON extra, parsed in initData, or,
 * when need_pull is set, from a server request whose JSON is decoded, converted to map coordinates
 * on a background task and then rendered. setData fills the views, and on a complete load
 * drawTrace fills `list` and the bounds `builder`. moveCamera, zoom and setChart all read those
 * two, so charts can only be computed after the trace is drawn. Lifecycle calls are forwarded to
 * both map views, and sharing composes a bitmap from the page and a map screenshot, cached in
 * shareData.
 */
package com.obterix.move.riding;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.github.mikephil.charting.charts.LineChart;
import com.obterix.move.ActivityManager;
import com.obterix.move.BaseActivity;
import com.obterix.move.R;
import com.obterix.move.RequestConst;
import com.obterix.move.account.AccountCenterActivity;
import com.obterix.move.chart.LineChartHelper;
import com.obterix.move.chart.RidingChartInfo;
import com.obterix.move.dialog.AlertDialog;
import com.obterix.move.drawable.BitmapHelper;
import com.obterix.move.home.HomeActivity;
import com.obterix.move.image.selector.ImageSelectorActivity;
import com.obterix.move.level.LevelUtils;
import com.obterix.move.map.baidu.BaiduMapHelper;
import com.obterix.move.map.baidu.CoordinateUtils;
import com.obterix.move.map.baidu.MyBDLocation;
import com.obterix.move.netprotocol.ResultData;
import com.obterix.move.netprotocol.RidingListData;
import com.obterix.move.netprotocol.RidingUploadData;
import com.obterix.move.photo.RidingWatermarkInfo;
import com.obterix.move.photo.WatermarkHelper;
import com.obterix.move.pullover.DataPullover;
import com.obterix.move.pullover.DrawablePullover;
import com.obterix.move.pullover.OnPullDataListener;
import com.obterix.move.road.RoadHelper;
import com.obterix.move.sessionmanage.SessionManage;
import com.obterix.move.setting.SettingContent;
import com.obterix.move.share.ShareDialogHelper;
import com.obterix.move.systembar.SystemBarHelper;
import com.obterix.move.umeng.ShareHelper;
import com.obterix.move.util.DateUtils;
import com.obterix.move.util.FileUtil;
import com.obterix.move.util.FontsOverride;
import com.obterix.move.util.Log;
import com.obterix.move.util.MathUtils;
import com.obterix.move.util.Shape;
import com.obterix.move.util.ToastHelper;
import com.obterix.move.util.URLEmender;
import com.obterix.move.util.Utils;
import com.obterix.move.util.storage.StorageUtils;
import com.obterix.move.view.StyleAvatarView;
import com.obterix.move.netprotocol.BaseNdData;

import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * @desc : 骑行记录详细
 */
public class RidingRecordDetailActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * With need_pull also set, the data extra is parsed and shown at once without the track, while
	 * the full record is fetched.
	 */
	public static final String PARAMS_NEED_PRELOADING = "need_preloading";
	
	/**
	 * When true, the parsed data extra is converted to map coordinates before it is used.
	 */
	public static final String PARAMS_NEED_COORDINATE = "need_coordinate";
	/**
	 * When true, the record is fetched by record_id, and an id of zero or less makes initData fail
	 * so the activity finishes.
	 */
	public static final String PARAMS_NEED_PULL = "need_pull";
	public static final String PARAMS_RECORD_ID = "record_id";

	/**
	 * from_riding marks a ride that has just ended: the right button becomes give-up, the upload
	 * button shows and the map-type switch is hidden; from_share makes setData start a share once
	 * loading completes.
	 */
	public static final String PARAMS_FROM_RIDING = "from_riding";
	public static final String PARAMS_FROM_SHARE = "from_share";
	public static final String PARAMS_USER_ID = "user_id";
	public static final String PARAMS_USER_IMG = "user_img";
	public static final String PARAMS_USER_NAME = "user_name";
	public static final String PARAMS_USER_LEVEL = "user_level";
	public static final String PARAMS_USER_AGE = "user_age";
	public static final String PARAMS_USER_SEX = "user_sex";
	/**
	 * Index of the record in the list screen, removed there after a delete; it defaults to -1.
	 */
	public static final String PARAMS_ITEM_POSITION = "item_position";
	/**
	 * The string "1" shows the problem-data banner; any other value hides it.
	 */
	public static final String PARAMS_IS_PROBLEM = "is_problem";

	/**
	 * Key for the record JSON string coming in, and for the trimmed record passed on to
	 * RidingRecordMoreActivity.
	 */
	public static final String PARAMS_DATA = "data";
	public static final String PARAMS_LAST_ERROR_DATA = "lastErrorData";

	private View topBar;
	// 进度
	private ProgressBar progressBar;
	// 删除
	private TextView btnRight;
	private ScrollView scrollView;
	// 头像信息
	private View headPanel;
	private StyleAvatarView avatarView;
	private TextView city;
	private TextView name;
	private ImageView level;
	private ImageView age;
	private TextView saveTime;
	// 错误数据提示
	private View errorTitle;
	// 地图容器
	private View mapPanel;
	private View mapSpace;
	private MapView mMapView;
	private MapView mWatermarkMapView;
	private BaiduMap baiduMap;
	// 全屏按钮
	private View btnZoom;
	// 地图类型
	private ImageView btnMapType;
	// 底部控制
	private View bottomPanel;
	// 距离
	private TextView distance;
	// 用时
	private TextView time;
	// 均速
	private TextView speed;
	// 卡路里
	private TextView calorie;
	// 累计爬升
	private TextView climg;
	// 经验
	private TextView score;
	// 标识点
	private View markPanel;

	// 速度图表
	private LineChart speedChart;
	// 海拔图表
	private LineChart altitudeChart;
	// 海拔图表，有标记
	private LineChart altitudeMarkChart;
	private LineChartHelper speedLineChartHelper;
	private LineChartHelper altitudeLineChartHelper;
	private LineChartHelper altitudeMarkLineChartHelper;

	/**
	 * Set in initData: the collapsed map height is screen width plus 40dp, the expanded height is
	 * screen height minus 210dp, and the collapsed top margin is 63dp; zoom switches between the
	 * two sizes.
	 */
	private int mapMinHeight;
	private int mapMaxHeight;
	private int mapTopMargin;

	private DataPullover mDataPullover;
	private DrawablePullover mDrawablePullover;

	private RidingListData.RidingRecordItem mRidingRecordItem;

	/**
	 * Track points parsed by drawTrace; setChart iterates them, so charts are computed only once a
	 * trace has been drawn.
	 */
	private List<MyBDLocation> list;

	private View footPanel;
	private View btnUpload;
	private View btnShare;
	private View watermarkSharePanel;
	private View btnWatermarkShare;
	private View btnCurShare;

	private AlertDialog dialog;

	// 绘制
	private LatLng lastLatLng;
	private RidingComputer mRidingComputer;
	/**
	 * Screen width, read once and used to size the composed share bitmap.
	 */
	private int width = Shape.getShape().width;

	private InfoWindow mInfoWindow;
	private TextView infoTextView;

	private RelativeLayout.LayoutParams layoutParams;

	/**
	 * Holds every record and rider field, filled from the intent or the server reply and read by
	 * almost every method below.
	 */
	private RidingDetailData mRidingDetailData = new RidingDetailData();

	/**
	 * Ensures onResume schedules the chart only once on the non-pull path.
	 */
	private boolean hasInit = false;

	/**
	 * False until the map reports it has loaded; moveCamera only fits the bounds once this is
	 * true.
	 */
	private boolean isMapLoaded = false;
	/**
	 * Pending camera fit requested before map load: -1 none, 0 upload sizing, 1 collapsed-map
	 * sizing; onMapLoaded replays it.
	 */
	private int checkMoveCamera = -1;
	private int currentMapType;

	private boolean needPreLoading = false;
	/**
	 * Set by setData; the share buttons do nothing until a load with loadComplete true has
	 * happened.
	 */
	private boolean isLoadComplete = false;

	// 上传到服务器

	public RidingUploadHelper mRidingUploadHelper;

	/**
	 * Receives the upload result; onEnd always hides the waiting view, marks the ride complete on
	 * the home screen, shows the upgrade popup and finishes this activity.
	 */
	private RidingUploadHelper.OnUploadBackListener mOnUploadBackListener = new RidingUploadHelper.OnUploadBackListener() {


		@Override
		public void onStart(String message) {

		}

		@Override
		public void onEnd(boolean success, RidingUploadData ridingUploadData, String message) {

			hideWaiting();

			HomeActivity.completeRiding();

			// On success the used road is deleted and home data is refreshed, and the success
			// dialog is shown only when both the reply and the detail data exist.
			if (success) {
				// 上传成功
				RoadHelper.deleteUseRoad();
				// 请求数据
				HomeActivity.pullHomeData();

				if (ridingUploadData != null && mRidingDetailData != null) {
					HomeActivity.uploadSuccessDialog(ridingUploadData, mRidingDetailData);
				}
			} else {
				// 已经停止骑行，则不需要去检查上传数据
				HomeActivity.needCheckUploadData = false;
			}

			// Runs on both outcomes, so ridingUploadData may be null here after a failure.
			HomeActivity.mHomeActivity.showUpgradePopup(ridingUploadData);

			if (!success) {
				// 若失败，发送失败消息
				HomeActivity.sendRidingUploadFailMsg(message);
			}

			finish();

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_riding_record_detail);
		SystemBarHelper.setSystemBarTransparent(this);
		SystemBarHelper.adjustTopHeight(findViewById(R.id.topBar));
		// A false result (missing id or unparseable JSON) ends the screen before any view or map
		// is set up.
		if (!initData()) {
			finish();
		} else {

			initView();

			mWatermarkMapView.onCreate(this, savedInstanceState);
			mMapView.onCreate(this, savedInstanceState);
			// 初始化地图
			baiduMap = mMapView.getMap();
			BaiduMapHelper.initUiSetting(mMapView, mRidingDetailData.fromRiding, false);

			// Stops the scroll view from taking over map gestures, so dragging on the map pans the
			// map instead of scrolling the page.
			baiduMap.setOnMapTouchListener(new BaiduMap.OnMapTouchListener() {

				@Override
				public void onTouch(MotionEvent event) {
					if (scrollView != null) {
						scrollView.requestDisallowInterceptTouchEvent(true);
					}
				}
			});
			baiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {

				@Override
				public void onMapLoaded() {
					isMapLoaded = true;
					if (checkMoveCamera == 0) {
						moveCamera(true);
					} else if (checkMoveCamera == 1) {
						moveCamera(false);
					}
				}
			});

			// On the pull path, preloaded data is shown with loadComplete false (header and
			// figures only, progress stays), then the record is requested; otherwise the intent
			// data is rendered fully at once.
			if (mRidingDetailData.needPull) {
				// 需要拉取数据
				if (needPreLoading) {
					setData(false);
				}
				pullRecordData();

			} else {
				setData(true);
			}

		}

	}

	/**
	 * Reads the intent into mRidingDetailData and returns false when the screen cannot show
	 * anything. With need_pull, a record id of zero or less fails. With need_pull but without
	 * preloading, no JSON is parsed and the result is true with jsonData still null. Any path that
	 * parses fails when parsing gives null. It also builds the helpers and the map sizes.
	 */
	private boolean initData() {
		boolean ok = false;
		mDataPullover = new DataPullover();
		mDrawablePullover = new DrawablePullover();

		currentMapType = SettingContent.getInstance().getMapType();

		needPreLoading = getIntent().getBooleanExtra(PARAMS_NEED_PRELOADING, false);

		mRidingDetailData.needCoordinate = getIntent().getBooleanExtra(PARAMS_NEED_COORDINATE, false);
		mRidingDetailData.needPull = getIntent().getBooleanExtra(PARAMS_NEED_PULL, false);
		mRidingDetailData.recordId = getIntent().getLongExtra(PARAMS_RECORD_ID, 0);

		if (mRidingDetailData.needPull) {
			if (mRidingDetailData.recordId <= 0) {
				return ok;
			}
			// Same parsing as the non-pull branch below, so a preloaded record looks identical
			// until the pull replaces it.
			if (needPreLoading) {
				mRidingDetailData.jsonDataStr = getIntent().getStringExtra(PARAMS_DATA);
				if (!TextUtils.isEmpty(mRidingDetailData.jsonDataStr)) {
					mRidingDetailData.jsonData = RidingUtils.parseData(mRidingDetailData.jsonDataStr);
					if (mRidingDetailData.needCoordinate) {
						// 转换为百度坐标
						CoordinateUtils.changeBaiduLocation(mRidingDetailData.jsonData, false);
					}
				}
				if (mRidingDetailData.jsonData == null) {
					return ok;
				}
				mRidingDetailData.fromRiding = getIntent().getBooleanExtra(PARAMS_FROM_RIDING, false);
				mRidingDetailData.fromShare = getIntent().getBooleanExtra(PARAMS_FROM_SHARE, false);
				mRidingDetailData.userId = getIntent().getStringExtra(PARAMS_USER_ID);
				mRidingDetailData.userImg = getIntent().getStringExtra(PARAMS_USER_IMG);
				mRidingDetailData.userName = getIntent().getStringExtra(PARAMS_USER_NAME);
				mRidingDetailData.userLevel = getIntent().getIntExtra(PARAMS_USER_LEVEL, 0);
				mRidingDetailData.userAge = getIntent().getIntExtra(PARAMS_USER_AGE, 0);
				mRidingDetailData.userSex = getIntent().getIntExtra(PARAMS_USER_SEX, 0);
				// -1 means no list position is known.
				mRidingDetailData.itemPosition = getIntent().getIntExtra(PARAMS_ITEM_POSITION, -1);
				mRidingDetailData.isProblem = getIntent().getStringExtra(PARAMS_IS_PROBLEM);
			}
		} else {
			mRidingDetailData.jsonDataStr = getIntent().getStringExtra(PARAMS_DATA);
			if (!TextUtils.isEmpty(mRidingDetailData.jsonDataStr)) {
				mRidingDetailData.jsonData = RidingUtils.parseData(mRidingDetailData.jsonDataStr);
				if (mRidingDetailData.needCoordinate) {
					// 转换为百度坐标
					CoordinateUtils.changeBaiduLocation(mRidingDetailData.jsonData, false);
				}
			}
			if (mRidingDetailData.jsonData == null) {
				return ok;
			}
			mRidingDetailData.fromRiding = getIntent().getBooleanExtra(PARAMS_FROM_RIDING, false);
			mRidingDetailData.fromShare = getIntent().getBooleanExtra(PARAMS_FROM_SHARE, false);
			mRidingDetailData.userId = getIntent().getStringExtra(PARAMS_USER_ID);
			mRidingDetailData.userImg = getIntent().getStringExtra(PARAMS_USER_IMG);
			mRidingDetailData.userName = getIntent().getStringExtra(PARAMS_USER_NAME);
			mRidingDetailData.userLevel = getIntent().getIntExtra(PARAMS_USER_LEVEL, 0);
			mRidingDetailData.userAge = getIntent().getIntExtra(PARAMS_USER_AGE, 0);
			mRidingDetailData.userSex = getIntent().getIntExtra(PARAMS_USER_SEX, 0);
			mRidingDetailData.itemPosition = getIntent().getIntExtra(PARAMS_ITEM_POSITION, -1);
			mRidingDetailData.isProblem = getIntent().getStringExtra(PARAMS_IS_PROBLEM);
		}

		mRidingComputer = new RidingComputer();
		// The upload helper is given mOnUploadBackListener, whose onEnd is what finishes the
		// screen after an upload.
		mRidingUploadHelper = new RidingUploadHelper(this, mDataPullover, mOnUploadBackListener);

		int w = Shape.getShape().width;

		// For example, with a width of 1080 and 40dp giving 120, mapMinHeight is 1200.
		mapMinHeight = w + Utils.dipDimensionInteger(40);
		mapMaxHeight = Shape.getShape().height - Utils.dipDimensionInteger(210);
		mapTopMargin = Utils.dipDimensionInteger(63);
		return true;
	}

	/**
	 * Binds all views; most buttons start hidden, and setData later decides what to show once
	 * ownership and source are known.
	 */
	private void initView() {
		topBar = findViewById(R.id.topBar);
		// 后退
		TextView back = (TextView) findViewById(R.id.common_back);
		back.setOnClickListener(this);
		back.setText("");
		back.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_topbar_back_selector, 0, 0, 0);
		// 进度
		progressBar = (ProgressBar) findViewById(R.id.top_progressBar);
		progressBar.setVisibility(View.VISIBLE);
		// 标题
		TextView title = (TextView) findViewById(R.id.name_label);
		title.setText("骑行记录");
		// 删除
		btnRight = (TextView) findViewById(R.id.right_view);
		btnRight.setOnClickListener(this);
		// A just-finished ride gets a text give-up button; any other record gets a delete icon,
		// kept invisible until setData confirms the viewer owns it.
		if (mRidingDetailData.fromRiding) {
			btnRight.setText("放弃");
			btnRight.setVisibility(View.VISIBLE);
		} else {
			btnRight.setCompoundDrawablesWithIntrinsicBounds(R.drawable.search_delete_icon, 0, 0, 0);
			btnRight.setVisibility(View.INVISIBLE);
		}

		// 头部
		initHeadView();

		// 错误标题
		errorTitle = findViewById(R.id.error_title);
		errorTitle.setOnClickListener(this);

		scrollView = (ScrollView) findViewById(R.id.panel);
		// 水印截图用的地图
		mWatermarkMapView = (MapView) findViewById(R.id.mapWatermark);
		// 地图
		mapPanel = findViewById(R.id.map_panel);
		// Applies the collapsed size and margin before any data is loaded.
		updateMapHeight(mapMinHeight, mapTopMargin);
		mMapView = (MapView) findViewById(R.id.map);
		// 空白处
		mapSpace = findViewById(R.id.map_space);
		mapSpace.setOnClickListener(this);
		// 全屏
		btnZoom = findViewById(R.id.btn_zoom);
		btnZoom.setOnClickListener(this);
		// 切换地图类型
		btnMapType = (ImageView) findViewById(R.id.btn_map_type);
		btnMapType.setOnClickListener(this);
		// The button is selected for any map type other than the normal one.
		btnMapType.setSelected(currentMapType != BaiduMap.MAP_TYPE_NORMAL);
		btnMapType.setVisibility(mRidingDetailData != null && !mRidingDetailData.fromRiding ? View.VISIBLE : View.GONE);

		// 底部
		bottomPanel = findViewById(R.id.bottom_panel);
		// 距离
		distance = (TextView) findViewById(R.id.distance);
		FontsOverride.replaceNumFont(distance);
		// 用时
		time = (TextView) findViewById(R.id.time);
		FontsOverride.replaceNumFont(time);
		// 均速
		speed = (TextView) findViewById(R.id.speed);
		FontsOverride.replaceNumFont(speed);
		// 卡路里
		calorie = (TextView) findViewById(R.id.calorie);
		FontsOverride.replaceNumFont(calorie);
		// 累计爬升
		climg = (TextView) findViewById(R.id.climg);
		FontsOverride.replaceNumFont(climg);
		// 经验
		score = (TextView) findViewById(R.id.score);
		FontsOverride.replaceNumFont(score);
		// 更多按钮
		findViewById(R.id.btn_more).setOnClickListener(this);

		// 标识点点容器
		markPanel = findViewById(R.id.markPanel);
		// 退出按钮
		findViewById(R.id.markPanelClear).setOnClickListener(this);
		// 速度图表
		speedChart = (LineChart) findViewById(R.id.speed_panel);
		// 海拔图表
		altitudeChart = (LineChart) findViewById(R.id.altitude_panel);
		// 海拔图表，带标签点
		altitudeMarkChart = (LineChart) findViewById(R.id.altitude_mark_panel);
		// 图表辅助器(速度)
		speedLineChartHelper = new LineChartHelper(this, speedChart, 0);
		// 图表辅助器（海拔）
		altitudeLineChartHelper = new LineChartHelper(this, altitudeChart, 1);
		// 图表辅助器（海拔，带标签点）
		altitudeMarkLineChartHelper = new LineChartHelper(this, altitudeMarkChart, 2);

		// 底部
		footPanel = findViewById(R.id.footPanel);
		// Upload and share stay hidden here; setData shows one of them depending on source and
		// ownership.
		btnUpload = findViewById(R.id.btn_upload);
		btnUpload.setVisibility(View.GONE);
		btnUpload.setOnClickListener(this);
		btnShare = findViewById(R.id.btn_share);
		btnShare.setVisibility(View.GONE);
		btnShare.setOnClickListener(this);

		watermarkSharePanel = findViewById(R.id.watermark_share_panel);
		watermarkSharePanel.setVisibility(View.GONE);
		btnCurShare = findViewById(R.id.btn_cur_share);
		btnCurShare.setOnClickListener(this);
		btnWatermarkShare = findViewById(R.id.btn_watermark_share);
		btnWatermarkShare.setOnClickListener(this);
	}

	private void initHeadView() {
		headPanel = findViewById(R.id.headPanel);
		avatarView = (StyleAvatarView) findViewById(R.id.avatar);
		avatarView.setDrawablePullover(mDrawablePullover);
		city = (TextView) findViewById(R.id.city);
		name = (TextView) findViewById(R.id.name);
		level = (ImageView) findViewById(R.id.level);
		age = (ImageView) findViewById(R.id.age);
		saveTime = (TextView) findViewById(R.id.saveTime);
	}

	/**
	 * Fills header, banner and figures from jsonData, then picks the footer buttons. It returns
	 * early when there is no parsed data. With loadComplete false it stops after the views,
	 * leaving the progress bar and skipping track drawing and sharing; with true it draws the
	 * trace, starts a share if asked, and hides the progress bar.
	 */
	private void setData(boolean loadComplete) {
		if (mRidingDetailData == null || mRidingDetailData.jsonData == null) {
			return;
		}
		if (mRidingDetailData.fromRiding) {
			btnRight.setVisibility(View.VISIBLE);
		} else {
			// Delete is offered only for the viewer's own record and not when the screen was
			// opened to share.
			btnRight.setVisibility(!mRidingDetailData.fromShare && SessionManage.getUserId().equals(mRidingDetailData.userId) ? View.VISIBLE : View.INVISIBLE);
		}
		// The avatar only becomes clickable when an image URL exists.
		if (!TextUtils.isEmpty(mRidingDetailData.userImg)) {
			avatarView.setAvatarUrl(mRidingDetailData.userImg);
			avatarView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 进入详情
					AccountCenterActivity.gotoAccountCenter(RidingRecordDetailActivity.this, mRidingDetailData.userId);

				}
			});
		}
		city.setText(TextUtils.isEmpty(mRidingDetailData.jsonData.city) ? "" : mRidingDetailData.jsonData.city);
		// When the record has no city, this fills it later by reverse geocoding the end point.
		setCityStr();
		name.setText(mRidingDetailData.userName);
		level.setBackgroundResource(LevelUtils.getLevelResId(mRidingDetailData.userLevel));
		// Sex value 2 shows the girl icon; every other value shows the boy icon.
		age.setBackgroundResource(mRidingDetailData.userSex == 2 ? R.drawable.ic_gender_girl : R.drawable.ic_gender_boy);

		// endtime is passed to Date, so it is read as milliseconds since the epoch.
		saveTime.setText(DateUtils.dateFormatEx(new Date(mRidingDetailData.jsonData.endtime)));

		errorTitle.setVisibility("1".equals(mRidingDetailData.isProblem) ? View.VISIBLE : View.GONE);
		// 距离
		distance.setText(MathUtils.formatDouble((mRidingDetailData.jsonData.distance / 1000), true));
		// 用时
		time.setText(DateUtils.dateFormat((long) (mRidingDetailData.jsonData.durationtime * 1000)));
		// 均速
		speed.setText(MathUtils.formatDouble((mRidingDetailData.jsonData.avgspeed * 3.6), true));
		// 卡路里
		calorie.setText(MathUtils.formatDouble((mRidingDetailData.jsonData.calories)));
		// 累计爬升
		climg.setText(MathUtils.formatDouble((mRidingDetailData.jsonData.cumulativerise)));
		// 经验
		score.setText(MathUtils.formatDouble((mRidingDetailData.jsonData.score)));

		// 是否显示
		btnUpload.setVisibility(mRidingDetailData.fromRiding ? View.VISIBLE : View.GONE);
		btnShare.setVisibility(!mRidingDetailData.fromRiding && !isOwn() ? View.VISIBLE : View.GONE);
		watermarkSharePanel.setVisibility(mRidingDetailData.fromRiding || !isOwn() ? View.GONE : View.VISIBLE);
		mWatermarkMapView.setVisibility(mRidingDetailData.fromRiding || !isOwn() ? View.GONE : View.INVISIBLE);

		isLoadComplete = loadComplete;

		// Only a complete load draws the trace, so the preload pass never adds overlays.
		if (loadComplete) {
			drawTrace();
			if (mRidingDetailData.fromShare) {
				doShare();
			}
			progressBar.setVisibility(View.GONE);
		}

	}

	/**
	 * Returns false when no user is logged in, instead of comparing against a null id.
	 */
	private boolean isOwn() {

		return SessionManage.getUserId() != null && mRidingDetailData != null ? SessionManage.getUserId().equals(mRidingDetailData.userId) : false;

	}

	/**
	 * Requests the record by id. A reply with the success state code goes to setRecordData; any
	 * other reply takes the same toast path as a network error.
	 */
	private void pullRecordData() {
		if (mDataPullover != null) {
			showWaiting(0);
			StringBuffer sb = new StringBuffer(RequestConst.URL_RIDING_RECORD_DETAIL);
			sb.append("&rrid=").append(mRidingDetailData.recordId);
			String url = URLEmender.appendParams(sb.toString());
			Log.e("====pullRecordData:" + url);
			mDataPullover.pullNdData(DataPullover.Protocol.ACT, url, RidingListData.class, null, null, new OnPullDataListener<RidingListData>() {

				@Override
				public void onPulled(RidingListData ndData, DataPullover.PullFlag flag) {
					hideWaiting();
					if (ndData != null && ndData.stateCode == BaseNdData.RESULT_SUCCSSED) {
						// 解析数据
						setRecordData(ndData);
					} else {
						onError(0, null);
					}
				}

				@Override
				public void onError(int errorCode, DataPullover.PullFlag flag) {
					hideWaiting();
					ToastHelper.toastView("加载失败", Gravity.CENTER, Toast.LENGTH_SHORT);
				}
			}, true);
		}
	}

	/**
	 * 解析数据需要时间，子线程进行
	 * 
	 * @param ndData
	 */
	private void analysisData(final RidingListData ndData) {
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				// 转换为百度地图经纬度
				CoordinateUtils.changeBaiduLocation(mRidingDetailData.jsonData, false);
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				setData(true);
				setChart(true);

			}
		};
		task.execute();
	}

	/**
	 * Uses only the first row of the reply. The JSON is URL-decoded, parsed and stored, the map is
	 * centred on the end point, and coordinate conversion plus full rendering are handed to
	 * analysisData. Rider fields come from the reply's top level, and itemPosition becomes -1, so
	 * no list row is tied to this record. A parse failure toasts and returns before any rider
	 * field is touched.
	 */
	private void setRecordData(RidingListData ndData) {
		if (ndData == null || ndData.Rows == null || ndData.Rows.isEmpty()) {
			return;
		}
		mRidingRecordItem = ndData.Rows.get(0);
		if (mRidingRecordItem != null) {
			mRidingDetailData.jsonDataStr = URLDecoder.decode(mRidingRecordItem.SportRecordJson);
			Log.e(mRidingDetailData.jsonDataStr);
			if (!TextUtils.isEmpty(mRidingDetailData.jsonDataStr)) {
				RidingJsonData parsedData = RidingUtils.parseData(mRidingDetailData.jsonDataStr);
				if (parsedData == null) {
					ToastHelper.toastView("加载失败", Gravity.CENTER, Toast.LENGTH_SHORT);
					return;
				}
				// Replaces any preloaded data, so the later render shows the server's copy.
				mRidingDetailData.jsonData = parsedData;
				if (baiduMap != null) {
					baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(mRidingDetailData.jsonData.endlat, mRidingDetailData.jsonData.endlng)));
				}

				// 解析数据，需要时间，所以解析完成后，在设置
				analysisData(ndData);
			}
			// The problem flag is taken from the row even when its JSON was empty.
			mRidingDetailData.isProblem = mRidingRecordItem.IsProblem;
		}
		mRidingDetailData.fromRiding = false;
		mRidingDetailData.fromShare = false;
		mRidingDetailData.userId = ndData.UID;
		mRidingDetailData.userImg = ndData.UImg;
		mRidingDetailData.userName = ndData.NickName;
		mRidingDetailData.userLevel = ndData.LevelID;
		mRidingDetailData.userAge = ndData.Age;
		mRidingDetailData.userSex = ndData.USex;
		mRidingDetailData.itemPosition = -1;

		// Shows header and figures now, while the trace waits for the background conversion.
		setData(false);
		setChart(true);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.map_space:
			// Tapping the blank area over the map always expands it; the zoom button toggles.
			zoom(true);
			break;
		case R.id.btn_zoom:
			zoom(!btnZoom.isSelected());
			break;
		case R.id.btn_map_type:
			if (mMapView != null) {
				// changeMapType returns the newly chosen type, which is then applied to the live
				// map.
				currentMapType = SettingContent.getInstance().changeMapType();
				btnMapType.setSelected(currentMapType != BaiduMap.MAP_TYPE_NORMAL);
				BaiduMapHelper.changeMapType(baiduMap, currentMapType);
			}
			break;
		case R.id.error_title:
			showErrorRecordDialog();
			break;
		case R.id.btn_more:
			if (Utils.isActionEnable(v.hashCode(), 1000)) {
				Intent intent = new Intent(this, RidingRecordMoreActivity.class);
				// Passes a copy holding only summary fields, not the track.
				intent.putExtra(PARAMS_DATA, getNewRidingJsonData(mRidingDetailData.jsonData));
				startActivity(intent);
			}
			break;
		case R.id.markPanelClear:
			zoom(false);
			break;
		case R.id.btn_upload:
			// 上传记录
			doUpload();
			break;
		case R.id.btn_share:
		case R.id.btn_cur_share:
			// Sharing waits for a complete load so the trace is on the map before any screenshot.
			if (isLoadComplete) {
				// 分享记录
				doShare();
			}
			break;
		case R.id.btn_watermark_share:
			if (isLoadComplete) {
				// 水印分享
				String SaveTime = "";
				String RecordImgThumb = "";
				if (mRidingRecordItem != null) {
					SaveTime = mRidingRecordItem.SaveTime;
					RecordImgThumb = mRidingRecordItem.RecordImgThumb;
				}

				if (mWatermarkMapView != null && mRidingDetailData != null && mRidingDetailData.jsonData != null) {
					final String tag = WatermarkHelper.getWatermarkTag(mRidingDetailData.recordId);
					List<MyBDLocation> list = RidingUtils.parseTrack(mRidingDetailData.jsonData.track, mRidingDetailData.jsonData.city, mRidingDetailData.jsonData.citycode);
					// 并发启动地图生成截图
					final boolean needWait = WatermarkHelper.cutRidingWatermark(this, tag, mWatermarkMapView, list);
					// 提前获取地址信息
					WatermarkHelper.location(this);
					final RidingWatermarkInfo info = WatermarkHelper.createRidingWatermarkInfo(tag, mRidingDetailData.recordId, SaveTime, RecordImgThumb, mRidingDetailData.jsonData.score + "", mRidingDetailData.jsonData.durationtime, mRidingDetailData.jsonData.distance, mRidingDetailData.jsonData.avgspeed);
					new Handler() {

						@Override
						public void handleMessage(Message msg) {
							ImageSelectorActivity.start(RidingRecordDetailActivity.this, info, tag, true);
						}

					}.sendEmptyMessageDelayed(0, needWait ? 1000 : 10);
				}
			}
			break;

		case R.id.common_back:
			onBackPressed();
			break;
		// The same button gives up a just-finished ride or deletes a saved one.
		case R.id.right_view:
			if (mRidingDetailData.fromRiding) {
				// 放弃记录
				showGiveupDialog();
			} else {
				showDeleteRecordDialog();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		// On the non-pull path onCreate already drew the trace, so `list` is filled; the chart is
		// computed once, 100 ms after the first resume.
		if (!mRidingDetailData.needPull && !hasInit) {
			new Handler() {
				@Override
				public void handleMessage(Message msg) {
					setChart(true);
				}
			}.sendEmptyMessageDelayed(0, 100);
			hasInit = true;
		}
		if (mWatermarkMapView != null) {
			mWatermarkMapView.onResume();
		}
		if (mMapView != null) {
			mMapView.onResume();
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		if (mWatermarkMapView != null) {
			mWatermarkMapView.onPause();
		}
		if (mMapView != null) {
			mMapView.onPause();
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
	protected void onDestroy() {
		// Map views are destroyed and nulled, and the cached share image is dropped.
		if (mWatermarkMapView != null) {
			mWatermarkMapView.onDestroy();
			mWatermarkMapView = null;
		}

		if (mMapView != null) {
			mMapView.onDestroy();
			mMapView = null;
		}

		if (mDataPullover != null) {
			mDataPullover.destroy();
			mDataPullover = null;
		}
		if (mDrawablePullover != null) {
			mDrawablePullover.releaseHolderCache();
			mDrawablePullover.releaseResource();
			mDrawablePullover.destroy();
			mDrawablePullover = null;
		}
		shareData = null;
		super.onDestroy();
	}

	@Override
	public boolean onFlingExitExcute() {

		return false;
	}

	@Override
	public void onBackPressed() {
		// Tells the home screen to save with true before this screen finishes.
		HomeActivity.onPauseSave(true);
		finish();
		super.onBackPressed();
	}

	/**
	 * Collects every drawn point and is never reset here, so each drawTrace call widens it;
	 * moveCamera and zoom fit the camera to it.
	 */
	private LatLngBounds.Builder builder = new LatLngBounds.Builder();

	/**
	 * Parses the track into `list` and draws it. Each point widens the bounds and joins the
	 * polyline with a colour chosen from the previous point and its continuity flag. The first
	 * point gets the start marker and the last the end marker, so a one-point track gets both at
	 * the same spot. End has zIndex 12 over the start's 11, so it draws on top when they overlap.
	 */
	private void drawTrace() {
		if (baiduMap == null || mRidingDetailData.jsonData == null) {
			return;
		}
		list = RidingUtils.parseTrack(mRidingDetailData.jsonData.track, mRidingDetailData.jsonData.city, mRidingDetailData.jsonData.citycode);
		if (list != null) {
			MarkerOptions startMarkerOption = null;
			MarkerOptions endMarkerOption = null;
			// 画线集合
			List<LatLng> listPolyline = new ArrayList<LatLng>();
			// 画线颜色集合
			List<Integer> colorList = new ArrayList<Integer>();
			MyBDLocation location;
			LatLng latLng;
			int size = list.size();
			for (int i = 0; i < size; i++) {

				location = list.get(i);
				latLng = RidingUtils.getLatLng(location);
				if (builder != null) {
					builder.include(latLng);
				}
				if (i == 0) {
					// 开始点marker
					startMarkerOption = new MarkerOptions();
					startMarkerOption.position(latLng);
					startMarkerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_start));
					startMarkerOption.zIndex(11);
					startMarkerOption.flat(true);

				}
				// 画线
				listPolyline.add(latLng);
				// colorList stays parallel to listPolyline: entry i is the colour for point i.
				colorList.add(getResources().getColor(RidingUtils.getLineColorResId(lastLatLng, latLng, location.isContinue())));
				if (i == size - 1) {
					// 结束点marker
					endMarkerOption = new MarkerOptions();
					endMarkerOption.position(latLng);
					endMarkerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_end));
					endMarkerOption.zIndex(12);
					endMarkerOption.flat(true);
				}
				lastLatLng = latLng;
			}
			RidingUtils.cutLinePoint(baiduMap, listPolyline, colorList);
			if (startMarkerOption != null) {
				baiduMap.addOverlay(startMarkerOption);
			}
			if (endMarkerOption != null) {
				baiduMap.addOverlay(endMarkerOption);
			}

			// When sharing, doShare makes its own camera move before the screenshot.
			if (!mRidingDetailData.fromShare) {
				moveCamera(mRidingDetailData.fromRiding);
			}
		}
	}

	/**
	 * Fits the camera to the track bounds. Before the map has loaded it only zooms to level 16 and
	 * records the wanted fit in checkMoveCamera for onMapLoaded to replay. The upload fit uses the
	 * width and a height from the image dimensions, each less 10. The other fit uses width less
	 * 15dp by collapsed height less 35dp; with width 1080, mapMinHeight 1200, and 15dp and 35dp
	 * giving 45 and 105, that is 1035 by 1095.
	 */
	private void moveCamera(boolean isUpload) {
		if (baiduMap != null && builder != null) {
			if (isMapLoaded) {
				int w = Shape.getShape().width;
				int h = Utils.getRealHeight(w, RidingUtils.IMG_WIDTH, RidingUtils.IMG_HEIGHT);
				int padW = Utils.dipDimensionInteger(15);
				int padH = Utils.dipDimensionInteger(35);
				if (isUpload) {
					baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build(), w - 10, h - 10));
				} else {
					baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build(), w - padW, (mapMinHeight - padH)));
				}
				// Clears any pending request once a fit has been applied.
				checkMoveCamera = -1;
			} else {
				baiduMap.animateMapStatus(MapStatusUpdateFactory.zoomTo(16));
				checkMoveCamera = isUpload ? 0 : 1;
			}

		}

	}

	// 计算图表数据并设置速度、海拔图表
	private void setChart(boolean needComputer) {
		if (needComputer && mRidingComputer!=null && mRidingDetailData != null && mRidingDetailData.jsonData != null && list != null) {
			int size = list.size();
			// Starts false, so the first point is never treated as following an error.
			boolean isLastError = false;
			for (int i = 0; i < size; i++) {
				MyBDLocation location = list.get(i);
				mRidingComputer.computeRecord4Chart(location, isLastError);
				if (!location.isEffective()) {
					isLastError = true;
				} else {
					isLastError = false;
				}
			}
		}
		if (mRidingComputer != null && mRidingComputer.ridingJson != null && mRidingDetailData != null && mRidingDetailData.jsonData != null) {
			if (speedLineChartHelper != null && mRidingComputer.ridingChartInfoList != null && !mRidingComputer.ridingChartInfoList.isEmpty()) {
				
				speedLineChartHelper.setRidingChartInfoList(mRidingComputer.ridingChartInfoList);
				// 初始化x轴
				speedLineChartHelper.setMaxX(mRidingComputer.ridingJson.distance / 1000);
				// 初始化y轴
				double maxSpeed = mRidingComputer.ridingJson.maxspeed * 3.6;
				speedLineChartHelper.setMaxY(maxSpeed);
				int maxY = ((int) (maxSpeed / 10) + 1) * 10;
				if (maxY < 50) {
					maxY = 50;
				}
				speedLineChartHelper.setYAxisInterval(maxY, 0);
				// 设置数据
				speedLineChartHelper.setData(0, R.drawable.speed_fade);
				// 初始化x轴
				speedLineChartHelper.initXAxis(Color.GRAY, 9, 6);
				speedLineChartHelper.initLeftAxis(Color.GRAY, 9, 6, false);
				// 设置限制线
				speedLineChartHelper.setLimitLine(mRidingDetailData.jsonData.avgspeed * 3.6);
				speedLineChartHelper.invalidate();
			}

			if (altitudeLineChartHelper != null && mRidingComputer.ridingChartInfoList != null && !mRidingComputer.ridingChartInfoList.isEmpty()) {
				altitudeLineChartHelper.setRidingChartInfoList(mRidingComputer.ridingChartInfoList);
				altitudeLineChartHelper.setMaxX(mRidingComputer.ridingJson.distance / 1000);
				double maxHeight = mRidingComputer.ridingJson.maxheight;
				double minHeight = mRidingComputer.ridingJson.minheight;
				altitudeLineChartHelper.setMaxY(maxHeight);
				// Top: the next multiple of 10 above |max|, sign restored, plus 10; 123.4 → 130 →
				// 140. Bottom: |min| (plus 10 if negative) truncated to tens, sign restored, minus
				// 10; 47.6 → 40 → 30; -3.2 → 13 → 10 → -10 → -20. If both end up equal, the top is
				// raised by 20 so the axis never has zero range.
				int max = (((int) (Math.abs(maxHeight) / 10) + 1) * 10);
				if (maxHeight < 0) {
					max = -max;
				}
				max = max + 10;
				int min = ((int) (Math.abs(minHeight) + (minHeight < 0 ? 10 : 0)) / 10) * 10;
				if (minHeight < 0) {
					min = -min;
				}
				min = min - 10;
				if (max == min) {
					max = max + 20;
				}
				altitudeLineChartHelper.setYAxisInterval(max, min);
				altitudeLineChartHelper.setData(0, R.drawable.altitude_fade);
				altitudeLineChartHelper.initXAxis(Color.GRAY, 9, 6);
				altitudeLineChartHelper.initLeftAxis(Color.GRAY, 9, 6, false);
				altitudeLineChartHelper.invalidate();
			}

			if (altitudeMarkLineChartHelper != null && mRidingComputer.ridingChartInfoList != null && !mRidingComputer.ridingChartInfoList.isEmpty()) {
				// This third chart repeats the altitude setup but enables the extra mark and a
				// selection listener linking the chart to the map.
				altitudeMarkLineChartHelper.setNeedOtherMark(true);
				altitudeMarkLineChartHelper.setRidingChartInfoList(mRidingComputer.ridingChartInfoList);
				altitudeMarkLineChartHelper.setMaxX(mRidingComputer.ridingJson.distance / 1000);
				double maxHeight = mRidingComputer.ridingJson.maxheight;
				double minHeight = mRidingComputer.ridingJson.minheight;
				altitudeMarkLineChartHelper.setMaxY(maxHeight);
				int max = (((int) (Math.abs(maxHeight) / 10) + 1) * 10);
				if (maxHeight < 0) {
					max = -max;
				}
				max = max + 10;
				int min = ((int) (Math.abs(minHeight) + (minHeight < 0 ? 10 : 0)) / 10) * 10;
				if (minHeight < 0) {
					min = -min;
				}
				min = min - 10;
				if (max == min) {
					max = max + 20;
				}
				altitudeMarkLineChartHelper.setYAxisInterval(max, min);
				altitudeMarkLineChartHelper.setData(0, R.drawable.altitude_fade);
				altitudeMarkLineChartHelper.initXAxis(Color.GRAY, 9, 6);
				altitudeMarkLineChartHelper.initLeftAxis(Color.GRAY, 9, 6, false);

				altitudeMarkLineChartHelper.setOnChartListener(new LineChartHelper.OnChartListener() {

					@Override
					public void onValueSelected(RidingChartInfo info) {
						// Selecting a chart point opens an info window at that point's map
						// position, showing its distance formatted with pattern #0.0.
						if (info != null) {
							showInfoWindow(info.latLng, "里程" + MathUtils.formatDouble(info.distance, new DecimalFormat("#0.0")) + "km");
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
	}

	/**
	 * Confirm deletes the unfinished ride data (deleteErrorData with true), marks the ride
	 * complete on the home screen and finishes without uploading. The dialog is kept in a field so
	 * the buttons can dismiss it, and cancelling clears that field.
	 */
	private void showGiveupDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确定不保存当前运动记录？");
		builder.setPositiveButton(R.string.common_btn_confirm, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface d, int which) {
				// 放弃记录
				// 清空记录，没有结束的数据
				RidingUploadHelper.deleteErrorData(RidingRecordDetailActivity.this, true);
				if (dialog != null) {
					dialog.dismiss();
				}
				// 结束骑行
				HomeActivity.completeRiding();
				finish();
				return;
			}
		});

		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface d, int which) {
				if (dialog != null) {
					dialog.dismiss();
				}
				return;
			}

		});

		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface d) {
				if (dialog != null) {
					dialog = null;
				}
				return;
			}
		});

		dialog = builder.create();
		dialog.show();
	}

	/**
	 * Shows a waiting view, then after 300 ms fills the city if missing, deletes the pending error
	 * data with false, serialises jsonData and hands the map to the upload helper. The upload ends
	 * in mOnUploadBackListener.onEnd, which finishes the screen.
	 */
	private void doUpload() {
		// 上传
		showWaiting(R.string.hint_save, true);
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				setCityStr();
				// 清空记录，返回记录的数据,
				RidingUploadHelper.deleteErrorData(RidingRecordDetailActivity.this, false);
				String track = RidingUtils.parseJson(mRidingDetailData.jsonData);
				HashMap<String, Object> map = RidingUploadHelper.createData("", "", track, RidingUploadHelper.STATUS_UPLOAD_FAIL);
				mRidingUploadHelper.setUpdateData(map);
			}
		}.sendEmptyMessageDelayed(0, 300);

	}

	private void uploadRidingPic() {
		BaiduMapHelper.mapScreenShot(baiduMap, new BaiduMapHelper.MapScreenShotListener() {
			@Override
			public void success(String path, Bitmap bitmap) {
				// 截图结束，上传数据
				// 清空记录，返回记录的数据,
				RidingUploadHelper.deleteErrorData(RidingRecordDetailActivity.this, false);
				String track = RidingUtils.parseJson(mRidingDetailData.jsonData);
				HashMap<String, Object> map = RidingUploadHelper.createData("", path, track, RidingUploadHelper.STATUS_UPLOAD_FAIL);
				mRidingUploadHelper.setUpdateData(map);
			}

			@Override
			public void fail() {
				hideWaiting();
				ToastHelper.toastView("截图失败", Gravity.CENTER, Toast.LENGTH_SHORT);
			}
		}, RidingUtils.IMG_WIDTH, RidingUtils.IMG_HEIGHT);
	}

	private void saveJsonFile(String jsonDataStr) {
		long timestamp = System.currentTimeMillis();
		String fileName = "riding_" + timestamp + ".json";
		String path = StorageUtils.getAbsolutePath("/riding/", StorageUtils.DEFAULT_FILE_SIZE);
		FileUtil.saveStrToFile(jsonDataStr, path, fileName);
	}

	/**
	 * Composed share image and text, built once by createShareData and reused for later shares;
	 * cleared in onDestroy.
	 */
	private ShareHelper.ShareData shareData;
	private ShareDialogHelper mShareDialogHelper;

	/**
	 * The first share fits the collapsed map, then waits 2000 ms for the camera animation before
	 * taking the screenshot; later shares show the cached data directly.
	 */
	private void doShare() {
		if (shareData == null) {
			// 分享记录,截屏后才进入
			showWaiting(R.string.hint_screenshot, true);
			moveCamera(false);
			new Handler() {
				@Override
				public void handleMessage(Message msg) {
					screenShotPic();
				}

			}.sendEmptyMessageDelayed(0, 2000);

		} else {
			showShareDialog();
		}
	}

	/**
	 * On success the screenshot file is composed into the share image; on failure the waiting view
	 * is hidden and a toast shown.
	 */
	private void screenShotPic() {
		BaiduMapHelper.mapScreenShot(baiduMap, new BaiduMapHelper.MapScreenShotListener() {
			@Override
			public void success(String path, Bitmap bitmap) {
				// 地图截屏，接下来拼接
				joinBitmap(path);
			}

			@Override
			public void fail() {
				hideWaiting();
				ToastHelper.toastView("截图失败", Gravity.CENTER, Toast.LENGTH_SHORT);
			}
		}, RidingUtils.IMG_WIDTH, RidingUtils.IMG_WIDTH);

	}

	/**
	 * Builds the share data, deletes the screenshot file and opens the dialog; any exception on
	 * the way toasts and hides the waiting view.
	 */
	private void joinBitmap(String mapPath) {

		try {
			createShareData(mapPath);
			// 文件删除
			FileUtil.deleteDir(mapPath);
			showShareDialog();
			hideWaiting();
		} catch (Exception e) {
			Log.e(e);
			ToastHelper.toastView("截图失败", Gravity.CENTER, Toast.LENGTH_SHORT);
			hideWaiting();
		}
	}

	/**
	 * Stacks layers on one canvas: the scroll view snapshot at the top (topHeight is 0), the map
	 * screenshot at 83dp over where the live map sits, the zoom icon inset 15dp from the
	 * bottom-right of a width-sized square starting at mapY, then the bottom banner below the
	 * snapshot. For example, with width 1080, 15dp giving 45 and a 120-wide icon, zoomX = 1080 −
	 * 45 − 120 = 915. Does nothing when shareData already exists.
	 */
	private void createShareData(String mapPath) {
		if (shareData == null) {
			// 头部分
			int topHeight = 0;
			// 底部分
			int bottomHeight = Utils.getRealHeight(width, 720, 236);
			// 预览部分,持续高度
			Bitmap viewBitmap = getBitmapByView(scrollView);
			// 地图部分
			Bitmap mapBitmap = BitmapHelper.getBitmap4File(mapPath);

			// 缩放按钮
			Bitmap zoomBitmap = BitmapHelper.getBitmapByResId(R.drawable.btn_enlarge_nor, 0, 0);
			// 底部部分
			Bitmap bottomBitmap = BitmapHelper.getBitmapByResId(R.drawable.share_bottom_bg, width, bottomHeight);

			int mapY = topHeight + Utils.dipDimensionInteger(83);
			int zoomX = width - Utils.dipDimensionInteger(15) - zoomBitmap.getWidth();
			int zoomY = width + mapY - Utils.dipDimensionInteger(15) - zoomBitmap.getHeight();

			// Total height is the snapshot plus the banner; RGB_565 has no alpha channel.
			Bitmap shareBitmap = Bitmap.createBitmap(width, viewBitmap.getHeight() + topHeight + bottomHeight, Bitmap.Config.RGB_565);
			Canvas canvas = new Canvas(shareBitmap);

			canvas.drawBitmap(viewBitmap, 0, topHeight, null);
			canvas.drawBitmap(mapBitmap, 0, mapY, null);
			canvas.drawBitmap(zoomBitmap, zoomX, zoomY, null);
			canvas.drawBitmap(bottomBitmap, 0, viewBitmap.getHeight() + topHeight, null);

			shareData = new ShareHelper.ShareData();
			shareData.shareType = ShareHelper.SHARE_IMAGE;
			shareData.setShareImageByte(shareBitmap);
			shareData.sharePlatform = ShareHelper.SHARE_PLATFORM_NONE;
			shareData.shareContent = getShareContent();
			// 回收
			BitmapHelper.recycle(viewBitmap);
			BitmapHelper.recycle(mapBitmap);
			BitmapHelper.recycle(zoomBitmap);
			BitmapHelper.recycle(shareBitmap);

		}
	}

	/**
	 * Own record: a sentence with distance in km, calories and score. Someone else's: a fixed tag
	 * line. No detail data: an empty string.
	 */
	private String getShareContent() {
		String content = "";
		if (mRidingDetailData != null) {
			if (SessionManage.getUserId().equals(mRidingDetailData.userId)) {
				if (mRidingDetailData.jsonData != null) {
					String distance = MathUtils.formatDouble(mRidingDetailData.jsonData.distance / 1000, true);
					String calories = MathUtils.formatDouble((mRidingDetailData.jsonData.calories));
					String score = MathUtils.formatDouble(mRidingDetailData.jsonData.score);
					content = "我用@飞轮app  骑行了" + distance + "公里，消耗了" + calories + "卡路里，获得了" + score + "经验值！#要骑行，用飞轮#";
				}
			} else {
				content = "#要骑行，用飞轮# @飞轮app";
			}
		}
		return content;
	}

	/**
	 * 将ScrollView的内容绘制为Bitmap
	 * 
	 * @param scrollView
	 * @return
	 */
	public Bitmap getBitmapByView(ScrollView scrollView) {
		int h = 0;
		Bitmap bitmap = null;
		for (int i = 0; i < scrollView.getChildCount(); i++) {
			h += scrollView.getChildAt(i).getHeight();
			scrollView.getChildAt(i).setBackgroundColor(Color.parseColor("#ffffff"));
		}
		bitmap = Bitmap.createBitmap(width, h, Bitmap.Config.RGB_565);
		final Canvas canvas = new Canvas(bitmap);
		scrollView.draw(canvas);
		return bitmap;
	}

	/**
	 * Creates the dialog helper on first use, and does nothing without share data.
	 */
	private void showShareDialog() {
		if (shareData != null) {
			if (mShareDialogHelper == null) {
				mShareDialogHelper = new ShareDialogHelper(this);
			}
			mShareDialogHelper.showDialog(shareData);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Results from activities started by the share dialog are routed back to its helper.
		if (mShareDialogHelper != null) {
			mShareDialogHelper.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (mShareDialogHelper != null) {
			mShareDialogHelper.onNewIntent(intent);
		}
	}

	/**
	 * Confirming dismisses the dialog and sends the delete request; cancelling only dismisses.
	 */
	private void showDeleteRecordDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确定要删除当前骑行记录吗？");
		builder.setPositiveButton(R.string.common_btn_confirm, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (dialog != null) {
					dialog.dismiss();
				}
				doDeleteRecord();
			}
		});

		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (dialog != null) {
					dialog.dismiss();
				}
				return;
			}

		});
		builder.create().show();
	}

	/**
	 * Asks the server to delete this record id. Deletion counts only with the success state code
	 * and Status 1, but any description in the reply is toasted on either outcome.
	 */
	private void doDeleteRecord() {
		if (mDataPullover != null) {
			showWaiting(0);

			StringBuffer url = new StringBuffer(RequestConst.URL_DELETE_RECORD);
			url.append("&rrid=").append(mRidingDetailData.recordId);

			mDataPullover.pullNdData(DataPullover.Protocol.ACT, URLEmender.appendParams(url.toString()), ResultData.class, null, null, new OnPullDataListener<ResultData>() {

				@Override
				public void onPulled(ResultData ndData, DataPullover.PullFlag flag) {
					hideWaiting();
					if (ndData != null && ndData.stateCode == BaseNdData.RESULT_SUCCSSED && ndData.Status == 1) {
						// 删除成功
						deleteSuccess();
					}
					if (ndData != null && !TextUtils.isEmpty(ndData.Description)) {
						ToastHelper.toastView(ndData.Description, Gravity.CENTER, Toast.LENGTH_SHORT);
					}
				}

				@Override
				public void onError(int errorCode, DataPullover.PullFlag flag) {
					hideWaiting();
					ToastHelper.toastView("删除失败", Gravity.CENTER, Toast.LENGTH_SHORT);
				}
			}, true);
		}
	}

	/**
	 * Finds the record list screen in the activity stack, removes this record's row by
	 * itemPosition, then finishes.
	 */
	private void deleteSuccess() {
		Activity act = ActivityManager.getInstance().peek(new ActivityManager.ActivityFilter() {
			@Override
			public boolean accept(BaseActivity activity) {
				return activity != null && activity instanceof RidingRecordListActivity;
			}
		});
		if (act != null && act instanceof RidingRecordListActivity) {
			((RidingRecordListActivity) act).removeItem(mRidingDetailData.itemPosition);
		}
		finish();
	}

	private void showErrorRecordDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("您本次记录的骑行速度超出正常合理范围，系统认定为问题数据，各项数据不计入个人成绩!\r\n\r\n若有疑义，请通过微信公众号:\r\n飞轮APP，进行申诉!");
		builder.setPositiveButton(R.string.know, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		});

		builder.create().show();
	}

	/**
	 * Copies only the summary fields; the track, city and coordinates are left out. Null in gives
	 * null out.
	 */
	private RidingJsonData getNewRidingJsonData(RidingJsonData jsonData) {
		RidingJsonData data = null;
		if (jsonData != null) {
			data = new RidingJsonData();
			data.starttime = jsonData.starttime;
			data.endtime = jsonData.endtime;
			data.durationtime = jsonData.durationtime;
			data.distance = jsonData.distance;
			data.maxspeed = jsonData.maxspeed;
			data.steephilldistance = jsonData.steephilldistance;
			data.cumulativerise = jsonData.cumulativerise;
			data.maxheight = jsonData.maxheight;
			data.minheight = jsonData.minheight;
			data.calories = jsonData.calories;
		}
		return data;
	}

	/**
	 * When the city is empty, reverse-geocodes the end point. result[0] becomes the city, shown in
	 * the header, and result[1] becomes the city code. Both are written into jsonData, so later
	 * serialisation and track parsing see them. Nothing changes when the result or its first entry
	 * is empty.
	 */
	private void setCityStr() {
		if (mRidingDetailData != null && mRidingDetailData.jsonData != null) {
			if (TextUtils.isEmpty(mRidingDetailData.jsonData.city)) {
				// city empty
				BaiduMapHelper.getCityFronLatlng(mRidingDetailData.jsonData.endlat, mRidingDetailData.jsonData.endlng, new BaiduMapHelper.OnReverseGeoCoderListener() {
					@Override
					public void onResult(String[] result) {
						if (result != null && !TextUtils.isEmpty(result[0])) {
							mRidingDetailData.jsonData.city = result[0];
							if (city != null) {
								city.setText(mRidingDetailData.jsonData.city);
							}
							mRidingDetailData.jsonData.citycode = result[1];
						}
					}
				});
			}
		}
	}

	/**
	 * Expanding hides the page chrome, shows the mark panel, grows the map to mapMaxHeight with no
	 * top margin and refits the bounds. Collapsing restores the chrome, re-evaluates the problem
	 * banner, hides any info window and refits to the collapsed height. The page scrolls to the
	 * top first, so the map is in view.
	 */
	private void zoom(boolean selected) {
		btnZoom.setSelected(selected);
		scrollView.scrollTo(0, 0);
		int w = Shape.getShape().width;
		if (selected) {
			topBar.setVisibility(View.GONE);
			headPanel.setVisibility(View.GONE);
			errorTitle.setVisibility(View.GONE);
			bottomPanel.setVisibility(View.GONE);
			footPanel.setVisibility(View.GONE);
			mapSpace.setVisibility(View.GONE);
			markPanel.setVisibility(View.VISIBLE);

			updateMapHeight(mapMaxHeight, 0);
			baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build(), w - 10, mapMaxHeight - 10));
		} else {
			topBar.setVisibility(View.VISIBLE);
			headPanel.setVisibility(View.VISIBLE);
			if (mRidingDetailData != null) {
				errorTitle.setVisibility("1".equals(mRidingDetailData.isProblem) ? View.VISIBLE : View.GONE);
			}
			bottomPanel.setVisibility(View.VISIBLE);
			footPanel.setVisibility(View.VISIBLE);
			mapSpace.setVisibility(View.VISIBLE);
			markPanel.setVisibility(View.GONE);
			updateMapHeight(mapMinHeight, mapTopMargin);
			// 隐藏infowindow
			baiduMap.hideInfoWindow();
			int h = Utils.getRealHeight(w, RidingUtils.IMG_WIDTH, RidingUtils.IMG_HEIGHT);
			baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build(), w - 10, mapMinHeight - 10));

		}
	}

	/**
	 * Reuses one LayoutParams object; its width is fixed at screen width when first created, and
	 * later calls change only height and top margin.
	 */
	private void updateMapHeight(int height, int topMargin) {
		if (mapPanel != null) {
			if (layoutParams == null) {
				layoutParams = new RelativeLayout.LayoutParams(Shape.getShape().width, height);

			} else {
				layoutParams.height = height;
			}
			layoutParams.topMargin = topMargin;
			mapPanel.setLayoutParams(layoutParams);
		}

	}

	/**
	 * Reuses a single TextView for every info window, so only one window is shown at a time; the
	 * previous one is hidden first.
	 */
	private void showInfoWindow(LatLng latLng, String text) {
		if (baiduMap != null && latLng != null && !TextUtils.isEmpty(text)) {
			baiduMap.hideInfoWindow();

			if (infoTextView == null) {
				infoTextView = new TextView(this);
				infoTextView.setBackgroundResource(R.drawable.white_top_bg);
				infoTextView.setTextColor(getResources().getColor(R.color.common_black));
				infoTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
			}
			infoTextView.setText(text);
			mInfoWindow = new InfoWindow(infoTextView, latLng, 0);
			baiduMap.showInfoWindow(mInfoWindow);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back while the map is expanded collapses it instead of leaving the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (btnZoom != null && btnZoom.isSelected()) {
				zoom(false);
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Everything the screen knows about the record and its rider; the other methods read and
	 * change it in place.
	 */
	public class RidingDetailData {
		public RidingJsonData jsonData;
		public String jsonDataStr;
		public boolean needCoordinate = false;
		public boolean needPull = false;

		public long recordId;

		public boolean fromRiding = false;
		public boolean fromShare = false;
		public String userId;
		public String userImg;
		public String userName;
		public int userLevel;
		public int userAge;
		public int userSex;

		public int itemPosition;
		public String isProblem;

	}
}
