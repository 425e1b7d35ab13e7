/*
 * Zone configuration response with customer-service user IDs, keyword-to-URL pairs, altitude
 * entries and assorted strings and flags. Keyword lookups go through getUrlByKey, which lazily
 * builds mUrlMap from NameValueList on first use, while the customer-service helpers read kUids
 * directly.
 */
package com.obterix.move.netprotocol;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 继承自SuperByteNdData
*/
public class ZoneConfigData extends SuperByteNdData{
	
	private static final long serialVersionUID = 1L;

	public ArrayList<String> kUids; // 客服用户 ID
	
	public ArrayList<String> NameValueList; //活动详情页点击关键词跳转url列表
	
	public ArrayList<AltitudeItem> AltitudeS;
	public String aa;
	public String auurl;
	public String duibaurl;
	private HashMap<String, String> mUrlMap;
	public String tip; // Facback前的提示信息
	public int closeAd;
	
	/**
	 * Fills the map only while it is empty, so later calls reuse it; if NameValueList is null or
	 * empty the map stays empty and filling is tried again on the next lookup.
	 */
	private void initUrlMap() {
		if (mUrlMap == null) {
			mUrlMap = new HashMap<String, String>();
		}
		
		if (mUrlMap.isEmpty() && (NameValueList != null) && !NameValueList.isEmpty()) {
			int size = NameValueList.size(); 
			for (int i = 0; i < size; i++) {
				// Each entry passes through withoutForeAftInterpunction before being split into
				// key and URL.
				addUrlTag(withoutForeAftInterpunction(NameValueList.get(i), null));
			}
		}
	}
	
	// 每项格式为 "key,url"
	private void addUrlTag(String url) {
		if (!TextUtils.isEmpty(url)) {
			// Splits on the first comma only, so "tag,a,b" gives key "tag" and value "a,b";
			// entries without a comma or with a blank side are dropped, and a repeated key keeps
			// the last value.
			String[] urlPart = url.split(",", 2);
			if ((urlPart != null) && (urlPart.length >= 2) && !TextUtils.isEmpty(urlPart[0]) && 
					!TextUtils.isEmpty(urlPart[1])) {
				String key = urlPart[0].trim();
				String value = urlPart[1].trim();
				if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
					mUrlMap.put(key, value);
				}
			}
		}
	}
	
	/**
	 * Returns an empty string, not null, when the key is absent or no pairs were loaded.
	 */
	public String getUrlByKey(String mark) {
		initUrlMap();
		String url = "";
		if ((mUrlMap != null) && !mUrlMap.isEmpty() && mUrlMap.containsKey(mark)) {
			url = mUrlMap.get(mark);
		}
		
		return url;
	}
	
	/**
	 * First ID in kUids, or an empty string when the list is null or empty.
	 */
	public String getKuid() {
		return ((kUids != null) && !kUids.isEmpty()) ? kUids.get(0) : "";
	}
	
	/**
	 * Exact, case-sensitive match against every ID in kUids; a null or empty uid returns false.
	 */
	public boolean isKuid(String uid) {
		if (!TextUtils.isEmpty(uid) && (kUids != null) && !kUids.isEmpty()) {
			int size = kUids.size();
			for (int i = 0; i < size; i++) {
				if (uid.equals(kUids.get(i))) {
					return true;
				}
			}
		}
		
		return false;
	}
	
	public String getFacebackTip() {
		// Falls back to a fixed built-in notice when tip is null or empty.
		return TextUtils.isEmpty(tip) ? "声明：我司酷骑app只是一款单车骑行轨迹记录与分享的应用，不是共享单车的酷骑，不是共享单车的酷骑，不是共享单车的酷骑，重要的事情说三遍！请共享单车用户仔细辨别！如有疑问，可进一步联系客服QQ：10000000" : tip;
	}
	
	public class AltitudeItem {
		public String url;
		public String maxCount;
	}
}
