package com.obterix.move.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obterix.move.server.MoveServer.Reply;
import com.obterix.move.server.MoveServer.Request;
import com.obterix.move.server.ServerStore.Ride;
import com.obterix.move.server.ServerStore.Simulation;
import com.obterix.move.server.ServerStore.User;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The simulation data host RobotActivity calls ("http://m.app.example/api/data.ashx"), plain JSON:
 * <ul>
 * <li>GET domain=hng: the records waiting for a replay, a JSON array of SimulationData (HeiNiaoID,
 * AutoID, sessionid, createtime, city, citycode, record: locType, lat, lng (WGS-84), height,
 * accuracy, time, sysTime). Before answering, each ride the store holds with a track that no
 * record covers yet (same rider, same start time) is made into one: its GCJ-02 track points back
 * to WGS-84, HeiNiaoID the ride's id, sessionid a session of its rider. A record waits until a
 * result is sent for it.</li>
 * <li>POST domain=hng: adds records, the body one SimulationData or an array of them, as
 * RidingService writes them (its sessionid names the rider); answers the AutoIDs given.</li>
 * <li>GET domain=dsr: AuotID, HeiNiaoID, status (1 success, 2 failure), Msg (Base64 of the
 * text): the result is stored on the record. Status 1 with the stored result, 0 with why for an
 * unknown record or a wrong parameter.</li>
 * </ul>
 * The screen's list button opens the style page actionid 9101 (sid 10) on the app's backend: a
 * hint form (NdDataConst.FormStyle HINT 3) telling, for each record, its ids and result.
 */
class SimulationActions {

	static final String HOST = "m.app.example";
	static final String PATH = "/api/data.ashx";

	static void register(MoveServer server) {
		server.registerHost(HOST, SimulationActions::data);
		server.register(9101, SimulationActions::resultPage);
	}

	/** 9101: sid 10 lists the records, oldest first, one line each (a StyleFormData form); another sid is 10002. */
	static Reply resultPage(Request request, ServerStore store) throws Exception {
		if (!"10".equals(MoveServer.required(request, "sid")))
			return Reply.error(MoveServer.REQUEST_ERROR, "sid 无效");
		StringBuilder text = new StringBuilder();
		for (Simulation s : store.simulations) {
			if (text.length() > 0)
				text.append("<br/>");
			text.append(s.autoId).append(" (").append(s.heiNiaoId).append(") ")
					.append(s.status == 1 ? "成功" : s.status == 2 ? "失败：" + s.msg : "待模拟");
		}
		Map<String, Object> item = new LinkedHashMap<>();
		item.put("ID", 3);
		item.put("Name", "");
		item.put("InnerHtml", text.length() == 0 ? "没有模拟记录" : text.toString());
		item.put("State", 0);
		Map<String, Object> form = new LinkedHashMap<>();
		form.put("ID", "simulation");
		form.put("Name", "模拟结果");
		form.put("Caption", "模拟结果");
		form.put("Items", java.util.Arrays.asList(item));
		Map<String, Object> data = new LinkedHashMap<>();
		data.put("Form", form);
		return Reply.ok(data);
	}

	static Reply data(Request request, ServerStore store) throws Exception {
		if (!PATH.equalsIgnoreCase(request.path))
			return json(error("no stand-in for " + request.path)).status(404);
		String domain = request.str("domain");
		if ("hng".equalsIgnoreCase(domain))
			return "POST".equalsIgnoreCase(request.method) ? post(request, store) : records(store);
		if ("dsr".equalsIgnoreCase(domain))
			return result(request, store);
		return json(error("unknown domain " + domain)).status(400);
	}

	/** GET hng: the rides not yet covered made into records, then every record without a result. */
	static Reply records(ServerStore store) {
		for (Ride ride : store.rides) {
			if (ride.json == null || ride.json.isEmpty() || covered(store, ride.uid, ride.startTime))
				continue;
			JsonObject data = fromRide(store, ride);
			if (data != null)
				add(store, data, ride.uid, ride.id);
		}
		JsonArray array = new JsonArray();
		for (Simulation simulation : store.simulations) {
			if (simulation.status == 0)
				array.add(JsonParser.parseString(simulation.json));
		}
		return json(array);
	}

	/** POST hng: one SimulationData or an array; a body that is neither is 400. */
	static Reply post(Request request, ServerStore store) {
		JsonElement body;
		try {
			body = JsonParser.parseString(new String(request.body, StandardCharsets.UTF_8));
		} catch (RuntimeException e) {
			return json(error("记录格式错误")).status(400);
		}
		JsonArray items = body.isJsonArray() ? body.getAsJsonArray() : new JsonArray();
		if (body.isJsonObject())
			items.add(body);
		if (items.size() == 0)
			return json(error("没有记录")).status(400);
		JsonArray ids = new JsonArray();
		for (JsonElement item : items) {
			if (!item.isJsonObject())
				return json(error("记录格式错误")).status(400);
			JsonObject data = item.getAsJsonObject();
			User user = store.userBySession(str(data, "sessionid"));
			ids.add(add(store, data, user == null ? null : user.uid, 0).autoId);
		}
		return json(ids);
	}

	/** GET dsr: the result of one record, kept on it (a later result replaces it). */
	static Reply result(Request request, ServerStore store) {
		int autoId = request.intParam("AuotID", -1);
		int status = request.intParam("status", 0);
		Simulation simulation = null;
		for (Simulation s : store.simulations) {
			if (s.autoId == autoId)
				simulation = s;
		}
		if (simulation == null)
			return json(error("记录不存在"));
		if (!String.valueOf(simulation.heiNiaoId).equals(request.str("HeiNiaoID")))
			return json(error("HeiNiaoID 不符"));
		if (status != 1 && status != 2)
			return json(error("status 无效"));
		String msg;
		try {
			msg = new String(Base64.getDecoder().decode(request.str("Msg")), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return json(error("Msg 无效"));
		}
		simulation.status = status;
		simulation.msg = msg;
		Map<String, Object> answer = new LinkedHashMap<>();
		answer.put("Status", 1);
		answer.put("AutoID", simulation.autoId);
		answer.put("Msg", msg);
		return json(answer);
	}

	/** Whether a record already covers a ride of this rider with this start time (the ride itself or a replay of it). */
	private static boolean covered(ServerStore store, String uid, long startTime) {
		for (Simulation s : store.simulations) {
			if (s.uid != null && s.uid.equals(uid) && s.startTime == startTime)
				return true;
		}
		return false;
	}

	private static Simulation add(ServerStore store, JsonObject data, String uid, long rideId) {
		Simulation simulation = new Simulation();
		simulation.autoId = store.nextSimulationId++;
		simulation.heiNiaoId = rideId > 0 ? rideId : num(data, "HeiNiaoID") > 0 ? (long) num(data, "HeiNiaoID") : simulation.autoId;
		simulation.uid = uid;
		simulation.rideId = rideId;
		JsonArray points = data.has("record") && data.get("record").isJsonArray() ? data.getAsJsonArray("record") : new JsonArray();
		simulation.startTime = points.size() > 0 && points.get(0).isJsonObject() ? (long) num(points.get(0).getAsJsonObject(), "time") : 0;
		data.addProperty("HeiNiaoID", simulation.heiNiaoId);
		data.addProperty("AutoID", simulation.autoId);
		simulation.json = data.toString();
		store.simulations.add(simulation);
		return simulation;
	}

	/** The record of a held ride: its track points ("lat,lng,alt,ms,status,,,dur;", GCJ-02) as GPS fixes. */
	private static JsonObject fromRide(ServerStore store, Ride ride) {
		JsonObject json;
		try {
			json = JsonParser.parseString(ride.json).getAsJsonObject();
		} catch (RuntimeException e) {
			return null;
		}
		JsonArray points = new JsonArray();
		for (String point : str(json, "track").split(";")) {
			String[] params = point.split(",", -1);
			if (params.length < 4)
				continue;
			try {
				double[] wgs = gcj02ToWgs84(Double.parseDouble(params[0]), Double.parseDouble(params[1]));
				JsonObject record = new JsonObject();
				record.addProperty("locType", 61);
				record.addProperty("lat", wgs[0]);
				record.addProperty("lng", wgs[1]);
				record.addProperty("height", Double.parseDouble(params[2]));
				record.addProperty("accuracy", 30);
				record.addProperty("time", Long.parseLong(params[3]));
				record.addProperty("sysTime", Long.parseLong(params[3]));
				points.add(record);
			} catch (NumberFormatException e) {
				// a point the app did not write: left out
			}
		}
		if (points.size() == 0)
			return null;
		User user = store.users.get(ride.uid);
		JsonObject data = new JsonObject();
		data.addProperty("sessionid", user == null ? "" : session(store, user));
		data.addProperty("createtime", ride.startTime);
		data.addProperty("city", str(json, "city"));
		data.addProperty("citycode", str(json, "citycode"));
		data.add("record", points);
		return data;
	}

	/** A session the store holds for the user, a new one when it holds none. */
	private static String session(ServerStore store, User user) {
		for (Map.Entry<String, String> e : store.sessions.entrySet()) {
			if (e.getValue().equals(user.uid))
				return e.getKey();
		}
		return store.newSession(user);
	}

	/** GCJ-02 to WGS-84: the WGS-84 point whose GCJ-02 offset lands on the given one (outside China unchanged). */
	static double[] gcj02ToWgs84(double lat, double lng) {
		double wLat = lat, wLng = lng;
		for (int i = 0; i < 10 && insideChina(lat, lng); i++) {
			double[] d = delta(wLat, wLng);
			wLat = lat - d[0];
			wLng = lng - d[1];
		}
		return new double[] { wLat, wLng };
	}

	private static boolean insideChina(double lat, double lng) {
		return lng >= 72.004 && lng <= 137.8347 && lat >= 0.8293 && lat <= 55.8271;
	}

	/** The published WGS-84 to GCJ-02 offset {dLat, dLng}. */
	private static double[] delta(double lat, double lng) {
		double a = 6378245.0, ee = 0.00669342162296594323;
		double x = lng - 105.0, y = lat - 35.0;
		double dLat = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x))
				+ (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0
				+ (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0
				+ (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
		double dLng = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x))
				+ (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0
				+ (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0
				+ (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
		double radLat = lat / 180.0 * Math.PI;
		double magic = 1 - ee * Math.sin(radLat) * Math.sin(radLat);
		double sqrtMagic = Math.sqrt(magic);
		dLat = (dLat * 180.0) / ((a * (1 - ee)) / (magic * sqrtMagic) * Math.PI);
		dLng = (dLng * 180.0) / (a / sqrtMagic * Math.cos(radLat) * Math.PI);
		return new double[] { dLat, dLng };
	}

	private static Map<String, Object> error(String why) {
		Map<String, Object> answer = new LinkedHashMap<>();
		answer.put("Status", 0);
		answer.put("Msg", why);
		return answer;
	}

	private static Reply json(Object body) {
		String text = body instanceof JsonElement ? body.toString() : new com.google.gson.Gson().toJson(body);
		return Reply.raw("application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
	}

	private static double num(JsonObject o, String name) {
		try {
			return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsDouble() : 0;
		} catch (RuntimeException e) {
			return 0;
		}
	}

	private static String str(JsonObject o, String name) {
		return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : "";
	}
}
