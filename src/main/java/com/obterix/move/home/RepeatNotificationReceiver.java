/*
 * Posts the reminder notification when the repeating alarm broadcast arrives with the OK flag.
 * Tapping the notification opens SplashActivity the way a launcher icon would.
 */
package com.obterix.move.home;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.obterix.move.R;

public class RepeatNotificationReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// A missing extra defaults to CANCEL, so only intents built by setRepeatNotification get
		// past this check.
		int flag = intent.getIntExtra(LocalNotification.NOTIFICATION_FLAG,
				LocalNotification.NOTIFICATION_FLAG_CANCEL);
		if (flag != LocalNotification.NOTIFICATION_FLAG_CANCEL) {
			NotificationManager mNotifiManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			// 清除以前的通知状态栏消息
			mNotifiManager.cancel(LocalNotification.NOTIFICATION_STATE);
			// 构造通知
			String app = context.getString(R.string.app_name);
			// The app name is passed as a format argument into the reminder text. That text serves
			// as both the ticker and the body of the custom layout.
			String tickerText = context.getString(
					R.string.local_notification_text, app);
			Notification mNotification = new Notification();
			mNotification.icon = R.drawable.icon;
			mNotification.tickerText = tickerText;
			// AUTO_CANCEL removes the entry once it is tapped. Because the id is fixed, each
			// firing replaces the previous reminder instead of adding another.
			mNotification.flags = Notification.FLAG_AUTO_CANCEL
					| Notification.FLAG_INSISTENT;
			RemoteViews mRemoteViews = new RemoteViews(context.getPackageName(),
					R.layout.local_notification_layout);
			mRemoteViews.setImageViewResource(R.id.image, R.drawable.icon);
			mRemoteViews.setTextViewText(R.id.text, tickerText);
			mNotification.contentView = mRemoteViews;
			Intent mIntent = new Intent(Intent.ACTION_MAIN);
			mIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			mIntent.setComponent(new ComponentName(context.getPackageName(),
					SplashActivity.class.getName()));
			// MAIN plus LAUNCHER with RESET_TASK_IF_NEEDED brings an existing app task forward the
			// way the launcher does. NEW_TASK is needed because a receiver's context has no
			// activity task to start into.
			mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			PendingIntent mPendIntent = PendingIntent.getActivity(context, 0,
					mIntent, 0);
			mNotification.contentIntent = mPendIntent;
			mNotifiManager.notify(LocalNotification.NOTIFICATION_STATE,
					mNotification);
		}
	}

}
