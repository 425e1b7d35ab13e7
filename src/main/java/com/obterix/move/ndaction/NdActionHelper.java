/*
 * Splits the argument text of a parsed action, the part inside the parentheses, into Entity
 * fields. peelOff picks a Peeler by action name from a table built once on first use. Unknown
 * names fall back to a peeler that keeps the text up to the first comma as the URL. Peelers that
 * split on commas set nothing when the part count differs from the one they expect.
 */
package com.obterix.move.ndaction;

import android.text.TextUtils;

import com.obterix.move.ndaction.NdAction.Entity;
import com.obterix.move.style.StyleViewBuilder;
import com.obterix.move.util.URLEmender;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class NdActionHelper {

	public interface Peeler {
		public void onTakeOut(Entity entity, String strRealUrl);
	}

	private static volatile Map<String, Peeler> peelerMap;

	private static final Peeler defaultPeeler = new Peeler() {
		public void onTakeOut(Entity entity, String strRealUrl) {
			int nPosition;
			// A comma at index 0 or no comma keeps the whole text as the URL; "a/b,x" gives "a/b".
			nPosition = strRealUrl.indexOf(',');
			if (nPosition > 0) {
				entity.setUrl(strRealUrl.substring(0, nPosition));
			} else {
				entity.setUrl(strRealUrl);
			}
		}
	};

	private static final Peeler BytePeeler = new Peeler() {
		public void onTakeOut(Entity entity, String strRealUrl) {
			if (!TextUtils.isEmpty(strRealUrl)) {
				String[] str = TextUtils.split(strRealUrl, ",");

				// One part is the URL itself. Two parts are a key, looked up through
				// StyleViewBuilder for a base address, plus a tail appended to it. Any other count
				// leaves the URL unset.
				if ( null!=str && str.length==1 ) {	// 网址简写
					entity.setUrl( URLEmender.withoutForeAftInterpunction(str[0]) );
				
				} else if ( null!=str && str.length==2 ) {	// 按键名取基础网址再拼接
					entity.setUrl( StyleViewBuilder.getUrlByKey( str[0] ) + URLEmender.withoutForeAftInterpunction(str[1]) );
				}
				
			}
		}
	};
	
	private static final Peeler AjaxPeeler = new Peeler() {
		public void onTakeOut(Entity entity, String strRealUrl) {
			if (!TextUtils.isEmpty(strRealUrl)) {
				entity.setUrl(URLEmender.withoutForeAftInterpunction(strRealUrl));
			}
		}
	};

	private static final Peeler DoPeeler = new Peeler() {
		public void onTakeOut(Entity entity, String strRealUrl) {
			String[] str = TextUtils.split(strRealUrl, ",");
			if (null != str && str.length == 2) {
				entity.setParameter(Entity.PARAMETER_URL, URLEmender.withoutForeAftInterpunction(str[0]));
				entity.setParameter(Entity.PARAMETER_TYPE, URLEmender.withoutForeAftInterpunction(str[1]));
			}
		}
	};

	private static final Peeler GoPeeler = new Peeler() {
		public void onTakeOut(Entity entity, String strRealUrl) {
			String[] str = TextUtils.split(strRealUrl, ",");
			if (null != str && str.length == 2) {
				entity.setParameter(Entity.PARAMETER_ID, URLEmender.withoutForeAftInterpunction(str[0]));
				entity.setParameter(Entity.PARAMETER_TYPE, URLEmender.withoutForeAftInterpunction(str[1]));
			}
		}
	};
	
	private static final Peeler SearchPeeler = new Peeler() {
		public void onTakeOut(Entity entity, String strRealUrl) {
			if (!TextUtils.isEmpty(strRealUrl)) {
				// Decoded before trimming, using the platform default charset of the one-argument
				// URLDecoder.decode.
				entity.setParameter(Entity.PARAMETER_KEYWORD, URLEmender.withoutForeAftInterpunction(URLDecoder.decode(strRealUrl)));
			}
		}
	};
	
	private static final Peeler AspxPeeler = new Peeler() {
		public void onTakeOut(Entity entity, String strRealUrl) {
			if (!TextUtils.isEmpty(strRealUrl)) {
				entity.setParameter(Entity.PARAMETER_URL, URLEmender.withoutForeAftInterpunction(strRealUrl));
			}
		}
	};
	
	private static final Peeler SharePeeler = new Peeler() {
		public void onTakeOut(Entity entity, String strRealUrl) {
			String[] str = TextUtils.split(strRealUrl, ",");
			// Layout is type,title,description,image,url. The split happens before decoding, so
			// commas inside the title or description must arrive percent-encoded or the count
			// stops being five.
			if (null != str && str.length == 5) {
				entity.setParameter(Entity.PARAMETER_TYPE, URLEmender.withoutForeAftInterpunction(str[0]));
				entity.setParameter(Entity.PARAMETER_TITLE, URLDecoder.decode(str[1]));
				entity.setParameter(Entity.PARAMETER_DECRIPTION, URLDecoder.decode(str[2]));
				entity.setParameter(Entity.PARAMETER_IMAGE, URLEmender.withoutForeAftInterpunction(str[3]));
				entity.setParameter(Entity.PARAMETER_URL, URLEmender.withoutForeAftInterpunction(str[4]));
			}
		}
	};
	
	private static final Peeler LivePeeler = new Peeler() {
		public void onTakeOut(Entity entity, String strRealUrl) {
			if (!TextUtils.isEmpty(strRealUrl)) {
				entity.setParameter(Entity.PARAMETER_ID, URLEmender.withoutForeAftInterpunction(strRealUrl));
			}
		}
	};

	public static void peelOff(Entity entity, String strAction, String strRealUrl) {
		// Keys match the lowercased names from Entity.parse; an unknown name gets the default
		// peeler.
		Peeler peeler = getPeeler().get(strAction);
		if (peeler == null) {
			peeler = defaultPeeler;
		}
		peeler.onTakeOut(entity, strRealUrl);
	}

	private static Map<String, Peeler> getPeeler() {
		if (peelerMap == null) {
			synchronized (NdActionHelper.class) {
				if (peelerMap == null) {
					// The local map shadows the field and is published only after all eight
					// entries are put, so a thread reading the volatile field never sees a partial
					// table.
					Map<String, Peeler> peelerMap = new HashMap<String, Peeler>();
					peelerMap.put(NdAction.X_ACTION_BYTE, BytePeeler);
					peelerMap.put(NdAction.X_ACTION_AJAX, AjaxPeeler);
					peelerMap.put(NdAction.X_ACTION_DO, DoPeeler);
					peelerMap.put(NdAction.X_ACTION_GO, GoPeeler);
					peelerMap.put(NdAction.X_ACTION_SEARCH, SearchPeeler);
					peelerMap.put(NdAction.X_ACTION_ASPX, AspxPeeler);
					peelerMap.put(NdAction.X_ACTION_SHARE, SharePeeler);
					peelerMap.put(NdAction.X_ACTION_LIVE, LivePeeler);
					NdActionHelper.peelerMap = peelerMap;
				}
			}
		}
		return peelerMap;
	}

}
