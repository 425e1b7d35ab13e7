/*
 * Defines the base of the xaction URL scheme: a URL such as "xaction:do(url,type)" is parsed into
 * an Entity holding the action name, the target URL and named parameters. The action name is
 * looked up in a raw properties resource to find a subclass, which is created by reflection and
 * bound to an Activity. The final execute method adjusts the entity URL against the WebView's page
 * when one is given. It then hands off to one of two shouldUrlLoading overrides, chosen by whether
 * a WebView is present. Results are int codes: zero for success, negatives for failures.
 */
package com.obterix.move.ndaction;

import android.app.Activity;
import android.content.ContentValues;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import com.obterix.move.ApplicationInit;
import com.obterix.move.R;
import com.obterix.move.util.Log;
import com.obterix.move.util.URLEmender;

import java.io.InputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;
import java.util.Set;

/**
 * 快描动作接口定义
 */
public abstract class NdAction {

	public static final String X_ACTION = "xaction:";
	public static final String X_ACTION_LIVE = "live";
	public static final String X_ACTION_DO = "do";
	public static final String X_ACTION_GO = "go";
	public static final String X_ACTION_ASPX = "aspx";
	public static final String X_ACTION_SEARCH = "search";
	public static final String X_ACTION_BYTE = "byte";
	public static final String X_ACTION_AJAX = "ajax";
	public static final String X_ACTION_SHARE = "share";
	public static final String X_ACTION_RECHARGE = "recharge";

	/**
	 * Result codes returned by execute; NdActionExecutor treats only ACTION_RESULT_SECCUSS (0) as
	 * success, and any negative value as not executed.
	 */
	public static final int ACTION_RESULT_FAIL = -1;

	public static final int ACTION_RESULT_SECCUSS = 0;

	public static final int ACTION_RESULT_NO_SD_CARD = -2;

	public static final int ACTION_RESULT_SD_CARD_IS_FULL = -3;

	public static final int ACTION_RESULT_FILE_IS_NOT_EXIST = -4;
	
	public static final int ACTION_RESULT_URL_ENTITY_IS_EMPTY = -5;
	
	public static final int ACTION_RESULT_SMS_SEND_FAIL = -6;

	/**
	 * Fallback that NdActionExecutor asks when a URL was not an action or its action did not
	 * succeed; returning true marks the URL as handled.
	 */
	public static interface ActionCallBack {

		boolean onDispatched(WebView wv, String url);
	}

	private Activity activity;
	private static volatile Properties actionProperties;

	/**
	 * 动作类型
	 * 
	 * @return
	 */
	public abstract String getActionType();

	/**
	 * 执行快描动作
	 * 
	 * @param wv
	 * @param entity
	 * @param handler
	 * @return
	 */
	public final int execute(WebView wv, Entity entity, NdActionHandler handler, boolean isInterrupt) {
		// A null entity returns ACTION_RESULT_URL_ENTITY_IS_EMPTY (-5) and nothing runs. With a
		// page, the entity URL is trimmed and passed through URLEmender together with the page's
		// current URL before shouldUrlLoading(view, ...) runs. Without a page,
		// shouldUrlLoading(entity, ...) gets the entity untouched.
		int nRet = ACTION_RESULT_FAIL;
		if (entity != null) {
			if (wv != null) {
				String url = entity.getUrl();
				// Actions whose peeler fills only parameters (go, search, aspx, live) arrive with
				// a null URL, which is skipped here.
				if (!TextUtils.isEmpty(url)) {
					url = URLEmender.withoutForeAftInterpunction(url.trim());
					url = URLEmender.appendUrlByWebViewUrl(wv.getUrl(), url);
					entity.setUrl(url);
				}
				nRet = shouldUrlLoading(wv, entity, handler);
			} else {
				nRet = shouldUrlLoading(entity, handler, isInterrupt);
			}
		} else {
			nRet = ACTION_RESULT_URL_ENTITY_IS_EMPTY;
		}
		return nRet;
	}
	
	/**
	 * Default for the WebView path; a subclass that does not override it reports failure, so
	 * NdActionExecutor falls back to its ActionCallBack.
	 */
	protected int shouldUrlLoading(WebView view, Entity entity, NdActionHandler handler) {
		return ACTION_RESULT_FAIL;
	}
	
	protected int shouldUrlLoading(Entity entity, NdActionHandler handler, boolean isInterrupt) {
		return ACTION_RESULT_FAIL;
	}

	/**
	 * Passes a null WebView, so only the WebView-less shouldUrlLoading is reached, with
	 * isInterrupt false.
	 */
	public final int execute(Entity entity) {
		NdActionHandler handler = null;
		if(getActivity() != null) {
		}
		return execute(null, entity, handler, false);
	}

	public NdAction() {
	}

	public Activity getActivity() {
		return activity;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	/**
	 * 获取快描动作实现类名称
	 * 
	 * @param actionKey
	 * @return
	 */
	public static String getActionClassName(String actionKey) {
		// Double-checked lazy load: the outer test avoids locking after the first call, and the
		// inner one stops two threads that both saw null from loading twice. If reading the
		// resource fails, the empty Properties is still stored, so every later lookup returns null
		// instead of retrying.
		if (actionProperties == null) {
			synchronized (NdAction.class) {
				if (actionProperties == null) {
					Properties properties = new Properties();
					InputStream inputStream = null;
					try {
						inputStream = ApplicationInit.baseContext.getResources().openRawResource(R.raw.x_action);
						properties.load(inputStream);
					} catch (Exception e) {
						Log.e(e);
					} finally {
						if (inputStream != null) {
							try {
								inputStream.close();
							} catch (Exception e) {
								Log.v(e);
							}
						}
					}
					actionProperties = properties;
				}
			}
		}
		return actionProperties.getProperty(actionKey);
	}

	/**
	 * 根据动作创建快描动作
	 * 
	 * @param activity
	 * @param actionKey
	 * @return
	 * @throws Throwable
	 */
	public static NdAction createNdAction(Activity activity, String actionKey) throws Throwable {
		// Returns null when the key is empty or has no mapped class. A reflection failure (class
		// not found, no accessible no-arg constructor, or a class that is not an NdAction) is
		// thrown to the caller, which NdActionExecutor catches and logs.
		NdAction action = null;
		if (!TextUtils.isEmpty(actionKey)) {
			String actionClassName = getActionClassName(actionKey);
			if (!TextUtils.isEmpty(actionClassName)) {
				ClassLoader loader = NdAction.class.getClassLoader();
				Class<?> clazz = null;
				if (loader != null) {
					clazz = loader.loadClass(actionClassName);
				} else {
					clazz = Class.forName(actionClassName);
				}
				action = (NdAction) clazz.newInstance();
				action.setActivity(activity);
			}
		}
		return action;
	}

	/**
	 * 是否是快描动作
	 * 
	 * @param url
	 * @param actionPrefix
	 * @return
	 */
	public static boolean isScriptNdAction(String url, String actionPrefix) {
		// The prefix test is case-sensitive, so "XACTION:do(...)" is not recognised under the
		// default prefix.
		return !TextUtils.isEmpty(url) && url.startsWith(actionPrefix);
	}

	/**
	 * Parsed form of one action URL: action name, target URL, open mode, execute type and a map of
	 * named parameters, filled by the action's peeler or by callers before execution. Equality is
	 * by the original URL text.
	 */
	public static class Entity implements Serializable {

		private static final long serialVersionUID = 1L;

		public static final int OPEN_HISTORY = 0;

		public static final int OPEN_BOOKMARK = 1;

		public static final int OPEN_BOOKNOTE = 2;

		public static final int EXECUTE_DEFAULT = 0;

		public static final int EXECUTE_OPEN = 0;

		public static final int EXECUTE_DOWNLOAD = 1;

		public static final String PARAMETER_INDEX = "index";

		public static final String PARAMETER_URL = "url";

		public static final String PARAMETER_ID = "id";

		public static final String PARAMETER_TITLE = "title";

		public static final String PARAMETER_DECRIPTION = "decription";

		public static final String PARAMETER_IMAGE = "image";

		public static final String PARAMETER_KEYWORD = "keyword";

		public static final String PARAMETER_TYPE = "type";

		public static final String PARAMETER_CONTENT = "content";

		public static final String PARAMETER_DO_ID = "do_id";

		public static final String PARAMETER_DO_STATE = "do_state";

		public static final String PARAMETER_NEED_TOAST = "need_toast";

		public static final String ACTION = "action";

		public static final String ROURCE_TYPE_OTHER = "0";

		public static final String FLAG_NEED_TO_JUMP_NEXT = "1";
		
		private Bundle args;

		/**
		 * 快描动作
		 */
		private String action;

		/**
		 * 网页地址
		 */
		private String url;

		/**
		 * 原始网址
		 */
		private String primevalUrl;

		/**
		 * 打开模式
		 */
		private int mode = EXECUTE_OPEN;

		/**
		 * 快描动作执行类型
		 */
		private int executeType = EXECUTE_DEFAULT;

		/**
		 * 用于扩展参数,记录不同动作的参数，例如：
		 * "xaction:do(url,type)"中含有倆个参数： url 、 type
		 */
		private Map<String, String> extendParameters = new HashMap<String, String>(32);

		public Entity(String primevalUrl) {
			super();
			this.primevalUrl = primevalUrl;
		}

		/**
		 * Copies action, url and index into the parameter map as well as the fields; later
		 * setAction or setUrl calls change only the fields, not these map entries.
		 */
		public Entity(String action, String url, String strIndex) {
			super();
			this.action = action;
			this.url = url;
			extendParameters.put(ACTION, action);
			extendParameters.put(PARAMETER_URL, url);
			extendParameters.put(PARAMETER_INDEX, strIndex);
		}

		public void setParameter(String par, String value) {
			extendParameters.put(par, value);
		}

		public String getParameter(String par) {
			return extendParameters.get(par);
		}

		public Map<String, String> getParameters() {
			return extendParameters;
		}

		public ContentValues getContentValues() {
			ContentValues values = new ContentValues();
			if (extendParameters != null && !extendParameters.isEmpty()) {
				Set<Entry<String, String>> mEntry = extendParameters.entrySet();
				if (mEntry != null) {
					Iterator<Entry<String, String>> mIterator = mEntry.iterator();
					if (mIterator != null) {
						while (mIterator.hasNext()) {
							Entry<String, String> entry = mIterator.next();
							if (entry != null) {
								values.put(entry.getKey(), entry.getValue());
							}
						}

					}
				}

			}
			return values;
		}

		public String getAction() {
			return action;
		}

		public void setAction(String action) {
			this.action = action;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		@Override
		public String toString() {
			// Returns the original URL, which equals compares against; entities made with the
			// three-argument constructor return null here.
			return primevalUrl;
		}

		public String getPrimevalUrl() {
			return primevalUrl;
		}

		public int getMode() {
			return mode;
		}

		public void setMode(int mode) {
			this.mode = mode;
		}

		public int getExecuteType() {
			return executeType;
		}

		public void setExecuteType(int executeType) {
			this.executeType = executeType;
		}

		public Bundle getArgs() {
			return args;
		}

		public void setArgs(Bundle args) {
			this.args = args;
		}

		public static Entity parse(String url) {
			return parse(url, null);
		}

		public static Entity parse(String url, String strActionCode) {
			String action = null;
			if (TextUtils.isEmpty(strActionCode)) {
				action = NdAction.X_ACTION;
			} else {
				action = strActionCode;
			}
			Entity entity = null;
			if (isScriptNdAction(url, action)) {
				entity = new Entity(url);
				String strTemp = url.substring(action.length(), url.length()).trim();
				int nPosition = strTemp.indexOf('(');
				// No '(' (-1) or a '(' at index 0 both go to the else branch, which uses the whole
				// remainder as the name, as in "xaction:reload". A '(' with no later ')' leaves
				// the action null.
				if (nPosition > 0) {
					int nTemp = strTemp.lastIndexOf(')');
					if (nTemp > nPosition) {
						String strAction = strTemp.substring(0, nPosition).toLowerCase(Locale.getDefault()).trim();
						entity.setAction(strAction);
						strTemp = URLEmender.withoutForeAftInterpunction(strTemp.substring(nPosition + 1, nTemp));
						NdActionHelper.peelOff(entity, strAction, strTemp);
					}
				} else {
					entity.setAction(strTemp);
				}
			}
			return entity;
		}

		public boolean checkAction(String action) {
			boolean flag = false;
			if (!TextUtils.isEmpty(action)) {
				flag = action.equals(getAction());
			}
			return flag;
		}

		public boolean checkAction(Entity entity) {
			boolean flag = false;
			if (entity != null && !TextUtils.isEmpty(entity.getAction())) {
				flag = entity.getAction().equals(getAction());
			}
			return flag;
		}

		/**
		 * Two entities are equal when their original URLs match; an entity with no original URL
		 * equals only itself. NdActionExecutor uses this to spot a repeated action, so parameters
		 * added after parsing, such as clickId, do not affect the match.
		 */
		@Override
		public boolean equals(Object o) {
			boolean flag = false;
			if (o != null && o instanceof Entity) {
				Entity e = (Entity) o;
				flag = primevalUrl != null ? primevalUrl.equals(e.toString()) : this == e;
			} else {
				flag = super.equals(o);
			}
			return flag;
		}

	}
}
