package com.alibaba.mobileim;

import android.app.ActivityThread;
import android.app.Application;
import android.content.res.Resources;

import com.alibaba.wxlib.util.SysUtil;

/**
 * Stand-in for the OpenIM SDK's YWChannel (see YWAPI): gives the application's resources.
 */
public class YWChannel {

	public static Resources getResources() {
		Application application = SysUtil.getApplication();
		if (application == null) {
			// before SysUtil.setApplication: the process's current application
			application = ActivityThread.currentApplication();
		}
		return application.getResources();
	}
}
