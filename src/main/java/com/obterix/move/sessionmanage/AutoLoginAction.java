/*
 * Runs a login, a third-party login or a logout request against the server off the UI thread and
 * turns the outcome into an ActionResult code. doInBackground calls autoLogin on a worker thread,
 * and onPostExecute hands the result to autoLoginResult on the UI thread, which dispatches to the
 * callback. On success autoLogin saves the session info through UserSessionInfoService and pushes
 * the returned session id into SessionManage; autoLoginResult then reads SessionManage to log into
 * IM. Both static methods are synchronized on the class, so concurrent logins and result handling
 * run one at a time.
 */
package com.obterix.move.sessionmanage;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.obterix.move.home.HomeActivity;
import com.obterix.move.login.LoginUserInfo;
import com.obterix.move.login.ThirdLoginHelper;
import com.obterix.move.openim.OpenImUtils;
import com.obterix.move.util.Log;
import com.obterix.move.util.ToastHelper;

/**
 * 
 * 
 * 描述：自动登陆
 */

public class AutoLoginAction extends AsyncTask<String, String, ActionResult> {

	private Context ctx;
	private AutoLoginCallBack callBack = null;
	/**
	 * 是否第三方登陆
	 */
	private boolean isThirdLogin = false;

	private boolean isLoginOut = false;
	/**
	 * session info
	 */
	private UserSessionInfo info;

	/**
	 * 
	 * 描述：构造函数.
	 * 
	 * @param context
	 *            activity
	 * @param callBack
	 *            callback
	 * @param isThirdLogin
	 *            true replace third login logic
	 * @param isLoginOut
	 *            true is use loginout do login out action
	 */
	public AutoLoginAction(Context context, AutoLoginCallBack callBack,
			boolean isThirdLogin, boolean isLoginOut) {
		this.ctx = context;
		this.callBack = callBack;
		this.isThirdLogin = isThirdLogin;
		this.isLoginOut = isLoginOut;
	}

	/**
	 * 
	 * 描述：构造函数.
	 * 
	 * @param context
	 *            activity
	 * @param callBack
	 *            callback
	 * @param userInfo
	 *            need login user
	 */
	public AutoLoginAction(Context context, AutoLoginCallBack callBack,
			UserSessionInfo userInfo) {
		// A preset info makes autoLogin skip the stored-session lookup and do a plain login for
		// this user.
		this.ctx = context;
		this.callBack = callBack;
		isThirdLogin = false;
		isLoginOut = false;
		this.info = userInfo;
	}

	@Override
	protected ActionResult doInBackground(String... params) {
		// Passes the constructor's fields to the static worker, which can also be called directly
		// without a task.
		return autoLogin(this.ctx, this.isThirdLogin, this.isLoginOut,
				this.info);
	}

	@Override
	protected void onPostExecute(ActionResult result) {
		// Runs on the UI thread after doInBackground returns.
		autoLoginResult(this.ctx, result, this.callBack);
	}

	/**
	 * 
	 * 描述：自动登陆网络操作.
	 * 
	 * @param context
	 *            activity
	 * @param isThirdLogin
	 *            是否第三方登陆
	 * @param isLoginOut
	 *            是否退出登陆
	 * @param userInfo
	 *            the user info，being login
	 * @return the login info
	 */
	public static synchronized ActionResult autoLogin(Context context,
			boolean isThirdLogin, boolean isLoginOut, UserSessionInfo userInfo) {
		UserSessionInfo info = userInfo;
		LoginUserInfo tinfo = null;
		// With no caller-supplied user, a third-party login starts from an empty session plus the
		// helper's login info, while a normal login reuses the most recently stored session, or an
		// empty one if none is stored.
		if (info == null) {
			if (isThirdLogin) {
				info = new UserSessionInfo();
				tinfo = ThirdLoginHelper.getLoginInfo();
			} else {
				info = UserSessionInfoService
						.getLastLoginUserSessionInfo(context);
				if (info == null) {
					info = new UserSessionInfo();
				}
				// Login type 0 marks a normal login; it is set only on this lookup path, never on
				// a caller-supplied info.
				info.setLoginType(0);
			}
		}
		ActionResult result = new ActionResult();
		result.setResultCode(ActionResult.ACTION_CANCEL);
		if (info != null) {
			UserSessionInfoNetUtil util = new UserSessionInfoNetUtil(context);
			Message msg = new Message();
			Bundle datas = new Bundle();
			msg.setData(datas);
			try {
				int resultCode;
				if (isLoginOut) {
					// login type -1: login out
					info.setLoginType(-1);
					resultCode = util.login(info, false);
				} else if (isThirdLogin && tinfo != null) {
					resultCode = util.thirdLogin(info, tinfo);
				} else {
					resultCode = util.login(info, false);
				}
				// Success needs both the success code and a non-null operate result, which is
				// stored as the session id in SessionManage.
				if (resultCode == UserSessionInfoNetUtil.OPERATE_CODE_SUCCESS
						&& util.getOpearteResult() != null) {
					// update session info
					UserSessionInfoService.saveUserSessionInfo(info, context);
					// update session manage
					SessionManage.updateUserInfo(util.getOpearteResult(), info);
					result.setResultCode(ActionResult.ACTION_SUCCESS);
				} else if (resultCode == UserSessionInfoNetUtil.OPERATE_CODE_FAIL
						&& util.getOpearteResult() != null) {
					if (!TextUtils.isEmpty(util.getOpearteResult())) {
						ToastHelper.toastView(util.getOpearteResult(),
								Gravity.CENTER, Toast.LENGTH_LONG);
					}
					// Code 3 tells the caller that the server's message was already toasted (when
					// non-empty), so another prompt is not needed.
					result.setResultCode(ActionResult.ACTION_FAIL_MSG_HAS_SHOWED);
				} else {
					result.setResultCode(ActionResult.ACTION_FAIL);
				}
			} catch (Exception e) {
				// Any exception during the request or while saving is logged and reported as a
				// plain failure.
				Log.e(e.toString());
				result.setResultCode(ActionResult.ACTION_FAIL);
			}
		}
		return result;
	}

	/**
	 * 
	 * 描述：返回结果处理.
	 * 
	 * @param context
	 *            the activity
	 * @param result
	 *            the action result
	 * @param callBack
	 *            call back
	 */
	public static synchronized void autoLoginResult(Context context,
			ActionResult result, AutoLoginCallBack callBack) {
		// Code 3 maps to onAutoLoginFail(true); cancel (0), plain failure (2) and any other code
		// map to onAutoLoginFail(false).
		if (result.getResultCode() == ActionResult.ACTION_FAIL_MSG_HAS_SHOWED) {
			if (callBack != null) {
				callBack.onAutoLoginFail(true);
			}
		} else if (result.getResultCode() == ActionResult.ACTION_CANCEL) {
			if (callBack != null) {
				callBack.onAutoLoginFail(false);
			}
		} else if (result.getResultCode() == ActionResult.ACTION_SUCCESS) {
			// Reads userId and imp from SessionManage, which autoLogin updated just before, so
			// this relies on a successful autoLogin having run; the callback fires after the IM
			// login call, and home data is pulled last.
			OpenImUtils.login(context, SessionManage.getUserId(), SessionManage.getImp(), null);
			if (callBack != null) {
				callBack.onAutoLoaginSuccess();
			}
			HomeActivity.pullHomeData();
		} else {
			if (callBack != null) {
				callBack.onAutoLoginFail(false);
			}
		}
	}
}
