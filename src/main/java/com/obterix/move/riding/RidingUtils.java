/*
 * Helpers for a cycling tracker, all held as static members. They estimate ride difficulty, score
 * and calories from distances in metres and times in seconds, and measure the distance between
 * location fixes. They copy fixes from the map SDK or platform location objects into MyBDLocation
 * and turn track points into a semicolon and comma string and back. They also convert ride data to
 * and from JSON with Gson, draw long tracks on a BaiduMap in chunks, save an unfinished ride
 * record, and decide whether a ride is still in progress. The shared state is the difficulty
 * tables, the fixed gender and weight factors, and testList, which computerTest fills.
 */
package com.obterix.move.riding;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.google.gson.Gson;
import com.obterix.move.R;
import com.obterix.move.SimulationData;
import com.obterix.move.map.baidu.CoordinateUtils;
import com.obterix.move.map.baidu.MyBDLocation;
import com.obterix.move.util.DateUtils;
import com.obterix.move.util.FileUtil;
import com.obterix.move.util.Log;
import com.obterix.move.util.Utils;
import com.obterix.move.util.storage.StorageUtils;
import com.obterix.move.watch.RidingWatchAlarm;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RidingUtils{
		
	public static int IMG_WIDTH=720;
	public static int IMG_HEIGHT=432;
	/**
	 * Bracket lower bounds in km for total distance. A distance falls into bracket 0..5, which
	 * becomes the row index into ds.
	 */
	private static int[] difficultyDistanceIndex={0,20,50,100,140,180};//难度系数标准距离下限(km)
	/**
	 * Bracket lower bounds in km for ramp distance. A ramp distance falls into bracket 0..5, which
	 * becomes the column index into ds.
	 */
	private static int[] difficultyRampIndex={0,5,10,20,30,50};					//难度系数标准坡度距离下限(km)
	/**
	 * Rows are chosen by the distance bracket and columns by the ramp bracket. For example,
	 * ds[2][1] is 0.2.
	 */
	private static double[][] ds={			
		{0,0,0.1,0.2,0.3,0.4,0.5},
		{0,0.1,0.2,0.3,0.4,0.5,0.6},
		{0.1,0.2,0.3,0.4,0.5,0.6,0.7},
		{0.2,0.3,0.4,0.5,0.6,0.7,0.8},
		{0.3,0.4,0.5,0.6,0.7,0.8,0.9},
		{0.4,0.5,0.6,0.7,0.8,0.9,1},
		{0.5,0.6,0.7,0.8,0.9,1,1.1}
	};			//难度系数标准

	/**
	 * Fixed factor multiplied into every countCalories result.
	 */
	private static double gender = 0.97;												//性别系数
	/**
	 * Fixed body weight used by countCalories in place of a per-user value.
	 */
	private static double weight = 76.0;  											//体重
	
	/**
	 * computerTest clears this list and then fills it, so it holds only the most recently loaded
	 * simulation.
	 */
	public static ArrayList<MyBDLocation> testList=new ArrayList<MyBDLocation>();
	
	/**
	 * Finds i with bounds[i] <= d < bounds[i+1]. Anything at or above 180 gets the last index, 5,
	 * and anything below 0 gets 0. For example, 75 km lies in [50,100), which gives 2.
	 */
	private static int getDifficultyDistanceIndex(double totalDistance){
		int index=0;
		int size=difficultyDistanceIndex.length;
		for(int i=0;i<size;i++){
			if(totalDistance<difficultyDistanceIndex[0]){
				index=0;
				break;
			}
			if(i>=(size-1)){
				if(totalDistance>=difficultyDistanceIndex[size-1]){
					index=size-1;
					break;
				}
			}else{
				if(totalDistance>=difficultyDistanceIndex[i] && totalDistance<difficultyDistanceIndex[i+1]){
					index=i;
					break;
				}	
				
			}
		}		
		return index;
	}
	
	/**
	 * Same bracket search over the ramp bounds. For example, 12 km lies in [10,20), which gives 2,
	 * and 60 km gives 5.
	 */
	private static int getDifficultyRampIndex(double rampdis){
		int index=0;
		int size=difficultyRampIndex.length;
		for(int i=0;i<size;i++){
			if(rampdis<difficultyRampIndex[0]){
				index=0;
				break;
			}
			if(i>=(size-1)){
				if(rampdis>=difficultyRampIndex[size-1]){
					index=size-1;
					break;
				}
			}else{
				if(rampdis>=difficultyRampIndex[i] && rampdis<difficultyRampIndex[i+1]){
					index=i;
					break;
				}				
			}
		}	
		return index;		
	}
	
	
	/** 
	* 根据总里程和坡道距离(m)获取难度系数
	* @param totalDistance
	* @param rampdis
	* @return
	*/
	
	public static double getDegreeOfdifficulty(double totalDistance,double rampdis){
		// Callers pass metres, but the bracket tables are in km, so both values are scaled first.
		totalDistance=totalDistance/1000;
		rampdis=rampdis/1000;

		int index1=getDifficultyDistanceIndex(totalDistance);
		int index2=getDifficultyRampIndex(rampdis);		
		
		// For example, 75000 m in total with 12000 m of ramp gives ds[2][2], which is 0.3.
		return ds[index1][index2];
	}
	
	/**
	 * 运动分(平路分+坡分)
	 * @param totalTime
	 * @param totalDistance
	 * @param rampdistance
	 * @param rampTime
	 * @param duration
	 * @return
	 */
	public static double countSocre(double totalTime,double totalDistance,double rampdistance,double rampTime,double duration){		
		double degreeOfdifficulty= getDegreeOfdifficulty(totalDistance,rampdistance);
		// The flat part is whatever is not ramp, for both distance and time. Distances are in
		// metres and times in seconds.
		double flatdistance=totalDistance-rampdistance;
		double groundtime=totalTime-rampTime;
		double flatv=0;
		// The zero-time guards keep a ride segment with no recorded time at speed 0 instead of
		// dividing by zero.
		if(groundtime!=0){
			//m/s 转为km/h
			flatv=3.6*(flatdistance/groundtime);
		}

		double climbv=0;
		if(rampTime!=0){
			//m/s 转为km/h
			climbv=3.6*(rampdistance/rampTime);
		}
		
		// Flat effort is the speed relative to 25 km/h times the flat km. Climbing effort is the
		// speed relative to 10 km/h times the ramp km.
		double t1= (1)* (flatv/25) *(flatdistance/1000);
		double t2=(1)*(climbv/10)*(rampdistance/1000);
		
		// For example, 20000 m in 3600 s with no ramp: the difficulty is ds[1][0], which is 0. The
		// flat speed is 20 km/h, so t1 = 0.8 × 20 = 16, and the score is round(2 × 16) = 32.
		return Math.round(2*((1+degreeOfdifficulty)*(t1+t2)));
	}

	/**  
	 * @param totalTime 
	 * @param totalDistance
	 * @return  
	 */
	public static double countCalories(double totalTime, double totalDistance){

	    double calories=0;	    
	    // Speed in km/h from metres and seconds. With totalTime 0, the product below becomes NaN
	    // and Math.round returns 0.
	    double v = 3.6 * (totalDistance/totalTime);//换算km/h
		// totalTime/60 is minutes. For example, 20000 m in 3600 s gives 0.08 × 2 × 0.97 × 76 × 60
		// ≈ 707.7, which rounds to 708.
		calories = 0.08*(v/10) *gender *weight*totalTime/60; //单位是千卡
	    return Math.round(calories); 
	}

	/**
	 * 计算两个点之间的水平距离
	 * @param point
	 * @param pointA
	 * @return
	 */
	public static double calculateLineDistance(
			MyBDLocation point, MyBDLocation pointA) {
		// A null end counts as zero distance, so callers adding up segments simply add nothing for
		// it.
		if(point==null || pointA==null) {
		    return 0.0;
		}
		LatLng ll1 = getLatLng(point);
		LatLng ll2 = getLatLng(pointA);
		return calculateLineDistance(ll1, ll2);
	}

	public static double calculateLineDistance(LatLng ll1, LatLng ll2) {
		if(ll1==null || ll2==null) {
		    return 0.0;
		}
		return DistanceUtil.getDistance(ll1, ll2);
	}
	
	/**
	 * Null in gives null out, which the LatLng overload then turns into distance 0.
	 */
	public static LatLng getLatLng(MyBDLocation point) {
		LatLng ll = null;
		if(point!=null) {
		    ll = new LatLng(point.getLatitude(), point.getLongitude());
		}
		return ll;
	}

	/**
	 * 计算两个点之间的斜边距离
	 * @param point
	 * @param pointA
	 * @return
	 */
	public static double getHypotenuseDistance(MyBDLocation point,
			MyBDLocation pointA) {
		double distance = 0;
		if(point!=null && pointA!=null){
			distance = calculateLineDistance(point, pointA);//计算水平(地平线)距离
		    // The altitude difference is the vertical leg of a right triangle whose horizontal leg
		    // is the ground distance.
		    double h = Math.abs(point.getAltitude()-pointA.getAltitude());//获取上升高度
		    // If the horizontal distance is 0, the climb alone is ignored and 0 is returned. For
		    // example, 30 m across with a 40 m climb gives 50 m.
		    if(distance>0 && h>0){
			    //斜边长d=√b²+h²（b底边h高）
			    distance = Math.sqrt(Math.pow(distance,2)+Math.pow(h,2));
		    }
		}
		return distance;
	}

	/**
	 * Copies field by field from pointA into location. A source altitude of 0 is treated as
	 * absent, so the target keeps its earlier altitude.
	 */
	public static void copyMyBDLocation(MyBDLocation location,
			MyBDLocation pointA) {
		if(location!=null && pointA!=null){
			location.setLocType(pointA.getLocType());
			location.setAccuracy(pointA.getAccuracy());
			location.setLatitude(pointA.getLatitude());
			location.setLongitude(pointA.getLongitude());
			if(pointA.getAltitude()!=0){
				location.setAltitude(pointA.getAltitude());
			}
			location.setTime(pointA.getTime());
			location.setSysTime(pointA.getSysTime());
			location.setCountryCode(pointA.getCountryCode());
			location.setCountry(pointA.getCountry());
			location.setProvince(pointA.getProvince());
			location.setCityCode(pointA.getCityCode());
			location.setCity(pointA.getCity());
			location.setDistrict(pointA.getDistrict());
			location.setStreetNumber(pointA.getStreetNumber());
			location.setStreet(pointA.getStreet());
			location.setAddress(pointA.getAddress());
			location.setNewCityCode(pointA.getNewCityCode());
			location.setEffective(pointA.isEffective());
			location.setContinue(pointA.isContinue());
		}
	}
	/**
	 * A既待赋值，B为赋值源
	 * @param location
	 * @param pointA
	 * @return
	 */
	public static boolean copyBDLocation(MyBDLocation location,
			BDLocation pointA) {
		boolean result = false;
		
		try {
			if(location!=null && pointA!=null){
				location.setLocType(pointA.getLocType());
				location.setAccuracy(pointA.getRadius());
				// checkDouble turns Double.MIN_VALUE into 0 before the coordinates are stored.
				location.setLatitude(checkDouble(pointA.getLatitude()));
				location.setLongitude(checkDouble(pointA.getLongitude()));
				// A fix at 0,0 returns false after only the type, accuracy and coordinates have
				// been written. The rest of location keeps its old values.
				if(location.getLatitude()==0 && location.getLongitude()==0) {
				    return result;
				}
				location.setAltitude(checkDouble(pointA.getAltitude()));
				// The SDK time string is parsed with this pattern, while sysTime records when the
				// fix was received. getTrackStr writes sysTime.
				location.setTime(DateUtils.getTimeStamp("yyyy-MM-dd HH:mm:ss", pointA.getTime()));
				location.setSysTime(System.currentTimeMillis());
				location.setCountryCode(pointA.getCountryCode());
				location.setCountry(pointA.getCountry());
				location.setProvince(pointA.getProvince());
				location.setCityCode(pointA.getCityCode());
				location.setDistrict(pointA.getDistrict());
				location.setStreetNumber(pointA.getStreetNumber());
				location.setStreet(pointA.getStreet());
				location.setAddress(pointA.getAddrStr());
				// The city is stored without a trailing "市", for example "北京市" becomes "北京".
				// newCityCode is built from the unstripped name and is set only when a city is
				// present.
				if(!TextUtils.isEmpty(pointA.getCity())){
					if(pointA.getCity().endsWith("市")){
						location.setCity(pointA.getCity().
								substring(0, pointA.getCity().length()-1));//去掉末尾的“市”
					}else{
						location.setCity(pointA.getCity());
					}
					location.setNewCityCode("bd#"+pointA.getCountryCode()+"#"+pointA.getCountry()+"#"+
							pointA.getProvince()+"#"+pointA.getCity());
				}
			}
			// Also reached when either argument is null, so the method returns true without
			// copying anything.
			result = true;
		} catch (Exception e) {
			Log.e(e);
		}
		return result;
	}
	/**
	 * A既待赋值，B为赋值源
	 * @param location
	 * @param pointA
	 * @return
	 */
	public static boolean copyBDLocation(MyBDLocation location,
			Location pointA) {
		boolean result = false;
		if(location!=null && pointA!=null){	
			try {
				// Platform fixes are marked as GPS. Their WGS-84 coordinates are converted to
				// BD-09 so they match the Baidu map and SDK fixes.
				location.setLocType(BDLocation.TypeGpsLocation);//GPS定位结果
				location.setAccuracy(pointA.getAccuracy());
				double[] latlng = CoordinateUtils.wgs84_To_bd09(pointA.getLatitude(), pointA.getLongitude());
				location.setLatitude(latlng[0]);
				location.setLongitude(latlng[1]);
				// A converted 0,0 position returns false. The method returns true when either
				// argument is null.
				if(latlng[0]==0 && latlng[1]==0){
					return result;
				}
				location.setAltitude(checkDouble(pointA.getAltitude()));
				location.setTime(pointA.getTime());
				location.setSysTime(System.currentTimeMillis());
			} catch (Exception e) {
				Log.e(e);
				return result;
			}
		}
		return true;
	}

	private static double checkDouble(double d){
		if(d == Double.MIN_VALUE){
			return 0;
		}else{
			return d;
		}
	}
	
	/**
	 * 点转成轨迹串
	 * @param location
	 * @param totalSportDuration
	 * @param statusCode
	 * @return
	 */
	public static String getTrackStr(MyBDLocation location, double totalSportDuration,
			int statusCode) {
		// Format is lat,lon,alt,sysTime,status,,,duration followed by ";". This gives eight comma
		// fields, which is exactly what parseTrack requires.
		StringBuffer pointStr = new StringBuffer("");
		if(location!=null) {
		    pointStr.append(location.getLatitude()).append(",");
		    pointStr.append(location.getLongitude()).append(",");
		    pointStr.append(location.getAltitude()).append(",");
		    pointStr.append(location.getSysTime()).append(","); // 时间戳，单位为ms
		    pointStr.append(statusCode).append(",");
		    pointStr.append("").append(",");
		    pointStr.append("").append(",");
		    pointStr.append(totalSportDuration).append(";");
		}

		return pointStr.toString();
	}

	/**
	 * Returns null if Gson throws.
	 */
	public static RidingJsonData parseData(String jsonStr){
		RidingJsonData data = null;
		try {
			Gson gson=new Gson();
			data = gson.fromJson(jsonStr, RidingJsonData.class);
		} catch (Exception e) {
			Log.e(e);
		}
		return data;
	}

	/**
	 * Returns an empty string if Gson throws.
	 */
	public static String parseJson(RidingJsonData data){
		String json="";
		try {
			Gson gson=new Gson();
			json = gson.toJson(data, RidingJsonData.class);
		} catch (Exception e) {
			Log.e(e);
		}
		return json;
	}

	/**
	 * 解析轨迹串
	 * @param pts
	 * @param city
	 * @param citycode
	 * @return
	 */
	public static List<MyBDLocation> parseTrack(String pts,String city, String citycode) {
		// Empty input returns null, not an empty list.
		List<MyBDLocation> list=null;
		if(TextUtils.isEmpty(pts)){
			return list;
		}else{
			list = new ArrayList<MyBDLocation>();
		}
		String[] points = pts.split(";");
		if(points!=null){
			for (String point : points) {
				if(!TextUtils.isEmpty(point)){
					String[] params = point.split(",");
					// Points without exactly eight fields are skipped. Fields 0–3 must parse as
					// numbers.
					if(params!=null && params.length==8){
						MyBDLocation location = new MyBDLocation();
						location.setLocType(BDLocation.TypeGpsLocation);
						// Accuracy is fixed at 30, which lies inside the 0..100 range that
						// isLowAccuracy keeps.
						location.setAccuracy(30);
						location.setLatitude(Double.parseDouble(params[0]));
						location.setLongitude(Double.parseDouble(params[1]));
						location.setAltitude(Double.parseDouble(params[2]));
						location.setTime(Long.parseLong(params[3]));
						// The stored timestamp fills both time and sysTime, because the string
						// keeps only one time value.
						location.setSysTime(Long.parseLong(params[3]));
						location.setCity(city);
						location.setNewCityCode(citycode);
						// Status 1 marks a point as not effective, and status 2 marks it as
						// continuing. Any other status gives an effective, non-continuing point.
						location.setEffective("1".equals(params[4])?false:true);
						location.setContinue("2".equals(params[4])?true:false);
						list.add(location);
					}
				}
			}
		}
		return list;
	}
	/**
	 * 线颜色处理
	 * @param a
	 * @param b
	 * @param isContinue
	 * @return
	 */
	public static int getLineColorResId(LatLng a, LatLng b, boolean isContinue) {
		// A gap is drawn dotted only for a continuing point more than 200 m from the previous one.
		// For example, a 350 m jump on resume gives the dotted colour.
		if(isContinue && a!=null && b!=null && calculateLineDistance(a, b)>200) {
		    return R.color.track_dotted_color; // 虚线
		} else {
		    return R.color.track_color;
		}
	}
	
	/**
	 * 按5000个切分画线
	 * @param mBaiduMap
	 * @param points
	 * @param colors
	 */
	public static void cutLinePoint(BaiduMap mBaiduMap, List<LatLng> points, List<Integer> colors) {
		cutLinePoint(mBaiduMap, points, colors, 8);
	}

	public static void cutLinePoint(BaiduMap mBaiduMap, List<LatLng> points,
			List<Integer> colors, int width) {
		// Each polyline gets at most 5000 points.
		int maxPointSize = 5000;
		if(mBaiduMap==null || points==null || colors==null) {
		    return;
		}
		int allpointSize = points.size();
		// Rounds up to whole chunks of 5000. For example, 12001 points give 3 chunks: [0,5000),
		// [4999,10000) and [9999,12001); each later chunk starts at the previous chunk's last point.
		int cutSize = (allpointSize%maxPointSize)==0?
				(allpointSize/maxPointSize):(allpointSize/maxPointSize+1);
		for (int i = 0; i < cutSize; i++) {
		    // Later chunks start one point back, so consecutive polylines share a vertex and the
		    // drawn line has no gaps.
		    int start = i>0 ? i*maxPointSize-1 : 0;
		    int end = (i+1)*maxPointSize;
		    if(end>allpointSize) {
		    	end = allpointSize;
		    }
		    List<LatLng> cutPoints = points.subList(start, end);
		    // colors needs one entry per point. A shorter list makes subList throw.
		    List<Integer> cutColors = colors.subList(start, end);
		    // A chunk needs at least two points to form a line. For example, 5001 points give a
		    // second chunk [4999,5001) with two points.
		    if(cutPoints.size() > 1) {
			    // A single colour draws a plain polyline. Otherwise each vertex gets its own
			    // colour.
			    if (cutColors.size() == 1) {
				    OverlayOptions options = new PolylineOptions().color(cutColors.get(0))
						    .points(cutPoints).width(width).zIndex(10);
				    mBaiduMap.addOverlay(options);
			    } else {
				    OverlayOptions options = new PolylineOptions().colorsValues(cutColors).points(cutPoints)
						    .width(width).zIndex(10);
				    mBaiduMap.addOverlay(options);
			    }
		    }
		}
	}
	
	/**
	 * 此方法用于测试，代替引擎发送点
	 */
	public static void computerTest(){
		// Loads riding.json from the simulation folder as GBK text. Each record becomes a fix
		// tagged with the file's city and city code.
		testList.clear();
		String filePath = StorageUtils.getAbsolutePath("/simulation/", StorageUtils.DEFAULT_FILE_SIZE);
		File file=null;
		file=new File(filePath+"riding.json");
		String json=FileUtil.readFile(file.getPath(),"GBK");
		Gson gson=new Gson();
		SimulationData data=gson.fromJson(json, SimulationData.class);
		int size=data.record.size();
		for(int i=0;i<size;i++){
			SimulationData.SimulationRecord record=data.record.get(i);
			MyBDLocation location=new MyBDLocation();
			location.setLocType(record.locType);
			location.setAccuracy(record.accuracy);
			location.setLatitude(record.lat);
			location.setLongitude(record.lng);
			location.setAltitude(record.height);
			location.setTime(record.time);
			location.setSysTime(record.sysTime);
			location.setCity(data.city);
			location.setNewCityCode(data.citycode);
			testList.add(location);
		}
	}
	 
	/**
	 * 是否过滤掉此点
	 * @param location
	 * @return
	 */
	public static boolean isLowAccuracy(MyBDLocation location) {
		// A null location is filtered out. Accuracy must be within 0..100, and exactly 100 is
		// dropped only when the altitude is 0. For example, 150 is dropped, 100 with altitude 12
		// is kept, and 100 with altitude 0 is dropped.
		boolean res = true; //默认过滤
		if(location!=null) {
		    float accuracy = location.getAccuracy();
		    if(accuracy<0 || accuracy>100 || (accuracy>=100&&location.getAltitude()==0)) {
			    res = true;
		    } else {
			    res = false;
		    }
		}
		return res;
	}
	/**
	 * 保存轨迹
	 * @param context
	 * @param mLastSaveData
	 * @param mDB
	 * @param code
	 * @param jsonDataStr
	 */
	public static void saveData(Context context, HashMap<String, Object> mLastSaveData, 
			RidingDB mDB, int code, String jsonDataStr){
		// mLastSaveData is a parameter, so the replacement map stays local to this method. It
		// falls back first to the DB's last error record, then to a new "riding_error_id" record.
		if(mLastSaveData==null) {
			mLastSaveData = mDB!=null?mDB.getLastErrorData(context):null;
			if(mLastSaveData==null) {
				mLastSaveData = RidingUploadHelper.createData("riding_error_id", "", "", code);
			}
		}
	
		// An empty JSON string means nothing is saved.
		if(mLastSaveData!=null && !TextUtils.isEmpty(jsonDataStr)){
			mLastSaveData.put("jsonStr", jsonDataStr);
			mLastSaveData.put("status", code);
			RidingUploadHelper.saveData(mDB, mLastSaveData, context);
		}
	}
	/**
	 * jsonStr
	 * @param ridingJson
	 * @return
	 */
	public static String getJsonDataStr(RidingJsonData ridingJson) {
		// A null ride gives an empty string, not the JSON text "null".
		return ridingJson!=null?new Gson().toJson(ridingJson):"";
	}

	public static boolean isRidingUnComplete(Context context) {
		boolean running = false;
		Log.e("@@@====isRidingUnComplete:"+RidingWatchAlarm.getState());
		// First check: when the watch alarm state is set, the last error record counts as
		// unfinished if its endtime is within 300000 ms (5 minutes) of now.
		if(RidingWatchAlarm.getState()) {
			long current = System.currentTimeMillis();
		    RidingDB ridingDB = new RidingDB();
		    HashMap<String, Object> unFinishRecord = ridingDB.getLastErrorData(context);
		    if(unFinishRecord!=null){
				String jsonStr = (String) unFinishRecord.get("jsonStr");			
				RidingJsonData data = RidingUtils.parseData(jsonStr);
				if(data!=null) {
					// 最后记录在5分钟内视为未完成
					if((current-data.endtime)<=300000L) {
						return true;
					}
				}
			}
		}

		// Reached only when the first check did not return true. The ride is still running if
		// RidingService is running and an error record exists.
		if(!running) {
			running = Utils.isServiceRunning(RidingService.class);
			if(running) {
			    RidingDB ridingDB = new RidingDB();
			    HashMap<String, Object> unFinishRecord = ridingDB.getLastErrorData(context);
			    if(unFinishRecord!=null){
			    	running = true;
			    } else {
				    running = false;
			    }
			}
		}

		return running;
	}	
}
