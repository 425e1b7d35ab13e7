/*
 * Relays action messages by code: 3100 (download start, passing msg.obj), 3101 (reload) and 3102
 * (hide waiting) each call the matching OnNdActionListener method.
 */
package com.obterix.move.ndaction;

import android.os.Handler;
import android.os.Message;

/**
 * 快描动作事件处理机制实现
 */
public class NdActionHandler extends Handler {

	public static class OnNdActionListener {
		public void onReload() {
		}

		public void onHideWaiting() {
		}
		
		public void onDownloadStart(Object obj) {
		}
	}

	public static final int MSG_RELOAD = 3101;

	public static final int MSG_HIDE_WAITING = MSG_RELOAD + 1;

	public static final int MSG_DOWNLOAD_START = MSG_RELOAD - 1;

	private OnNdActionListener mOnNdActionListener;

	/**
	 * Messages arriving while no listener is set are dropped; other codes go to Handler's default
	 * handling.
	 */
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_DOWNLOAD_START:
			if (mOnNdActionListener != null) {
				mOnNdActionListener.onDownloadStart(msg.obj);
			}
			break;
		case MSG_RELOAD:
			if (mOnNdActionListener != null) {
				mOnNdActionListener.onReload();
			}
			break;
		case MSG_HIDE_WAITING:
			if (mOnNdActionListener != null) {
				mOnNdActionListener.onHideWaiting();
			}
			break;

		default:
			super.handleMessage(msg);
			break;
		}
	}

	public void setOnNdActionListener(OnNdActionListener listener) {
		mOnNdActionListener = listener;
	}

}
