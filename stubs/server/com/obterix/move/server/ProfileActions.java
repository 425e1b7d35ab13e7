package com.obterix.move.server;

import com.obterix.move.server.MoveServer.Reply;
import com.obterix.move.server.MoveServer.Request;
import com.obterix.move.server.ServerStore.User;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Actions of the account pages: 3010 account center (AccountCenterData), 3005 a user's ride
 * dynamics (RidingDynamicData), 2002 profile edit (AccountEditData), 2003/2004 bound accounts
 * (AccoundBindData, ResultData), 3051-3054 follow requests and both-ways checks, and the follow
 * "do" action the account center hands the app in OnFollowClick ({@link #FOLLOW_ACTION}). The
 * fan list page (FansHerf) is a plain web page; viewing one's own marks the new fans seen.
 */
class ProfileActions {

	/** follow (state=0) or unfollow (state=1) ruid; the app reaches it through xaction:do(url,3) */
	static final int FOLLOW_ACTION = 3055;
	static final String FANS_PATH = "/Views/fans.aspx";
	static final String FOLLOWS_PATH = "/Views/follows.aspx";
	static final String LEVEL_PATH = "/Views/level.aspx";

	static void register(MoveServer server) {
		server.register(3010, ProfileActions::accountCenter);
		server.register(3005, ProfileActions::dynamics);
		server.register(2002, ProfileActions::userEdit);
		server.register(2003, ProfileActions::bindList);
		server.register(2004, ProfileActions::bind);
		server.register(3051, ProfileActions::followRequest);
		server.register(3052, ProfileActions::answerRequests);
		server.register(3053, ProfileActions::requestList);
		server.register(3054, ProfileActions::followBothCheck);
		server.register(FOLLOW_ACTION, ProfileActions::follow);
		server.registerPath(FANS_PATH, (r, s) -> userListPage(r, s, true));
		server.registerPath(FOLLOWS_PATH, (r, s) -> userListPage(r, s, false));
	}

	/** 3010: the user's profile, ride figures and totals, this month's rides by day (Ride.time), follows and first dynamics. */
	static Reply accountCenter(Request request, ServerStore store) throws Exception {
		User viewer = MoveServer.optionalUser(request, store);
		User user = store.users.get(MoveServer.required(request, "uid"));
		if (user == null)
			return Reply.error(MoveServer.REQUEST_ERROR, "用户不存在");
		double meters = 0, calories = 0, climb = 0, mostMeters = 0;
		long seconds = 0, mostSeconds = 0;
		int times = 0;
		Calendar now = Calendar.getInstance();
		double[] dayMeters = new double[now.getActualMaximum(Calendar.DAY_OF_MONTH) + 1];
		double monthMeters = 0;
		long monthSeconds = 0;
		for (ServerStore.Ride ride : store.rides) {
			if (ride.uid.equals(user.uid)) {
				Calendar when = Calendar.getInstance();
				when.setTimeInMillis(ride.time);
				if (when.get(Calendar.YEAR) == now.get(Calendar.YEAR) && when.get(Calendar.MONTH) == now.get(Calendar.MONTH)) {
					dayMeters[when.get(Calendar.DAY_OF_MONTH)] += ride.meters;
					monthMeters += ride.meters;
					monthSeconds += ride.seconds;
				}
				meters += ride.meters;
				seconds += ride.seconds;
				calories += ride.calories;
				climb += ride.climb;
				mostMeters = Math.max(mostMeters, ride.meters);
				mostSeconds = Math.max(mostSeconds, ride.seconds);
				times++;
			}
		}
		int follows = 0, fans = 0, newFans = 0;
		for (ServerStore.Follow f : store.follows) {
			if (f.fromUid.equals(user.uid))
				follows++;
			if (f.toUid.equals(user.uid)) {
				fans++;
				if (!f.seen)
					newFans++;
			}
		}
		int praise = 0;
		for (ServerStore.Message m : store.messages) {
			if (m.toUid.equals(user.uid) && m.type == 0)
				praise++;
		}
		int medals = 0;
		for (ServerStore.Challenge c : store.challenges) {
			if (c.holders.contains(user.uid))
				medals++;
		}
		List<Map<String, Object>> days = new ArrayList<>();
		int rideDays = 0;
		for (int day = 1; day < dayMeters.length; day++) {
			Map<String, Object> item = new LinkedHashMap<>();
			item.put("DMeters", String.valueOf(Math.round(dayMeters[day])));
			days.add(item);
			if (dayMeters[day] > 0)
				rideDays++;
		}
		String base = request.baseUrl();
		Map<String, Object> data = new LinkedHashMap<>();
		data.put("UImg", user.img);
		data.put("NickName", user.nickName);
		data.put("PrCity", user.city);
		data.put("City", user.city);
		data.put("USex", user.sex);
		data.put("Age", user.age);
		data.put("Heavy", user.weight);
		data.put("Height", user.height);
		data.put("USign", user.sign);
		data.put("PCHImg", user.bgImg);
		data.put("LevelID", user.level);
		data.put("PointsName", "LV" + user.level);
		data.put("TotalPraiseNum", String.valueOf(praise));
		data.put("CoinNum", String.valueOf(store.coins.getOrDefault(user.uid, 0)));
		data.put("FollowNum", String.valueOf(follows));
		data.put("FansNum", String.valueOf(fans));
		data.put("FansNewNum", String.valueOf(viewer != null && viewer.uid.equals(user.uid) ? newFans : 0));
		data.put("FollowHerf", base + FOLLOWS_PATH.substring(1) + "?uid=" + user.uid);
		data.put("FansHerf", base + FANS_PATH.substring(1) + "?uid=" + user.uid);
		data.put("LevelDescriptionHerf", base + LEVEL_PATH.substring(1));
		data.put("TotalTime", String.valueOf(seconds));
		data.put("TotalMeters", String.valueOf(Math.round(meters)));
		data.put("TotalExperience", String.valueOf(Math.round(meters / 1000)));
		data.put("TotalCalories", String.format(java.util.Locale.US, "%.2f", calories));
		data.put("TotalClimb", String.format(java.util.Locale.US, "%.2f", climb));
		data.put("MostDistant", String.valueOf(Math.round(mostMeters)));
		data.put("MostLongTime", String.valueOf(mostSeconds));
		data.put("TotalAverageRate", seconds > 0 ? String.format(java.util.Locale.US, "%.2f", meters / seconds) : "0");
		data.put("Month", String.valueOf(now.get(Calendar.MONTH) + 1));
		data.put("MonthMeters", String.valueOf(Math.round(monthMeters)));
		data.put("MonthTime", String.valueOf(monthSeconds));
		data.put("MonthSpeed", monthSeconds > 0 ? String.format(java.util.Locale.US, "%.2f", monthMeters / monthSeconds) : "0");
		data.put("DayNumAlert", "本月骑行" + rideDays + "天");
		data.put("RidingHistoryNnm", String.valueOf(times));
		data.put("MedalNum", String.valueOf(medals));
		data.put("Rows", days);
		data.put("RDRows", dynamicRows(store, user, 1, 10));
		int state = followState(store, viewer, user);
		data.put("FollowState", state);
		data.put("HasFollow", state == 1 || state == 2 ? 1 : 0);
		if (viewer != null && !viewer.uid.equals(user.uid))
			data.put("OnFollowClick", "xaction:do(" + base + "Api.ashx?actionid=" + FOLLOW_ACTION + "&ruid=" + user.uid + ",3)");
		return Reply.ok(data);
	}

	/** 0 not followed, 1 followed, 2 both ways, 3 oneself or not logged in (FollowButton's states) */
	static int followState(ServerStore store, User viewer, User user) {
		if (viewer == null || viewer.uid.equals(user.uid))
			return 3;
		boolean mine = follows(store, viewer.uid, user.uid);
		if (!mine)
			return 0;
		return follows(store, user.uid, viewer.uid) ? 2 : 1;
	}

	static boolean follows(ServerStore store, String from, String to) {
		for (ServerStore.Follow f : store.follows) {
			if (f.fromUid.equals(from) && f.toUid.equals(to))
				return true;
		}
		return false;
	}

	/** adds the follow and tells the followed user through the message list; false if it was there */
	static boolean addFollow(ServerStore store, User from, User to) {
		if (follows(store, from.uid, to.uid))
			return false;
		ServerStore.Follow f = new ServerStore.Follow();
		f.fromUid = from.uid;
		f.toUid = to.uid;
		store.follows.add(f);
		ServerStore.Message m = new ServerStore.Message();
		m.toUid = to.uid;
		m.fromUid = from.uid;
		m.type = 2;
		m.description = "关注了你";
		store.messages.add(m);
		return true;
	}

	/** 3005: the user's dynamics, newest first, by page (pageindex from 1). */
	static Reply dynamics(Request request, ServerStore store) throws Exception {
		User user = store.users.get(MoveServer.required(request, "uid"));
		if (user == null)
			return Reply.error(MoveServer.REQUEST_ERROR, "用户不存在");
		int page = request.intParam("pageindex", 1);
		int size = request.intParam("pagesize", 10);
		if (page < 1 || size < 1)
			return Reply.error(MoveServer.REQUEST_ERROR, "分页参数无效");
		Map<String, Object> data = new LinkedHashMap<>();
		data.put("UID", user.uid);
		data.put("UImg", user.img);
		data.put("USex", user.sex);
		data.put("NickName", user.nickName);
		data.put("LevelID", user.level);
		data.put("Age", user.age);
		data.put("City", user.city);
		data.put("Rows", dynamicRows(store, user, page, size));
		return Reply.ok(data);
	}

	private static List<Map<String, Object>> dynamicRows(ServerStore store, User user, int page, int size) {
		List<ServerStore.Dynamic> mine = new ArrayList<>();
		for (ServerStore.Dynamic d : store.dynamics) {
			if (d.uid.equals(user.uid))
				mine.add(0, d);
		}
		List<Map<String, Object>> rows = new ArrayList<>();
		for (int i = (page - 1) * size; i < mine.size() && i < page * size; i++) {
			ServerStore.Dynamic d = mine.get(i);
			Map<String, Object> item = new LinkedHashMap<>();
			item.put("RDID", d.id);
			item.put("Title", d.title);
			item.put("CreateTime", String.valueOf(d.createTime));
			item.put("ImgUrl", new ArrayList<>());
			item.put("WebType", 0);
			if (d.meters > 0) {
				Map<String, Object> record = new LinkedHashMap<>();
				record.put("RRID", d.id);
				record.put("Distance", String.format(java.util.Locale.US, "%.2f", d.meters / 1000));
				record.put("DurationTime", String.format(java.util.Locale.US, "%02d:%02d:%02d", d.seconds / 3600, d.seconds / 60 % 60, d.seconds % 60));
				record.put("AverageRate", d.seconds > 0 ? String.format(java.util.Locale.US, "%.2f", d.meters / d.seconds * 3.6) : "0.00");
				record.put("SaveTime", String.valueOf(d.createTime));
				List<Object> records = new ArrayList<>();
				records.add(record);
				item.put("RecordRows", records);
			}
			rows.add(item);
		}
		return rows;
	}

	/**
	 * 2002: stores the fields sent (text fields come URL-encoded); uimg=1 / pchimg=1 take the avatar /
	 * background object last handed out by 9001. An empty nickname is refused with Status 0.
	 */
	static Reply userEdit(Request request, ServerStore store) throws Exception {
		User user = MoveServer.requireUser(request, store);
		Map<String, Object> data = new LinkedHashMap<>();
		String nickName = decoded(request.param("nickname"));
		String sign = decoded(request.param("usign"));
		// the profile screen sends usign="" for a user with no sign, so only the nickname must not be empty
		if (nickName != null && nickName.trim().isEmpty()) {
			data.put("Status", 0);
			data.put("Description", "昵称不能为空");
			return Reply.ok(data);
		}
		if ("1".equals(request.param("uimg"))) {
			String key = store.pendingAvatars.remove(user.uid);
			if (key == null)
				return Reply.error(MoveServer.REQUEST_ERROR, "没有上传的头像");
			user.img = OssActions.objectUrl(key);
		}
		if ("1".equals(request.param("pchimg"))) {
			String key = store.pendingBackgrounds.remove(user.uid);
			if (key == null)
				return Reply.error(MoveServer.REQUEST_ERROR, "没有上传的背景");
			user.bgImg = OssActions.objectUrl(key);
		}
		if (nickName != null)
			user.nickName = nickName.trim();
		if (sign != null)
			user.sign = sign;
		String city = decoded(request.param("city"));
		if (city != null)
			user.city = city;
		user.sex = request.intParam("usex", user.sex);
		user.age = request.intParam("age", user.age);
		user.height = request.intParam("height", user.height);
		user.weight = request.intParam("heavy", user.weight);
		data.put("Status", 1);
		data.put("Description", "修改成功");
		data.put("UserName", user.userName != null ? user.userName : "");
		data.put("NickName", user.nickName);
		data.put("USign", user.sign);
		data.put("USex", user.sex);
		data.put("City", user.city);
		data.put("Age", user.age);
		data.put("Heavy", user.weight);
		data.put("Height", user.height);
		data.put("UImg", user.img);
		data.put("PCHImg", user.bgImg);
		data.put("LevelID", user.level);
		data.put("PointsName", "LV" + user.level);
		return Reply.ok(data);
	}

	/** third-party types as AccountBindActivity numbers them: 1 Weibo, 2 WeChat, 3 QQ */
	private static String boundId(User user, int type) {
		for (String id : user.thirdIds) {
			if (id.startsWith(type + ":"))
				return id;
		}
		return null;
	}

	/** 2003: which third-party accounts the user has bound. */
	static Reply bindList(Request request, ServerStore store) throws Exception {
		User user = MoveServer.requireUser(request, store);
		Map<String, Object> data = new LinkedHashMap<>();
		String[] names = { "WeiBo", "WeiXin", "QQ" };
		for (int type = 1; type <= 3; type++) {
			String id = boundId(user, type);
			data.put(names[type - 1] + "IsBinding", id != null ? 1 : 0);
			data.put(names[type - 1] + "NickName", id != null ? user.nickName : "");
		}
		return Reply.ok(data);
	}

	/** 2004: isbinding 0 binds the third-party id posted (thirduid), 1 unbinds the type (opttype). */
	static Reply bind(Request request, ServerStore store) throws Exception {
		User user = MoveServer.requireUser(request, store);
		int type = request.intParam("opttype", -1);
		if (type < 1 || type > 3)
			return Reply.error(MoveServer.REQUEST_ERROR, "opttype 无效");
		Map<String, Object> data = new LinkedHashMap<>();
		if (request.intParam("isbinding", -1) == 1) {
			String id = boundId(user, type);
			if (id == null)
				return result(0, "未绑定该帐号");
			user.thirdIds.remove(id);
			return result(1, "解绑成功");
		}
		String thirdId = type + ":" + MoveServer.required(request, "thirduid");
		User holder = store.userByThirdId(thirdId);
		if (holder != null)
			return result(0, holder == user ? "已绑定该帐号" : "该帐号已绑定其他用户");
		if (boundId(user, type) != null)
			return result(0, "已绑定同类帐号，请先解绑");
		user.thirdIds.add(thirdId);
		return result(1, "绑定成功");
	}

	static Reply result(int status, String description) {
		Map<String, Object> data = new LinkedHashMap<>();
		data.put("Status", status);
		data.put("Description", description);
		return Reply.ok(data);
	}

	/** FOLLOW_ACTION: state 0 follows ruid, 1 unfollows; NdActionData with the new FollowState. */
	static Reply follow(Request request, ServerStore store) throws Exception {
		User user = MoveServer.requireUser(request, store);
		User other = store.users.get(MoveServer.required(request, "ruid"));
		int state = request.intParam("state", -1);
		if (other == null || (state != 0 && state != 1))
			return Reply.error(MoveServer.REQUEST_ERROR, other == null ? "用户不存在" : "state 无效");
		Map<String, Object> data = new LinkedHashMap<>();
		boolean done;
		String description;
		if (other == user) {
			done = false;
			description = "不能关注自己";
		} else if (state == 0) {
			done = addFollow(store, user, other);
			description = done ? "关注成功" : "已关注";
		} else {
			done = store.follows.removeIf(f -> f.fromUid.equals(user.uid) && f.toUid.equals(other.uid));
			description = done ? "已取消关注" : "未关注";
		}
		data.put("Status", done ? "1" : "0");
		data.put("Description", description);
		data.put("FollowState", followState(store, user, other));
		return Reply.ok(data);
	}

	/**
	 * 3051: asks ruid to follow both ways, with the message posted as rmsg (URL-encoded): the user
	 * follows ruid, and unless ruid follows back already a request waits in ruid's list (3053).
	 */
	static Reply followRequest(Request request, ServerStore store) throws Exception {
		User user = MoveServer.requireUser(request, store);
		User other = store.users.get(MoveServer.required(request, "ruid"));
		if (other == null)
			return Reply.error(MoveServer.REQUEST_ERROR, "用户不存在");
		Map<String, Object> data = new LinkedHashMap<>();
		if (other == user) {
			data.put("Status", 0);
			data.put("Description", "不能关注自己");
			data.put("FollowState", 3);
			return Reply.ok(data);
		}
		addFollow(store, user, other);
		int state = followState(store, user, other);
		if (state != 2) {
			boolean waiting = false;
			for (ServerStore.FollowRequest r : store.followRequests) {
				if (r.status == 0 && r.fromUid.equals(user.uid) && r.toUid.equals(other.uid)) {
					r.msg = decoded(request.str("rmsg"));
					waiting = true;
				}
			}
			if (!waiting) {
				ServerStore.FollowRequest r = new ServerStore.FollowRequest();
				r.id = store.nextFollowRequestId++;
				r.fromUid = user.uid;
				r.toUid = other.uid;
				r.msg = decoded(request.str("rmsg"));
				store.followRequests.add(r);
			}
		}
		data.put("Status", 1);
		data.put("Description", state == 2 ? "已互相关注" : "已发出互粉请求");
		data.put("FollowState", state);
		return Reply.ok(data);
	}

	/** 3052: status 1 accepts (follows back), 2 ignores the user's waiting requests named by ids (AutoID, comma separated). */
	static Reply answerRequests(Request request, ServerStore store) throws Exception {
		User user = MoveServer.requireUser(request, store);
		int status = request.intParam("status", -1);
		String ids = MoveServer.required(request, "ids");
		if (status != 1 && status != 2)
			return Reply.error(MoveServer.REQUEST_ERROR, "status 无效");
		int answered = 0;
		for (String id : ids.split(",")) {
			for (ServerStore.FollowRequest r : store.followRequests) {
				if (String.valueOf(r.id).equals(id.trim()) && r.toUid.equals(user.uid) && r.status == 0) {
					r.status = status;
					answered++;
					User from = store.users.get(r.fromUid);
					if (status == 1 && from != null)
						addFollow(store, user, from);
				}
			}
		}
		return answered > 0 ? result(1, status == 1 ? "已互粉" : "已忽略") : result(0, "请求不存在");
	}

	/** 3053: the requests waiting for the user, newest first, ten a page (pageindex from 1). */
	static Reply requestList(Request request, ServerStore store) throws Exception {
		User user = MoveServer.requireUser(request, store);
		int page = request.intParam("pageindex", 1);
		if (page < 1)
			return Reply.error(MoveServer.REQUEST_ERROR, "分页参数无效");
		List<Map<String, Object>> rows = new ArrayList<>();
		for (ServerStore.FollowRequest r : store.followRequests) {
			User from = store.users.get(r.fromUid);
			if (r.status != 0 || !r.toUid.equals(user.uid) || from == null)
				continue;
			int count = 0;
			for (ServerStore.Dynamic d : store.dynamics) {
				if (d.uid.equals(from.uid))
					count++;
			}
			Map<String, Object> item = new LinkedHashMap<>();
			item.put("UID", from.uid);
			item.put("NickName", from.nickName);
			item.put("UImg", from.img);
			item.put("SendDynamicsNum", String.valueOf(count));
			item.put("Rmsg", r.msg);
			item.put("AutoID", String.valueOf(r.id));
			rows.add(0, item);
		}
		Map<String, Object> data = new LinkedHashMap<>();
		data.put("Rows", rows.subList(Math.min(rows.size(), (page - 1) * 10), Math.min(rows.size(), page * 10)));
		return Reply.ok(data);
	}

	/** 3054: the follow state between the user and each of the uids (comma separated). */
	static Reply followBothCheck(Request request, ServerStore store) throws Exception {
		User user = MoveServer.requireUser(request, store);
		List<Map<String, Object>> rows = new ArrayList<>();
		for (String uid : MoveServer.required(request, "uids").split(",")) {
			User other = store.users.get(uid.trim());
			if (other == null)
				continue;
			Map<String, Object> item = new LinkedHashMap<>();
			item.put("UID", other.uid);
			item.put("FollowState", followState(store, user, other));
			rows.add(item);
		}
		Map<String, Object> data = new LinkedHashMap<>();
		data.put("Rows", rows);
		return Reply.ok(data);
	}

	/** The follow / fan list page (FollowHerf, FansHerf); one's own fan list marks the fans seen. */
	static Reply userListPage(Request request, ServerStore store, boolean fans) throws Exception {
		User viewer = MoveServer.optionalUser(request, store);
		String uid = MoveServer.required(request, "uid");
		StringBuilder html = new StringBuilder("<html><body><ul>");
		for (ServerStore.Follow f : store.follows) {
			if ((fans ? f.toUid : f.fromUid).equals(uid)) {
				User other = store.users.get(fans ? f.fromUid : f.toUid);
				html.append("<li>").append(other != null ? other.nickName : "").append("</li>");
				if (fans && viewer != null && viewer.uid.equals(uid))
					f.seen = true;
			}
		}
		html.append("</ul></body></html>");
		return Reply.raw("text/html; charset=utf-8", html.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static String decoded(String s) {
		if (s == null)
			return null;
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}
}
