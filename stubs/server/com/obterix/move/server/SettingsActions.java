package com.obterix.move.server;

import com.obterix.move.server.MoveServer.Reply;
import com.obterix.move.server.MoveServer.Request;
import com.obterix.move.server.ServerStore.User;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Settings and web pages: 2006 push switch (ResultData), and the app's Views/ pages
 * (RequestConst: feedback, error help, the kubi shop and its detail and help pages), small HTML
 * made for the session's user with the in-app links (xaction hrefs) such pages carry.
 */
class SettingsActions {

	/** Views/ pages the app opens: path → title. */
	static final Map<String, String> PAGES = new LinkedHashMap<>();
	static {
		PAGES.put("/Views/YJ/ProductFeedBack.aspx", "意见反馈");
		PAGES.put("/Views/MX/AbnormalHelp.html", "异常说明");
		PAGES.put("/Views/Imall.aspx", "兑换");
		PAGES.put("/Views/income/detail.aspx", "萌币明细");
		PAGES.put("/Views/income/help.html", "如何赚萌币");
	}

	static void register(MoveServer server) {
		server.register(2006, SettingsActions::pushSwitch);
		for (String path : PAGES.keySet())
			server.registerPath(path, SettingsActions::page);
	}

	/** 2006: status=1|0 for the session's user (imei required); Status 1 and a description when stored. */
	static Reply pushSwitch(Request request, ServerStore store) throws Exception {
		User user = MoveServer.requireUser(request, store);
		MoveServer.required(request, "imei");
		String status = MoveServer.required(request, "status");
		if (!status.equals("1") && !status.equals("0"))
			return Reply.error(MoveServer.REQUEST_ERROR, "status 无效");
		boolean on = status.equals("1");
		store.pushOn.put(user.uid, on);
		Map<String, Object> data = new LinkedHashMap<>();
		data.put("Status", 1);
		data.put("Success", 1);
		data.put("Description", on ? "消息推送已开启" : "消息推送已关闭");
		return Reply.ok(data);
	}

	/**
	 * A Views/ page: its title, the session user's name (or a login hint), and links to the
	 * user's own center, ride records, the other pages (aspx) and a search; 403 with an
	 * overdue session.
	 */
	static Reply page(Request request, ServerStore store) throws Exception {
		String sessionId = request.param("sessionid");
		User user = sessionId == null || sessionId.isEmpty() ? null : store.userBySession(sessionId);
		if (user == null && sessionId != null && !sessionId.isEmpty())
			return Reply.raw("text/html; charset=utf-8", html("登录已过期", "<p>请重新登录</p>")).status(403);
		String title = PAGES.get(request.path);
		StringBuilder body = new StringBuilder();
		body.append("<p>").append(user != null ? escape(user.nickName) + "，你好" : "登录后查看").append("</p>\n");
		if (user != null) {
			body.append("<a href=\"xaction:go(").append(user.uid).append(",1)\">我的主页</a>\n");
			body.append("<a href=\"xaction:go(").append(user.uid).append(",3)\">骑行记录</a>\n");
		}
		for (Map.Entry<String, String> e : PAGES.entrySet()) {
			if (!e.getKey().equals(request.path))
				body.append("<a href=\"xaction:aspx(").append(request.baseUrl()).append(e.getKey().substring(1))
						.append(")\">").append(e.getValue()).append("</a>\n");
		}
		body.append("<a href=\"xaction:search(").append(java.net.URLEncoder.encode(title, "UTF-8")).append(")\">搜索</a>\n");
		return Reply.raw("text/html; charset=utf-8", html(title, body.toString()));
	}

	private static byte[] html(String title, String body) {
		return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + escape(title) + "</title></head><body>\n"
				+ "<h1>" + escape(title) + "</h1>\n" + body + "</body></html>").getBytes(StandardCharsets.UTF_8);
	}

	private static String escape(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
