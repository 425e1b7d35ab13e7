/*
 * Lets the user build a route on a Baidu map by adding points: the map centre acts as a crosshair,
 * its coordinate is reverse-geocoded into an address, and the add button turns that pair into a
 * start, end or inserted waypoint. Each add or delete request goes to RoutePlanHelper, and only
 * its success callback changes poiInfos, which the bottom list adapter shares by reference.
 * Location, map-movement and geocoder callbacks are funnelled through mHandler message codes 0, 1
 * and 2. Saving runs an altitude fetch, then a delayed map screenshot through savaHandler, then
 * RoadUploadHelper, and on success finishes with RESULT_OK.
 */
package com.obterix.move.road;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.github.mikephil.charting.charts.LineChart;
import com.obterix.move.BaseActivity;
import com.obterix.move.R;
import com.obterix.move.chart.LineChartHelper;
import com.obterix.move.dialog.AlertDialog;
import com.obterix.move.drawable.ViewHolder;
import com.obterix.move.map.baidu.BaiduLocationService;
import com.obterix.move.map.baidu.BaiduMapHelper;
import com.obterix.move.pullover.DataPullover;
import com.obterix.move.riding.RidingUtils;
import com.obterix.move.systembar.SystemBarHelper;
import com.obterix.move.util.MathUtils;
import com.obterix.move.util.ToastHelper;
import com.obterix.move.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 路书编辑
 *
 */

public class RoadCreateActivity extends BaseActivity implements OnClickListener, BDLocationListener, OnGetGeoCoderResultListener {
	// 地址搜索
	public static final int FROM_ROAD_CREATE = 9999;
	/**
	 * Intent extra key read in onActivityResult, paired with the request code FROM_ROAD_CREATE
	 * above.
	 */
	public static final String PARAMS_POI_INFO = "poi_info";
	private MapView mMapView;
	private BaiduMap baiduMap;
	private DataPullover mDataPullover;
	/**
	 * Delivers fixes to onReceiveLocation; created in initData with the argument 2000, and
	 * unregistered and stopped in onDestroy.
	 */
	private BaiduLocationService locationService;
	// 定位
	private boolean hasLocation = false;
	/**
	 * Most recent location fix, replaced on every location callback; used by the locate button and
	 * passed to the marker and trace drawing, unlike curLatLng, which follows the map centre.
	 */
	private LatLng lastLocation;
	private TextView addressInfo;
	private TextView btnAddInfo;
	private View infoLayout;
	private View infoSpace;
	/**
	 * Owns the route plan; requests to add or delete points and to fetch altitude come back
	 * through mOnRoutePlanListener.
	 */
	private RoutePlanHelper mRoutePlanHelper;
	private RoadUploadHelper mRoadUploadHelper;
	// 地图是否正在移动
	private boolean isMove = false;
	/**
	 * Coordinate that the add button turns into a new point; it follows the map centre or a search
	 * pick, while curAddress is filled only by a successful reverse geocode or a search result.
	 */
	private LatLng curLatLng;
	private String curAddress;
	// 根据中心点查询地址
	private GeoCoder geoCode;
	// 当前城市
	private String city;
	/**
	 * Built from the first fix as bd#countryCode#country#province#city and handed, together with
	 * city, to RoutePlanHelper.setCityInfo.
	 */
	private String cityCode;
	// 是否正在添加途经点
	private boolean isMidway = false;
	/**
	 * Index of the point after which a waypoint is inserted, -1 when not inserting; set together
	 * with isMidway from the point dialog and reset after every successful add or delete.
	 */
	private int addIndex = -1;

	/**
	 * Holds only the title-entry dialog; the other dialogs are shown without keeping a reference.
	 */
	private AlertDialog mAlertDialog;

	private LineChart altitudeMarkChart;
	private LineChartHelper altitudeMarkLineChartHelper;
	// 下方路书
	private View roadsImgMore;
	private TextView roadsTitle;
	private LinearLayout titlePanal;
	private EditText titleView;
	private View markPanel;
	private ListView roadsListView;
	private InfoAdapter roadsAdapter;
	/**
	 * Ordered route points, start first and end last. The same list instance is handed to
	 * roadsAdapter, so it must be changed in place (add, remove, clear) and never replaced.
	 */
	private List<PoiInfo> poiInfos = new ArrayList<PoiInfo>();

	/**
	 * initData must run before initView because initRoadsPanel calls updateRoadsTitle, which reads
	 * mRoutePlanHelper; the map is set up after both so RoutePlanHelper receives the BaiduMap, and
	 * location() starts fixes last.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_road_create);
		SystemBarHelper.setSystemBarTransparent(this);
		SystemBarHelper.adjustTopHeight(findViewById(R.id.top));
		disableFlingExit();
		initData();
		initView();
		initMapView(savedInstanceState);
		location();
	}

	/**
	 * The listener fields passed to both helpers are declared further down but are already set
	 * here, since field initialisers run when the activity is constructed, before onCreate.
	 */
	private void initData() {
		mDataPullover = new DataPullover();
		locationService = new BaiduLocationService(getApplicationContext(), 2000);
		geoCode = GeoCoder.newInstance();
		geoCode.setOnGetGeoCodeResultListener(this);
		// 下方路书
		roadsAdapter = new InfoAdapter(this);
		roadsAdapter.setDataList(poiInfos);
		mRoutePlanHelper = new RoutePlanHelper(this, mOnRoutePlanListener);
		mRoadUploadHelper = new RoadUploadHelper(this, mDataPullover, mOnUploadBackListener);
	}

	private void initView() {
		findViewById(R.id.btn_topbar_back).setOnClickListener(this);
		findViewById(R.id.searchPanel).setOnClickListener(this);
		findViewById(R.id.btn_save).setOnClickListener(this);
		findViewById(R.id.btn_altitude).setOnClickListener(this);
		findViewById(R.id.btn_location).setOnClickListener(this);
		markPanel = findViewById(R.id.markPanel);
		findViewById(R.id.markPanelClear).setOnClickListener(this);
		altitudeMarkChart = (LineChart) findViewById(R.id.altitude_mark_panel);
		altitudeMarkLineChartHelper = new LineChartHelper(this,altitudeMarkChart, 2);

		initInfoLayout();
		initRoadsPanel();
		initTitlePanel();
	}

	/**
	 * The info window views are looked up only when info_window exists; without it these fields
	 * stay null and updateInfoLayout does nothing.
	 */
	private void initInfoLayout() {
		infoLayout = findViewById(R.id.info_window);
		if (infoLayout != null) {
			addressInfo = (TextView) infoLayout.findViewById(R.id.address_info);
			btnAddInfo = (TextView) infoLayout.findViewById(R.id.btn_add_info);
			btnAddInfo.setOnClickListener(this);
			infoSpace = infoLayout.findViewById(R.id.info_space);
		}
	}

	// 下方路书列表
	private void initRoadsPanel() {
		findViewById(R.id.roads_panel).setOnClickListener(this);
		roadsImgMore = findViewById(R.id.roads_img_more);
		roadsTitle = (TextView) findViewById(R.id.roads_title);
		updateRoadsTitle();
		roadsListView = (ListView) findViewById(R.id.roads_list_view);
		roadsListView.setBackgroundResource(R.color.common_white);
		roadsListView.setSelector(getResources().getDrawable(R.color.transparent));
		roadsListView.setDivider(getResources().getDrawable(R.color.transparent));
		roadsListView.setDividerHeight(0);
		roadsListView.setFadingEdgeLength(0);
		roadsListView.setCacheColorHint(0x00000000);
		// Row clicks open the edit dialog for the tapped point through mOnItemClickListener.
		roadsListView.setOnItemClickListener(mOnItemClickListener);
		if (roadsListView != null) {
			if (roadsListView.getAdapter() == null && roadsAdapter != null) {
				roadsListView.setAdapter(roadsAdapter);
			}
		}

	}

	// 路书标题
	private void initTitlePanel() {
		// Built once and reused by every title dialog, so the name typed stays in titleView after
		// a cancel, and a save retry reads the same text.
		titlePanal = new LinearLayout(this);
		titleView = new EditText(this);
		titleView.setBackgroundResource(R.drawable.bg_black_edittext);
		titleView.setGravity(Gravity.LEFT| Gravity.CENTER_VERTICAL);
		titleView.setPadding(Utils.dipDimensionInteger(8), 0,Utils.dipDimensionInteger(8), 0);
		titleView.setHint("路书名(限20个字符)");
		// Caps the name at 20 characters, matching the hint.
		titleView.setFilters(new InputFilter[] { new InputFilter.LengthFilter(20)});
		titleView.setSingleLine(true);
		titleView.setTextColor(getResources().getColor(R.color.common_white));
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.leftMargin = Utils.dipDimensionInteger(30);
		params.rightMargin = Utils.dipDimensionInteger(30);
		titlePanal.addView(titleView,params);
	}

	/**
	 * MapView must receive onCreate with the saved state before its map is used; its lifecycle is
	 * then forwarded in onResume, onPause, onSaveInstanceState and onDestroy.
	 */
	private void initMapView(Bundle savedInstanceState) {
		mMapView = (MapView) findViewById(R.id.map);
		mMapView.onCreate(this, savedInstanceState);
		baiduMap = mMapView.getMap();

		BaiduMapHelper.initUiSetting(mMapView, true, true);
		// Any touch on the map hides the altitude panel.
		baiduMap.setOnMapTouchListener(new BaiduMap.OnMapTouchListener() {
			@Override
			public void onTouch(MotionEvent motionEvent) {
				closeMarkPanel();
			}
		});
		baiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
			@Override
			public void onMapLoaded() {
			}
		});

		// Every status change reports the current centre as message code 2. While isMove is true,
		// afterChangeLocation only restyles the info bar, and the finish event clears isMove
		// before sending, so its message leads to a reverse geocode of where the map came to rest.
		baiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
			@Override
			public void onMapStatusChangeStart(MapStatus mapStatus) {
				isMove = true;
			}

			@Override
			public void onMapStatusChange(MapStatus mapStatus) {
				isMove = true;
				if (mapStatus != null && mHandler != null) {
					Message msg = new Message();
					msg.what = 2;
					msg.obj = mapStatus.target;
					mHandler.sendMessage(msg);
				}
			}

			@Override
			public void onMapStatusChangeFinish(MapStatus mapStatus) {
				isMove = false;
				if (mapStatus != null && mHandler != null) {
					Message msg = new Message();
					msg.what = 2;
					msg.obj = mapStatus.target;
					mHandler.sendMessage(msg);
				}
			}
		});
		// Route overlays are drawn on this map, so the helper receives it before any point can be
		// added.
		if (mRoutePlanHelper != null) {
			mRoutePlanHelper.setBaiduMap(baiduMap);
		}
	}

	// 进入搜索
	private void gotoSearchActivity() {
		// city stays null until the first location fix supplies one; the result comes back in
		// onActivityResult under FROM_ROAD_CREATE.
		Intent intent = new Intent(this, RoadSearchActivity.class);
		intent.putExtra("city_name", city);
		startActivityForResult(intent, FROM_ROAD_CREATE);
	}

	/**
	 * 获取海拔信息后,保存
	 */
	private void doSave() {
		// Reached from the title dialog's save button and from the save-failure retry. It needs a
		// complete plan and a non-empty title, then closes the title dialog, shows the waiting
		// view and requests altitude with type 1, whose callback in onAltitude continues into
		// save().
		if (mRoutePlanHelper != null && mRoutePlanHelper.checkRoadComplete()) {
			String title = titleView.getText().toString();
			if (TextUtils.isEmpty(title)) {
				ToastHelper.toastView("请输入路书名称", Gravity.CENTER, Toast.LENGTH_SHORT);
				return;
			}
			if (mAlertDialog != null) {
				mAlertDialog.dismiss();
			}
			showWaiting(R.string.hint_save, true);
			mRoutePlanHelper.getAltitude(1);
		} else {
			ToastHelper.toastView("请先完成路书规划!", Gravity.CENTER, Toast.LENGTH_SHORT);
		}
	}

	/**
	 * 获取路书海拔信息并显示图表
	 */
	private void doAltitude() {
		// Type 0 fetches altitude for display only; onAltitude then shows the mark panel, or
		// offers a retry on failure.
		if (mRoutePlanHelper != null && mRoutePlanHelper.checkRoadComplete()) {
			mRoutePlanHelper.getAltitude(0);
		} else {
			ToastHelper.toastView("请先完成路书规划!", Gravity.CENTER, Toast.LENGTH_SHORT);
		}
	}

	// 获取海拔失败
	private void showAltitudeFailDialog() {
		// Retry re-runs doAltitude, which checks plan completeness again.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("海拔信息获取不成功，是否重试？");
		builder.setPositiveButton(R.string.common_btn_confirm,new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog,int which) {
                  if (dialog != null) {
                      dialog.dismiss();
                  }
                  doAltitude();
              }
          });
		builder.setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog,int which) {
                  if (dialog != null) {
                      dialog.dismiss();
                  }
              }
          });
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
		builder.create().show();
	}

	private void showSaveFailDialog() {
		// Drops the title dialog reference, so a retry through doSave has nothing to dismiss and
		// reuses the text already in titleView.
		if (mAlertDialog != null) {
			mAlertDialog.dismiss();
			mAlertDialog = null;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("保存路书不成功，是否重试？");
		builder.setPositiveButton(R.string.common_btn_confirm,new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog,int which) {
                  if (dialog != null) {
                      dialog.dismiss();
                  }
                  doSave();
              }
          });
		builder.setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog,int which) {
                  if (dialog != null) {
                      dialog.dismiss();
                  }
              }
          });
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
		builder.create().show();
	}

	private void showFinishialog() {
		// Shown only when the plan is complete. The confirm label sits on the negative button,
		// which hides navigation through titleView and finishes without saving; the cancel label
		// on the positive button only closes the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("是否放弃路书保存？");
		builder.setNegativeButton(R.string.common_btn_confirm,new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog,int which) {
                  if (dialog != null) {
                      dialog.dismiss();
                  }
                  Utils.hideNavigation(titleView);
                  finish();
              }
          });
		builder.setPositiveButton(R.string.cancel,new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog,int which) {
                  if (dialog != null) {
                      dialog.dismiss();
                  }
              }
          });
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
		builder.create().show();
	}

	private void showTitleDialog() {
		// titlePanal is reused across dialogs and a view can have only one parent, so it is first
		// removed from any previous FrameLayout parent.
		if (titlePanal.getParent() != null && titlePanal.getParent() instanceof FrameLayout) {
			((FrameLayout) titlePanal.getParent()).removeView(titlePanal);
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("请输入路书名称");
		builder.setView(titlePanal);
		// Dismissal is left to doSave, which dismisses mAlertDialog only once the title is
		// non-empty.
		builder.setPositiveButton("保存",new DialogInterface.OnClickListener() {

              public void onClick(DialogInterface dialog,int which) {
                  doSave();
              }

          });
		builder.setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener() {

              public void onClick(DialogInterface dialog,int which) {
                  if (mAlertDialog != null) {
                      mAlertDialog.dismiss();
                  }
              }
          });
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (mAlertDialog != null) {
                    mAlertDialog.dismiss();
                }
            }
        });
        // Touches outside the dialog do not cancel it.
        builder.setCanceledOnTouchOutside(false);
		mAlertDialog = builder.create();
		mAlertDialog.show();

	}

	// 设置海拔信息图表
	private void setChart() {
		// Feeds RoutePlanHelper's chart points into the altitude chart. The x range is in
		// kilometres (getDistance divided by 1000), and the y axis is padded out to multiples of
		// 10.
		if (altitudeMarkLineChartHelper != null) {
			if (mRoutePlanHelper != null && mRoutePlanHelper.chartInfoList != null && !mRoutePlanHelper.chartInfoList.isEmpty()) {
				altitudeMarkLineChartHelper.setRidingChartInfoList(mRoutePlanHelper.chartInfoList);
				altitudeMarkLineChartHelper.setMaxX(mRoutePlanHelper.getDistance()/1000d);
				// 设置最大值与最小值

				double maxAltitude = mRoutePlanHelper.maxheight;
				double minAltitude = mRoutePlanHelper.minheight;
				altitudeMarkLineChartHelper.setMaxY(maxAltitude);
				// 正上
				int max = ((int) (Math.abs(maxAltitude) / 10) + 1) * 10;
				if (maxAltitude < 0) {
					max = -max;
				}
				max += 10;
				// 正下
				int min = (int) (Math.abs(minAltitude) + (minAltitude < 0 ? 10 : 0)) / 10 * 10;

				if (minAltitude < 0) {
					min = -min;
				}
				min -= 10;
				// 最大值与最小值相等的情况
				if (max == min) {
					max += 20;
				}

				// 最宽与最窄
				altitudeMarkLineChartHelper.setYAxisInterval(max, min);

				// 设置数据
				altitudeMarkLineChartHelper.setData(0, R.drawable.altitude_fade);
				altitudeMarkLineChartHelper.initXAxis(Color.GRAY, 9, 6);
				altitudeMarkLineChartHelper.initLeftAxis(Color.GRAY, 9, 6, false);
				altitudeMarkLineChartHelper.invalidate();
			}

		}

	}

	private void showPoiInfo(PoiInfo item) {
		// Used for a search pick: centres the map on it without changing zoom and posts code 2 at
		// once with isMove cleared, so the address lookup does not wait for the animation to end.
		// Meanwhile curAddress comes from the search item.
		if (item != null) {
			curLatLng = item.location;
			curAddress = item.address;
			moveMap(curLatLng, false);
			isMove = false;
			if (mHandler != null) {
				Message msg = new Message();
				msg.what = 2;
				msg.obj = curLatLng;
				mHandler.sendMessage(msg);
			}
		}
	}



	// 定位
	private void location() {
		// The service is stopped before being started again, and the listener is unregistered
		// before it is registered, so calling this again restarts location with this activity
		// registered once.
		if (locationService != null) {
			locationService.stop();
			locationService.unRegisterListener(this);
			locationService.registerListener(this);
			locationService.start();
		}

	}

	// 根据坐标获取地址
	private void reverseGeoCode(LatLng latLng) {
		// The result arrives asynchronously in onGetReverseGeoCodeResult.
		if (geoCode != null && latLng != null) {
			geoCode.reverseGeoCode(new ReverseGeoCodeOption().location(latLng));
		}
	}

	// 关闭海拔面板
	private boolean closeMarkPanel() {
		// Returns true only when the altitude panel was visible and has just been hidden; onClick
		// and onKeyDown use that to consume the event. The info window is shown again because
		// opening the panel hid it.
		boolean isClose = false;
		if (markPanel != null && markPanel.getVisibility() == View.VISIBLE) {
			markPanel.setVisibility(View.GONE);
			if (infoLayout != null) {
				infoLayout.setVisibility(View.VISIBLE);
			}
			isClose = true;
		}
		return isClose;
	}

	/**
	 * 以动画移动地图到指定的位置
	 *
	 * @param point     位置
	 * @param isZoom: 是否放大至18层级
	 */
	private void moveMap(LatLng point, boolean isZoom) {
		if (baiduMap != null && point != null) {
			if (isZoom) {
				baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(point, 18));
			} else {
				baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(point));
			}
		}
	}

	private void afterChangeLocation(LatLng location) {
		// Common handler for message codes 0 and 2. It records the new centre as curLatLng,
		// restyles the info bar, and reverse-geocodes only while the map is not moving. curAddress
		// is not cleared here, so until the lookup returns it still holds the previous address.
		if (location != null) {
			curLatLng = location;
			// 更新底部地址栏显示
			updateInfoLayout();
			// 反查地址
			if (!isMove) {
				reverseGeoCode(location);
			}
		}
	}

	private void updateAddressInfo(String address) {
		// Empty addresses are ignored, leaving the previous curAddress in place.
		if (addressInfo != null && !TextUtils.isEmpty(address)) {
			curAddress = address;
			addressInfo.setText(curAddress);
		}
	}

	// 更新底部地址信息
	private void updateInfoLayout() {
		// Needs all four views. Insert mode uses a wider right padding (57dp against 45dp) for the
		// longer button label, and a moving map gets a paler button colour and shows the spacer.
		if (infoLayout != null && addressInfo != null && btnAddInfo != null && infoSpace != null) {
			// 显示
			if (isMidway) {
				addressInfo.setPadding(0, 0, Utils.dipDimensionInteger(57), 0);
				btnAddInfo.setText("插入途经点");
			} else {
				addressInfo.setPadding(0, 0, Utils.dipDimensionInteger(45), 0);
				btnAddInfo.setText("添加坐标");
			}
			if (isMove) {
				btnAddInfo.setBackgroundColor(Color.rgb(255, 221, 115));
				infoSpace.setVisibility(View.VISIBLE);
			} else {
				btnAddInfo.setBackgroundColor(Color.rgb(255, 190, 45));
				infoSpace.setVisibility(View.GONE);
			}
		}
	}

	private void addLocation() {
		// A point needs both a coordinate and an address, so nothing happens before the first
		// successful reverse geocode or search pick.
		if (poiInfos == null || curLatLng == null || TextUtils.isEmpty(curAddress)) {
			return;
		}
		// 设置poiInfo
		PoiInfo item = new PoiInfo();
		item.address = curAddress;
		item.location = curLatLng;
		// Rejects the point when RidingUtils.calculateLineDistance puts it closer than 5 to any
		// existing point, not only to its neighbours.
		for (int i = 0; i < poiInfos.size(); i++) {
			PoiInfo poiInfo = poiInfos.get(i);
			double distance = RidingUtils.calculateLineDistance(item.location, poiInfo.location);
			if (distance < 5) {
				ToastHelper.toastView("不能添加重复坐标", Gravity.CENTER, Toast.LENGTH_SHORT);
				return;
			}
		}

		// 添加路点
		addRoads(item);

	}

	/**
	 * 添加路点
	 */
	private void addRoads(PoiInfo item) {
		if (mRoutePlanHelper != null) {
			// Insertion is used only when addIndex names a point that has a successor. With points
			// 0..2, addIndex 1 inserts after point 1, while addIndex 2 (the end) falls through to
			// an end append. poiInfos itself changes only in doSuccess, once the helper reports
			// success.
			if (isMidway && addIndex >= 0 && addIndex < poiInfos.size() - 1) {
				// 如果是添加途经点
				mRoutePlanHelper.updatePlan(item, addIndex, RoutePlanHelper.TYPE_ADD_MID);
			} else {
				// 添加终点或起点
				int endIndex = poiInfos.size();
				// With an empty list the point becomes the start; otherwise it is appended after
				// index size-1.
				if (endIndex > 0) {
					mRoutePlanHelper.updatePlan(item, endIndex - 1, RoutePlanHelper.TYPE_ADD_END);
				} else {
					mRoutePlanHelper.updatePlan(item, 0, RoutePlanHelper.TYPE_ADD_START);
				}

			}
		}
	}

	/**
	 * 删除路点
	 */
	private void deleteRoads(int index) {
		// The end case is tested first, so with a single point, index 0 is sent as TYPE_DEL_END.
		// The list is trimmed later in doSuccess.
		if (poiInfos != null && index >= 0 && index < poiInfos.size()) {
			if (index == poiInfos.size() - 1) {
				mRoutePlanHelper.updatePlan(null, poiInfos.size() - 1, RoutePlanHelper.TYPE_DEL_END);
			} else if (index == 0) {
				mRoutePlanHelper.updatePlan(null, 0, RoutePlanHelper.TYPE_DEL_START);
			} else {
				mRoutePlanHelper.updatePlan(null, index, RoutePlanHelper.TYPE_DEL_MID);
			}

		}
	}

	// 更新列表标题
	private void updateRoadsTitle() {
		// A distance under 1000 is shown with m; otherwise it is divided by 1000 and shown with
		// km, so 2500 reaches MathUtils.formatDouble as 2.5. Nothing is appended while the
		// distance is 0.
		if (roadsTitle != null) {
			String title = "已添加" + poiInfos.size() + "个坐标点";
			if (mRoutePlanHelper.getDistance() > 0) {
				if (mRoutePlanHelper.getDistance() < 1000) {
					title += " 共" + MathUtils.formatDouble(mRoutePlanHelper.getDistance()) + "m";
				} else {
					title += " 共" + MathUtils.formatDouble(mRoutePlanHelper.getDistance() / 1000) + "km";
				}
			}
			roadsTitle.setText(title);
		}
	}

	private void showRoadPoiDialog(PoiInfo item, final int position) {
		// A null item, as on the adapter's blank padding rows, opens nothing.
		if (item != null) {
			final AlertDialog dialog = new AlertDialog.Builder(this).create();
			View view = createDialogView(position, dialog);
			dialog.setView(view);
			dialog.setBottomStyle(true);
			dialog.show();
		}
	}

	private View createDialogView(final int position, final AlertDialog dialog) {
		// 创建编辑界面
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundResource(R.color.common_background);

		int btnHeight = Utils.dipDimensionInteger(50);
		LinearLayout.LayoutParams btnAddMidwayLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,btnHeight);
		btnAddMidwayLayoutParams.bottomMargin = Utils.dipDimensionInteger(2);
		LinearLayout.LayoutParams btnDeleteLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,btnHeight);
		btnDeleteLayoutParams.bottomMargin = Utils.dipDimensionInteger(7);
		LinearLayout.LayoutParams btnCancelLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, btnHeight);

		AlertDialog.createDialogBtn(this,layout,btnAddMidwayLayoutParams,"在此点后新增途径点",new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (dialog != null) {
					dialog.dismiss();
				}
				// Only arms insert mode; the next add button press uses addIndex, and addRoads
				// falls back to an end append when position is the last point.
				isMidway = true;
				addIndex = position;
				updateInfoLayout();
			}
		});

		// 删除
		AlertDialog.createDialogBtn(this,layout,btnDeleteLayoutParams,"删除",new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (dialog != null) {
					dialog.dismiss();
				}
				deleteRoads(position);
			}
		});
		AlertDialog.createDialogBtn(this,layout,btnCancelLayoutParams,R.string.cancel,new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		});

		return layout;
	}

	@Override
	public void onClick(View v) {
		// Clicks are dropped when Utils.isActionEnable refuses this view's hash code with 800;
		// while the altitude panel is open, the first click only closes it.
		if (!Utils.isActionEnable(v.hashCode(), 800)) {
			return;
		}
		if (closeMarkPanel()) {
			return;
		}
		switch (v.getId()) {
			case R.id.btn_topbar_back:
				onBackPressed();
				break;
			case R.id.markPanelClear:
				closeMarkPanel();
				break;
			case R.id.searchPanel:
				gotoSearchActivity();
				break;
			case R.id.btn_altitude:
				doAltitude();
				break;
			case R.id.btn_save:
				// The title dialog opens only for a complete plan, and doSave checks completeness
				// again.
				if (mRoutePlanHelper != null && mRoutePlanHelper.checkRoadComplete()) {
				    showTitleDialog();
				} else {
					ToastHelper.toastView("请先完成路书规划!", Gravity.CENTER, Toast.LENGTH_SHORT);
				}
				break;
			case R.id.btn_location:
				// Recentres on the last fix without changing zoom; does nothing before the first
				// fix.
				if (baiduMap != null && lastLocation != null) {
					baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(lastLocation));
				}
				break;
			case R.id.btn_add_info:
				addLocation();
				break;
			case R.id.roads_panel:
				// Toggles the point list and marks the arrow view as selected while the list is
				// open.
				if (roadsListView != null && roadsImgMore != null) {
					if (roadsListView.getVisibility() == View.VISIBLE) {
						roadsListView.setVisibility(View.GONE);
						roadsImgMore.setSelected(false);
					} else {
						roadsListView.setVisibility(View.VISIBLE);
						roadsImgMore.setSelected(true);
					}
				}
				break;
			default:
				break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isInterrupt = false;
		// Back first closes the altitude panel and is consumed; otherwise it falls through to
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (closeMarkPanel()) {
				isInterrupt = true;
			}
		}
		return isInterrupt ? isInterrupt : super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The search screen returns the chosen PoiInfo under PARAMS_POI_INFO.
		if (resultCode == RESULT_OK && data != null && requestCode == FROM_ROAD_CREATE) {
			PoiInfo item = data.getParcelableExtra(PARAMS_POI_INFO);
			showPoiInfo(item);
		}
	}

	/*** mapview 生命周期管理 */

	@Override
	protected void onResume() {
		// The MapView receives the same resume, pause and state-save events as the activity.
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
		// 必须
		if (mMapView != null) {
			mMapView.onSaveInstanceState(outState);
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onBackPressed() {
		// A complete plan asks before discarding it; an incomplete one closes at once.
		if (mRoutePlanHelper != null && mRoutePlanHelper.checkRoadComplete()) {
			showFinishialog();
		} else {
			Utils.hideNavigation(titleView);
			finish();
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		// Releases the title dialog, map, data pullover, location service (unregister before
		// stop), geocoder and route helper.
		if (mAlertDialog != null) {
			mAlertDialog.cancel();
			mAlertDialog = null;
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
			locationService.unRegisterListener(this); // 注销掉监听
			locationService.stop();
			locationService = null;
		}
		if (geoCode != null) {
			geoCode.destroy();
		}
		if (mRoutePlanHelper != null) {
			mRoutePlanHelper.onDestroy();
		}
		super.onDestroy();

	}

	// 定位接口
	@Override
	public void onReceiveLocation(BDLocation location) {
		// Every fix updates lastLocation and the location marker. Only the first fix (hasLocation)
		// sets the city, zooms to level 18 and posts code 0, which also reveals the info window.
		if (location != null && baiduMap != null) {
			LatLng p = new LatLng(location.getLatitude(), location.getLongitude());
			lastLocation = p;
			if (!hasLocation) {
				if (TextUtils.isEmpty(city)) {
					if (!TextUtils.isEmpty(location.getCity())) {
						// The city is taken only while it is still empty, and a trailing 市 is
						// dropped, so a name ending in it loses that last character.
						if (location.getCity().endsWith("市")) {
							city = location.getCity().substring(0,location.getCity().length() - 1);
						} else {
							city = location.getCity();
						}
						cityCode = "bd#" + location.getCountryCode() + "#" + location.getCountry() + "#" + location.getProvince() + "#" + location.getCity();
						if (mRoutePlanHelper != null) {
							mRoutePlanHelper.setCityInfo(city, cityCode);
						}
					}
				}
				moveMap(p, true);
				hasLocation = true;
				if (mHandler != null) {
					Message msg = new Message();
					msg.what = 0;
					msg.obj = p;
					mHandler.sendMessage(msg);
				}
			}

			if (mRoutePlanHelper != null) {
				mRoutePlanHelper.addLocationMarker(lastLocation);
			}
		}
	}

	@Override
	public void onConnectHotSpotMessage(String s, int i) {
	}

	// 譬如根据名字获取经纬度
	@Override
	public void onGetGeoCodeResult(GeoCodeResult arg0) {
	}

	// 根据经纬度获取地址
	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		// Success posts the address as code 1 so the view update runs through mHandler; an error
		// or a null result shows a toast and leaves curAddress unchanged.
		if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
			if (mHandler != null) {
				Message msg = new Message();
				msg.what = 1;
				msg.obj = result.getAddress();
				mHandler.sendMessage(msg);
			}
		} else {
			ToastHelper.toastView(
					"抱歉，未能找到地址",Gravity.CENTER,
					Toast.LENGTH_SHORT);
		}
	}

	/**
	 * Message codes: 0 is the first location fix, 1 is a reverse-geocoded address string, and 2 is
	 * a new map centre from map movement or a search pick. Objects of the wrong type are ignored.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				if (msg.obj instanceof LatLng) {
					afterChangeLocation((LatLng) msg.obj);
					if (infoLayout != null) {
						infoLayout.setVisibility(View.VISIBLE);
					}
				}
			} else if (msg.what == 1) {
				if (msg.obj instanceof String) {
					updateAddressInfo((String) msg.obj);
				}
			} else if (msg.what == 2) {
				if (msg.obj instanceof LatLng) {
					afterChangeLocation((LatLng) msg.obj);
				}
			}
		}
	};



	/**
	 * Runs once the altitude for saving has arrived. RoutePlanHelper prepares the map for the
	 * screenshot and the info bar is hidden, then savaHandler waits 2000 ms before capturing.
	 */
	private void save() {
		if (mRoutePlanHelper != null) {
			mRoutePlanHelper.beforeMapScreenShot();
			// 隐藏底部信息层
			infoLayout.setVisibility(View.GONE);
			savaHandler.sendEmptyMessageDelayed(0, 2000);
		}
	}

	/**
	 * Code 0 captures the map at RidingUtils.IMG_WIDTH by IMG_HEIGHT, and either outcome restores
	 * the map state and the info bar. Success posts code 1 with the image path to this same
	 * handler, which uploads the route JSON, the image and the title; failure ends the wait and
	 * offers a retry.
	 */
	private Handler savaHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				BaiduMapHelper.mapScreenShot(baiduMap, new BaiduMapHelper.MapScreenShotListener() {

					@Override
					public void success(String savePath, Bitmap temp) {
						mRoutePlanHelper.afterMapScreenShot();
						infoLayout.setVisibility(View.VISIBLE);
						Message msg = new Message();
						msg.what = 1;
						msg.obj = savePath;
						sendMessage(msg);
					}

					@Override
					public void fail() {
						mRoutePlanHelper.afterMapScreenShot();
						infoLayout.setVisibility(View.VISIBLE);
						hideWaiting();
						showSaveFailDialog();
					}
				}, RidingUtils.IMG_WIDTH,RidingUtils.IMG_HEIGHT);
			} else if (msg.what == 1) {
				// 上传路书数据与截图
				if (mRoutePlanHelper != null && mRoadUploadHelper != null && msg.obj != null) {
					String imgPath = msg.obj.toString();
					if (!TextUtils.isEmpty(imgPath)) {
						String rcJson = mRoutePlanHelper.getRcJson();
						String title = titleView.getText().toString();
						mRoadUploadHelper.startUpload(rcJson, imgPath, title);
					}
				}

			}

		}
	};

	/**
	 * Success closes the waiting view and finishes through saveSuccess; failure only closes the
	 * waiting view.
	 */
	private RoadUploadHelper.OnUploadBackListener mOnUploadBackListener = new RoadUploadHelper.OnUploadBackListener() {
		@Override
		public void onEnd(boolean isOk, String rsString) {
			if (isOk) {
				hideWaiting();
				saveSuccess();
			} else {
				hideWaiting();
			}

		}

        };

	/**
	 * Returns RESULT_OK to the caller, hides the keyboard through titleView and closes.
	 */
	private void saveSuccess() {
		setResult(RESULT_OK);
		Utils.hiddenKeyboard(titleView);
		finish();
	}

	// 地图规划同步或获取海拔完成
	private RoutePlanHelper.OnRoutePlanListener mOnRoutePlanListener = new RoutePlanHelper.OnRoutePlanListener() {
		@Override
		public void onSuccess(PoiInfo poiInfo, int index, int type) {
			doSuccess(poiInfo, index, type);
		}

		@Override
		public void onFail(PoiInfo poiInfo, int index, int type) {
			doFail(poiInfo, index, type);
		}

		@Override
		public void onAltitude(boolean isSuccess, int type) {
			// type mirrors the argument given to getAltitude: 0 from doAltitude shows the chart
			// panel and hides the info window, and 1 from doSave continues into save(). The chart
			// is rebuilt only when the helper sets needReSetChart.
			if (type == 0) {
				if (isSuccess) {
					// 显示海拔图表
					if (mRoutePlanHelper.needReSetChart) {
						setChart();
					}
					markPanel.setVisibility(View.VISIBLE);
					if (infoLayout != null) {
						infoLayout.setVisibility(View.GONE);
					}
				} else {
					showAltitudeFailDialog();
				}
				hideWaiting();
			} else if (type == 1) {
				if (isSuccess) {
					if (mRoutePlanHelper.needReSetChart) {
						setChart();
					}
					save();
				} else {
					hideWaiting();
					showSaveFailDialog();
				}
			}
		}

            };

	/**
	 * Applies the confirmed change to poiInfos, then redraws the trace. Deleting the start uses
	 * index 0 and deleting the end uses the current last index, not the index reported back.
	 */
	private void doSuccess(PoiInfo poiInfo, int index, int type) {
		switch (type) {
			case RoutePlanHelper.TYPE_ADD_MID: {
				addMidSuccess(poiInfo, index);
				break;
			}
			case RoutePlanHelper.TYPE_ADD_START: {
				addStartSuccess(poiInfo);
				break;
			}
			case RoutePlanHelper.TYPE_ADD_END: {
				addEndSuccess(poiInfo);
				break;
			}
			case RoutePlanHelper.TYPE_DEL_MID: {
				deleteSuccess(index);
				break;
			}
			case RoutePlanHelper.TYPE_DEL_START: {
				deleteSuccess(0);
				break;
			}
			case RoutePlanHelper.TYPE_DEL_END: {
				deleteSuccess(poiInfos.size() - 1);
				break;
			}
		}
		if (mRoutePlanHelper != null) {
			mRoutePlanHelper.drawTrace(lastLocation);
		}
	}

	/**
	 * Failures leave poiInfos, isMidway and addIndex untouched, so insert mode stays armed after a
	 * failed add.
	 */
	private void doFail(PoiInfo poiInfo, int index, int type) {
		switch (type) {
			case RoutePlanHelper.TYPE_ADD_MID:
			case RoutePlanHelper.TYPE_ADD_START:
			case RoutePlanHelper.TYPE_ADD_END: {
				ToastHelper.toastView("添加失败", Gravity.CENTER, Toast.LENGTH_SHORT);
				break;
			}
			case RoutePlanHelper.TYPE_DEL_MID:
			case RoutePlanHelper.TYPE_DEL_START:
			case RoutePlanHelper.TYPE_DEL_END: {
				ToastHelper.toastView("删除失败", Gravity.CENTER, Toast.LENGTH_SHORT);
				break;
			}
		}
	}

	// 添加起点成功
	private void addStartSuccess(PoiInfo poiInfo) {
		// clear() before add leaves the start as the only entry. Like the other success handlers,
		// this re-points the adapter at the same list, refreshes it and resets insert mode.
		poiInfos.clear();
		poiInfos.add(poiInfo);
		updateRoadsTitle();
		if (roadsAdapter != null) {
			roadsAdapter.setDataList(poiInfos);
			roadsAdapter.notifyDataSetChanged();
		}
		isMidway = false;
		addIndex = -1;
		updateInfoLayout();
	}

	private void addMidSuccess(PoiInfo poiInfo, int index) {
		// Inserts after index: index 1 places the new point at 2 and shifts the old point 2 to 3.
		poiInfos.add(index + 1, poiInfo);
		updateRoadsTitle();
		if (roadsAdapter != null) {
			roadsAdapter.setDataList(poiInfos);
			roadsAdapter.notifyDataSetChanged();
		}
		isMidway = false;
		addIndex = -1;
		updateInfoLayout();
	}

	private void addEndSuccess(PoiInfo poiInfo) {
		poiInfos.add(poiInfo);
		updateRoadsTitle();
		if (roadsAdapter != null) {
			roadsAdapter.setDataList(poiInfos);
			roadsAdapter.notifyDataSetChanged();
		}
		isMidway = false;
		addIndex = -1;
		updateInfoLayout();
	}

	private void deleteSuccess(int index) {
		// Removes by position, not by object, since index is an int.
		poiInfos.remove(index);
		updateRoadsTitle();
		if (roadsAdapter != null) {
			roadsAdapter.setDataList(poiInfos);
			roadsAdapter.notifyDataSetChanged();
		}
		isMidway = false;
		addIndex = -1;
		updateInfoLayout();
	}

	private OnItemClickListener mOnItemClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
			// The tag set in getView carries the row's PoiInfo; blank padding rows carry a null
			// item, which showRoadPoiDialog ignores.
			Object o = view.getTag();
			if (o == null || !(o instanceof ItemViewHolder)) {
				return;
			}
			ItemViewHolder holder = (ItemViewHolder) o;
			if (holder == null) {
				return;
			}
			showRoadPoiDialog(holder.item, position);
		}
	};

	/**
	 * Renders poiInfos as numbered rows with start, middle and end dot backgrounds, padding the
	 * list with blank rows.
	 */
	public class InfoAdapter extends BaseAdapter {
		private Context mContext;
		private List<PoiInfo> dataList;

		public InfoAdapter(Context context) {
			super();
			this.mContext = context;
		}

		public void setDataList(List<PoiInfo> dataList) {
			this.dataList = dataList;
		}

		@Override
		public int getCount() {
			// Reports at least 5 rows: 2 points give 5 rows and 7 points give 7. Rows past the
			// data get a null item and are drawn empty.
			int defaultSize = 5;
			return dataList == null ? defaultSize : dataList.size() > defaultSize ? dataList.size() : defaultSize;
		}

		@Override
		public PoiInfo getItem(int position) {
			PoiInfo info = null;
			if (dataList != null && position >= 0 && position < dataList.size()) {
				info = dataList.get(position);
			}
			return info;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup viewGroup) {
			View view = convertView;
			ItemViewHolder holder = null;
			// A view that is new or has no tag gets a fresh layout and holder; otherwise the
			// holder in its tag is reused.
			if (view == null || view.getTag() == null) {
				holder = new ItemViewHolder();
				view = View.inflate(mContext, R.layout.item_road_point, null);
				view.setTag(holder);
				holder.root = view.findViewById(R.id.root);
				holder.sort = (TextView) view.findViewById(R.id.sort);
				holder.address = (TextView) view.findViewById(R.id.address);
				holder.ellipsis = view.findViewById(R.id.ellipsis);
			} else {
				Object o = view.getTag();
				if (o != null) {
					if (o instanceof ItemViewHolder) {
						holder = (ItemViewHolder) o;
					}
				}
			}
			if (holder != null) {
				PoiInfo item = this.getItem(position);
				if (item != null) {
					holder.item = item;
					holder.root.setBackgroundResource(R.drawable.item_white_background_selector);
					holder.sort.setVisibility(View.VISIBLE);
					holder.address.setVisibility(View.VISIBLE);
					holder.ellipsis.setVisibility(View.VISIBLE);
					// Row numbers are 1-based. Position 0 gets the start dot, the last data row
					// gets the end dot, and rows in between get the mid dot; with one point,
					// position 0 keeps the start dot.
					holder.sort.setText(position + 1 + "");
					if (dataList != null) {
						if (position == 0) {
							holder.sort.setBackgroundResource(R.drawable.dot_start);
						} else if (position < dataList.size() - 1) {
							holder.sort.setBackgroundResource(R.drawable.dot_mid);
						} else {
							holder.sort.setBackgroundResource(R.drawable.dot_end);
						}
					}
					holder.address.setText(item.address);
				} else {
					// holder.item is reset so that a recycled blank row cannot open the dialog for
					// a stale point.
					holder.item = null;
					holder.root.setBackground(null);
					holder.sort.setVisibility(View.GONE);
					holder.address.setVisibility(View.GONE);
					holder.ellipsis.setVisibility(View.GONE);
				}
			}
			return view;
		}

	}

	/**
	 * Stored as the row view's tag; item links the row back to its PoiInfo for the click listener.
	 */
	public static class ItemViewHolder extends ViewHolder {
		public View root;
		public PoiInfo item;
		public TextView sort;
		public TextView address;
		public View ellipsis;
	}

}
