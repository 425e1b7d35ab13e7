/*
 * Decides by substring matching which exchange page a pair of URLs belongs to: a starting URL and
 * a current URL, tested against the RequestConst exchange home, detail and help constants. It can
 * also open the exchange home URL, with parameters added by URLEmender, in
 * ShowInfoBrowserActivity.
 */
package com.obterix.move.kubi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.obterix.move.RequestConst;
import com.obterix.move.util.URLEmender;
import com.obterix.move.webview.ShowInfoBrowserActivity;

public class KubiHelper {

	/**
	 * 是否酷币首页交换等地址
	 */
	public static boolean isKuqiExchangeHomeUrl(String firstUrl, String curUrl){
		boolean isUrl = false;
		if(TextUtils.isEmpty(firstUrl)||TextUtils.isEmpty(curUrl)){
			isUrl = false; 
		}else if(curUrl.contains(RequestConst.URL_KUBI_EXCHANGE_HOME)||(firstUrl.contains(RequestConst.URL_KUBI_EXCHANGE_HOME)&&!curUrl.contains(RequestConst.URL_KUBI_EXCHANGE_DETAIL)&&!curUrl.contains(RequestConst.URL_KUBI_EXCHANGE_HELP))){
			isUrl = true;
		}
		return isUrl;
	}
	
	/**
	 * 是否酷币首页交换详情等地址
	 */
	public static boolean isKuqiExchangeDetailUrl(String firstUrl, String curUrl){
		boolean isUrl = false;
		if(TextUtils.isEmpty(firstUrl)||TextUtils.isEmpty(curUrl)){
			isUrl = false; 
		}else if(firstUrl.contains(RequestConst.URL_KUBI_EXCHANGE_DETAIL)||curUrl.contains(RequestConst.URL_KUBI_EXCHANGE_DETAIL)){
			isUrl = true;
		}
		return isUrl;
	}
	
	/**
	 * 是否酷币首页交换帮助等地址
	 */
	public static boolean isKuqiExchangeHelpUrl(String firstUrl, String curUrl){
		boolean isUrl = false;
		if(TextUtils.isEmpty(firstUrl)||TextUtils.isEmpty(curUrl)){
			isUrl = false; 
		}else if(firstUrl.contains(RequestConst.URL_KUBI_EXCHANGE_HELP)||curUrl.contains(RequestConst.URL_KUBI_EXCHANGE_HELP)){
			isUrl = true;
		}
		return isUrl;
	}
	
	/**
	 * 跳至酷币首页
	 * @param activity
	 */
	public static void gotoKuqiExchangeHome(Activity activity){
		if(activity != null){
			Bundle bundle = new Bundle();
			String href = URLEmender.appendParams(RequestConst.URL_KUBI_EXCHANGE_HOME);
			// The extra key "code_visit_url" carries the URL to the browser screen; a null
			// activity makes the whole method do nothing.
			bundle.putString("code_visit_url", href);
			Intent intent = new Intent(activity, ShowInfoBrowserActivity.class);
			intent.putExtras(bundle);
			activity.startActivity(intent);
		}
	}
	
}
