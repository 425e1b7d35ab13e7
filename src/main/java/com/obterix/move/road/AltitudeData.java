/*
 * Gson target for an elevation service's JSON reply: a status string plus a results list, each
 * entry holding a location, its elevation and a resolution.
 */
package com.obterix.move.road;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 海拔数据
 */
public class AltitudeData implements Serializable{

	/**
	 * AltitudeHelper accepts a reply only when this list holds exactly as many entries as points
	 * were sent.
	 */
	public ArrayList<AltitudeItem> results;
	
	public String status;

	public static class AltitudeItem implements Serializable{
		public LocationItem location;
		public double elevation;
		public double resolution;
	}
	
	public static class LocationItem implements Serializable{
		public double lat;
		public double lng;
	}
}
