package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

/**
 * Stand-in for the Baidu search SDK's ReverseGeoCodeResult: the point asked about and its address.
 * The stand-in GeoCoder has no address data: the address is the point written out, its parts are empty.
 */
public class ReverseGeoCodeResult extends SearchResult {
	LatLng location;
	String address = "";
	AddressComponent addressDetail = new AddressComponent();

	public LatLng getLocation() {
		return location;
	}

	public String getAddress() {
		return address;
	}

	public AddressComponent getAddressDetail() {
		return addressDetail;
	}

	public static class AddressComponent {
		public String streetNumber = "";
		public String street = "";
		public String district = "";
		public String city = "";
		public String province = "";
		public String countryName = "";
		public int countryCode = -1;
	}
}
