package com.obterix.move.server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's own backend (the hosts in RequestConst and SystemConst, "Api.ashx?actionid=N"),
 * which cannot be had. A JDK HTTP server on a free loopback port; the app reaches it through the JVM
 * proxy setting (http.proxyHost/http.proxyPort), so the request URI holds the whole URL with the app's
 * host. Each actionid has one handler (registry below); answers are computed from the request and what
 * {@link ServerStore} holds, in the byte format netprotocol/netreader/NetReader reads: little-endian
 * int32 total length (these 4 bytes included), string state, int32 stateCode, string description,
 * string JSON body, where a string is an int32 byte length and its UTF-8 bytes.
 * <p>
 * Tests: {@code MoveServer s = MoveServer.start(); s.setJvmProxy(); ... s.stop();}
 * Start alone: {@code java -cp <test classes>:<gson> com.obterix.move.server.MoveServer [port]}.
 */
public class MoveServer {

	/** BaseNdData's codes */
	public static final int OK = 10000, SERVER_ERROR = 10001, REQUEST_ERROR = 10002, NOT_LOGGED_IN = 10005, SESSION_OVERDUE = 10006;

	/** One backend action: computes the answer from the request and the store. */
	public interface Action {
		Reply handle(Request request, ServerStore store) throws Exception;
	}

	private static final Gson GSON = new Gson();

	private final HttpServer http;
	private final ExecutorService executor;
	private final ServerStore store = new ServerStore();
	private final Map<Integer, Action> actions = new ConcurrentHashMap<>();
	/** Other paths the app calls (outside web services), keyed by the URL path, e.g. "/maps/api/elevation/json". */
	private final Map<String, Action> paths = new ConcurrentHashMap<>();
	/** Other hosts answered whole, whatever the path (object storage, file and update hosts), keyed by host name. */
	private final Map<String, Action> hosts = new ConcurrentHashMap<>();

	private MoveServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "move-server");
			t.setDaemon(true);
			return t;
		});
		http.setExecutor(executor);
		http.createContext("/", this::serve);
		StartActions.register(this);
		ProfileActions.register(this);
		MsgActions.register(this);
		OssActions.register(this);
		RecordActions.register(this);
		LoginActions.register(this);
		// the trail tab's 4001 pages chain on to the community's
		CommunityActions.register(this);
		ChallengeActions.register(this);
		TopSearchActions.register(this);
		RideActions.register(this);
		RoadActions.register(this);
		SettingsActions.register(this);
		DownloadActions.register(this);
		SimulationActions.register(this);
		LiveActions.register(this);
	}

	/** Starts a server on a free loopback port. */
	public static MoveServer start() throws IOException {
		return start(0);
	}

	public static MoveServer start(int port) throws IOException {
		MoveServer server = new MoveServer(port);
		server.http.start();
		return server;
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public ServerStore getStore() {
		return store;
	}

	/** Points the JVM's HTTP(S) proxy at this server, so the app's URLs reach it. */
	public MoveServer setJvmProxy() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(getPort()));
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", String.valueOf(getPort()));
		return this;
	}

	/** Stops the server and removes the proxy setting if it points here. */
	public void stop() {
		if (String.valueOf(getPort()).equals(System.getProperty("http.proxyPort"))) {
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
			System.clearProperty("https.proxyHost");
			System.clearProperty("https.proxyPort");
		}
		http.stop(0);
		executor.shutdownNow();
	}

	/** Thrown by {@link #requireUser} when a request has no usable session; answered with its reply. */
	public static class Denied extends Exception {
		final Reply reply;

		Denied(int code, String description) {
			super(description);
			reply = Reply.error(code, description);
		}
	}

	/** The session's user: no sessionid gives 10005, an unknown one 10006. */
	public static ServerStore.User requireUser(Request request, ServerStore store) throws Denied {
		String sessionId = request.param("sessionid");
		if (sessionId == null || sessionId.isEmpty())
			throw new Denied(NOT_LOGGED_IN, "请先登录");
		ServerStore.User user = store.userBySession(sessionId);
		if (user == null)
			throw new Denied(SESSION_OVERDUE, "登录已过期，请重新登录");
		return user;
	}

	/** Like requireUser, but no sessionid gives null (anonymous); an unknown one still 10006. */
	public static ServerStore.User optionalUser(Request request, ServerStore store) throws Denied {
		String sessionId = request.param("sessionid");
		return sessionId == null || sessionId.isEmpty() ? null : requireUser(request, store);
	}

	/** A missing parameter: 10002. */
	public static String required(Request request, String name) throws Denied {
		String v = request.param(name);
		if (v == null || v.isEmpty())
			throw new Denied(REQUEST_ERROR, "缺少参数 " + name);
		return v;
	}

	public void register(int actionId, Action action) {
		actions.put(actionId, action);
	}

	/** The action an actionid has so far, or null (a class answering part of an actionid hands the rest on to it). */
	public Action action(int actionId) {
		return actions.get(actionId);
	}

	public void registerPath(String path, Action action) {
		paths.put(path, action);
	}

	public void registerHost(String host, Action action) {
		hosts.put(host.toLowerCase(), action);
	}

	public static void main(String[] args) throws Exception {
		MoveServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("MoveServer listening on 127.0.0.1:" + server.getPort());
		System.out.println("run the app with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + server.getPort());
		// the server's threads are daemons: keep the JVM alive until killed
		Thread.currentThread().join();
	}

	private void serve(HttpExchange exchange) throws IOException {
		try {
			Request request = Request.read(exchange);
			Reply reply;
			Action action;
			if (request.host != null && hosts.containsKey(request.host.toLowerCase())) {
				action = hosts.get(request.host.toLowerCase());
				reply = null;
			} else if (request.path.toLowerCase().endsWith("/api.ashx")) {
				int actionId = request.intParam("actionid", -1);
				action = actions.get(actionId);
				reply = action == null ? Reply.error(REQUEST_ERROR, "unknown actionid " + request.param("actionid")) : null;
			} else {
				action = paths.get(request.path);
				// a path registered with a trailing "/" takes every path under it (e.g. uploaded objects)
				for (Map.Entry<String, Action> e : paths.entrySet()) {
					if (action == null && e.getKey().endsWith("/") && request.path.startsWith(e.getKey()))
						action = e.getValue();
				}
				reply = null;
				if (action == null) {
					send(exchange, 404, "text/plain", ("no stand-in for " + request.uri).getBytes(StandardCharsets.UTF_8), null, 0);
					return;
				}
			}
			if (reply == null) {
				try {
					synchronized (store) {
						reply = action.handle(request, store);
					}
				} catch (Denied e) {
					reply = e.reply;
				} catch (Exception e) {
					e.printStackTrace();
					reply = Reply.error(SERVER_ERROR, String.valueOf(e));
				}
			}
			send(exchange, reply.httpStatus, reply.contentType, reply.bytes(), reply.headers, reply.chunkDelayMs);
		} catch (Exception e) {
			e.printStackTrace();
			send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8), null, 0);
		} finally {
			exchange.close();
		}
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body, Map<String, String> headers, int chunkDelayMs) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		if (headers != null) {
			headers.forEach((k, v) -> exchange.getResponseHeaders().add(k, v));
		}
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			try (OutputStream os = exchange.getResponseBody()) {
				if (chunkDelayMs <= 0) {
					os.write(body);
				}
				// a slow line: 8 KB at a time, so a client sees progress and can stop halfway
				for (int off = 0; chunkDelayMs > 0 && off < body.length; off += 8192) {
					os.write(body, off, Math.min(8192, body.length - off));
					os.flush();
					try {
						Thread.sleep(chunkDelayMs);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		}
	}

	/** Encodes one answer in NetReader's format. */
	public static byte[] encode(String state, int stateCode, String description, String json) {
		byte[][] strings = { utf8(state), utf8(description), utf8(json) };
		int total = 4 + 4 + strings[0].length + 4 + 4 + strings[1].length + 4 + strings[2].length;
		ByteBuffer buf = ByteBuffer.allocate(total).order(ByteOrder.LITTLE_ENDIAN);
		buf.putInt(total);
		buf.putInt(strings[0].length).put(strings[0]);
		buf.putInt(stateCode);
		buf.putInt(strings[1].length).put(strings[1]);
		buf.putInt(strings[2].length).put(strings[2]);
		return buf.array();
	}

	private static byte[] utf8(String s) {
		return s == null ? new byte[0] : s.getBytes(StandardCharsets.UTF_8);
	}

	/** What a handler answers: a protocol answer (state, code, description, JSON body) or raw bytes. */
	public static class Reply {
		int httpStatus = 200;
		String contentType = "application/octet-stream";
		int stateCode;
		String description;
		String json;
		byte[] raw;
		Map<String, String> headers;
		/** > 0: the body is sent 8 KB at a time with this pause between */
		int chunkDelayMs;

		/** stateCode 10000 with the object as the JSON body. */
		public static Reply ok(Object body) {
			Reply r = new Reply();
			r.stateCode = OK;
			r.description = "成功";
			r.json = GSON.toJson(body);
			return r;
		}

		public static Reply error(int stateCode, String description) {
			Reply r = new Reply();
			r.stateCode = stateCode;
			r.description = description;
			r.json = "";
			return r;
		}

		/** A plain (non-protocol) answer, for outside web services. */
		public static Reply raw(String contentType, byte[] body) {
			Reply r = new Reply();
			r.contentType = contentType;
			r.raw = body;
			return r;
		}

		/** A raw answer with another HTTP status (206, 404 ...). */
		public Reply status(int httpStatus) {
			this.httpStatus = httpStatus;
			return this;
		}

		public Reply slow(int chunkDelayMs) {
			this.chunkDelayMs = chunkDelayMs;
			return this;
		}

		public Reply header(String name, String value) {
			if (headers == null)
				headers = new HashMap<>();
			headers.put(name, value);
			return this;
		}

		byte[] bytes() {
			return raw != null ? raw : encode(stateCode == OK ? "ok" : "error", stateCode, description, json);
		}
	}

	/** A request: full URL, query and multipart (or url-encoded) body parameters (case-insensitive names), files. */
	public static class Request {
		public final String method;
		public final URI uri;
		public final String host;
		public final String path;
		public final Map<String, String> params = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
		/** multipart file parts: name -> bytes (file names in fileNames) */
		public final Map<String, byte[]> files = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
		public final Map<String, String> fileNames = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
		/** request headers (first value of each) */
		public final Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
		public final byte[] body;

		Request(String method, URI uri, String hostHeader, byte[] body) {
			this.method = method;
			this.uri = uri;
			this.host = uri.getHost() != null ? uri.getHost() : hostHeader;
			this.path = uri.getRawPath() == null ? "/" : uri.getRawPath();
			this.body = body;
			parseQuery(uri.getRawQuery(), params);
		}

		static Request read(HttpExchange exchange) throws IOException {
			byte[] body = readAll(exchange.getRequestBody());
			Request r = new Request(exchange.getRequestMethod(), exchange.getRequestURI(),
					exchange.getRequestHeaders().getFirst("Host"), body);
			exchange.getRequestHeaders().forEach((k, v) -> {
				if (k != null && !v.isEmpty())
					r.headers.put(k, v.get(0));
			});
			String type = exchange.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
				int b = type.toLowerCase().indexOf("boundary=");
				if (b >= 0)
					r.parseMultipart(type.substring(b + 9).replace("\"", "").trim());
			} else if (type != null && type.toLowerCase().startsWith("application/x-www-form-urlencoded")) {
				parseQuery(new String(body, StandardCharsets.UTF_8), r.params);
			}
			return r;
		}

		public String param(String name) {
			return params.get(name);
		}

		public String header(String name) {
			return headers.get(name);
		}

		/** The parameter, or "" when absent. */
		public String str(String name) {
			String v = params.get(name);
			return v == null ? "" : v;
		}

		public int intParam(String name, int def) {
			try {
				return Integer.parseInt(params.get(name).trim());
			} catch (Exception e) {
				return def;
			}
		}

		/** The app's base URL for this request, e.g. "http://aa.moveapp.example/". */
		public String baseUrl() {
			return (uri.getScheme() != null ? uri.getScheme() : "http") + "://" + host + "/";
		}

		private static void parseQuery(String query, Map<String, String> into) {
			if (query == null)
				return;
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				if (pair.isEmpty() || eq == 0)
					continue;
				String name = eq < 0 ? pair : pair.substring(0, eq);
				String value = eq < 0 ? "" : pair.substring(eq + 1);
				into.put(decode(name), decode(value));
			}
		}

		private static String decode(String s) {
			try {
				return URLDecoder.decode(s, "UTF-8");
			} catch (Exception e) {
				return s;
			}
		}

		/** Parts as download/UploadHelper writes them: --B CRLF headers CRLF CRLF content CRLF ... --B-- */
		private void parseMultipart(String boundary) {
			byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.UTF_8);
			int pos = indexOf(body, delimiter, 0);
			while (pos >= 0) {
				int start = pos + delimiter.length;
				if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-')
					break;
				int next = indexOf(body, delimiter, start);
				if (next < 0)
					break;
				int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.UTF_8), start);
				if (headerEnd > 0 && headerEnd < next) {
					String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
					int contentStart = headerEnd + 4;
					int contentEnd = next;
					if (contentEnd - 2 >= contentStart && body[contentEnd - 2] == '\r' && body[contentEnd - 1] == '\n')
						contentEnd -= 2;
					byte[] content = java.util.Arrays.copyOfRange(body, contentStart, Math.max(contentStart, contentEnd));
					String name = headerValue(headers, "name");
					String fileName = headerValue(headers, "filename");
					if (name != null) {
						if (fileName != null) {
							files.put(name, content);
							fileNames.put(name, fileName);
						} else {
							params.put(name, new String(content, StandardCharsets.UTF_8));
						}
					}
				}
				pos = next;
			}
		}

		private static String headerValue(String headers, String key) {
			java.util.regex.Matcher m = java.util.regex.Pattern.compile("[;\\s]" + key + "=\"([^\"]*)\"").matcher(headers);
			return m.find() ? m.group(1) : null;
		}

		private static int indexOf(byte[] data, byte[] pattern, int from) {
			outer:
			for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
				for (int j = 0; j < pattern.length; j++) {
					if (data[i + j] != pattern[j])
						continue outer;
				}
				return i;
			}
			return -1;
		}

		private static byte[] readAll(InputStream in) throws IOException {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0)
				out.write(buf, 0, n);
			return out.toByteArray();
		}
	}
}
