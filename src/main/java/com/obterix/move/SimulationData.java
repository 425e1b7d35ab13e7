/*
 * A serializable record of one ride, holding its metadata and an ordered list of location samples.
 * RobotActivity fills it from JSON with Gson, and addTestRecord builds one from live locations
 * after setTestData.
 */
package com.obterix.move;

import android.text.TextUtils;

import com.obterix.move.map.baidu.MyBDLocation;
import com.obterix.move.sessionmanage.SessionManage;

import java.io.Serializable;
import java.util.ArrayList;

public class SimulationData implements Serializable{
	public long HeiNiaoID;
	public int AutoID;
	public String sessionid;
	public long createtime;
	public String city;
	public String citycode;
	public ArrayList<SimulationRecord> record;
	
	public SimulationRecord getSimulationRecord(){
		return new SimulationRecord();
	}
	
	/**
	 * Empties city and citycode so that addTestRecord fills them from the first location that has
	 * them.
	 */
	public void setTestData(){
		sessionid = SessionManage.getSessionId();
		createtime = System.currentTimeMillis();
		city = "";
		citycode = "";
	}
	
	/**
	 * The sample list is created on first use, and a null location is ignored. City and city code
	 * are taken from the first location that supplies non-empty values; later locations never
	 * overwrite them.
	 */
	public void addTestRecord(MyBDLocation location){
		if(record == null){
			record = new ArrayList<SimulationRecord>();
		}
		if(location != null){
			SimulationRecord recordData = new SimulationRecord();
			recordData.lat = location.getLatitude();
			recordData.lng = location.getLongitude();
			recordData.height = location.getAltitude();
			recordData.time = location.getTime();
			recordData.accuracy = location.getAccuracy();
			recordData.locType = location.getLocType();
			recordData.sysTime = location.getSysTime();
			if(TextUtils.isEmpty(city)){
				city = location.getCity();
			}
			if(TextUtils.isEmpty(citycode)){
				citycode = location.getNewCityCode();
			}
			record.add(recordData);
		}
	}
	
	/**
	 * One location sample. step3 replays only lat, lng, height and time, then applies its own
	 * accuracy and location type.
	 */
	public static class SimulationRecord implements Serializable{
		public int locType;
		public double lat;
		public double lng;
		public double height;
		public float accuracy;
		public long time;
		public long sysTime;
	}
}
