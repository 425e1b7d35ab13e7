package com.obterix.move.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obterix.move.server.MoveServer.Reply;
import com.obterix.move.server.MoveServer.Request;
import com.obterix.move.server.ServerStore.User;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Actions of the ride job: 3003 saves a ride record (RidingUploadData), as riding/RidingUploadHelper
 * posts it: multipart "sportrecordjson" (the URL-encoded RidingJsonData, kept whole in Ride.json with
 * its track) and "createtime". Also the map service's reverse geocoder (map/baidu/BaiduMapHelper's
 * HTTP request, output=xml), a plain stand-in: no place data is held, so every point is answered
 * with empty address parts.
 */
class RideActions {

	static void register(MoveServer server) {
		server.register(3003, RideActions::saveRidingRecord);
		server.registerPath(GEOCODER_PATH, RideActions::reverseGeocode);
	}

	/** The path of BaiduMapHelper's geocoder URL (api.map.baidu.com). */
	static final String GEOCODER_PATH = "/geocoder/v2/";

	/**
	 * Reverse geocoding as the map service answers it in XML: status 0 with the point asked about
	 * and empty address parts (no place data here); status 2 (parameter invalid) when "location" is
	 * not "lat,lng".
	 */
	static Reply reverseGeocode(Request request, ServerStore store) {
		String[] latLng = request.str("location").split(",");
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\" ?>\n<GeocoderSearchResponse>\n");
		try {
			double lat = Double.parseDouble(latLng[0].trim());
			double lng = Double.parseDouble(latLng[1].trim());
			xml.append("<status>0</status>\n<result>\n<location>\n<lat>").append(lat).append("</lat>\n<lng>").append(lng)
					.append("</lng>\n</location>\n<formatted_address></formatted_address>\n<business></business>\n")
					.append("<addressComponent>\n<country></country>\n<country_code>-1</country_code>\n<province></province>\n")
					.append("<city></city>\n<district></district>\n<street></street>\n<street_number></street_number>\n")
					.append("</addressComponent>\n<cityCode>0</cityCode>\n</result>\n");
		} catch (RuntimeException e) {
			xml.append("<status>2</status>\n<message>Parameter Invalid</message>\n");
		}
		xml.append("</GeocoderSearchResponse>");
		return Reply.raw("text/xml; charset=utf-8", xml.toString().getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * 3003: the ride is kept in the store with its figures and track. The same ride sent again (its
	 * "info" is unique per ride) is not kept twice: the record held is answered. When the new ride
	 * raises the rider's {@link #level}, the answer carries LevelToast with the new level.
	 */
	static Reply saveRidingRecord(Request request, ServerStore store) throws Exception {
		User user = MoveServer.requireUser(request, store);
		String json = URLDecoder.decode(MoveServer.required(request, "sportrecordjson"), StandardCharsets.UTF_8.name());
		JsonObject record;
		try {
			record = JsonParser.parseString(json).getAsJsonObject();
		} catch (RuntimeException e) {
			return Reply.error(MoveServer.REQUEST_ERROR, "骑行记录格式错误");
		}
		String info = str(record, "info");
		Map<String, Object> data = new LinkedHashMap<>();
		ServerStore.Ride ride = null;
		for (ServerStore.Ride r : store.rides) {
			if (user.uid.equals(r.uid) && !info.isEmpty() && r.json != null
					&& info.equals(str(JsonParser.parseString(r.json).getAsJsonObject(), "info"))) {
				ride = r;
			}
		}
		if (ride == null) {
			ride = new ServerStore.Ride();
			ride.uid = user.uid;
			ride.id = store.nextRideId++;
			ride.meters = num(record, "distance");
			ride.seconds = Math.round(num(record, "durationtime"));
			ride.speed = num(record, "avgspeed");
			ride.climb = num(record, "cumulativerise");
			ride.calories = num(record, "calories");
			ride.startTime = (long) num(record, "starttime");
			ride.json = json;
			store.rides.add(ride);
			double meters = 0;
			for (ServerStore.Ride r : store.rides) {
				if (r.uid.equals(user.uid))
					meters += r.meters;
			}
			int level = level(meters);
			if (level > user.level) {
				user.level = level;
				Map<String, Object> toast = new LinkedHashMap<>();
				toast.put("alert", "恭喜你升到LV" + level + "！");
				toast.put("LevelID", level);
				toast.put("PointsName", "LV" + level);
				data.put("LevelToast", toast);
			}
		}
		data.put("Status", 1);
		data.put("IsProblem", 0);
		data.put("RecordInfo", CommunityActions.recordInfo(store, ride.id));
		return Reply.ok(data);
	}

	/**
	 * The level a rider's experience (total km, rounded, as the account center gives it) earns:
	 * level n from 10 * (n - 1)^2 km (2 at 10 km, 3 at 40, 4 at 90), at most 18 (from 2890 km).
	 */
	static int level(double meters) {
		return (int) Math.min(18, 1 + Math.floor(Math.sqrt(Math.round(meters / 1000) / 10.0)));
	}

	private static double num(JsonObject o, String name) {
		return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsDouble() : 0;
	}

	private static String str(JsonObject o, String name) {
		return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : "";
	}

}
