package com.obterix.move.server;

import com.obterix.move.server.MoveServer.Reply;
import com.obterix.move.server.MoveServer.Request;
import com.obterix.move.server.ServerStore.User;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * Actions the app's start needs: 1001 zone config (ZoneConfigData), 2001 login / register /
 * third-party login / logout (LoginData), 3001 home page (HomePageData). JSON field names are
 * those of the netprotocol classes.
 */
class StartActions {

	/** The key sessionmanage/UserSessionInfoNetUtil passes to util/DESAlgorithm for the password. */
	static final String PASSWORD_KEY = "DES_KEY_PLACEHOLDER";

	static void register(MoveServer server) {
		server.register(1001, StartActions::zoneConfig);
		server.register(2001, StartActions::login);
		server.register(3001, StartActions::homePage);
	}

	/** 1001: ZoneConfigData from the store's configuration; links are on the host the app asked. */
	static Reply zoneConfig(Request request, ServerStore store) throws Exception {
		Map<String, Object> data = new LinkedHashMap<>();
		data.put("NextUpdateTimeSpan", store.configRefreshSeconds);
		data.put("kUids", new ArrayList<>(store.serviceUids));
		List<String> links = new ArrayList<>();
		for (Map.Entry<String, String> e : store.linkKeys.entrySet()) {
			String url = e.getValue();
			links.add(e.getKey() + "," + (url.startsWith("http") ? url : request.baseUrl() + url));
		}
		data.put("NameValueList", links);
		List<Map<String, Object>> altitude = new ArrayList<>();
		for (Map.Entry<String, Integer> e : store.altitudeEndpoints.entrySet()) {
			Map<String, Object> item = new LinkedHashMap<>();
			item.put("url", e.getKey());
			item.put("maxCount", String.valueOf(e.getValue()));
			altitude.add(item);
		}
		data.put("AltitudeS", altitude);
		data.put("closeAd", store.closeAd);
		return Reply.ok(data);
	}

	/**
	 * 2001 as UserSessionInfoNetUtil calls it. logintype -1 logs out (by token) and answers a new
	 * guest account's session (Status 0, not logged in); a POST with
	 * "thirduid" is a third-party login (account found or created by platform and id, bound to the
	 * guest account the token names); 4 (phone) and 5 (mail, address in thirduid) register when
	 * isreg=1 or an sms code comes with an unknown phone, else log in by password; 0 logs in again by
	 * user name or id with the password or token (10006 when refused; 10002 when neither is given).
	 * Business failures are stateCode 10000 with NewStatus 0 and NewDescription, as the app reads them.
	 */
	static Reply login(Request request, ServerStore store) throws Exception {
		String loginType = MoveServer.required(request, "logintype");
		int type;
		try {
			type = Integer.parseInt(loginType.trim());
		} catch (NumberFormatException e) {
			return Reply.error(MoveServer.REQUEST_ERROR, "logintype 无效");
		}
		String userName = request.str("username").trim().toLowerCase();
		String password = decryptPassword(request.str("password"));
		String token = request.str("token");
		User user;
		boolean created = false;

		if (type == -1) {
			user = store.userByToken(token);
			if (user == null)
				return failed("未登录");
			store.endSessions(user);
			// the device goes on as a guest: a guest account and its session (AutoLoginAction
			// takes a logout as done only with a SessionID in the answer)
			user = store.newUser(null, null);
			user.guest = true;
		} else if ("POST".equals(request.method) && request.params.containsKey("thirdtoken")) {
			String thirdUid = request.str("thirduid");
			if (thirdUid.isEmpty())
				return Reply.error(MoveServer.REQUEST_ERROR, "缺少参数 thirduid");
			String thirdId = type + ":" + thirdUid;
			user = store.userByThirdId(thirdId);
			if (user == null) {
				User guest = store.userByToken(token);
				user = guest != null && guest.guest ? guest : store.newUser(null, null);
				user.thirdIds.add(thirdId);
				user.guest = false;
				user.nickName = urlDecoded(request.str("thirdnickname"));
				user.img = urlDecoded(request.str("thirduimg"));
				user.sex = request.intParam("thirdusex", user.sex);
				created = true;
			}
		} else if (type == 4 || type == 5) {
			String name = type == 5 ? request.str("thirduid").trim().toLowerCase() : userName;
			if (name.isEmpty())
				return Reply.error(MoveServer.REQUEST_ERROR, type == 5 ? "缺少参数 thirduid" : "缺少参数 username");
			User known = type == 5 ? store.userByMail(name) : store.userByName(name);
			boolean register = "1".equals(request.param("isreg")) || (type == 4 && known == null && !request.str("smscode").isEmpty());
			if (register) {
				if (known != null)
					return failed(type == 5 ? "该邮箱已注册" : "该手机号已注册");
				if (password.isEmpty())
					return failed("请输入密码");
				user = store.newUser(type == 5 ? null : name, password);
				if (type == 5)
					user.mailAddress = name;
				created = true;
			} else {
				if (known == null)
					return failed("帐号不存在");
				if (!password.equals(known.password))
					return failed("密码错误");
				user = known;
			}
		} else {
			if (!userName.isEmpty() || !token.isEmpty()) {
				// the stored session logs in again: UserSessionInfoNetUtil sends the user id as
				// username, with the stored password or token; one the server does not hold is overdue
				user = store.userByName(userName);
				if (user == null)
					user = store.users.get(userName);
				boolean accepted = user != null && (!password.isEmpty() ? password.equals(user.password) : token.equals(user.token));
				if (!accepted && userName.isEmpty())
					accepted = (user = store.userByToken(token)) != null;
				if (!accepted)
					return Reply.error(MoveServer.SESSION_OVERDUE, "登录已失效，请重新登录");
			} else {
				return Reply.error(MoveServer.REQUEST_ERROR, "缺少参数 username");
			}
		}

		String sessionId = store.newSession(user);
		Map<String, Object> data = new LinkedHashMap<>();
		data.put("UID", user.uid);
		data.put("UImg", user.img);
		data.put("SessionID", sessionId);
		data.put("UserName", user.userName != null ? user.userName : "");
		data.put("NickName", user.nickName);
		data.put("USex", user.sex);
		data.put("Age", user.age);
		data.put("Heavy", user.weight);
		data.put("Height", user.height);
		data.put("LevelID", user.level);
		data.put("MailAddress", user.mailAddress != null ? user.mailAddress : "");
		data.put("City", user.city);
		data.put("USign", user.sign);
		data.put("Token", user.token);
		// 0 guest (not logged in), 2 logged in but the profile lacks a nick name, 1 logged in
		data.put("Status", user.guest ? 0 : (user.nickName == null || user.nickName.isEmpty() ? 2 : 1));
		data.put("PointsName", "LV" + user.level);
		data.put("PCHImg", user.bgImg);
		data.put("RankingCity", rankingPercent(store, user));
		data.put("RankingPr", rankingPercent(store, user));
		data.put("NewStatus", 1);
		data.put("NewDescription", type == -1 ? "已退出登录" : created ? "注册成功" : "登录成功");
		data.put("RankList", TopSearchActions.rankAreas(user));
		data.put("imp", user.imp);
		return Reply.ok(data).header("Set-Cookie", "sessionid=" + sessionId + "; path=/");
	}

	/** 3001: the user's ride totals, challenges with medal holders, notices, new fans; anonymous without a session. */
	static Reply homePage(Request request, ServerStore store) throws Exception {
		User user = MoveServer.optionalUser(request, store);
		double meters = 0;
		long seconds = 0;
		int times = 0;
		for (ServerStore.Ride ride : store.rides) {
			if (user != null && user.uid.equals(ride.uid)) {
				meters += ride.meters;
				seconds += ride.seconds;
				times++;
			}
		}
		Map<String, Object> data = new LinkedHashMap<>();
		data.put("TotalCumulativeUse", String.valueOf(seconds));
		data.put("TotalMeters", String.valueOf(Math.round(meters)));
		data.put("TotalMovementTimes", String.valueOf(times));
		data.put("TotalAverageRate", seconds > 0 ? String.format(java.util.Locale.US, "%.2f", meters / seconds) : "0");
		List<Map<String, Object>> dekaron = new ArrayList<>();
		for (ServerStore.Challenge c : ChallengeActions.medalsToAnnounce(store, user)) {
			Map<String, Object> item = new LinkedHashMap<>();
			item.put("MedalImg", c.medalImg);
			item.put("Medal", c.medal);
			item.put("Introduction", c.introduction);
			item.put("Status", c.title);
			item.put("Title", c.title);
			item.put("SuccessMSG", c.successMsg);
			item.put("HaveMedalNum", user != null && c.holders.contains(user.uid) ? 1 : 0);
			item.put("HaveMedalNumInfo", c.holders.size() + "人点亮该勋章");
			dekaron.add(item);
		}
		data.put("DekaronRows", dekaron);
		List<Map<String, Object>> notices = new ArrayList<>();
		for (ServerStore.Notice n : store.notices) {
			Map<String, Object> item = new LinkedHashMap<>();
			item.put("Title", n.title);
			item.put("Time", n.time);
			item.put("NoticeHerf", n.href);
			item.put("Content", n.content);
			notices.add(item);
		}
		data.put("NoticeRows", notices);
		int newFans = 0;
		if (user != null) {
			for (ServerStore.Follow f : store.follows) {
				if (f.toUid.equals(user.uid) && !f.seen)
					newFans++;
			}
		}
		data.put("FansNewNum", String.valueOf(newFans));
		// new messages for the message list (3011) and follow requests waiting (3053)
		data.put("DynamicNewNum", String.valueOf(user != null ? MsgActions.newCount(store, user) : 0));
		data.put("EachOtherNum", String.valueOf(user != null ? MsgActions.waitingRequests(store, user) : 0));
		// the IM unread count is the app's own (HomeFragment takes it from OpenImUtils): no IM data is held here
		data.put("ImUnReadCount", 0);
		return Reply.ok(data);
	}

	private static Reply failed(String description) {
		Map<String, Object> data = new LinkedHashMap<>();
		data.put("Status", 0);
		data.put("NewStatus", 0);
		data.put("NewDescription", description);
		return Reply.ok(data);
	}

	/** Share of users with less riding distance than this one, e.g. "75%". */
	private static String rankingPercent(ServerStore store, User user) {
		Map<String, Double> meters = new LinkedHashMap<>();
		for (User u : store.users.values())
			meters.put(u.uid, 0d);
		for (ServerStore.Ride r : store.rides)
			meters.merge(r.uid, r.meters, Double::sum);
		double mine = meters.getOrDefault(user.uid, 0d);
		long below = meters.values().stream().filter(m -> m < mine).count();
		return (meters.size() > 1 ? below * 100 / (meters.size() - 1) : 0) + "%";
	}

	/** The app's util/DESAlgorithm: DES/ECB/PKCS5Padding, key = first 8 UTF-8 bytes, Base64. Undecodable input is kept as sent. */
	static String decryptPassword(String sent) {
		if (sent == null || sent.isEmpty())
			return "";
		try {
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES")
					.generateSecret(new DESKeySpec(PASSWORD_KEY.getBytes(StandardCharsets.UTF_8))));
			return new String(cipher.doFinal(Base64.getDecoder().decode(sent.trim())), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return sent;
		}
	}

	/** The app URL-encodes these third-party parts before sending. */
	private static String urlDecoded(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}
}
