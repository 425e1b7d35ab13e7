/*
 * Installs itself as the default uncaught exception handler and remembers the previous one. On a
 * crash it builds a text report with the time, app version, device, thread and stack trace, saves
 * it to a timestamped file, logs it, and then passes the same exception to the previous handler.
 * The context is set only in init, so reports made without init have no version lines.
 */
package com.obterix.move.crash;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.obterix.move.util.FileUtil;
import com.obterix.move.util.Log;
import com.obterix.move.util.storage.StorageUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 未捕获异常处理：把设备信息和异常堆栈写到 crash 目录（UploadLogService 从那里上传），再交给系统默认处理。
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static CrashHandler instance;

	private Thread.UncaughtExceptionHandler defaultHandler;
	private Context context;

	public static synchronized CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	private CrashHandler() {
	}

	public void init(Context context) {
		this.context = context;
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// The check stops a second init from storing this handler as its own predecessor, which
		// would make uncaughtException call itself without end.
		if (current != this) {
			defaultHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// Any failure while saving is caught, so the previous handler still gets the exception.
		try {
			saveCrashInfo(thread, ex);
		} catch (Throwable t) {
			Log.e(t);
		}
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}

	/** 写入 crash/crash_yyyyMMdd_HHmmss_SSS.log，返回文件名 */
	private String saveCrashInfo(Thread thread, Throwable ex) {
		Date now = new Date();
		StringBuilder sb = new StringBuilder();
		// One Date feeds both the report time and the file name, so the two always match.
		sb.append("time=").append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(now)).append('\n');
		if (context != null) {
			try {
				PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
				sb.append("versionName=").append(pi.versionName).append('\n');
				sb.append("versionCode=").append(pi.versionCode).append('\n');
			} catch (Exception e) {
				Log.e(e);
			}
		}
		sb.append("model=").append(Build.MODEL).append('\n');
		sb.append("brand=").append(Build.BRAND).append('\n');
		sb.append("sdk=").append(Build.VERSION.SDK_INT).append('\n');
		sb.append("release=").append(Build.VERSION.RELEASE).append('\n');
		sb.append("thread=").append(thread != null ? thread.getName() : "").append('\n');
		StringWriter writer = new StringWriter();
		PrintWriter printWriter = new PrintWriter(writer);
		ex.printStackTrace(printWriter);
		printWriter.close();
		sb.append(writer.toString());

		// Milliseconds in the name keep two crashes within the same second from sharing a file.
		String fileName = "crash_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.getDefault()).format(now) + ".log";
		String path = StorageUtils.getAbsolutePath("/crash/", StorageUtils.DEFAULT_FILE_SIZE);
		FileUtil.saveStrToFile(sb.toString(), path, fileName);
		Log.e(sb.toString());
		return fileName;
	}
}
