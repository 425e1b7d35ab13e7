/*
 * Turns action URLs into running actions. dispatch parses the URL into an Entity, creates the
 * mapped NdAction subclass through NdAction.createNdAction and runs it, and asks the
 * ActionCallBack if that does not succeed. A repeat of the same original URL and execute type
 * within two seconds is reported as executed without running again. The last entity and its timer
 * are static, so every executor instance shares this check. The static execute helpers skip the
 * class lookup and the repeat check: each builds a specific action, attaches a listener and runs
 * it without a WebView.
 */
package com.obterix.move.ndaction;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import com.obterix.move.ndaction.AjaxXAction.OnReadAjaxListener;
import com.obterix.move.ndaction.BtyeXAction.OnReadByteListener;
import com.obterix.move.ndaction.DoXAction.OnDoListener;
import com.obterix.move.ndaction.NdAction.ActionCallBack;
import com.obterix.move.ndaction.NdAction.Entity;
import com.obterix.move.ndaction.SearchXAction.OnSearchListener;
import com.obterix.move.netprotocol.NdDataConst.FrameUserDoType;
import com.obterix.move.util.Log;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 快描动作执行器
 * 
 */
public class NdActionExecutor {
	private static boolean running = true;

	private static final String SEPARATOR_PARAMETER = "&";
	private static final String SEPARATOR_URL = "?";

	/**
	 * 上一次执行的动作
	 */
	private static Entity lastEntity;
	/**
	 * 定时器，定时结束快描动作
	 */
	private static Timer delayTimer;

	private Activity activity;

	private NdActionExecutor(Activity activity) {
		this.activity = activity;
	}

	public static NdActionExecutor createNdActionExecutor(Activity activity) {
		return new NdActionExecutor(activity);
	}

	public boolean dispatch(WebView wv, String url, ActionCallBack cb, NdActionHandler handler, boolean isInterrupt) {
		return dispatch(wv, url, cb, handler, isInterrupt, 0);
	}

	/**
	 * 调度快描动作
	 * 
	 * @param wv
	 * @param url
	 * @param handler
	 * @return
	 */
	public boolean dispatch(WebView wv, String url, ActionCallBack cb,
			NdActionHandler handler, boolean isInterrupt, long clickId) {
		// The clickId is stored as a string parameter; equality uses only the original URL, so a
		// repeated click does not count as new. The callback runs only when the action was not
		// executed and both a WebView and a callback are given.
		Log.d(url);
		boolean isDispatched = false;
		Entity entity = Entity.parse(url);
		if (entity != null) {
			entity.setParameter("clickId", clickId+"");
			isDispatched = executeNdAction(wv, entity, handler, isInterrupt);
		}
		if (!isDispatched && wv != null && cb != null) {
			isDispatched = cb.onDispatched(wv, url);
		}

		return isDispatched;
	}
	
	/**
	 * 调度快描动作
	 * 
	 * @param url
	 * @return
	 */
	public boolean dispatch(String url, boolean isInterrupt) {
		return dispatch(null, url, null, null, isInterrupt);
	}


	/**
	 * 调度快描动作
	 * 
	 * @param wv
	 * @param url
	 * @param handler
	 * @return
	 */
	public boolean dispatch(WebView wv, String url, ActionCallBack cb,
			NdActionHandler handler, int executeType, boolean isInterrupt) {
		Log.d(url);
		boolean isDispatched = false;
		Entity entity = Entity.parse(url);
		if (entity != null) {
			// Set before execution so the repeat check, which compares execute types, sees it.
			entity.setExecuteType(executeType);
			isDispatched = executeNdAction(wv, entity, handler, isInterrupt);
		}
		if (!isDispatched && wv != null && cb != null) {
			isDispatched = cb.onDispatched(wv, url);
		}
		return isDispatched;
	}
	
	/**
	 * 调度快描动作
	 * 
	 * @param url
	 * @return
	 */
	public boolean dispatch(String url, int executeType, boolean isInterrupt) {
		return dispatch(null, url, null, null, executeType, isInterrupt);
	}
	
	
	/**
	 * Runs an entity built elsewhere with no page, handler or interrupt; a null entity returns
	 * false.
	 */
	public boolean executeNdAction(Entity entity) {
		boolean flag = false;
		if (entity != null) {
			flag = executeNdAction(null, entity, null, false);
		}
		return flag;
	}

	/**
	 * 执行快描动作
	 * 
	 * @param wv
	 * @param entity
	 * @param handler
	 * @return
	 */
	private boolean executeNdAction(WebView wv, Entity entity, NdActionHandler handler, boolean isInterrupt) {

		// The action runs when it is "reload", no timer is armed, there is no previous entity, or
		// the original URL or execute type differs; each of these replaces lastEntity and restarts
		// the two-second window. Example: two taps on the same xaction URL 500 ms apart. The
		// second finds the timer and an equal entity, takes the else branch and returns true
		// without running.
		boolean isExecuted = false;

		// 同一动作在2秒内不重复执行（reload除外）
		if (
                (entity!=null && entity.getAction()!=null && entity.getAction().equals("reload")) ||
                delayTimer == null || lastEntity == null || !lastEntity.equals(entity) || lastEntity.getExecuteType() != entity.getExecuteType()) {
            synchronized (NdActionExecutor.class) {
                lastEntity = entity;
                cancelTimer();
                final Timer timer = new Timer();
                delayTimer = timer;
                timer.schedule(new TimerTask() {

                    @Override
                    public void run() {
                        synchronized (NdActionExecutor.class) {
                            // Only the timer that is still current may clear the state. An older
                            // timer whose window was restarted by a newer dispatch has been
                            // cancelled; if it was already firing, it finds a different delayTimer
                            // and leaves lastEntity alone.
                            if (delayTimer == timer) {
                                cancelTimer();
                                lastEntity = null;
                            }
                        }
                    }
                }, 2000);
            }
            // The window is armed before the action is created, so even an unmapped or failing
            // action blocks an identical repeat for two seconds.
            NdAction action;
            int result = NdAction.ACTION_RESULT_FAIL;
            try {
                action = NdAction.createNdAction(getActivity(), entity.getAction());
                if (action != null) {
                    result = action.execute(wv, entity, handler, isInterrupt);
                    // Only result 0 counts; negative codes return false so dispatch can fall back
                    // to the callback.
                    if (result == NdAction.ACTION_RESULT_SECCUSS) {
                        isExecuted = true;
                    }
                }
            } catch (Throwable t) {
                // Reflection errors from createNdAction and any exception from the action are
                // logged and reported as not executed.
                Log.e(t);
            }
        }else{
            // A suppressed repeat is reported as handled so the caller does not pass the URL on to
            // the callback.
            isExecuted=true;
        }


		return isExecuted;
	}

	/**
	 * get parameter value by parameter name
	 * 
	 * @param srcUrl
	 * @param strParameter
	 * @return
	 */
	public static String getParameter(String srcUrl, String strParameter) {

		// Finds the name by substring search on the lowercased URL, so only a lowercase
		// strParameter can match, and it may match inside a longer name. The value is cut from the
		// original URL and ends at the next '&' or the end. For "a?id=5&t=2" and "id=", the name
		// starts at 2 and '&' is at 6, giving "5". Returns "" when nothing is found or either
		// input is empty.
		String strParamertValue = "";

		if (!TextUtils.isEmpty(strParameter) && !TextUtils.isEmpty(srcUrl)) {
			String tempUrl = srcUrl.toLowerCase(Locale.getDefault());
			int textFrom = tempUrl.indexOf(strParameter);
			if (textFrom >= 0) {
				int textTo = tempUrl.indexOf(SEPARATOR_PARAMETER, textFrom + strParameter.length());
				if (textTo >= 0 && textTo > textFrom) {
					strParamertValue = srcUrl.substring(textFrom + strParameter.length(), textTo).trim();
				} else {
					strParamertValue = srcUrl.substring(textFrom + strParameter.length()).trim();
				}
			}
		}
		return strParamertValue;

	}

	public Activity getActivity() {
		return activity;
	}


	public static boolean isRunning() {
		return running;
	}

	public static void stopQueryNumber() {
		running = false;
	}

	/**
	 * Cancels and clears the shared static timer; executeNdAction and its timer task call it while
	 * holding the class lock.
	 */
	public void cancelTimer() {
		if (delayTimer != null) {
			delayTimer.cancel();
			delayTimer = null;
		}
	}
	


	/**
	 * 调度byte专有快描动作
	 * 
	 * @param url
	 * @param listener
	 * @return
	 */
	public static boolean executeReadByte(String url, OnReadByteListener listener) {
		// Returns true whenever the URL parses, regardless of the action's own result code; the
		// same holds for the helpers below.
		boolean flag = false;
		Entity entity = Entity.parse(url);
		if (entity != null) {
			BtyeXAction action = new BtyeXAction();
			action.setOnReadByteListener(listener);
			action.execute(entity);
			flag = true;
		}
		return flag;
	}
	
	/**
	 * 调度ajax专有快描动作
	 * 
	 * @param url
	 * @param listener
	 * @return
	 */
	public static boolean executeReadAjax(String url, OnReadAjaxListener listener) {
		Entity entity = Entity.parse(url);
		return executeReadAjax(entity, listener);
	}
	
	/**
	 * 调度ajax专有快描动作
	 * 
	 * @param entity
	 * @param listener
	 * @return
	 */
	public static boolean executeReadAjax(Entity entity, OnReadAjaxListener listener) {
		boolean flag = false;
		if (entity != null) {
			AjaxXAction action = new AjaxXAction();
			action.setOnReadAjaxListener(listener);
			action.execute(entity);
			flag = true;
		}
		return flag;
	}

	/**
	 * 调度do专有快描动作
	 * 
	 * @param activity
	 * @param url
	 * @return
	 */
	public static boolean executeDo(Activity activity, String url, String param, Bundle args, OnDoListener listener) {
		return executeDo(activity, url, param, args, listener, true);
	}
	
	public static boolean executeDo(Activity activity, String url, String param, Bundle args, OnDoListener listener, boolean needToast) {
		// needToast is passed as the text "true" or "false". The type parsed from the URL decides
		// which parameter param fills: an id for deletions, a state for praise, follow and
		// collect, and content for comments and replies. Other types ignore param.
		boolean flag = false;
		Entity entity = Entity.parse(url);
		if (entity != null) {
			String type = entity.getParameter(Entity.PARAMETER_TYPE);
			entity.setParameter(Entity.PARAMETER_NEED_TOAST, needToast ? "true" : "false");
			FrameUserDoType doType = FrameUserDoType.toFrameUserDoType(type);
			switch (doType) {
			case DYNAMIC_DELETE:
				entity.setParameter(Entity.PARAMETER_DO_ID, param);
				break;
			case PRAISE:
				entity.setParameter(Entity.PARAMETER_DO_STATE, param);
				break;
			case COMMENT_DELETE:
				entity.setParameter(Entity.PARAMETER_DO_ID, param);
				break;
			case COMMENT_REPLAY:
				entity.setParameter(Entity.PARAMETER_CONTENT, param);
				break;
			case COMMENT:
				entity.setParameter(Entity.PARAMETER_CONTENT, param);
				break;
			case FOLLOW:
				entity.setParameter(Entity.PARAMETER_DO_STATE, param);
				break;
			case ROAD_COLLECT:
				entity.setParameter(Entity.PARAMETER_DO_STATE, param);
				break;
			default:
				break;
			}

			DoXAction action = new DoXAction();
			action.setActivity(activity);
			action.setOnDoListener(listener);
			action.execute(entity);
			flag = true;
		}
		return flag;
	}


	/**
	 * 调度aspx专有快描动作
	 * 
	 * @param activity
	 * @param url
	 * @return
	 */
	public static boolean executeAspx(Activity activity, String url, String title, String img) {
		boolean flag = false;
		Entity entity = Entity.parse(url);
		if (entity != null) {
			entity.setParameter(Entity.PARAMETER_TITLE, title);
			entity.setParameter(Entity.PARAMETER_IMAGE, img);
			
			AspxXAction action = new AspxXAction();
			action.setActivity(activity);
			action.execute(entity);
			flag = true;
		}
		return flag;
	}
	
	/**
	 * 调度Live专有快描动作
	 * 
	 * @param activity
	 * @param url
	 * @return
	 */
	public static boolean executeLive(Activity activity, String url) {
		boolean flag = false;
		Entity entity = Entity.parse(url);
		if (entity != null) {
			
			LiveXAction action = new LiveXAction();
			action.setActivity(activity);
			action.execute(entity);
			flag = true;
		}
		return flag;
	}
	
	
	/**
	 * 调度search专有快描动作
	 * 
	 * @param url
	 * @param listener
	 * @return
	 */
	public static boolean executeSearch(String url, OnSearchListener listener) {
		boolean flag = false;
		Entity entity = Entity.parse(url);
		if (entity != null) {
			SearchXAction action = new SearchXAction();
			action.setOnSearchListener(listener);
			action.execute(entity);
			flag = true;
		}
		return flag;
	}
	
	
}
