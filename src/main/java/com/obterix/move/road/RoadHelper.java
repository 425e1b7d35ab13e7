/*
 * Manages road books for riding: opening a route's detail screen, loading its JSON from a
 * per-route cache file or from the server, and marking one route as the route in use.
 * getRoadDataAndUse checks the cache first. On a miss it pulls the data, caches it with
 * saveCacheFile and then calls useRoad. useRoad copies that cache file into the single in-use file
 * read by getUseRoad, then either updates the open RidingActivity and closes the road screens
 * above it, or starts a new RidingActivity. The remaining helpers flatten a parsed route into an
 * ordered point list and build chart entries.
 */
package com.obterix.move.road;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.baidu.mapapi.model.LatLng;
import com.google.gson.Gson;
import com.obterix.move.ActivityManager;
import com.obterix.move.BaseActivity;
import com.obterix.move.RequestConst;
import com.obterix.move.chart.RidingChartInfo;
import com.obterix.move.map.baidu.BorderUtils;
import com.obterix.move.map.baidu.CoordinateUtils;
import com.obterix.move.netprotocol.BaseNdData;
import com.obterix.move.pullover.DataPullover;
import com.obterix.move.pullover.OnPullDataListener;
import com.obterix.move.riding.RidingActivity;
import com.obterix.move.search.SearchInputActivity;
import com.obterix.move.util.FileUtil;
import com.obterix.move.util.Log;
import com.obterix.move.util.URLEmender;
import com.obterix.move.util.storage.StorageUtils;

import java.util.ArrayList;

/**
 * 路书相关的工具类
 */
public class RoadHelper {
    //缓存json目录
    private static String path = StorageUtils.getAbsolutePath("/temp/road/",StorageUtils.DEFAULT_FILE_SIZE);
    //骑行调用的目录
    private static String useRoadPath = StorageUtils.getAbsolutePath("/download/",StorageUtils.DEFAULT_FILE_SIZE) + "road_use.json";

    /**
     *前往路书详情页面
     * @param mActivity mActivity
     * @param rcId 行程id
     * @param isFromRiding isFromRiding
     */
    public static void gotoDetail(Activity mActivity,String rcId,boolean isFromRiding){
        // Does nothing for a null activity or an empty id. The request code FROM_ROAD_LIST lets
        // RoadListActivity reload its list when the detail screen returns RESULT_OK.
        if (mActivity != null && !TextUtils.isEmpty(rcId)){
            Intent intent = new Intent(mActivity,RoadDetailActivity.class);
            intent.putExtra("params_rc_id",rcId);
            intent.putExtra(RoadListActivity.PARAMS_IS_FROM_RIDING,isFromRiding);
            mActivity.startActivityForResult(intent, RoadListActivity.FROM_ROAD_LIST);
        }
    }

    /**
     * 拉取路书json数据，并用该json数据进行骑行
     * @param mActivity mActivity
     * @param rcId 行程id
     * @param mDataPullover 请求类
     * @param isFromRiding boolean isFromRiding
     */
    public static void getRoadDataAndUse(final Activity mActivity, final String rcId, DataPullover mDataPullover, final boolean isFromRiding){
        if (mActivity != null && !TextUtils.isEmpty(rcId)){
            // A cache hit skips the network entirely. The cache file is looked up under path with
            // the name from getRoadFileName.
            RoadData.CacheData cacheData = getCacheRoadData(rcId); //先获取缓存数据
            if (cacheData != null){
                useRoad(mActivity, rcId, isFromRiding); //有缓存直接用
            }else if (mDataPullover != null){
                // The waiting indicator is shown only for a BaseActivity, and both callbacks below
                // hide it again.
                if (mActivity instanceof BaseActivity){
                    ((BaseActivity) mActivity).showWaiting(0);
                }
                // The id goes in as RCID, and URLEmender then appends its further parameters.
                String url = RequestConst.URL_ROAD_DETAIL + "&RCID=" + rcId;
                url = URLEmender.appendParams(url);
                mDataPullover.pullNdData(DataPullover.Protocol.ACT, url, RoadData.class,
                        null, null, new OnPullDataListener<RoadData>() {
                            @Override
                            public void onPulled(RoadData ndData, DataPullover.PullFlag flag) {
                                // Only a successful state code leads to parsing, caching and use;
                                // any other response just hides the waiting indicator. The cache
                                // is keyed by the RCID in the response, not by the rcId argument.
                                if (ndData != null && ndData.stateCode == BaseNdData.RESULT_SUCCSSED) {
                                    ndData.parseRcJsonData(); //解析json
                                    // Saving must come before useRoad, because useRoad copies this
                                    // cache file into the in-use file.
                                    saveCacheFile(ndData.RCID,ndData.cacheData); //保存缓存
                                    useRoad(mActivity, ndData.RCID, isFromRiding);
                                }
                                if (mActivity instanceof BaseActivity){
                                    ((BaseActivity) mActivity).hideWaiting();
                                }
                            }

                            @Override
                            public void onError(int errorCode, DataPullover.PullFlag flag) {
                                if (mActivity instanceof BaseActivity){
                                    ((BaseActivity) mActivity).hideWaiting();
                                }
                            }
                        }, true);
            }
        }
    }

    /**
     * 用一条路线骑行
     * @param mActivity Activity
     * @param rcId 行程id
     * @param isFromRiding 是否从骑行界面过来的
     */
    public static void useRoad(Activity mActivity,String rcId,boolean isFromRiding){
        // The in-use file is written before the riding screen is updated or started, so it finds
        // the chosen route.
        saveUseRoad(rcId);
        if (isFromRiding){
            // Reads the ActivityManager entries at indices 0, 1 and 2 so the road screens among
            // them can be closed below.
            BaseActivity act0 = ActivityManager.getInstance().peek(0);
            BaseActivity act1 = ActivityManager.getInstance().peek(1);
            BaseActivity act2 = ActivityManager.getInstance().peek(2);
            //更新骑行页面
            Activity ridingAct = ActivityManager.getInstance().peek(new ActivityManager.ActivityFilter() {
                @Override
                public boolean accept(BaseActivity activity) {
                    return activity != null && activity instanceof RidingActivity;
                }
            });
            // The riding screen is updated only when the filter finds a RidingActivity.
            if (ridingAct != null && ridingAct instanceof RidingActivity){
                ((RidingActivity) ridingAct).updateRoad();
            }
            //关闭activity
            if (act0 instanceof RoadListActivity){
                // Finishes road screens in these combinations: a list alone; search over a list;
                // detail over search over a list; detail over a list. Any other activity in act0
                // leaves everything open.
                act0.finish();
            }else if (act0 instanceof SearchInputActivity){
                if (act1 instanceof RoadListActivity){
                    act1.finish();
                }
                act0.finish();
            }else if (act0 instanceof RoadDetailActivity){
                if (act1 instanceof SearchInputActivity){
                    if (act2 instanceof RoadListActivity){
                        act2.finish();
                    }
                    act1.finish();
                }else if (act1 instanceof RoadListActivity){
                    act1.finish();
                }
                act0.finish();
            }
        }else {
            // Otherwise a new riding screen is started and flagged as opened from a road book.
            Intent intent = new Intent(mActivity,RidingActivity.class);
            intent.putExtra(RidingActivity.PARAMS_IS_FROM_ROAD,true);
            mActivity.startActivity(intent);
        }
    }

    /**
     * 获取骑行调用的Road数据,不为空才能骑
     * @return RoadData.CacheData
     */
    public static RoadData.CacheData getUseRoad(){
        // Returns null when reading or parsing throws; the exception is logged. A null result
        // means there is no route to ride.
        RoadData.CacheData cacheData = null;
        try {
            String fileData = FileUtil.readFile(useRoadPath, "");
            Gson gson = new Gson();
            cacheData = gson.fromJson(fileData, RoadData.CacheData.class);
        }catch (Exception e){
            Log.e(e);
        }
        return cacheData;
    }

    private static void saveUseRoad(String rcId){
        // The previous in-use file is deleted first, then the route's cache file is copied in its
        // place.
        deleteUseRoad();
        FileUtil.copyFile(path+getRoadFileName(rcId), useRoadPath);
    }

    public static void deleteUseRoad(){
        FileUtil.deleteDir(useRoadPath);
    }

    public static String getRoadFileName(String rcId){
        if(!TextUtils.isEmpty(rcId)){
            // For example, rcId "42" gives "road_save_42.json"; a null or empty id gives
            // "road_save.json".
            return "road_save_"+rcId+".json";
        }
        return  "road_save.json";
    }

    /**
     * 保存json数据文件
     * @param cacheData CacheData
     */
    public static void saveCacheFile(String rcId,RoadData.CacheData cacheData){
        try {
            // A null cacheData or an empty id writes nothing. Failures are logged, not thrown.
            if (cacheData != null && !TextUtils.isEmpty(rcId)){
                Gson gson = new Gson();
                String data = gson.toJson(cacheData,RoadData.CacheData.class);
                FileUtil.saveStrToFile(data, path, getRoadFileName(rcId));
            }
        }catch (Exception e){
            Log.e(e);
        }
    }

    public static RoadData.CacheData getCacheRoadData(String rcId){
        try {
            // Returns null for an empty id or for any read or parse failure.
            if(!TextUtils.isEmpty(rcId)){
                String name = getRoadFileName(rcId);
                String fileData = FileUtil.readFile(path + name, "");
                Gson gson = new Gson();
                return gson.fromJson(fileData, RoadData.CacheData.class);
            }
        }catch (Exception e){
            Log.e(e);
        }
        return null;
    }

    /**
     * 组装坐标数据
     * 按顺序放入每个track的点，再放入其routes中的点
     * @param rcJsonData 解析后的json数据
     * @param needChange 是否需要转为百度坐标
     * @return ArrayList<RoadData.Point>
     */
    public static ArrayList<RoadData.Point> getPointList(RoadData.RCJsonData rcJsonData,boolean needChange){
        // The result is null only when rcJsonData is null; it is an empty list when there are no
        // tracks.
        ArrayList<RoadData.Point> pointList = null;
        if (rcJsonData != null){
            pointList = new ArrayList<RoadData.Point>();
            if (rcJsonData.track != null && !rcJsonData.track.isEmpty()){
                int trackSize = rcJsonData.track.size();
                for (int in=0;in<trackSize;in++){
                    RoadData.Track track = rcJsonData.track.get(in);
                    //放入先trackPt
                    pointList.add(needChange?changeToBDLocaiton(track.infoPt):track.infoPt);
                    if (track.routes != null && !track.routes.isEmpty()) { //放入routes
                        int routesSize = track.routes.size();
                        for (int ii = 0; ii < routesSize; ii++) {
                            RoadData.Route route = track.routes.get(ii);
                            if (route.points != null && !route.points.isEmpty()) {
                                int pointSize = route.points.size();
                                for (int k = 0; k < pointSize; k++) {
                                    RoadData.Point point = route.points.get(k);
                                    pointList.add(needChange?changeToBDLocaiton(point):point);
                                }
                            }
                        }
                    }
                }
            }
        }
        return pointList;
    }

    private static RoadData.Point changeToBDLocaiton(RoadData.Point point){
        // A null point is returned as is. Otherwise a new point is built and the original is left
        // unchanged.
        if (point != null){
            RoadData.Point newPoint = new RoadData.Point();
            // lat and lng are stored as strings, so a non-numeric value makes Double.valueOf
            // throw.
            double lat =Double.valueOf(point.lat);
            double lng =Double.valueOf(point.lng);
            double[] latlng = new double[]{lat, lng};
            // Only points inside China are converted from GCJ-02 to BD-09. Points outside keep
            // their parsed values.
            if (BorderUtils.isInsideChina(lat, lng)) {//在国内
                latlng = CoordinateUtils.coordinateLatlng(lat,lng,CoordinateUtils.TYPE_GCJ02_TO_BD09); //转为百度坐标
            }
            // The result is written back as strings by string concatenation.
            newPoint.lat = latlng[0]+"";
            newPoint.lng = latlng[1]+"";
            newPoint.h = point.h;
            return newPoint;
        }
        return point;
    }


    public static RidingChartInfo getRidingChartInfo(double lat,double lng,double h,double distanceMiss){
        RidingChartInfo chartInfo = new RidingChartInfo();
        LatLng latLng = new LatLng(lat,lng);
        chartInfo.latLng = latLng;
        chartInfo.altitude = (float)h;
        // The cast applies to distanceMiss before dividing by 1000, so 2500 becomes 2.5.
        chartInfo.distance = (float)distanceMiss/1000.0F;
        return chartInfo;
    }
}
