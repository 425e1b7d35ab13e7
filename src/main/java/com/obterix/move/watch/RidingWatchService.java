/*
 * Short-lived service that checks the riding flag on every start. While the flag is set, it starts
 * RidingService if that service is not running. Otherwise it cancels the repeating alarm. Either
 * way it stops itself after handling the request.
 */
package com.obterix.move.watch;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.obterix.move.riding.RidingService;
import com.obterix.move.util.Log;
import com.obterix.move.util.Utils;

/**
 * 骑行监控服务，处于运动状态且运动服务未运行时开启运动服务
 */
public class RidingWatchService extends Service {
	@Override
	public void onCreate() {
		super.onCreate();
		Log.e("@@@====onCreate:" + RidingWatchAlarm.getState());
		// onCreate runs before the first onStartCommand, so each fresh creation re-arms the
		// 30-second alarm while riding, and stops at once otherwise.
		if (RidingWatchAlarm.getState()) {
			RidingWatchAlarm.startAlarm(getApplicationContext());
		} else {
			stopSelf();
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.e("@@@====onStartCommand:" + RidingWatchAlarm.getState());
		if (RidingWatchAlarm.getState()) {
			if (!Utils.isServiceRunning(RidingService.class)) {
				Intent i = new Intent(getApplicationContext(), RidingService.class);
				getApplicationContext().startService(i);
			}
		} else {
			RidingWatchAlarm.cancelAlarm(getApplicationContext());
		}
		// stopSelf(startId) stops the service only if no newer start request has arrived since
		// this one.
		stopSelf(startId);
		return super.onStartCommand(intent, flags, startId);
	}

	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
