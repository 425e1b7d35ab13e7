/*
 * Builds a walking route plan on a Baidu map from points the user adds and removes, and keeps two
 * parallel lists in step: planList holds one PlanNode per point, and data.rcJsonData.track holds
 * one Track per point whose routes lead to the next point, so the last track has no routes.
 * updatePlan dispatches each edit. Adding a start, deleting the start and deleting the end finish
 * at once. Adding a middle point, adding an end and deleting a middle point issue walking
 * searches, and their results come back through onGetWalkingRouteResult into doSuccess. Every edit
 * ends in success or fail, which report to OnRoutePlanListener. drawTrace renders the plan,
 * getAltitude fills chart data, and getRcJson serializes a converted copy.
 */
package com.obterix.move.road;

import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.IndoorRouteResult;
import com.baidu.mapapi.search.route.MassTransitRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteLine;
import com.baidu.mapapi.search.route.WalkingRoutePlanOption;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.google.gson.Gson;
import com.obterix.move.ApplicationInit;
import com.obterix.move.BaseActivity;
import com.obterix.move.R;
import com.obterix.move.chart.RidingChartInfo;
import com.obterix.move.map.baidu.BorderUtils;
import com.obterix.move.map.baidu.CoordinateUtils;
import com.obterix.move.riding.RidingUtils;
import com.obterix.move.sessionmanage.SessionManage;
import com.obterix.move.util.Log;
import com.obterix.move.util.Shape;
import com.obterix.move.util.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class RoutePlanHelper implements OnGetRoutePlanResultListener {
	
	// 起点添加
	public static final int TYPE_ADD_START 	= 0;
	// 中间点添加
	public static final int TYPE_ADD_MID 	= 1;
	// 结束点添加
	public static final int TYPE_ADD_END 	= 2;
	// 起点删除
	public static final int TYPE_DEL_START 	= 3;
	// 中间点删除
	public static final int TYPE_DEL_MID 	= 4;
	// 结束点删除
	public static final int TYPE_DEL_END 	= 5;

	/**
	 * Used to show and hide the waiting dialog, and as the Context for marker views.
	 */
	private BaseActivity mActivity;
	/**
	 * Set to null by onDestroy, after which doSearch issues no further searches.
	 */
	private RoutePlanSearch mSearch = null;
	/**
	 * Receives every success and fail outcome of updatePlan, and every altitude outcome of
	 * getAltitude.
	 */
	private OnRoutePlanListener listener;
	
	// 当前操作类型
	private int type = -1;
	
	// 海拔提取类
	private AltitudeHelper mAltitudeHelper;

	// 规划节点列表
	private ArrayList<PlanNode> planList = new ArrayList<PlanNode>();
	/**
	 * Holds the two legs of a middle insertion: index 0 runs from the previous point to the new
	 * one, and index 1 from the new point to the next.
	 */
	private ArrayList<WalkingRouteResult> tempMidWalkingRouteResult = new ArrayList<WalkingRouteResult>();

	private BaiduMap baiduMap;
	/**
	 * Working route record; its track list and totals are updated in place by every edit.
	 */
	private RoadData data; 
	// 当前添加的点
	private PlanNode curPlanNode;
	// 当前正在操作的点
	private PoiInfo curPoiInfo;
	// 当前正在操作的点在规划列表中的位置
	private int curPosition = -1;
	/**
	 * Icon for the current-location marker drawn by addLocationMarker.
	 */
	private BitmapDescriptor icMiddle 	= BitmapDescriptorFactory.fromResource(R.drawable.ic_middle);
	
	// 图表数据是否需要重新设置
	public boolean needReSetChart = true;
	
	/**
	 * Per-point chart rows built by doChartInfo; success empties it so that the next getAltitude
	 * recomputes them.
	 */
	public ArrayList<RidingChartInfo> chartInfoList = new ArrayList<RidingChartInfo>();
	public double maxheight = 0;
	public double minheight = 0;
	
	/**
	 * Collects every point drawn by drawTrace so that beforeMapScreenShot can fit the map to the
	 * route; success replaces it with an empty builder.
	 */
	private LatLngBounds.Builder builder =  new LatLngBounds.Builder();
	
	// 节点数字标记
	private ArrayList<Marker> markerList = new ArrayList<Marker>();

	/**
	 * The single current-location marker; it is removed before a new one is added, so at most one
	 * is shown.
	 */
	private Marker overlay;

	/**
	 * Map centre and zoom saved by beforeMapScreenShot, which afterMapScreenShot restores.
	 */
	private MapStatus curMapStatus;

	/**
	 * While true, addLocationMarker does nothing, so no location marker appears in the screenshot.
	 */
	private boolean isMapScreenShot = false;
	
	public void setBaiduMap(BaiduMap baiduMap) {
		this.baiduMap = baiduMap;
	}
	
	public RoutePlanHelper(BaseActivity activity, OnRoutePlanListener listener) {
		super();
		this.mActivity = activity;
		this.listener = listener;
		init();
	}
	
	public interface OnRoutePlanListener {
		public void onSuccess(PoiInfo curPoiInfo, int curPosition, int type);
		public void onFail(PoiInfo curPoiInfo, int curPosition, int type);
		public void onAltitude(boolean result, int type);
	}
	
	/**
	 * The search listener is registered here, so walking results are delivered to
	 * onGetWalkingRouteResult on this instance.
	 */
	private void init() {
		initRoadData();
		// 初始化搜索模块，注册事件监听
		mSearch = RoutePlanSearch.newInstance();
		mSearch.setOnGetRoutePlanResultListener(this);
		mAltitudeHelper = new AltitudeHelper();
	}
	
	/**
	 * Starts an empty plan for the current session user, with every coordinate and total set to
	 * zero and an empty track list.
	 */
	private void initRoadData() {
		data = new RoadData();
		data.UID = SessionManage.getUserId();
		data.NickName = SessionManage.getNickname();
		data.RCID = "";
		data.RCTitle = "";
		data.ImgUrl = "";
		data.HasCollection = 0;
		data.OnCollectionClick = "";
		data.rcJson = "";
		data.CollectionNum = "0";
		data.rcJsonData = new RoadData.RCJsonData();
		data.rcJsonData.startlat = 0;
		data.rcJsonData.startlng = 0;
		data.rcJsonData.startheight = 0;
		data.rcJsonData.endlat = 0;
		data.rcJsonData.endlng = 0;
		data.rcJsonData.endheight = 0;
		data.rcJsonData.distance = 0;
		data.rcJsonData.cumulativerise = 0;
		data.rcJsonData.city = "";
		data.rcJsonData.citycode = "";
		// The info string joins a random UUID, a fixed "4_" segment and the client version, so
		// each new plan gets a distinct value.
		data.rcJsonData.info = UUID.randomUUID().toString() + "_" +  "4_"+ ApplicationInit.clientVer;
		data.rcJsonData.maptype = "1";
		data.rcJsonData.track = new ArrayList<RoadData.Track>();
	}
	
	/**
	 * The catch only logs, so any failure here leaves the city fields unchanged and reports
	 * nothing to the listener.
	 */
	public void setCityInfo(String city, String citycode) {
		try {
			data.rcJsonData.city = city;
			data.rcJsonData.citycode = citycode;
		} catch (Exception e) {
			Log.e(e);
		}
	}
	
	/**
	 * Stores the target point, its position and the edit type before dispatching, because the
	 * asynchronous search callbacks read these fields later. An unknown type does nothing and
	 * reports nothing.
	 */
	public void updatePlan(PoiInfo poiInfo, int position, int type) {
		this.curPoiInfo = poiInfo;
		this.curPosition = position;
		this.type = type;
		switch (type) {
		case TYPE_ADD_START:
			addStartInfo();
			break;
		case TYPE_ADD_MID:
			addMidInfo();
			break;
		case TYPE_ADD_END:
			addEndInfo();
			break;
		case TYPE_DEL_START:
			deleteStartInfo();
			break;
		case TYPE_DEL_MID:
			deleteMidInfo();
			break;
		case TYPE_DEL_END:
			deleteEndInfo();
			break;
		}
	}
	
	/**
	 * Returns null when poiInfo is null; doSearch then returns without searching.
	 */
	private PlanNode createPlanNode(PoiInfo poiInfo) {
		PlanNode node = null;
		if (poiInfo!=null) {
			node = PlanNode.withLocation(poiInfo.location);
		}
		return node;
	}
	
	/**
	 * Replaces the whole plan with a single point: both lists are cleared and refilled with one
	 * entry, and the distance is reset. A null curPoiInfo throws inside addNewTrack and is
	 * reported as fail.
	 */
	private void addStartInfo() {
		try {
			data.rcJsonData.track.clear();
			addNewTrack(data.rcJsonData.track, 0);
			planList.clear();
			curPlanNode = createPlanNode(curPoiInfo);
			planList.add(curPlanNode);
			data.rcJsonData.startlat = curPoiInfo.location.latitude;
			data.rcJsonData.startlng = curPoiInfo.location.longitude;
			data.rcJsonData.startheight = 0;
			data.rcJsonData.distance = 0;
			success();
		} catch (Exception e) {
			Log.e(e);
			fail();
		}
	}

	/**
	 * Only starts the first of two searches, from the point at curPosition to the new point;
	 * doSuccess runs the second leg and inserts the point once both legs have returned.
	 */
	private void addMidInfo() {
		try {
			mActivity.showWaiting(R.string.road_loading, true);
			tempMidWalkingRouteResult.clear();
			PlanNode preNode = planList.get(curPosition);
			curPlanNode = createPlanNode(curPoiInfo);
			doSearch(preNode, curPlanNode);
		} catch (Exception e) {
			Log.e(e);
			fail();
		}
	}

	/**
	 * Searches from the current last point to the new one; doSuccess appends the point once the
	 * route returns.
	 */
	private void addEndInfo() {
		try {
			mActivity.showWaiting(R.string.road_loading, true);
			PlanNode preNode = planList.get(planList.size() - 1);
			curPlanNode = createPlanNode(curPoiInfo);
			doSearch(preNode, curPlanNode);
		} catch (Exception e) {
			Log.e(e);
			fail();
		}
	}
	
	/**
	 * Needs at least two tracks, because the second one becomes the new start. With one track,
	 * get(1) throws and fail is reported. Removing the first track also removes its leg from the
	 * distance total.
	 */
	private void deleteStartInfo() {
		try {
			RoadData.Track track = data.rcJsonData.track.get(0);
			data.rcJsonData.distance-=track.routeDistance;
			RoadData.Track next_track = data.rcJsonData.track.get(1);
			data.rcJsonData.startlat = Double.valueOf(next_track.infoPt.lat);
			data.rcJsonData.startlng = Double.valueOf(next_track.infoPt.lng);
			data.rcJsonData.startheight = Double.valueOf(next_track.infoPt.h);
			data.rcJsonData.track.remove(0);
			planList.remove(0);
			success();
		} catch (Exception e) {
			Log.e(e);
			fail();
		}
	}
	
	/**
	 * The removed point's neighbours are rerouted directly. For example, deleting position 2 of 4
	 * searches from point 1 to point 3. The removal itself happens in doSuccess when the search
	 * returns. Position 0 or the last position makes one of the get calls throw, which is reported
	 * as fail.
	 */
	private void deleteMidInfo() {
		try {
			mActivity.showWaiting(R.string.road_loading, true);
			PlanNode preNode = planList.get(curPosition - 1);
			PlanNode nexteNode = planList.get(curPosition + 1);
			doSearch(preNode, nexteNode);
		} catch (Exception e) {
			Log.e(e);
			fail();
		}
	}

	/**
	 * With one point left (index 0), the whole plan is reset. Otherwise the previous track becomes
	 * the new end: its leg is subtracted from the distance and its routes are emptied, because the
	 * last track never carries routes. An empty plan gives index -1, so the get throws and fail is
	 * reported.
	 */
	private void deleteEndInfo() {
		try {
			int index = planList.size() - 1;
			if (index==0) {
				data.rcJsonData.startlat = 0;
				data.rcJsonData.startlng = 0;
				data.rcJsonData.startheight = 0;
				data.rcJsonData.endlat = 0;
				data.rcJsonData.endlng = 0;
				data.rcJsonData.endheight = 0;
				data.rcJsonData.distance = 0;
				data.rcJsonData.track.clear();
				planList.clear();
			} else {
				RoadData.Track track = data.rcJsonData.track.get(index - 1);
				data.rcJsonData.distance-=track.routeDistance;
				track.routes.clear();
				track.planPointCount = 0;
				track.routeDistance = 0;
				data.rcJsonData.endlat = Double.valueOf(track.infoPt.lat);
				data.rcJsonData.endlng = Double.valueOf(track.infoPt.lng);
				data.rcJsonData.endheight = Double.valueOf(track.infoPt.h);
				data.rcJsonData.track.remove(index);
				planList.remove(index);
			}
			success();
		} catch (Exception e) {
			Log.e(e);
			fail();
		}
	}
	
	/**
	 * Inserts a track for curPoiInfo at the given index, with height "0" and no routes; a later
	 * updateTrack fills the routes once a search covers its outgoing leg.
	 */
	private RoadData.Track addNewTrack(List<RoadData.Track> trackList, int position) {
		RoadData.Track track = new RoadData.Track();
		track.address = curPoiInfo.address;
		track.infoPt = new RoadData.Point();
		track.infoPt.lat = "" + curPoiInfo.location.latitude;
		track.infoPt.lng = "" + curPoiInfo.location.longitude;
		track.infoPt.h = "0";
		track.routes = new ArrayList<>();
		track.planPointCount = 0;
		track.routeDistance = 0;
		trackList.add(position, track);
		return track;
	}
	
	/**
	 * The bounds builder is replaced before the listener runs, so a redraw triggered by the
	 * listener collects bounds only for the new plan. The chart data is then reset so that the
	 * next getAltitude recomputes it.
	 */
	private void success() {
		if (mActivity!=null) 
			mActivity.hideWaiting();
		builder = null;
		builder = new LatLngBounds.Builder();
		if (listener!=null) listener.onSuccess(curPoiInfo, curPosition, type);
		chartInfoList.clear();
		maxheight = 0;
		minheight = 0;
		needReSetChart = true;
	}
	
	private void fail() {
		if (mActivity!=null) mActivity.hideWaiting();
		if (listener!=null) listener.onFail(curPoiInfo, curPosition, type);
	}
	
	/**
	 * Starts an asynchronous walking search; its result arrives later in onGetWalkingRouteResult.
	 * A null search or a null node returns without searching.
	 */
	private void doSearch(PlanNode stNode, PlanNode enNode) {
		if (mSearch==null || stNode == null || enNode == null) {
			return;
		}
		mSearch.walkingSearch(new WalkingRoutePlanOption()
				.from(stNode)
				.to(enNode));
	}
	
	/**
	 * Only the first route line is used. The track's old routes are cleared, and each step becomes
	 * a Route whose way points are stored as strings with height "0". planPointCount is the sum of
	 * all step point counts, so for steps of 3 and 5 points it becomes 8.
	 */
	private void updateTrack(RoadData.Track track, WalkingRouteResult result) throws Exception {
		if (result==null || track == null) {
			return;
		}
		List<WalkingRouteLine> walkingRouteLineList = result.getRouteLines();
		if (walkingRouteLineList!=null && walkingRouteLineList.size()>0) {
			WalkingRouteLine line = walkingRouteLineList.get(0);
			if (line!=null) {
				// 路径和步的距离
				track.routes.clear();
				track.planPointCount = 0;
				track.routeDistance = line.getDistance();
				List<WalkingRouteLine.WalkingStep> walkingStepList = line.getAllStep();
				if (walkingStepList!=null && walkingStepList.size()>0) {
					int stepSize = walkingStepList.size();
					for (int i = 0; i < stepSize; i++) {
						WalkingRouteLine.WalkingStep step = walkingStepList.get(i);
						RoadData.Route route = new RoadData.Route();
						route.points = new ArrayList<>();
						route.distance = step.getDistance();
						route.duration = step.getDuration();
						route.pointsCount = 0;
						List<LatLng> pointList = step.getWayPoints();
						if (pointList!=null && pointList.size()>0) {
							int pointSize = pointList.size();
							route.pointsCount = pointSize;
							track.planPointCount +=pointSize;
							for (int j = 0; j < pointSize; j++) {
								LatLng point = pointList.get(j);
								RoadData.Point pt = new RoadData.Point();
								pt.lat = point.latitude + "";
								pt.lng = point.longitude + "";
								pt.h = "0";
								route.points.add(pt);
							}
						}
						track.routes.add(route);
					}
				}
			}
		}
	}
	
	/**
	 * Runs only for successful searches. The three synchronous edit types have nothing to apply
	 * here.
	 */
	private void doSuccess(WalkingRouteResult result) throws Exception {
		switch (type) {
		case TYPE_ADD_START:
			
			break;
		case TYPE_ADD_MID:
			// The first result is the leg into the new point; it triggers the second search from
			// the new point to the next one. With curPosition at the last point, get(curPosition +
			// 1) throws and fail is reported.
			tempMidWalkingRouteResult.add(result);
			if (tempMidWalkingRouteResult.size()<2) {
				PlanNode nextNode = planList.get(curPosition + 1);
				doSearch(curPlanNode, nextNode);
			} else {
				// Swaps the old direct leg's distance for the two new legs. For example, a total
				// of 1000 with an old leg of 300 and new legs of 200 and 250 gives 1000 - 300 +
				// 200 + 250 = 1150.
				RoadData.Track track = data.rcJsonData.track.get(curPosition);
				data.rcJsonData.distance-=track.routeDistance;
				updateTrack(track, tempMidWalkingRouteResult.get(0));
				data.rcJsonData.distance+=track.routeDistance;
				
				track = addNewTrack(data.rcJsonData.track,curPosition + 1);
				updateTrack(track, tempMidWalkingRouteResult.get(1));
				data.rcJsonData.distance+=track.routeDistance;
				
				planList.add(curPosition + 1, curPlanNode);
				success();
			}
			break;
		case TYPE_ADD_END:
			// The old last track takes the new leg, and a route-less track for the new end is
			// appended after it, which keeps the last track empty of routes.
			int size = data.rcJsonData.track.size();
			RoadData.Track track = data.rcJsonData.track.get(size - 1);
			updateTrack(track, result);
			data.rcJsonData.distance+=track.routeDistance;
			
			addNewTrack(data.rcJsonData.track,size);
			
			data.rcJsonData.endlat = curPoiInfo.location.latitude;
			data.rcJsonData.endlng = curPoiInfo.location.longitude;
			data.rcJsonData.endheight = 0;
		
			planList.add(curPlanNode);
			success();
			break;
		case TYPE_DEL_START:
			
			break;
		case TYPE_DEL_MID:
			// Both the removed point's outgoing leg and the previous point's leg are subtracted,
			// and then the new direct leg is added to the previous track. For example, 1150 - 250
			// - 200 + 300 = 1000.
			track = data.rcJsonData.track.get(curPosition);
			RoadData.Track preTrack = data.rcJsonData.track.get(curPosition - 1);
			
			data.rcJsonData.distance-=track.routeDistance;
			data.rcJsonData.distance-=preTrack.routeDistance;
			
			updateTrack(preTrack, result);
			data.rcJsonData.distance+=preTrack.routeDistance;
			
			data.rcJsonData.track.remove(curPosition);
			planList.remove(curPosition);
			
			success();
			break;
		case TYPE_DEL_END:
			
			break;
		}
	}

	/**
	 * 绘制轨迹线
	 */
	public void drawTrace(LatLng locationLatLng) {
		// Clears the whole map and redraws everything: the location marker, one numbered marker
		// per track and a single polyline through each point followed by its route points. The
		// colour list is built in step with the point list.
		if (baiduMap==null || data==null || data.rcJsonData==null) {
			return;
		}
		baiduMap.clear();
		markerList.clear();
		addLocationMarker(locationLatLng);
		if (data.rcJsonData.track==null 
			|| data.rcJsonData.track.isEmpty()) {
			return;
		}
		int trackSize = data.rcJsonData.track.size();
		List<LatLng> listPolyline = new ArrayList<LatLng>();
		List<Integer> colorList = new ArrayList<Integer>();
		for (int i = 0; i < trackSize; i++) {
			RoadData.Track track = data.rcJsonData.track.get(i);
			int type = 2;
			// Marker style 0 is the first point, 2 the last and 1 any middle point; a plan with a
			// single track draws it in style 0.
			if (i == 0) {
				type = 0;
			} else if (i == trackSize - 1) {
				type = 2;
			} else {
				type = 1;
			}
			addNodeMarker(track.infoPt.lat, track.infoPt.lng, (i + 1) + "", type);
			LatLng point = new LatLng(Double.valueOf(track.infoPt.lat), Double.valueOf(track.infoPt.lng));
			builder.include(point);
			listPolyline.add(point);
			colorList.add(Color.rgb(0, 0, 255));
			if (track.routes==null || track.routes.isEmpty()) {
				continue;
			}
			int routeSize = track.routes.size();
			for (int j = 0; j < routeSize; j++) {
				RoadData.Route route = track.routes.get(j);
				if (route.points==null 
					|| route.points.isEmpty()) {
					continue;
				}
				int pointSize = route.points.size();
				for (int k = 0; k < pointSize; k++) {
					RoadData.Point pt = route.points.get(k);
					LatLng pts = new LatLng(Double.valueOf(pt.lat), Double.valueOf(pt.lng));
					builder.include(pts);
					listPolyline.add(pts);
					colorList.add(Color.rgb(0, 0, 255));
				}
			}
		}
		RidingUtils.cutLinePoint(baiduMap, listPolyline, colorList);
	}
	
	/**
	 * 添加当前位置
	 */
	public void addLocationMarker(LatLng latlng) {
		// During a screenshot the old marker is kept as it is; beforeMapScreenShot has hidden it.
		if (isMapScreenShot) return;
		if (baiduMap == null || latlng == null) {
			return;
		}
		if (overlay != null) {
			overlay.remove();
			overlay = null;
		}
		MarkerOptions markerLocation = new MarkerOptions();
		markerLocation.icon(icMiddle);
		markerLocation.flat(true);
		markerLocation.anchor(0.5f, 0.5f);
		markerLocation.position(latlng);
		overlay = (Marker) baiduMap.addOverlay(markerLocation);
	}
	
	/**
	 * 添加数字图标
	 */
	private void addNodeMarker(String lat, String lng, String number, int type) {
		try{
			LatLng latlng = new LatLng(Double.valueOf(lat), Double.valueOf(lng));
			MarkerOptions startMarkerOption = new MarkerOptions();
			startMarkerOption.position(latlng);
			startMarkerOption.icon(createMarkerBitmapDescriptor(number, type));
			startMarkerOption.title("1");
			startMarkerOption.zIndex(11);
			startMarkerOption.flat(true);
			Marker mark = (Marker) (baiduMap.addOverlay(startMarkerOption));
			markerList.add(mark);
		}catch (Exception e) {
			Log.e(e);
		}
	}
	
	/**
	 * Renders the number over a background chosen by type: style 0 keeps ic_coordinate_1, style 1
	 * uses ic_coordinate_2 and style 2 uses ic_coordinate_3.
	 */
	private BitmapDescriptor createMarkerBitmapDescriptor(String text, int type) {
		TextView tv = new TextView(mActivity);
		tv.setPadding(0, 0, 0, Utils.dipDimensionInteger(4));
		tv.setText(text);
		tv.setTextColor(mActivity.getResources().getColor(R.color.common_white));
		tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
		tv.setGravity(Gravity.CENTER);
		tv.setBackgroundResource(R.drawable.ic_coordinate_1);
		if (type == 1) {
			tv.setBackgroundResource(R.drawable.ic_coordinate_2);
		} else if (type == 2) {
			tv.setBackgroundResource(R.drawable.ic_coordinate_3);
		}
		return BitmapDescriptorFactory.fromView(tv);
	}
	
	@Override
	public void onGetWalkingRouteResult(WalkingRouteResult result) {
		if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
			try {
				doSuccess(result);
			} catch (Exception e) {
				Log.e(e);
				fail();
			}
		} else {
			fail();
		}		
	}

	@Override
	public void onGetTransitRouteResult(TransitRouteResult result) {
		
	}
	
	@Override
	public void onGetMassTransitRouteResult(MassTransitRouteResult result) {
		
	}

	@Override
	public void onGetDrivingRouteResult(DrivingRouteResult result) {
		
	}
	
	@Override
	public void onGetIndoorRouteResult(IndoorRouteResult indoorRouteResult) {
		
	}
	
	@Override
	public void onGetBikingRouteResult(BikingRouteResult bikingRouteResult) {
		
	}

	/**
	 * True once the plan has a start and at least one more point, which is two or more tracks.
	 */
	public boolean checkRoadComplete() {
		return data!=null && data.rcJsonData!=null &&
			data.rcJsonData.track!=null	&& data.rcJsonData.track.size()>1;
	}
	
	/**
	 * Reuses the existing chart data when there is any and sets needReSetChart to false. Otherwise
	 * it posts work 100 ms later on a Handler bound to the calling thread's looper, which updates
	 * heights through AltitudeHelper and then builds the chart rows. The waiting dialog is shown
	 * only for type 0.
	 */
	public void getAltitude(final int type) {
		if (chartInfoList.isEmpty()) {
			needReSetChart = true;
			if (mAltitudeHelper==null || data == null) {
				listener.onAltitude(false, type);
			} else {
				if (type==0) mActivity.showWaiting(R.string.road_loading, true);
				new Handler() {

					@Override
					public void handleMessage(Message msg) {
						boolean result = mAltitudeHelper.updateAltitude(data.rcJsonData);
						if (result) {
							doChartInfo();
							listener.onAltitude(true, type);
						} else {
							listener.onAltitude(false, type);
						}
					}
					
				}.sendEmptyMessageDelayed(0, 100);
			}
		} else {
			needReSetChart = false;
			listener.onAltitude(true, type);
		}
	}
	
	/**
	 * Builds one chart row per route point, with a running distance, and tracks the min and max
	 * heights. Rise is added only when both this step and the previous one go up. For example,
	 * heights 10, 12, 15, 14 add 2 and then 3, for a total of 5, because preHeight starts at 0 and
	 * so the first gap is 10.
	 */
	private void doChartInfo() {
		if (data == null) {
			return;
		}
		ArrayList<RoadData.Point> list = RoadHelper.getPointList(data.rcJsonData, false);
		if (list==null) {
			return;
		}
		LatLng	    preLatLng = null;
		double 		distance = 0;
		double 		cumulativerise = 0;
		double 		preHeight = 0;
		double 		preHeightGap = 0;
		int size = list.size();
		for (int i = 0; i < size; i++) {
			RoadData.Point pt = list.get(i);
			double height = Double.valueOf(pt.h);
			LatLng point = new LatLng(Double.valueOf(pt.lat), Double.valueOf(pt.lng));
			if (i==0) {
				maxheight = height;
				minheight = height;
			} else {
				if (height > maxheight) {
					maxheight = height;
				} else if ( height < minheight) {
					minheight = height;
				}
			}
			double heightGap = height - preHeight;
			if (heightGap > 0 && preHeightGap > 0) {
				cumulativerise = cumulativerise + heightGap;
			}
			double plushDistance = RidingUtils.calculateLineDistance(preLatLng, point);
			distance = distance + plushDistance;
			RidingChartInfo info = RoadHelper.getRidingChartInfo(Double.valueOf(pt.lat), Double.valueOf(pt.lng), 
					height, distance);
			chartInfoList.add(info);
			preLatLng = point;
			preHeight = height;
			preHeightGap = heightGap;
		}
		data.rcJsonData.cumulativerise = cumulativerise;
	}
	
	/**
	 * Copies the plan field by field into new objects and converts every coordinate through
	 * getFormatLatLng. The stored plan keeps its original coordinates, so calling this more than
	 * once gives the same output.
	 */
	public String getRcJson() {
		RoadData.RCJsonData jsonData = new RoadData.RCJsonData();
		String[] ptStart = getFormatLatLng("" + data.rcJsonData.startlat, data.rcJsonData.startlng + "");
		jsonData.startlat = Double.valueOf(ptStart[0]);
		jsonData.startlng = Double.valueOf(ptStart[1]);
		jsonData.startheight = data.rcJsonData.startheight;
		String[] ptEnd = getFormatLatLng("" + data.rcJsonData.endlat, data.rcJsonData.endlng + "");
		jsonData.endlat = Double.valueOf(ptEnd[0]);
		jsonData.endlng = Double.valueOf(ptEnd[1]);
		jsonData.endheight = data.rcJsonData.endheight;
		jsonData.distance = data.rcJsonData.distance;
		jsonData.cumulativerise = data.rcJsonData.cumulativerise;
		jsonData.city = data.rcJsonData.city;
		jsonData.citycode = data.rcJsonData.citycode;
		jsonData.info = data.rcJsonData.info;
		jsonData.maptype = data.rcJsonData.maptype;
		jsonData.track = new ArrayList<RoadData.Track>();
		if (data.rcJsonData.track==null || data.rcJsonData.track.isEmpty()) {
			return new Gson().toJson(jsonData);
		}
		int trackSize = data.rcJsonData.track.size();
		for (int i = 0; i < trackSize; i++) {
			RoadData.Track track = data.rcJsonData.track.get(i);
			RoadData.Track         jsonTrack = new RoadData.Track();
			jsonTrack.address=track.address;
			jsonTrack.routeDistance=track.routeDistance;
			jsonTrack.planPointCount=track.planPointCount;
			jsonTrack.infoPt = new RoadData.Point();
			String[] ptLatLng = getFormatLatLng(track.infoPt.lat, track.infoPt.lng);
			jsonTrack.infoPt.lat = ptLatLng[0];
			jsonTrack.infoPt.lng = ptLatLng[1];
			jsonTrack.infoPt.h=track.infoPt.h;
			jsonTrack.routes = new ArrayList<>();
			if (track.routes!=null && !track.routes.isEmpty()) {
				int routeSize = track.routes.size();
				for (int j = 0; j < routeSize; j++) {
					RoadData.Route route = track.routes.get(j);
					RoadData.Route jsonRoute = new RoadData.Route();
					jsonRoute.distance=route.distance;
					jsonRoute.duration=route.duration;
					jsonRoute.pointsCount=route.pointsCount;
					jsonRoute.points = new ArrayList<>();
					if (route.points!=null && !route.points.isEmpty()) {
						int pointSize = route.points.size();
						for (int k = 0; k < pointSize; k++) {
							RoadData.Point pt = route.points.get(k);
							RoadData.Point jsonPt = new RoadData.Point();
							String[] ptRouteLatLng = getFormatLatLng(pt.lat, pt.lng);
							jsonPt.lat = ptRouteLatLng[0];
							jsonPt.lng = ptRouteLatLng[1];
							jsonPt.h=pt.h;
							jsonRoute.points.add(jsonPt);
						}
					}
					jsonTrack.routes.add(jsonRoute);
				}
			}
			jsonData.track.add(jsonTrack);
		}
		return new Gson().toJson(jsonData);
	}

	/**
	 * Only the exact text "0" skips conversion. Other points are converted from BD09 to GCJ02 when
	 * BorderUtils places them inside China, and are formatted with AltitudeHelper.formatDouble
	 * either way.
	 */
	private String[] getFormatLatLng(String lat, String lng) {
		String[] str = {lat, lng};
		if ("0".equals(lat) || "0".equals(lng)) {
			return str;
		}
		double[] ptLatLng = {Double.valueOf(lat), Double.valueOf(lng)};
		if (BorderUtils.isInsideChina(Double.valueOf(lat), Double.valueOf(lng))) {
			ptLatLng = CoordinateUtils.coordinateLatlng(Double.valueOf(lat), Double.valueOf(lng), CoordinateUtils.TYPE_BD09_TO_GCJ02);
		}
		str[0] = "" + AltitudeHelper.formatDouble(ptLatLng[0]);
		str[1] = "" + AltitudeHelper.formatDouble(ptLatLng[1]);
		return str;
	}
	
	/**
	 * Hides every marker, saves the current map status and animates the map to fit the route
	 * bounds in a frame of screen width by a height scaled with the RidingUtils image ratio.
	 * afterMapScreenShot restores this state.
	 */
	public void beforeMapScreenShot() {
		isMapScreenShot = true;
		if (overlay != null) overlay.setVisible(false);
		for (int i = 0; i < markerList.size(); i++) {
			markerList.get(i).setVisible(false);
		}
		curMapStatus = baiduMap.getMapStatus();
		int width = Shape.getShape().width;
		int height = Utils.getRealHeight(width, RidingUtils.IMG_WIDTH, RidingUtils.IMG_HEIGHT);
		baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build(), width, height));
	}
	
	/**
	 * Restores only the saved centre and zoom, animated; other parts of the saved map status are
	 * not reapplied.
	 */
	public void afterMapScreenShot() {
		isMapScreenShot = false;
		if (overlay != null) overlay.setVisible(true);
		for (int i = 0; i < markerList.size(); i++) {
			markerList.get(i).setVisible(true);
		}
		if (curMapStatus != null) {
			baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(curMapStatus.target, curMapStatus.zoom));
		}
	}
	
	/**
	 * Returns the running total kept by the edit methods, or 0 when there is no plan.
	 */
	public double getDistance() {
		return data!=null && data.rcJsonData!=null ? data.rcJsonData.distance : 0;
	}
	
	/** 释放搜索模块 */
	public void onDestroy() {
		if (mSearch != null) {
			mSearch.destroy();
			mSearch = null;
		}
	}
	
}
