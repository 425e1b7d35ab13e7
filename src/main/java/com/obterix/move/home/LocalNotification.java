/*
 * Schedules and cancels a repeating broadcast that fires every three days. Both methods build the
 * same action intent with request code 0, so the cancel call matches the alarm set by
 * setRepeatNotification. The receiver reads NOTIFICATION_FLAG to decide whether to post, and
 * NOTIFICATION_STATE is the shared id of the posted notification.
 */
package com.obterix.move.home;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.obterix.move.ApplicationInit;

public class LocalNotification {

	/**
	 * Action
	 */
	public static final String ACTION = "com.obterix.move.RepeatNotificationReceiver.RepeatNotification";
	/**
	 * 重复发送广播间隔（单位毫秒）
	 */
	public static final long DEFAULT_NOTIFICATION = 1000 * 60 * 60 * 24 * 3;
	/**
	 * notification_flag
	 */
	public static final String NOTIFICATION_FLAG = "notification_flag";
	/**
	 * Values for NOTIFICATION_FLAG. The receiver treats a missing extra as CANCEL, so only OK
	 * leads to a notification.
	 */
	public static final int NOTIFICATION_FLAG_OK = 1;
	public static final int NOTIFICATION_FLAG_CANCEL = 0;
	/**
	 * Notification id shared by the receiver's notify call and by cancelNotification.
	 */
	public static final int NOTIFICATION_STATE = 1236;
	
	/**
	 * 设置启动通知的广播定时循环
	 */
	public static void setRepeatNotification() {
		Intent mIntent = new Intent(ACTION);
		mIntent.putExtra(NOTIFICATION_FLAG, NOTIFICATION_FLAG_OK);
		// FLAG_UPDATE_CURRENT keeps one pending broadcast for this action and request code and
		// refreshes its extras.
		PendingIntent mPendingIntent = PendingIntent.getBroadcast(
				ApplicationInit.baseContext, 0, mIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		// The first alarm fires one interval from now, 3 × 24 h = 259,200,000 ms, and then repeats
		// at that spacing, waking the device if needed.
		AlarmManager mAlarmManager = (AlarmManager) ApplicationInit.baseContext
				.getSystemService(Context.ALARM_SERVICE);
		// 设置任务启动
		mAlarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
				System.currentTimeMillis() + DEFAULT_NOTIFICATION,
				DEFAULT_NOTIFICATION, mPendingIntent);
	}

	/**
	 * 停止启动通知的广播定时循环
	 */
	public static void cancelNotification() {
		Intent mIntent = new Intent(ACTION);
		mIntent.putExtra(NOTIFICATION_FLAG, NOTIFICATION_FLAG_CANCEL);
		// Android ignores extras when it matches pending intents, so this intent matches the
		// repeating one even though it carries the CANCEL flag. FLAG_CANCEL_CURRENT voids the old
		// pending intent before the alarm is removed.
		PendingIntent mPendingIntent = PendingIntent.getBroadcast(
				ApplicationInit.baseContext, 0, mIntent,
				PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager mAlarmManager = (AlarmManager) ApplicationInit.baseContext
				.getSystemService(Context.ALARM_SERVICE);
		// 取消任务启动
		mAlarmManager.cancel(mPendingIntent);
		NotificationManager mNotifiManager = (NotificationManager) ApplicationInit.baseContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Also clears any reminder already in the status bar, so stopping takes effect at once.
		mNotifiManager.cancel(NOTIFICATION_STATE);
	}
}
