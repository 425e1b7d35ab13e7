/*
 * Gates a user action on network and login state: the listener runs only when the device is
 * connected (if that check is on) and SessionManage reports a logged-in user; otherwise a toast is
 * shown or the login screen is opened. Callers get the shared instance and call userDo.
 */
package com.obterix.move.sessionmanage;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.obterix.move.R;
import com.obterix.move.download.DownloadHelper;
import com.obterix.move.login.LoginActivity;
import com.obterix.move.util.ToastHelper;

/**
 * 
 * 
 * 描述：用户对软件进行操作的的帮助类,主要是提供判断登录状态进而进行操作的统一方法
 */

public class UserDoHelper {

	private static volatile UserDoHelper instance;

	/**
	 * 
	 * 
	 * 描述：登陆之后操作的监听
	 */
	public interface OnUserDoListener {

		/**
		 * 
		 * 描述：操作用户登陆.
		 */
		void logined();
	}

	/**
	 * 
	 * 描述：从这个帮助类中获取实例.
	 * 
	 * @return the instance action
	 */
	public static UserDoHelper getInstance() {
		if (instance == null) {
			instance = new UserDoHelper();
		}
		return instance;
	}

	/**
	 * 
	 * 描述：用户登录状态做某个事情检查.
	 * 
	 * @param activity
	 *            the activity
	 * @param listner
	 *            the action lister
	 */
	public synchronized void userDo(final Activity activity,
			OnUserDoListener listner) {
		// Defaults to no return link with the network check on.
		userDo(activity, listner, null, true);
	}

	/**
	 * 
	 * 描述：用户登录状态做某个事情检查.
	 * 
	 * @param activity
	 *            the activity
	 * @param listener
	 *            监听
	 */
	public synchronized void userDo(final Activity activity,
			OnUserDoListener listener, String href, boolean needCheckNet) {
		// A missing activity or listener ends silently, with no toast and no navigation.
		if (activity == null || listener == null) {
			return;
		}
		if (needCheckNet) {
			if (!DownloadHelper.isConnected()) {
				ToastHelper.toastView(R.string.tip_net_process, Gravity.CENTER,
						Toast.LENGTH_SHORT);
				return;
			}
		}
		if (!SessionManage.isLogined()) {
			// The listener is not called on this path; the optional href travels to LoginActivity
			// under the logined_do_href extra.
			Intent intent = new Intent(activity, LoginActivity.class);
			if (!TextUtils.isEmpty(href)) {
				intent.putExtra("logined_do_href", href);
			}
			activity.startActivity(intent);
		} else {
			listener.logined();
		}
	}
}
