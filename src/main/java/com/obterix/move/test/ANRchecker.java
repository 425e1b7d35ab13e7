/*
 * Warns when slow work runs on the main thread. checkThread returns at once off the main thread.
 * Otherwise it builds a message for the work type, posts it to a lazily created Handler that shows
 * it as a long toast, and logs it as an error.
 */
package com.obterix.move.test;

import android.os.Handler;
import android.os.Message;

import com.obterix.move.util.Log;
import com.obterix.move.util.ToastHelper;
import com.obterix.move.util.Utils;

public class ANRchecker {

	public static final int ANR_WARM_HTTP_REQUEST_IN_MAIN_THREAD = 0;
	
	public static final int ANR_WARM_DECOMPRESS_IN_MAIN_THREAD = 1;
	
	public static final int ANR_WARM_COPY_BIG_FILE_MAIN_THREAD = 2;
	
	private Handler toastHandler = null;
	
	protected void checkThread(int type) {
		
		// if not in main thread, return
		if (!Utils.isInInMainThread()) {
			return;
		}
		
		// Created only after the main-thread check, so the Handler binds to the main looper.
		if (toastHandler == null) {
			toastHandler = createHandler();
		}
		
		String warm = getWarmString(type);

		// show the warm by Toast
		if (toastHandler != null) {
			toastHandler.obtainMessage(0, warm).sendToTarget();
		}

		// output the warm by logcat
		Log.e(warm);
	}
	
	private Handler createHandler() {
		// new Handler() throws on a thread without a Looper; then null is returned and the warning
		// only goes to the log.
		try {
			return new Handler() {
				@Override
				public void handleMessage(Message msg) {
					String text = (String) msg.obj;
					ToastHelper.longToastText(text);
				}
			};
		} catch (Exception e) {
		}
		return null;
	}

	private String getWarmString(int type) {

		StringBuffer sb = new StringBuffer();
		sb.append("ANR WARM ");
		
		// An unknown type adds nothing, leaving only the generic prefix and suffix.
		switch(type){
		
		case ANR_WARM_HTTP_REQUEST_IN_MAIN_THREAD:
			sb.append("http request");
			break;
		case ANR_WARM_DECOMPRESS_IN_MAIN_THREAD:
			sb.append("decompress");
			break;
		case ANR_WARM_COPY_BIG_FILE_MAIN_THREAD:
			sb.append("copy big file");
			break;
		default:
			break;
		}
		sb.append(" in main thread ! may be ANR !");
		
		return sb.toString();
	}
}
