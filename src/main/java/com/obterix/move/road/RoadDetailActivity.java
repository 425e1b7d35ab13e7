/*
 * Shows one saved route, identified by an intent extra, on a Baidu map with an altitude chart, and
 * lets the user collect it, delete it, or use it. onCreate runs its steps in a fixed order: read
 * the extras and build the helpers, bind the views, set up the map, fetch the route, then start
 * locating. Each later step uses fields the earlier ones set. A successful fetch stores the route
 * in preData, caches it and calls setData, which fills the header, draws the track and builds the
 * chart. Chart selections, collect toggles and location fixes then update the map or header in
 * place.
 */
package com.obterix.move.road;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.github.mikephil.charting.charts.LineChart;
import com.obterix.move.BaseActivity;
import com.obterix.move.R;
import com.obterix.move.RequestConst;
import com.obterix.move.chart.LineChartHelper;
import com.obterix.move.chart.RidingChartInfo;
import com.obterix.move.map.baidu.BaiduLocationService;
import com.obterix.move.map.baidu.BaiduMapHelper;
import com.obterix.move.ndaction.DoXAction;
import com.obterix.move.ndaction.NdActionExecutor;
import com.obterix.move.netprotocol.BaseNdData;
import com.obterix.move.netprotocol.NdActionData;
import com.obterix.move.netprotocol.ResultData;
import com.obterix.move.pullover.DataPullover;
import com.obterix.move.pullover.OnPullDataListener;
import com.obterix.move.riding.RidingUtils;
import com.obterix.move.sessionmanage.SessionManage;
import com.obterix.move.systembar.SystemBarHelper;
import com.obterix.move.systembar.SystemBarTintManager;
import com.obterix.move.util.MathUtils;
import com.obterix.move.util.Shape;
import com.obterix.move.util.ToastHelper;
import com.obterix.move.util.URLEmender;
import com.obterix.move.util.Utils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself both as the click handler for every button and as the Baidu location listener,
 * so location fixes arrive in onReceiveLocation.
 */
public class RoadDetailActivity extends BaseActivity implements View.OnClickListener, BDLocationListener {
	/**
	 * Intent extra key for the route id; when the extra is absent or empty, pullData closes the
	 * activity at once.
	 */
	public static final String PARAMS_RC_ID = "params_rc_id";

	private String rcId;// 线路id
	private boolean isFromRiding = false;// 是否从骑行页面进入

	private TextView title;
	private TextView btnRight;

	private View collectPanel;
	private ImageView icCollect;
	private TextView collectNum;

	private View addRoadPanel;
	
	private View markPanel;// mark面板
	private LineChart altitudeMarkChart;// 地图panel线路海拔图表
	private LineChartHelper altitudeMarkLineChartHelper;// 地图panel线路的helper

	private MapView mMapView;
	private BaiduMap baiduMap;
	private BaiduLocationService locationService;
	/**
	 * Marker for the user's current position; each new fix replaces it, so at most one is on the
	 * map.
	 */
	private Overlay overlay;

	private DataPullover mDataPullover;// 拉取数据帮助类
	/**
	 * Route from the last successful fetch; it stays null until then, so every reader checks it
	 * first.
	 */
	private RoadData preData;

	private TextView infoTextView;
	private InfoWindow mInfoWindow;
	/**
	 * Posts the delayed camera fit that drawTrace schedules; onDestroy drops any pending message.
	 */
	private Handler fitHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android rejects window features requested after
		// content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_road_detail);

		SystemBarHelper.setSystemBarTransparent(this);
		SystemBarHelper.adjustTopHeight(this.findViewById(R.id.top));

		// Disables swipe-to-exit, so leaving the screen goes only through the back button or back
		// key.
		disableFlingExit();// 禁止滑动退出

		initData();

		initView();

		initMapView(savedInstanceState);

		pullData();

		location();
	}

	private void initData() {
		rcId = getIntent().getStringExtra(PARAMS_RC_ID);
		mDataPullover = new DataPullover();
		isFromRiding = getIntent().getBooleanExtra("isFromRiding", false);

		locationService = new BaiduLocationService(getApplicationContext(), 2000);
	}

	private void initView() {
		findViewById(R.id.common_back).setOnClickListener(this);
		
		title = (TextView) findViewById(R.id.name_label);

		btnRight = (TextView) findViewById(R.id.right_view);
		// INVISIBLE rather than GONE keeps the header layout stable; setData shows the button only
		// to the route's owner.
		btnRight.setCompoundDrawablesWithIntrinsicBounds(R.drawable.search_delete_icon, 0, 0, 0);
		btnRight.setVisibility(View.INVISIBLE);
		btnRight.setOnClickListener(this);
		
		collectPanel = findViewById(R.id.collectPanel);
		icCollect = (ImageView) findViewById(R.id.ic_collect);
		collectNum = (TextView) findViewById(R.id.collect_num);
		collectPanel.setOnClickListener(this);
		
		addRoadPanel = findViewById(R.id.addRoadPanel);
		addRoadPanel.setOnClickListener(this);
		findViewById(R.id.btn_altitude).setOnClickListener(this);
		
		findViewById(R.id.btn_location).setOnClickListener(this);
		
		//mark面板
		markPanel = findViewById(R.id.markPanel);
		findViewById(R.id.markPanelClear).setOnClickListener(this);
		
		altitudeMarkChart = (LineChart) findViewById(R.id.altitude_mark_panel);
		altitudeMarkLineChartHelper = new LineChartHelper(this, altitudeMarkChart, 2);
	}

	private void initMapView(Bundle savedInstanceState) {
		// 地图初始化
		mMapView = (MapView) findViewById(R.id.map);
		// Receives the saved state so the map can restore itself; the other lifecycle methods
		// forward to the map view in the same way.
		mMapView.onCreate(this, savedInstanceState);
		baiduMap = mMapView.getMap();
		BaiduMapHelper.initUiSetting(mMapView, true, true);

		baiduMap.setOnMapTouchListener(new BaiduMap.OnMapTouchListener() {
			@Override
			public void onTouch(MotionEvent event) {

			}
		});

		// 设置地图加载完成以后回调函数
		baiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
			@Override
			public void onMapLoaded() {

			}
		});

	}

	private void pullData() {
		// A route id is required; without one there is nothing to show and the activity finishes.
		if (!TextUtils.isEmpty(rcId)) {
			if (mDataPullover != null) {
				showWaiting(0);
				String url = RequestConst.URL_ROAD_DETAIL + "&RCID=" + rcId;
				mDataPullover.pullNdData(DataPullover.Protocol.ACT, URLEmender.appendParams(url), RoadData.class, null, null,
						new OnPullDataListener<RoadData>() {
							@Override
							public void onPulled(RoadData ndData, DataPullover.PullFlag flag) {
								// Only a successful response is parsed and cached; any other
								// response, or an error, just dismisses the waiting dialog and
								// leaves the screen empty.
								if (ndData != null && ndData.stateCode == BaseNdData.RESULT_SUCCSSED) {
									// Parsing fills cacheData, which is what gets cached here and
									// what drawTrace and setChart read afterwards.
									ndData.parseRcJsonData();
									preData = ndData;
									RoadHelper.saveCacheFile(rcId, preData.cacheData);
									setData();
								}
								hideWaiting();
							}

							@Override
							public void onError(int errorCode, DataPullover.PullFlag flag) {
								hideWaiting();
							}
						}, true);
			}
		} else {
			finish();
		}
	}

	private void setData() {
		if (preData != null) {
			title.setText(preData.RCTitle);
			
			// The delete button appears only when the logged-in user id equals the route's UID.
			btnRight.setVisibility(SessionManage.getUserId().equals(preData.UID) ? View.VISIBLE : View.INVISIBLE);
			
			icCollect.setBackgroundResource(preData.HasCollection == 1 ? R.drawable.ic_collection_sel : R.drawable.ic_collection_nor);
			// CollectionNum is kept as a string, so updateCollect parses it as a number before
			// adjusting it.
			collectNum.setText(preData.CollectionNum);
			drawTrace();
			setChart();
		}
	}

	/**
	 * 绘制轨迹、起点终点
	 */
	private void drawTrace() {
		// Every point feeds both the map bounds and the polyline, so the later camera fit covers
		// the whole track.
		if (baiduMap != null && preData != null && preData.cacheData != null) {
			ArrayList<RoadData.Point> list = preData.cacheData.pointList;
			if (null != list) {
				MarkerOptions startMarkerOption = null;// 设置起点的图标
				MarkerOptions endMarkerOption = null;// 设置终点的图标

				LatLngBounds.Builder builder = new LatLngBounds.Builder();
				List<LatLng> listPolyline = new ArrayList<LatLng>();
				List<Integer> colorList = new ArrayList<Integer>();

				int size = list.size();
				for (int i = 0; i < size; i++) {
					RoadData.Point point = list.get(i);
					// Point fields are strings, so a non-numeric height or coordinate throws
					// NumberFormatException and stops the drawing.
					double h = Double.valueOf(point.h);
					LatLng latLng = new LatLng(Double.valueOf(point.lat), Double.valueOf(point.lng));
					builder.include(latLng);

					// With a single point, both this branch and the end branch fire; the end
					// marker's higher zIndex (12 against 11) draws it on top.
					if (i == 0) {
						startMarkerOption = new MarkerOptions();
						startMarkerOption.position(latLng);
						startMarkerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_start));
						startMarkerOption.zIndex(11);
						startMarkerOption.flat(true);
					}

					listPolyline.add(latLng);
					// One color per point, kept in step with listPolyline, and every entry is the
					// same blue.
					colorList.add(Color.rgb(0, 0, 255));

					if (i == size - 1) {
						endMarkerOption = new MarkerOptions();
						endMarkerOption.position(latLng);
						endMarkerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_end));
						endMarkerOption.zIndex(12);
						endMarkerOption.flat(true);
					}
				}

				// Hands the point list and its matching color list to RidingUtils to put the line
				// on the map.
				RidingUtils.cutLinePoint(baiduMap, listPolyline, colorList);

				if (startMarkerOption != null) {
					baiduMap.addOverlay(startMarkerOption);
				}
				if (endMarkerOption != null) {
					baiduMap.addOverlay(endMarkerOption);
				}

				// The fit waits 500 ms after drawing. The view height subtracts the 93 dp bottom
				// panel and the status bar, with 20 px of margin on each axis. For example, on a
				// 1080×1920 screen with a 72 px status bar and 93 dp = 279 px, the fit area is
				// 1060×1549.
				fitHandler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						int width = Shape.getShape().width;
						int height = Shape.getShape().height - Utils.dipDimensionInteger(93) - SystemBarTintManager.getStatusBarHeight();

						baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build(), width - 20, height - 20));
					}
				};
				fitHandler.sendEmptyMessageDelayed(0, 500);
			}
		}
	}

	private void setChart() {
		// preData itself is not checked here because setData, the only caller, already has.
		if (altitudeMarkLineChartHelper != null && preData.cacheData != null && preData.cacheData.ridingChartInfoList != null) {
			if (!preData.cacheData.ridingChartInfoList.isEmpty()) {
				altitudeMarkLineChartHelper.setRidingChartInfoList(preData.cacheData.ridingChartInfoList);
				// The X axis spans the route distance divided by 1000.
				altitudeMarkLineChartHelper.setMaxX(preData.cacheData.distance / 1000.0);

				double maxHeight = preData.cacheData.maxheight;
				double minHeight = preData.cacheData.minheight;
				altitudeMarkLineChartHelper.setMaxY(maxHeight);

				// The axis top is rounded up past the maximum to the next multiple of 10, plus 10;
				// the bottom is rounded down past the minimum, minus 10. For example, max 123
				// gives 140, max -25 gives -20, min 47 gives 30, and min -25 gives -40.
				int y1 = (int) (Math.abs(maxHeight) / 10) + 1;
				y1 = y1 * 10 * (maxHeight < 0 ? -1 : 1) + 10;
				int y2 = (int) ((Math.abs(minHeight) + (minHeight < 0 ? 10 : 0)) / 10) * 10 * (minHeight < 0 ? -1 : 1) - 10;
				if (y1 == y2) {
					y1 += 20;// 最大值与最小值相等时，最大值+20
				}

				altitudeMarkLineChartHelper.setYAxisInterval(y1, y2);

				altitudeMarkLineChartHelper.setData(0, R.drawable.altitude_fade);
				altitudeMarkLineChartHelper.initXAxis(Color.GRAY, 9, 6);
				altitudeMarkLineChartHelper.initLeftAxis(Color.GRAY, 9, 6, false);
				altitudeMarkLineChartHelper.setOnChartListener(new LineChartHelper.OnChartListener() {
					@Override
					public void onValueSelected(RidingChartInfo ridingChartInfo) {
						if (ridingChartInfo != null) {
							// The selected point's distance is shown with the pattern #0.0, so
							// 12.345 becomes "12.3".
							showInfoWindow(ridingChartInfo.latLng, "里程"
									+ MathUtils.formatDouble(ridingChartInfo.distance, new DecimalFormat("#0.0")) + "km");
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
	 * 显示信息窗口
	 */
	private void showInfoWindow(LatLng latLng, String info) {
		if (baiduMap != null && latLng != null && !TextUtils.isEmpty(info)) {
			// Only one info window is shown at a time. The single TextView is created lazily and
			// reused, but each call wraps it in a new InfoWindow.
			baiduMap.hideInfoWindow();

			if (infoTextView == null) {
				infoTextView = new TextView(this);
				infoTextView.setBackgroundResource(R.drawable.white_top_bg);
				infoTextView.setTextColor(getResources().getColor(R.color.common_black));
				infoTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
			}
			infoTextView.setText(info);

			mInfoWindow = new InfoWindow(infoTextView, latLng, 0);
			baiduMap.showInfoWindow(mInfoWindow);
		}
	}

	@Override
	public void onClick(View v) {
		if (Utils.isActionEnable(v.hashCode(), 1000)) {
			switch (v.getId()) {
			case R.id.common_back:
				// When the mark panel is open, back only closes it; the delete button below
				// follows the same rule.
				if (!closeMarkPanel()) {
					finish();
				}
				break;
				
			case R.id.btn_location://定位
				location();
				break;
				
			case R.id.collectPanel:// 收藏/取消收藏
				doCollectClick();
				break;

			case R.id.addRoadPanel:// 使用该轨迹
				RoadHelper.useRoad(this, rcId, isFromRiding);
				break;
				
			case R.id.btn_altitude:// 显示mark海拔panel
				markPanel.setVisibility(View.VISIBLE);
				break;
				
			case R.id.markPanelClear:// 关闭mark海拔panel
				closeMarkPanel();
				break;

			case R.id.right_view:
				if (!closeMarkPanel()) {
					deleteRoad();
				}
				break;
			}
		}
	}

	/**
	 * 收藏动作
	 */
	private void doCollectClick() {
		if (preData != null && !TextUtils.isEmpty(preData.OnCollectionClick)) {
			showWaiting(false, 0);
			// The collected state is captured before the request, so updateCollect adjusts the
			// count by the state at the moment of the tap.
			final boolean isCollect = preData.HasCollection == 1 ? true : false;
			NdActionExecutor.executeDo(this, preData.OnCollectionClick, preData.HasCollection + "", null, new DoXAction.OnDoListener() {
				@Override
				public void onSuccess(NdActionData ndActionData) {
					updateCollect(ndActionData, isCollect);
					hideWaiting();
				}

				@Override
				public void onFail(NdActionData ndActionData) {
					hideWaiting();
				}
			});
		}
	}

	/**
	 * 收藏成功后更新收藏
	 */
	private void updateCollect(NdActionData ndActionData, boolean isCollect) {
		if (ndActionData != null && preData != null) {
			preData.HasCollection = ndActionData.FormNewStatus;
			// The count drops by 1 when un-collecting and rises by 1 otherwise, so "5" with
			// isCollect true becomes "4"; a non-numeric count throws NumberFormatException.
			preData.CollectionNum = (Long.valueOf(preData.CollectionNum) + (isCollect ? -1 : 1)) + "";

			if (icCollect != null) {
				icCollect.setBackgroundResource(preData.HasCollection == 1 ? R.drawable.ic_collection_sel : R.drawable.ic_collection_nor);
			}
			if (collectNum != null) {
				collectNum.setText(preData.CollectionNum);
			}
		}
	}

	/**
	 * 删除轨迹
	 */
	private void deleteRoad() {
		if (!TextUtils.isEmpty(rcId)) {
			if (mDataPullover != null) {
				showWaiting(0);
				String url = RequestConst.URL_ROAD_DELETE + "&RCID=" + rcId;
				mDataPullover.pullNdData(DataPullover.Protocol.ACT, URLEmender.appendParams(url), ResultData.class, null, null,
						new OnPullDataListener<ResultData>() {
							@Override
							public void onPulled(ResultData ndData, DataPullover.PullFlag flag) {
								hideWaiting();
								// Only a successful response with Status 1 returns RESULT_OK and
								// closes the screen. The server Description is toasted whether or
								// not the delete succeeded.
								if (ndData != null && ndData.stateCode == BaseNdData.RESULT_SUCCSSED) {
									if (ndData.Status == 1) {
										setResult(RESULT_OK);
										finish();
									}
								}
								if (ndData != null && !TextUtils.isEmpty(ndData.Description)) {
									ToastHelper.toastView(ndData.Description, Gravity.CENTER, Toast.LENGTH_SHORT);
								}
							}

							@Override
							public void onError(int errorCode, DataPullover.PullFlag flag) {
								hideWaiting();
							}
						}, true);
			}
		}
	}

	@Override
	protected void onResume() {
		if (mMapView != null) {
			mMapView.onResume();
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		if (mMapView != null) {
			mMapView.onPause();
		}
		super.onPause();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		if (mMapView != null) {
			mMapView.onSaveInstanceState(outState);
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		if (fitHandler != null) {
			// Removing pending messages keeps the delayed fit from animating a map that has
			// already been destroyed.
			fitHandler.removeCallbacksAndMessages(null);
			fitHandler = null;
		}

		if (mMapView != null) {
			mMapView.onDestroy();
			mMapView = null;
		}

		if (mDataPullover != null) {
			mDataPullover.destroy();
			mDataPullover = null;
		}

		if (locationService != null) {
			// Unregistering before stopping means no fix reaches this listener after teardown.
			locationService.unRegisterListener(this);
			locationService.stop();
			locationService = null;
		}

		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed only when closeMarkPanel actually hid the panel; otherwise normal back
		// handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK && closeMarkPanel()) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Returns true only if the panel was visible and has now been hidden.
	 */
	private boolean closeMarkPanel() {
		// mark面板打开时
		boolean isClose = false;
		if (markPanel != null) {
			if (markPanel.getVisibility() == View.VISIBLE) {
				isClose = true;
				markPanel.setVisibility(View.GONE);
			}
		}
		return isClose;
	}

	private void location() {
		if (locationService != null) {
			locationService.stop();
			// Unregistering before registering keeps repeated taps on the location button from
			// adding this listener twice; stopping first restarts the service for a fresh fix.
			locationService.unRegisterListener(this);
			locationService.registerListener(this);
			locationService.start();
		}
	}

	@Override
	public void onReceiveLocation(BDLocation bdLocation) {
		if (bdLocation != null) {//定位更新UI
			if (baiduMap != null) {
				LatLng latLng = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
				
				if(overlay != null){
					// The previous marker is removed before a new one is added, so a stream of
					// fixes leaves exactly one marker.
					overlay.remove();
					overlay = null;
				}
				
				MarkerOptions markerLocation = new MarkerOptions();
				markerLocation.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_middle));
				markerLocation.flat(true);
				// Anchoring at the centre places the middle of the icon on the reported
				// coordinate.
				markerLocation.anchor(0.5f, 0.5f);
				markerLocation.position(latLng);
				overlay = baiduMap.addOverlay(markerLocation);
			}
		}
	}

	@Override
	public void onConnectHotSpotMessage(String arg0, int arg1) {
	}
}
