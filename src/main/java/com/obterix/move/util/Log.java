/*
 * Sends log lines to android.util.Log under one tag. Each level method passes its level and
 * message to print. print prefixes the caller location found by caller, then appends either a
 * Throwable's full stack trace or the message's string form.
 */
package com.obterix.move.util;

/**
 * 日志工具：每条日志带上调用处的类名、方法名和行号；Throwable 输出完整堆栈，不带参数时只输出调用位置。
 */
public final class Log {

	private static final String TAG = "move";

	private Log() {
	}

	public static void v() {
		print(android.util.Log.VERBOSE, null);
	}

	public static void v(Object msg) {
		print(android.util.Log.VERBOSE, msg);
	}

	public static void d() {
		print(android.util.Log.DEBUG, null);
	}

	public static void d(Object msg) {
		print(android.util.Log.DEBUG, msg);
	}

	public static void i() {
		print(android.util.Log.INFO, null);
	}

	public static void i(Object msg) {
		print(android.util.Log.INFO, msg);
	}

	public static void e() {
		print(android.util.Log.ERROR, null);
	}

	public static void e(Object msg) {
		print(android.util.Log.ERROR, msg);
	}

	private static void print(int priority, Object msg) {
		StringBuilder sb = new StringBuilder(caller());
		if (msg instanceof Throwable) {
			sb.append(' ').append(android.util.Log.getStackTraceString((Throwable) msg));
		} else if (msg != null) {
			sb.append(' ').append(msg);
		}
		android.util.Log.println(priority, TAG, sb.toString());
	}

	/** 调用处：跳过本类的栈帧，取第一个外部栈帧 */
	private static String caller() {
		// The trace starts inside caller and print, which belong to Log, so the first frame of
		// another class is the code that called a level method. If every frame belongs to Log, the
		// prefix is empty.
		StackTraceElement[] stack = new Throwable().getStackTrace();
		for (StackTraceElement element : stack) {
			if (!Log.class.getName().equals(element.getClassName())) {
				String className = element.getClassName();
				className = className.substring(className.lastIndexOf('.') + 1);
				return className + "." + element.getMethodName() + "(" + element.getFileName() + ":"
						+ element.getLineNumber() + ")";
			}
		}
		return "";
	}
}
