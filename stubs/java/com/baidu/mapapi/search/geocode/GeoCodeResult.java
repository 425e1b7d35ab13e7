package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

/**
 * Stand-in for the Baidu search SDK's GeoCodeResult (address to point). The code only names the
 * type; the stand-in GeoCoder never makes one.
 */
public class GeoCodeResult extends SearchResult {
}
