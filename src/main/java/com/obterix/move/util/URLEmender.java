/*
 * Rewrites URL query strings for requests by dropping parameters by name and then appending
 * values. Those values are the current session id from SessionManage and a MobileKey and sign pair
 * built from TelephoneUtil's identifier and its salted MD5. getEntiretyUrl runs appendParams
 * before appendMKSign, so the sign pair ends the URL. Most methods split on '?' and then '&',
 * rebuild from the path, and put '?' before the first kept parameter and '&' before the rest.
 * Other helpers resolve relative paths, add pairs only when absent, and strip surrounding quotes.
 */
package com.obterix.move.util;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.obterix.move.sessionmanage.SessionManage;

import java.util.Locale;

public class URLEmender {

	/**
	 * The context argument is not read.
	 */
	public static String getEntiretyUrl(Context context, String url) {
		return appendMKSign(appendParams(url));
	}

	/**
	 * append MK-sign
	 * 
	 * @param url
	 * @return
	 */
	public static String appendMKSign(String url) {
		String md5dex;
		String imei = TelephoneUtil.getIMEI();// 1.get IMEI
		md5dex = TelephoneUtil.getMD5Hex(imei);// 2.MD5
		String[] info = url.split("\\?");
		StringBuffer buf;
		// A URL without '?', or with nothing after it (split drops the trailing empty part), is
		// kept as given.
		if (info.length < 2) {
			buf = new StringBuffer(url);
		} else {
			buf = new StringBuffer(info[0]);
			info = info[1].split("&");
			for (int i = 0; i < info.length; i++) {
				if (!info[i].toLowerCase(Locale.getDefault()).contains("mobilekey=")
						&& !info[i].toLowerCase(Locale.getDefault()).contains("sign=")) {
					if (buf.lastIndexOf("?") < 0) {
						buf.append("?");
					}
					if (buf.charAt(buf.length() - 1) == '?') {
						buf.append(info[i]);
					} else {
						buf.append("&" + info[i]);
					}
				}
			}
		}

		// Needed when there was no query or every parameter was dropped, so MobileKey follows '?'
		// directly.
		if (buf.lastIndexOf("?") < 0) {
			buf.append("?");
		}
		if (buf.charAt(buf.length() - 1) == '?') {
			buf.append("MobileKey=").append(imei);
		} else {
			buf.append("&MobileKey=").append(imei);
		}
		buf.append("&sign=").append(md5dex);
		return buf.toString();
	}

	public static String appendParams(String url) {
		return appendParams(null, url);
	}

	/**
	 * 对URL的参数进行处理 ver,mt,sessionid。
	 * 
	 * @param url
	 * @return
	 */
	public static String appendParams(Context context, String url) {
		// Strips sessionid, ver and mt by case-insensitive prefix before adding the current
		// session id.
		String[] info = url.split("\\?");
		StringBuffer buf;
		if (info.length < 2) {
			buf = new StringBuffer(url);
		} else {
			buf = new StringBuffer(info[0]);
			info = info[1].split("&");
			for (int i = 0; i < info.length; i++) {
				if (!info[i].toLowerCase(Locale.getDefault()).startsWith("sessionid=")
						&& !info[i].toLowerCase(Locale.getDefault()).startsWith("ver=")
						&& !info[i].toLowerCase(Locale.getDefault()).startsWith("mt=")) {
					if (buf.lastIndexOf("?") < 0) {
						buf.append("?");
					}
					if (buf.charAt(buf.length() - 1) == '?') {
						buf.append(info[i]);
					} else {
						buf.append("&" + info[i]);
					}
				}
			}
		}

		// 2.SessionId
		if (buf.lastIndexOf("?") < 0) {
			buf.append("?");
		}

		String sessionId = SessionManage.getSessionId();
		if (!TextUtils.isEmpty(sessionId)) {
			if (buf.charAt(buf.length() - 1) == '?') {
				buf.append("sessionid=");
				buf.append(sessionId);
			} else {
				buf.append("&sessionid=");
				buf.append(sessionId);
			}
		}

		// 5.返回url
		return buf.toString();
	}

	/**
	 * 拼接Session
	 * 
	 * @param url
	 * @return
	 */
	public static String appendSessionId(String url) {
		// Adds the session id without checking for an existing one; updateSessionId removes any
		// old one first.
		StringBuilder strSb = new StringBuilder(url);
		// 2.SessionId
		if (strSb.lastIndexOf("?") < 0) {
			strSb.append("?");
		}
		String sessionId = SessionManage.getSessionId();
		if (!TextUtils.isEmpty(sessionId)) {
			if (strSb.charAt(strSb.length() - 1) == '?') {
				strSb.append("sessionid=");
				strSb.append(sessionId);
			} else {
				strSb.append("&sessionid=");
				strSb.append(sessionId);
			}
		}
		// 5.返回url
		return strSb.toString();
	}

	/**
	 * Gives the same result as the single-argument form; the context is not read.
	 */
	public static String appendSessionId(Context context, String url) {
		StringBuilder strSb = new StringBuilder(url);

		// 2.SessionId
		if (strSb.lastIndexOf("?") < 0) {
			strSb.append("?");
		}

		String sessionId = SessionManage.getSessionId();
		if (!TextUtils.isEmpty(sessionId)) {
			if (strSb.charAt(strSb.length() - 1) == '?') {
				strSb.append("sessionid=");
				strSb.append(sessionId);
			} else {
				strSb.append("&sessionid=");
				strSb.append(sessionId);
			}
		}

		// 5.返回url
		return strSb.toString();
	}

	public static String updateSessionId(String url) {
		String retUrl;
		// Null or empty input returns null.
		if (TextUtils.isEmpty(url)) {
			retUrl = null;
		} else {
			String[] info = url.split("\\?");
			if (info.length < 2) {// 无参数的设置sessionid
				retUrl = appendSessionId(url);
			} else { // 有参数替换去除sessionid，重新添加
				// 2. 构造url主体
				StringBuffer buf = new StringBuffer();
				// The rebuilt URL ends with '?', so the first kept parameter attaches directly. If
				// every parameter is dropped, appendSessionId puts "sessionid=" right after the
				// '?'.
				buf.append(info[0]);
				buf.append("?");
				// 3.获取原参数列表
				info = info[1].split("&");
				// 4.设置参数
				for (String str : info) {
					// Matching uses contains, so any parameter whose text includes "sessionid=" is
					// removed.
					if (!str.toLowerCase(Locale.getDefault()).contains("sessionid=")) {
						if (buf.charAt(buf.length() - 1) == '?') {
							buf.append(str);
						} else {
							buf.append("&" + str);
						}
					}
				}
				retUrl = appendSessionId(buf.toString());
			}
		}

		return retUrl;
	}

	/**
	 * 删除URL中添加的Sessionid，ver等多余参数
	 * 
	 * @param url
	 * @return
	 */
	public static String deleteParams(String url) {
		String cleanUrl;
		if (url == null || url.equals("")) {
			cleanUrl = null;
		} else {
			// Single quotes are removed anywhere in the URL before parsing, even when there is no
			// query.
			cleanUrl = url.replaceAll("'", "");

			String[] info = cleanUrl.split("\\?");
			if (info.length >= 2) {
				// 2. 构造url主体
				StringBuffer buf = new StringBuffer(info[0]);
				// If every parameter is sessionid, ver or mt, the result ends with a bare '?'.
				buf.append("?");
				// 3.获取原参数列表
				info = info[1].split("&");
				// 4.设置参数
				for (String str : info) {
					if (!str.toLowerCase(Locale.getDefault()).startsWith("sessionid=")
							&& !str.toLowerCase(Locale.getDefault()).startsWith("ver=")
							&& !str.toLowerCase(Locale.getDefault()).startsWith("mt=")) {
						if (buf.charAt(buf.length() - 1) == '?') {
							buf.append(str);
						} else {
							buf.append("&" + str);
						}
					}
				}
				// 5.返回url
				cleanUrl = buf.toString();
			}
		}
		return cleanUrl;
	}

	/**
	 * 非网络地址的资源路径按webView当前url的目录补全
	 * 
	 * @param webViewUrl
	 * @return
	 */
	public static String appendUrlByWebViewUrl(String webViewUrl, String srcUrl) {
		String desUrl = srcUrl;
		if (!URLUtil.isNetworkUrl(srcUrl) && URLUtil.isNetworkUrl(webViewUrl)) {
			int interrogation = webViewUrl.indexOf("?");
			// Cutting the query first keeps a '/' inside it from being taken as the directory end.
			if (interrogation > 0) {
				webViewUrl = webViewUrl.substring(0, interrogation);
			}
			desUrl = webViewUrl.substring(0, webViewUrl.lastIndexOf("/") + 1) + srcUrl;
		}

		return desUrl;
	}

	/**
	 * 把str字符串中重复的添加,value以&或者？连接的str属性值
	 * 
	 * @param str
	 * @param values
	 */
	public static String appendAttrValue(String str, String key, String... values) {
		StringBuffer sb = new StringBuffer(str);
		appendAttrValue(sb, key, values);
		return sb.toString();
	}

	/**
	 * 把str字符串中重复的添加,value以&或者？连接的str属性值
	 * 
	 * @param sb
	 * @param values
	 */
	public static void appendAttrValue(StringBuffer sb, String key, String... values) {
		// A key counts as present only after '?' or '&', and then nothing is added. Otherwise
		// every value goes in under the same key: "u" with key "k" and values "1","2" becomes
		// "u?k=1&k=2".
		if (sb.indexOf("?" + key + "=") == -1 && sb.indexOf("&" + key + "=") == -1) {
			for (String value : values) {
				if (sb.indexOf("?") == -1) {
					sb.append("?");
				} else {
					sb.append("&");
				}
				sb.append(key);
				sb.append("=");
				sb.append(value);
			}
		}
	}

	/**
	 * 先判断是否已经存在
	 * 
	 * @param subStr
	 * @return
	 */
	public static String appendAttrs(String str, String... subStr) {
		StringBuffer sb = new StringBuffer(str);
		appendAttrs(sb, subStr);
		return sb.toString();
	}

	/**
	 * 先判断是否已经存在
	 * 
	 * @param subStr
	 */
	public static void appendAttrs(StringBuffer sb, String... subStr) {
		if (subStr != null && subStr.length > 0) {
			for (String str : subStr) {
				// Each item is looked for as a prefix after '?' or '&', so one already present is
				// not added twice; null or empty items are skipped.
				if (!TextUtils.isEmpty(str) && sb.indexOf("?" + str) == -1 && sb.indexOf("&" + str) == -1) {
					sb.append(sb.indexOf("?") == -1 ? "?" : "&").append(str);
				}
			}
		}
	}

	/** 标点符号 */
	private static final String[] INTERPUNCTIONS = { "'", "\"" };

	/**
	 * 去除首尾的标点符号
	 * 
	 * @param url
	 * @return
	 */
	public static String withoutForeAftInterpunction(String url) {
		return withoutForeAftInterpunction(url, null);
	}

	/**
	 * 去除首尾的标点符号 如果不填 默认 单引号 和 双引号 成对 的才去除
	 * 
	 * @param url
	 * @param sign
	 * @return
	 */
	public static String withoutForeAftInterpunction(String url, String sign) {
		String tempUrl = url;
		if (TextUtils.isEmpty(sign)) {
			// Single quotes are handled before double quotes, and trimming happens only
			// afterwards, so whitespace outside the quotes stops them from being removed.
			for (String interpunction : INTERPUNCTIONS) {
				tempUrl = withoutForeAftSingleSign(tempUrl, interpunction);
			}
		} else {
			tempUrl = withoutForeAftSingleSign(tempUrl, sign);
		}

		if (!TextUtils.isEmpty(tempUrl)) {
			tempUrl = tempUrl.trim();
		}

		return tempUrl;
	}

	/**
	 * 去除首尾 成对的 单个标点符号
	 * 
	 * @param url
	 * @param sign
	 * @return
	 */
	private static String withoutForeAftSingleSign(String url, String sign) {
		String tempUrl = url;

		// One enclosing pair is removed, a single character from each end, and only if the sign
		// does not appear again past the first inner character. So "'abc'" gives "abc", while
		// "'a'b'" stays as it is.
		if (!TextUtils.isEmpty(url) && url.length() > 1 && url.startsWith(sign) && url.endsWith(sign)) {
			tempUrl = url.substring(1, url.length() - 1);
			// 只有一层的时候
			if (tempUrl.indexOf(sign) > 0) {
				tempUrl = url;
			}
		}

		return tempUrl;

	}

	/**
	 * 添加imei
	 * 
	 * @param url
	 * @return
	 */
	public static String appendImei(String url) {
		// Null or empty URLs are returned unchanged; the value comes from TelephoneUtil.getIMEI,
		// the same identifier sent as MobileKey.
		if (!TextUtils.isEmpty(url)) {
			StringBuffer buf = new StringBuffer(url);
			if (buf.lastIndexOf("?") < 0) {
				buf.append("?");
			}
			if (buf.charAt(buf.length() - 1) == '?') {
				buf.append("imei=");
				buf.append(TelephoneUtil.getIMEI());
			} else {
				buf.append("&imei=");
				buf.append(TelephoneUtil.getIMEI());
			}
			url = buf.toString();
		}
		return url;
	}
}
