package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

/**
 * Stand-in for the Baidu search SDK's PoiDetailResult: name and address of one place. The
 * stand-in PoiSearch never makes one (it has no detail search).
 */
public class PoiDetailResult extends SearchResult {
	String name = "";
	String address = "";

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}
}
