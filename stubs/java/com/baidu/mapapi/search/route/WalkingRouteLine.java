package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu search SDK's WalkingRouteLine: a walking route as a list of steps, with
 * its length in metres.
 */
public class WalkingRouteLine {
	final List<WalkingStep> steps = new ArrayList<WalkingStep>();
	int distance;
	int duration;

	public List<WalkingStep> getAllStep() {
		return steps;
	}

	/** Length in metres. */
	public int getDistance() {
		return distance;
	}

	/** Time in seconds. */
	public int getDuration() {
		return duration;
	}

	/** One stretch of the route: its points, compass direction (degrees) and time (seconds). */
	public static class WalkingStep {
		final List<LatLng> wayPoints = new ArrayList<LatLng>();
		int direction;
		int distance;
		int duration;

		public List<LatLng> getWayPoints() {
			return wayPoints;
		}

		public int getDirection() {
			return direction;
		}

		public int getDistance() {
			return distance;
		}

		public int getDuration() {
			return duration;
		}
	}
}
