package com.obterix.move.server;

import com.obterix.move.server.MoveServer.Reply;
import com.obterix.move.server.MoveServer.Request;
import com.obterix.move.server.ServerStore.Comment;
import com.obterix.move.server.ServerStore.Post;
import com.obterix.move.server.ServerStore.User;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The community: 4001 lists the posts the store holds as style forms (StyleFormData, read by
 * style/form/StyleFormDeserializer: ID 1 dynamic entries with their comments (ID 6) and praise
 * users, ID 5 praise users, ID 7 banners), newest first and paged by the Tag of the last row the
 * app holds; 6001 publishes a post whose pictures were put through the OSS stand-in
 * ({@link OssActions}). The forms carry the links the app follows through ndaction:
 * xaction:byte(...) for pages (next page, detail, praise users) and xaction:do(url,type) for
 * praise 4011 (type 4, "&state=" 0 praise / 1 take back), comment 4012 (6, reply 7, posted
 * "content"), comment delete 4013 (8) and post delete 4014 (9).
 */
class CommunityActions {

	/** 4001 sid of the two pages CommunityFragment shows */
	static final String SID_HOT = "14", SID_DYNAMIC = "1";
	/** Tabs of the dynamic page; the app's ReleaseCommunityHelper names index 2 "关注". */
	static final String[] DYNAMIC_TABS = { "最新", "同城", "关注" };
	/** comments shown inside an entry, praise users beside it */
	static final int ENTRY_COMMENTS = 5, ENTRY_PRAISERS = 10;

	static void register(MoveServer server) {
		server.register(4001, CommunityActions::list);
		server.register(4011, CommunityActions::praise);
		server.register(4012, CommunityActions::comment);
		server.register(4013, CommunityActions::deleteComment);
		server.register(4014, CommunityActions::deletePost);
		server.register(6001, CommunityActions::release);
	}

	/**
	 * 4001: with rdid one post (its entry, praise users and all comments; show=praise: the praise
	 * users alone); otherwise the page of sid, or with tab only that tab's form (the next-page
	 * link), rows after the one named by Tag (else from PageIndex), PageSize rows.
	 */
	static Reply list(Request request, ServerStore store) throws Exception {
		User viewer = MoveServer.optionalUser(request, store);
		String base = request.baseUrl();
		List<Map<String, Object>> items = new ArrayList<>();
		String rdid = request.param("rdid");
		String name;
		if (rdid != null) {
			Post post = post(store, rdid);
			if (post == null)
				return Reply.error(MoveServer.REQUEST_ERROR, "动态不存在");
			name = "动态详情";
			if (!"praise".equals(request.param("show"))) {
				Map<String, Object> form = listForm("1", "", "1", 1, "");
				rows(form).add(entry(store, post, viewer, base, true));
				items.add(form);
			}
			items.add(praiseForm(store, post, base, Integer.MAX_VALUE));
			if (!"praise".equals(request.param("show")))
				items.add(commentForm(store, post, viewer, base, Integer.MAX_VALUE));
		} else {
			String sid = MoveServer.required(request, "sid");
			int tab = request.intParam("tab", -1);
			if (SID_DYNAMIC.equals(sid)) {
				name = "动态";
				for (int i = 0; i < DYNAMIC_TABS.length; i++) {
					if (tab < 0 || tab == i)
						items.add(page(request, store, viewer, base, sid, i, DYNAMIC_TABS[i], "1", posts(store, sid, i, viewer)));
				}
				if (items.isEmpty())
					return Reply.error(MoveServer.REQUEST_ERROR, "tab 无效");
			} else if (SID_HOT.equals(sid)) {
				name = "热门";
				if (tab < 0 && !store.banners.isEmpty())
					items.add(bannerForm(store));
				items.add(page(request, store, viewer, base, sid, 0, "热门", "0", posts(store, sid, 0, viewer)));
			} else {
				return Reply.error(MoveServer.REQUEST_ERROR, "sid 无效");
			}
		}
		Map<String, Object> form = new LinkedHashMap<>();
		form.put("ID", "4001");
		form.put("Name", name);
		form.put("Caption", name);
		form.put("Items", items);
		Map<String, Object> data = new LinkedHashMap<>();
		data.put("NextUpdateTimeSpan", 0);
		data.put("Form", form);
		return Reply.ok(data);
	}

	/** The posts of a page's tab, in the order shown: hot by praise, the rest newest first. */
	static List<Post> posts(ServerStore store, String sid, int tab, User viewer) {
		List<Post> out = new ArrayList<>();
		for (Post p : store.posts) {
			User author = store.users.get(p.uid);
			boolean shown = true;
			if (SID_DYNAMIC.equals(sid) && tab == 1)
				shown = viewer != null && author != null && !viewer.city.isEmpty() && viewer.city.equals(author.city);
			else if (SID_DYNAMIC.equals(sid) && tab == 2)
				shown = viewer != null && (viewer.uid.equals(p.uid) || follows(store, viewer.uid, p.uid));
			if (shown)
				out.add(p);
		}
		Comparator<Post> newest = (a, b) -> a.time != b.time ? Long.compare(b.time, a.time) : b.id.compareTo(a.id);
		if (SID_HOT.equals(sid))
			out.sort(Comparator.<Post>comparingInt(p -> -p.praiseUids.size()).thenComparing(newest));
		else
			out.sort(newest);
		return out;
	}

	private static boolean follows(ServerStore store, String fromUid, String toUid) {
		for (ServerStore.Follow f : store.follows) {
			if (f.fromUid.equals(fromUid) && f.toUid.equals(toUid))
				return true;
		}
		return false;
	}

	/** One StyleForm1 page: the rows after Tag (or from PageIndex), NextHref while more remain. */
	static Map<String, Object> page(Request request, ServerStore store, User viewer, String base, String sid, int tab,
			String name, String group, List<Post> posts) {
		int size = request.intParam("PageSize", 0);
		if (size <= 0)
			size = store.communityPageSize;
		int start = Math.max(0, (request.intParam("PageIndex", 1) - 1) * size);
		String tag = request.str("Tag");
		for (int i = 0; i < posts.size() && !tag.isEmpty(); i++) {
			if (posts.get(i).id.equals(tag))
				start = i + 1;
		}
		int end = Math.min(posts.size(), start + size);
		String next = end < posts.size() ? "xaction:byte(" + base + "Api.ashx?actionid=4001&sid=" + sid + "&tab=" + tab + ")" : "";
		Map<String, Object> form = listForm("1", name, group, posts.size(), next);
		for (int i = start; i < end; i++)
			rows(form).add(entry(store, posts.get(i), viewer, base, false));
		return form;
	}

	/** A list form's common fields (StyleFormDeserializer.readCommonListData / readCommonData). */
	static Map<String, Object> listForm(String style, String name, String group, int recordCount, String nextHref) {
		Map<String, Object> form = new LinkedHashMap<>();
		form.put("ID", style);
		form.put("Name", name);
		form.put("GroupIndex", group);
		form.put("RowCol", 1);
		form.put("RecordCount", recordCount);
		form.put("NextHref", nextHref);
		form.put("MoreHref", "");
		form.put("Rows", new ArrayList<Map<String, Object>>());
		return form;
	}

	@SuppressWarnings("unchecked")
	static List<Map<String, Object>> rows(Map<String, Object> form) {
		return (List<Map<String, Object>>) form.get("Rows");
	}

	/** A StyleForm1.DynamicEntity. */
	static Map<String, Object> entry(ServerStore store, Post p, User viewer, String base, boolean detail) {
		String api = base + "Api.ashx?actionid=";
		Map<String, Object> e = new LinkedHashMap<>();
		e.put("Tag", p.id);
		e.put("RDID", p.id);
		e.put("IsDetail", detail ? 1 : 0);
		putUser(store, e, p.uid);
		e.put("Title", p.title);
		e.put("UUID", p.uuid);
		List<Map<String, Object>> imgs = new ArrayList<>();
		for (String key : p.imgKeys) {
			Map<String, Object> img = new LinkedHashMap<>();
			img.put("BigImg", OssActions.objectUrl(key));
			img.put("SmallImg", OssActions.objectUrl(key));
			imgs.add(img);
		}
		e.put("ImgUrls", imgs);
		e.put("DateTime", p.time);
		e.put("PraiseList", praiseRows(store, p, ENTRY_PRAISERS));
		e.put("PraiseNum", p.praiseUids.size());
		e.put("PraiseHref", "xaction:byte(" + api + "4001&rdid=" + p.id + "&show=praise)");
		e.put("HasPraise", viewer != null && p.praiseUids.contains(viewer.uid) ? 1 : 0);
		e.put("Commentlist", commentForm(store, p, viewer, base, detail ? 0 : ENTRY_COMMENTS));
		if (p.rrid > 0)
			e.put("RecordInfo", recordInfo(store, p.rrid));
		e.put("DetailHref", "xaction:byte(" + api + "4001&rdid=" + p.id + ")");
		e.put("OnDeleteClick", viewer != null && viewer.uid.equals(p.uid) ? "xaction:do(" + api + "4014&rdid=" + p.id + ",9)" : "");
		e.put("OnPraiseClick", "xaction:do(" + api + "4011&rdid=" + p.id + ",4)");
		e.put("WebTitle", p.webTitle);
		e.put("WebUrl", p.webUrl);
		e.put("WebType", p.webType);
		return e;
	}

	/**
	 * A RidingItem for a ride (a post's, an upload's answer), in the units Utils.setRecordItem reads: metres,
	 * seconds, m/s, SaveTime the end in epoch ms; the score as the uploaded record holds it.
	 */
	static Map<String, Object> recordInfo(ServerStore store, long rrid) {
		Map<String, Object> record = new LinkedHashMap<>();
		record.put("RRID", rrid);
		for (ServerStore.Ride ride : store.rides) {
			if (ride.id != rrid)
				continue;
			double score = 0;
			if (ride.json != null && !ride.json.isEmpty()) {
				com.google.gson.JsonElement s = com.google.gson.JsonParser.parseString(ride.json).getAsJsonObject().get("score");
				score = s != null && s.isJsonPrimitive() ? s.getAsDouble() : 0;
			}
			record.put("Distance", String.valueOf(ride.meters));
			record.put("DurationTime", String.valueOf(ride.seconds));
			record.put("AverageRate", String.valueOf(ride.speed > 0 ? ride.speed : ride.seconds > 0 ? ride.meters / ride.seconds : 0));
			record.put("Score", String.valueOf(score));
			record.put("SaveTime", String.valueOf(ride.startTime + ride.seconds * 1000));
			record.put("RecordImgThumb", "");
		}
		return record;
	}

	private static void putUser(ServerStore store, Map<String, Object> row, String uid) {
		User u = store.users.get(uid);
		row.put("UID", uid);
		row.put("NickName", u != null ? u.nickName : "");
		row.put("UImg", u != null ? u.img : "");
		row.put("USex", u != null ? u.sex : 0);
		row.put("LevelID", u != null ? u.level : 0);
		row.put("City", u != null ? u.city : "");
	}

	private static List<Map<String, Object>> praiseRows(ServerStore store, Post p, int limit) {
		List<Map<String, Object>> rows = new ArrayList<>();
		for (String uid : p.praiseUids) {
			if (rows.size() >= limit)
				break;
			Map<String, Object> row = new LinkedHashMap<>();
			row.put("Tag", uid);
			putUser(store, row, uid);
			rows.add(row);
		}
		return rows;
	}

	/** StyleForm5: the post's praise users. */
	static Map<String, Object> praiseForm(ServerStore store, Post p, String base, int limit) {
		Map<String, Object> form = new LinkedHashMap<>();
		form.put("ID", "5");
		form.put("Name", "赞");
		form.put("GroupIndex", "0");
		form.put("RDID", p.id);
		form.put("Rows", praiseRows(store, p, limit));
		form.put("PraiseNum", p.praiseUids.size());
		form.put("NextHref", "");
		form.put("OnPraiseClick", "xaction:do(" + base + "Api.ashx?actionid=4011&rdid=" + p.id + ",4)");
		return form;
	}

	/** StyleForm6: the post's newest comments (limit 0: all of them), newest first. */
	static Map<String, Object> commentForm(ServerStore store, Post p, User viewer, String base, int limit) {
		Map<String, Object> form = listForm("6", "评论", "0", p.comments.size(), "");
		form.put("RDID", p.id);
		form.put("OnCommentClick", "xaction:do(" + base + "Api.ashx?actionid=4012&rdid=" + p.id + ",6)");
		for (int i = p.comments.size() - 1; i >= 0 && (limit <= 0 || rows(form).size() < limit); i--)
			rows(form).add(commentRow(store, p, p.comments.get(i), viewer, base));
		return form;
	}

	static Map<String, Object> commentRow(ServerStore store, Post p, Comment c, User viewer, String base) {
		String api = base + "Api.ashx?actionid=";
		User author = store.users.get(c.uid);
		User to = c.toUid != null ? store.users.get(c.toUid) : null;
		Map<String, Object> row = new LinkedHashMap<>();
		row.put("Tag", c.cid);
		row.put("CID", c.cid);
		row.put("UID", c.uid);
		row.put("NickName", author != null ? author.nickName : "");
		row.put("UImg", author != null ? author.img : "");
		row.put("Content", c.content);
		row.put("DateTime", c.time);
		row.put("OnReplyClick", "xaction:do(" + api + "4012&rdid=" + p.id + "&touid=" + c.uid + ",7)");
		boolean mayDelete = viewer != null && (viewer.uid.equals(c.uid) || viewer.uid.equals(p.uid));
		row.put("OnDeleteClick", mayDelete ? "xaction:do(" + api + "4013&cid=" + c.cid + ",8)" : "");
		row.put("ToUserID", to != null ? to.uid : "");
		row.put("ToUserName", to != null ? to.nickName : "");
		return row;
	}

	/** StyleForm7: the banners the store holds. */
	static Map<String, Object> bannerForm(ServerStore store) {
		Map<String, Object> form = listForm("7", "广告", "0", store.banners.size(), "");
		for (ServerStore.Banner b : store.banners) {
			Map<String, Object> row = new LinkedHashMap<>();
			row.put("AdvName", b.name);
			row.put("Href", b.href);
			row.put("ImageUrl", b.imageUrl);
			rows(form).add(row);
		}
		form.put("Interval", 5);
		return form;
	}

	static Post post(ServerStore store, String id) {
		for (Post p : store.posts) {
			if (p.id.equals(id))
				return p;
		}
		return null;
	}

	private static Post requiredPost(Request request, ServerStore store) throws MoveServer.Denied {
		Post post = post(store, MoveServer.required(request, "rdid"));
		if (post == null)
			throw new MoveServer.Denied(MoveServer.REQUEST_ERROR, "动态不存在");
		return post;
	}

	/** NdActionData: Status "1" done / "0" refused, Description, Form with the items given. */
	static Reply doResult(boolean done, String description, List<Map<String, Object>> items) {
		Map<String, Object> form = new LinkedHashMap<>();
		form.put("ID", "");
		form.put("Name", "");
		form.put("Caption", "");
		form.put("Items", items);
		Map<String, Object> data = new LinkedHashMap<>();
		data.put("Status", done ? "1" : "0");
		data.put("Description", description);
		data.put("Form", form);
		return Reply.ok(data);
	}

	/** 4011: state 0 praises, 1 takes the praise back (the state the entry showed before the tap). */
	static Reply praise(Request request, ServerStore store) throws Exception {
		User user = MoveServer.requireUser(request, store);
		Post post = requiredPost(request, store);
		String state = MoveServer.required(request, "state");
		if ("0".equals(state)) {
			if (!post.praiseUids.contains(user.uid)) {
				post.praiseUids.add(0, user.uid);
				tellAuthor(store, post, user, 0, null, request.baseUrl());
			}
		} else if ("1".equals(state)) {
			post.praiseUids.remove(user.uid);
		} else {
			return Reply.error(MoveServer.REQUEST_ERROR, "state 无效");
		}
		List<Map<String, Object>> items = new ArrayList<>();
		items.add(praiseForm(store, post, request.baseUrl(), ENTRY_PRAISERS));
		return doResult(true, "0".equals(state) ? "点赞成功" : "已取消点赞", items);
	}

	/** 4012: a comment (the posted "content", URL-encoded by the app), a reply with touid. */
	static Reply comment(Request request, ServerStore store) throws Exception {
		User user = MoveServer.requireUser(request, store);
		Post post = requiredPost(request, store);
		String content = URLDecoder.decode(request.str("content"), "UTF-8").trim();
		if (content.isEmpty())
			return doResult(false, "评论内容不能为空", new ArrayList<>());
		Comment c = new Comment();
		c.cid = String.valueOf(store.nextCommentId++);
		c.uid = user.uid;
		String toUid = request.param("touid");
		c.toUid = toUid != null && store.users.containsKey(toUid) ? toUid : null;
		c.content = content;
		c.time = System.currentTimeMillis();
		post.comments.add(c);
		tellAuthor(store, post, user, 1, content, request.baseUrl());
		Map<String, Object> form = listForm("6", "评论", "0", post.comments.size(), "");
		form.put("RDID", post.id);
		form.put("OnCommentClick", "xaction:do(" + request.baseUrl() + "Api.ashx?actionid=4012&rdid=" + post.id + ",6)");
		rows(form).add(commentRow(store, post, c, user, request.baseUrl()));
		List<Map<String, Object>> items = new ArrayList<>();
		items.add(form);
		return doResult(true, "评论成功", items);
	}

	/**
	 * Another rider's praise (type 0) or comment (type 1) goes to the post's author as a message
	 * (3011, MsgListActivity): the post's title or first picture beside it, and the post's detail
	 * link, as its entry carries it.
	 */
	private static void tellAuthor(ServerStore store, Post post, User from, int type, String content, String base) {
		if (from.uid.equals(post.uid))
			return;
		ServerStore.Message m = new ServerStore.Message();
		m.toUid = post.uid;
		m.fromUid = from.uid;
		m.type = type;
		m.content = content;
		m.description = post.title;
		m.imgUrl = post.imgKeys.isEmpty() ? "" : OssActions.objectUrl(post.imgKeys.get(0));
		m.detailHref = "xaction:byte(" + base + "Api.ashx?actionid=4001&rdid=" + post.id + ")";
		store.messages.add(m);
	}

	/** 4013: the comment's author or the post's author deletes it. */
	static Reply deleteComment(Request request, ServerStore store) throws Exception {
		User user = MoveServer.requireUser(request, store);
		String cid = MoveServer.required(request, "cid");
		for (Post p : store.posts) {
			for (Comment c : p.comments) {
				if (c.cid.equals(cid)) {
					if (!user.uid.equals(c.uid) && !user.uid.equals(p.uid))
						return doResult(false, "无权删除该评论", new ArrayList<>());
					p.comments.remove(c);
					Map<String, Object> form = listForm("6", "评论", "0", p.comments.size(), "");
					form.put("RDID", p.id);
					List<Map<String, Object>> items = new ArrayList<>();
					items.add(form);
					return doResult(true, "删除成功", items);
				}
			}
		}
		return Reply.error(MoveServer.REQUEST_ERROR, "评论不存在");
	}

	/** 4014: the author deletes the post. */
	static Reply deletePost(Request request, ServerStore store) throws Exception {
		User user = MoveServer.requireUser(request, store);
		Post post = requiredPost(request, store);
		if (!user.uid.equals(post.uid))
			return doResult(false, "无权删除该动态", new ArrayList<>());
		store.posts.remove(post);
		return doResult(true, "删除成功", new ArrayList<>());
	}

	/**
	 * 6001 as ReleaseCommunityHelper posts it: rdtitle and webtitle URL-encoded, imgurlstr the
	 * ";"-joined object keys the OSS stand-in holds, weburl; uuid, rrid and webtype in the URL.
	 * A uuid already published answers its post again. ResultFormData: Status 1 and the new entry
	 * in a form 1; Status 0 when there is nothing to post or a picture was never stored.
	 */
	static Reply release(Request request, ServerStore store) throws Exception {
		User user = MoveServer.requireUser(request, store);
		String uuid = MoveServer.required(request, "uuid");
		Post post = null;
		for (Post p : store.posts) {
			if (uuid.equals(p.uuid))
				post = p;
		}
		if (post == null) {
			List<String> keys = OssActions.storedKeys(store, request.str("imgurlstr"));
			String title = URLDecoder.decode(request.str("rdtitle"), "UTF-8");
			int webType = request.intParam("webtype", 0);
			long rrid = 0;
			try {
				rrid = Long.parseLong(request.str("rrid").trim());
			} catch (NumberFormatException e) {
				rrid = 0;
			}
			if (keys == null)
				return releaseResult(0, "图片上传未完成", null, store, user, request);
			if (title.trim().isEmpty() && keys.isEmpty() && rrid <= 0 && webType != 1)
				return releaseResult(0, "发布内容不能为空", null, store, user, request);
			post = new Post();
			post.id = String.valueOf(store.nextPostId++);
			post.uuid = uuid;
			post.uid = user.uid;
			post.title = title;
			post.time = System.currentTimeMillis();
			post.imgKeys.addAll(keys);
			post.webType = webType;
			post.webTitle = URLDecoder.decode(request.str("webtitle"), "UTF-8");
			post.webUrl = request.str("weburl");
			post.rrid = rrid;
			store.posts.add(post);
		}
		return releaseResult(1, "发布成功", post, store, user, request);
	}

	private static Reply releaseResult(int status, String description, Post post, ServerStore store, User user, Request request) {
		List<Map<String, Object>> items = new ArrayList<>();
		if (post != null) {
			Map<String, Object> form = listForm("1", DYNAMIC_TABS[2], "1", 1, "");
			rows(form).add(entry(store, post, user, request.baseUrl(), false));
			items.add(form);
		}
		Map<String, Object> form = new LinkedHashMap<>();
		form.put("ID", "6001");
		form.put("Name", "");
		form.put("Caption", "");
		form.put("Items", items);
		Map<String, Object> data = new LinkedHashMap<>();
		data.put("Status", status);
		data.put("Description", description);
		data.put("NextUpdateTimeSpan", 0);
		data.put("Form", form);
		return Reply.ok(data);
	}
}
