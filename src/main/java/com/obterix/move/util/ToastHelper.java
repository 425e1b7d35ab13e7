/*
 * Shows toasts with ApplicationInit.baseContext from any thread. Every public method ends in show.
 * show returns without showing anything when the context or text is null. Otherwise it runs the
 * toast at once on the main thread, or posts it through a main-looper Handler from other threads.
 * The resource-id variants resolve their string first.
 */
package com.obterix.move.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.obterix.move.ApplicationInit;

/**
 * 全局Toast：使用Application的Context，任意线程调用都切到主线程显示。
 */
public class ToastHelper {

	private static Handler handler;

	/** 在Application.onCreate中调用，ApplicationInit.baseContext需已赋值 */
	public static void initHelper() {
		// show calls this again, so a toast from a background thread works even if initHelper was
		// never called.
		if (handler == null) {
			handler = new Handler(Looper.getMainLooper());
		}
	}

	public static void toastView(int resId, int gravity, int duration) {
		Context context = ApplicationInit.baseContext;
		if (context != null) {
			toastView(context.getString(resId), gravity, duration);
		}
	}

	public static void toastView(final String text, final int gravity, final int duration) {
		show(text, gravity, duration);
	}

	public static void shortToastText(int resId) {
		Context context = ApplicationInit.baseContext;
		if (context != null) {
			shortToastText(context.getString(resId));
		}
	}

	public static void shortToastText(String text) {
		show(text, -1, Toast.LENGTH_SHORT);
	}

	public static void longToastText(String text) {
		show(text, -1, Toast.LENGTH_LONG);
	}

	/** gravity为-1时使用系统默认位置 */
	private static void show(final String text, final int gravity, final int duration) {
		final Context context = ApplicationInit.baseContext;
		if (context == null || text == null) {
			return;
		}
		Runnable r = new Runnable() {
			@Override
			public void run() {
				Toast toast = Toast.makeText(context, text, duration);
				// -1 keeps the system's default position; any other value sets the gravity with
				// zero offsets.
				if (gravity != -1) {
					toast.setGravity(gravity, 0, 0);
				}
				toast.show();
			}
		};
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
		} else {
			initHelper();
			handler.post(r);
		}
	}
}
