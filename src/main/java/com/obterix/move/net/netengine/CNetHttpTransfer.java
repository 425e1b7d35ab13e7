package com.obterix.move.net.netengine;

import android.content.Context;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * HTTP 传输引擎(单例)<br>
 * 每个传输一个工作线程，用 HttpURLConnection 完成 GET/POST，结果写入内存(BufferData)或文件(可续传)，
 * 过程通过 MessageHandler 回调: 连接 → HTTP 状态 → [跳转] → 进度/速度 → 完成、错误或取消。
 * 各 net* 方法立即返回会话 id，可用于取消和读取缓存的响应头
 */
public class CNetHttpTransfer {

	private static final int MAX_REDIRECTS = 5;
	private static final int BUFFER_SIZE = 8 * 1024;

	private static CNetHttpTransfer instance;

	private final AtomicInteger sessionIds = new AtomicInteger(0);
	private final Map<Integer, Transfer> transfers = new ConcurrentHashMap<Integer, Transfer>();
	private final Map<Integer, Map<String, List<String>>> headerFields = new ConcurrentHashMap<Integer, Map<String, List<String>>>();

	private volatile int sleepTime = 0;
	private volatile int connectTimeout = ConstantParam.connectTimeout;
	private volatile int readTimeout = ConstantParam.readTimeout;
	private volatile int maxDownPoint = 100;
	private volatile boolean cacheHeaderFields = false;

	private CNetHttpTransfer() {
	}

	public static synchronized CNetHttpTransfer getInstance() {
		if (instance == null) {
			instance = new CNetHttpTransfer();
		}
		return instance;
	}

	/** 每读一片数据后的延时毫秒数 */
	public void setSleepTime(int sleepTime) {
		this.sleepTime = sleepTime;
	}

	public void setConnectTimeout(int connectTimeout) {
		this.connectTimeout = connectTimeout;
	}

	public void setReadTimeout(int readTimeout) {
		this.readTimeout = readTimeout;
	}

	/** 进度回调的满值(如 100 或 1000) */
	public void setMaxDownPoint(int maxDownPoint) {
		this.maxDownPoint = maxDownPoint;
	}

	public void setCacheHeaderFields(boolean cacheHeaderFields) {
		this.cacheHeaderFields = cacheHeaderFields;
	}

	public Map<String, List<String>> getResponseHeaderFields(int sessionId) {
		return headerFields.get(sessionId);
	}

	public void remoreCacheHeaderFields(int sessionId) {
		headerFields.remove(sessionId);
	}

	public void clearCacheHeaderFields() {
		headerFields.clear();
	}

	/** GET 下载到文件，overwrite 为 false 时从已有文件的长度处续传 */
	public int netGetFile(String url, String path, boolean overwrite, HashMap<String, Object> headers, MessageHandler handler, Context context) {
		return start(new Transfer(url, null, null, path, overwrite, null, headers, handler));
	}

	/** GET 下载到内存 */
	public int netGetData(String url, BufferData bufferData, HashMap<String, Object> headers, MessageHandler handler, Context context) {
		return start(new Transfer(url, null, null, null, true, bufferData, headers, handler));
	}

	/** POST 字节数据，结果到内存 */
	public int netPostGetData(String url, byte[] postData, BufferData bufferData, HashMap<String, Object> headers, MessageHandler handler, Context context) {
		return start(new Transfer(url, postData != null ? postData : new byte[0], null, null, true, bufferData, headers, handler));
	}

	/** POST 字节数据，结果写入文件 */
	public int netPostGetFile(String url, byte[] postData, String path, HashMap<String, Object> headers, MessageHandler handler, Context context) {
		return start(new Transfer(url, postData != null ? postData : new byte[0], null, path, true, null, headers, handler));
	}

	/** POST 文件内容，结果到内存 */
	public int netPostFileGetData(String url, String postFile, BufferData bufferData, HashMap<String, Object> headers, MessageHandler handler, Context context) {
		return start(new Transfer(url, null, postFile, null, true, bufferData, headers, handler));
	}

	/**
	 * 取消传输，取消结果通过 handler(为 null 时用发起传输的 handler)的 onProcessCancel 回调
	 */
	public void netCancelTransfer(int sessionId, MessageHandler handler) {
		Transfer transfer = transfers.get(sessionId);
		if (transfer != null) {
			transfer.cancel(handler);
		}
	}

	private int start(Transfer transfer) {
		if (transfer.handler == null || TextUtils.isEmpty(transfer.url)) {
			if (transfer.handler != null) {
				transfer.handler.send(MessageHandler.MSG_PROCESS_ERROR, transfer.sessionId, Constant.PARM_ERROR,
						new IllegalArgumentException("url is empty"));
			}
			return Constant.PARM_ERROR;
		}
		transfers.put(transfer.sessionId, transfer);
		new Thread(transfer, "CNetHttpTransfer-" + transfer.sessionId).start();
		return transfer.sessionId;
	}

	private class Transfer implements Runnable {
		final int sessionId = sessionIds.incrementAndGet();
		final String url;
		final byte[] postData;
		final String postFile;
		final String path;
		final boolean overwrite;
		final BufferData bufferData;
		final HashMap<String, Object> headers;
		final MessageHandler handler;
		// 设置在发起时取下，之后的修改只影响新的传输
		final int sleep = sleepTime, connTimeout = connectTimeout, rdTimeout = readTimeout, points = maxDownPoint;
		final boolean cacheHeaders = cacheHeaderFields;

		volatile boolean cancelled;
		volatile MessageHandler cancelHandler;
		volatile HttpURLConnection connection;

		Transfer(String url, byte[] postData, String postFile, String path, boolean overwrite, BufferData bufferData,
				HashMap<String, Object> headers, MessageHandler handler) {
			this.url = url;
			this.postData = postData;
			this.postFile = postFile;
			this.path = path;
			this.overwrite = overwrite;
			this.bufferData = bufferData;
			this.headers = headers;
			this.handler = handler;
		}

		void cancel(MessageHandler h) {
			cancelHandler = h != null ? h : handler;
			cancelled = true;
			HttpURLConnection conn = connection;
			if (conn != null) {
				try {
					conn.disconnect();
				} catch (Exception e) {
					// 连接已关闭
				}
			}
		}

		private void send(int what, int value, Object obj) {
			handler.send(what, sessionId, value, obj);
		}

		@Override
		public void run() {
			int stage = Constant.CONNECT_ERROR;
			OutputStream out = null;
			InputStream in = null;
			try {
				File file = path != null ? new File(path) : null;
				long offset = 0;
				if (file != null) {
					stage = Constant.FILE_ERROR;
					if (file.exists()) {
						if (overwrite)
							file.delete();
						else
							offset = file.length();
					} else if (file.getParentFile() != null) {
						file.getParentFile().mkdirs();
					}
					stage = Constant.CONNECT_ERROR;
				}
				String current = url;
				boolean post = postData != null || postFile != null;
				int redirects = 0;
				int code;
				HttpURLConnection conn;
				while (true) {
					conn = (HttpURLConnection) new URL(escapeIllegal(current)).openConnection();
					connection = conn;
					conn.setInstanceFollowRedirects(false);
					conn.setConnectTimeout(connTimeout);
					conn.setReadTimeout(rdTimeout);
					if (headers != null) {
						for (Map.Entry<String, Object> entry : headers.entrySet()) {
							if (entry.getKey() != null && entry.getValue() != null)
								conn.setRequestProperty(entry.getKey(), String.valueOf(entry.getValue()));
						}
					}
					if (offset > 0)
						conn.setRequestProperty("Range", "bytes=" + offset + "-");
					try {
						if (post) {
							conn.setRequestMethod("POST");
							conn.setDoOutput(true);
							writeBody(conn);
						} else {
							conn.connect();
						}
					} catch (IOException e) {
						if (cancelled)
							sendCancel();
						else
							send(MessageHandler.MSG_BUILD_CONNECT, Constant.CONNECT_ERROR, null);
						return;
					}
					if (redirects == 0)
						send(MessageHandler.MSG_BUILD_CONNECT, Constant.CORRECT, null);
					stage = Constant.READ_ERROR;
					code = conn.getResponseCode();
					String location = conn.getHeaderField("Location");
					if (code >= 300 && code < 400 && code != 304 && location != null && redirects < MAX_REDIRECTS) {
						current = new URL(new URL(current), location).toString();
						send(MessageHandler.MSG_REDIRECT, 0, current);
						if (code <= 303)
							post = false;
						redirects++;
						conn.disconnect();
						continue;
					}
					break;
				}
				if (cacheHeaders) {
					HashMap<String, List<String>> fields = new HashMap<String, List<String>>();
					for (Map.Entry<String, List<String>> entry : conn.getHeaderFields().entrySet()) {
						if (entry.getKey() != null)
							fields.put(entry.getKey(), new ArrayList<String>(entry.getValue()));
					}
					headerFields.put(sessionId, fields);
				}
				send(MessageHandler.MSG_HTTP_STATUS, code, null);
				if (code == 416 && offset > 0) {
					// 文件已完整下载
					send(MessageHandler.MSG_PROCESS_COMPLETE, Constant.CORRECT, null);
					return;
				}
				if (code >= 400) {
					send(MessageHandler.MSG_PROCESS_ERROR, Constant.CONNECT_ERROR, new IOException("HTTP " + code + " " + current));
					return;
				}
				if (code != HttpURLConnection.HTTP_PARTIAL)
					offset = 0;
				long length = conn.getContentLengthLong();
				long total = length >= 0 ? offset + length : -1;
				if (file != null) {
					File dir = file.getAbsoluteFile().getParentFile();
					if (length > 0 && dir != null && dir.getUsableSpace() < length) {
						send(MessageHandler.MSG_PROCESS_ERROR, Constant.SPACE_INSUFFICIENT, new IOException("no space for " + length + " bytes"));
						return;
					}
					stage = Constant.FILE_ERROR;
					out = new FileOutputStream(file, offset > 0);
				} else {
					out = new ByteArrayOutputStream(length > 0 ? (int) length : BUFFER_SIZE);
				}
				in = conn.getInputStream();
				byte[] buf = new byte[BUFFER_SIZE];
				long done = offset;
				int lastPoint = -1;
				while (!cancelled) {
					stage = Constant.READ_ERROR;
					int n = in.read(buf);
					if (n < 0)
						break;
					stage = Constant.FILE_ERROR;
					out.write(buf, 0, n);
					done += n;
					int point = total > 0 ? (int) (done * points / total) : -1;
					if (point != lastPoint) {
						lastPoint = point;
						send(MessageHandler.MSG_PROCESS_UPDATE, point, null);
						send(MessageHandler.MSG_SPEED, 0, new long[] { done, total });
					}
					if (sleep > 0)
						Thread.sleep(sleep);
				}
				if (cancelled) {
					sendCancel();
					return;
				}
				out.close();
				if (bufferData != null && out instanceof ByteArrayOutputStream)
					bufferData.setByteBuffer(((ByteArrayOutputStream) out).toByteArray());
				if (total < 0)
					send(MessageHandler.MSG_SPEED, 0, new long[] { done, done });
				send(MessageHandler.MSG_PROCESS_COMPLETE, Constant.CORRECT, null);
			} catch (InterruptedException e) {
				sendCancel();
			} catch (IOException e) {
				if (cancelled)
					sendCancel();
				else if (stage == Constant.CONNECT_ERROR)
					send(MessageHandler.MSG_BUILD_CONNECT, Constant.CONNECT_ERROR, null);
				else
					send(MessageHandler.MSG_PROCESS_ERROR, stage, e);
			} catch (Exception e) {
				if (cancelled)
					sendCancel();
				else
					send(MessageHandler.MSG_PROCESS_ERROR, Constant.INTERNAL_ERROR, e);
			} finally {
				transfers.remove(sessionId);
				close(in);
				close(out);
				HttpURLConnection conn = connection;
				if (conn != null)
					conn.disconnect();
			}
		}

		/**
		 * Percent-encodes the characters a URL may not hold raw (e.g. the "|" between points of an
		 * elevation request), as Android's HttpURLConnection does before sending; the JDK's sends
		 * them as they are.
		 */
		private String escapeIllegal(String url) {
			StringBuilder sb = new StringBuilder(url.length());
			for (char c : url.toCharArray()) {
				if (c == '|' || c == ' ' || c == '"' || c == '<' || c == '>' || c == '^' || c == '`' || c == '{' || c == '}' || c == '\\')
					sb.append('%').append(String.format("%02X", (int) c));
				else
					sb.append(c);
			}
			return sb.toString();
		}

		private void writeBody(HttpURLConnection conn) throws IOException {
			OutputStream os = null;
			InputStream fis = null;
			try {
				if (postData != null) {
					conn.setFixedLengthStreamingMode(postData.length);
					os = conn.getOutputStream();
					os.write(postData);
				} else {
					File f = new File(postFile);
					conn.setFixedLengthStreamingMode(f.length());
					os = conn.getOutputStream();
					fis = new FileInputStream(f);
					byte[] buf = new byte[BUFFER_SIZE];
					int n;
					while (!cancelled && (n = fis.read(buf)) > 0) {
						os.write(buf, 0, n);
					}
				}
				os.flush();
			} finally {
				close(fis);
				close(os);
			}
		}

		private void sendCancel() {
			MessageHandler h = cancelHandler != null ? cancelHandler : handler;
			h.send(MessageHandler.MSG_PROCESS_CANCEL, sessionId, 0, null);
		}
	}

	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				// ignore
			}
		}
	}
}
