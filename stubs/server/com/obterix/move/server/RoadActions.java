package com.obterix.move.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obterix.move.server.MoveServer.Reply;
import com.obterix.move.server.MoveServer.Request;
import com.obterix.move.server.ServerStore.Road;
import com.obterix.move.server.ServerStore.User;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Actions of the roads (路书) jobs: 3301 save a road (RoadUploadHelper), 3014 road detail (RoadData),
 * 3015 delete a road, 3013 a user's roads and 5003 roads by keyword (StyleFormData with one
 * BEST_ROAD_LIST form, read by StyleFormDeserializer), 9001 OSS upload credentials (OssData) with
 * the OSS object store they point at, and the elevation service AltitudeHelper calls.
 */
class RoadActions {

	/** The OSS stand-in: objects are PUT to and read from http://BUCKET.OSS_HOST/key. */
	static final String OSS_HOST = "oss.moveapp.example";
	static final String OSS_BUCKET = "moveapp-img";
	/** The path of the elevation URL StartActions' zone config (1001) hands out. */
	static final String ELEVATION_PATH = "/maps/api/elevation/json";

	/** BEST_ROAD_LIST in NdDataConst.FormStyle */
	private static final int FORM_BEST_ROAD_LIST = 16;

	/** OssHelper's gettype values, as folders of the object keys. */
	private static final String[] OSS_FOLDERS = { "none", "header", "riding", "dynamic", "adv", "fleet", "background", "other", "log", "road" };

	static void register(final MoveServer server) {
		server.register(3301, RoadActions::addRoad);
		server.register(3014, RoadActions::roadDetail);
		server.register(3015, RoadActions::deleteRoad);
		server.register(3013, RoadActions::roadList);
		server.register(5003, RoadActions::searchRoads);
		server.register(9001, (request, store) -> ossCredentials(server, request, store));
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
		data.put("ImgUrl", objectUrl(road.imgUrl));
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
			row.put("ImgUrl", objectUrl(road.imgUrl));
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
	 * 9001: short-lived OSS credentials and getnum fresh object keys in the folder of gettype. Each
	 * key is then served by the OSS stand-in: a PUT stores the object, a GET returns it.
	 */
	static Reply ossCredentials(MoveServer server, Request request, ServerStore store) throws Exception {
		User user = MoveServer.requireUser(request, store);
		int type = request.intParam("gettype", 0);
		int count = request.intParam("getnum", 1);
		if (type < 0 || type >= OSS_FOLDERS.length || count < 1 || count > 9)
			return Reply.error(MoveServer.REQUEST_ERROR, "gettype 或 getnum 无效");
		List<String> keys = new ArrayList<>();
		for (int i = 0; i < count; i++) {
			String key = OSS_FOLDERS[type] + "/" + user.uid + "/" + UUID.randomUUID().toString().replace("-", "") + ".jpg";
			keys.add(key);
			// virtual-host style (bucket in the host) and path style (bucket in the path)
			server.registerPath("/" + key, (r, s) -> ossObject(key, r, s));
			server.registerPath("/" + OSS_BUCKET + "/" + key, (r, s) -> ossObject(key, r, s));
		}
		Map<String, Object> data = new LinkedHashMap<>();
		data.put("AccessKeyId", "STS." + UUID.randomUUID().toString().replace("-", "").substring(0, 16));
		data.put("AccessKeySecret", UUID.randomUUID().toString().replace("-", ""));
		data.put("SecurityToken", UUID.randomUUID().toString().replace("-", ""));
		data.put("EndPoint", "http://" + OSS_HOST);
		data.put("BucketName", OSS_BUCKET);
		data.put("ResRows", keys);
		return Reply.ok(data);
	}

	/** The OSS stand-in for one object key: PUT stores the body (answering its MD5 as ETag), GET returns it. */
	static Reply ossObject(String key, Request request, ServerStore store) throws Exception {
		if ("PUT".equals(request.method)) {
			store.ossObjects.put(key, request.body);
			String etag = "\"" + hex(MessageDigest.getInstance("MD5").digest(request.body)).toUpperCase(Locale.ROOT) + "\"";
			return Reply.raw("text/plain", new byte[0]).header("ETag", etag)
					.header("x-oss-request-id", UUID.randomUUID().toString().replace("-", ""));
		}
		byte[] bytes = store.ossObjects.get(key);
		if (bytes == null) {
			Reply reply = Reply.raw("text/plain", ("NoSuchKey " + key).getBytes(StandardCharsets.UTF_8));
			reply.httpStatus = 404;
			return reply;
		}
		return Reply.raw("image/jpeg", bytes);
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

	/** Where the OSS stand-in serves an object key. */
	private static String objectUrl(String key) {
		return "http://" + OSS_BUCKET + "." + OSS_HOST + "/" + key;
	}

	private static double number(JsonObject json, String name) {
		try {
			return json.get(name).getAsDouble();
		} catch (Exception e) {
			return 0;
		}
	}

	private static String hex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes)
			sb.append(String.format("%02x", b));
		return sb.toString();
	}
}
