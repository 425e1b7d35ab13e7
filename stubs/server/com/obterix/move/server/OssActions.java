package com.obterix.move.server;

import com.obterix.move.server.MoveServer.Reply;
import com.obterix.move.server.MoveServer.Request;
import com.obterix.move.server.ServerStore.OssGrant;
import com.obterix.move.server.ServerStore.User;

import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Object upload: 9001 hands out upload rights (OssData: a temporary key and token, the endpoint,
 * the bucket and the object keys, ResRows), and the OSS endpoint's host stores what the served OSS
 * package puts there (PUT, checked against the grant) and serves it back (GET). The endpoint is a
 * host of its own that is no aliyuncs name, so the OSS package addresses it as a custom domain:
 * http://host/objectKey.
 */
class OssActions {

	/** Folder of the object keys per gettype (upload/OssHelper's GET_TYPE_*). */
	private static final String[] FOLDERS = { "other", "header", "record", "dynamic", "adv", "fleet", "background", "other", "log", "road" };

	static void register(MoveServer server) {
		server.register(9001, OssActions::uploadRights);
		server.registerHost(URI.create(server.getStore().ossEndPoint).getHost(), OssActions::object);
	}

	/** 9001: gettype picks the folder, getnum (1 to 9) the number of object keys. */
	static Reply uploadRights(Request request, ServerStore store) throws Exception {
		User user = MoveServer.requireUser(request, store);
		int type = request.intParam("gettype", -1);
		int num = request.intParam("getnum", -1);
		if (type < 0 || type >= FOLDERS.length || num < 1 || num > 9)
			return Reply.error(MoveServer.REQUEST_ERROR, "gettype 或 getnum 无效");
		OssGrant grant = new OssGrant();
		grant.uid = user.uid;
		grant.accessKeyId = "STS." + UUID.randomUUID().toString().replace("-", "").substring(0, 16);
		grant.accessKeySecret = UUID.randomUUID().toString().replace("-", "");
		grant.securityToken = UUID.randomUUID().toString().replace("-", "");
		for (int i = 0; i < num; i++)
			grant.keys.add(FOLDERS[type] + "/" + user.uid + "/" + UUID.randomUUID().toString().replace("-", "") + ".jpg");
		store.ossGrants.add(grant);

		Map<String, Object> data = new LinkedHashMap<>();
		data.put("AccessKeyId", grant.accessKeyId);
		data.put("AccessKeySecret", grant.accessKeySecret);
		data.put("SecurityToken", grant.securityToken);
		data.put("EndPoint", store.ossEndPoint);
		data.put("BucketName", store.ossBucket);
		data.put("ResRows", new ArrayList<>(grant.keys));
		data.put("HeaderSaveUrl", objectUrl(store, grant.keys.get(0)));
		data.put("SportRecordImgUrl", objectUrl(store, grant.keys.get(0)));
		return Reply.ok(data);
	}

	/** The URL an object is served under. */
	static String objectUrl(ServerStore store, String key) {
		return store.ossEndPoint + "/" + key;
	}

	/**
	 * The endpoint host: PUT stores the body under the key when the request carries a granted
	 * token and key id ("Authorization: OSS keyId:signature") for that key; GET returns it.
	 * Errors are OSS's XML answers.
	 */
	static Reply object(Request request, ServerStore store) throws Exception {
		String key = URLDecoder.decode(request.path.substring(1), "UTF-8");
		if ("PUT".equals(request.method)) {
			String token = request.header("x-oss-security-token");
			String auth = request.header("Authorization");
			OssGrant grant = null;
			for (OssGrant g : store.ossGrants) {
				if (g.securityToken.equals(token) && auth != null && auth.startsWith("OSS " + g.accessKeyId + ":") && g.keys.contains(key))
					grant = g;
			}
			if (grant == null)
				return ossError(403, "AccessDenied", "The token or key is not granted for " + key);
			store.ossObjects.put(key, request.body);
			return Reply.raw("text/plain", new byte[0])
					.header("ETag", "\"" + UUID.nameUUIDFromBytes(request.body).toString().replace("-", "").toUpperCase() + "\"")
					.header("x-oss-request-id", UUID.randomUUID().toString().replace("-", ""));
		}
		byte[] data = store.ossObjects.get(key);
		if (data == null)
			return ossError(404, "NoSuchKey", "The specified key does not exist.");
		return Reply.raw("image/jpeg", data);
	}

	private static Reply ossError(int status, String code, String message) {
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>" + code + "</Code><Message>" + message
				+ "</Message><RequestId>" + UUID.randomUUID().toString().replace("-", "") + "</RequestId></Error>";
		Reply reply = Reply.raw("application/xml", xml.getBytes(StandardCharsets.UTF_8));
		reply.httpStatus = status;
		return reply;
	}

	/** Object keys of a ";"-joined list (what UploadPicHelper reports) that the store holds; null when one is missing. */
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
}
