/*
 * Handles the riding watch alarm broadcast. When RidingWatchAlarm reports an active state, it
 * starts RidingWatchService; otherwise it cancels the alarm. Other actions are ignored.
 */
package com.obterix.move.watch;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obterix.move.util.Log;

/**
 * 骑行监控闹钟（RidingWatchAlarm，每30秒）的接收者：处于运动状态时启动监控服务，
 * 由RidingWatchService检查运动服务是否还在运行；不在运动状态时取消闹钟。
 */
public class AlarmReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if(context == null || intent == null){
			return;
		}
		if(RidingWatchAlarm.ALARM_RECEIVER_ACTION.equals(intent.getAction())){
			Log.e("@@@====AlarmReceiver onReceive:"+RidingWatchAlarm.getState());
			if (RidingWatchAlarm.getState()) {
				Intent i = new Intent();
				i.setClass(context,RidingWatchService.class);
				context.startService(i);
			} else {
				// Cancelling here ends the alarms once the state is false.
				RidingWatchAlarm.cancelAlarm(context);
			}
		}
	}

}
