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
		/** the record id (RRID); 0 until the records actions number it */
		public long id;
		/** start of the ride, epoch ms */
		public long startTime;
		/** average moving speed, m/s */
		public double speed;
		/** cumulative climb, m */
		public double climb;
		public double calories;
		/** the record as the app uploads it: RidingJsonData's JSON with its track; null: built from the figures above */
		public String json;
		/** when it was ridden (ms); rankings and challenges count rides by it */
		public long time = System.currentTimeMillis();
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
		/** the distance to ride between joining and the end (m); the challenge runs from startTime to endTime (ms) */
		public double goalMeters;
		public long startTime;
		public long endTime;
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

	/** A request to follow both ways ("互粉请求") with its message: 0 waiting, 1 accepted, 2 ignored. */
	public static class FollowRequest {
		public int id;
		public String fromUid;
		public String toUid;
		public String msg;
		public int status;
	}

	/** Something that happened to a user, listed once by the message list (3011): 0 praise, 1 comment, 2 new follower. */
	public static class Message {
		public String toUid;
		public String fromUid;
		public int type;
		public String content;
		public String description;
		public String imgUrl;
		public String detailHref;
		public long time = System.currentTimeMillis();
		public boolean delivered;
	}

	/** A ride dynamic of a user, as the account center lists it (3005). */
	public static class Dynamic {
		public long id;
		public String uid;
		public String title;
		public long createTime = System.currentTimeMillis();
		public double meters;
		public long seconds;
	}

	/** A user's entry in a challenge: joined at joinTime, completed at doneTime (0 while riding), medal shown on the home page. */
	public static class ChallengeJoin {
		public String challengeId;
		public String uid;
		public long joinTime;
		public long doneTime;
		public boolean announced;
	}

	/** A road (路书) a user saved: its title, the route JSON the app sent, its picture key and figures read from that JSON. */
	public static class Road {
		public String rcid;
		public String uid;
		public String title;
		public String rcJson;
		public String imgUrl;
		public double distance;
		public double climb;
		public final List<String> collectors = new ArrayList<>();
	}

	/** A log upload (4003): the object keys the app posted, by whom. */
	public static class LogUpload {
		public String uid;
		public final List<String> fileUrls = new ArrayList<>();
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

	/** A simulation record (SimulationActions): SimulationData's JSON as handed out, its rider, the ride it was made from (0: posted) and its first fix's time; the result sent for it (status 0 none yet, 1 success, 2 failure) and its message. */
	public static class Simulation {
		public int autoId;
		public long heiNiaoId;
		public String uid;
		public long rideId;
		public long startTime;
		public String json;
		public int status;
		public String msg;
	}

	/** A live (LiveActions, 3062): its id, the rider broadcasting it, the IM tribe of its chat, its stream url; the uids that asked for its chat. */
	public static class Live {
		public String id;
		public String ownerUid;
		public long tribeId;
		public String url;
		public final List<String> viewers = new ArrayList<>();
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
	public final List<FollowRequest> followRequests = new ArrayList<>();
	public int nextFollowRequestId = 1;
	public final List<Message> messages = new ArrayList<>();
	public final List<Dynamic> dynamics = new ArrayList<>();
	public long nextDynamicId = 1;
	/** uid → coins (酷币) earned; the coin shop's purchases are never paid here */
	public final Map<String, Integer> coins = new LinkedHashMap<>();
	/** objects uploaded through OSS (OssActions): object key → bytes */
	public final Map<String, byte[]> ossObjects = new LinkedHashMap<>();
	/** uid → the object key of the last avatar (gettype 1) and background (gettype 6) the user was given to upload */
	public final Map<String, String> pendingAvatars = new LinkedHashMap<>();
	public final Map<String, String> pendingBackgrounds = new LinkedHashMap<>();
	/** the next ride record id (RecordActions) */
	public long nextRideId = 50001;
	/** find password (2005): mail address → the reset code mailed to it */
	public final Map<String, String> passwordResets = new LinkedHashMap<>();
	/** who joined which challenge (3202), when they completed it, and whether the home page has announced its medal */
	public final List<ChallengeJoin> challengeJoins = new ArrayList<>();
	/** Roads (RoadActions), newest last; the next road id. */
	public final List<Road> roads = new ArrayList<>();
	public int nextRoadId = 1;

	/** Push switch (2006) per uid: true = on. */
	public final Map<String, Boolean> pushOn = new LinkedHashMap<>();
	/** OSS security tokens handed out by 9001 → uid. */
	public final Map<String, String> ossTokens = new LinkedHashMap<>();
	public final List<LogUpload> logUploads = new ArrayList<>();
	/** Files the download host serves: path (e.g. "/apk/move.apk") → bytes. */
	public final Map<String, byte[]> downloadFiles = new LinkedHashMap<>();
	/** Pause between 8 KB pieces of a served file (0: at once). */
	public int downloadChunkDelayMs;
	/** Version the update check offers, and the file it points to (path on the download host). */
	public String offeredVersion = "1.0";
	public String offeredFile = "/apk/move.apk";
	public String offeredContent = "";

	/** Community: posts (oldest first, the feed lists them newest first), banners, rows per page. */
	public final List<Post> posts = new ArrayList<>();
	public final List<Banner> banners = new ArrayList<>();
	public int communityPageSize = 10;
	public int nextPostId = 1;
	public int nextCommentId = 1;
	/** Simulation records (SimulationActions), oldest first; the next AutoID. */
	public final List<Simulation> simulations = new ArrayList<>();
	public int nextSimulationId = 1;
	/** Lives (LiveActions). */
	public final List<Live> lives = new ArrayList<>();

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
