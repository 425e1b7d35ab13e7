/*
 * Base for network response objects. It holds the status string, numeric status code, description
 * and JSON text read from a raw packet, plus static helpers for lenient parsing and string
 * cleanup. The byte[] constructor hands the packet to a NetReader and copies its fields only when
 * the header check passes. The parse helpers catch every exception, log and return a default, so
 * callers never see a format error. Pagination is a nested page-info holder whose field names
 * match the server's JSON keys.
 */
package com.obterix.move.netprotocol;

import android.text.TextUtils;

import com.obterix.move.netprotocol.netreader.NetReader;
import com.obterix.move.util.Log;

import java.io.Serializable;
import java.util.Locale;

/**
 * ngmoco 数据基类
 *
 */
public class BaseNdData implements Serializable {

	/** 成功 **/
	public static final int RESULT_SUCCSSED = 10000;
	/** 服务端异常  **/
	public static final int RESULT_SERVER_ERROR = 10001;
	/** 错误请求 **/
	public static final int RESULT_REQUEST_ERROR = 10002;
	/** 验签失败 **/
	public static final int RESULT_SIGN_ERROR = 10003;
	/** 用户没有登陆 **/
	public static final int RESULT_LOGIN_ERROR = 10005;
	/** 会话过期 **/
	public static final int RESULT_SESSION_OVERDUE = 10006;


	protected static final long serialVersionUID = 1L;
	public String state;
	public int stateCode;
	public String stateDescription;
	public String jsonStr;

	public static final String SEPARATOR = "#";
	private static final String[] INTERPUNCTIONS = {"'","\""};

	/**
	 * 原始数据（协议包体）类型： int
	 */
	protected final byte ND_TYPE_INT = 0x0;
	/**
	 * 原始数据（协议包体）类型： long
	 */
	protected final byte ND_TYPE_LONG = 0x1;
	/**
	 * 原始数据（协议包体）类型： double
	 */
	protected final byte ND_TYPE_DOUBLE = 0x2;
	/**
	 * 原始数据（协议包体）类型： float
	 */
	protected final byte ND_TYPE_FLOAT = 0x3;
	/**
	 * 原始数据（协议包体）类型： UTF-8 String
	 */
	protected final byte ND_TYPE_STRING = 0x4;

	public BaseNdData() {

	}

	/**
	 * 利用原始数据（协议包体）直接构造对象
	 * @param data ngmoco协议的原始数据（包体）
	 */
	public BaseNdData(byte[] data) {
		// Null data leaves every status field at its default, null or 0.
		parseData(data);
	}


	/**
	 * 把ngmoco的原始数据包体解析成Java对象
	 * <br>请不要把协议包体的完整性检查放在此方法
	 * @param data ngmoco协议的原始数据（包体）
	 */
	private void parseData(byte[] data) {
		if (data != null) {
			NetReader dr = new NetReader(data);
			// If the header check fails, the fields stay null or 0 and no error is raised, so
			// callers must inspect them to detect a bad packet.
			if (dr.headCheck()) {
				state = dr.getState();
				stateCode = dr.getStateCode();
				stateDescription = dr.getStateDescription();
				jsonStr = dr.getJsonStr();
			}
		}
	}

	/**
	 * 将String转换为Int
	 * @param num
	 * @return Integer
	 */
	public static int parseInt(String num) {
		return parseInt(num, 0);
	}

	/**
	 * 将String转换为Int
	 * @param num
	 * @param defValue 失败则返回默认值
	 * @return Integer
	 */
	public static int parseInt(String num, int defValue) {
		// Example: parseInt("12x", 7) fails in Integer.parseInt, logs "12x" and returns 7.
		// parseInt(null) returns 0, because Integer.parseInt throws on null and the catch keeps
		// the default.
		int value = defValue;
		try {
			value = Integer.parseInt(num);
		} catch (Exception e) {
			Log.e("$$  ERROR: [parseInt]: " + num);
		}
		return value;
	}

	/**
	 * 将String转换为float
	 * @param num
	 * @return float
	 */
	public static float parseFloat(String num) {
		return parseFloat(num, 0f);
	}

	/**
	 * 将String转换为float
	 * @param num
	 * @param defValue 失败则返回默认值
	 * @return float
	 */
	public static float parseFloat(String num, float defValue) {
		float value = defValue;
		try {
			value = Float.parseFloat(num);
		} catch (Exception e) {
			Log.e("$$  [parseFloat]" + num);
		}
		return value;
	}

	/**
	 * 将String转换为Long
	 * @param num
	 * @return Long
	 */
	public static long parseLong(String num) {
		return parseLong(num, 0);
	}

	/**
	 * 将String转换为Long
	 * @param num
	 * @param defValue 失败则返回默认值
	 * @return Long
	 */
	public static long parseLong(String num, long defValue) {
		long value = defValue;
		try {
			value = Long.parseLong(num);
		} catch (Exception e) {
			Log.e("[parseLong]" + e.getMessage());
		}
		return value;
	}

	/**
	 * 将String 1转换为true<br>
	 * @param str
	 * @return Boolean
	 */
	public static boolean parseBoolean(String str) {
		boolean value = false;
		try {
			// "TRUE" matches after lowercasing, while "yes" gives false. A null str passes the "1"
			// test, then throws on toLowerCase, and the catch returns false.
			if ("1".equals(str) || "true".equals(str.toLowerCase(Locale.getDefault()))) {
				value = true;
			}
		} catch (Exception e) {
			Log.e("$$  [parseBoolean]: " + str);
		}
		return value;
	}
	
	public static String[] split(String content) {
		return split(content, SEPARATOR);
	}

	protected static String[] split(String content, String separ) {
		// Returns null rather than an empty array for null or empty content. The separator is a
		// regular expression, and String.split drops trailing empties, so "a#b#" gives ["a", "b"].
		String[] subStr = null;
		if (!TextUtils.isEmpty(content)) {
			subStr = content.split(separ);
		}
		return subStr;
	}

	/**
	 * 去掉前后的标点符号,并去掉两边空格
	 * @param url
	 * @param sign
	 * @return
	 */
	public static String withoutForeAftInterpunction(String url, String sign) {
		String tempUrl = url;
		// An empty sign strips single quotes first, then double quotes, one layer each. Example:
		// 'x' in double quotes becomes "x" in double quotes, then x. "'x'" inside double quotes is
		// untouched by the single-quote pass and becomes 'x'.
		if (TextUtils.isEmpty(sign)) {
			for (String interpunction : INTERPUNCTIONS) {
				tempUrl = withoutForeAftSingleSign(tempUrl, interpunction);
			}
		}else {
			tempUrl = withoutForeAftSingleSign(tempUrl, sign);
		}

		// Trimming runs after stripping, so spaces outside the quotes block the strip: " 'a' "
		// becomes 'a' with its quotes kept.
		if (!TextUtils.isEmpty(tempUrl)) {
			tempUrl = tempUrl.trim();
		}
		
		return tempUrl;
	}
	
	private static String withoutForeAftSingleSign(String url, String sign) {
		String tempUrl = url;
		// Requiring length above 1 stops a lone sign character from being stripped to an empty
		// string.
		if (!TextUtils.isEmpty(url)
				&& url.length() > 1
				&& url.startsWith(sign)
				&& url.endsWith(sign)) {
			tempUrl = url.substring(1, url.length() - 1);
			// If the sign still appears past index 0, the original is restored: 'it's' stays
			// unchanged. A sign at index 0 does not count, so ''x'' becomes 'x'.
			if(tempUrl.indexOf(sign) > 0) {
				tempUrl = url;
			}
		}
		return tempUrl;
	}
	
	
	/**
	 * 页面信息
	 * 
	 * @describe 对象成员总是和服务端传送过来的json数据的键名保持一致，切勿更改成员命名
	 * 
	 */
	public static class Pagination implements Serializable {
		private static final long serialVersionUID = 1L;

		/** 总的记录条数 */
		public int recordNum;

		/** 每页多少条数据 */
		public int pageSize;

		/** 当前的页码 */
		public int pageIndex;

		/** 总的页数 */
		public int pageNum;

		/**
		 * 给对象成员赋值
		 * 
		 * @param pageInfo
		 */
		public void setPageInfo(Pagination pageInfo) {
			// A null source leaves this object's values unchanged.
			if (pageInfo != null) {
				this.recordNum = pageInfo.recordNum;
				this.pageSize = pageInfo.pageSize;
				this.pageIndex = pageInfo.pageIndex;
				this.pageNum = pageInfo.pageNum;
			}
		}

		/**
		 * Example output: "recordNum: 42, pageSize: 10, pageIndex: 1, pageNum: 5".
		 */
		public String toString() {
			StringBuilder sb = new StringBuilder();
			sb.append("recordNum: ").append(recordNum).append(", ");
			sb.append("pageSize: ").append(pageSize).append(", ");
			sb.append("pageIndex: ").append(pageIndex).append(", ");
			sb.append("pageNum: ").append(pageNum);
			return sb.toString();
		}

	}
}
