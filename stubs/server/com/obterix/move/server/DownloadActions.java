package com.obterix.move.server;

import com.obterix.move.server.MoveServer.Reply;
import com.obterix.move.server.MoveServer.Request;
import com.obterix.move.server.ServerStore.User;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Downloads, the update check and the log upload: the download host serves the store's files
 * with Content-Length and byte ranges (so a paused download resumes); the update service
 * (UpdateObserver's XML GET) offers the store's version when it is newer than the one the app
 * sends; 4003 takes the OSS keys of uploaded logs.
 */
class DownloadActions {

	static final String FILE_HOST = "dl.moveapp.example";
	static final String UPDATE_HOST = "au.update-service.example";

	static void register(MoveServer server) {
		server.registerHost(FILE_HOST, DownloadActions::file);
		server.registerHost(UPDATE_HOST, DownloadActions::update);
		server.register(4003, DownloadActions::uploadLog);
	}

	/** GET a served file, whole (200) or from "Range: bytes=N-" (206); 416 past its end, 404 unknown. */
	static Reply file(Request request, ServerStore store) throws Exception {
		byte[] bytes = store.downloadFiles.get(request.path);
		if (bytes == null)
			return Reply.raw("text/plain", ("no file " + request.path).getBytes(StandardCharsets.UTF_8)).status(404);
		String name = request.path.substring(request.path.lastIndexOf('/') + 1);
		Matcher range = Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(String.valueOf(request.header("Range")));
		Reply reply;
		if (range.matches()) {
			int from = Integer.parseInt(range.group(1));
			int to = range.group(2).isEmpty() ? bytes.length - 1 : Math.min(bytes.length - 1, Integer.parseInt(range.group(2)));
			if (from >= bytes.length)
				return Reply.raw("text/plain", new byte[0]).status(416).header("Content-Range", "bytes */" + bytes.length);
			reply = Reply.raw("application/octet-stream", Arrays.copyOfRange(bytes, from, to + 1)).status(206)
					.header("Content-Range", "bytes " + from + "-" + to + "/" + bytes.length);
		} else {
			reply = Reply.raw("application/octet-stream", bytes);
		}
		return reply.header("Accept-Ranges", "bytes").header("Content-Disposition", "attachment; filename=\"" + name + "\"")
				.slow(store.downloadChunkDelayMs);
	}

	/**
	 * The update check: mt, version, packageid, channelid. status/code 0 with the offered version's
	 * file and notes when it is newer than "version", 0 with no file when not; 1 when a parameter lacks.
	 */
	static Reply update(Request request, ServerStore store) throws Exception {
		String version = request.str("version");
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<root>");
		if (version.isEmpty() || request.str("packageid").isEmpty() || request.str("mt").isEmpty()) {
			xml.append("<status><code>1</code><message>缺少参数</message></status>");
		} else {
			boolean newer = compareVersions(store.offeredVersion, version) > 0;
			xml.append("<status><code>0</code></status><data><returndata>");
			xml.append("<filelist><file>").append(newer ? "http://" + FILE_HOST + store.offeredFile : "").append("</file></filelist>");
			xml.append("<content>").append(newer ? escape(store.offeredContent) : "").append("</content>");
			xml.append("<version>").append(newer ? store.offeredVersion : version).append("</version>");
			xml.append("</returndata></data>");
		}
		xml.append("</root>");
		return Reply.raw("text/xml; charset=utf-8", xml.toString().getBytes(StandardCharsets.UTF_8));
	}

	/** Dotted versions compared part by part as numbers ("1.10" > "1.9"; missing parts are 0). */
	static int compareVersions(String a, String b) {
		String[] pa = a.trim().split("\\."), pb = b.trim().split("\\.");
		for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
			long x = i < pa.length ? number(pa[i]) : 0, y = i < pb.length ? number(pb[i]) : 0;
			if (x != y)
				return x > y ? 1 : -1;
		}
		return 0;
	}

	private static long number(String s) {
		String digits = s.replaceAll("\\D.*$", "");
		return digits.isEmpty() ? 0 : Long.parseLong(digits);
	}

	/** 4003: "fileurls", OSS keys joined by ";", each an object the user put; Status 1 when all are there. */
	static Reply uploadLog(Request request, ServerStore store) throws Exception {
		User user = MoveServer.requireUser(request, store);
		String urls = MoveServer.required(request, "fileurls");
		ServerStore.LogUpload upload = new ServerStore.LogUpload();
		upload.uid = user.uid;
		for (String key : urls.split(";")) {
			if (key.isEmpty())
				continue;
			if (!store.ossObjects.containsKey(key))
				return result(0, "文件未上传: " + key);
			upload.fileUrls.add(key);
		}
		store.logUploads.add(upload);
		return result(1, "已收到 " + upload.fileUrls.size() + " 个日志");
	}

	private static Reply result(int status, String description) {
		Map<String, Object> data = new LinkedHashMap<>();
		data.put("Status", status);
		data.put("Description", description);
		return Reply.ok(data);
	}

	private static String escape(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
