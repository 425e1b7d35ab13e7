/*
 * Static helpers that link server follow-state checks with the local BindFollowDB table for the
 * logged-in user. requestBind asks the server for the follow states of the given user ids and
 * stores the returned rows in one batch. Each helper opens a fresh BindFollowDB on the application
 * context, keyed by SessionManage's current user id, and checkBind reads a stored state back.
 * faceback sends the user to a support chat or a feedback page.
 */
package com.obterix.move.openim;

import android.app.Activity;
import android.text.TextUtils;

import com.obterix.move.ApplicationInit;
import com.obterix.move.RequestConst;
import com.obterix.move.netprotocol.FollowBothCheckData;
import com.obterix.move.pullover.DataPullover;
import com.obterix.move.pullover.OnPullDataListener;
import com.obterix.move.sessionmanage.SessionManage;
import com.obterix.move.style.StyleViewBuilder;
import com.obterix.move.util.URLEmender;
import com.obterix.move.util.Utils;

public class BindFollowUtils {
	public static void requestBind(String uIds) {
		if (!TextUtils.isEmpty(uIds)) {
			DataPullover mDataPullover =new DataPullover();
			StringBuffer url = new StringBuffer(RequestConst.URL_IS_FOLLOW_BOTH);
			// The ids are appended as given, without encoding.
			url.append("&uids=").append(uIds);
			mDataPullover.pullNdData(DataPullover.Protocol.ACT, URLEmender.appendParams(url.toString()), FollowBothCheckData.class, null, null, new OnPullDataListener<FollowBothCheckData>() {
				@Override
				public void onPulled(FollowBothCheckData ndData, DataPullover.PullFlag flag) {
					// A null response or null row list is ignored, and onError does nothing, so a
					// failed request leaves the table unchanged.
					if (ndData != null && ndData.Rows != null) {
						insertOrUpdate(ndData);
					}
				}
				@Override
				public void onError(int errorCode, DataPullover.PullFlag flag) {
				}
			}, true);
		}
	}
	
	public static void insertOrUpdate(FollowBothCheckData.FollowBothCheckItem fb) {
		if (fb != null) {
			BindFollowDB db = new BindFollowDB(ApplicationInit.baseContext);
			db.insertOrUpdate(SessionManage.getUserId(), fb.UID, fb.FollowState);
		}
	}
	  
	public static void insertOrUpdate(FollowBothCheckData fbCheckData) {
		BindFollowDB db = new BindFollowDB(ApplicationInit.baseContext);
		db.insert(SessionManage.getUserId(), fbCheckData);
	}

	public static void insertOrUpdate(String ruid, int followstate) {
		BindFollowDB db = new BindFollowDB(ApplicationInit.baseContext);
		db.insertOrUpdate(SessionManage.getUserId(), ruid, followstate);
	}

	public static boolean checkBind(String ruid) {
		BindFollowDB db = new BindFollowDB(ApplicationInit.baseContext);
		int state = db.getFollowState(SessionManage.getUserId(), ruid);
		// Only a stored state of exactly 2 counts; a missing row reads as 0 and gives false.
		return (state == 2);
	}
	
	public static void deleteAll(){
		BindFollowDB db = new BindFollowDB(ApplicationInit.baseContext);
		db.deleteAll();
	}

	public static boolean isKUser(String ruid) {
		// True if either the current user or ruid passes isKuid.
		return (StyleViewBuilder.isKuid(SessionManage.getUserId()) || StyleViewBuilder.isKuid(ruid));
	}

	public static void faceback(Activity mActivity) {
		if (mActivity != null) {
			String kuid = StyleViewBuilder.getKuid();
			// With a kuid configured, a chat with that id is opened; otherwise the feedback web
			// page is opened.
			if (!TextUtils.isEmpty(kuid)) {
				OpenImUtils.getChattingActivityIntent(mActivity, kuid);
			} else {
				Utils.hrefTurnActivity(mActivity, "http://feedback.example/Views/YJ/ProductFeedBack.aspx?");
			}
		}
	}
}
