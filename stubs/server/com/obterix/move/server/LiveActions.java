package com.obterix.move.server;

import com.obterix.move.server.MoveServer.Reply;
import com.obterix.move.server.MoveServer.Request;
import com.obterix.move.server.ServerStore.Live;
import com.obterix.move.server.ServerStore.User;

import java.util.LinkedHashMap;
import java.util.Map;

/** Lives: 3062 a live's chat tribe (LiveTribeData) for the rider who asks (ruid). */
class LiveActions {

	static void register(MoveServer server) {
		server.register(3062, LiveActions::liveTribe);
	}

	/**
	 * 3062: liveid and ruid (a rider the store holds) required, 10002 otherwise or for an unknown
	 * live; the live's tribe, url and its owner's name, avatar and sex. The asking rider is noted
	 * among the live's viewers.
	 */
	static Reply liveTribe(Request request, ServerStore store) throws Exception {
		String liveId = MoveServer.required(request, "liveid");
		String ruid = MoveServer.required(request, "ruid");
		if (!store.users.containsKey(ruid))
			return Reply.error(MoveServer.REQUEST_ERROR, "ruid 无效");
		Live live = null;
		for (Live l : store.lives) {
			if (l.id.equals(liveId))
				live = l;
		}
		User owner = live == null ? null : store.users.get(live.ownerUid);
		if (owner == null)
			return Reply.error(MoveServer.REQUEST_ERROR, "直播不存在");
		if (!live.viewers.contains(ruid))
			live.viewers.add(ruid);
		Map<String, Object> data = new LinkedHashMap<>();
		data.put("LiveID", live.id);
		data.put("TribeId", String.valueOf(live.tribeId));
		data.put("UImg", owner.img);
		data.put("LiveUID", owner.uid);
		data.put("USex", owner.sex);
		data.put("LiveUrl", live.url);
		data.put("NickName", owner.nickName);
		return Reply.ok(data);
	}
}
