package com.umeng.message;

import android.content.Context;
import android.content.Intent;

import com.umeng.message.entity.UMessage;

/**
 * Stand-in for the Umeng push SDK's notification click handler (see PushAgent for why a
 * stand-in). The app subclasses it; PushAgent keeps the handler it is given. With no push server
 * no notification ever arrives, so the stand-in itself never calls it.
 */
public class UmengNotificationClickHandler {

	/**
	 * By default a click opens the app at its launcher activity.
	 */
	public void openActivity(Context context, UMessage msg) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		if (intent != null) {
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	/**
	 * A message with a custom action: by default no action is known, so nothing is done.
	 */
	public void dealWithCustomAction(Context context, UMessage msg) {
	}
}
