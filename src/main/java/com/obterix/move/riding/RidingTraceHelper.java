/*
 * Draws a ride on a Baidu map: a planned route loaded from RoadHelper, the recorded trace, and an
 * unfinished ride restored from RidingDB. The caller feeds each fix to onLocationChanged, which
 * goes to drawTrace; drawTrace clears the map and redraws the route, start marker, whole polyline
 * and a moving or end marker. State shared across these calls includes the parallel point and
 * colour lists, the bounds builder, and firstLatLng/lastLatLng. onPause writes the last point to
 * preferences for moveToLastLocation and saves the ride. hasNewPoint tells getAltitude4Riding when
 * chart data must be rebuilt.
 */
package com.obterix.move.riding;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alibaba.mobileim.YWChannel;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.obterix.move.ApplicationInit;
import com.obterix.move.R;
import com.obterix.move.map.baidu.BaiduMapHelper;
import com.obterix.move.map.baidu.MyBDLocation;
import com.obterix.move.road.RoadData;
import com.obterix.move.road.RoadHelper;
import com.obterix.move.util.Shape;
import com.obterix.move.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 骑行轨迹显示
 */
public class RidingTraceHelper {
  /**
   * Preference file and keys holding the last point as decimal strings; written in onPause, read
   * in moveToLastLocation.
   */
  public static final String LAST_LATLNG_NAME = "last_latlng_name";
  public static final String LATITUDE_KEY = "latitude_key";
  public static final String LONGITUDE_KEY = "longitude_key";
  private Activity mActivity;
  public BaiduMap baiduMap;
  // 骑行相关实体
  private RidingDB db;
  public RidingJsonData ridingJson;
  /**
   * Handed unchanged to RidingUtils.saveData on every save, and emptied and dropped in onDestroy.
   */
  public HashMap<String, Object> lastSaveData;
  /**
   * Start of the recorded trace; addStartMarker draws its marker here after each map clear.
   */
  private LatLng firstLatLng;
  /**
   * Previous drawn point. It is compared with the new point to pick a segment colour, and it is
   * the target of backCenter and onPause.
   */
  private LatLng lastLatLng;
  /**
   * Collects every trace point drawn, so moveCamera() can fit the whole ride on screen; clear
   * swaps in a fresh builder.
   */
  private LatLngBounds.Builder builder = new LatLngBounds.Builder();
  /**
   * Parallel to colorList: the colour at index i belongs to the point at index i, so both lists
   * must always grow and clear together.
   */
  private List<LatLng> listPolyline = new ArrayList<LatLng>();
  private List<Integer> colorList = new ArrayList<Integer>();
  /**
   * False until the first camera move. That move zooms to defaultZoom; later moves only pan and
   * keep the user's zoom.
   */
  private boolean isLocationSuccess = false;
  private int defaultZoom = 18;
  /**
   * True whenever the track may have changed; getAltitude4Riding recomputes only while it is set
   * and then resets it.
   */
  private boolean hasNewPoint = true;
  // 使用路线data
  public RoadData.CacheData roadData;
  /**
   * Route overlays are built once by initRoad and re-added by drawRoad after every map clear.
   */
  private List<LatLng> roadListPolyline = new ArrayList<LatLng>();
  private List<Integer> roadColorList = new ArrayList<Integer>();
  private MarkerOptions roadStartMarkerOption = null;
  private MarkerOptions roadEndMarkerOption = null;
  
  /**
   * @param locationEnabled 定位功能是否开启
   * @param isRidingUncomplete 是否是未完成骑行
   */
  public RidingTraceHelper(Activity context, MapView mapView,
      boolean locationEnabled, boolean isRidingUncomplete) {
    mActivity = context;
    if (mapView != null) {
      baiduMap = mapView.getMap();
      // 设置地图属性
      BaiduMapHelper.initUiSetting(mapView, false, locationEnabled);
    }
    db = new RidingDB();
    // 加载路线
    initRoad();
    if (isRidingUncomplete) {
      // 未完成骑行
      doRidingUncomplete();
    } else {
      drawRoad();
    }
  }
  
  /**
   * 处理未完成骑行
   */
  private void doRidingUncomplete() {
    // 获取骑行最后一条保存信息
    HashMap<String, Object> lastErrorData = db.getLastErrorData(mActivity);
    // When no saved record exists, nothing is drawn here, not even the planned route.
    if (lastErrorData != null) {
      String jsonStr = (String) lastErrorData.get("jsonStr");
      // 画线
      drawLastTrack(RidingUtils.parseData(jsonStr));
    }
  }
  
  /**
   * 画上一次轨迹
   */
  public void drawLastTrack(RidingJsonData tmpJosnData) {
    // Returns before ridingJson is set, so an unparsable record leaves the helper's state
    // unchanged.
    if (tmpJosnData == null || baiduMap == null) return;
    ridingJson = tmpJosnData;
    // ridingJson is already set at this point, so drawRoad skips zooming to the route start and
    // the bounds fit below decides the view.
    drawRoad();
    if (ridingJson != null) {
      List<MyBDLocation> list = RidingUtils.parseTrack(ridingJson.track,
          ridingJson.city, ridingJson.citycode);
      if (list != null) {
        MarkerOptions startMarkerOption = null;
        MarkerOptions endMarkerOption = null;
        int size = list.size();
        for (int i = 0; i < size; i++) {
          MyBDLocation bdLocation = list.get(i);
          LatLng latLng = RidingUtils.getLatLng(bdLocation);
          // 地图扩展
          if (builder != null) {
            builder.include(latLng);
          }
          // With a single point, i is both 0 and size-1, so the start and end markers fall on the
          // same spot.
          if (i == 0) {
            // 第一条数据画添加起点
            startMarkerOption = new MarkerOptions();
            startMarkerOption.position(latLng);
            startMarkerOption
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_start));
            startMarkerOption.zIndex(11);
            startMarkerOption.flat(true);
            firstLatLng = latLng;
          }
          // 画线
          listPolyline.add(latLng);
          // 获取颜色
          int color_res_id = RidingUtils.getLineColorResId(lastLatLng, latLng,
              bdLocation.isContinue());
          colorList.add(YWChannel.getResources().getColor(color_res_id));
          if (i == size - 1) {
            // 最后一条数据画添加终点
            endMarkerOption = new MarkerOptions();
            endMarkerOption.position(latLng);
            endMarkerOption.icon(BitmapDescriptorFactory
                .fromResource(R.drawable.ic_middle));
            endMarkerOption.zIndex(12);
            endMarkerOption.flat(true);
            endMarkerOption.anchor(0.5f, 0.5f);
          }
          lastLatLng = latLng;
        }// for
        // The whole list is drawn in one call after the loop rather than once per point.
        RidingUtils.cutLinePoint(baiduMap, listPolyline, colorList);
        if (startMarkerOption != null) {
          baiduMap.addOverlay(startMarkerOption);
        }
        if (endMarkerOption != null) {
          baiduMap.addOverlay(endMarkerOption);
        }
        hasNewPoint = true;
      }// if
      // Marks the camera as placed, so later location fixes only pan. moveCamera() then fits all
      // restored points.
      isLocationSuccess = true;
      moveCamera();
    }
  }
  
  /**
   * @param isEffectivePoint
   *          是否为有效的点
   * @param isRest
   *          是否处于暂停状态
   */
  public void onLocationChanged(LatLng latLng, RidingJsonData ridingJson,
      boolean isEffectivePoint, boolean isRest, boolean needRest,
      boolean isContinuePoint) {
    // Same as the full overload with needEndMarker false, so the moving marker is drawn instead of
    // the end marker.
    onLocationChanged(latLng, ridingJson, isEffectivePoint, isRest, needRest,
        isContinuePoint, false);
  }
  
  /**
   * @param isEffectivePoint
   *          是否为有效的点
   * @param isRest
   *          是否处于暂停状态
   */
  public void onLocationChanged(LatLng latLng, RidingJsonData ridingJson,
      boolean isEffectivePoint, boolean isRest, boolean needRest,
      boolean isContinuePoint, boolean needEndMarker) {
    // Fixes with no position or no ride data are dropped entirely.
    if (latLng != null && ridingJson != null) {
      // 需要重置时清空地图
      if (needRest) {
        // clear() sets ridingJson to null, so the new ridingJson must be assigned after it, as the
        // next line does.
        clear();
      }
      this.ridingJson = ridingJson;
      // 地图上定位到中心点，除非在骑行暂停状态中
      if (!isRest) {
        moveCamera(latLng);
      }
      // 有有效的点才重绘轨迹
      if (isEffectivePoint) {
        // Ineffective points still move the camera and set hasNewPoint but never enter the
        // polyline.
        drawTrace(latLng, needEndMarker, isContinuePoint);
      }
      hasNewPoint = true;
    }
  }
  
  /**
   * 画第一个点
   */
  public void drawFirstTrace(LatLng latLng) {
    // Only before any ride data exists. It places a start marker and a moving marker on the same
    // point without touching the polyline lists or firstLatLng.
    if (ridingJson == null && baiduMap != null && latLng != null) {
      baiduMap.clear();
      MarkerOptions markerOption = new MarkerOptions();
      markerOption.position(latLng);
      markerOption.icon(BitmapDescriptorFactory
          .fromResource(R.drawable.ic_start));
      markerOption.flat(true);
      baiduMap.addOverlay(markerOption);
      // 第一个点也画上正常点
      markerOption = new MarkerOptions();
      markerOption.position(latLng);
      markerOption.icon(BitmapDescriptorFactory
          .fromResource(R.drawable.ic_middle));
      markerOption.flat(true);
      markerOption.anchor(0.5f, 0.5f);
      baiduMap.addOverlay(markerOption);
      baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(latLng,
          defaultZoom));
      isLocationSuccess = true;
    }
  }
  
  /**
   * 画轨迹
   */
  public void drawTrace(LatLng latLng, boolean needEndMarker, boolean isContinuePoint) {
    if (baiduMap != null && latLng != null) {
      if (builder != null) {
        builder.include(latLng);
      }
      // The map is wiped and every overlay is rebuilt for each new point, so route, start marker
      // and full line are redrawn in this order.
      baiduMap.clear();
      // 画规划路线
      drawRoad();
      if (firstLatLng == null) {
        firstLatLng = latLng;
      }
      // 画起点
      addStartMarker();
      // 画线
      addPolyline(latLng, isContinuePoint);
      if (needEndMarker) {
        // 添加结束点
        addEndMarker(latLng);
      } else {
        // 添加运动小图标
        addLocationMarker(latLng);
      }
      // Updated last, so addPolyline above still sees the previous point when choosing the colour.
      lastLatLng = latLng;
    }
  }
  
  /**
   * 定位到上一次位置
   */
  public void moveToLastLocation() {
    if (baiduMap != null) {
      SharedPreferences sp = mActivity.getSharedPreferences(
          LAST_LATLNG_NAME, Activity.MODE_PRIVATE);
      // With nothing saved, both default to "0" and the map zooms to latitude 0, longitude 0.
      String latitude = sp.getString(LATITUDE_KEY, "0");
      String longitude = sp.getString(LONGITUDE_KEY, "0");
      baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(new LatLng(
          Double.parseDouble(latitude), Double.parseDouble(longitude)),
          defaultZoom));
    }
  }
  
  private void addStartMarker() {
    if (firstLatLng != null) {
      MarkerOptions markerOption = new MarkerOptions();
      markerOption.position(firstLatLng);
      markerOption.icon(BitmapDescriptorFactory
          .fromResource(R.drawable.ic_start));
      markerOption.flat(true);
      baiduMap.addOverlay(markerOption);
    }
  }
  
  private void addPolyline(LatLng latLng, boolean isContinuePoint) {
    // 画线
    listPolyline.add(latLng);
    // 获取颜色
    int color_res_id = RidingUtils
        .getLineColorResId(lastLatLng, latLng, isContinuePoint);
    colorList.add(mActivity.getResources().getColor(color_res_id));
    RidingUtils.cutLinePoint(baiduMap, listPolyline, colorList);
  }
  
  private void addLocationMarker(LatLng latLng) {
    if (latLng != null) {
      MarkerOptions middleMarketOption = new MarkerOptions();
      middleMarketOption.position(latLng);
      middleMarketOption.icon(BitmapDescriptorFactory
          .fromResource(R.drawable.ic_middle));
      middleMarketOption.flat(true);
      middleMarketOption.anchor(0.5f, 0.5f);
      baiduMap.addOverlay(middleMarketOption);
    }
  }
  
  public void addEndMarker(LatLng latLng) {
    if (latLng != null) {
      MarkerOptions markerOption = new MarkerOptions();
      markerOption.position(latLng);
      markerOption.icon(BitmapDescriptorFactory
          .fromResource(R.drawable.ic_end));
      markerOption.flat(true);
      baiduMap.addOverlay(markerOption);
    }
  }
  
  private void moveCamera(LatLng latLng) {
    if (baiduMap != null && latLng != null) {
      // Zooms only on the first move, then pans. For example, the first fix zooms to level 18 and
      // later fixes keep whatever zoom the user set.
      if (isLocationSuccess) {
        baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(latLng));
      } else {
        baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(latLng,
            defaultZoom));
        isLocationSuccess = true;
      }
    }
  }
  
  /**
   * @param state
   *          保存的是哪种状态：暂停、结束、掉线
   */
  public void saveData(int state) {
    // Serializes the current ride with getJsonDataStr and passes it, the state code and the
    // database to RidingUtils.
    RidingUtils.saveData(mActivity, lastSaveData, db, state, getJsonDataStr());
  }
  
  public String getJsonDataStr() {
    if (ridingJson != null) {
      // 现在的都是百度地图的
      ridingJson.maptype = "1";
    }
    return RidingUtils.getJsonDataStr(ridingJson);
  }
  
  public void onPause() {
    if (lastLatLng != null) {
      SharedPreferences sp = ApplicationInit.baseContext.getSharedPreferences(
          LAST_LATLNG_NAME, Activity.MODE_PRIVATE);
      SharedPreferences.Editor edit = sp.edit();
      edit.putString(LATITUDE_KEY, lastLatLng.latitude + "");
      edit.putString(LONGITUDE_KEY, lastLatLng.longitude + "");
      // commit() writes synchronously, so the point is on disk before the save below runs.
      edit.commit();
    } 
    // 自己保存一次数据
    saveData(0);
  }
  
public void onDestroy() {
	if (baiduMap != null) {
      baiduMap.clear();
      baiduMap = null;
    }
    firstLatLng = null;
    lastLatLng = null;
    if (lastSaveData != null) {
      lastSaveData.clear();
      lastSaveData = null;
    }
    // Releases the database and trace state; the helper is not meant to draw again after this.
    db = null;
    listPolyline.clear();
    colorList.clear();
    ridingJson = null;
    hasNewPoint = true;
  }
  
  public boolean enoughDistance() {
    // True only when the distance is strictly above 200; for example, 200 gives false.
    return ridingJson != null && ridingJson.distance > 200;
  }
  
  public void backCenter() {
    if (baiduMap != null && lastLatLng != null) {
      baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(lastLatLng));
    }
  }
  
  public void moveCamera() {
    if (baiduMap != null && builder != null) {
      final int w = Shape.getShape().width;
      // The fit area uses the screen width from Shape, with its height derived by
      // Utils.getRealHeight from that width and the IMG_WIDTH/IMG_HEIGHT pair.
      final int h = Utils.getRealHeight(w, RidingUtils.IMG_WIDTH,
          RidingUtils.IMG_HEIGHT);
      // Runs 500 ms later on the calling thread's Looper. baiduMap is checked again because
      // onDestroy may have nulled it during the delay.
      new Handler() {
        public void handleMessage(Message msg) {
          if (baiduMap != null) {
            baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngBounds(
                builder.build(), w, h));
          }
        };
      }.sendEmptyMessageDelayed(0, 500);
    }
  }
  
  public void clear() {
    if (baiduMap != null) {
      baiduMap.clear();
    }
    builder = null;
    // A new builder drops the old bounds so the next fit covers only points added after the reset.
    builder = new LatLngBounds.Builder();
    firstLatLng = null;
    lastLatLng = null;
    ridingJson = null;
    listPolyline.clear();
    colorList.clear();
  }
  
  
  /**
   * 处理规划路线
   */
  private void initRoad() {
    // All route state is reset first so a route from an earlier load cannot survive a failed or
    // empty load.
    roadData = null;
    roadListPolyline.clear();
    roadColorList.clear();
    roadStartMarkerOption = null;
    roadEndMarkerOption = null;
    // 加载路线
    roadData = RoadHelper.getUseRoad();
    if (roadData != null && roadData.pointList != null) {
      int size = roadData.pointList.size();
      for (int i = 0; i < size; i++) {
        RoadData.Point point = roadData.pointList.get(i);
        // Route coordinates are stored as strings; a malformed value throws NumberFormatException
        // here.
        LatLng latLng = new LatLng(Double.valueOf(point.lat),
            Double.valueOf(point.lng));
        if (i == 0) {
          // 起点
          roadStartMarkerOption = new MarkerOptions();
          roadStartMarkerOption.position(latLng);
          roadStartMarkerOption.icon(BitmapDescriptorFactory
              .fromResource(R.drawable.ic_start));
          // zIndex 10 keeps route markers below the trace's start (11) and end (12) markers.
          roadStartMarkerOption.zIndex(10);
          roadStartMarkerOption.flat(true);
        }
        // 画线
        roadListPolyline.add(latLng);
        // 获取颜色
        roadColorList.add(Color.rgb(0, 0x00, 0xFF));
        if (i == size - 1) {
          // 终点
          roadEndMarkerOption = new MarkerOptions();
          roadEndMarkerOption.position(latLng);
          roadEndMarkerOption.icon(BitmapDescriptorFactory
              .fromResource(R.drawable.ic_end));
          roadEndMarkerOption.zIndex(10);
          roadEndMarkerOption.flat(true);
        }
      }
    }
  }
  
  /** 画出规划路线 */
  private void drawRoad() {
    if (baiduMap != null && roadData != null && roadData.pointList != null) {
      // Width 6 is passed explicitly for route lines; the trace calls use the overload without it.
      RidingUtils.cutLinePoint(baiduMap, roadListPolyline, roadColorList, 6);
      if (roadStartMarkerOption != null) {
        baiduMap.addOverlay(roadStartMarkerOption);
      }
      if (roadEndMarkerOption != null) {
        baiduMap.addOverlay(roadEndMarkerOption);
      }
      // Zooms to the route start only while no ride data exists, so an ongoing ride keeps its own
      // view.
      if (ridingJson == null && roadStartMarkerOption != null
          && roadStartMarkerOption.getPosition() != null) {
        baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(
            roadStartMarkerOption.getPosition(), defaultZoom));
      }
    }
  }
  
  /**
   * 更新规划路线
   */
  public void updateRoad() {
    initRoad();
    // Reloads the route, then rebuilds the map from existing state: route, start marker, recorded
    // line, and the moving marker at lastLatLng. The end marker and bounds are not redrawn.
    baiduMap.clear();
    drawRoad();
    addStartMarker();
    RidingUtils.cutLinePoint(baiduMap, listPolyline, colorList);
    addLocationMarker(lastLatLng);
  }
  
  /** 是否已经有规划路线 */
  public boolean hasRoad() {
    return roadData != null;
  }
  
  /** 删除当前路线 */
  public void deleteRoad() {
    // The local fields are cleared, then updateRoad reloads through initRoad, so route state
    // reflects whatever RoadHelper returns after the deletion.
    RoadHelper.deleteUseRoad();
    roadData = null;
    roadListPolyline.clear();
    roadColorList.clear();
    roadStartMarkerOption = null;
    roadEndMarkerOption = null;
    updateRoad();
  }
  
  private RidingComputer mRidingComputer; // 骑行计算对象
  public RoadData.CacheData getAltitude4Riding() {
    // Reparses the full stored track on each recompute instead of tracking only the newly added
    // points.
    if (hasNewPoint && ridingJson != null
        && !TextUtils.isEmpty(ridingJson.track)) {
      List<MyBDLocation> list = RidingUtils.parseTrack(ridingJson.track,
          ridingJson.city, ridingJson.citycode);
      if (list != null) {
        if (mRidingComputer == null) {
          mRidingComputer = new RidingComputer();
        }
        // Carries whether the previous point was ineffective. For effective, ineffective,
        // effective points, the flags passed are false, false, true.
        boolean lastError = false;
        int size = list.size();
        for (int i = 0; i < size; i++) {
          MyBDLocation bdLocation = list.get(i);
          mRidingComputer.computeRecord4Chart(bdLocation, lastError);
          if (!bdLocation.isEffective()) {
            lastError = true;
          } else {
            lastError = false;
          }
        }
        // Cleared so repeated calls return null until a new point sets the flag again.
        hasNewPoint = false;
        RoadData.CacheData data = new RoadData.CacheData();
        data.ridingChartInfoList = mRidingComputer.ridingChartInfoList;
        data.distance = mRidingComputer.ridingJson.distance;
        data.maxheight = mRidingComputer.ridingJson.maxheight;
        data.minheight = mRidingComputer.ridingJson.minheight;
        return data;
      }
    }
    // Also the result when nothing is new, there is no ride, or the track is empty or unparsable.
    return null;
  }
  
}
