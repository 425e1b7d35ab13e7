package com.obterix.move.server;

import com.obterix.move.server.MoveServer.Reply;
import com.obterix.move.server.MoveServer.Request;
import com.obterix.move.server.ServerStore.User;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Rankings and search: 3101 the riders ranked by the distance they rode in the period (timetype 0
 * all time, 1 this month) and area (areatype 0 the user's city, 1 the whole country), paged
 * (RankListData); 5001 riders whose nick name holds the keyword, paged; 5002 the first few of them
 * as the user types (5003, the roads, is RoadActions'). The search answers are StyleFormData
 * forms, as SearchInputActivity reads them.
 */
class TopSearchActions {

	/** NdDataConst.FormStyle: HINT 3, SEARCH_LIST 9, BEST_ROAD_LIST 16 */
	private static final int FORM_SEARCH = 9;

	/** riders 5002 suggests */
	private static final int RELATE_COUNT = 5;

	static void register(MoveServer server) {
		server.register(3101, TopSearchActions::rank);
		server.register(5001, (request, store) -> searchRiders(request, store, false));
		server.register(5002, (request, store) -> searchRiders(request, store, true));
	}

	/** The areas the rankings offer (LoginData.RankList): the user's city first when known, then the country. */
	static List<Map<String, Object>> rankAreas(User user) {
		List<Map<String, Object>> areas = new ArrayList<>();
		if (user != null && !user.city.isEmpty())
			areas.add(area(user.city + "排行", "0"));
		areas.add(area("全国排行", "1"));
		return areas;
	}

	/** 3101: pageindex from 1, pagesize rows; OurKnightRank is the session user's place. */
	static Reply rank(Request request, ServerStore store) throws Exception {
		User user = MoveServer.optionalUser(request, store);
		int pageIndex = request.intParam("pageindex", 1), pageSize = request.intParam("pagesize", 10);
		int timeType = request.intParam("timetype", 0), areaType = request.intParam("areatype", 1);
		if (pageIndex < 1 || pageSize < 1 || (timeType != 0 && timeType != 1) || (areaType != 0 && areaType != 1)
				|| request.intParam("ranktype", 0) != 0)
			return Reply.error(MoveServer.REQUEST_ERROR, "参数无效");
		String city = areaType == 0 && user != null ? user.city : null;
		List<Object[]> ranked = ranking(store, timeType == 1 ? monthStart() : 0, city);
		String title = (city != null && !city.isEmpty() ? city : "全国") + (timeType == 1 ? "本月" : "总") + "排行";

		List<Map<String, Object>> rows = new ArrayList<>();
		int from = (pageIndex - 1) * pageSize;
		for (int i = from; i < ranked.size() && i < from + pageSize; i++)
			rows.add(rankItem(ranked.get(i), i + 1, title));
		Map<String, Object> data = new LinkedHashMap<>();
		if (user != null) {
			Object[] mine = null;
			int seq = 0;
			for (int i = 0; i < ranked.size() && mine == null; i++) {
				if (((User) ranked.get(i)[0]).uid.equals(user.uid)) {
					mine = ranked.get(i);
					seq = i + 1;
				}
			}
			Map<String, Object> own = rankItem(mine != null ? mine : new Object[] { user, 0d, 0L }, seq, title);
			if (mine == null) {
				own.put("Seq", "-");
				own.put("Msg", timeType == 1 ? "本月还没有骑行，快去骑行上榜吧" : "还没有骑行，快去骑行上榜吧");
			}
			data.put("OurKnightRank", own);
		}
		data.put("Rows", rows);
		return Reply.ok(data);
	}

	/** Riders with distance in the period since "since" (ms), of the city (null: all), most metres first, then by uid. */
	static List<Object[]> ranking(ServerStore store, long since, String city) {
		Map<String, double[]> sums = new LinkedHashMap<>();
		for (ServerStore.Ride r : store.rides) {
			if (r.time >= since) {
				double[] s = sums.computeIfAbsent(r.uid, k -> new double[2]);
				s[0] += r.meters;
				s[1] += r.seconds;
			}
		}
		List<Object[]> out = new ArrayList<>();
		for (Map.Entry<String, double[]> e : sums.entrySet()) {
			User u = store.users.get(e.getKey());
			if (u != null && !u.guest && e.getValue()[0] > 0 && (city == null || city.equals(u.city)))
				out.add(new Object[] { u, e.getValue()[0], (long) e.getValue()[1] });
		}
		out.sort((a, b) -> {
			int c = Double.compare((Double) b[1], (Double) a[1]);
			return c != 0 ? c : ((User) a[0]).uid.compareTo(((User) b[0]).uid);
		});
		return out;
	}

	/** 5001 (pages of PageSize from PageIndex 0) and 5002 (the first few): riders whose nick name holds KeyWord. */
	static Reply searchRiders(Request request, ServerStore store, boolean relate) throws Exception {
		User user = MoveServer.optionalUser(request, store);
		String keyword = MoveServer.required(request, "KeyWord").trim().toLowerCase(Locale.ROOT);
		if (keyword.isEmpty())
			return Reply.error(MoveServer.REQUEST_ERROR, "请输入关键字");
		int pageIndex = request.intParam("PageIndex", 0), pageSize = relate ? RELATE_COUNT : request.intParam("PageSize", 20);
		if (pageIndex < 0 || pageSize < 1)
			return Reply.error(MoveServer.REQUEST_ERROR, "参数无效");
		List<Map<String, Object>> rows = new ArrayList<>();
		int matched = 0;
		for (User u : store.users.values()) {
			if (u.guest || !u.nickName.toLowerCase(Locale.ROOT).contains(keyword))
				continue;
			if (matched++ < pageIndex * pageSize || rows.size() >= pageSize)
				continue;
			boolean follows = false, followed = false;
			for (ServerStore.Follow f : store.follows) {
				follows |= user != null && f.fromUid.equals(user.uid) && f.toUid.equals(u.uid);
				followed |= user != null && f.toUid.equals(user.uid) && f.fromUid.equals(u.uid);
			}
			Map<String, Object> row = new LinkedHashMap<>();
			row.put("UID", u.uid);
			row.put("NickName", u.nickName);
			row.put("UImg", u.img);
			row.put("USex", u.sex);
			row.put("LevelID", u.level);
			row.put("PrCity", u.city);
			row.put("HasFollow", follows ? 1 : 0);
			row.put("FollowState", follows && followed ? 2 : follows ? 1 : 0);
			row.put("OnFollowClick", "");
			rows.add(row);
		}
		return form("search", rows.isEmpty() ? ChallengeActions.hint("没有找到相关骑友") : ChallengeActions.list(FORM_SEARCH, "", matched, rows));
	}

	private static Map<String, Object> rankItem(Object[] entry, int seq, String title) {
		User u = (User) entry[0];
		double meters = (Double) entry[1];
		long seconds = (Long) entry[2];
		Map<String, Object> item = new LinkedHashMap<>();
		item.put("UID", u.uid);
		item.put("NickName", u.nickName);
		item.put("UImg", u.img);
		item.put("Age", u.age);
		item.put("USex", u.sex);
		item.put("LevelID", u.level);
		item.put("City", u.city);
		item.put("TeamName", "");
		item.put("Title", title);
		item.put("Msg", "");
		item.put("Seq", String.valueOf(seq));
		item.put("TotalKilometers", String.valueOf(Math.round(meters)));
		// one point for each 100 metres
		item.put("TotalExperience", String.valueOf(Math.round(meters / 1000)));
		item.put("TotalAverageRate", seconds > 0 ? String.format(Locale.US, "%.2f", meters / seconds) : "0");
		return item;
	}

	private static long monthStart() {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.DAY_OF_MONTH, 1);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	private static Map<String, Object> area(String name, String type) {
		Map<String, Object> a = new LinkedHashMap<>();
		a.put("AreaName", name);
		a.put("AreaType", type);
		return a;
	}

	private static Reply form(String id, Map<String, Object> item) {
		Map<String, Object> form = new LinkedHashMap<>();
		form.put("ID", id);
		form.put("Name", "");
		form.put("Caption", "");
		form.put("Items", Arrays.asList(item));
		Map<String, Object> data = new LinkedHashMap<>();
		data.put("Form", form);
		return Reply.ok(data);
	}
}
