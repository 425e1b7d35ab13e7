package com.obterix.move.server;

import com.google.gson.Gson;
import com.obterix.move.server.MoveServer.Reply;
import com.obterix.move.server.MoveServer.Request;
import com.obterix.move.server.ServerStore.Ride;
import com.obterix.move.server.ServerStore.User;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Ride records: 3002 a user's records a page at a time and 3006 one record by rrid (both
 * RidingListData: the owner's fields and Rows), 3004 deletes a record of one's own (ResultData).
 * Rows are newest first; SportRecordJson is the record's RidingJsonData JSON, URL-encoded, as the
 * app decodes it.
 */
class RecordActions {

	static void register(MoveServer server) {
		server.register(3002, RecordActions::myRecords);
		server.register(3004, RecordActions::deleteRecord);
		server.register(3006, RecordActions::recordDetail);
	}

	/** 3002: uid, pageindex (from 1), pagesize. An unknown uid is 10002; a page past the end has no rows. */
	static Reply myRecords(Request request, ServerStore store) throws Exception {
		MoveServer.optionalUser(request, store);
		User owner = store.users.get(MoveServer.required(request, "uid"));
		if (owner == null)
			return Reply.error(MoveServer.REQUEST_ERROR, "用户不存在");
		int pageIndex = request.intParam("pageindex", 1);
		int pageSize = request.intParam("pagesize", 10);
		if (pageIndex < 1 || pageSize < 1)
			return Reply.error(MoveServer.REQUEST_ERROR, "pageindex 或 pagesize 无效");
		List<Ride> rides = new ArrayList<>();
		for (Ride ride : numbered(store)) {
			if (owner.uid.equals(ride.uid))
				rides.add(ride);
		}
		rides.sort((a, b) -> a.startTime != b.startTime ? Long.compare(b.startTime, a.startTime) : Long.compare(b.id, a.id));
		List<Map<String, Object>> rows = new ArrayList<>();
		for (int i = (pageIndex - 1) * pageSize; i < rides.size() && i < pageIndex * pageSize; i++)
			rows.add(row(rides.get(i)));
		return Reply.ok(records(owner, rows));
	}

	/** 3006: rrid; a record the store does not hold is 10002. */
	static Reply recordDetail(Request request, ServerStore store) throws Exception {
		MoveServer.optionalUser(request, store);
		Ride ride = byId(store, MoveServer.required(request, "rrid"));
		if (ride == null)
			return Reply.error(MoveServer.REQUEST_ERROR, "骑行记录不存在");
		User owner = store.users.get(ride.uid);
		List<Map<String, Object>> rows = new ArrayList<>();
		rows.add(row(ride));
		return Reply.ok(records(owner, rows));
	}

	/** 3004: rrid, the owner's session. Status 1 when deleted; 0 with why for another's or an unknown record. */
	static Reply deleteRecord(Request request, ServerStore store) throws Exception {
		User user = MoveServer.requireUser(request, store);
		Ride ride = byId(store, MoveServer.required(request, "rrid"));
		Map<String, Object> data = new LinkedHashMap<>();
		String description;
		int status = 0;
		if (ride == null) {
			description = "骑行记录不存在";
		} else if (!user.uid.equals(ride.uid)) {
			description = "只能删除自己的骑行记录";
		} else {
			store.rides.remove(ride);
			description = "删除成功";
			status = 1;
		}
		data.put("Status", status);
		data.put("Success", status);
		data.put("Description", description);
		return Reply.ok(data);
	}

	/** The store's rides, each given an id the first time the records (or trail) actions see it. */
	static List<Ride> numbered(ServerStore store) {
		for (Ride ride : store.rides) {
			if (ride.id == 0)
				ride.id = store.nextRideId++;
		}
		return store.rides;
	}

	private static Ride byId(ServerStore store, String rrid) throws MoveServer.Denied {
		long id;
		try {
			id = Long.parseLong(rrid.trim());
		} catch (NumberFormatException e) {
			throw new MoveServer.Denied(MoveServer.REQUEST_ERROR, "rrid 无效");
		}
		for (Ride ride : numbered(store)) {
			if (ride.id == id)
				return ride;
		}
		return null;
	}

	private static Map<String, Object> records(User owner, List<Map<String, Object>> rows) {
		Map<String, Object> data = new LinkedHashMap<>();
		data.put("UID", owner != null ? owner.uid : "");
		data.put("UImg", owner != null ? owner.img : "");
		data.put("USex", owner != null ? owner.sex : 1);
		data.put("NickName", owner != null ? owner.nickName : "");
		data.put("LevelID", owner != null ? owner.level : 1);
		data.put("Age", owner != null ? owner.age : 0);
		data.put("City", owner != null ? owner.city : "");
		data.put("Rows", rows);
		return data;
	}

	private static Map<String, Object> row(Ride ride) throws Exception {
		long endTime = ride.startTime + ride.seconds * 1000;
		Map<String, Object> row = new LinkedHashMap<>();
		row.put("RRID", ride.id);
		row.put("RecordImg", "");
		row.put("RecordImgThumb", "");
		row.put("SaveTime", String.valueOf(endTime));
		row.put("IsProblem", "0");
		row.put("ChoiceRecordTitle", "");
		row.put("ChoiceRecordInfo", "");
		row.put("SportRecordJson", URLEncoder.encode(json(ride, endTime), "UTF-8"));
		return row;
	}

	/** The uploaded record, or one built from the ride's figures (RidingJsonData's names) with no track. */
	private static String json(Ride ride, long endTime) {
		if (ride.json != null && !ride.json.isEmpty())
			return ride.json;
		Map<String, Object> json = new LinkedHashMap<>();
		json.put("starttime", ride.startTime);
		json.put("endtime", endTime);
		json.put("totaltime", ride.seconds);
		json.put("durationtime", (double) ride.seconds);
		json.put("distance", ride.meters);
		json.put("cumulativerise", ride.climb);
		json.put("calories", ride.calories);
		json.put("avgspeed", ride.speed > 0 ? ride.speed : ride.seconds > 0 ? ride.meters / ride.seconds : 0);
		json.put("track", "");
		json.put("maptype", "1");
		return new Gson().toJson(json);
	}
}
