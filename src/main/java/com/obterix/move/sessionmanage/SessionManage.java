package com.obterix.move.sessionmanage;

import android.text.TextUtils;

import com.obterix.move.ApplicationInit;

/**
 * 
 * 
 * 描述：对session的管理类，整个应用程序
 */

public class SessionManage {

	/**
	 * guest session id
	 */
	public static final String GUEST_SESSION_ID = "COM.ND.ANDROID.GUEST";

	/**
	 * user session info
	 */
	private static UserSessionInfo info;
	/**
	 * 保存连接的的sessionid
	 */
	private static String sessionId;

	private SessionManage() {

	}

	/**
	 * 获取当前登陆的用户信息.
	 * 
	 * @return the implement method returns the last login info
	 */
	public static UserSessionInfo getSessionUserInfo() {
		hasLoginInfo();
		return info;
	}

	/**
	 * 更新当前用户信息,需要在登陆成功之后调用，还有在切换用户的时候,需要重新加载用户所有可能处理的页面信息.
	 * 
	 * @param sid
	 *            连接的sessionid
	 * @param userInfo
	 *            用户登陆的session信息
	 */

	public static void updateUserInfo(String sid, UserSessionInfo userInfo) {
		sessionId = sid;
		info = userInfo;
	}
	
	/**
	 * update user session info
	 * 
	 * @param userInfo
	 *            the user session info
	 */
	public static void updateUserInfo(UserSessionInfo userInfo) {
		info = userInfo;
	}

	/**
	 * 判断是否已经登陆.
	 * 
	 * @return if true ，then logined ，otherwise not
	 */
	public static boolean isLogined() {
		if (hasLoginInfo()) {
			return info.isLogined();
		}
		return false;
	}

	/**
	 * if the current manage has user info.
	 * 
	 * @return true has, otherwise not
	 */
	private static boolean hasLoginInfo() {
		if (info == null) {
			info = UserSessionInfoService
					.getLastLoginUserSessionInfo(ApplicationInit.baseContext);
			if (info == null) {
				return false;
			}
		}
		return true;
	}

	/**
	 * reset sesision id, when user session id data not emputity
	 */
	private static void reSetSessionId() {
		if (hasLoginInfo()) {
			if (!TextUtils.isEmpty(info.getSessionId())) {
				sessionId = info.getSessionId();
			}
		}
	}

	/**
	 * 获取当前连接的session id.
	 * 
	 * @return the login session id
	 */
	public static String getSessionId() {
		if (TextUtils.isEmpty(sessionId)) {
			reSetSessionId();
		}
		return sessionId;
	}

	/**
	 * 设置当前连接的session id.
	 * 
	 * @param sid
	 *            the session id that is need update
	 */
	public static void setSessionId(String sid) {
		sessionId = sid;
	}

	/**
	 * 获取当前用户的token.
	 * 
	 * @return user token
	 */
	public static String getToken() {
		if (hasLoginInfo()) {
			return info.getToken();
		}
		return "";
	}

	/**
	 * 获取当前用户的用户id.
	 * 
	 * @return the user id
	 */
	public static String getUserId() {
		if (hasLoginInfo()) {
			return info.getUserId();
		}
		return "";
	}

	/**
	 * 
	 * 描述：获取当前用户的im认证值.
	 * 
	 * @return the im imp
	 */
	public static String getImp() {
		if (hasLoginInfo()) {
			return info.getImp();
		}
		return "";
	}

	/**
	 * 获取当前用户的头像信息.
	 * 
	 * @return the user img name
	 */
	public static String getUserImg() {
		if (hasLoginInfo()) {
			return info.getuImg();
		}
		return "";
	}

	/**
	 * 获取当前用户昵称信息.
	 * 
	 * @return the nick name
	 */
	public static String getNickname() {
		if (hasLoginInfo()) {
			return info.getNickname();
		}
		return "";
	}

	/**
	 * 获取当前用户的所在城市信息.
	 * 
	 * @return the user city
	 */
	public static String getCity() {
		if (hasLoginInfo()) {
			return info.getCity();
		}
		return "";
	}

	/**
	 * 判断是否该对用户做基本资料编辑操作.
	 * 
	 * @return if true then need show edit ,otherwise not
	 */
	public static boolean needShowEdit() {
		if (hasLoginInfo()) {
			return info.isNeedShowEdit();
		}
		return false;
	}

	/**
	 * 获取当前用户的email信息.
	 * 
	 * @return the user email action
	 */
	public static String getMailAddress() {
		if (hasLoginInfo()) {
			return info.getMailAddress();
		}
		return "";
	}

	/**
	 * delete user info from manage
	 * 
	 * @param sid
	 *            the session id
	 * @param userInfo
	 *            the user session info
	 */
	public static void deleteUserInfo(String sid, UserSessionInfo userInfo) {
		sessionId = sid;
		info = userInfo;
	}
}
