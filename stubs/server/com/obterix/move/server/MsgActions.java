package com.obterix.move.server;

import com.obterix.move.server.MoveServer.Reply;
import com.obterix.move.server.MoveServer.Request;
import com.obterix.move.server.ServerStore.User;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 3011 message list (MsgListData): what happened to the user since the list was last fetched
 * (praise, comments, new followers; ServerStore.messages), newest first. Each message is handed
 * out once; the app keeps the ones it has seen (msg.MsgDB). The home page counts the ones not yet
 * fetched as DynamicNewNum ({@link #newCount}).
 */
class MsgActions {

	static void register(MoveServer server) {
		server.register(3011, MsgActions::msgList);
	}

	static Reply msgList(Request request, ServerStore store) throws Exception {
		User user = MoveServer.requireUser(request, store);
		List<Map<String, Object>> rows = new ArrayList<>();
		for (ServerStore.Message m : store.messages) {
			if (m.delivered || !m.toUid.equals(user.uid))
				continue;
			m.delivered = true;
			User from = store.users.get(m.fromUid);
			Map<String, Object> item = new LinkedHashMap<>();
			item.put("Type", m.type);
			item.put("UID", m.fromUid);
			item.put("NickName", from != null ? from.nickName : "");
			item.put("UImg", from != null ? from.img : "");
			item.put("Content", m.content);
			item.put("Description", m.description);
			item.put("ImgUrl", m.imgUrl);
			item.put("DetailHref", m.detailHref);
			item.put("CreateTime", String.valueOf(m.time));
			rows.add(0, item);
		}
		Map<String, Object> data = new LinkedHashMap<>();
		data.put("Rows", rows);
		return Reply.ok(data);
	}

	/** messages the user has not fetched yet */
	static int newCount(ServerStore store, User user) {
		int count = 0;
		for (ServerStore.Message m : store.messages) {
			if (!m.delivered && m.toUid.equals(user.uid))
				count++;
		}
		return count;
	}

	/** follow requests waiting for the user's answer (FollowBothListActivity) */
	static int waitingRequests(ServerStore store, User user) {
		int count = 0;
		for (ServerStore.FollowRequest r : store.followRequests) {
			if (r.status == 0 && r.toUid.equals(user.uid))
				count++;
		}
		return count;
	}
}
