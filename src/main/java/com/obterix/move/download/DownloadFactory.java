/*
 * Provides static helpers and base types for HTTP downloads built on CNetHttpTransfer. A static
 * initializer starts a background HandlerThread, and myLooper hands its looper to DownloadUtils
 * subclasses, falling back to the main looper. The helpers turn query strings or maps into
 * NameValuePair lists, read a response's content type, and cancel sessions. They also manage
 * response headers cached in CNetHttpTransfer and copy Set-Cookie values into the WebView
 * CookieManager. DownloadUtils holds per-instance timeouts, upload bytes, properties and an
 * interval value, and declares the sync and async fetches that subclasses implement, with results
 * reported through DownloadCallBack.
 */
package com.obterix.move.download;

import android.content.Context;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.obterix.move.net.netengine.BufferData;
import com.obterix.move.net.netengine.CNetHttpTransfer;
import com.obterix.move.util.Log;
import com.obterix.move.util.StringUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.Document;

@SuppressWarnings("deprecation")
public class DownloadFactory {

	private static Looper looper;
	
	private static boolean isCacheHeaderFields;

	static {
		// getLooper waits until the started thread has prepared its looper, so looper is set when
		// class initialization completes.
		HandlerThread ht = new HandlerThread("download_factory");
		ht.start();
		looper = ht.getLooper();
	}

	/** 取消连接 */
	public static void cancelDownload(int sessionId) {
		// Besides cancelling this session, it clears cached header fields and zeroes the sleep
		// time through calls that take no session id.
		CNetHttpTransfer.getInstance().netCancelTransfer(sessionId, null);
		CNetHttpTransfer.getInstance().clearCacheHeaderFields();
		CNetHttpTransfer.getInstance().setSleepTime(0);
	}
	
	public static Looper myLooper() {
		return looper == null ? Looper.getMainLooper() : looper;
	}
	
	/**
	 * get 请求，获取请求参数
	 * 
	 * @param url
	 * @return
	 */
	public static List<NameValuePair> getPostParams(String url) {
		List<NameValuePair> nvps = null;
		// Only a '?' after index 0 counts; a URL with no '?' or a leading '?' returns null, not an
		// empty list.
		int indexOf = url.indexOf('?');
		if (indexOf > 0) {
			nvps = new ArrayList<NameValuePair>();
			String paramString = url.substring(indexOf + 1);
			String[] split = paramString.split("&");
			for (int i = 0; i < split.length; i++) {
				indexOf = split[i].indexOf('=');
				// Empty segments, as from "a=1&&b=2", and segments without '=' are skipped; for
				// "u?x=1&y=&z" the result is x="1", y="".
				if (StringUtil.isEmpty(split[i]) || indexOf == -1) {
					continue;
				}
				// Splits on the first '=', so "k=a=b" gives key "k" and value "a=b"; values are
				// not URL-decoded.
				nvps.add(new BasicNameValuePair(split[i]
						.substring(0, indexOf), split[i]
						.substring(indexOf + 1)));
			}
		}
		return nvps;
	}

	/**
	 * 參數轉換
	 * 
	 * @param params
	 * @return
	 */
	public static List<NameValuePair> getPostParams(Map<String, String> params) {
		List<NameValuePair> nvps = null;
		// A null or empty map yields null rather than an empty list.
		if (params != null && params.size() != 0) {
			nvps = new ArrayList<NameValuePair>();
			Set<Entry<String, String>> entrySet = params.entrySet();
			for (Entry<String, String> entry : entrySet) {
				nvps.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
			}
		}
		return nvps;
	}

	/**
	 * 得到 response 的内容类型
	 * @param response
	 * @return
	 */
	public static String getContentType(HttpResponse response) {
		String type = null;
		// Returns null if the response, its entity or its Content-Type header is missing.
		if (response != null && response.getEntity() != null) {
			Header contentType = response.getEntity().getContentType();
			if (contentType != null) {
				type = contentType.getValue();
			}
		}
		return type;
	}

	/**
	 * Volatile so that the double-checked locking below publishes a fully built instance to other
	 * threads.
	 */
	private static volatile DocumentBuilder documentBuilder;

	/**
	 * 获取DocumentBuilder
	 * 
	 * @return
	 */
	private static DocumentBuilder getDocumentBuilder() {
		// Builds one shared builder lazily; if creation throws, the field stays null and the next
		// call tries again.
		if (documentBuilder == null) {
			synchronized (DownloadFactory.class) {
				if (documentBuilder == null) {
					try {
						DocumentBuilderFactory dbf = DocumentBuilderFactory
								.newInstance();
						// 禁止解析外部实体
						try {
							// Turns off external general and parameter entity resolution; if the
							// factory rejects a feature, the error is logged and a builder is
							// still created.
							dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
							dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
						} catch (Exception e) {
							Log.e(e);
						}
						DocumentBuilder db = dbf.newDocumentBuilder();
						documentBuilder = db;
					} catch (Exception e) {
						Log.e(e);
					}
				}
			}
		};
		return documentBuilder;
	}
	
	/**
	 * 设置缓存heade
	 * @param isCacheParam
	 */
	public static void setCacheHeaderFirelds(boolean isCacheParam) {
		// Stored locally and pushed to the transfer layer, which does the actual header caching.
		isCacheHeaderFields = isCacheParam;
		CNetHttpTransfer.getInstance().setCacheHeaderFields(isCacheHeaderFields);
	}
	
	public static void clearCacheHeaderFields() {
		CNetHttpTransfer.getInstance().clearCacheHeaderFields();
	}
	
	/**
	 * 获取连接返回的HeaderFields
	 * @param sessionId
	 * @return
	 */
	public static HashMap<String, List<String>> getResponseHeaderFields(int sessionId) {
		// Always returns a non-null copy, which is empty when no headers are cached or the lookup
		// throws.
		HashMap<String,List<String>> cookieMap = new HashMap<String,List<String>>();
		try {
			Map<String, List<String>> tempMap = CNetHttpTransfer.getInstance().getResponseHeaderFields(sessionId);
			if(tempMap != null && !tempMap.isEmpty()) {
				cookieMap.putAll(tempMap);
			}
			
		} catch (Exception e){
			e.printStackTrace();
		}
		return cookieMap;
	}
	
	public static void syncCookie(Context context, String url, List<Object> valueList) {
		if(!TextUtils.isEmpty(url) && valueList != null && !valueList.isEmpty()) {
			// Syncs before and after setting cookies so the WebView cookie store matches on both
			// sides.
			CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(context);
			cookieSyncManager.sync();
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.setAcceptCookie(true); 
			for(Object val : valueList) {
				if(val != null) {
					// Each non-null value's toString becomes one cookie string set for the url.
					cookieManager.setCookie(url, val.toString()); 
				}
				
			}
			cookieSyncManager.sync();
		}
	}
	
	public static void syncCookie(Context context, String url, int sessionId) {
		if(!TextUtils.isEmpty(url)) {
			CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(context);
			cookieSyncManager.sync();
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.setAcceptCookie(true); 
		
			HashMap<String, List<String>> HeaderMap = getResponseHeaderFields(sessionId);
			if(HeaderMap != null && !HeaderMap.isEmpty()) {
				for (Entry<String, List<String>> entry : HeaderMap.entrySet()) {
					String key = entry.getKey();
			    	// Matches the header name case-insensitively, so "Set-Cookie" and "set-cookie"
			    	// both count; null or empty keys are skipped.
			    	if(!TextUtils.isEmpty(key) && key.equalsIgnoreCase("set-cookie")) {
			    		List<String> valueList = entry.getValue();
						if(valueList != null && !valueList.isEmpty()) {
							for(String val : valueList) {
								if(val != null) {
									cookieManager.setCookie(url, val); 
								}
							}
						}
			    	}
				}
			}
			
			cookieSyncManager.sync();
		}
		
	}
	
	public static void remoreCacheHeaderFields(int sessionId) {
		CNetHttpTransfer.getInstance().remoreCacheHeaderFields(sessionId);
	}

	public enum HttpType {
		get, post;
	}

	/**
	 * 请求回调
	 * <T>传递的数据类型
	 */
	public static abstract class DownloadCallBack<T> {
		/**
		 * 连接建立
		 * @param sessionId 连接的id，可以用来取消
		 */
		public void onConnected(int sessionId) {};
		/**
		 * 进度显示
		 * @param posit 当前的值
		 */
		public void onPropress(int posit) {};
		/**
		 * 完成请求
		 * @param object 数据接收的相应的对象
		 */
		public abstract void onFinish(T object,String url);
		/**
		 * 发送错误，错误原因通过status 返回
		 * @param status 错误
		 */
		public abstract void onError(int status,Exception err);
		
		/**
		 * A no-op by default; subclasses override only the stages they need, while onFinish and
		 * onError must always be implemented.
		 */
		public void onPrepare(int status) {};
	}

	public static interface OnHttpConnectListener {
		public void onConnected(int id);
	}

	public static abstract class DownloadUtils {
		public static final String ENCODING_DEFAULT = "UTF-8";
		public static final int TIME_OUT_CONNECTION = 1000*30;         //http连接超时时间
		public static final int TIME_OUT_COMMON	= 1000*30;             //http全局超时时间
		public static final int TIME_OUT_READ  = 1000*30;				//http读取数据超时时间
		public static final int CONNECT_STATUS_SUCCESS = 0;
		public static final int DOWNLOAD_INTERNAL_TIME = 0; // 下载后数据过来的时间间隔
		public static final int DOWNLOAD_NORMAL_INTERNAL_TIME = 0; // 正常下载时间间隔

		/**
		 * The context argument is not kept.
		 */
		public DownloadUtils(Context context) {
		}

		/**
		 * Gives subclasses the shared download_factory looper, or the main looper if it is absent.
		 */
		protected Looper myLooper() {
			return DownloadFactory.myLooper();
		}
		
		/**
		 * 解析成document
		 * 
		 * @param is
		 * @return
		 */
		protected static Document getDocument(InputStream is) {
			// Returns null for a null stream or any parse failure; a missing builder also ends
			// here, because the resulting NullPointerException is caught and logged.
			Document dom = null;
			if (is != null) {
				try {
					dom = getDocumentBuilder().parse(is);
				} catch (Exception e) {
					Log.e(e);
				}
			}
			return dom;
		}
		
		/**
		 * Polls every 100 ms while result.getResult() still equals sleepTime and returns once it
		 * changes; a null result returns immediately, and interruptions are swallowed, so the wait
		 * continues.
		 */
		protected void handlerThreadJoin(ResultMessage result, int sleepTime) {
			if (result != null) {
				while (result.getResult() == sleepTime) {
					try {
						Thread.sleep(100);
					} catch (Throwable e) {

					}
				}
			}

		}

		/**
		 * Per-instance value; only resetInternalTime also zeroes the sleep time in
		 * CNetHttpTransfer.
		 */
		private int internalTime = 0; // 数据过来时间间隔
		/**
		 * 重置间隔时间
		 */
		protected void resetInternalTime() {
			internalTime = 0;
			CNetHttpTransfer.getInstance().setSleepTime(0);
		}
		
		/**
		 * 得到间隔
		 * 
		 * @return
		 */
		protected int getInternalTime() {
			return internalTime;
		}
		
		/**
		 * 放回需要設置的時間
		 * 
		 * @param needSleepTime
		 * @return
		 */
		protected int setInternalTime(int needSleepTime) {
			// Stores the value and returns it unchanged, without touching the transfer layer.
			internalTime = needSleepTime;
			return needSleepTime;
		}

		/**
		 * Defaults to 30,000 ms, and so does the read timeout below.
		 */
		private int connectTimeOut = TIME_OUT_CONNECTION; //连接时间
		protected int getConnectTimeOut(){
			return connectTimeOut;
		}
		
		protected void setConnectTimeOut(int connectTimeOut) {
			this.connectTimeOut = connectTimeOut;
		}

		private int readTimeOut = TIME_OUT_READ; //读取时间
		protected int getReadTimeOut(){
			return readTimeOut;
		}
		
		protected void setReadTimeOut(int readTimeOut) {
			this.readTimeOut = readTimeOut;
		}
		
		/**
		 * Holds the caller's array reference; it is null until set.
		 */
		private byte[] uploadBytesData;  //上传的byte[] 数据
		protected byte[] getUploadBytesData() {
			return uploadBytesData;
		}
		
		public void setUploadBytesData(byte[] uploadBytesData) {
			this.uploadBytesData = uploadBytesData;
		}
		
		/**
		 * Null until setHttpProperties is called, so subclasses must handle the unset case.
		 */
		private HashMap<String, Object> httpProperties;
		protected HashMap<String,Object> getHttpProperties(){
			return httpProperties;
		}
		
		public void setHttpProperties(HashMap<String,Object> httpPostProperties) {
			this.httpProperties = httpPostProperties;
		}
		
		/**
		 * 请求网络，返回请求状态
		 * @param url 请求的地址
		 * @param filePath  下载到存储的 文件路径
		 * @param sessionId 连接的id，可以用来取消
		 * @return 网络下载状态
		 */
		public abstract ResultMessage download(String url,String filePath,int sessionId);
		
		/**
		 * 请求网络，返回请求状态
		 * @param url 请求的地址
		 * @param filePath  下载到存储的 文件路径
		 * @param isCache 是否存储下载的部分数据
		 * @param sessionId 连接的id，可以用来取消
		 * @return 网络下载状态
		 */
		public abstract ResultMessage download(String url,String filePath,boolean isCache,int sessionId);
		
		/**
		 * 下载(异步请求)
		 * @param url 请求的地址
		 * @param filePath  下载到存储的 文件路径
		 * @param callBack 请求成功调用，参数object会将内容解析并传递
		 * @param sessionId 连接的id，可以用来取消
		 */
		public abstract void download(String url,String filePath,DownloadCallBack<Integer> callBack,int sessionId);
		
		/**
		 * 下载(异步请求)
		 * @param url 请求的地址
		 * @param filePath  下载到存储的 文件路径
		 * @param isCache 是否存储下载的部分数据
		 * @param callBack 请求成功调用，参数object会将内容解析并传递
		 * @param sessionId 连接的id，可以用来取消
		 */
		public abstract void download(String url,String filePath,boolean isCache,DownloadCallBack<Integer> callBack,int sessionId);

		/**
		 * 获取InputStream(异步请求)
		 * @param url 请求的地址
		 * @param callBack 请求成功调用，参数object会将内容解析并传递
		 * @param sessionId 连接的id，可以用来取消
		 */
		public abstract void getInputStream(String url, DownloadCallBack<InputStream> callBack, int sessionId);
		
		/**
		 * 获取InputStream(同步请求)
		 * @param url 请求的地址
		 * @param sessionId 连接的id，可以用来取消
		 */
		public abstract InputStream getInputStream(String url, int sessionId);
		
		/**
		 * 获取byte[](异步请求)
		 * @param url 请求的地址
		 * @param callBack 请求成功调用，参数object会将内容解析并传递
		 * @param sessionId 连接的id，可以用来取消
		 */
		public abstract void getByteArrays(String url, DownloadCallBack<BufferData> callBack, int sessionId);

		/**
		 * 获取byte[] (同步请求)
		 * @param url 请求的地址
		 * @param sessionId 连接的id，可以用来取消
		 * @return 返回请求到的byte[]
		 */
		public abstract byte[] getByteArrays(String url, int sessionId);
		
		/**
		 * 获取Document(异步请求)
		 * @param url 请求的地址
		 * @param callBack 请求成功调用，参数object会将内容解析并传递
		 * @param sessionId 连接的id，可以用来取消
		 */
		public abstract void getDocument(String url, DownloadCallBack<Document> callBack, int sessionId) throws Exception;
		
		/**
		 * 根据网络地址获取Document (同步请求)
		 * @param url 请求的地址
		 * @param sessionId 连接的id，可以用来取消
		 * @return 返回请求到的Document
		 */
		public abstract Document getDocument(String url, int sessionId);

		/**
		 * 获取Content(异步请求)
		 * @param url 请求的地址
		 * @param callBack 请求成功调用，参数object会将内容解析并传递
		 * @param sessionId 连接的id，可以用来取消
		 */
		public abstract void getContent(String url, DownloadCallBack<String> callBack, int sessionId);
		
		/**
		 * 获取Content(异步请求)
		 * @param url 请求的地址
		 * @param resultEncoding 提取InputStream数据所在编码
		 * @param callBack 请求成功调用，参数object会将内容解析并传递
		 * @param sessionId 连接的id，可以用来取消
		 */
		public abstract void getContent(String url, String resultEncoding, DownloadCallBack<String> callBack, int sessionId);
		
		/**
		 * 根据网络地址获取Content (同步请求)
		 * @param url 请求的地址
		 * @param sessionId 连接的id，可以用来取消
		 * @return 返回请求到的Content
		 */
		public abstract String getContent(String url, int sessionId);
		
		/**
		 * 根据网络地址获取Content (同步请求)
		 * @param url 请求的地址
		 * @param resultEncoding 提取InputStream数据所在编码
		 * @param sessionId 连接的id，可以用来取消
		 * @return 返回请求到的Content
		 */
		public abstract String getContent(String url, String resultEncoding, int sessionId);
	}

}
