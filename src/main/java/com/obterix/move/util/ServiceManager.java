/*
 * Wraps binding to a service by class. bindService builds an Intent for the class, adds optional
 * extras, optionally starts the service, then binds. unbindService unbinds and optionally stops
 * the service with a new Intent for the same class. The singleton keeps no state, so the caller
 * must keep the same ServiceConnection for both calls.
 */
package com.obterix.move.util;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;

/**
 * Service绑定管理：绑定/解绑，按需同时启动/停止服务
 */
public class ServiceManager {

	private static ServiceManager instance;

	public static synchronized ServiceManager getInstance() {
		if (instance == null) {
			instance = new ServiceManager();
		}
		return instance;
	}

	private ServiceManager() {
	}

	/**
	 * @param extras 放入Intent的参数，可为null
	 * @param flags bindService的flags，如Context.BIND_AUTO_CREATE
	 * @param alsoStart true时先startService，解绑后服务仍可继续运行
	 */
	public boolean bindService(Context context, Class<? extends Service> cls, Bundle extras,
			ServiceConnection connection, int flags, boolean alsoStart) {
		Intent intent = new Intent(context, cls);
		if (extras != null) {
			intent.putExtras(extras);
		}
		if (alsoStart) {
			// Starting before binding keeps the service running after unbind, until stopService is
			// called.
			context.startService(intent);
		}
		return context.bindService(intent, connection, flags);
	}

	/**
	 * @param alsoStop true时解绑后同时停止服务
	 */
	public void unbindService(Context context, Class<? extends Service> cls, ServiceConnection connection,
			boolean alsoStop) {
		try {
			context.unbindService(connection);
		} catch (IllegalArgumentException e) {
			// 未绑定过的connection
			Log.e(e);
		}
		if (alsoStop) {
			context.stopService(new Intent(context, cls));
		}
	}
}
