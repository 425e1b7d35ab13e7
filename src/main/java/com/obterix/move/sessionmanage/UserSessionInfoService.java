/*
 * Static helpers that create a fresh UserSessionInfoDao for each call, either to persist a session
 * or to read back the most recently logged-in one.
 */
package com.obterix.move.sessionmanage;

import android.content.Context;

/**
 * 用户登录session相关操作封装类
 */
public class UserSessionInfoService {

	/**
	 * A null info is ignored; otherwise the DAO updates the stored row or inserts a new one.
	 */
	public static void saveUserSessionInfo(UserSessionInfo info, Context context) {
		if (info != null) {
			UserSessionInfoDao userSessionInfoDao = new UserSessionInfoDao();
			userSessionInfoDao.updateOrInsertUserSessionInfo(info, context);
		}
	}

	/**
	 * 从数据库读取最后一次登录的用户信息
	 * @param context
	 * @return 最后一次登录的用户信息
	 */
	public static UserSessionInfo getLastLoginUserSessionInfo(Context context) {
		UserSessionInfoDao userSessionInfoDao = new UserSessionInfoDao();
		return userSessionInfoDao.getLastLoginUserSessionInfo(context);
	}

}
