package com.obterix.move.server;

import com.obterix.move.server.MoveServer.Reply;
import com.obterix.move.server.MoveServer.Request;
import com.obterix.move.server.ServerStore.User;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Object upload: 9001 hands out OSS credentials and object names (OssData) for the kind of picture
 * asked (gettype: 1 avatar, 6 background, others plain uploads); the served OSS package then PUTs
 * each object to the endpoint, which reaches this server through the proxy and is kept in
 * ServerStore.ossObjects; a GET of the object's URL returns it. The avatar and background names
 * are remembered so that 2002 (uimg=1 / pchimg=1) can take them.
 */
class OssActions {

	static final String ENDPOINT = "http://oss.moveapp.example";
	static final String BUCKET = "move";
	static final String PREFIX = "/upload/";

	static void register(MoveServer server) {
		server.register(9001, OssActions::credentials);
		server.registerPath(PREFIX, OssActions::object);
	}

	static String objectUrl(String key) {
		return ENDPOINT + "/" + key;
	}

	/** 9001: getnum object names under upload/<kind>/<uid>/ with short-lived credentials. */
	static Reply credentials(Request request, ServerStore store) throws Exception {
		User user = MoveServer.requireUser(request, store);
		int type = request.intParam("gettype", -1);
		int num = request.intParam("getnum", 1);
		if (type < 0 || num < 1 || num > 9)
			return Reply.error(MoveServer.REQUEST_ERROR, "gettype / getnum 无效");
		String kind = type == 1 ? "header" : type == 6 ? "background" : "type" + type;
		List<String> keys = new ArrayList<>();
		for (int i = 0; i < num; i++)
			keys.add(PREFIX.substring(1) + kind + "/" + user.uid + "/" + UUID.randomUUID().toString().replace("-", "") + ".jpg");
		if (type == 1)
			store.pendingAvatars.put(user.uid, keys.get(0));
		else if (type == 6)
			store.pendingBackgrounds.put(user.uid, keys.get(0));
		Map<String, Object> data = new LinkedHashMap<>();
		data.put("AccessKeyId", "STS." + user.uid);
		data.put("AccessKeySecret", UUID.randomUUID().toString().replace("-", ""));
		data.put("SecurityToken", UUID.randomUUID().toString());
		data.put("EndPoint", ENDPOINT);
		data.put("BucketName", BUCKET);
		data.put("HeaderSaveUrl", type == 1 ? objectUrl(keys.get(0)) : "");
		data.put("ResRows", keys);
		return Reply.ok(data);
	}

	/** PUT keeps the object (answered with its ETag as OSS does), GET returns it, 404 when absent. */
	static Reply object(Request request, ServerStore store) throws Exception {
		String key = request.path.substring(1);
		if ("PUT".equals(request.method)) {
			store.ossObjects.put(key, request.body);
			StringBuilder etag = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(request.body))
				etag.append(String.format("%02X", b));
			return Reply.raw("application/xml", new byte[0])
					.header("ETag", "\"" + etag + "\"")
					.header("x-oss-request-id", UUID.randomUUID().toString().replace("-", ""));
		}
		byte[] data = store.ossObjects.get(key);
		if (data == null) {
			Reply r = Reply.raw("application/xml", ("<Error><Code>NoSuchKey</Code><Key>" + key + "</Key></Error>").getBytes("UTF-8"));
			r.httpStatus = 404;
			return r;
		}
		return Reply.raw("image/jpeg", data);
	}
}
