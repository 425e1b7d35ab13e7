/*
 * Starts RidingWatchService once the device finishes booting, but only while the riding flag from
 * RidingWatchAlarm.getState is true, so monitoring resumes after a restart.
 */
package com.obterix.move.watch;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obterix.move.util.Log;

public class BootBroadcast extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// A null context or intent ends the broadcast with no action.
		if(context == null || intent == null){
			return;
		}
		if(Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())){
			Log.e("@@@====BootBroadcast onReceive:"+RidingWatchAlarm.getState());
			//在开机启动中启动运动后台服务
			if (RidingWatchAlarm.getState()) {
				Intent i = new Intent();
				i.setClass(context,RidingWatchService.class);
				context.startService(i);
			}

		}
	}

}
