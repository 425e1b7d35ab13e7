package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's LocationClientOption: the settings a LocationClient reads
 * (coordinate type, scan span, GPS on). The other switches are kept but change nothing, as the
 * stand-in has GPS fixes only.
 */
public class LocationClientOption {
	LocationMode locationMode = LocationMode.Hight_Accuracy;
	String coorType = "gcj02";
	int scanSpan;
	boolean openGps;
	boolean isNeedAddress;
	boolean isNeedAltitude;
	boolean locationNotify;
	boolean enableSimulateGps;
	boolean ignoreCacheException = true;
	boolean ignoreKillProcess = true;
	boolean isNeedLocationDescribe;
	boolean isNeedLocationPoiList;
	boolean needDeviceDirect;

	public enum LocationMode {
		Hight_Accuracy, Battery_Saving, Device_Sensors
	}

	public void setLocationMode(LocationMode mode) { locationMode = mode; }
	public LocationMode getLocationMode() { return locationMode; }
	/** "gcj02", "bd09" / "bd09ll" or "wgs84" (anything else is taken as gcj02). */
	public void setCoorType(String coorType) { this.coorType = coorType; }
	public String getCoorType() { return coorType; }
	/** Interval between fixes in ms; under 1000 means one fix only. */
	public void setScanSpan(int scanSpan) { this.scanSpan = scanSpan; }
	public int getScanSpan() { return scanSpan; }
	public void setOpenGps(boolean openGps) { this.openGps = openGps; }
	public boolean isOpenGps() { return openGps; }
	public void setIsNeedAddress(boolean need) { isNeedAddress = need; }
	public void setIsNeedAltitude(boolean need) { isNeedAltitude = need; }
	public void setLocationNotify(boolean notify) { locationNotify = notify; }
	public void setEnableSimulateGps(boolean enable) { enableSimulateGps = enable; }
	public void SetIgnoreCacheException(boolean ignore) { ignoreCacheException = ignore; }
	public void setIgnoreKillProcess(boolean ignore) { ignoreKillProcess = ignore; }
	public void setIsNeedLocationDescribe(boolean need) { isNeedLocationDescribe = need; }
	public void setIsNeedLocationPoiList(boolean need) { isNeedLocationPoiList = need; }
	public void setNeedDeviceDirect(boolean need) { needDeviceDirect = need; }
}
