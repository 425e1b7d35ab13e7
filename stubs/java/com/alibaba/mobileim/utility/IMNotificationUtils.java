package com.alibaba.mobileim.utility;

import android.content.Context;
import android.widget.Toast;

/**
 * Stand-in for the OpenIM SDK's IMNotificationUtils (see com.alibaba.mobileim.YWAPI): shows short
 * toasts.
 */
public class IMNotificationUtils {
	private static final IMNotificationUtils INSTANCE = new IMNotificationUtils();

	public static IMNotificationUtils getInstance() {
		return INSTANCE;
	}

	public void showToast(Context context, String text) {
		if (context != null) {
			Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
		}
	}
}
