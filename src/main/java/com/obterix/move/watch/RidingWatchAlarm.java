/*
 * Keeps a repeating 30-second wake-up alarm that broadcasts to AlarmReceiver, plus a riding flag
 * stored in multi-process shared preferences. startAlarm builds the PendingIntent and AlarmManager
 * and caches them in static fields. cancelAlarm reuses those fields or rebuilds an equal
 * PendingIntent. setState and getState both read ApplicationInit.baseContext, so it has to be set
 * before either is called.
 */
package com.obterix.move.watch;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;

import com.obterix.move.ApplicationInit;

public class RidingWatchAlarm {
	public static final String ALARM_RECEIVER_ACTION = "com.obterix.move.watch.alarm.action";

	/**
	 * Set by startAlarm, or by cancelAlarm when it has to rebuild them; null until one of them
	 * runs with a non-null context.
	 */
	private static AlarmManager alarm;
	private static PendingIntent pi;

	/**
	 * Rebuilds the matching PendingIntent from the context when startAlarm has not run in this
	 * process, so an alarm set by an earlier process is also cancelled.
	 */
	public static void cancelAlarm(Context context) {
		if ((alarm == null || pi == null) && context != null) {
			Intent intent = new Intent(context, AlarmReceiver.class);
			intent.setAction(ALARM_RECEIVER_ACTION);
			// Same component, action and request code 0 as startAlarm, so the rebuilt
			// PendingIntent matches the one the alarm holds and cancel removes it.
			pi = PendingIntent.getBroadcast(context, 0, intent, 0);
			alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		}
		if (alarm != null && pi != null) {
			alarm.cancel(pi);
		}
	}

	public static void startAlarm(Context context) {
		if (context != null) {
			Intent intent = new Intent(context, AlarmReceiver.class);
			intent.setAction(ALARM_RECEIVER_ACTION);
			pi = PendingIntent.getBroadcast(context, 0, intent, 0);
			alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			//设置一个闹钟，从当前时间开始每30秒触发一次
            long firstime = SystemClock.elapsedRealtime();
            // Fires at once and then every 30 000 ms of elapsed time, waking the device. A second
            // call replaces the earlier alarm because its PendingIntent is equal.
            alarm.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstime, 30 * 1000, pi);

		}
	}

	public static void setState(boolean isRidingBegin) {
		// MODE_MULTI_PROCESS, so a process reading the flag picks up values committed by another
		// process.
		SharedPreferences sp = ApplicationInit.baseContext.getSharedPreferences("riding_save", Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("is_riding", isRidingBegin);
		// commit writes synchronously, so the flag is stored before setState returns.
		editor.commit();
	}

	public static boolean getState(){
		SharedPreferences sp = ApplicationInit.baseContext.getSharedPreferences("riding_save", Context.MODE_MULTI_PROCESS);
		return sp.getBoolean("is_riding", false);
	}
}
