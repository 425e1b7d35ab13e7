package com.alibaba.wxlib.util;

import android.app.Application;
import android.content.Context;

/**
 * Stand-in for the OpenIM (Alibaba mobileim) SDK's SysUtil, which no registry serves: keeps the
 * application and tells the app's processes apart. The stand-in IM runs in memory in the app's
 * own process; it has no service process of its own.
 */
public class SysUtil {

	/** suffix of the process name the IM service process would have */
	private static final String TCMS_PROCESS_SUFFIX = ":TcmsService";

	private static Application sApplication;

	public static void setApplication(Application application) {
		sApplication = application;
	}

	/** the application given to setApplication, or null */
	public static Application getApplication() {
		return sApplication;
	}

	public static boolean isTCMSServiceProcess(Context context) {
		String name = processName();
		return name != null && name.endsWith(TCMS_PROCESS_SUFFIX);
	}

	/**
	 * The main process is the one named after the package; when the process name cannot be read
	 * (as on the JVM) the one process there is counts as the main one.
	 */
	public static boolean isMainProcess() {
		String name = processName();
		return name == null || sApplication == null || name.equals(sApplication.getPackageName());
	}

	private static String processName() {
		try {
			return Application.getProcessName();
		} catch (RuntimeException e) {
			return null;
		}
	}
}
