package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

/**
 * Stand-in for the Baidu search SDK's IndoorRouteResult; the code only names the type (the stand-in
 * RoutePlanSearch plans walking routes only).
 */
public class IndoorRouteResult extends SearchResult {
}
