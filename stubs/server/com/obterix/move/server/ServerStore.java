package com.obterix.move.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * What the backend stand-in ({@link MoveServer}) holds for the run: accounts, sessions and the
 * records the home page sums up. Access is serialised by MoveServer (one request at a time).
 * Each later job adds the collections its actions keep.
 */
public class ServerStore {

	/** An account. Field names follow the app's LoginData where they match. */
	public static class User {
		public String uid;
		/** phone number or user name the app sends as "username" (lower case) */
		public String userName;
		/** plain password (decrypted from what the app sends) */
		public String password;
		public String mailAddress;
		public String nickName = "";
		public String img = "";
		public String bgImg = "";
		public String sign = "";
		public String city = "";
		public int sex = 1;
		public int age;
		public int height;
		public int weight;
		public int level = 1;
		/** resumes the account without a password (guest and third-party accounts) */
		public String token;
		/** third-party ids: "logintype:thirduid" */
		public final List<String> thirdIds = new ArrayList<>();
		/** IM password */
		public String imp;
		/** quick-registered, no user name yet */
		public boolean guest;
	}

	/** A ride as the home page sums it up; the riding job stores the rest. */
	public static class Ride {
		public String uid;
		public double meters;
		public long seconds;
	}

	/** A challenge with its medal and the users who hold it. */
	public static class Challenge {
		public String id;
		public String title;
		public String medal;
		public String medalImg;
		public String introduction;
		public String successMsg;
		public final List<String> holders = new ArrayList<>();
	}

	/** A notice shown on the home page. */
	public static class Notice {
		public String title;
		public String time;
		public String href;
		public String content;
	}

	/** A follow: follower → followed, with whether the followed user has seen it. */
	public static class Follow {
		public String fromUid;
		public String toUid;
		public boolean seen;
	}

	/** A community post (4001 lists it, 6001 publishes it). Picture keys name objects in {@link #ossObjects}. */
	public static class Post {
		public String id;
		public String uuid;
		public String uid;
		public String title = "";
		public long time;
		public final List<String> imgKeys = new ArrayList<>();
		public int webType;
		public String webTitle = "";
		public String webUrl = "";
		public long rrid;
		public final List<Comment> comments = new ArrayList<>();
		/** uids of the users who praised it, newest first */
		public final List<String> praiseUids = new ArrayList<>();
	}

	/** A comment on a post; toUid is set for a reply. */
	public static class Comment {
		public String cid;
		public String uid;
		public String toUid;
		public String content;
		public long time;
	}

	/** A banner of the community's hot page. */
	public static class Banner {
		public String name;
		public String href;
		public String imageUrl;
	}

	/** Upload rights 9001 hands out: the temporary key, its token and the object keys it may put. */
	public static class OssGrant {
		public String uid;
		public String accessKeyId;
		public String accessKeySecret;
		public String securityToken;
		public final List<String> keys = new ArrayList<>();
	}

	private int nextUid = 10001;

	public final Map<String, User> users = new LinkedHashMap<>();
	/** sessionId → uid */
	public final Map<String, String> sessions = new LinkedHashMap<>();
	public final List<Ride> rides = new ArrayList<>();
	public final List<Challenge> challenges = new ArrayList<>();
	public final List<Notice> notices = new ArrayList<>();
	public final List<Follow> follows = new ArrayList<>();

	/** Zone config (1001): customer-service uids, "key,url" link list, altitude endpoints (url, batch size). */
	public final List<String> serviceUids = new ArrayList<>();
	public final Map<String, String> linkKeys = new LinkedHashMap<>();
	public final Map<String, Integer> altitudeEndpoints = new LinkedHashMap<>();
	/** 1 = the app shows no ads (no ad server here) */
	public int closeAd = 1;
	/** seconds before the app asks for the zone config again */
	public int configRefreshSeconds = 3600;

	/** Community: posts (oldest first, the feed lists them newest first), banners, rows per page. */
	public final List<Post> posts = new ArrayList<>();
	public final List<Banner> banners = new ArrayList<>();
	public int communityPageSize = 10;
	public int nextPostId = 1;
	public int nextCommentId = 1;
	/** OSS stand-in: endpoint and bucket 9001 names, grants, stored objects by key. */
	public String ossEndPoint = "http://oss.moveapp.example";
	public String ossBucket = "moveapp";
	public final List<OssGrant> ossGrants = new ArrayList<>();
	public final Map<String, byte[]> ossObjects = new LinkedHashMap<>();

	public ServerStore() {
		// the customer-service account the zone config names
		User service = newUser("kefu", null);
		service.nickName = "客服";
		serviceUids.add(service.uid);
		altitudeEndpoints.put("http://maps.moveapp.example/maps/api/elevation/json?", 300);
	}

	/** Creates an account (userName lower-cased; null for guests and third-party accounts). */
	public synchronized User newUser(String userName, String password) {
		User u = new User();
		u.uid = String.valueOf(nextUid++);
		u.userName = userName == null ? null : userName.toLowerCase();
		u.password = password;
		u.token = UUID.randomUUID().toString().replace("-", "");
		u.imp = UUID.randomUUID().toString().substring(0, 8);
		users.put(u.uid, u);
		return u;
	}

	/** For tests: adds an account and a session the server accepts; returns the user (session via {@link #newSession}). */
	public synchronized User addUser(String userName, String password, String nickName) {
		User u = newUser(userName, password);
		u.nickName = nickName == null ? "" : nickName;
		return u;
	}

	public synchronized String newSession(User u) {
		String id = UUID.randomUUID().toString().replace("-", "");
		sessions.put(id, u.uid);
		return id;
	}

	public synchronized void endSessions(User u) {
		sessions.values().removeIf(uid -> uid.equals(u.uid));
	}

	public synchronized User userBySession(String sessionId) {
		String uid = sessionId == null ? null : sessions.get(sessionId);
		return uid == null ? null : users.get(uid);
	}

	public synchronized User userByName(String userName) {
		if (userName == null || userName.isEmpty())
			return null;
		for (User u : users.values()) {
			if (userName.equalsIgnoreCase(u.userName))
				return u;
		}
		return null;
	}

	public synchronized User userByMail(String mail) {
		if (mail == null || mail.isEmpty())
			return null;
		for (User u : users.values()) {
			if (mail.equalsIgnoreCase(u.mailAddress))
				return u;
		}
		return null;
	}

	public synchronized User userByToken(String token) {
		if (token == null || token.isEmpty())
			return null;
		for (User u : users.values()) {
			if (token.equals(u.token))
				return u;
		}
		return null;
	}

	public synchronized User userByThirdId(String thirdId) {
		for (User u : users.values()) {
			if (u.thirdIds.contains(thirdId))
				return u;
		}
		return null;
	}
}
