package com.obterix.move.server;

import com.obterix.move.server.MoveServer.Reply;
import com.obterix.move.server.MoveServer.Request;
import com.obterix.move.server.ServerStore.User;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Object upload: 9001 hands out OSS credentials and object names (OssData) in the folder of the kind
 * asked (gettype, as upload/OssHelper numbers them); the served OSS package then PUTs each object,
 * signed with those credentials, to the endpoint (bucket in the host or in the path), which reaches
 * this server through the proxy; the object is kept in ServerStore.ossObjects under its key, and a
 * GET of its URL returns it. The avatar and background names are remembered so that 2002
 * (uimg=1 / pchimg=1) can take them.
 */
class OssActions {

	static final String ENDPOINT_HOST = "oss.moveapp.example";
	static final String BUCKET = "move-bucket";
	/** folders by gettype: OssHelper's GET_TYPE_* */
	private static final String[] FOLDERS = { "none", "header", "riding", "dynamic", "adv", "fleet", "background", "other", "log", "road" };

	static void register(MoveServer server) {
		server.register(9001, OssActions::credentials);
		server.registerHost(ENDPOINT_HOST, OssActions::object);
		server.registerHost(BUCKET + "." + ENDPOINT_HOST, OssActions::object);
	}

	static String objectUrl(String key) {
		return "http://" + BUCKET + "." + ENDPOINT_HOST + "/" + key;
	}

	/** 9001: getnum object names under <folder>/<uid>/ with short-lived credentials. */
	static Reply credentials(Request request, ServerStore store) throws Exception {
		User user = MoveServer.requireUser(request, store);
		int type = request.intParam("gettype", -1);
		int num = request.intParam("getnum", 1);
		if (type < 0 || type >= FOLDERS.length || num < 1 || num > 9)
			return Reply.error(MoveServer.REQUEST_ERROR, "gettype / getnum 无效");
		List<String> keys = new ArrayList<>();
		for (int i = 0; i < num; i++)
			keys.add(FOLDERS[type] + "/" + user.uid + "/" + UUID.randomUUID().toString().replace("-", ""));
		if (type == 1)
			store.pendingAvatars.put(user.uid, keys.get(0));
		else if (type == 6)
			store.pendingBackgrounds.put(user.uid, keys.get(0));
		String token = UUID.randomUUID().toString().replace("-", "");
		store.ossTokens.put(token, user.uid);
		Map<String, Object> data = new LinkedHashMap<>();
		data.put("AccessKeyId", "AK" + user.uid);
		data.put("AccessKeySecret", "SK" + token.substring(0, 8));
		data.put("SecurityToken", token);
		data.put("EndPoint", "http://" + ENDPOINT_HOST);
		data.put("BucketName", BUCKET);
		data.put("SportRecordImgUrl", objectUrl(""));
		data.put("HeaderSaveUrl", objectUrl(""));
		data.put("ResRows", keys);
		return Reply.ok(data);
	}

	/** PUT /key (only with a security token 9001 gave and that user's key id in the signature), or GET it back. */
	static Reply object(Request request, ServerStore store) throws Exception {
		String key = URLDecoder.decode(request.path.substring(1), "UTF-8");
		if (key.startsWith(BUCKET + "/"))
			key = key.substring(BUCKET.length() + 1);
		if ("GET".equals(request.method)) {
			byte[] bytes = store.ossObjects.get(key);
			return bytes == null ? Reply.raw("application/xml", error("NoSuchKey")).status(404)
					: Reply.raw("application/octet-stream", bytes);
		}
		String uid = store.ossTokens.get(request.header("x-oss-security-token"));
		String auth = request.header("Authorization");
		if (uid == null || auth == null || !auth.startsWith("OSS AK" + uid + ":"))
			return Reply.raw("application/xml", error("AccessDenied")).status(403).header("x-oss-request-id", requestId());
		store.ossObjects.put(key, request.body);
		StringBuilder md5 = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(request.body))
			md5.append(String.format("%02X", b));
		return Reply.raw("application/xml", new byte[0]).header("ETag", "\"" + md5 + "\"")
				.header("x-oss-request-id", requestId());
	}

	/** The keys of a ";"-joined list, or null when one names no stored object. */
	static List<String> storedKeys(ServerStore store, String joined) {
		List<String> keys = new ArrayList<>();
		for (String key : joined.split(";")) {
			if (key.trim().isEmpty())
				continue;
			if (!store.ossObjects.containsKey(key.trim()))
				return null;
			keys.add(key.trim());
		}
		return keys;
	}

	private static byte[] error(String code) {
		return ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>" + code + "</Code><Message>" + code
				+ "</Message><RequestId>" + requestId() + "</RequestId><HostId>" + ENDPOINT_HOST + "</HostId></Error>")
				.getBytes(StandardCharsets.UTF_8);
	}

	private static String requestId() {
		return UUID.randomUUID().toString().replace("-", "").toUpperCase();
	}
}
