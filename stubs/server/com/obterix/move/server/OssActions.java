package com.obterix.move.server;

import com.obterix.move.server.MoveServer.Reply;
import com.obterix.move.server.MoveServer.Request;
import com.obterix.move.server.ServerStore.User;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Object upload: 9001 hands out OSS credentials (OssData) and key prefixes, and the object host
 * (the EndPoint, with or without the bucket in front) takes the PUTs the served OSS package sends
 * through the proxy, signed with those credentials, and keeps the objects.
 */
class OssActions {

	static final String ENDPOINT_HOST = "oss.moveapp.example";
	static final String BUCKET = "move-bucket";

	static void register(MoveServer server) {
		server.register(9001, OssActions::ossUpload);
		server.registerHost(ENDPOINT_HOST, OssActions::object);
		server.registerHost(BUCKET + "." + ENDPOINT_HOST, OssActions::object);
	}

	/** 9001: gettype (kind of object), getnum (how many keys): credentials and one key prefix per object. */
	static Reply ossUpload(Request request, ServerStore store) throws Exception {
		User user = MoveServer.requireUser(request, store);
		int type = request.intParam("gettype", -1);
		int num = request.intParam("getnum", -1);
		if (type < 0 || num < 1)
			return Reply.error(MoveServer.REQUEST_ERROR, "gettype/getnum 无效");
		String token = UUID.randomUUID().toString().replace("-", "");
		store.ossTokens.put(token, user.uid);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < num; i++)
			rows.add((type == 9 ? "log/" : "img/") + user.uid + "/" + System.currentTimeMillis() + "_" + i);
		Map<String, Object> data = new LinkedHashMap<>();
		data.put("AccessKeyId", "AK" + user.uid);
		data.put("AccessKeySecret", "SK" + token.substring(0, 8));
		data.put("SecurityToken", token);
		data.put("EndPoint", "http://" + ENDPOINT_HOST);
		data.put("BucketName", BUCKET);
		data.put("SportRecordImgUrl", "http://" + BUCKET + "." + ENDPOINT_HOST + "/");
		data.put("HeaderSaveUrl", "http://" + BUCKET + "." + ENDPOINT_HOST + "/");
		data.put("ResRows", rows);
		return Reply.ok(data);
	}

	/** PUT /key (or GET it back): only with a security token 9001 gave and that user's key id in the signature. */
	static Reply object(Request request, ServerStore store) throws Exception {
		String key = java.net.URLDecoder.decode(request.path.substring(1), "UTF-8");
		if (request.host.toLowerCase().equals(ENDPOINT_HOST) && key.startsWith(BUCKET + "/"))
			key = key.substring(BUCKET.length() + 1);
		String name = BUCKET + "/" + key;
		if ("GET".equals(request.method)) {
			byte[] bytes = store.ossObjects.get(name);
			return bytes == null ? Reply.raw("application/xml", error("NoSuchKey")).status(404)
					: Reply.raw("application/octet-stream", bytes);
		}
		String uid = store.ossTokens.get(request.header("x-oss-security-token"));
		String auth = request.header("Authorization");
		if (uid == null || auth == null || !auth.startsWith("OSS AK" + uid + ":"))
			return Reply.raw("application/xml", error("AccessDenied")).status(403).header("x-oss-request-id", requestId());
		store.ossObjects.put(name, request.body);
		String md5 = hex(MessageDigest.getInstance("MD5").digest(request.body));
		return Reply.raw("application/xml", new byte[0]).header("ETag", "\"" + md5.toUpperCase() + "\"")
				.header("x-oss-request-id", requestId());
	}

	private static byte[] error(String code) {
		return ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>" + code + "</Code><Message>" + code
				+ "</Message><RequestId>" + requestId() + "</RequestId><HostId>" + ENDPOINT_HOST + "</HostId></Error>")
				.getBytes(StandardCharsets.UTF_8);
	}

	private static String requestId() {
		return UUID.randomUUID().toString().replace("-", "").toUpperCase();
	}

	private static String hex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes)
			sb.append(String.format("%02x", b));
		return sb.toString();
	}
}
