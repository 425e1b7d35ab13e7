package com.baidu.location;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Stand-in for the Baidu location SDK's BDLocation: one fix (type, point in the client's
 * coordinate type, altitude, radius, time as "yyyy-MM-dd HH:mm:ss") and its address parts. The
 * stand-in LocationClient has no address data, so the address parts stay null.
 */
public class BDLocation {
	public static final int TypeNone = 0;
	public static final int TypeGpsLocation = 61;
	public static final int TypeCriteriaException = 62;
	public static final int TypeNetWorkException = 63;
	public static final int TypeOffLineLocation = 66;
	public static final int TypeCacheLocation = 65;
	public static final int TypeNetWorkLocation = 161;
	public static final int TypeServerError = 167;

	private int locType = TypeNone;
	private double latitude = Double.MIN_VALUE;
	private double longitude = Double.MIN_VALUE;
	private double altitude = Double.MIN_VALUE;
	private float radius;
	private float speed;
	private float direction = -1;
	private String time;
	private String coorType;
	private String country, countryCode, province, city, cityCode, district, street, streetNumber, addrStr;

	public int getLocType() { return locType; }
	public void setLocType(int locType) { this.locType = locType; }
	public double getLatitude() { return latitude; }
	public void setLatitude(double latitude) { this.latitude = latitude; }
	public double getLongitude() { return longitude; }
	public void setLongitude(double longitude) { this.longitude = longitude; }
	public double getAltitude() { return altitude; }
	public void setAltitude(double altitude) { this.altitude = altitude; }
	public boolean hasAltitude() { return altitude != Double.MIN_VALUE; }
	/** Accuracy radius in metres. */
	public float getRadius() { return radius; }
	public void setRadius(float radius) { this.radius = radius; }
	/** Speed in km/h. */
	public float getSpeed() { return speed; }
	public void setSpeed(float speed) { this.speed = speed; }
	public float getDirection() { return direction; }
	public void setDirection(float direction) { this.direction = direction; }
	public String getTime() { return time; }
	public void setTime(String time) { this.time = time; }
	/** Sets the time from milliseconds since the epoch, in the "yyyy-MM-dd HH:mm:ss" form. */
	public void setTime(long millis) {
		this.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(millis));
	}
	public String getCoorType() { return coorType; }
	public void setCoorType(String coorType) { this.coorType = coorType; }
	public String getCountry() { return country; }
	public String getCountryCode() { return countryCode; }
	public String getProvince() { return province; }
	public String getCity() { return city; }
	public String getCityCode() { return cityCode; }
	public String getDistrict() { return district; }
	public String getStreet() { return street; }
	public String getStreetNumber() { return streetNumber; }
	public String getAddrStr() { return addrStr; }
}
