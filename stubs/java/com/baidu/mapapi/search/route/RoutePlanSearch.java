package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.utils.DistanceUtil;

/**
 * Stand-in for the Baidu search SDK's RoutePlanSearch. There is no road network: a walking route is
 * the straight line from start to end, one step long, its length the great-circle distance, its
 * direction the initial compass bearing and its time the length at walking pace. Like a route
 * service's, its way points run along the whole way: both ends and points between them every
 * {@link #WAY_POINT_SPACING} metres or less. The answer is posted to the main thread.
 */
public class RoutePlanSearch {
	/** Walking pace used for the time of a route, in metres per second. */
	private static final double WALKING_SPEED = 1.2;
	/** Greatest distance between two way points of a route, in metres. */
	private static final double WAY_POINT_SPACING = 25;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetRoutePlanResultListener listener;
	private boolean destroyed;

	private RoutePlanSearch() {
	}

	public static RoutePlanSearch newInstance() {
		return new RoutePlanSearch();
	}

	public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
		this.listener = listener;
	}

	/** False when an end is missing or the search was destroyed; otherwise the answer is posted. */
	public boolean walkingSearch(WalkingRoutePlanOption option) {
		if (destroyed || option == null || option.from == null || option.to == null) {
			return false;
		}
		final WalkingRouteResult result = new WalkingRouteResult();
		LatLng start = option.from.location;
		LatLng end = option.to.location;
		if (start == null || end == null) {
			result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
		} else {
			WalkingRouteLine line = new WalkingRouteLine();
			WalkingRouteLine.WalkingStep step = new WalkingRouteLine.WalkingStep();
			double length = DistanceUtil.getDistance(start, end);
			int parts = Math.max(1, (int) Math.ceil(length / WAY_POINT_SPACING));
			step.wayPoints.add(start);
			for (int i = 1; i < parts; i++) {
				step.wayPoints.add(new LatLng(start.latitude + (end.latitude - start.latitude) * i / parts,
						start.longitude + (end.longitude - start.longitude) * i / parts));
			}
			step.wayPoints.add(end);
			step.distance = (int) Math.round(length);
			step.duration = (int) Math.round(step.distance / WALKING_SPEED);
			step.direction = bearing(start, end);
			line.steps.add(step);
			line.distance = step.distance;
			line.duration = step.duration;
			result.routeLines.add(line);
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!destroyed && listener != null) {
					listener.onGetWalkingRouteResult(result);
				}
			}
		});
		return true;
	}

	public void destroy() {
		destroyed = true;
		listener = null;
	}

	/** Initial great-circle bearing from a to b, in whole degrees clockwise from north (0-359). */
	private static int bearing(LatLng a, LatLng b) {
		double lat1 = Math.toRadians(a.latitude);
		double lat2 = Math.toRadians(b.latitude);
		double dLng = Math.toRadians(b.longitude - a.longitude);
		double y = Math.sin(dLng) * Math.cos(lat2);
		double x = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(dLng);
		return ((int) Math.round(Math.toDegrees(Math.atan2(y, x))) + 360) % 360;
	}
}
