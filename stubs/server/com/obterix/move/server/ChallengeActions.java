package com.obterix.move.server;

import com.obterix.move.server.MoveServer.Action;
import com.obterix.move.server.MoveServer.Reply;
import com.obterix.move.server.MoveServer.Request;
import com.obterix.move.server.ServerStore.Challenge;
import com.obterix.move.server.ServerStore.ChallengeJoin;
import com.obterix.move.server.ServerStore.User;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Challenges and medals: 4001 with the trail tab's sids (11 challenges, 3 rides of riders in the
 * user's city, 4 rides of the riders the user follows; other sids go to the 4001 handler registered
 * before), 3201 challenge detail (ChallengeData), 3202 join (ChallengeJoinData), 3012 medal list
 * (MedalListData). A joined user's progress is the distance of the rides they rode from joining
 * until the challenge ends; reaching the goal completes the challenge and awards its medal, which
 * the home page (3001) then announces once.
 */
class ChallengeActions {

	/** The sids TrailFragment sends: the challenge, nearby and follow pages. */
	static final List<String> TRAIL_SIDS = Arrays.asList("11", "3", "4");

	/** NdDataConst.FormStyle: HINT 3, TRAIL_LIST 4, CHALLENGE_LIST 8 */
	private static final int FORM_HINT = 3, FORM_TRAIL = 4, FORM_CHALLENGE = 8;

	/** NdDataConst.UserGoOptionsType.CHALLENGE_DETAIL */
	private static final int GO_CHALLENGE_DETAIL = 6;

	private static final long DAY = 24L * 3600 * 1000;

	static void register(MoveServer server) {
		final Action other = server.action(4001);
		server.register(4001, (request, store) -> TRAIL_SIDS.contains(request.str("sid")) ? trailList(request, store)
				: other != null ? other.handle(request, store) : Reply.error(MoveServer.REQUEST_ERROR, "sid 无效"));
		server.register(3201, ChallengeActions::detail);
		server.register(3202, ChallengeActions::join);
		server.register(3012, ChallengeActions::medalList);
	}

	/** 4001 for the trail tab: a StyleFormData whose one item is the page's list, or a hint when it is empty. */
	static Reply trailList(Request request, ServerStore store) throws Exception {
		User user = MoveServer.optionalUser(request, store);
		String sid = request.str("sid");
		Map<String, Object> item;
		if ("11".equals(sid)) {
			update(store);
			List<Map<String, Object>> rows = new ArrayList<>();
			for (int i = store.challenges.size() - 1; i >= 0; i--) {
				Challenge c = store.challenges.get(i);
				Map<String, Object> row = new LinkedHashMap<>();
				row.put("DekaronID", c.id);
				row.put("Medal", c.medal);
				row.put("MedalImg", c.medalImg);
				row.put("Title", c.title);
				row.put("Introduction", c.introduction);
				row.put("JoinNum", joins(store, c).size() + "人参加");
				row.put("UserStatus", user == null ? "0" : userStatus(store, c, user.uid));
				row.put("ResidualTime", residualTime(c));
				row.put("DekaronHref", "xaction:go(" + c.id + "," + GO_CHALLENGE_DETAIL + ")");
				rows.add(row);
			}
			item = rows.isEmpty() ? hint("暂无挑战") : list(FORM_CHALLENGE, "挑战", rows.size(), rows);
		} else {
			if (user == null)
				return Reply.error(MoveServer.NOT_LOGGED_IN, "请先登录");
			List<String> riders = new ArrayList<>();
			if ("3".equals(sid)) {
				for (User u : store.users.values()) {
					if (!u.city.isEmpty() && u.city.equals(user.city))
						riders.add(u.uid);
				}
			} else {
				for (ServerStore.Follow f : store.follows) {
					if (f.fromUid.equals(user.uid))
						riders.add(f.toUid);
				}
			}
			List<Map<String, Object>> rows = new ArrayList<>();
			List<ServerStore.Ride> rides = RecordActions.numbered(store);
			for (int i = rides.size() - 1; i >= 0; i--) {
				ServerStore.Ride ride = rides.get(i);
				if (riders.contains(ride.uid))
					rows.add(trailRow(store, ride));
			}
			item = rows.isEmpty() ? hint("3".equals(sid) ? "附近还没有骑行足迹" : "关注的骑友还没有骑行足迹")
					: list(FORM_TRAIL, "3".equals(sid) ? "附近" : "关注", rows.size(), rows);
		}
		Map<String, Object> form = new LinkedHashMap<>();
		form.put("ID", sid);
		form.put("Name", "");
		form.put("Caption", "");
		form.put("Items", Arrays.asList(item));
		Map<String, Object> data = new LinkedHashMap<>();
		data.put("Form", form);
		return Reply.ok(data);
	}

	/** 3201: the challenge with the progress of the user "uid" names, and its riders ranked by progress. */
	static Reply detail(Request request, ServerStore store) throws Exception {
		MoveServer.optionalUser(request, store);
		Challenge c = challenge(store, MoveServer.required(request, "dekaronid"));
		if (c == null)
			return Reply.error(MoveServer.REQUEST_ERROR, "挑战不存在");
		update(store);
		return Reply.ok(challengeData(store, c, request.str("uid")));
	}

	/** 3202: joins the session's user. Status 1 joined, 0 joined before, 2 the challenge is not open. */
	static Reply join(Request request, ServerStore store) throws Exception {
		User user = MoveServer.requireUser(request, store);
		Challenge c = challenge(store, MoveServer.required(request, "dekaronid"));
		if (c == null)
			return Reply.error(MoveServer.REQUEST_ERROR, "挑战不存在");
		long now = System.currentTimeMillis();
		Map<String, Object> data = new LinkedHashMap<>();
		if (joinOf(store, c, user.uid) != null) {
			data.put("Status", 0);
			data.put("Description", "你已报名该挑战");
		} else if (now < c.startTime || now >= c.endTime) {
			data.put("Status", 2);
			data.put("Description", "不在报名期间");
		} else {
			ChallengeJoin j = new ChallengeJoin();
			j.challengeId = c.id;
			j.uid = user.uid;
			j.joinTime = now;
			store.challengeJoins.add(j);
			update(store);
			data.put("Status", 1);
			data.put("Description", "报名成功！骑行" + km(c.goalMeters) + "公里即可点亮" + c.medal);
			data.put("ChallengeInfo", challengeData(store, c, user.uid));
			data.put("shareTip", "我正在参加" + c.title);
		}
		return Reply.ok(data);
	}

	/**
	 * 3012: the medals of the user "uid" names, pageindex from 1. Type 0: the challenges still
	 * running, then one "2" cell leading to the ended ones when there are any; type 1: the ended
	 * ones. Status 1 earned, 0 not.
	 */
	static Reply medalList(Request request, ServerStore store) throws Exception {
		User owner = store.users.get(MoveServer.required(request, "uid"));
		if (owner == null)
			return Reply.error(MoveServer.REQUEST_ERROR, "用户不存在");
		int pageIndex = request.intParam("pageindex", 1), pageSize = request.intParam("pagesize", 15);
		int type = request.intParam("type", 0);
		if (pageIndex < 1 || pageSize < 1 || (type != 0 && type != 1))
			return Reply.error(MoveServer.REQUEST_ERROR, "参数无效");
		update(store);
		long now = System.currentTimeMillis();
		List<Map<String, Object>> all = new ArrayList<>();
		boolean anyEnded = false;
		int earned = 0;
		for (Challenge c : store.challenges) {
			boolean ended = now >= c.endTime;
			anyEnded |= ended;
			if (c.holders.contains(owner.uid))
				earned++;
			if (ended != (type == 1))
				continue;
			Map<String, Object> item = new LinkedHashMap<>();
			item.put("MedalImg", c.medalImg);
			item.put("Medal", c.medal);
			item.put("HaveMedalNumInfo", c.holders.size() + "人点亮该勋章");
			item.put("Status", c.holders.contains(owner.uid) ? "1" : "0");
			item.put("SuccessMSG", c.successMsg);
			item.put("Introduction", c.introduction);
			item.put("HaveMedalNum", c.holders.indexOf(owner.uid) + 1);
			item.put("Title", c.title);
			all.add(item);
		}
		if (type == 0 && anyEnded) {
			Map<String, Object> item = new LinkedHashMap<>();
			item.put("Medal", "已过期勋章");
			item.put("MedalImg", "");
			item.put("Status", "2");
			all.add(item);
		}
		int from = Math.min(all.size(), (pageIndex - 1) * pageSize);
		Map<String, Object> data = new LinkedHashMap<>();
		data.put("MedalNum", String.valueOf(earned));
		data.put("Rows", all.subList(from, Math.min(all.size(), from + pageSize)));
		return Reply.ok(data);
	}

	/**
	 * The home page's medal announcements (3001 DekaronRows): the challenges the user completed
	 * whose medal the home page has not shown yet; each is shown once.
	 */
	static List<Challenge> medalsToAnnounce(ServerStore store, User user) {
		List<Challenge> out = new ArrayList<>();
		if (user == null)
			return out;
		update(store);
		for (ChallengeJoin j : store.challengeJoins) {
			Challenge c = challenge(store, j.challengeId);
			if (c != null && j.uid.equals(user.uid) && j.doneTime > 0 && !j.announced) {
				j.announced = true;
				out.add(c);
			}
		}
		return out;
	}

	/** Completes the joins whose riders reached the goal, awarding the medal. */
	static void update(ServerStore store) {
		for (ChallengeJoin j : store.challengeJoins) {
			Challenge c = challenge(store, j.challengeId);
			if (c != null && j.doneTime == 0 && progress(store, c, j) >= c.goalMeters) {
				j.doneTime = System.currentTimeMillis();
				if (!c.holders.contains(j.uid))
					c.holders.add(j.uid);
			}
		}
	}

	/** Metres the joined user rode from joining until the challenge ends. */
	static double progress(ServerStore store, Challenge c, ChallengeJoin j) {
		double meters = 0;
		for (ServerStore.Ride r : store.rides) {
			if (r.uid.equals(j.uid) && r.time >= j.joinTime && r.time >= c.startTime && r.time < c.endTime)
				meters += r.meters;
		}
		return meters;
	}

	/** "0" not joined, "1" riding, "2" completed, "3" ended before completing. */
	static String userStatus(ServerStore store, Challenge c, String uid) {
		ChallengeJoin j = joinOf(store, c, uid);
		if (j == null)
			return System.currentTimeMillis() >= c.endTime ? "3" : "0";
		if (j.doneTime > 0)
			return "2";
		return System.currentTimeMillis() >= c.endTime ? "3" : "1";
	}

	private static Map<String, Object> challengeData(ServerStore store, Challenge c, String uid) {
		List<ChallengeJoin> joins = joins(store, c);
		ChallengeJoin mine = joinOf(store, c, uid);
		double now = mine == null ? 0 : progress(store, c, mine);
		double total = 0;
		List<Object[]> ranked = new ArrayList<>();
		for (ChallengeJoin j : joins) {
			double m = progress(store, c, j);
			total += m;
			ranked.add(new Object[] { j, m });
		}
		ranked.sort((a, b) -> Double.compare((Double) b[1], (Double) a[1]));
		List<Map<String, Object>> rows = new ArrayList<>();
		for (int i = 0; i < ranked.size(); i++) {
			ChallengeJoin j = (ChallengeJoin) ranked.get(i)[0];
			User u = store.users.get(j.uid);
			Map<String, Object> row = new LinkedHashMap<>();
			row.put("UID", j.uid);
			row.put("NickName", u == null ? "" : u.nickName);
			row.put("UImg", u == null ? "" : u.img);
			row.put("NowKilometers", km((Double) ranked.get(i)[1]) + "公里");
			row.put("Seq", i + 1);
			rows.add(row);
		}
		Map<String, Object> data = new LinkedHashMap<>();
		data.put("DekaronID", c.id);
		data.put("Title", c.title);
		data.put("JoinNum", joins.size() + "人参加");
		data.put("MedalImg", c.medalImg);
		data.put("Percentage", String.format(Locale.US, "%.4f", c.goalMeters > 0 ? Math.min(1, now / c.goalMeters) : 0));
		data.put("Medal", c.medal);
		data.put("Introduction", c.introduction);
		data.put("ResidualTime", residualTime(c));
		data.put("NowKilometers", km(now) + "公里");
		data.put("ObjectiveKilometers", km(c.goalMeters) + "公里");
		data.put("ChallengeGoal", "目标：骑行" + km(c.goalMeters) + "公里");
		data.put("Rows", rows);
		data.put("TotalMileageTitle", "行程");
		data.put("TotalMileage", km(total) + "公里");
		data.put("MedalDesc", c.successMsg);
		data.put("UserStatus", userStatus(store, c, uid));
		data.put("NextHref", "");
		return data;
	}

	private static Map<String, Object> trailRow(ServerStore store, ServerStore.Ride ride) throws Exception {
		User u = store.users.get(ride.uid);
		Map<String, Object> record = new LinkedHashMap<>();
		record.put("starttime", ride.startTime > 0 ? ride.startTime : ride.time - ride.seconds * 1000);
		record.put("endtime", ride.time);
		record.put("durationtime", ride.seconds);
		record.put("distance", ride.meters);
		record.put("avgspeed", ride.seconds > 0 ? ride.meters / ride.seconds : 0);
		record.put("city", u == null ? "" : u.city);
		Map<String, Object> row = new LinkedHashMap<>();
		row.put("UID", ride.uid);
		row.put("NickName", u == null ? "" : u.nickName);
		row.put("UImg", u == null ? "" : u.img);
		row.put("City", u == null ? "" : u.city);
		row.put("Age", u == null ? 0 : u.age);
		row.put("USex", u == null ? 1 : u.sex);
		row.put("LevelID", u == null ? 1 : u.level);
		row.put("RRID", ride.id);
		row.put("SportRecordJson", URLEncoder.encode(new com.google.gson.Gson().toJson(record), "UTF-8"));
		row.put("RecordImg", "");
		row.put("SaveTime", String.valueOf(ride.time));
		return row;
	}

	/** A list form of the style, its rows and how many records there are in all (TopSearchActions' too). */
	static Map<String, Object> list(int style, String name, int count, List<Map<String, Object>> rows) {
		Map<String, Object> item = new LinkedHashMap<>();
		item.put("ID", style);
		item.put("Name", name);
		item.put("GroupIndex", "0");
		item.put("RowCol", 1);
		item.put("RecordCount", count);
		item.put("NextHref", "");
		item.put("MoreHref", "");
		item.put("Rows", rows);
		return item;
	}

	/** A hint form showing the text, for a page with nothing to list. */
	static Map<String, Object> hint(String text) {
		Map<String, Object> item = new LinkedHashMap<>();
		item.put("ID", FORM_HINT);
		item.put("Name", "");
		item.put("InnerHtml", text);
		item.put("State", 0);
		return item;
	}

	/** "剩余N天" while running (days rounded up), "未开始" before, "已结束" after. */
	static String residualTime(Challenge c) {
		long now = System.currentTimeMillis();
		if (now < c.startTime)
			return "未开始";
		if (now >= c.endTime)
			return "已结束";
		return "剩余" + ((c.endTime - now + DAY - 1) / DAY) + "天";
	}

	private static String km(double meters) {
		return String.format(Locale.US, "%.1f", meters / 1000);
	}

	private static Challenge challenge(ServerStore store, String id) {
		for (Challenge c : store.challenges) {
			if (c.id.equals(id))
				return c;
		}
		return null;
	}

	private static List<ChallengeJoin> joins(ServerStore store, Challenge c) {
		List<ChallengeJoin> out = new ArrayList<>();
		for (ChallengeJoin j : store.challengeJoins) {
			if (j.challengeId.equals(c.id))
				out.add(j);
		}
		return out;
	}

	private static ChallengeJoin joinOf(ServerStore store, Challenge c, String uid) {
		for (ChallengeJoin j : store.challengeJoins) {
			if (j.challengeId.equals(c.id) && j.uid.equals(uid))
				return j;
		}
		return null;
	}
}
