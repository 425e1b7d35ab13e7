package com.obterix.move.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obterix.move.server.MoveServer.Reply;
import com.obterix.move.server.MoveServer.Request;
import com.obterix.move.server.ServerStore.Road;
import com.obterix.move.server.ServerStore.User;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Actions of the roads (路书) jobs: 3301 save a road (RoadUploadHelper), 3014 road detail (RoadData),
 * 3015 delete a road, 3013 a user's roads and 5003 roads by keyword (StyleFormData with one
 * BEST_ROAD_LIST form, read by StyleFormDeserializer), and the elevation service AltitudeHelper
 * calls. The road's picture goes up through OssActions first.
 */
class RoadActions {

	/** The path of the elevation URL StartActions' zone config (1001) hands out. */
	static final String ELEVATION_PATH = "/maps/api/elevation/json";

	/** BEST_ROAD_LIST in NdDataConst.FormStyle */
	private static final int FORM_BEST_ROAD_LIST = 16;

	static void register(final MoveServer server) {
		server.register(3301, RoadActions::addRoad);
		server.register(3014, RoadActions::roadDetail);
		server.register(3015, RoadActions::deleteRoad);
		server.register(3013, RoadActions::roadList);
		server.register(5003, RoadActions::searchRoads);
		server.registerPath(ELEVATION_PATH, RoadActions::elevation);
	}

	/** 3301: the road the app planned (multipart rctitle URL-encoded, rcjson; imgurl the uploaded OSS key). */
	static Reply addRoad(Request request, ServerStore store) throws Exception {
		User user = MoveServer.requireUser(request, store);
		String title = URLDecoder.decode(MoveServer.required(request, "rctitle"), "UTF-8").trim();
		String rcJson = MoveServer.required(request, "rcjson");
		String imgUrl = MoveServer.required(request, "imgurl");
		JsonObject json;
		try {
			json = JsonParser.parseString(rcJson).getAsJsonObject();
		} catch (Exception e) {
			return Reply.error(MoveServer.REQUEST_ERROR, "rcjson 无效");
		}
		if (title.isEmpty())
			return result(0, "请输入路书名称");
		if (!json.has("track") || !json.get("track").isJsonArray() || json.getAsJsonArray("track").size() < 2)
			return result(0, "路书至少需要起点和终点");
		if (!store.ossObjects.containsKey(imgUrl))
			return result(0, "路书图片未上传");
		Road road = new Road();
		road.rcid = String.valueOf(store.nextRoadId++);
		road.uid = user.uid;
		road.title = title;
		road.rcJson = rcJson;
		road.imgUrl = imgUrl;
		road.distance = number(json, "distance");
		road.climb = number(json, "cumulativerise");
		store.roads.add(road);
		return result(1, "路书保存成功");
	}

	/** 3014: RoadData of the road RCID names; the route JSON goes as the string rcJson. */
	static Reply roadDetail(Request request, ServerStore store) throws Exception {
		User viewer = MoveServer.optionalUser(request, store);
		Road road = road(store, MoveServer.required(request, "RCID"));
		if (road == null)
			return Reply.error(MoveServer.REQUEST_ERROR, "路书不存在");
		User owner = store.users.get(road.uid);
		Map<String, Object> data = new LinkedHashMap<>();
		data.put("RCID", road.rcid);
		data.put("rcJson", road.rcJson);
		data.put("UID", road.uid);
		data.put("RCTitle", road.title);
		data.put("NickName", owner != null ? owner.nickName : "");
		data.put("ImgUrl", OssActions.objectUrl(road.imgUrl));
		data.put("CollectionNum", String.valueOf(road.collectors.size()));
		data.put("OnCollectionClick", "");
		data.put("HasCollection", viewer != null && road.collectors.contains(viewer.uid) ? 1 : 0);
		return Reply.ok(data);
	}

	/** 3015: deletes the road RCID names, for its owner only. */
	static Reply deleteRoad(Request request, ServerStore store) throws Exception {
		User user = MoveServer.requireUser(request, store);
		Road road = road(store, MoveServer.required(request, "RCID"));
		if (road == null)
			return result(0, "路书不存在");
		if (!road.uid.equals(user.uid))
			return result(0, "只能删除自己的路书");
		store.roads.remove(road);
		return result(1, "路书已删除");
	}

	/** 3013: the roads of the user uid names, newest first. */
	static Reply roadList(Request request, ServerStore store) throws Exception {
		String uid = MoveServer.required(request, "uid");
		List<Road> roads = new ArrayList<>();
		for (Road road : store.roads) {
			if (road.uid.equals(uid))
				roads.add(0, road);
		}
		return roadForm(request, store, "3013", "我的路书", roads);
	}

	/** 5003: every road whose title holds the keyword (case ignored), newest first. */
	static Reply searchRoads(Request request, ServerStore store) throws Exception {
		String keyword = MoveServer.required(request, "KeyWord").trim().toLowerCase(Locale.ROOT);
		List<Road> roads = new ArrayList<>();
		for (Road road : store.roads) {
			if (!keyword.isEmpty() && road.title.toLowerCase(Locale.ROOT).contains(keyword))
				roads.add(0, road);
		}
		return roadForm(request, store, "5003", "路书搜索", roads);
	}

	/** StyleFormData: one BEST_ROAD_LIST form whose rows are the roads (StyleForm16.RoadEntity). */
	private static Reply roadForm(Request request, ServerStore store, String id, String name, List<Road> roads) {
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Road road : roads) {
			User owner = store.users.get(road.uid);
			Map<String, Object> row = new LinkedHashMap<>();
			row.put("Tag", road.rcid);
			row.put("RCID", road.rcid);
			row.put("UID", road.uid);
			row.put("UImg", owner != null ? owner.img : "");
			row.put("NickName", owner != null ? owner.nickName : "");
			row.put("RCTitle", road.title);
			row.put("Distance", String.valueOf(Math.round(road.distance)));
			row.put("Cumulativerise", String.valueOf(Math.round(road.climb)));
			row.put("ImgUrl", OssActions.objectUrl(road.imgUrl));
			row.put("DetailHref", request.baseUrl() + "Api.ashx?actionid=3014&RCID=" + road.rcid);
			rows.add(row);
		}
		Map<String, Object> item = new LinkedHashMap<>();
		item.put("ID", FORM_BEST_ROAD_LIST);
		item.put("Name", name);
		item.put("GroupIndex", "0");
		item.put("RowCol", 1);
		item.put("RecordCount", rows.size());
		item.put("NextHref", "");
		item.put("MoreHref", "");
		item.put("Rows", rows);
		List<Object> items = new ArrayList<>();
		items.add(item);
		Map<String, Object> form = new LinkedHashMap<>();
		form.put("ID", id);
		form.put("Name", name);
		form.put("Caption", name);
		form.put("Items", items);
		Map<String, Object> data = new LinkedHashMap<>();
		data.put("NextUpdateTimeSpan", 0);
		data.put("Form", form);
		return Reply.ok(data);
	}

	/**
	 * The elevation service (Google elevation API format, as AltitudeData reads it): one result per
	 * point of "locations=lat,lng|lat,lng...", in the order sent. No terrain data can be had here,
	 * so the elevation is a plain made-up function of the point, not a measurement: rolling hills,
	 * {@link #elevationAt}, the same answer for the same point every time.
	 */
	static Reply elevation(Request request, ServerStore store) {
		Map<String, Object> data = new LinkedHashMap<>();
		List<Map<String, Object>> results = new ArrayList<>();
		String locations = request.str("locations");
		String status = locations.isEmpty() ? "INVALID_REQUEST" : "OK";
		for (String point : locations.isEmpty() ? new String[0] : locations.split("\\|")) {
			String[] latLng = point.split(",");
			double lat, lng;
			try {
				lat = Double.parseDouble(latLng[0].trim());
				lng = Double.parseDouble(latLng[1].trim());
			} catch (Exception e) {
				results.clear();
				status = "INVALID_REQUEST";
				break;
			}
			Map<String, Object> location = new LinkedHashMap<>();
			location.put("lat", lat);
			location.put("lng", lng);
			Map<String, Object> result = new LinkedHashMap<>();
			result.put("location", location);
			result.put("elevation", elevationAt(lat, lng));
			result.put("resolution", 30.0);
			results.add(result);
		}
		data.put("results", results);
		data.put("status", status);
		Reply reply = Reply.raw("application/json; charset=UTF-8", new com.google.gson.Gson().toJson(data).getBytes(StandardCharsets.UTF_8));
		if (!"OK".equals(status))
			reply.httpStatus = 400;
		return reply;
	}

	/** Made-up terrain (no real data): 100 m base with waves of about 1 km and 3 km, in metres. */
	static double elevationAt(double lat, double lng) {
		return 100 + 40 * Math.sin(lat * 300) + 25 * Math.cos(lng * 100);
	}

	private static Reply result(int status, String description) {
		Map<String, Object> data = new LinkedHashMap<>();
		data.put("Status", status);
		data.put("Success", status);
		data.put("Description", description);
		return Reply.ok(data);
	}

	private static Road road(ServerStore store, String rcid) {
		for (Road road : store.roads) {
			if (road.rcid.equals(rcid))
				return road;
		}
		return null;
	}

	private static double number(JsonObject json, String name) {
		try {
			return json.get(name).getAsDouble();
		} catch (Exception e) {
			return 0;
		}
	}
}
